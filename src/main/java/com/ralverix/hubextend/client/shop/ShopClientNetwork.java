/*
 * Turns shop data from the server into hub and category screens and sends buy and sell requests
 * back. openHub stores the balance, rebuilds the SELLABLE cache and builds one hub tile per
 * category; each tile's action later calls openCategory with the same packet. sellPriceOf reads
 * that cache, so it reflects the last hub opened. Buy results update ClientBalance and then either
 * the ShopScreen that is showing or the chat.
 */
package com.ralverix.hubextend.client.shop;

import com.ralverix.customshopgui.packets.ShopBuyRequestPacket;
import com.ralverix.customshopgui.packets.ShopBuyResultPacket;
import com.ralverix.customshopgui.packets.ShopHubDataPacket;
import com.ralverix.customshopgui.packets.ShopPackets;
import com.ralverix.customshopgui.packets.ShopSellRequestPacket;
import com.ralverix.hubextend.client.economy.ClientBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Cliente de las tiendas reales: recibe ShopHubDataPacket, mapea los datos
 * enviados por el servidor a la estructura nativa de la UI y gestiona las
 * compras enviando ShopBuyRequestPacket.
 */
@Environment(EnvType.CLIENT)
public final class ShopClientNetwork {
    /** items vendibles conocidos (capturados al abrir la tienda). */
    private static final List<Object[]> SELLABLE = new ArrayList<>(); // {ItemStack, int sellPrice}

    private ShopClientNetwork() {}

    public static void register() {
        ShopPackets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(ShopHubDataPacket.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            openHub(payload);
        }));

        // ClientBalance is set before the screen is checked, so the new balance is stored even
        // when no ShopScreen is open.
        ClientPlayNetworking.registerGlobalReceiver(ShopBuyResultPacket.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            ClientBalance.set(payload.newBalance());
            class_310 mc = class_310.method_1551();
            class_437 current = mc.field_1755;
            if (current instanceof ShopScreen screen) {
                screen.applyBuyResult(payload.success(), payload.message(), payload.newBalance());
            } else if (mc.field_1724 != null && !payload.message().isEmpty()) {
                mc.field_1724.method_7353(class_2561.method_43470(payload.message()), false);
            }
        }));
    }

    /** precio de venta conocido para un item, o -1. */
    public static int sellPriceOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return -1;
        for (Object[] e : SELLABLE) {
            // The first cache entry that matches through method_31577 wins. For example, if a
            // stack was cached with sell price 5, an equal stack returns 5, and an unmatched one
            // falls through to -1.
            if (class_1799.method_31577((class_1799) e[0], stack)) return (int) e[1];
        }
        return -1;
    }

    /** pide al servidor vender la cantidad indicada del item de la mano. */
    public static void sendSellHand(int qty) {
        // No request is sent while method_1562 is null.
        if (class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(new ShopSellRequestPacket(qty));
        }
    }

    private static void openHub(ShopHubDataPacket packet) {
        ClientBalance.set(packet.balance());
        // Clearing first keeps entries from an earlier hub out of the cache. Only entries with a
        // positive sell price and a non-empty stack are cached.
        SELLABLE.clear();
        for (ShopHubDataPacket.CategoryData c : packet.categories())
            for (ShopHubDataPacket.EntryData e : c.items())
                if (e.sell() > 0 && !e.stack().method_7960()) SELLABLE.add(new Object[]{e.stack(), e.sell()});

        List<ShopHubScreen.Category> cats = new ArrayList<>();
        for (ShopHubDataPacket.CategoryData c : packet.categories()) {
            // A category with a null or empty icon falls back to a stack of class_1802.field_8106.
            class_1799 icon = c.icon() == null || c.icon().method_7960() ? new class_1799(class_1802.field_8106) : c.icon();
            cats.add(ShopHubScreen.Category.of(strip(c.title()), c.items().size() + " items", icon,
                    () -> openCategory(packet, c)));
        }
        ShopHubScreen.HubData hub = new ShopHubScreen.HubData(strip(packet.title()), "CHOOSE A CATEGORY",
                cats, "Balance: $" + String.format(Locale.US, "%,d", packet.balance()));
        class_310.method_1551().method_1507(new ShopHubScreen(hub));
    }

    private static void openCategory(ShopHubDataPacket packet, ShopHubDataPacket.CategoryData c) {
        List<ShopEntry> entries = new ArrayList<>();
        List<Integer> serverIndex = new ArrayList<>(); // índice de entrada en el server por cada entrada de la UI
        for (int i = 0; i < c.items().size(); i++) {
            ShopHubDataPacket.EntryData e = c.items().get(i);
            // Skipped entries make UI positions differ from server positions, and serverIndex
            // keeps the mapping. For example, server items [A buy 0, B buy 10, C buy 5] give UI
            // entries [B, C] and serverIndex [1, 2], so buying C sends index 2.
            if (e.buy() <= 0 || e.stack().method_7960()) continue; // solo items comprables en la UI
            String desc = e.sell() > 0 ? "Sell price: $" + e.sell() + ". Use /sell holding the item."
                    : "This item cannot be sold back.";
            entries.add(new ShopEntry(e.stack(), strip(e.stack().method_7964().getString()), desc, e.buy(), ShopCurrency.COIN));
            serverIndex.add(i);
        }
        // The emerald and diamond slots are -1 and the coin slot is the packet balance, which
        // matches every entry being priced in COIN.
        ShopData data = new ShopData(strip(c.title()), "SERVER SHOP", entries, -1, -1, packet.balance());
        ShopScreen screen = new ShopScreen(data, (entry, qty) -> {
            // The clicked entry is mapped back to its UI position and then through serverIndex. An
            // entry not found in the list sends nothing.
            int idx = data.entries().indexOf(entry);
            if (idx >= 0) ClientPlayNetworking.send(new ShopBuyRequestPacket(c.id(), serverIndex.get(idx), qty));
        });
        screen.setServerBalance(packet.balance());
        class_310.method_1551().method_1507(screen);
    }

    private static String strip(String s) {
        // Removes each section sign together with the character after it, so "§aGold §lShop"
        // becomes "Gold Shop". A null title becomes an empty string.
        return s == null ? "" : s.replaceAll("§.", "");
    }
}
