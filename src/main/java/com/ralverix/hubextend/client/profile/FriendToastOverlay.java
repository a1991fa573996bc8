/*
 * Queues friend status notifications and draws them as sliding cards stacked upward from the
 * bottom-right corner of the GUI. push stores each packet with its arrival time, and render,
 * called on each HUD draw, works out each card's slide progress from elapsed time, evicts expired
 * entries and draws at most MAX_VISIBLE cards. The list is copy-on-write, so render can remove
 * entries while iterating over it.
 */
package com.ralverix.hubextend.client.profile;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralverix.hubextend.packets.profile.FriendStatusPacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Bottom-right GUI notifications for online/offline friend state changes.
 * Two-line card: avatar + name and "Online" / "Offline".
 */
@Environment(EnvType.CLIENT)
public final class FriendToastOverlay {
    private FriendToastOverlay() {}

    private static final class_2960 TEX_ROW =
            class_2960.method_60655("hubextend", "textures/gui/profile/friend_row.png");

    @Environment(EnvType.CLIENT)
    private record Toast(FriendStatusPacket data, long start) {}

    private static final List<Toast> TOASTS = new CopyOnWriteArrayList<>();
    /**
     * Phase lengths in milliseconds for sliding in, staying and sliding out, so a toast lives 350
     * + 3200 + 900 = 4450 ms in total.
     */
    private static final long IN = 350, HOLD = 3200, OUT = 900;
    private static final int MAX_VISIBLE = 4;

    public static void push(FriendStatusPacket packet) {
        TOASTS.add(new Toast(packet, class_156.method_658()));
    }

    public static void render(class_332 g) {
        if (TOASTS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1690.field_1842) return;
        long now = class_156.method_658();
        int W = g.method_51421(), H = g.method_51443();

        int stack = 0;
        for (Toast t : TOASTS) {
            long e = now - t.start();
            // Removal mid-loop works because the iterator walks a snapshot of the list. Entries
            // after the break are not checked this frame, so they are evicted on a later frame
            // once fewer cards are visible.
            if (e > IN + HOLD + OUT) { TOASTS.remove(t); continue; }
            if (stack >= MAX_VISIBLE) break;
            float k;
            // k is the visibility factor from 0 to 1: eased up during IN, 1 while held, and eased
            // down during OUT. For example, e = 175 gives easeOut(0.5) = 0.875.
            if (e < IN) k = easeOut(e / (float) IN);
            else if (e < IN + HOLD) k = 1f;
            else k = 1f - easeIn((e - IN - HOLD) / (float) OUT);
            int w = 124, h = 27;
            // Flush to the right wall & bottom, stacking upward.
            int x = W - w - 6;
            // Slot 0 sits 6 px above the bottom edge, and each further toast is 31 px higher
            // (height 27 plus a gap of 4). With H = 240, slot 0 is at y = 207 and slot 1 at 176.
            int slotY = H - 6 - h - stack * (h + 4);
            // At k = 0 the card is 41 px below its slot, which puts slot 0 fully past the bottom
            // edge (207 + 41 = 248 on a 240-high screen). It reaches its slot at k = 1.
            int y = Math.round(slotY + (1f - k) * (h + 14)); // slide up from below, land in place
            g.method_25293(TEX_ROW, x, y, w, h, 0f, 0f, 1120, 120, 1120, 120);
            // Player head in the avatar slot.
            try {
                FriendStatusPacket d = t.data();
                // The profile is rebuilt on every frame from the packet, and an empty name becomes
                // the placeholder. The skin property is attached only when a value was sent, and
                // an empty signature is passed as null.
                GameProfile gp = new GameProfile(d.uuid(), d.name().isEmpty() ? "player" : d.name());
                if (!d.skinValue().isEmpty()) {
                    gp.getProperties().put("textures", new Property(
                            "textures", d.skinValue(),
                            d.skinSignature().isEmpty() ? null : d.skinSignature()));
                }
                class_8685 skin = mc.method_1582().method_52862(gp);
                class_7532.method_44445(g, skin.comp_1626(), x + 5, y + 5, 17, true, false);
            } catch (Throwable ignored) {}
            drawScaled(g, mc, t.data().name(), x + 27, y + 5, 0.68f, 0xFF4A3F2A, true);
            boolean on = t.data().online();
            drawScaled(g, mc, on ? "Online" : "Offline", x + 27, y + 16, 0.55f, on ? 0xFF5E9C3A : 0xFF8A7B5E, on);
            stack++;
        }
    }

    /** Draws text at a fractional scale via the pose stack. */
    private static void drawScaled(class_332 g, class_310 mc, String s, float x, float y, float sc, int color, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1.0f);
        // Coordinates are divided by the scale so the text lands at the unscaled x, y once the
        // pose scales it. For example, x = 127 at scale 0.68 becomes 187.
        int sx = Math.round(x / sc), sy = Math.round(y / sc);
        g.method_51433(mc.field_1772, s, sx, sy, color, false);
        // Bold: re-draw 1px to the right.
        if (bold) g.method_51433(mc.field_1772, s, sx + 1, sy, color, false);
        pose.method_22909();
    }

    /**
     * Cubic easing: easeOut rises fast and then settles, while easeIn starts slow. Both map 0 to 0
     * and 1 to 1.
     */
    private static float easeOut(float t) { float u = 1f - t; return 1f - u * u * u; }
    private static float easeIn(float t) { return t * t * t; }
}
