package com.ralverix.customcosmetics.utils;

import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.build.Cosmetic;
import com.ralverix.customcosmetics.enums.CosmeticType;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3222;

/**
 * What every online player wears, one display per cosmetic type. Each change is told to the
 * WardrobeManager, and back items also go to CHANGED for CosmeticTask to sync.
 */
public final class MapUtils {

    private static final Map<UUID, Map<CosmeticType, CosmeticDisplay>> DISPLAYS = new ConcurrentHashMap<>();

    /** Back items (WINGS, BACKPACK) put on or taken off since the last tick. */
    public static final Queue<CosmeticDisplay> CHANGED = new ConcurrentLinkedQueue<>();

    private MapUtils() {}

    /** Puts the cosmetic on, in place of the one of its type; a null cosmetic (no longer in the config) is skipped. */
    public static void equip(class_3222 player, Cosmetic cosmetic) {
        if (cosmetic == null) return;
        CosmeticDisplay display = new CosmeticDisplay(player.method_5667(), cosmetic, true);
        DISPLAYS.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>()).put(cosmetic.cosmeticType, display);
        changed(display);
    }

    public static void unequip(class_3222 player, CosmeticType type) {
        CosmeticDisplay old = getAllDisplays(player.method_5667()).remove(type);
        if (old != null) changed(new CosmeticDisplay(old.getOwner(), old.getCosmetic(), false));
    }

    private static void changed(CosmeticDisplay display) {
        Main.instance.wardrobeManager.changed(display.getOwner());
        CosmeticType type = display.getCosmetic().cosmeticType;
        if (type == CosmeticType.WINGS || type == CosmeticType.BACKPACK) CHANGED.add(display);
    }

    public static Map<CosmeticType, CosmeticDisplay> getAllDisplays(UUID uuid) {
        return DISPLAYS.getOrDefault(uuid, new ConcurrentHashMap<>());
    }

    public static void clearPlayer(class_3222 player) {
        DISPLAYS.remove(player.method_5667());
    }
}
