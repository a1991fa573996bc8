/*
 * Holds one shop page (title, subtitle, entries and an amount per currency) and maps a
 * ShopCurrency to its amount. The five-argument constructor passes -1 for coins, and demo() builds
 * a fixed five-item page through it. ShopClientNetwork builds its pages with the full six-argument
 * constructor.
 */
package com.ralverix.hubextend.client.shop;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Datos de una categoría de tienda (pagina): título, subtítulo, entradas y
 * saldos demo por moneda.
 */
@Environment(EnvType.CLIENT)
public record ShopData(String title, String subtitle, List<ShopEntry> entries, int demoEmeralds, int demoDiamonds, long demoCoins) {
    /** constructor de categorías de items (sin coins). */
    public ShopData(String title, String subtitle, List<ShopEntry> entries, int demoEmeralds, int demoDiamonds) {
        // The coin amount defaults to -1 when only emeralds and diamonds are given.
        this(title, subtitle, entries, demoEmeralds, demoDiamonds, -1);
    }

    /** saldo demo para la moneda dada (coins limitadas al rango de int). */
    public int demoBalance(ShopCurrency currency) {
        // The switch expression covers all three constants, so it needs no default. Adding a
        // constant to ShopCurrency stops this from compiling until a case is added.
        return switch (currency) {
            case EMERALD -> demoEmeralds;
            case DIAMOND -> demoDiamonds;
            // Coins are stored as a long but returned as an int, capped at Integer.MAX_VALUE; for
            // example, 3000000000 becomes 2147483647. Negative values such as the -1 default pass
            // through unchanged.
            case COIN -> (int) Math.min(Integer.MAX_VALUE, demoCoins);
        };
    }

    /** categoría demo con items de ejemplo. */
    public static ShopData demo() {
        // Three entries cost emeralds and two cost diamonds. The page balances are 1250 emeralds
        // and 200 diamonds, with coins left at -1 by the five-argument constructor.
        return new ShopData(
                "Block Bazaar",
                "RARE GEAR & SUPPLIES",
                List.of(
                        new ShopEntry(new class_1799(class_1802.field_8802), "Espada de Diamante",
                                "Hoja clasica de diamante. Fiable en cualquier arena y lista para encantar.", 120, ShopCurrency.EMERALD),
                        new ShopEntry(new class_1799(class_1802.field_8463), "Manzana Dorada",
                                "Restaura vida y otorga absorcion. El snack favorito de los campeones.", 45, ShopCurrency.EMERALD),
                        new ShopEntry(new class_1799(class_1802.field_8288), "Totem Eterno",
                                "Te salva de una muerte segura. Solo funciona una vez, usalo bien.", 350, ShopCurrency.EMERALD),
                        new ShopEntry(new class_1799(class_1802.field_8833), "Elytra",
                                "Alas del End para planear por todo el servidor. Cohetes no incluidos.", 96, ShopCurrency.DIAMOND),
                        new ShopEntry(new class_1799(class_1802.field_22020), "Lingote de Netherite",
                                "El material mas duro conocido. Lleva tu equipo de diamante al maximo.", 48, ShopCurrency.DIAMOND)
                ),
                1250,
                200
        );
    }
}
