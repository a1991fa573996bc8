/*
 * Drives a spectator camera and its HUD from static state that server packets update. `apply`
 * decodes a flag word and a set of numbers and strings into that state; it records a blend start
 * whenever the followed entity changes from one target to another. Each frame, `frame` places the
 * camera on an orbit behind the target, pulled in against blocks and eased from the previous
 * target's camera after a switch, and stores the result for the next blend. `render` draws either
 * a caption box when not following or a target panel with name, form badge, kills, alive count and
 * an eased health bar.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Client side of the spectator view. While following, the camera orbits the target entity,
 * aimed by the player's own rotation, and blends smoothly when the target changes. Also draws
 * the spectator HUD: the target's name, form, kills, alive count and health, or the free
 * camera caption when not following.
 */
@Environment(EnvType.CLIENT)
public final class HungerSpec {
    private static boolean on;
    private static boolean following;
    /**
     * Set from flag bit 2; selects the FREE CAMERA header in place of `label`.
     */
    private static boolean free;
    /**
     * Set from flag bit 8; hides `freeLine` under the caption.
     */
    private static boolean nobody;
    /** True when the target is in a form; its name is shown instead of HUMAN. */
    private static boolean form;
    private static boolean evolving;
    /**
     * -1 whenever not following; `following()` requires it to be non-negative.
     */
    private static int entityId = -1;
    private static String name = "";
    private static String mon = "";
    private static String label = "SPECTATING";
    private static String keys = "";
    private static String freeLine = "";
    private static float hp;
    private static float maxHp = 1f;
    /**
     * Health shown by the bar, eased toward `hp`; -1 makes the next `render` start from `hp`
     * directly.
     */
    private static float shownHp = -1f;
    private static int kills;
    private static int alive;
    private static int color = 0xFFFFFF;
    /**
     * With `count`, this is shown as "index / count" after the label, but only when `count` is
     * above zero.
     */
    private static int index;
    private static int count;
    /** When the followed target last changed. */
    private static long switchedAt;
    /**
     * Start of the current spectating session; the HUD fades in over 300 ms from here.
     */
    private static long onAt;
    /** Smoothed camera distance (blocks): pulled in at once when blocked, eased back out. */
    private static double camDist = -1;
    /**
     * Camera last returned by `frame`, with `lastYaw` and `lastPitch`; this is where a blend
     * starts when the target changes.
     */
    private static class_243 lastCam;
    /**
     * Blend origin, copied from the last camera at the moment of a switch and used for 520 ms
     * after `blendAt`.
     */
    private static class_243 fromCam;
    private static float lastYaw;
    private static float lastPitch;
    private static float fromYaw;
    private static float fromPitch;
    private static long blendAt;

    private HungerSpec() {
    }

    /** True while spectating. */
    public static boolean active() {
        return on;
    }

    /** True for a short while after the followed target changed. */
    static boolean justSwitched() {
        return on && System.currentTimeMillis() - switchedAt < 1500;
    }

    /** True while the camera follows a target entity. */
    public static boolean following() {
        return on && following && entityId >= 0;
    }

    /**
     * The flag bits are 1 following, 2 free camera, 4 in a form, 8 nobody and 0x10 evolving. A
     * negative `a()` with no flags ends spectating.
     */
    static void apply(HungerPacket packet) {
        int flags = packet.b();
        long now = System.currentTimeMillis();
        if (packet.a() < 0 && flags == 0) {
            stop();
            return;
        }
        if (!on) {
            onAt = now;
        }
        on = true;
        following = (flags & 1) != 0;
        free = (flags & 2) != 0;
        form = (flags & 4) != 0;
        nobody = (flags & 8) != 0;
        evolving = (flags & 0x10) != 0;
        // The entity id is kept only while following, so leaving follow mode counts as a target
        // change to -1.
        int id = following ? packet.a() : -1;
        if (id != entityId) {
            // Blend the camera from the previous target to the new one.
            if (entityId >= 0 && lastCam != null && id >= 0) {
                fromCam = lastCam;
                fromYaw = lastYaw;
                fromPitch = lastPitch;
                blendAt = now;
            }
            switchedAt = now;
            // Eased health and camera distance restart so the new target does not inherit them.
            shownHp = -1f;
            camDist = -1;
            EvoCine.stop();
            // Sound on switching between targets, but not on the first one.
            if (id >= 0 && entityId >= 0) {
                HungerHud.uiSound("item.book.page_turn", 0.5f, 1.3f);
            }
        }
        entityId = id;
        // Health values arrive in tenths: 155 becomes 15.5, and the default max of 200 becomes 20.
        // The max is floored at 0.1 for the later division.
        hp = packet.c() / 10f;
        maxHp = Math.max(0.1f, packet.at(0, 200) / 10f);
        kills = packet.at(1, 0);
        alive = packet.at(2, 0);
        // Only the RGB part is kept; `render` adds full alpha.
        color = packet.at(3, 0xFFFFFF) & 0x00FFFFFF;
        index = packet.at(4, 0);
        count = packet.at(5, 0);
        name = packet.text() == null ? "" : packet.text();
        mon = packet.str(0, "");
        label = packet.str(1, "SPECTATING");
        keys = packet.str(2, "");
        freeLine = packet.str(3, "");
    }

