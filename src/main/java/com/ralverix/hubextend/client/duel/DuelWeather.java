package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * The weather around the duel, drawn as simple screen-space shapes, some of
 * them projected with the live camera: sun shafts and drifting pollen under a
 * clear daytime sky, fireflies at night, slanted rain with ground splashes (or
 * drifting flakes when it snows), and the lightning flash. {@link #back} draws
 * behind the sprites, {@link #front} on top.
 */
@Environment(EnvType.CLIENT)
final class DuelWeather {
    private DuelWeather() {
    }

    /** Stateless pseudo-random in 0..1 from three integer keys. */
    static float hash(int a, int b, int c) {
        // Multiply-and-xor mixing of the three keys. The same keys always give the same value, so
        // per-frame effects stay steady without any stored state.
        int h = a * 668265261 ^ b * 374761393 ^ c * 1640531527;
        h ^= h >>> 15;
        h *= 739982445;
        h ^= h >>> 12;
        h *= 695872825;
        h ^= h >>> 15;
        // The top 24 bits, read unsigned and divided by 2^24, give a value from 0 up to but never
        // reaching 1.
        return (h >>> 8) / 16777216.0F;
    }

    static void back(DuelDraw d, float w, float h, long now) {
        // Nothing is drawn until both duel spots are set.
        if (DuelClient.spot[0] == null || DuelClient.spot[1] == null) {
            return;
        }
        float rain = DuelScene.rain;
        float night = DuelScene.night;
        float dry = 1.0F - rain;
        // Shafts and pollen share one strength. For example, day 0.5, sunset 0.2 and rain 0.5 give
        // 0.7 * 0.5 = 0.35.
        float dayness = DuelScene.day + DuelScene.sunset;
        if (dayness * dry > 0.05F) {
            shafts(d, w, h, now, dayness * dry);
        }
        if (dayness * dry > 0.05F) {
            pollen(d, w, h, now, dayness * dry);
        }
        // Full rain cuts fireflies to 20%, not to zero.
        if (night * (1.0F - rain * 0.8F) > 0.05F) {
            fireflies(d, w, h, now, night * (1.0F - rain * 0.8F));
        }
        // Uses the same 0.03 threshold as the falling rain, so splashes and streaks appear
        // together.
        if (rain > 0.03F && !DuelScene.snow) {
            splashes(d, w, h, now, rain);
        }
    }

    static void front(DuelDraw d, float w, float h, long now) {
        if (DuelClient.spot[0] == null || DuelClient.spot[1] == null) {
            return;
        }
        float rain = DuelScene.rain;
        if (rain > 0.03F) {
            if (DuelScene.snow) {
                snow(d, w, h, now, rain);
            } else {
                rain(d, w, h, now, rain, DuelScene.night);
            }
        }
        // Drawn last so the flash covers the rain or snow. It peaks at half opacity.
        float f = DuelScene.flash(now);
        if (f > 0.0F) {
            d.rect(0, 0, w, h, DuelHud.alpha(0xFFE8F0FF, 0.5F * f));
        }
    }

    /** {count share, min len, max len, width, alpha, fall ms} per depth layer. */
    private static final float[][] RAIN_LAYERS = {
            {0.50F, 5.0F, 8.0F, 0.5F, 0.24F, 560}, // far
            {0.33F, 9.0F, 14.0F, 0.7F, 0.34F, 430}, // mid
            {0.17F, 16.0F, 26.0F, 1.0F, 0.45F, 330}}; // near

    /** Falling rain: three depth layers of slanted drops, spawned along the sky. */
    private static void rain(DuelDraw d, float w, float h, long now, float amount, float night) {
        float storm = DuelScene.thunder;
        // Drop count scales with screen area against 640x360. At 1280x720 with full rain and no
        // thunder this is 340 * 4 = 1360. Thunder adds up to 40%.
        int total = (int) (340 * amount * (1.0F + storm * 0.4F) * (w * h) / (640.0F * 360.0F));
        float slope = -0.18F - 0.12F * storm; // leans harder as the thunder grows
        int tint = 0xFFC8D8F0;
        float bright = 0.6F + 0.4F * (1.0F - night); // streaks read brighter by day, dimmer at night
        for (int layer = 0; layer < 3; layer++) {
            float[] lay = RAIN_LAYERS[layer];
            int count = (int) (total * lay[0]);
            for (int i = 0; i < count; i++) {
                // Each drop keeps a fixed fall time of 85-115% of its layer's. The offset staggers
                // drops so they don't fall in step.
                float lifeMs = lay[5] * (0.85F + 0.3F * hash(i, layer, 1));
                float offset = hash(i, layer, 2) * lifeMs;
                long lifeIdx = (long) (now + offset);
                // The seed advances once per completed fall, so the horizontal position is
                // re-rolled each cycle. Length stays tied to the drop.
                int seed = (int) (lifeIdx / (long) lifeMs);
                float life = (lifeIdx % (long) lifeMs) / lifeMs;
                float len = lay[1] + (lay[2] - lay[1]) * hash(i, layer, 3);
                float depth = hash(i, seed, 4 + layer);
                // Spawning spans 130% of the width from 15% left of the screen, so the slant never
                // leaves an edge bare.
                float sx = -0.15F * w + depth * w * 1.3F;
                // Runs from -len-10 at life 0 to h+10 at life 1, so a streak enters and leaves
                // fully off screen.
                float sy = life * (h + len + 20.0F) - len - 10.0F;
                float x = sx + sy * slope;
                float dq = lay[3] / 2.0F;
                int col = DuelHud.alpha(tint, lay[4] * bright * (0.7F + 0.3F * hash(i, seed, 9)));
                float dx = len * slope;
                float dy = len;
                // The tail is offset by len * slope, so the streak leans along its own path.
                d.quad(x - dq, sy, x + dq, sy, x + dx + dq, sy + dy, x + dx - dq, sy + dy, col);
            }
        }
    }

    /** Expanding rings where drops strike the ground around the duel. */
    private static void splashes(DuelDraw d, float w, float h, long now, float amount) {
        class_243 mid = DuelScene.mid();
        // A fixed 34 splashes at full rain, independent of screen size.
        int count = (int) (34 * amount);
        for (int i = 0; i < count; i++) {
            float life = 380.0F + 220.0F * hash(i, 0, 11);
            long lifeIdx = (long) (now + hash(i, 0, 12) * life);
            int seed = (int) (lifeIdx / (long) life);
            // Only the first 240 ms of each 380-600 ms cycle are shown. With a 500 ms life, the
            // splash is idle for 260 ms.
            float t = (lifeIdx % (long) life) / 240.0F;
            if (t >= 1.0F) {
                continue;
            }
            double ang = hash(i, seed, 13) * Math.PI * 2.0;
            // The square root spreads impacts evenly by area, 2 to 17 out from the middle, instead
            // of bunching them near it.
            double radius = 2.0 + Math.sqrt(hash(i, seed, 14)) * 15.0;
            double x = mid.field_1352 + Math.cos(ang) * radius;
            double z = mid.field_1350 + Math.sin(ang) * radius;
            float[] p = DuelWorld.project(new class_243(x, DuelScene.groundAt(x, z) + 0.02, z), w, h);
            // Skips points behind the camera or well off screen. Anything above the top edge is
            // dropped, with no margin.
            if (p == null || p[3] < 1.0F || p[0] < -10.0F || p[0] > w + 10.0F || p[1] < 0 || p[1] > h + 10.0F) {
                continue;
            }
            // Size shrinks with distance: 40 / distance, clamped to 0.6-3. At distance 20 the size
            // is 2.
            float s = Math.max(0.6F, Math.min(3.0F, 40.0F / Math.max(1.0F, p[2])));
            float a = (1.0F - t) * 0.55F;
            int col = DuelHud.alpha(0xFFDCE8F8, a);
            // flat ring (foreshortened ellipse) expanding from the impact
            float rx = (1.5F + 3.5F * t) * s;
            d.rect(p[0] - rx, p[1] - 0.3F * s, p[0] + rx, p[1] + 0.3F * s, col);
            // two droplets bouncing up and out
            float hop = (float) Math.sin(t * Math.PI) * 3.2F * s;
            float out = t * 2.6F * s;
            d.rect(p[0] - out - 0.5F * s, p[1] - hop - 0.5F * s, p[0] - out + 0.5F * s, p[1] - hop + 0.5F * s, col);
            d.rect(p[0] + out - 0.5F * s, p[1] - hop * 0.8F - 0.5F * s, p[0] + out + 0.5F * s, p[1] - hop * 0.8F + 0.5F * s, col);
        }
    }

    /** Falling flakes with two depth layers and a gentle sway. */
    private static void snow(DuelDraw d, float w, float h, long now, float amount) {
        // 190 flakes per 640x360 of screen at full amount.
        int total = (int) (190 * amount * (w * h) / (640.0F * 360.0F));
        for (int i = 0; i < total; i++) {
            // About a quarter of the flakes are big.
            boolean big = hash(i, 0, 21) < 0.25F; // near flakes fall faster and bigger
            float life = (big ? 4200 : 7000) * (0.8F + 0.4F * hash(i, 0, 22));
            long lifeIdx = (long) (now + hash(i, 0, 23) * life);
            // The seed changes each fall, re-rolling the flake's horizontal position.
            int seed = (int) (lifeIdx / (long) life);
            float t = (lifeIdx % (long) life) / life;
            float bx = hash(i, seed, 24);
            // Sway follows absolute time, with i as a phase, so neighbouring flakes don't sway in
            // unison.
            float sway = (float) Math.sin(now / 1000.0 * (0.5 + hash(i, 0, 25)) + i) * (big ? 9 : 5);
            float x = bx * w * 1.1F - 0.05F * w + sway;
            float y = t * (h + 10.0F) - 5.0F;
            float size = big ? 1.4F + hash(i, 0, 26) : 0.7F + 0.5F * hash(i, 0, 26);
            int col = DuelHud.alpha(0xFFF4F8FF, big ? 0.9F : 0.65F);
            d.rect(x - size, y - size, x + size, y + size, col);
        }
    }

    /**
     * 44 fireflies hovering around the duel at night, each drifting and
     * pulsing with its own stable phase.
     */
    private static void fireflies(DuelDraw d, float w, float h, long now, float amount) {
        class_243 mid = DuelScene.mid();
        double secs = now / 1000.0;
        for (int i = 0; i < 44; i++) {
            double ang = hash(i, 0, 31) * Math.PI * 2.0;
            // Hover distance is 4 to 23 from the middle.
            double dist = 4.0F + hash(i, 0, 32) * 19.0F;
            double phase = hash(i, 0, 33) * 6.28;
            // x and z wander up to 1.3 each at different rates, so the paths loop rather than
            // swing in a line.
            double x = mid.field_1352 + Math.cos(ang) * dist
                    + Math.sin(secs * (0.45 + 0.3 * hash(i, 0, 34)) + phase) * 1.3;
            double z = mid.field_1350 + Math.sin(ang) * dist
                    + Math.cos(secs * (0.38 + 0.3 * hash(i, 0, 35)) + phase * 1.7) * 1.3;
            // per-firefly height with slow drift so the swarm feels airborne
            double y = DuelScene.groundAt(x, z) + 0.5 + hash(i, 0, 36) * 2.4
                    + Math.sin(secs * 0.9 + phase) * 0.35;
            float[] p = DuelWorld.project(new class_243(x, y, z), w, h);
            if (p == null || p[3] < 1.0F || p[0] < -10 || p[0] > w + 10 || p[1] < -10 || p[1] > h + 10) {
                continue;
            }
            float pulse = 0.5F + 0.5F * (float) Math.sin(secs * (0.9 + 0.6 * hash(i, 0, 37)) + phase);
            // Squaring then remapping keeps the pulse in 0.25-1. Fireflies stay dim longer, with
            // brief bright peaks.
            pulse = 0.25F + 0.75F * pulse * pulse;
            // Size is 24 / distance, clamped to 0.6-2.6.
            float s = Math.max(0.6F, Math.min(2.6F, 24.0F / Math.max(1.0F, p[2])));
            float bright = amount * pulse;
            // large pale-green glow under a bright core speck
            d.ring(p[0], p[1], 0, 6.0F * s, 0, 360, DuelHud.alpha(0xFFC8FF70, 0.3F * bright), DuelHud.alpha(0xFFC8FF70, 0.0F));
            d.ring(p[0], p[1], 0, 2.2F * s, 0, 360, DuelHud.alpha(0xFFE6FF9A, 0.55F * bright), DuelHud.alpha(0xFFE6FF9A, 0.0F));
            d.disc(p[0], p[1], 0.85F * s, DuelHud.alpha(0xFFFAFFE0, bright));
        }
    }

    /** Golden pollen drifting on the wind, plus a few soft wisps. */
    private static void pollen(DuelDraw d, float w, float h, long now, float amount) {
        double secs = now / 1000.0;
        for (int i = 0; i < 36; i++) {
            float fall = 3.0F + 6.0F * hash(i, 0, 41);
            float scroll = 2.0F + 4.0F * hash(i, 0, 42);
            // Wraps over w+20 then shifts by -10, so specks leave and re-enter 10 px past the
            // edges.
            float bx = (float) ((hash(i, 0, 43) * w + secs * fall + Math.sin(secs * 0.8 + i) * 4.0) % (w + 20.0F)) - 10.0F;
            // Java's % keeps the sign of the dividend. Adding h before the second % brings the
            // rising position back into 0..h.
            float by = (float) (((hash(i, 0, 44) * h - secs * scroll) % h + h) % h);
            float twinkle = 0.5F + 0.5F * (float) Math.sin(secs * (1.2 + hash(i, 0, 45)) + i);
            float s = 0.5F + 0.6F * hash(i, 0, 46);
            d.rect(bx - s, by - s, bx + s, by + s, DuelHud.alpha(0xFFFFF4CC, amount * (0.2F + 0.35F * twinkle)));
        }
        for (int i = 0; i < 5; i++) {
            float drift = 2.0F + 2.0F * hash(i, 1, 48);
            // Wisps wrap 20 px past each edge.
            float wx = (float) ((hash(i, 1, 47) * w + secs * drift) % (w + 40.0F)) - 20.0F;
            // Wisps are kept to 45-95% of the screen height.
            float wy = h * (0.45F + 0.5F * hash(i, 1, 49)) + (float) Math.sin(secs * 0.4 + i) * 6.0F;
            float s = 5.0F + 5.0F * hash(i, 1, 50);
            d.ring(wx, wy, 0, s, 0, 360, DuelHud.alpha(0xFFFFF8E0, 0.07F * amount), DuelHud.alpha(0xFFFFF8E0, 0.0F));
        }
    }

    /** Gentle sun rays spilling from the real sun's screen position. */
    private static void shafts(DuelDraw d, float w, float h, long now, float amount) {
        // No rays when the sun is barely seen or more than 20% of the width past either side.
        if (DuelScene.sunSeen <= 0.05F || DuelScene.sunX < -0.2F || DuelScene.sunX > 1.2F) {
            return;
        }
        float sx = DuelScene.sunX * w;
        float sy = DuelScene.sunY * h; // may sit above the top edge; rays still bloom below it
        double secs = now / 1000.0;
        // Sunset's share of all daylight. Day 0.3 and sunset 0.6 give 0.67. The 0.01 floor avoids
        // dividing by zero.
        float warm = DuelScene.sunset / Math.max(0.01F, DuelScene.day + DuelScene.sunset);
        int shaft = DuelHud.mix(0xFFFFF6DA, 0xFFFFC890, warm); // pale by day, orange at sunset
        for (int i = 0; i < 5; i++) {
            // Five rays fan out from 28 to 72 degrees, each swaying by 2.5 degrees. Screen y grows
            // downward.
            double ang = Math.toRadians(28 + i * 11 + Math.sin(secs * 0.12 + i) * 2.5);
            float len = h * (0.75F + 0.25F * hash(i, 0, 51));
            float w0 = 2.0F;
            float w1 = 14.0F + 16.0F * hash(i, 0, 52);
            float dx = (float) Math.cos(ang);
            float dy = (float) Math.sin(ang);
            // The unit perpendicular to the ray sets the ray's width.
            float px = -dy;
            float py = dx;
            float ex = sx + dx * len;
            float ey = sy + dy * len;
            // Base alpha swings between 0.02 and 0.08 before scaling.
            float a = amount * DuelScene.sunSeen * (0.05F + 0.03F * (float) Math.sin(secs * 0.5 + i * 1.7));
            // Rays are 4 px wide at the sun and 28-60 px at the far end.
            d.quadH(sx + px * w0, sy + py * w0, ex + px * w1, ey + py * w1,
                    ex - px * w1, ey - py * w1, sx - px * w0, sy - py * w0,
                    DuelHud.alpha(shaft, a), DuelHud.alpha(shaft, 0.0F));
        }
    }
}
