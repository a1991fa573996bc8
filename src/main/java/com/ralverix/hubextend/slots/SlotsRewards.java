package com.ralverix.hubextend.slots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Catálogo fijo de recompensas del Slots y el sorteo de la grilla de 3 carretes.
 */
public final class SlotsRewards {
    private SlotsRewards() {}

    /** 3 carretes x 3 filas (celda central = payline). Orden izq→der. */
    public static final int REWARD_SLOTS = 3;

    /** Tiradas iniciales por jugador. */
    public static final int START_SPINS = 10;

    private static final List<SlotsReward> REWARDS = List.of(
            // --- Comunes ---
            new SlotsReward("iron_sword", "minecraft:iron_sword", 1,
                    "Iron Sword", SlotsRarity.COMMON, 0, 30,
                    List.of("give %player% minecraft:iron_sword 1"),
                    List.of("§7Acero basico, pero corta.")),
            // --- Poco comunes ---
            new SlotsReward("bow", "minecraft:bow", 1,
                    "Hunter Bow", SlotsRarity.UNCOMMON, 0, 26,
                    List.of("give %player% minecraft:bow 1", "give %player% minecraft:arrow 32"),
                    List.of("§7Viene con 32 flechas.")),
            // --- Raras ---
            new SlotsReward("crossbow", "minecraft:crossbow", 1,
                    "Siege Crossbow", SlotsRarity.RARE, 0, 18,
                    List.of("give %player% minecraft:crossbow 1", "give %player% minecraft:arrow 64"),
                    List.of("§7Mas pegada, mas espera.")),
            new SlotsReward("diamond_sword", "minecraft:diamond_sword", 1,
                    "Diamond Sword", SlotsRarity.RARE, 0, 14,
                    List.of("give %player% minecraft:diamond_sword 1"),
                    List.of("§7El clasico que nunca falla.")),
            // --- Epicas ---
            new SlotsReward("diamond_axe", "minecraft:diamond_axe", 1,
                    "War Axe", SlotsRarity.EPIC, 0, 7,
                    List.of("give %player% minecraft:diamond_axe 1"),
                    List.of("§7Pega lento. Pega feo.")),
            new SlotsReward("netherite_sword", "minecraft:netherite_sword", 1,
                    "Netherite Sword", SlotsRarity.EPIC, 0, 5,
                    List.of("give %player% minecraft:netherite_sword 1"),
                    List.of("§7Filo del Nether.")),
            // --- Legendaria ---
            new SlotsReward("trident", "minecraft:trident", 1,
                    "Storm Trident", SlotsRarity.LEGENDARY, 0, 3,
                    List.of("give %player% minecraft:trident 1"),
                    List.of("§7Vuelve a tu mano.")),
            // --- Mitica: tope 3 ---
            new SlotsReward("netherite_axe", "minecraft:netherite_axe", 1,
                    "Ruin Cleaver", SlotsRarity.MYTHICAL, 3, 1,
                    List.of("give %player% minecraft:netherite_axe 1"),
                    List.of("§7El premio grande.", "§7Suerte de una en cien."))
    );

    // Peso total fijo (la lista es inmutable → se cachea).
    private static final int TOTAL_WEIGHT;
    static {
        int t = 0;
        // Each weight counts as at least 1, so a zero or negative weight still gets a slot. The
        // current total is 30+26+18+14+7+5+3+1 = 104. rollIndex must clamp the same way, or its
        // bands stop matching this total.
        for (SlotsReward r : REWARDS) t += Math.max(1, r.weight());
        // Keeps the bound passed to nextInt positive even if the list is empty.
        TOTAL_WEIGHT = Math.max(1, t);
    }

    /** La rueda completa. */
    public static List<SlotsReward> all() { return REWARDS; }

    public static int size() { return REWARDS.size(); }

    public static SlotsReward byIndex(int idx) {
        if (REWARDS.isEmpty()) return null;
        // Out-of-range indices clamp to the first or last reward. Only an empty list yields null.
        return REWARDS.get(Math.max(0, Math.min(REWARDS.size() - 1, idx)));
    }

    /** Índice de {@code id} en la rueda, o -1 si no existe. */
    public static int indexOf(String id) {
        for (int i = 0; i < REWARDS.size(); i++) {
            if (REWARDS.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    /** Sortea UNA casilla por peso. */
    public static int rollIndex(Random rng) {
        // r lies in [0, 104), and reward i wins when r falls in its cumulative band. For example,
        // r=55 passes iron_sword (acc 30) and stops at bow (acc 56). Only r=103 hits the mythical,
        // which is 1 in 104.
        int r = rng.nextInt(TOTAL_WEIGHT);
        int acc = 0;
        for (int i = 0; i < REWARDS.size(); i++) {
            acc += Math.max(1, REWARDS.get(i).weight());
            if (r < acc) return i;
        }
        // Reached only if the weights here disagree with TOTAL_WEIGHT. It falls back to the last
        // entry, or -1 on an empty list.
        return REWARDS.size() - 1;
    }

    /**
     * Genera la grilla de la partida: 3 carretes de 3 celdas. Carrete k ocupa
     * [k*3]=arriba, [k*3+1]=centro (payline, sorteado por peso), [k*3+2]=abajo.
     * Arriba y abajo son relleno uniforme.
     */
    public static int[] buildGrid(Random rng) {
        int[] g = new int[REWARD_SLOTS * 3];
        // Filler cells are uniform over all rewards, so rare items show up above and below the
        // payline far more often than they win. max(1, …) keeps nextInt's bound positive.
        int n = Math.max(1, REWARDS.size());
        for (int k = 0; k < REWARD_SLOTS; k++) {
            g[k * 3] = rng.nextInt(n);   // arriba — relleno
            g[k * 3 + 1] = rollIndex(rng);   // centro — el final real (peso)
            g[k * 3 + 2] = rng.nextInt(n);   // abajo — relleno
        }
        return g;
    }

    /** Payline = hilera central: celdas 1, 4 y 7 de la grilla. */
    public static int[] paylineOf(int[] grid) {
        int[] pl = new int[REWARD_SLOTS];
        for (int k = 0; k < REWARD_SLOTS; k++) {
            int i = k * 3 + 1;
            // A null or short grid gives 0 for the missing cells, and negative entries become 0.
            // The result always has REWARD_SLOTS entries.
            pl[k] = grid != null && i < grid.length ? Math.max(0, grid[i]) : 0;
        }
        return pl;
    }

    /** Tensión: la 3ra celda de la payline es legendaria o mítica. */
    public static boolean isTense(int[] grid) {
        // Only the third payline cell decides tension. The first two cells never trigger the extra
        // delay.
        SlotsReward last = byIndex(paylineOf(grid)[REWARD_SLOTS - 1]);
        return last != null && last.rarity().isBig();
    }

    /** La grilla plana como lista boxeada e inmutable. */
    public static List<Integer> boxed(int[] grid) {
        // A null grid throws here, unlike paylineOf.
        List<Integer> out = new ArrayList<>(grid.length);
        for (int v : grid) out.add(v);
        return Collections.unmodifiableList(out);
    }
}
