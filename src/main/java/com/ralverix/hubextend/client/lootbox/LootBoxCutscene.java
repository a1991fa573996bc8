package com.ralverix.hubextend.client.lootbox;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.lootbox.LootBoxRarity;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Cutscene for rarities that have one (Legendary and Mythical frame sets).
 * 32 PNG frames live under
 * {@code assets/hubextend/textures/gui/lootbox/cutscene/<rarity>/00..31.png}.
 *
 * Plays at 20 fps.
 */
@Environment(EnvType.CLIENT)
public final class LootBoxCutscene {

    private LootBoxCutscene() {}

    /** PNG resolution. Each frame is sized natively for this square box. */
    private static final int PNG = 128;

    private static final class_2960[] LEGENDARY = frames("legendary");
    private static final class_2960[] MYTHICAL = frames("mythical");
    private static class_2960[] frames(String folder) {
        // 32 frames; the 31 in frameAt and the 32L in playing and draw must stay in step with this
        // length.
        class_2960[] out = new class_2960[32];
        for (int i = 0; i < out.length; i++) {
            out[i] = class_2960.method_60655("hubextend",
                    "textures/gui/lootbox/cutscene/" + folder + "/" + String.format(Locale.ROOT, "%02d", i) + ".png");
        }
        return out;
    }

    /** True when this rarity has a cutscene. Backed by the data enum. */
    public static boolean has(LootBoxRarity rarity) {
        return rarity != null && rarity.hasCutscene();
    }

    /**
     * Render size for the cutscene. Returns the full PNG size when the
     * screen is at or above the threshold resolution, otherwise half of it.
     * Keeps the box readable on small windows.
     */
    public static int sizeFor(int screenWidth, int screenHeight) {
        // Both limits must be met; for example, an 800×450 window gets 64.
        return (screenHeight >= 460 && screenWidth >= 700) ? PNG : PNG / 2;
    }

    /** Frame duration = 50 ms (20 fps). */
    private static final int FRAME_MS = 50;

    /** Returns the frame index for the elapsed ms: 0 before the start, held on the last frame after the end. */
    public static int frameAt(long elapsedMs) {
        if (elapsedMs < 0) return 0;
        // For example, 120 ms gives frame 2, and 2000 ms gives min(31, 40) = 31.
        int f = (int) (elapsedMs / FRAME_MS);
        return Math.min(31, f);
    }

    /** Returns true while the cutscene is still playing. */
    public static boolean playing(long elapsedMs) {
        // Total length is 32 × 50 = 1600 ms.
        return elapsedMs >= 0 && elapsedMs < 32L * FRAME_MS;
    }

    /** Draws the cutscene centered at {@code (cx, cy)} at {@code size} px. */
    public static void draw(class_332 g, LootBoxRarity r, int cx, int cy, int size, long elapsedMs, boolean loop) {
        // Every rarity other than MYTHICAL uses the legendary frames.
        class_2960[] frames = r == LootBoxRarity.MYTHICAL ? MYTHICAL : LEGENDARY;
        long t = elapsedMs;
        // Looping wraps the time into [0, 1600); for example, 1700 ms becomes 100 ms, which is
        // frame 2.
        if (loop && t >= 32L * FRAME_MS) t = (long) ((t) % (32L * FRAME_MS));
        int frame = frameAt(t);
        int x = cx - size / 2, y = cy - size / 2;
        RenderSystem.enableBlend();
        g.method_25293(frames[frame], x, y, size, size, 0.0F, 0.0F, PNG, PNG, PNG, PNG);
    }

    /** Draws the cutscene tinted with the given alpha. */
    public static void draw(class_332 g, LootBoxRarity r, int cx, int cy, int size, long elapsedMs, boolean loop, float alpha) {
        // Zero or negative alpha draws nothing.
        if (alpha <= 0f) return;
        RenderSystem.enableBlend();
        // Alpha above 1 is clamped, and the tint is reset to opaque white afterwards so later
        // draws are not affected.
        g.method_51422(1f, 1f, 1f, Math.min(1f, alpha));
        draw(g, r, cx, cy, size, elapsedMs, loop);
        g.method_51422(1f, 1f, 1f, 1f);
    }
}
