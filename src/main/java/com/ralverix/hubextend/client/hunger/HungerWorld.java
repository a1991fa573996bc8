/*
 * Draws each entry of HungerClient.popups as a camera-facing label in the world for 1250 ms: a
 * heart and damage number, or MISS or IMMUNE, an optional small tag, and a burst of small hearts.
 * render walks the shared list and removes expired entries as it goes. Each label follows its
 * entity while the entity can be found, otherwise it stays at the last stored spot. It then rises
 * and drifts along a cubic ease-out. Bits in Popup.flags pick the colour, scale and wording. The
 * matrix stack is pushed for each popup and popped in finally, so a failure while drawing one
 * label does not leave the stack unbalanced.
 */
package com.ralverix.hubextend.client.hunger;

import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.joml.Matrix4f;

/** Draws damage popups in the world, anchored to the tracked entity. */
@Environment(EnvType.CLIENT)
final class HungerWorld {
    /**
     * Lifetime in milliseconds; every animation phase below is a fraction t of it.
     */
    private static final long LIFE = 1250;

    private HungerWorld() {}

    static void render(WorldRenderContext ctx) {
        if (HungerClient.popups.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        class_4587 matrices = ctx.matrixStack();
        class_4597 cons = ctx.consumers();
        // Without a world nothing is drawn and nothing expires; entries wait for a later frame.
        if (mc.field_1687 == null || matrices == null || cons == null) return;

        long now = System.currentTimeMillis();
        float partial = mc.method_60646().method_60637(false);
        class_243 cam = ctx.camera().method_19326();
        class_327 font = mc.field_1772;
        // Packed full-bright light, so labels are not darkened by world lighting.
        final int light = 0xF000F0;

        Iterator<HungerClient.Popup> it = HungerClient.popups.iterator();
        while (it.hasNext()) {
            HungerClient.Popup p = it.next();
            long age = now - p.at;
            // Expiry by age is the only place entries leave the list.
            if (age > LIFE) { it.remove(); continue; }

            // follow the entity while it is loaded; otherwise keep the last tracked spot
            class_1297 e = mc.field_1687.method_8469(p.entity);
            double bx, by, bz;
            if (e != null) {
                // interpolated position, at the top of the entity
                bx = class_3532.method_16436(partial, e.field_6038, e.method_23317());
                by = class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682();
                bz = class_3532.method_16436(partial, e.field_5989, e.method_23321());
                // Storing the position lets the label keep its last spot if the entity later
                // cannot be found.
                p.x = bx; p.y = by; p.z = bz;
            } else {
                // An origin position marks a popup whose entity was never found; it is skipped but
                // still expires by age.
                if (p.x == 0 && p.y == 0 && p.z == 0) continue; // fully unloaded, never seen
                bx = p.x; by = p.y; bz = p.z;
            }

            float t = age / (float) LIFE;

            // Cubic ease-out of t (t = 0.5 gives 0.875): the label rises 0.35 plus up to 1.15
            // blocks and drifts by ox and oz. The camera position is subtracted because drawing is
            // camera-relative.
            float out = 1 - (1 - t) * (1 - t) * (1 - t);
            double x = bx + p.ox * out - cam.field_1352;
            double y = by + 0.35 + 1.15 * out - cam.field_1351;
            double z = bz + p.oz * out - cam.field_1350;

            boolean crit = (p.flags & 0x01) != 0;
            boolean ko = (p.flags & 0x10) != 0;
            boolean immune = (p.flags & 0x08) != 0;
            boolean sup = (p.flags & 0x02) != 0;
            boolean weak = (p.flags & 0x04) != 0;
            boolean miss = (p.flags & 0x80) != 0;

            // For the first 12% of the lifetime (150 ms) the scale falls from 1.9 to 1. For
            // example, a crit at t = 0 has size 0.028 × 1.9 × 1.35 ≈ 0.072.
            float punch = t < 0.12f ? class_3532.method_16439(t / 0.12f, 1.9f, 1f) : 1f;
            float size = 0.028f * punch * (ko ? 1.55f : crit ? 1.35f : 1f);
            // Fades linearly over the last 38% of the lifetime, e.g. t = 0.81 gives alpha 0.5.
            float alpha = t > 0.62f ? 1f - (t - 0.62f) / 0.38f : 1f;
            if (alpha < 0.03f) continue;
            int alphaBits = Math.max(5, (int) (alpha * 255)) << 24;

            matrices.method_22903();
            try {
                matrices.method_22904(x, y, z);
                matrices.method_22907(ctx.camera().method_23767()); // billboard
                // The negative y scale flips text, which is laid out y-down, into the world's y-up
                // space.
                matrices.method_22905(size, -size, size);
                Matrix4f m = matrices.method_23760().method_23761();

                // Colour priority is immune, then K.O., crit, super and weak.
                int numCol = immune ? 0x9A9AA8
                        : ko ? 0xFF3B3B : crit ? 0xFFC53D : sup ? 0x7CFF6B : weak ? 0xB8B8C4 : 0xFFFFFF;
                class_5250 line;
                if (miss) {
                    line = class_2561.method_43470("MISS").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(0x9FD8FF)).method_10982(true).method_10978(true));
                } else if (immune) {
                    line = class_2561.method_43470("IMMUNE").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(numCol)).method_10982(true));
                } else {
                    // Ten and above is rounded to a whole number (12.6 gives "13"), and smaller
                    // values keep one decimal (4.26 gives "4.3"). Locale.ROOT keeps the decimal
                    // point a dot.
                    String num = p.dmg >= 10 ? String.valueOf(Math.round(p.dmg)) : String.format(Locale.ROOT, "%.1f", p.dmg);
                    line = class_2561.method_43470("❤ ").method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(ko ? 0xFF1E1E : 0xFF4B5E)));
                    line.method_10852(class_2561.method_43470(crit ? num + "!" : num).method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(numCol)).method_10982(true)));
                }
                float w = font.method_27525(line);
                // Centred on x = 0; the component styles carry the colours, while the argument
                // mainly supplies the fade alpha.
                font.method_30882(line, -w / 2, 0, alphaBits | 0xFFFFFF, true, m, cons, class_327.class_6415.field_33994, 0, light);

                // The tag is chosen from the flags alone, so a MISS or IMMUNE label can still get
                // one.
                String tag = ko ? "K.O.!" : crit ? "CRIT!" : sup ? "SUPER!" : weak ? "weak…" : null;
                if (tag != null) {
                    matrices.method_22903();
                    // Drawn 9 units above the main line at 65% scale, in the number's colour.
                    matrices.method_46416(0, -9, 0);
                    matrices.method_22905(0.65f, 0.65f, 0.65f);
                    class_5250 tc = class_2561.method_43470(tag).method_27692(class_124.field_1067);
                    font.method_30882(tc, -font.method_27525(tc) / 2f, 0, alphaBits | numCol, true, matrices.method_23760().method_23761(), cons, class_327.class_6415.field_33994, 0, light);
                    matrices.method_22909();
                }

                // flying hearts, seeded so they don't re-roll every frame
                if (!immune && t < 0.75f) {
                    // Re-seeding with p.seed every frame replays the same angles, distances and
                    // sizes, so each heart follows a fixed path.
                    Random r = new Random(p.seed);
                    int n = ko ? 8 : crit ? 6 : 4;
                    // Heart alpha falls linearly to 0 at t = 0.75, peaking at 230.
                    float ha = class_3532.method_15363(1f - t / 0.75f, 0f, 1f);
                    int hA = Math.max(5, (int) (ha * 230)) << 24;
                    for (int i = 0; i < n; i++) {
                        double ang = r.nextDouble() * Math.PI * 2;
                        // Each heart flies out 10 to 20 text units, scaled by the eased progress;
                        // vertical spread is squashed to 70%.
                        float dist = (10 + r.nextFloat() * 10) * out;
                        float hx = (float) Math.cos(ang) * dist;
                        // Under the flipped y scale, subtracting 6 × out lifts the hearts as they
                        // spread, starting 3 units low.
                        float hy = (float) Math.sin(ang) * dist * 0.7f - 6f * out + 3;
                        matrices.method_22903();
                        matrices.method_46416(hx, hy, 0);
                        float hs = 0.55f + r.nextFloat() * 0.35f;
                        matrices.method_22905(hs, hs, hs);
                        // Even and odd indices alternate the two colours.
                        int hc = (i & 1) == 0 ? 0xFF4B5E : 0xFF8FA3; // red / pink mix
                        font.method_27521("❤", -font.method_1727("❤") / 2f, 0, hA | hc, false, matrices.method_23760().method_23761(), cons, class_327.class_6415.field_33994, 0, light);
                        matrices.method_22909();
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                matrices.method_22909();
            }
        }
    }
}
