package com.ralverix.hubextend.client.duel;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * The duel field scene.
 * <ul>
 * <li><b>Sky</b>: a screen-space painted sky with gradients, stars, sun, moon,
 *     clouds and lightning.</li>
 * <li><b>Terrain</b>: a ground disc that eases between the two duelists'
 *     heights, two forest rings, grass tufts, platforms and shadows.</li>
 * <li><b>Weather</b>: time of day, rain and thunder follow the client world and
 *     are eased here into the look, rain/thunder sounds and lightning flashes.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class DuelScene {
    private DuelScene() {
    }

    public static boolean active() {
        // The scene shows only during a non-preview duel with both spots set, the room on and the
        // user's setting on.
        return DuelClient.active && DuelClient.spot[0] != null && DuelClient.spot[1] != null
                && !DuelClient.preview && roomOn && DuelClient.userFx;
    }

    // Resets the weather easing and lightning schedule for a new duel.
    static void start(boolean on) {
        // roomOn stays as given here until the next start().
        roomOn = on;
        first = true;
        // Cancels any pending thunder and any strike still on screen from an earlier duel.
        thunderAt = -1;
        flashAt = -1;
        nextFlash = 0;
    }

    // ========================================================================
    // CLIMATE
    // ========================================================================

    static float day = 1, sunset, night, rain, thunder;
    static boolean snow;
    private static int rainTicks;
    static long flashAt = -1;   // when lightning last struck (epoch ms), else -1

    static void tick(net.minecraft.class_310 mc) {
        if (mc.field_1687 == null || DuelClient.spot[0] == null || DuelClient.spot[1] == null) return;

        // Day/sunset/night come from the world's time of day; rain and thunder
        // from the world's current weather.
        long dayTime = mc.field_1687.method_8532() % 24000L;
        // A negative world time leaves a negative remainder, so it is wrapped into 0..23999 before
        // the ramps read it.
        if (dayTime < 0) dayTime += 24000L;

        // Night rises over 12500..13600, stays at 1 until 22300 and falls back to 0 by 23400. For
        // example, 13050 gives 0.5.
        float nightT = ramp(dayTime, 12500, 13600, 22300, 23400);
        // Dusk peaks at 12600, and dawn peaks at 23500. Dawn spans the wrap, so it is split into
        // one bump ending past 24000 and one starting before 0. At 23999 and at 0 both give about
        // 0.55, so dawn stays continuous across midnight.
        float sunsetT = Math.max(bump(dayTime, 11300, 12600, 13600),
                Math.max(bump(dayTime, 22600, 23500, 24600), bump(dayTime, -1400, -500, 600)));
        // Sunset may not exceed what night leaves. In full night (nightT 1) sunset is capped at
        // 0.4, so a dawn bump cannot paint full sunset over the night sky.
        sunsetT = Math.min(sunsetT, 1f - nightT * 0.6f);
        // Day is whatever night and sunset leave, floored at 0, so the three weights never sum
        // above 1 unless the cap above lets sunset and night overlap.
        float dayT = Math.max(0, 1f - nightT - sunsetT);

        float rainT = mc.field_1687.method_8430(1f);
        float thunderT = mc.field_1687.method_8478(1f);
        boolean snowBiome;
        try {
            net.minecraft.class_243 mp = mid();
            net.minecraft.class_2338 mbp = net.minecraft.class_2338.method_49637(mp.field_1352, mp.field_1351 + 1, mp.field_1350);
            // Any failure while looking up the biome counts as not snowy. Snow turns off lightning
            // and rain sounds and softens the wet tint.
            snowBiome = mc.field_1687.method_23753(mbp).comp_349().method_48162(mbp) == net.minecraft.class_1959.class_1963.field_9383;
        } catch (Throwable ignored) { snowBiome = false; }

        // Ease the look towards the world state; snap on the first tick.
        float k = first ? 1f : 0.05f;
        first = false;
        day += (dayT - day) * k;
        sunset += (sunsetT - sunset) * k;
        night += (nightT - night) * k;
        rain += (rainT - rain) * k;
        thunder += (thunderT - thunder) * k;
        snow = snowBiome;

        // Easing runs even when the scene is hidden, so the look is already current when it turns
        // on. Strikes and sounds happen only while it is active.
        if (!active()) return;
        long now = System.currentTimeMillis();
        net.minecraft.class_243 cam = mc.field_1773.method_19418().method_19326();

        if (thunder > 0.35f && rain > 0.3f && !snow) {
            // The first strike of a storm comes 2.5 to 8.5 s after the storm qualifies. Later
            // strikes come every 5 to 14 s.
            if (nextFlash == 0) nextFlash = now + 2500 + (long) (Math.random() * 6000);
            if (now >= nextFlash) {
                flashAt = now;
                // The bolt is kept within the middle 70% of the screen width (0.15 to 0.85).
                flashX = 0.15f + (float) Math.random() * 0.7f;
                nextFlash = now + 5000 + (long) (Math.random() * 9000);
                // Thunder follows the flash by 250 to 1350 ms.
                thunderAt = now + 250 + (long) (Math.random() * 1100);
            }
        } else {
            // Clearing the schedule makes the next storm wait a fresh delay instead of firing at
            // once on an old time.
            nextFlash = 0;
        }
        // Thunder: the delayed sound after a strike.
        if (thunderAt > 0 && now >= thunderAt) {
            thunderAt = -1;
            weatherSound(mc, cam, net.minecraft.class_3417.field_14865,
                    0.5f + (float) Math.random() * 0.25f, 0.75f + (float) Math.random() * 0.25f);
        }
        // Rain sounds every few ticks while it rains (not while it snows).
        if (rain > 0.1f && !snow && ++rainTicks >= 3 + (int) (Math.random() * 3)) {
            rainTicks = 0;
            weatherSound(mc, cam, Math.random() < 0.5 ? net.minecraft.class_3417.field_14946 : net.minecraft.class_3417.field_15020,
                    0.16f * rain, 0.85f + (float) Math.random() * 0.2f);
        }
    }

    // Plays a weather sound at the camera position.
    private static void weatherSound(net.minecraft.class_310 mc, net.minecraft.class_243 at,
                                     net.minecraft.class_3414 event, float volume, float pitch) {
        try {
            mc.method_1483().method_4873(new net.minecraft.class_1109(event, net.minecraft.class_3419.field_15252,
                    volume, pitch, net.minecraft.class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350));
        } catch (Throwable ignored) {}
    }

    private static float ramp(long t, long a0, long a1, long b0, long b1) {
        // Expects a0 < a1 <= b0 < b1. The value is 0 outside (a0, b1), rises linearly to 1, holds
        // at 1, then falls linearly.
        if (t <= a0 || t >= b1) return 0;
        if (t < a1) return (float) (t - a0) / (a1 - a0);
        if (t <= b0) return 1;
        return 1f - (float) (t - b0) / (b1 - b0);
    }

    /** Triangle bump rising a0→a1 and falling a1→b1. */
    private static float bump(long t, long a0, long a1, long b1) {
        // Expects a0 < a1 < b1. The peak of 1 is at a1.
        if (t <= a0 || t >= b1) return 0;
        return t < a1 ? (float) (t - a0) / (a1 - a0) : 1f - (float) (t - a1) / (b1 - a1);
    }

    // ========================================================================
    // LIGHTNING — screen flash
    // ========================================================================

    static float flash() {
        return flash(System.currentTimeMillis());
    }

    /** Flash brightness (0-1) for the 300 ms after a strike. */
    static float flash(long now) {
        long f = now - flashAt;
        // A flashAt of 0 or less means no strike. A time before the strike or 300 ms or more after
        // it gives no flash.
        if (flashAt <= 0 || f < 0 || f >= 300) return 0;
        // Full for 80 ms, a dip to 0.2 until 140, 0.7 until 220, then a linear fade to 0 at 300
        // ms.
        return f < 80 ? 1f : f < 140 ? 0.2f : f < 220 ? 0.7f : 0.7f * (1f - (f - 220) / 80f);
    }

    /** RGB tint for the scene from time of day, weather and lightning. */
    static float[] tint() {
        // Full night alone gives (0.36, 0.44, 0.7), a blue tint. Full day gives (1, 1, 1).
        float r = day + sunset * 1.0f + night * 0.36f;
        float g = day + sunset * 0.82f + night * 0.44f;
        float b = day + sunset * 0.7f + night * 0.7f;
        // Rain in a snow biome darkens only 40% as much.
        float wet = rain * (snow ? 0.4f : 1f);
        r *= 1f - wet * 0.32f;
        g *= 1f - wet * 0.28f;
        b *= 1f - wet * 0.22f;
        if (thunder > 0.3f) {
            r *= 0.9f;
            g *= 0.9f;
            b *= 0.92f;
        }
        float f = flash();
        r += 0.5f * f;
        g += 0.55f * f;
        b += 0.7f * f;
        // Channels may reach 1.4, so the lightning flash can brighten the scene beyond plain white
        // tint.
        return new float[]{Math.min(1.4f, r), Math.min(1.4f, g), Math.min(1.4f, b)};
    }

    /**
     * Row order is fixed by the ends index passed to gradient(): 0 day, 1 sunset, 2 night, 3
     * storm. Values are RGB only, and gradient() adds the alpha.
     */
    private static final int[][] SKY_ENDS = { // top,bottom colours per state
            {0x3F7FD0, 0xD7ECF7},
            {0x2B2F6E, 0xFFD796},
            {0x050816, 0x2B3F6A},
            {0x2E363F, 0x808A93},
    };

    // ========================================================================
    // TEXTURES
    // ========================================================================

    private static net.minecraft.class_2960 tex(String n) {
        return net.minecraft.class_2960.method_60655("hubextend", "textures/duel/" + n + ".png");
    }

    static final net.minecraft.class_2960 NEAR = tex("forest_near");
    static final net.minecraft.class_2960 FAR = tex("forest_far");
    static final net.minecraft.class_2960 GROUND = tex("ground");
    static final net.minecraft.class_2960 PLATFORM = tex("platform");
    static final net.minecraft.class_2960 SHADOW = tex("shadow");
    static final net.minecraft.class_2960 TUFTS = tex("tufts");
    static final net.minecraft.class_2960 SKY_DAY = tex("sky_day");
    static final net.minecraft.class_2960 SKY_SUNSET = tex("sky_sunset");
    static final net.minecraft.class_2960 SKY_NIGHT = tex("sky_night");
    static final net.minecraft.class_2960 SKY_STORM = tex("sky_storm");
    static final net.minecraft.class_2960 CLOUDS = tex("clouds");
    static final net.minecraft.class_2960 CLOUDS_STORM = tex("clouds_storm");
    static final net.minecraft.class_2960 SUN = tex("sun");
    static final net.minecraft.class_2960 MOON = tex("moon");

    static final float R_NEAR = 26f;    // inner forest ring radius at scale 1
    static final float R_FAR = 44f;
    static final float FAR_Y = 4f;      // base height of the far ring
    static final int REPS_NEAR = 5;     // texture repeats per lap
    static final int REPS_FAR = 3;

    // Painted-sky bands as degrees ABOVE the horizon, for the screen overlay.
    static final float E_TOP = 32f, E_BOT = 8f;         // gradient band
    static final float SUN_EL0 = 20f, SUN_EL1 = 21.5f;  // sun altitude at sunset / in full day
    static final float SUN_AZ = -32f;                   // sun azimuth relative to baseYaw
    static final float MOON_EL = 19f, MOON_AZ = 4f;
    // Cloud bands: lower and upper altitude in degrees, then degrees of azimuth per texture repeat.
    static final float[] CLOUDS_FAR = {10f, 24f, 89f};
    static final float[] CLOUDS_NEAR = {13f, 31f, 115f};
    static final float[] CLOUDS_RAIN = {10f, 34f, 154f};

    static long nextFlash, thunderAt = -1;      // next strike (ms); delayed thunder cue
    static float flashX = 0.5f;                 // bolt's horizontal place (0-1)

    // Whether the scene is drawn at all; set per duel via start().
    static boolean roomOn = true;

    // Snap the eased weather to the world state on the next tick.
    private static boolean first = true;

    // ============================= OVERLAY =============================

    private static float W, H;
    private static float tanH, tanV;                   // half-tangents of the field of view
    private static double fx, fy, fz, rx, rz, ux, uy, uz; // camera basis (unit)
    private static double camYawRel, pitchRad;         // camera yaw relative to baseYaw / pitch

    /** Stores the screen size and camera basis used by the sky projection. */
    private static void setupView(class_4184 camera, Matrix4f projection, float w, float h) {
        W = w; H = h;
        // For a perspective matrix, m11 is 1/tan of half the vertical field of view. A near-zero
        // term falls back to the computed field of view, and tanH then falls back to the aspect
        // ratio.
        tanV = projection.m11() > 0.01f ? 1f / projection.m11() : (float) Math.tan(Math.toRadians(70.0 * DuelCam.fovNow() / 2.0));
        tanH = projection.m00() > 0.01f ? 1f / projection.m00() : (tanV * w / h);
        double yaw = Math.toRadians(camera.method_19330());
        pitchRad = Math.toRadians(camera.method_19329());
        // Yaw 0 faces +Z, and a positive pitch looks down, hence the negative fy.
        fx = -Math.sin(yaw) * Math.cos(pitchRad); fy = -Math.sin(pitchRad); fz = Math.cos(yaw) * Math.cos(pitchRad);
        // The floor keeps the horizontal right vector finite when looking straight up or down.
        double rll = Math.max(1e-6, Math.sqrt(fz * fz + fx * fx));
        rx = -fz / rll; rz = fx / rll;
        // Up is right × forward, so the three vectors form the basis skyPoint projects onto.
        ux = -rz * fy; uy = rz * fx - rx * fz; uz = rx * fy;
        camYawRel = class_3532.method_15393(camera.method_19330() - baseYaw());
    }

    /** Project painted-sky (azimuth°, alt°) → screen px, or null if behind camera. */
    private static float[] skyPoint(double azRel, double altDeg) {
        double yaw = Math.toRadians(baseYaw() + azRel);
        double alt = Math.toRadians(altDeg);
        double rxw = -Math.sin(yaw) * Math.cos(alt);   // +Y up
        double ryw = Math.sin(alt);
        double rzw = Math.cos(yaw) * Math.cos(alt);
        double dz = rxw * fx + ryw * fy + rzw * fz;
        // Points behind the camera or almost on its plane are dropped, since dividing by a tiny dz
        // would throw them far off screen.
        if (dz <= 0.02) return null;
        double sx = (rxw * rx + rzw * rz) / dz / tanH;
        double sy = (rxw * ux + ryw * uy + rzw * uz) / dz / tanV;
        // Maps -1..1 to pixels. Y is flipped because screen y grows downward in the pixel ortho
        // set in drawSky.
        return new float[]{(float) ((sx * 0.5 + 0.5) * W), (float) ((1 - (sy * 0.5 + 0.5)) * H)};
    }

    /** Screen y of a ray at alt° above the level horizon (clamped at 85°). */
    private static float yAt(double altDeg) {
        // Only pitch is taken into account, not yaw. Looking down raises the horizon on screen.
        // The 85° clamp keeps tan finite.
        double eff = Math.min(Math.toRadians(altDeg) + pitchRad, Math.toRadians(85));
        return (float) (H / 2.0f - Math.tan(eff) / tanV * H / 2.0);
    }

    /** Azimuth offset (deg, +right) for a screen x. */
    private static double azAt(float sx) {
        // Maps screen x to an angle with the horizontal field of view. Pitch is ignored, so it
        // matches skyPoint only near the horizon.
        return camYawRel + Math.toDegrees(Math.atan(((sx / W) * 2.0f - 1.0f) * tanH));
    }

    /** Paint the sky: gradients, stars, sun/moon, clouds, rain, lightning. */
    public static void drawSky(net.minecraft.class_4184 camera, org.joml.Matrix4f projection) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        float w = mc.method_1522().field_1482, h = mc.method_1522().field_1481;
        if (w <= 0 || h <= 0) return;
        setupView(camera, projection, w, h);

        long now = System.currentTimeMillis();

        // Pixel ortho with an identity model-view, depth off; restored afterwards.
        RenderSystem.backupProjectionMatrix();
        // Top-left origin with y down, matching the pixel coordinates from skyPoint and yAt.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0f, w, h, 0f, -1000f, 1000f), class_8251.field_43361);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Any failure while painting is swallowed so the render state below is always restored.
        try {
            float yBot = yAt(E_BOT), yTop = yAt(E_TOP);
            float yHor = yAt(0);
            gradient(SKY_DAY, 0, 1f, yTop, yBot);
            float lo = day + sunset;
            // Drawn over day at sunset's share of day + sunset. For example, day 0.2 and sunset
            // 0.6 give 0.75.
            if (sunset > 0.01f) gradient(SKY_SUNSET, 1, sunset / Math.max(0.001f, lo), yTop, yBot);
            gradient(SKY_NIGHT, 2, night, yTop, yBot);
            float clear = 1f - rain;
            stars(night * clear, yHor, now);
            // Readers of sunSeen see 0 whenever the sun is faded out or behind the camera this
            // frame.
            sunSeen = 0;                       // set again below only if the sun shows this frame
            float sunA = (day + sunset * 0.8f) * clear;
            if (sunA > 0.02f) {
                // Moves the sun from SUN_EL0 at sunset up to SUN_EL1 in full day.
                float k = day / Math.max(0.001f, day + sunset);   // 1 in full day, 0 at sunset
                float[] sp = skyPoint(SUN_AZ, SUN_EL0 + (SUN_EL1 - SUN_EL0) * k);
                if (sp != null) {
                    float s = h * 0.20f;
                    texQuad(SUN, sp[0] - s / 2, sp[1] - s / 2, sp[0] + s / 2, sp[1] + s / 2, 0, 0, 1, 1,
                            withAlpha(sunset > day ? 0xFFFFB070 : 0xFFFFFFFF, sunA));
                    sunX = sp[0] / w;                  // where it stood on screen (0-1)
                    sunY = sp[1] / h;
                    sunSeen = sunA;
                }
            }
            // Rain dims the moon to at most 15% of its night strength, less than it dims the sun.
            float moonA = night * (1f - rain * 0.85f);
            if (moonA > 0.02f) {
                float[] mp = skyPoint(MOON_AZ, MOON_EL);
                if (mp != null) {
                    float s = h * 0.15f;
                    texQuad(MOON, mp[0] - s / 2, mp[1] - s / 2, mp[0] + s / 2, mp[1] + s / 2, 0, 0, 1, 1, withAlpha(0xFFFFFFFF, moonA));
                }
            }
            int cc = cloudColor();
            // Seconds within the current hour (0..3600), which keeps the float small enough for
            // smooth scrolling.
            float drift = (now % 3600000L) / 1000f;
            // Far clouds keep the blue channel but lose 8% red and 5% green.
            int far = 0xFF000000 | ((int) ((cc >> 16 & 0xFF) * 0.92f) << 16) | ((int) ((cc >> 8 & 0xFF) * 0.95f) << 8) | (int) ((cc & 0xFF) * 1.00f);
            // Clouds fade somewhat at night.
            float na = 1f - 0.35f * night;
            clouds(CLOUDS, CLOUDS_FAR, drift * 0.0016f + 0.37f, withAlpha(far, 0.75f * (1f - rain * 0.7f) * na));
            clouds(CLOUDS, CLOUDS_NEAR, drift * 0.0035f, withAlpha(cc, 0.95f * (1f - rain * 0.6f) * na));
            if (rain > 0.02f) {
                gradient(SKY_STORM, 3, rain * 0.85f, yTop, yBot);
                clouds(CLOUDS_STORM, CLOUDS_RAIN, drift * 0.006f, withAlpha(night > 0.5f ? 0xFF4A5260 : 0xFFD8DEE6, rain));
            }
            long f = now - flashAt;
            // The bolt shows during the two bright phases of flash(), 0..90 ms and 140..230 ms,
            // and is hidden in the dip between them.
            if (flashAt > 0 && f < 260 && (f < 90 || (f > 140 && f < 230))) bolt(yHor);
        } catch (Throwable ignored) {}
        // Restores the state set before painting, in reverse order, then resets the shader colour
        // the quads may have left.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** One sky layer: solid top colour, textured band, solid bottom colour. */
    private static void gradient(net.minecraft.class_2960 t, int ends, float alpha, float yTop, float yBot) {
        if (alpha <= 0.01f) return;
        int top = 0xFF000000 | SKY_ENDS[ends][0];
        int bot = 0xFF000000 | SKY_ENDS[ends][1];
        // The solid bands overlap the textured band by one pixel to hide seams.
        if (yTop > 0) colorQuad(0, 0, W, yTop + 1, withAlpha(top, alpha), withAlpha(top, alpha));
        // The band repeats every 8 px across while it is up to 256 px tall, and wider as it grows.
        // On a 1920 px screen with a 200 px band, that gives 240 repeats.
        float tileU = W / (8f * Math.max(1f, (yBot - yTop) / 256f));
        texQuad(t, 0, yTop, W, yBot, 0, 0, tileU, 1, withAlpha(0xFFFFFFFF, alpha));
        if (yBot < H) colorQuad(0, yBot - 1, W, H, withAlpha(bot, alpha), withAlpha(bot, alpha));
    }

    static float sunSeen;               // how much the sun shows this frame

    static float sunX = -1, sunY = -1;  // its screen place (0-1) when last shown

    // A fixed, seeded starfield in sky coordinates; each star is a small screen
    // quad above the horizon, fading with night and twinkling.
    private static float[] starAz, starEl;
    private static boolean[] starBig;

    private static void stars(float alpha, float yHor, long now) {
        if (alpha <= 0.02f) return;
        if (starAz == null) {
            // A fixed seed gives the same 900 stars every time. They are built once, on first use,
            // at azimuths within ±180° of baseYaw and altitudes of 2° to 50°. About 15% are double
            // size.
            java.util.Random r = new java.util.Random(1234);
            int n = 900;
            starAz = new float[n]; starEl = new float[n]; starBig = new boolean[n];
            for (int i = 0; i < n; i++) {
                starAz[i] = -180 + r.nextFloat() * 360;
                starEl[i] = 2 + r.nextFloat() * 48;
                starBig[i] = r.nextFloat() < 0.15f;
            }
        }
        // Star size follows screen height: 1 px per 360 px, so 3 px at 1080.
        int px = Math.max(1, Math.round(H / 360f));
        java.util.List<float[]> pts = new java.util.ArrayList<>();
        for (int i = 0; i < starAz.length; i++) {
            float[] sp = skyPoint(starAz[i], starEl[i]);
            // Stars below the horizon line are skipped, and so are stars more than 4 px off any
            // screen edge.
            if (sp == null || sp[0] < -4 || sp[0] > W + 4 || sp[1] < -4 || sp[1] > yHor) continue; // off-screen or below the horizon
            // Each star twinkles between 0.1 and 1.0 of alpha at its own period, so they do not
            // pulse together.
            float tw = 0.55f + 0.45f * (float) Math.sin(now / (600.0 + i * 13) + i);
            pts.add(new float[]{Math.round(sp[0]), Math.round(sp[1]), px * (starBig[i] ? 2 : 1), alpha * tw});
        }
        if (pts.isEmpty()) return;
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34540);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1576);
        for (float[] s : pts) {
            int col = withAlpha(0xFFFFF6D8, s[3]);
            buf.method_22912(s[0], s[1], 0).method_39415(col);
            buf.method_22912(s[0], s[1] + s[2], 0).method_39415(col);
            buf.method_22912(s[0] + s[2], s[1] + s[2], 0).method_39415(col);
            buf.method_22912(s[0] + s[2], s[1], 0).method_39415(col);
        }
        net.minecraft.class_286.method_43433(buf.method_60800());
    }

    /** Cloud colour from time of day. */
    private static int cloudColor() {
        float r = day + sunset * 1.00f + night * 0.30f;
        float g = day + sunset * 0.78f + night * 0.36f;
        float b = day + sunset * 0.72f + night * 0.52f;
        return 0xFF000000 | ((int) (Math.min(1, r) * 255) << 16) | ((int) (Math.min(1, g) * 255) << 8) | (int) (Math.min(1, b) * 255);
    }

    /** One cloud band between two altitudes, drawn as vertical strips whose u
     *  follows the azimuth so the clouds stay fixed in the sky. */
    private static void clouds(net.minecraft.class_2960 t, float[] band, float scroll, int col) {
        // Layers with alpha below 3 of 255 are not drawn.
        if ((col >>> 24) < 3) return;
        float y0 = yAt(band[1]), y1 = yAt(band[0]);
        // y0 is the upper edge (higher altitude) and y1 the lower edge.
        if (y1 < 0 || y0 > H) return;                  // band is off-screen
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34543);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, t);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1575);
        // Strips let u follow the non-linear azimuth across the screen, so the clouds do not slide
        // when the camera turns.
        int strips = 24;
        for (int i = 0; i < strips; i++) {
            float x0 = W * i / strips, x1 = W * (i + 1) / strips;
            // One texture repeat per band[2] degrees of azimuth, plus the time scroll.
            float u0 = (float) (azAt(x0) / band[2]) + scroll, u1 = (float) (azAt(x1) / band[2]) + scroll;
            buf.method_22912(x0, y0, 0).method_22913(u0, 0).method_39415(col);
            buf.method_22912(x0, y1, 0).method_22913(u0, 1).method_39415(col);
            buf.method_22912(x1, y1, 0).method_22913(u1, 1).method_39415(col);
            buf.method_22912(x1, y0, 0).method_22913(u1, 0).method_39415(col);
        }
        net.minecraft.class_286.method_43433(buf.method_60800());
    }

    /** A jagged near-vertical bolt from the cloud base down to the horizon. */
    private static void bolt(float yHor) {
        // Seeding by the strike time gives the same bolt shape on every frame of one strike, and a
        // new shape per strike.
        java.util.Random r = new java.util.Random(flashAt);  // seeded per strike — stable across frames
        float x = W * flashX;
        float y = yAt(26), yEnd = Math.min(yAt(4), yHor);
        float w = Math.max(2f, H / 300f);
        // Nine steps from 26° down to 4° or the horizon. A step of 0 or less means the start is
        // not above the end, so nothing is drawn.
        float step = (yEnd - y) / 9f;
        if (step <= 0) return;
        java.util.List<float[]> pts = new java.util.ArrayList<>();
        pts.add(new float[]{x, y});
        while (y < yEnd - 0.5f) {
            y += step; x += (r.nextFloat() - 0.5f) * W * 0.04f;
            pts.add(new float[]{x, Math.min(y, yEnd)});
        }
        for (int i = 0; i + 1 < pts.size(); i++) {
            float[] a = pts.get(i), b = pts.get(i + 1);
            colorSeg(a[0], a[1], b[0], b[1], w * 3.5f, 0x55A8C8FF);   // soft glow
            colorSeg(a[0], a[1], b[0], b[1], w, 0xFFF4F8FF);          // hot white core
            if (r.nextFloat() < 0.3f) {                                // a short forking branch
                float bx = b[0] + (r.nextFloat() - 0.5f) * W * 0.06f;
                // Branches reach 1.3 steps down and are clamped to the bolt's end height.
                float by = b[1] + step * 1.3f;
                colorSeg(b[0], b[1], bx, Math.min(by, yEnd), w * 0.7f, 0xD0E8F0FF);
            }
        }
    }

    /** argb's alpha scaled by [0,1]. */
    static int withAlpha(int argb, float a) {
        // Scales the colour's own alpha instead of replacing it. For example, alpha 0xFF with a =
        // 0.5 gives 127. a is clamped to 0..1.
        int al = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, a)));
        return (al << 24) | (argb & 0xFFFFFF);
    }

    /** A textured quad; {@code col} multiplies the texture. */
    private static void texQuad(net.minecraft.class_2960 t, float x0, float y0, float x1, float y1,
                                float u0, float v0, float u1, float v1, int col) {
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34543);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, t);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1575);
        buf.method_22912(x0, y0, 0).method_22913(u0, v0).method_39415(col);
        buf.method_22912(x0, y1, 0).method_22913(u0, v1).method_39415(col);
        buf.method_22912(x1, y1, 0).method_22913(u1, v1).method_39415(col);
        buf.method_22912(x1, y0, 0).method_22913(u1, v0).method_39415(col);
        net.minecraft.class_286.method_43433(buf.method_60800());
    }

    /** Flat quad with a vertical colour gradient (untextured). */
    private static void colorQuad(float x0, float y0, float x1, float y1, int top, int bot) {
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34540);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1576);
        buf.method_22912(x0, y0, 0).method_39415(top);
        buf.method_22912(x0, y1, 0).method_39415(bot);
        buf.method_22912(x1, y1, 0).method_39415(bot);
        buf.method_22912(x1, y0, 0).method_39415(top);
        net.minecraft.class_286.method_43433(buf.method_60800());
    }

    /** A constant-width quad along a straight line segment. */
    private static void colorSeg(float x0, float y0, float x1, float y1, float w, int argb) {
        float dx = x1 - x0, dy = y1 - y0;
        // The length floor avoids dividing by zero for a segment of zero length. (nx, ny) is the
        // half-width perpendicular.
        float len = (float) Math.max(0.001, Math.sqrt(dx * dx + dy * dy));
        float nx = -dy / len * w / 2, ny = dx / len * w / 2;
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34540);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1576);
        buf.method_22912(x0 + nx, y0 + ny, 0).method_39415(argb);
        buf.method_22912(x0 - nx, y0 - ny, 0).method_39415(argb);
        buf.method_22912(x1 - nx, y1 - ny, 0).method_39415(argb);
        buf.method_22912(x1 + nx, y1 + ny, 0).method_39415(argb);
        net.minecraft.class_286.method_43433(buf.method_60800());
    }

    // ============================= TERRAIN =============================

    /** Centre between the two spots, at the lower of their heights. */
    static net.minecraft.class_243 mid() {
        net.minecraft.class_243 a = DuelClient.spot[0], b = DuelClient.spot[1];
        // Using the lower height means groundY() is 0 at the lower spot and positive toward the
        // higher one.
        return new net.minecraft.class_243((a.field_1352 + b.field_1352) / 2, Math.min(a.field_1351, b.field_1351),
                (a.field_1350 + b.field_1350) / 2);
    }

    /** Local ground height at (lx,lz) relative to {@link #mid()}: flat near each
     *  spot and easing between the two spots' heights along the line joining them. */
    static float groundY(float lx, float lz) {
        net.minecraft.class_243 a = DuelClient.spot[0], b = DuelClient.spot[1], c = mid();
        float ya = (float) (a.field_1351 - c.field_1351), yb = (float) (b.field_1351 - c.field_1351);
        // Spots at about the same height give a level ground at that height.
        if (Math.abs(ya - yb) < 0.02f) return ya;
        float ax = (float) (a.field_1352 - c.field_1352), az = (float) (a.field_1350 - c.field_1350);
        float ex = (float) (b.field_1352 - a.field_1352), ez = (float) (b.field_1350 - a.field_1350);
        float len2 = Math.max(0.01f, ex * ex + ez * ez);
        // Projects the point onto the A→B line. Points beyond either end clamp to that spot's
        // height below.
        float t = ((lx - ax) * ex + (lz - az) * ez) / len2;        // 0 at A, 1 at B
        // About 2.4 blocks at each end stay level, capped at 40% of the span. Spots 12 apart give
        // 0.2. Spots 4 apart would give 0.6 and are capped to 0.4, which keeps the divisor below
        // at least 0.2.
        float flat = Math.min(0.4f, 2.4f / (float) Math.sqrt(len2));
        t = class_3532.method_15363((t - flat) / (1f - 2f * flat), 0f, 1f);   // level out near each spot
        // Smoothstep, so the slope is zero where it meets the level parts.
        t = t * t * (3f - 2f * t);                                  // ease into the flat
        return ya + (yb - ya) * t;
    }

    /** Absolute ground height at world (x,z). */
    static double groundAt(double x, double z) {
        net.minecraft.class_243 c = mid();
        return c.field_1351
                + groundY((float) (x - c.field_1352), (float) (z - c.field_1350));
    }

    private static float rNear = R_NEAR;   // near ring radius at this duel's scale; the ground extends to it

    /** Scene scale: the spots' horizontal distance over 9, at least 1. */
    static float scale() {
        net.minecraft.class_243 a = DuelClient.spot[0], b = DuelClient.spot[1];
        // Spots 18 blocks apart give scale 2. Anything under 9 apart gives 1.
        return (float) Math.max(1, Math.sqrt((a.field_1352 - b.field_1352) * (a.field_1352 - b.field_1352)
                + (a.field_1350 - b.field_1350) * (a.field_1350 - b.field_1350)) / 9);
    }

    /** World yaw from the local side's spot towards the opponent's. */
    static float baseYaw() {
        class_243 me = DuelClient.spot[DuelClient.mySide];
        class_243 foe = DuelClient.spot[1 - DuelClient.mySide];
        // atan2(-dx, dz) follows the game's yaw convention, where yaw 0 faces +Z.
        return (float) Math.toDegrees(Math.atan2(-(foe.field_1352 - me.field_1352), foe.field_1350 - me.field_1350));
    }

    // ======================= WORLD RENDER ==========================

    @Environment(EnvType.CLIENT)
    private record Tuft(float x, float y, float z, float size, int kind, float phase, float shade) {}

    private static List<Tuft> tufts = new ArrayList<>();
    /**
     * Built from the spots' string forms. Any change of either spot rescatters the tufts.
     */
    private static String tuftsFor = "";   // spot pair the tufts were scattered for
    private static double windPhase;
    private static long windAt;

    /** Forest rings, ground, grass tufts, platforms and battler shadows around mid(). */
    static void renderWorld(WorldRenderContext ctx) {
        if (!active()) return;
        class_4587 pose = ctx.matrixStack();
        class_4597 cons = ctx.consumers();
        if (pose == null || cons == null) return;
        class_243 cam = ctx.camera().method_19326();
        class_243 c = mid();
        float time = (System.currentTimeMillis() % 3600000L) / 1000f;
        float[] tn = tint();
        // Packed full light, so the scene is lit by the tint alone.
        int light = 15728880;
        float S = scale();
        rNear = R_NEAR * S;
        long nowMs = System.currentTimeMillis();
        // The frame time is clamped to 0..0.1 s, so a pause or clock jump cannot leap the wind.
        // The first frame adds nothing.
        float dts = windAt == 0 ? 0f : Math.min(0.1f, Math.max(0f, (nowMs - windAt) / 1000f));
        windAt = nowMs;
        // Wind phase runs up to 2.4 times faster in full rain and thunder.
        windPhase += dts * (1f + rain * 0.8f + thunder * 0.6f);
        pose.method_22903();
        // From here on every vertex is local to mid(), which keeps float coordinates small.
        pose.method_22904(c.field_1352 - cam.field_1352, c.field_1351 - cam.field_1351, c.field_1350 - cam.field_1350);
        class_4587.class_4665 last = pose.method_23760();
        // In full day the far ring loses 15% red and 12% green for a bluish haze. At night it
        // takes the plain tint.
        float[] farTint = {tn[0] * (0.85f + 0.15f * (1f - day)), tn[1] * (0.88f + 0.12f * (1f - day)), tn[2]};
        // A height of circumference / repeats × aspect keeps the texture unstretched. The far ring
        // is about 23 blocks tall at scale 1, and the near ring about 10.9.
        ring(cons.getBuffer(class_1921.method_23578(FAR)), last, R_FAR * S, FAR_Y * S, REPS_FAR, 0.25f, 72, farTint,
                0.05f * S, time, light);
        ring(cons.getBuffer(class_1921.method_23578(NEAR)), last, rNear, 0f, REPS_NEAR, 0.33333334f, 100, tn, 0.16f * S,
                time, light);
        ground(cons.getBuffer(class_1921.method_23578(GROUND)), last, tn, light);
        Vector3f left = ctx.camera().method_35689();
        tufts(cons.getBuffer(class_1921.method_23578(TUFTS)), last, c, tn, time, light, -left.x(), -left.z());
        class_4588 pv = cons.getBuffer(class_1921.method_23580(PLATFORM));
        for (int side = 0; side < 2; side++) {
            class_243 s = DuelClient.spot[side];
            // Platform half-size is at least 1.8 blocks and grows with the battler's width.
            float pr = Math.max(1.8f, 1.25f + DuelClient.monWidth(side) * 0.75f);
            // The small lift keeps the platform from depth-fighting the ground. Shadows sit higher
            // still, at 0.035.
            flat(pv, last, (float) (s.field_1352 - c.field_1352), (float) (s.field_1351 - c.field_1351) + 0.02f,
                    (float) (s.field_1350 - c.field_1350), pr, color(tn, 1f, 1f), light);
        }
        class_4588 sv = cons.getBuffer(class_1921.method_23580(SHADOW));
        long now = System.currentTimeMillis();
        for (int side = 0; side < 2; side++) {
            DuelClient.View v = DuelClient.views[side];
            // Shadows stay while the battler is out and fade for 900 ms after it leaves.
            if ((v.out || v.goneAt >= 0 && now - v.goneAt < 900) && !DuelClient.hidden(v.entity)) {
                class_243 p = DuelClient.monPos(side, DuelWorld.partial());
                float lx = (float) (p.field_1352 - c.field_1352);
                float lz = (float) (p.field_1350 - c.field_1350);
                float above = (float) (p.field_1351 - c.field_1351) - groundY(lx, lz);
                float fade = v.out ? 1f : 1f - (now - v.goneAt) / 900f;
                // A battler up to 3 blocks above the ground gets a shadow up to 36% larger and up
                // to 22% fainter.
                float sr = Math.max(0.45f, DuelClient.monWidth(side) * 0.62f + 0.15f)
                        * (1f + class_3532.method_15363(above, 0f, 3f) * 0.12f);
                float sa = fade * (1f - class_3532.method_15363(above, 0f, 3f) * 0.22f);
                flat(sv, last, lx, groundY(lx, lz) + 0.035f, lz, sr, withAlpha(0xE6FFFFFF, sa), light);
            }
        }
        pose.method_22909();
    }

    /**
     * k is a brightness factor on the tint. Each channel and the alpha are clamped to their byte
     * range.
     */
    private static int color(float[] tn, float k, float alpha) {
        int r = (int) Math.max(0f, Math.min(255f, tn[0] * k * 255f));
        int g = (int) Math.max(0f, Math.min(255f, tn[1] * k * 255f));
        int b = (int) Math.max(0f, Math.min(255f, tn[2] * k * 255f));
        return (int) (Math.max(0f, Math.min(1f, alpha)) * 255f) << 24 | r << 16 | g << 8 | b;
    }

    private static void vtx(class_4588 vc, class_4587.class_4665 p, float x, float y, float z, float u, float v,
                            int col, int light) {
        // Every vertex gets an upward normal, so lighting does not depend on facing.
        vc.method_22918(p.method_23761(), x, y, z).method_39415(col).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(p, 0f, 1f, 0f);
    }

    /** A ring of upright quads of radius R, their tops swaying with the wind. */
    private static void ring(class_4588 vc, class_4587.class_4665 p, float R, float y0, int reps, float aspect,
                             int segs, float[] tn, float sway, float time, int light) {
        float hgt = (float) (Math.PI * 2 * R / reps) * aspect;
        int col = color(tn, 1f, 1f);
        float wind = 1f + rain * 0.8f + thunder * 0.6f;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) Math.cos(a0) * R, z0 = (float) Math.sin(a0) * R;
            float x1 = (float) Math.cos(a1) * R, z1 = (float) Math.sin(a1) * R;
            // Corner i uses the same phase in both segments that share it, so neighbouring tops
            // stay joined while swaying.
            float s0 = sway * wind
                    * (float) (Math.sin(windPhase * 0.8 + i * 0.45) + 0.4 * Math.sin(time * 1.9 + i * 1.3));
            float s1 = sway * wind
                    * (float) (Math.sin(windPhase * 0.8 + (i + 1) * 0.45) + 0.4 * Math.sin(time * 1.9 + (i + 1) * 1.3));
            float tx0 = (float) -Math.sin(a0), tz0 = (float) Math.cos(a0);
            float tx1 = (float) -Math.sin(a1), tz1 = (float) Math.cos(a1);
            // U runs from 0 to reps once around the ring.
            float u0 = (float) i / segs * reps, u1 = (float) (i + 1) / segs * reps;
            vtx(vc, p, x0, y0, z0, u0, 1f, col, light);
            vtx(vc, p, x1, y0, z1, u1, 1f, col, light);
            vtx(vc, p, x1 + tx1 * s1, y0 + hgt, z1 + tz1 * s1, u1, 0f, col, light);
            vtx(vc, p, x0 + tx0 * s0, y0 + hgt, z0 + tz0 * s0, u0, 0f, col, light);
        }
    }

    /** Ground brightness at radius rr and angle ang: darker towards the near ring. */
    private static float fieldShade(float rr, double ang) {
        // Full brightness (1.08) within 6 blocks of the centre, falling to 0.63 at the near ring,
        // with a ±5% ripple.
        float k = class_3532.method_15363((rr - 6f) / (rNear - 6f), 0f, 1f);
        float s = 1.08f - 0.45f * (float) Math.pow(k, 1.3);
        s *= 1f + 0.05f * (float) Math.sin(ang * 3.0 + rr * 0.7);
        // The last 2.5 blocks darken further: ×1.0 at rNear - 2.5, about ×0.84 at rNear and ×0.75
        // at rNear + 1.5. The result is clamped to 0.45..1.12.
        if (rr > rNear - 2.5f) s *= 0.78f + 0.22f * (rNear + 1f - rr) / 3.5f;
        return Math.max(0.45f, Math.min(1.12f, s));
    }

    /** The ground disc as rings of quads following {@link #groundY}. */
    private static void ground(class_4588 vc, class_4587.class_4665 p, float[] tn, int light) {
        int segs = 72;
        // The step scales with the ring (rNear/26 equals the scene scale), so the disc keeps about
        // 16 rings of quads at any scale.
        float step = 1.7f * Math.max(1f, rNear / R_NEAR);
        // Runs 1.5 blocks past the near ring so the ground tucks under it.
        float max = rNear + 1.5f;
        for (float r0 = 0f; r0 < max; r0 += step) {
            float r1 = Math.min(max, r0 + step);
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs;
                double a1 = Math.PI * 2 * (i + 1) / segs;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // x, z, radius, angle per corner
                float[][] q = {{c0 * r0, s0 * r0, r0, (float) a0}, {c0 * r1, s0 * r1, r1, (float) a0},
                        {c1 * r1, s1 * r1, r1, (float) a1}, {c1 * r0, s1 * r0, r0, (float) a1}};
                for (float[] v : q) {
                    // The texture repeats every 8 blocks.
                    vtx(vc, p, v[0], groundY(v[0], v[1]), v[1], v[0] / 8f, v[1] / 8f,
                            color(tn, fieldShade(v[2], v[3]), 1f), light);
                }
            }
        }
    }

    /** Grass tufts scattered (seeded by the spot pair) away from both spots, facing
     *  the camera's right vector (rx,rz) and swaying with the wind. */
    private static void tufts(class_4588 vc, class_4587.class_4665 p, class_243 c, float[] tn, float time, int light,
                              float rx, float rz) {
        String key = DuelClient.spot[0] + "|" + DuelClient.spot[1];
        if (tufts.isEmpty() || !tuftsFor.equals(key)) {
            tuftsFor = key;
            tufts = new ArrayList<>();
            Random r = new Random(key.hashCode());
            // About 240 tufts at scale 1, growing with the square of the scale up to 960 at scale
            // 2 and above. At most 6 × want tries are made, so a crowded field may end up with
            // fewer.
            int want = (int) (240f * Math.min(4f, rNear / R_NEAR * (rNear / R_NEAR)));
            for (int i = 0; i < want * 6 && tufts.size() < want; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // The square root spreads tufts evenly over the area. The radius runs from 2.5 to
                // rNear - 1.
                float rr = 2.5f + (float) Math.sqrt(r.nextDouble()) * (rNear - 3.5f);
                float x = (float) Math.cos(a) * rr;
                float z = (float) Math.sin(a) * rr;
                boolean free = true;
                for (int s = 0; s < 2; s++) {
                    double dx = DuelClient.spot[s].field_1352 - c.field_1352 - x;
                    double dz = DuelClient.spot[s].field_1350 - c.field_1350 - z;
                    // Tufts stay at least 3.4 blocks from either spot.
                    if (dx * dx + dz * dz < 3.4 * 3.4) free = false;   // keep clear of the platforms
                }
                if (free) {
                    // 18% of tufts use kind 2 or 3 and the rest kind 0 or 1. Each kind is one
                    // quarter of the texture across.
                    tufts.add(new Tuft(x, groundY(x, z), z, 0.45f + r.nextFloat() * 0.5f,
                            r.nextFloat() < 0.18f ? 2 + r.nextInt(2) : r.nextInt(2), r.nextFloat() * 6.28f,
                            fieldShade(rr, a) * (0.88f + r.nextFloat() * 0.2f)));
                }
            }
        }
        // The right vector is normalized so each tuft is exactly size wide. The floor guards a
        // zero vector.
        float len = (float) Math.max(0.001, Math.sqrt(rx * rx + rz * rz));
        rx /= len;
        rz /= len;
        float wind = 1f + rain * 0.8f + thunder * 0.6f;
        for (Tuft t : tufts) {
            float hw = t.size() / 2f;
            float sw = (float) Math.sin(windPhase * 1.7 + t.phase()) * 0.08f * t.size() * wind;
            int col = color(tn, t.shade(), 1f);
            float u0 = t.kind() * 0.25f;
            float u1 = u0 + 0.25f;
            vtx(vc, p, t.x() - rx * hw, t.y(), t.z() - rz * hw, u0, 1f, col, light);
            vtx(vc, p, t.x() + rx * hw, t.y(), t.z() + rz * hw, u1, 1f, col, light);
            // Both top corners shift the same way, so the tuft leans rather than stretches.
            vtx(vc, p, t.x() + rx * (hw + sw), t.y() + t.size(), t.z() + rz * (hw + sw), u1, 0f, col, light);
            vtx(vc, p, t.x() - rx * (hw - sw), t.y() + t.size(), t.z() - rz * (hw - sw), u0, 0f, col, light);
        }
    }

    /** A flat horizontal square of half-size r centred at (x,y,z). */
    private static void flat(class_4588 vc, class_4587.class_4665 p, float x, float y, float z, float r, int col,
                             int light) {
        vtx(vc, p, x - r, y, z - r, 0f, 0f, col, light);
        vtx(vc, p, x - r, y, z + r, 0f, 1f, col, light);
        vtx(vc, p, x + r, y, z + r, 1f, 1f, col, light);
        vtx(vc, p, x + r, y, z - r, 1f, 0f, col, light);
    }

    /** Hide every entity but the two battlers while the scene shows; in a live duel
     *  the duelists stay visible too. */
    public static boolean hidesEntity(net.minecraft.class_1297 e) {
        if (!active()) return false;
        int id = e.method_5628();
        if (id == DuelClient.views[0].entity || id == DuelClient.views[1].entity) return false;
        // Battlers are never hidden. Outside a live duel everything else is hidden. In a live duel
        // the duelists stay visible.
        return !DuelClient.live || !DuelClient.duelist(e);
    }

    /** Whether e is one of the two battlers shown in the scene. */
    public static boolean battler(net.minecraft.class_1297 e) {
        if (!active()) return false;
        int id = e.method_5628();
        return id == DuelClient.views[0].entity || id == DuelClient.views[1].entity;
    }

    /** Hide particles away from the fight: outside the live radius (+6) in a live
     *  duel, otherwise further than 9 blocks from both spots. */
    public static boolean hidesParticle(Object particle) {
        // Anything that is not a particle is never hidden.
        if (!active() || !(particle instanceof net.minecraft.class_703 q)) return false;
        net.minecraft.class_238 bb = q.method_3064();
        double x = (bb.field_1323 + bb.field_1320) / 2, z = (bb.field_1321 + bb.field_1324) / 2;
        if (DuelClient.live) {
            net.minecraft.class_243 c = mid();
            double dx = c.field_1352 - x, dz = c.field_1350 - z;
            double r = DuelLiveClient.radius + 6f;
            return dx * dx + dz * dz > r * r;
        }
        for (int i = 0; i < 2; i++) {
            net.minecraft.class_243 s = DuelClient.spot[i];
            double dx = s.field_1352 - x, dz = s.field_1350 - z;
            // 81 is 9 squared, so this avoids a square root.
            if (dx * dx + dz * dz < 81) return false;   // within 9 blocks of either spot
        }
        return true;
    }

    /** The scene's packed light: full on a bright flash, otherwise full sky light with block light 6 at night. */
    public static int light() {
        // Bright phases of the flash light the scene fully.
        if (flash() > 0.3f) return 15728880;
        return net.minecraft.class_765.method_23687(night > 0.5f ? 6 : 0, 15);
    }
}