    static void stop() {
        // `EvoCine.stop()` is called only when spectating was actually on.
        if (on) {
            EvoCine.stop();
        }
        on = false;
        following = false;
        free = false;
        entityId = -1;
        lastCam = null;
        fromCam = null;
        camDist = -1;
    }

    /**
     * Smoothstep: k is clamped to 0..1 and mapped to 3k² − 2k³, so 0.25 gives 0.15625 and 0.5
     * gives 0.5.
     */
    private static double smooth(double k) {
        k = class_3532.method_15350(k, 0, 1);
        return k * k * (3 - 2 * k);
    }

    /** Camera for the followed target as {x, y, z, yaw, pitch, 1}, or null when not following. */
    public static double[] frame(float partial) {
        if (!following()) {
            return null;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return null;
        }
        class_1297 target = mc.field_1687.method_8469(entityId);
        if (target == null) {
            return null;
        }
        // Orbit a pivot above the target; the player's own rotation aims the camera.
        class_243 pos = target.method_30950(partial);
        double h = Math.max(0.5, target.method_17682());
        double w = Math.max(0.5, target.method_17681());
        // The pivot sits at 88% of the target's height plus 0.3 blocks, so the camera looks past
        // the head.
        class_243 pivot = pos.method_1031(0, h * 0.88 + 0.3, 0);
        float yaw = mc.field_1724.method_5705(partial);
        // Pitch is limited to −50..72 degrees.
        float pitch = class_3532.method_15363(mc.field_1724.method_5695(partial), -50f, 72f);
        // Distance is 1.65 times the larger of height and width, plus 2.9, clamped to 3.6..13. A
        // 1.8-high target gives 5.87; an 8-high one would give 16.1, which is capped at 13.
        double want = class_3532.method_15350(Math.max(h, w) * 1.65 + 2.9, 3.6, 13.0);
        class_243 dir = class_243.method_1030(pitch, yaw);
        class_243 far = pivot.method_1020(dir.method_1021(want));
        double allowed = want;
        // A block raycast from the pivot out to the wanted position; a hit pulls the camera to
        // 0.35 short of it, but never closer than 0.7.
        class_3965 hit = mc.field_1687.method_17742(new class_3959(pivot, far, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, class_3726.method_16194()));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            allowed = Math.max(0.7, hit.method_17784().method_1022(pivot) - 0.35);
        }
        if (camDist < 0) {
            camDist = allowed;
        }
        // The camera moves in at once when blocked and eases back out by 8% of the gap per frame.
        // With `camDist` 2 and `allowed` 6, it becomes 2.32.
        camDist = allowed < camDist ? allowed : camDist + (allowed - camDist) * 0.08;
        class_243 cam = pivot.method_1020(dir.method_1021(camDist));
        double cy = yaw;
        double cp = pitch;
        long now = System.currentTimeMillis();
        // Ease from the previous target's camera after a switch.
        if (fromCam != null && now - blendAt < 520) {
            double k = smooth((now - blendAt) / 520.0);
            cam = fromCam.method_35590(cam, k);
            // Yaw uses the wrapped difference, so a blend from 170 to −170 turns 20 degrees rather
            // than 340. Pitch interpolates linearly.
            cy = fromYaw + class_3532.method_15393(yaw - fromYaw) * k;
            cp = class_3532.method_16436(k, fromPitch, pitch);
        }
        // Stored so that a later target switch can blend from this exact camera.
        lastCam = cam;
        lastYaw = (float) cy;
        lastPitch = (float) cp;
        return new double[]{cam.field_1352, cam.field_1351, cam.field_1350, cy, cp, 1.0};
    }

    static void render(Canvas canvas, long now) {
        if (!on) {
            return;
        }
        int w = canvas.width();
        int h = canvas.height();
        // Alpha for the whole HUD, rising from 0 to 1 over the first 300 ms of the session.
        float a = HungerWheel.clamp((now - onAt) / 300f, 0f, 1f);
        canvas.rect(0, h - 70, w, h, 0, HungerWheel.alpha(0x90000000, a));
        if (!following) {
            String line = nobody ? "" : freeLine;
            String head = free ? "FREE CAMERA" : label;
            float ts = 0.8f;
            // The caption box fits the wider of the header and the sub-line, plus 16 px of
            // padding.
            float tw = Math.max(canvas.textWidth(head, true) * ts, canvas.textWidth(line, false) * 0.62f) + 16;
            float x = w / 2f - tw / 2f;
            float y = h - 34;
            canvas.rect(x, y, x + tw, y + 19, HungerWheel.alpha(0xC00C0C12, a));
            canvas.rect(x, y + 18.4f, x + tw, y + 19, HungerWheel.alpha(0xFFB06BFF, a));
            canvas.text(head, w / 2f - canvas.textWidth(head, true) * ts / 2f, y + 2.5f, ts,
                    HungerWheel.alpha(0xFFE8E8EE, a), true, true);
            if (!line.isEmpty()) {
                canvas.text(line, w / 2f - canvas.textWidth(line, false) * 0.62f / 2f, y + 11.2f, 0.62f,
                        HungerWheel.alpha(0xFF9A9AAA, a), false, true);
            }
            return;
        }
        float pw = Math.min(214, w - 40);
        float ph = 34;
        // On screens narrower than 470 the panel is centred 55 px left of the middle.
        float cx = w < 470 ? (w - 110) / 2f : w / 2f;
        float x0 = cx - pw / 2f;
        float x1 = cx + pw / 2f;
        float y0 = h - ph - 18;
        long sw = now - switchedAt;
        // After a switch the panel rises from 8 px below its place over 260 ms.
        float pop = HungerWheel.clamp(sw / 260f, 0f, 1f);
        float rise = (1f - pop) * 8;
        y0 += rise;
        int accent = 0xFF000000 | color;
        canvas.rect(x0 - 1, y0 - 1, x1 + 1, y0 + ph + 1, HungerWheel.alpha(Integer.MIN_VALUE, a));
        canvas.rect(x0, y0, x1, y0 + ph, HungerWheel.alpha(0xE40D0D13, a), HungerWheel.alpha(0xE4060609, a));
        canvas.rect(x0, y0, x1, y0 + 11, HungerWheel.alpha(accent & 0x00FFFFFF | 0x38000000, a), 0);
        canvas.rect(x0, y0, x0 + 2.4f, y0 + ph, HungerWheel.alpha(accent, a));
        // Brief flash right after a target switch.
        if (sw < 200) {
            canvas.rect(x0, y0, x1, y0 + ph, HungerWheel.alpha(0xFFFFFFFF, 0.3f * (1f - sw / 200f)));
        }
        float sm = 0.6f;
        // The dot toggles between bright and dim red every 600 ms.
        boolean blink = now / 600 % 2 == 0;
        canvas.text("\u25CF", x0 + 6, y0 + 3, sm, HungerWheel.alpha(blink ? 0xFFFF4B4B : 0xFF7A1A1A, a), false, false);
        String top = label + (count > 0 ? "  \u00B7  " + index + " / " + count : "");
        canvas.text(top, x0 + 12, y0 + 3, sm, HungerWheel.alpha(0xFFB8B8C8, a), true, false);
        String k = "\u2694 " + kills + "   " + alive + " alive";
        canvas.text(k, x1 - 5 - canvas.textWidth(k, false) * sm, y0 + 3, sm, HungerWheel.alpha(0xFFE8E8EE, a),
                false, false);
        float ns = 1.05f;
        String nm = name.toUpperCase(Locale.ROOT);
        canvas.text(nm, x0 + 7, y0 + 10.5f, ns, HungerWheel.alpha(0xFFFFFFFF, a), true, true);
        float nx = x0 + 7 + canvas.textWidth(nm, true) * ns + 5;
        // In a form with a name, a badge is shown. In a form without a name, nothing is shown. Out
        // of a form, HUMAN is shown. `nx` advances past whichever was drawn.
        if (form && !mon.isEmpty()) {
            String mm = mon.toUpperCase(Locale.ROOT);
            float cw = canvas.textWidth(mm, true) * 0.66f + 6;
            int dark = HungerWheel.mix(accent, 0xFF0B0B10, 0.6f);
            canvas.rect(nx, y0 + 10.5f, nx + cw, y0 + 19.5f, HungerWheel.alpha(HungerWheel.lighten(dark, 0.1f), a),
                    HungerWheel.alpha(dark, a));
            canvas.rect(nx, y0 + 10.5f, nx + 1, y0 + 19.5f, HungerWheel.alpha(accent, a));
            canvas.text(mm, nx + 3.5f, y0 + 12.6f, 0.66f, HungerWheel.alpha(HungerWheel.lighten(accent, 0.35f), a),
                    true, false);
            nx += cw + 4;
        } else if (!form) {
            canvas.text("HUMAN", nx, y0 + 12.6f, 0.62f, HungerWheel.alpha(0xFF8A8A99, a), true, false);
            nx += canvas.textWidth("HUMAN", true) * 0.62f + 4;
        }
        // The pulse blends pink toward white with a 700 ms period.
        if (evolving) {
            float pulse = 0.5f + 0.5f * (float) Math.sin((now % 700) / 700.0 * Math.PI * 2);
            canvas.text("\u2726 EVOLVING", nx, y0 + 12.6f, 0.62f,
                    HungerWheel.alpha(HungerWheel.mix(0xFFFF8BD8, 0xFFFFFFFF, pulse), a), true, false);
        }
        // Health bar eases toward the reported value.
        if (shownHp < 0) {
            shownHp = hp;
        }
        // The bar closes 25% of the gap on each render call: `hp` 10 with `shownHp` 20 gives 17.5.
        shownHp += (hp - shownHp) * 0.25f;
        float bx = x0 + 7;
        float by = y0 + 24;
        float bw = pw - 64;
        float bh = 4.4f;
        float pct = HungerWheel.clamp(shownHp / Math.max(0.1f, maxHp), 0f, 1f);
        // Green above 50% health, yellow above 20%, red otherwise.
        int col = pct > 0.5f ? 0xFF4CD964 : pct > 0.2f ? 0xFFF5C542 : 0xFFFF4B4B;
        canvas.rect(bx - 0.6f, by - 0.6f, bx + bw + 0.6f, by + bh + 0.6f, HungerWheel.alpha(0xFF000000, a));
        canvas.rect(bx, by, bx + bw, by + bh, HungerWheel.alpha(0xFF22222B, a));
        canvas.rect(bx, by, bx + bw * pct, by + bh, HungerWheel.alpha(HungerWheel.lighten(col, 0.15f), a),
                HungerWheel.alpha(HungerWheel.darken(col), a));
        // Nine dividers split the bar into tenths.
        for (int i = 1; i < 10; i++) {
            canvas.rect(bx + bw * i / 10f, by, bx + bw * i / 10f + 0.5f, by + bh, HungerWheel.alpha(0x38000000, a));
        }
        // The text uses the reported `hp`, not the eased value, clamped at zero and rounded.
        String hpTxt = "\u2764 " + Math.round(Math.max(0f, hp)) + "/" + Math.round(maxHp);
        canvas.text(hpTxt, x1 - 5 - canvas.textWidth(hpTxt, false) * 0.7f, by - 1.2f, 0.7f,
                HungerWheel.alpha(0xFFFFE0E0, a), false, true);
        // The key hint line below the panel appears only when the server sent one.
        if (!keys.isEmpty()) {
            float ks = 0.58f;
            String kk = "\u25C0  " + keys + "  \u25B6";
            canvas.text(kk, cx - canvas.textWidth(kk, false) * ks / 2f, y0 + ph + 4, ks,
                    HungerWheel.alpha(0xFF8A8A99, a * 0.9f), false, true);
        }
    }
}
