/*
 * Runs the client half of a press-alternation challenge whose state is held in static fields
 * shared by three entry points. `apply` takes server packets: case 1 opens the challenge with a
 * deadline, a target count, a theme colour and a prompt; case 2 overwrites the count; cases 3 and
 * 4 close it as a success or a failure; any other value shuts it down. `tick` drains the two
 * movement key bindings each client tick and sends the presses through `HungerClient.sendOp`.
 * `render` draws the prompt panel while the challenge is open, or the result banner for 1400 ms
 * after it ends.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.pokeattack.PokeShake;
import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Client side of the taming QTE. The server starts it, reports progress and sends the
 * outcome; while it is open this sends presses of the left and right movement keys.
 * Draws the prompt panel with two key caps, the progress bar and the result text.
 */
@Environment(EnvType.CLIENT)
final class HungerQte {
    /**
     * True from case 1 of `apply` until a result or `stop`; `tick` does nothing while it is false.
     */
    private static boolean active;
    private static long start;
    /**
     * Deadline in epoch milliseconds: no presses are sent after it, and `tick` closes the
     * challenge itself 1500 ms later if no result has arrived.
     */
    private static long endAt;
    /**
     * Only set through `Math.max(1, ...)`, so the `count / need` divisions in `tick` and `render`
     * never divide by zero.
     */
    private static int need = 20;
    private static int count;
    /**
     * 0 before any press, 1 after a left press, 2 after a right press.
     */
    private static int lastKey;
    /**
     * Plain RGB; `render` ORs in full alpha before drawing.
     */
    private static int color = 0xB06BFF;
    private static boolean success;
    /**
     * 0 when no result banner is showing; otherwise the time the result arrived.
     */
    private static long resultAt;
    private static String boss = "";
    private static String line = "";
    /**
     * Time of the last press that changed keys; drives the key-cap squash and the progress-bar
     * flash.
     */
    private static long pressAt;

    private HungerQte() {
    }

    static boolean active() {
        return active;
    }

    static void apply(HungerPacket packet) {
        long now = System.currentTimeMillis();
        switch (packet.a()) {
            case 1 -> {
                active = true;
                start = now;
                // The challenge lasts at least 500 ms: a duration of 200 still gives a deadline of
                // now + 500.
                endAt = now + Math.max(500, packet.b());
                need = Math.max(1, packet.c());
                count = 0;
                lastKey = 0;
                resultAt = 0L;
                boss = packet.text() == null ? "" : packet.text();
                // The mask drops any alpha bits the server sent.
                color = packet.at(0, 0xB06BFF) & 0x00FFFFFF;
                line = packet.str(0, "Press {a} and {d} alternately!");
                // Drop clicks queued before the QTE started so they do not count as presses.
                try {
                    class_310 mc = class_310.method_1551();
                    // The empty loop bodies are intended: each call consumes one queued click.
                    while (mc.field_1690.field_1913.method_1436()) {
                    }
                    while (mc.field_1690.field_1849.method_1436()) {
                    }
                } catch (Throwable ignored) {
                }
                HungerHud.uiSound("block.chain.place", 1.0f, 0.7f);
                HungerHud.uiSound("entity.elder_guardian.curse", 0.4f, 1.6f);
            }
            // The server's count replaces the local one, capped at `need`; with `need` 20, a
            // reported 25 shows as 20.
            case 2 -> count = Math.min(need, packet.b());
            case 3, 4 -> {
                // A result that arrives with no challenge open and no banner in its 1400 ms window
                // is ignored. A result that arrives inside that window restarts the banner.
                if (!active && (resultAt == 0L || now - resultAt > 1400L)) {
                    return;
                }
                active = false;
                success = packet.a() == 3;
                resultAt = now;
                if (success) {
                    HungerHud.uiSound("ui.toast.challenge_complete", 0.9f, 1.3f);
                    CineGrade.flash(0xD9B6FF, 0.8f, 450);
                    PokeShake.shake(0.6f, 400);
                } else {
                    HungerHud.uiSound("block.chain.break", 1.0f, 0.6f);
                }
            }
            // Unknown values close the challenge and clear any banner.
            default -> stop();
        }
    }

    /**
     * Clearing `resultAt` makes `render` hide a showing banner at once, not only the panel.
     */
    static void stop() {
        active = false;
        resultAt = 0L;
    }

