/*
 * Spawns and animates a short confetti burst of 18 sprites, stored as parallel per-particle
 * arrays. A call to burst seeds every particle at one origin from a small seeded generator. Each
 * tick then moves them with damping and gravity, and clears the alive flag once every particle has
 * passed LIFE_MS. A negative age means a particle is waiting to be born. Render draws only
 * particles with ages from 0 to LIFE_MS, fading them after FADE_AT.
 */
package com.ralverix.hubextend.client.slots;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** Burst confetti for item wins: a fan of rotating sprites that fly out from
 *  the origin, fall on gravity and fade. */
@Environment(EnvType.CLIENT)
public final class SlotsParticles {
    private static final int COUNT = 18;
    private static final float LIFE_MS = 1000f;
    private static final float FADE_AT = 380f;

    private final float[] x = new float[COUNT], y = new float[COUNT];
    private final float[] vx = new float[COUNT], vy = new float[COUNT];
    private final float[] rot = new float[COUNT], spin = new float[COUNT];
    private final float[] size = new float[COUNT];
    private final int[] sprite = new int[COUNT];
    private final float[] age = new float[COUNT];
    private boolean alive = false;

    public void burst(float cx, float cy, long seed) {
        alive = true;
        // A zero seed is swapped for a fixed nonzero constant.
        long s = seed == 0 ? 2654435769L : seed;
        for (int i = 0; i < COUNT; i++) {
            s = s * 6364136223846793005L + 1442695040888963407L;
            // Sixteen bits taken from bit 17 upward and divided by 65535 give a value in [0, 1].
            float r1 = ((s >>> 17) & 0xFFFF) / 65535f;
            s = s * 6364136223846793005L + 1442695040888963407L;
            float r2 = ((s >>> 17) & 0xFFFF) / 65535f;
            // Even fan all around with a little scatter.
            double ang = Math.toRadians(i * (360.0 / COUNT)) + (r1 - 0.5f) * 0.22;
            // Speed ranges from 0.062 to 0.098 pixels per ms.
            float speed = 0.062f + r2 * 0.036f;
            x[i] = cx;
            y[i] = cy;
            vx[i] = (float) Math.cos(ang) * speed;
            vy[i] = (float) Math.sin(ang) * speed;
            rot[i] = r1 * 360f;
            spin[i] = (r2 - 0.5f) * 0.9f;
            size[i] = 2.6f + r1 * 2.2f;
            // Sprite indices cycle 0 to 3, and render wraps them by the texture count.
            sprite[i] = i % 4;
            // Stagger births so the pop rolls out instead of strobing in unison.
            age[i] = -(i % 3) * 22f;
        }
    }

    public void clear() {
        alive = false;
        // Pushing every age past LIFE_MS makes tick and render skip all particles.
        for (int i = 0; i < COUNT; i++) age[i] = LIFE_MS + 1f;
    }

    public boolean isAlive() { return alive; }

    public void tick(float dtMs) {
        if (!alive) return;
        boolean any = false;
        // Velocity keeps 0.93 per 50 ms whatever the frame length, so a 25 ms frame keeps about
        // 0.964.
        float damp = (float) Math.pow(0.93, dtMs / 50.0);
        for (int i = 0; i < COUNT; i++) {
            if (age[i] > LIFE_MS) continue;
            age[i] += dtMs;
            // An unborn particle keeps the burst alive but does not move; with index 2 it starts
            // at -44 and waits 44 ms.
            if (age[i] < 0) { any = true; continue; }
            x[i] += vx[i] * dtMs;
            y[i] += vy[i] * dtMs;
            vx[i] *= damp;
            vy[i] *= damp;
            vy[i] += 0.000045f * dtMs; // pixels-per-ms²
            rot[i] += spin[i] * dtMs;
            any = true;
        }
        alive = any;
    }

    /** Draw all live particles with the given textures. */
    public void render(class_332 graphics, SlotsTex[] sprites, float masterAlpha) {
        if (!alive) return;
        for (int i = 0; i < COUNT; i++) {
            float a = age[i];
            if (a < 0 || a > LIFE_MS) continue;
            // Alpha stays 1 until 380 ms, then falls linearly to 0 at 1000 ms, so age 690 gives
            // 0.5.
            float fadeA = a <= FADE_AT ? 1f : Math.max(0f, 1f - (a - FADE_AT) / (LIFE_MS - FADE_AT));
            fadeA *= masterAlpha;
            if (fadeA <= 0.02f) continue;
            int argb = ((int) (fadeA * 255f) << 24) | 0xFFFFFF;
            SlotsTex tex = sprites[sprite[i] % sprites.length];
            // Shrink a touch as they age.
            float sc = size[i] * (0.65f + 0.35f * (1f - a / LIFE_MS));
            tex.drawRotated(graphics, x[i], y[i], sc, sc, rot[i], argb);
        }
    }
}
