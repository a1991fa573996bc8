package com.ralverix.hubextend.client.pokeattack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Client-side camera shake. Overlapping triggers are summed, not max'ed,
 * into decaying yaw, pitch and roll offsets.
 */
@Environment(EnvType.CLIENT)
public final class PokeShake {
    private PokeShake() {
    }

    /**
     * One decaying trigger.
     */
    @Environment(EnvType.CLIENT)
    private static final class Shake {
        long start;
        long end;
        float amp;
    }

    private static final List<Shake> SHAKES = new ArrayList<>();

    /**
     * Hard cap on a single trigger's and on the summed amplitude.
     */
    private static final float MAX = 1.6F;

    /**
     * Triggers with near-zero intensity or no duration are ignored.
     */
    static synchronized void add(float intensity, int ms) {
        if (intensity <= 0.005F || ms <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        Shake s = new Shake();
        s.start = now;
        // Each trigger lasts at most 4 s. Only the newest 24 are kept, and the oldest is dropped
        // first.
        s.end = now + Math.min(4000, ms);
        s.amp = Math.min(MAX, intensity);
        SHAKES.add(s);
        if (SHAKES.size() > 24) {
            SHAKES.remove(0);
        }
    }

    /**
     * Public entry point for adding a shake.
     */
    public static void shake(float intensity, int ms) {
        add(intensity, ms);
    }

    static synchronized void clear() {
        SHAKES.clear();
    }

    /**
     * Summed, decayed offsets, already including the accessibility scale —
     * null when nothing is live.
     */
    public static synchronized float[] offsets() {
        if (SHAKES.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        float amp = 0F;
        // Walks backwards so removing an expired entry does not skip the next one.
        for (int i = SHAKES.size() - 1; i >= 0; i--) {
            Shake s = SHAKES.get(i);
            if (now >= s.end) {
                SHAKES.remove(i);
                continue;
            }
            // Decays linearly, then is squared, after a 40 ms ramp-up. Halfway through, amp 1.0
            // contributes 0.25.
            float k = 1F - (float) (now - s.start) / Math.max(1, s.end - s.start);
            float attack = Math.min(1F, (now - s.start) / 40F);
            amp += s.amp * k * k * attack;
        }
        if (amp < 0.004F) {
            return null;
        }
        // The sum is capped at MAX before scaling, so many overlapping triggers never exceed it.
        amp = Math.min(MAX, amp) * accessibility();
        if (amp < 0.004F) {
            return null;
        }
        // Time-based rather than tick-based; wrapped every 600 s to keep the
        // sine arguments small.
        double t = (now % 600000L) / 1000.0;
        float yaw = (float) (amp * 2.2 * (Math.sin(t * 31.0 + 1.3) * 0.6 + Math.sin(t * 53.0 + 0.4) * 0.4));
        float pitch = (float) (amp * 1.7 * (Math.sin(t * 37.0 + 2.1) * 0.6 + Math.sin(t * 59.0 + 1.7) * 0.4));
        float roll = (float) (amp * 1.1 * Math.sin(t * 23.0 + 0.9));
        return new float[]{yaw, pitch, roll};
    }

    private static float accessibility() {
        try {
            Double v = class_310.method_1551().field_1690.method_42453().method_41753();
            // The option value is clamped to 0–1. A null value or any failure reading it means
            // full strength.
            return v == null ? 1F : (float) Math.max(0.0, Math.min(1.0, v));
        } catch (Throwable t) {
            return 1F;
        }
    }
}