    /**
     * The key bound to the given slot (true = left/A, false = right/D), read from
     * the client options so the prompts follow the player's rebinds.
     */
    private static String key(boolean left) {
        String fallback = left ? "A" : "D";
        try {
            class_304 option = left ? class_310.method_1551().field_1690.field_1913
                    : class_310.method_1551().field_1690.field_1849;
            String label = option.method_16007().getString().toUpperCase(Locale.ROOT);
            return label.isEmpty() ? fallback : label;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    static void tick(class_310 mc) {
        if (!active) {
            return;
        }
        long now = System.currentTimeMillis();
        // Grace timeout: this closes the challenge locally when the server has sent no result 1500
        // ms after the deadline.
        if (now > endAt + 1500L) {
            stop();
            return;
        }
        // Drain both keys every tick, even while a screen is open, so clicks do not
        // queue up and get sent later.
        int lefts = 0;
        int rights = 0;
        while (mc.field_1690.field_1913.method_1436()) {
            lefts++;
        }
        while (mc.field_1690.field_1849.method_1436()) {
            rights++;
        }
        // While a screen is open or after the deadline, the clicks drained above are discarded,
        // not sent.
        if (mc.field_1755 != null || now > endAt) {
            return;
        }
        int sent = 0;
        // At most two presses go out per tick, favouring alternation. After a left press a queued
        // right is sent first, and otherwise a left. For example, lastKey 1 with lefts 2 and
        // rights 1 sends right and then left, and the remaining left is dropped.
        while ((lefts > 0 || rights > 0) && sent < 2) {
            int pick = lastKey == 1 ? (rights > 0 ? 2 : 1) : (lefts > 0 ? 1 : 2);
            if (pick == 1) {
                lefts--;
            } else {
                rights--;
            }
            HungerClient.sendOp(4, pick);
            sent++;
            // A repeat of the same key is still sent, but only a change of key advances the local
            // count and resets the press animation.
            if (pick != lastKey) {
                lastKey = pick;
                count = Math.min(need, count + 1);
                pressAt = now;
                // A chime plays on every third counted press. Its pitch rises from 0.8 toward 1.6
                // as `count` reaches `need`.
                if (count % 3 == 0) {
                    HungerHud.uiSound("block.chain.step", 0.8f, 0.8f + 0.8f * count / need);
                }
            }
        }
    }

    static void render(Canvas canvas, long now) {
        if (!active && (resultAt == 0L || now - resultAt > 1400L)) {
            return;
        }
        int w = canvas.width();
        int h = canvas.height();
        int tc = 0xFF000000 | color;
        float cx = w / 2f;
        float cy = h * 0.60f;
        if (!active) {
            long t = now - resultAt;
            // The banner stays fully opaque for 900 ms, then fades over 500 ms, reaching zero at
            // the same 1400 ms cutoff used above.
            float fade = t < 900 ? 1f : 1f - (t - 900) / 500f;
            // The banner scale starts at 1.4 and shrinks linearly to 1 over the first 220 ms.
            float pop = 1f + 0.4f * (float) Math.max(0, 1.0 - t / 220.0);
            String txt = success ? "\u26D3 TAMED!" : "IT BROKE FREE!";
            int col = success ? HungerWheel.lighten(tc, 0.35f) : 0xFFFF5A5F;
            float s = 2.4f * pop;
            canvas.text(txt, cx - canvas.textWidth(txt, true) * s / 2f, cy - 18,
                    s, HungerWheel.alpha(col, fade), true, true);
            if (success && t < 600) {
                // On success a white ring expands from radius 20 to 160 and fades out over 600 ms.
                float rr = 20 + t / 600f * 140;
                canvas.ring(cx, cy - 8, rr - 6, rr, 0, 360,
                        HungerWheel.alpha(tc, 0f), HungerWheel.alpha(0xFFFFFFFF, 0.5f * (1f - t / 600f)));
            }
            return;
        }
        // The remaining-time fraction goes from 1 at open to 0 at the deadline. `Math.max` keeps
        // the divisor at least 1.
        float left = HungerWheel.clamp((float) (endAt - now) / Math.max(1, endAt - start), 0f, 1f);
        float prog = HungerWheel.clamp((float) count / need, 0f, 1f);
        // The panel fades in over 200 ms while sliding up 10 px into place.
        float in = HungerWheel.clamp((now - start) / 200f, 0f, 1f);
        // Oscillates between 0 and 1 with a 500 ms period.
        float pulse = 0.5f + 0.5f * (float) Math.sin((now % 500) / 500.0 * Math.PI * 2);
        // Pulsing bands at the top and bottom in the boss's color.
        canvas.rect(0, 0, w, 26, HungerWheel.alpha(tc, 0.16f + 0.10f * pulse), 0);
        canvas.rect(0, h - 26, w, h, 0, HungerWheel.alpha(tc, 0.16f + 0.10f * pulse));

        float pw = 190, ph = 76;
        float x0 = cx - pw / 2, y0 = cy - ph / 2 + (1 - in) * 10;
        canvas.rect(x0 - 1, y0 - 1, x0 + pw + 1, y0 + ph + 1, HungerWheel.alpha(0xA0000000, in));
        canvas.rect(x0, y0, x0 + pw, y0 + ph, HungerWheel.alpha(0xE40D0D13, in), HungerWheel.alpha(0xE4060609, in));
        canvas.rect(x0, y0, x0 + pw, y0 + 1, HungerWheel.alpha(tc, in));

        String title = "\u26D3 TAME " + boss.toUpperCase(Locale.ROOT) + "!";
        float ts = 0.9f;
        canvas.text(title, cx - canvas.textWidth(title, true) * ts / 2f, y0 + 4, ts,
                HungerWheel.alpha(HungerWheel.lighten(tc, 0.3f), in), true, true);
        // The key labels follow the player's keybinds.
        String ka = key(true);
        String kd = key(false);
        String sub = line.replace("{a}", ka).replace("{d}", kd);
        float ss = 0.6f;
        canvas.text(sub, cx - canvas.textWidth(sub, false) * ss / 2f, y0 + 14, ss,
                HungerWheel.alpha(0xFFB8B8C8, in), false, true);

        // Two key caps: the expected next key is lit and bounces; the other squashes briefly after a press.
        int next = lastKey == 1 ? 2 : 1;
        for (int i = 1; i <= 2; i++) {
            boolean expected = (i == next);
            float kx = cx + (i == 1 ? -26 : 26);
            float ky = y0 + 36;
            long since = now - pressAt;
            // The expected cap hops between 0 and 2.5 px, once every 360 ms.
            float bounce = expected ? (float) Math.abs(Math.sin((now % 360) / 360.0 * Math.PI)) * 2.5f : 0f;
            float size = expected ? 12 : 10;
            // The other cap, the one just pressed, is scaled to 0.85 at the press and recovers to
            // 1 over 120 ms.
            float squash = (!expected && since < 120) ? 1f - 0.15f * (1f - since / 120f) : 1f;
            canvas.push();
            canvas.translate(kx, ky - bounce);
            canvas.scale(squash);
            // Drop shadow slab.
            canvas.rect(-size - 1, -size - 1, size + 1, size + 1 + 2.5f, HungerWheel.alpha(0xE0000000, in));
            int top = expected ? 0xFFFFFFFF : 0xFF8A8A96;
            int bot = expected ? 0xFFCFCFD8 : 0xFF55555F;
            canvas.rect(-size, -size, size, size, HungerWheel.alpha(top, in), HungerWheel.alpha(bot, in));
            canvas.rect(-size, size, size, size + 2.5f, HungerWheel.alpha(expected ? 0xFF9A9AA6 : 0xFF3A3A44, in));
            // Dark key label.
            String k = i == 1 ? ka : kd;
            // Labels longer than two characters, such as rebinds to named keys, are drawn at half
            // the usual size.
            float ks = k.length() > 2 ? 0.7f : 1.4f;
            canvas.text(k, -canvas.textWidth(k, true) * ks / 2f + 0.5f, -4.5f * ks, ks,
                    HungerWheel.alpha(0xFF15151C, in), true, false);
            // Glow ring around the expected key.
            if (expected) {
                canvas.ring(0, 0, size + 2, size + 4.5f, 0, 360, HungerWheel.alpha(tc, 0.7f * in),
                        HungerWheel.alpha(tc, 0f));
            }
            canvas.pop();
        }
        // Direction arrows flanking the key caps.
        canvas.text("\u25C0", cx - 48, y0 + 32, 0.9f, HungerWheel.alpha(0xFF6E6E7A, in), true, false);
        canvas.text("\u25B6", cx + 42, y0 + 32, 0.9f, HungerWheel.alpha(0xFF6E6E7A, in), true, false);

        float bx = x0 + 10, by = y0 + ph - 14, bw = pw - 20, bh = 6;
        canvas.rect(bx - 1, by - 1, bx + bw + 1, by + bh + 1, HungerWheel.alpha(0xFF000000, in));
        canvas.rect(bx, by, bx + bw, by + bh, HungerWheel.alpha(0xFF1E1A26, in));
        canvas.rect(bx, by, bx + bw * prog, by + bh,
                HungerWheel.alpha(HungerWheel.lighten(tc, 0.25f), in), HungerWheel.alpha(HungerWheel.darken(tc), in));
        // Segment marks split the bar into `need` parts, for example 19 marks for a need of 20.
        // They are skipped entirely above 40, where they would crowd together.
        for (int i = 1; i < need && need <= 40; i++) {
            canvas.rect(bx + bw * i / need, by, bx + bw * i / need + 0.5f, by + bh,
                    HungerWheel.alpha(0x60000000, in));
        }
        // A white overlay flashes on the filled part for 90 ms after each counted press.
        if (now - pressAt < 90) {
            canvas.rect(bx, by, bx + bw * prog, by + bh, HungerWheel.alpha(0xFFFFFFFF, 0.4f));
        }
        String cnt = count + " / " + need;
        canvas.text(cnt, bx + bw - canvas.textWidth(cnt, false) * 0.55f, by - 6.5f, 0.55f,
                HungerWheel.alpha(0xFFE8E8EE, in), false, true);
        // A thin time bar sits under the progress bar and turns red once less than 30% of the time
        // remains.
        canvas.rect(bx, by + bh + 2.5f, bx + bw * left, by + bh + 3.6f,
                HungerWheel.alpha(left < 0.3f ? 0xFFFF5A5F : 0xFFE8E8EE, in));
    }
}
