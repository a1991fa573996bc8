package com.ralverix.hubextend.client.cinematic;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.model.CineJson;
import com.ralverix.customanimations.timeline.MathX;
import com.ralverix.hubextend.client.cinematic.mixin.GameRendererAccessor;

import java.util.Locale;
import java.util.function.DoubleSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_9779;

/**
 * Screen effect layer: tweened channels (each one persists until replaced) plus a
 * handful of one-shots, all composited in one pass. The clock is injectable.
 */
@Environment(EnvType.CLIENT) public final class ScreenFx {

    private ScreenFx() {}

    @Environment(EnvType.CLIENT)
    static final class Anim {
        double from, to, start, dur;
        double at(double now) {
            // A zero duration, or a finished tween, always reports the target.
            if (dur <= 0 || now >= start + dur) return to;
            if (now <= start) return from;
            return MathX.lerp(from, to, MathX.smoothstep((now - start) / dur));
        }
        void go(double target, double seconds, double now) {
            // Starting from the current eased value, not the old target, lets a retarget mid-tween
            // continue without a jump. A negative duration becomes 0, which snaps straight to the
            // target.
            from = at(now); to = target; start = now; dur = Math.max(0, seconds);
        }
        /**
         * Cancels any running tween; the value holds at v from now on.
         */
        void set(double v) { to = v; from = v; dur = 0; }
        /**
         * True only when the value has settled at v and no tween is still running.
         */
        boolean idleAt(double v, double now) { return Math.abs(at(now) - v) < 1e-4 && (dur <= 0 || now >= start + dur); }
    }

    // persistent channels (0..1 unless noted)
    static final Anim BARS = new Anim();
    static final Anim FADE = new Anim();
    static int fadeColor = 0x000000;
    static final Anim TINT = new Anim();
    static int tintColor = 0x000000;
    static final Anim VIGNETTE_S = new Anim();
    // 0 ⇒ inactive; else a screen-FOV override in degrees.
    static final Anim FOV = new Anim();
    // True while FOV eases back to the user's FOV; once settled the override reads as inactive.
    static boolean fovRelease;

    // one-shots
    static double flashStart = -10, flashDur = 0.5;
    static int flashColor = 0xFFFFFF;
    static double shakeStart = -10, shakeDur, shakePower;

    // HUD hidden by a "hud" fx
    static boolean hudHiddenFx;

    // eye lids — 0 open … 1 shut (persistent); blink plays timed blinks over it
    static final Anim LIDS = new Anim();
    static int lidColor = 0x000000;
    static double blinkStart = -10, blinkTotal = 0.45;
    static int blinkCount = 1;

    // persistent world-blur strength 0..1 (the actual blur is applied to the world
    // before the GUI draws, see blurWorld; this drives its strength).
    static final Anim BLUR = new Anim();
    // persistent cinematic-camera sway magnitude (0 off); jitters yaw/pitch/roll
    static final Anim SWAY = new Anim();

    static String title, subtitle;
    static double titleStart = -10, titleIn, titleStay, titleOut;
    static String caption;
    static double captionStart = -10, captionDur;
    static double captionCps = 45;

    static DoubleSupplier clock = () -> System.nanoTime() / 1e9;

    static double now() { return clock.getAsDouble(); }

    /** Wipe the text channels (title + caption). */
    static void clearText() { caption = null; subtitle = null; title = null; }

    /** Cut the screen shake without touching the rest of the look. */
    static void stopShake() { shakeStart = -10; }

    /**
     * Fade and tint colours, blink timing and caption speed are not reset. Only the lid colour
     * goes back to black.
     */
    public static void reset() {
        BARS.set(0); FADE.set(0); TINT.set(0); VIGNETTE_S.set(0); FOV.set(0);
        flashStart = -10; shakeStart = -10; hudHiddenFx = false;
        caption = null; subtitle = null; title = null;
        LIDS.set(0); BLUR.set(0); SWAY.set(0); blinkStart = -10; lidColor = 0;
    }

    /**
     * Applies one fx event to its channel or one-shot; missing values fall back to
     * per-type defaults (and the settings for bars).
     */
    public static void apply(CineDef.FxDef f, CineDef.Settings settings) {
        double now = now();
        String type = f.type == null ? "" : f.type.toLowerCase(Locale.ROOT);
        switch (type) {
            case "bars" -> {
                // Bars default to on; only an explicit false retracts them.
                boolean on = !Boolean.FALSE.equals(f.on);
                double size = f.value != null ? f.value
                        : (settings != null ? settings.bars_size : 0.11);
                double time = f.time != null ? f.time
                        : (settings != null ? settings.bars_time : 0.8);
                // Capped at 0.45 so the two bars together never cover more than 90% of the height.
                BARS.go(on ? MathX.clamp(size, 0, 0.45) : 0, time, now);
            }
            case "fade" -> {
                // The fallback's alpha is masked off here; only the RGB is kept.
                if (f.color != null) fadeColor = CineJson.color(f.color, 0xFF000000) & 0xFFFFFF;
                FADE.go(MathX.clamp01(f.value != null ? f.value : 1.0),
                        f.time != null ? f.time : 1.0, now);
            }
            case "tint" -> {
                if (f.color != null) tintColor = CineJson.color(f.color, 0xFF000000) & 0xFFFFFF;
                TINT.go(MathX.clamp01(f.value != null ? f.value : 0.4),
                        f.time != null ? f.time : 1.0, now);
            }
            case "flash" -> {
                flashColor = CineJson.color(f.color != null ? f.color : "ffffff", 0xFFFFFFFF) & 0xFFFFFF;
                flashStart = now;
                flashDur = f.time != null ? Math.max(0.05, f.time) : 0.6;
            }
            case "vignette" -> VIGNETTE_S.go(MathX.clamp01(f.value != null ? f.value : 0.6),
                    f.time != null ? f.time : 1.0, now);
            case "fov" -> fovTo(f.value != null ? MathX.clamp(f.value, 0, 170) : 0,
                    f.time != null ? f.time : 1.0, now);
            case "shake" -> {
                shakeStart = now;
                shakePower = MathX.clamp(f.value != null ? f.value : 1.0, 0, 5);
                shakeDur = f.time != null ? Math.max(0.05, f.time) : 0.8;
            }
            // Anything but an explicit on=true hides the HUD, so an fx with no flag hides it.
            case "hud" -> hudHiddenFx = !Boolean.TRUE.equals(f.on);
            case "title" -> {
                // A null text still sets a non-null title, so the card runs its timing and then
                // clears itself.
                title = f.text == null ? "" : color(f.text);
                subtitle = f.sub == null ? null : color(f.sub);
                titleStart = now;
                titleIn = f.in != null ? f.in : 0.5;
                titleStay = f.stay != null ? f.stay : 2.5;
                titleOut = f.out != null ? f.out : 0.8;
            }
            case "caption" -> {
                caption = f.text == null ? "" : color(f.text);
                captionStart = now;
                // The default length scales with the visible glyphs, at least 2.5 s. For example,
                // 70 glyphs give 5 s.
                captionDur = f.time != null ? f.time : Math.max(2.5, visibleLength(caption) / 14.0);
                // A zero or negative speed falls back to 45 glyphs per second.
                captionCps = (f.value != null && f.value > 0) ? f.value : 45.0;
            }
            case "sound" -> playSound(f.text,
                    f.volume != null ? f.volume.floatValue() : 1f,
                    f.pitch != null ? f.pitch.floatValue() : 1f);
            case "eyes" -> {
                if (f.color != null) lidColor = CineJson.color(f.color, 0xFF000000) & 0xFFFFFF;
                // value = openness 0..1; eyes shut = 1 - open, easing in over time
                LIDS.go(1 - MathX.clamp01(f.value != null ? f.value : 1.0),
                        f.time != null ? f.time : 1.0, now);
            }
            case "blink" -> {
                if (f.color != null) lidColor = CineJson.color(f.color, 0xFF000000) & 0xFFFFFF;
                // Rounded, at least one blink. With no time given the total is 0.45 s per blink,
                // so 3 blinks take 1.35 s.
                blinkCount = (int) Math.max(1, Math.round(f.value != null ? f.value : 1));
                blinkTotal = f.time != null ? Math.max(0.1, f.time) : blinkCount * 0.45;
                blinkStart = now;
            }
            case "blur" -> BLUR.go(MathX.clamp01(f.value != null ? f.value : 0.5),
                    f.time != null ? f.time : 1.0, now);
            case "sway" -> SWAY.go(MathX.clamp(f.value != null ? f.value : 1.0, 0, 5),
                    f.time != null ? f.time : 1.0, now);
            case "clear" -> reset();
            default -> { /* unknown fx — ignore */ }
        }
    }

    /**
     * Play a sound by id at the given volume/pitch. Returns the instance, or
     * {@code null} if the id is missing or invalid or the client isn't ready.
     */
    static class_1109 playSound(String id, float volume, float pitch) {
        if (id == null) return null;
        class_2960 rl = class_2960.method_12829(id);
        class_310 mc = class_310.method_1551();
        if (rl == null || mc == null) return null;
        class_1109 s = class_1109.method_4757(class_3414.method_47908(rl), pitch, volume);
        mc.method_1483().method_4873(s);
        return s;
    }

    /** &-codes to §-codes for the text channels. */
    static String color(String s) { return s.replace('&', '§'); }

    /** True when the HUD should be hidden — the active client session takes it over,
     *  or a {@code hud} fx did. */
    public static boolean hideHud() {
        ClientSession s = ClientSession.ACTIVE;
        if (s != null && s.hidesHud()) return true;
        return hudHiddenFx;
    }

    /** Current persistent FOV override in degrees (0 ⇒ no override, leave the user's FOV). */
    public static double fovOverride() {
        double now = now();
        if (fovRelease && (FOV.dur <= 0 || now >= FOV.start + FOV.dur)) return 0;
        return FOV.at(now);
    }

    /** Eases the FOV override to {@code target} degrees (0 ⇒ back to the user's FOV, then inactive). */
    static void fovTo(double target, double seconds, double now) {
        double user = userFov(target);
        // With no override active the tween starts from the user's own FOV.
        if (fovOverride() <= 0) FOV.set(user);
        fovRelease = target <= 0;
        FOV.go(fovRelease ? user : target, seconds, now);
    }

    /** The user's configured FOV in degrees, or {@code fallback} if the client isn't ready. */
    private static double userFov(double fallback) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) return fallback;
        return mc.field_1690.method_41808().method_41753();
    }

    /** How closed the eye lids are over the camera right now, 0 open … 1 fully shut:
     *  the persistent {@link #LIDS} base composed (screen-blend) with any in-progress
     *  {@code blink}. Driven purely by this clock. */
    public static double lids(double now) {
        double base = LIDS.at(now);
        double b = 0;
        double t = now - blinkStart;
        if (t >= 0 && t < blinkTotal) {
            // Each blink gets an equal slot, split 35% closing, 12% held shut and 53% opening. One
            // 0.45 s blink closes in about 0.16 s. Math.max guards against a zero count.
            double slot = blinkTotal / Math.max(1, blinkCount);
            double tau = (t % slot) / slot;                    // 0..1 within this blink
            if (tau < 0.35) b = MathX.smoothstep(tau / 0.35);  // close
            else if (tau < 0.47) b = 1;                        // hold shut
            else b = 1 - MathX.smoothstep((tau - 0.47) / 0.53); // open
        }
        // Screen blend of the two layers: the result never drops below either one and reaches 1 if
        // either does. For example, base 0.5 with blink 0.5 gives 1 - 0.5·0.5 = 0.75.
        return 1 - (1 - base) * (1 - b);                       // combine the layers
    }

    /** Per-axis camera sway {yaw, pitch, roll} offsets — sines at unrelated
     *  frequencies, scaled by the {@code sway} magnitude. Returns null when inactive. */
    public static double[] sway() {
        double now = now();
        double k = SWAY.at(now);
        // Null below 0.005; callers must treat null as no sway. At k = 1 the yaw peaks near 3.2,
        // pitch 1.5 and roll 4.1.
        if (k < 0.005) return null;
        double yaw   = k * 2.4 * Math.sin(now * 0.83 + 0.4) + k * 0.8 * Math.sin(now * 1.91 + 2.2);
        double pitch = k * 1.5 * Math.sin(now * 1.17 + 1.3);
        double roll  = k * 3.2 * Math.sin(now * 0.61 + 2.7) + k * 0.9 * Math.sin(now * 1.43);
        return new double[]{yaw, pitch, roll};
    }

    /**
     * Blur the rendered world in place, right before the GUI draws. Active when the
     * blur channel or the eye lids are on; strength = max(blur, 0.35·lids).
     */
    public static void blurWorld(class_9779 tick) {
        double now = now();
        // Shut lids alone blur at 0.35, which is a radius of 3.5. The full blur channel reaches
        // 10.
        double b = Math.max(BLUR.at(now), 0.35 * lids(now));
        // Below 0.03 the pass is skipped entirely.
        if (b < 0.03) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1773 == null) return;
        class_279 blurEffect = ((GameRendererAccessor) mc.field_1773).customanimations$blurEffect();
        if (blurEffect == null) return;
        blurEffect.method_57799("Radius", (float) (MathX.clamp01(b) * 10.0));
        blurEffect.method_1258(tick.method_60637(false)); // frame delta for the pass
        mc.method_1522().method_1235(false);
    }

    /** Screen-shake offset this frame, {@code {x,y,z}}, or null. A decaying
     *  multi-frequency wobble. */
    public static double[] shake() {
        double now = now();
        double t = now - shakeStart;
        // Null also covers a shake that has not started or has a zero power.
        if (t < 0 || t > shakeDur || shakePower <= 0) return null;
        // Quadratic decay: halfway through, the amplitude is a quarter of the power.
        double k = 1 - t / shakeDur;
        double a = shakePower * k * k;
        double s = now * 18;
        // each axis gets its own wobble frequency and phase so they don't move in lockstep
        return new double[]{
                a * 2.2 * MathX.wobble(s, 1.1),
                a * 1.6 * MathX.wobble(s * 1.13, 4.2),
                a * 1.4 * MathX.wobble(s * 0.87, 7.7),
        };
    }

    public static void render(class_332 g, class_9779 dt) {
        double now = now();
        int w = g.method_51421(), h = g.method_51443();
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // vignette first — under everything else
        double vig = VIGNETTE_S.at(now);
        if (vig > 0.01) vignette(g, w, h, (float) vig);

        // full-frame colour wash (under the letterbox bars)
        double tint = TINT.at(now);
        if (tint > 0.004) g.method_25294(0, 0, w, h, argb(tint, tintColor));

        // eye lids over the whole frame (under the letterbox)
        double lid = lids(now);
        if (lid > 0.002) drawLids(g, w, h, lid);

        // cinematic letterbox bars, top and bottom
        double bars = BARS.at(now);
        int barH = 0;
        if (bars > 0.0005) {
            // Rounded up, so any bar value above the threshold draws at least one row.
            barH = (int) Math.ceil(h * bars);
            g.method_25294(0, 0, w, barH, 0xFF000000);
            g.method_25294(0, h - barH, w, h, 0xFF000000);
        }

        // full-screen colour fade (over the world, under UI text)
        double fade = FADE.at(now);
        // Drawn after the bars, so a full fade also covers them.
        if (fade > 0.004) g.method_25294(0, 0, w, h, argb(fade, fadeColor));

        // title card
        drawTitle(g, font, w, h, now);

        // caption line, above the bars
        drawCaption(g, font, w, h, now, barH);

        // flash, on top of the fade, bars and text
        double ft = now - flashStart;
        if (ft >= 0 && ft < flashDur) {
            // Rises over the first 15% of the duration and falls over the rest. A 0.6 s flash
            // peaks at 0.09 s.
            double a = ft < flashDur * 0.15 ? ft / (flashDur * 0.15)
                    : 1.0 - (ft - flashDur * 0.15) / (flashDur * 0.85);
            g.method_25294(0, 0, w, h, argb(MathX.clamp01(a), flashColor));
        }

        // the active client session draws its hint on top of the cinematic
        ClientSession s = ClientSession.ACTIVE;
        if (s != null) s.renderHint(g, font, w, h, barH);
    }

    /**
     * The eye-closing curtain. {@code closed} 1 = shut, 0 = open. The frame is split into
     * vertical slices; each slice is solid above and below an ellipse whose height follows
     * the openness, with a short gradient at each edge.
     */
    private static void drawLids(class_332 g, int w, int h, double closed) {
        int col = 0xFF000000 | lidColor;
        double open = 1 - MathX.clamp01(closed);
        // Nearly shut draws one solid fill and skips the ellipse slices.
        if (open < 0.004) { g.method_25294(0, 0, w, h, col); return; }   // fully shut — solid curtain
        // dim the whole frame as the lids close
        g.method_25294(0, 0, w, h, argb(0.35 * closed * closed, lidColor));
        // wide, flat ellipse: the far corners fall outside it and stay covered
        double a = w * (0.62 + 0.18 * open);
        // The exponent below 1 keeps the opening visibly taller than linear as the lids near shut.
        double b = h * 0.80 * Math.pow(open, 0.85);
        double soft = Math.max(3, h * 0.06);          // height of the edge gradient
        double cx = w / 2.0, cy = h / 2.0;
        int slices = 160;
        int transparent = lidColor & 0xFFFFFF;
        // draw in quarter-pixel units for a smoother curve
        g.method_51448().method_22903();
        g.method_51448().method_22905(0.25f, 0.25f, 1.0f);
        for (int i = 0; i < slices; i++) {
            int x0 = (int) Math.floor(w * 4.0 * i / slices), x1 = (int) Math.ceil(w * 4.0 * (i + 1) / slices);
            // Dividing by 8 takes the slice midpoint and converts it back to screen units to
            // compare with the ellipse.
            double xc = (x0 + x1) / 8.0, dx = (xc - cx) / a;
            if (Math.abs(dx) >= 1) { g.method_25294(x0, 0, x1, h * 4, col); continue; } // outside the ellipse
            double e = b * Math.sqrt(1 - dx * dx);    // ellipse half-height at this x
            int top0 = (int) Math.round((cy - e - soft / 2) * 4), top1 = (int) Math.round((cy - e + soft / 2) * 4);
            int bot0 = (int) Math.round((cy + e - soft / 2) * 4), bot1 = (int) Math.round((cy + e + soft / 2) * 4);
            if (top0 > 0) g.method_25294(x0, 0, x1, top0, col);                    // solid eyelid above
            // top0 can be negative when the ellipse reaches past the top, so the gradient starts
            // at 0.
            if (top1 > Math.max(0, top0))                                          // its curved lower edge
                g.method_25296(x0, Math.max(0, top0), x1, top1, col, transparent);
            if (bot1 > bot0 && bot0 < h * 4)                                       // curved upper edge (clear→solid)
                g.method_25296(x0, bot0, x1, Math.min(h * 4, bot1), transparent, col);
            if (bot1 < h * 4) g.method_25294(x0, bot1, x1, h * 4, col);           // solid eyelid below
        }
        g.method_51448().method_22909();
    }

    private static int argb(double alpha, int rgb) {
        // Alpha is clamped to 0..1 and rounded; the RGB's own top byte is discarded.
        int a = (int) Math.round(MathX.clamp01(alpha) * 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** The vanilla vignette texture — a soft radial darkening. */
    private static final class_2960 VIGNETTE = class_2960.method_60656("textures/misc/vignette.png");

    private static void vignette(class_332 g, int w, int h, float strength) {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // ZERO/ONE_MINUS_SRC_COLOR darkens the destination by the texture's colour,
        // leaving the centre untouched.
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.ZERO,
                GlStateManager.class_4534.ONE_MINUS_SRC_COLOR,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
        // The strength multiplies the texture colour, so a lower value darkens less.
        g.method_51422(strength, strength, strength, 1f);
        // one blit stretched over the whole screen
        g.method_25291(VIGNETTE, 0, 0, -90, 0f, 0f, w, h, w, h);
        // Colour, blend and depth are restored so later draws are not darkened or depth-tested
        // differently.
        g.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    // ---- title card ----------------------------------------------------------

    private static void drawTitle(class_332 g, class_327 font, int w, int h, double now) {
        if (title == null) return;
        double t = now - titleStart;
        double total = titleIn + titleStay + titleOut;
        if (t < 0) return;
        // Clearing once the card is over lets later frames return at the first check.
        if (t > total) { title = null; subtitle = null; return; }
        // Zero-length in or out phases are floored at 0.001 s to avoid division by zero.
        double a = t < titleIn ? t / Math.max(0.001, titleIn)
                : t > titleIn + titleStay
                ? 1.0 - (t - titleIn - titleStay) / Math.max(0.001, titleOut) : 1.0;
        a = MathX.clamp01(a);
        if (a < 0.02) return;
        // scale with the screen width so the card keeps the same proportion
        float big = Math.max(1.5f, Math.min(4f, w / 180f));
        // slight scale settle over the fade-in
        float grow = (float) (1.0 + 0.06 * (1.0 - MathX.smoothstep(t / Math.max(0.2, titleIn + 0.4))));
        drawCentered(g, font, title, w / 2f, h * 0.38f, big * grow, a, true);
        if (subtitle != null && !subtitle.isEmpty())
            drawCentered(g, font, subtitle, w / 2f, h * 0.38f + 9f * big * grow + 6f, Math.max(1f, big * 0.45f), a, true);
    }

    // ---- caption -------------------------------------------------------------

    private static void drawCaption(class_332 g, class_327 font, int w, int h, double now, int barH) {
        if (caption == null) return;
        double t = now - captionStart;
        if (t < 0) return;
        if (t > captionDur) { caption = null; return; }
        // Fades in over 0.25 s and out over the last 0.35 s.
        double a = MathX.clamp01(Math.min(t / 0.25, (captionDur - t) / 0.35));
        if (a < 0.02) return;
        String shown = typewriter(caption, (int) Math.floor(t * captionCps));
        float scale = Math.max(1f, Math.min(1.6f, w / 420f));
        // Measured on the full caption so the plate stays the same size while the text types out.
        int textW = (int) (font.method_1727(caption) * scale);
        // Sits above the bars, or above 8% of the height if the bars are smaller.
        float y = h - Math.max(barH, (int) (h * 0.08)) - 9f * scale - 10f;
        // backing plate
        int pad = 6;
        int x0 = (int) (w / 2f - textW / 2f) - pad;
        int x1 = (int) (w / 2f + textW / 2f) + pad;
        g.method_25294(x0, (int) y - 4, x1, (int) (y + 9f * scale) + 4, argb(0.45 * a, 0x000000));
        // Shifting the centre by half the shown width keeps the partial text left-aligned inside
        // the plate.
        drawCentered(g, font, shown, w / 2f - textW / 2f + (font.method_1727(shown) * scale) / 2f, y, scale, a, true);
    }

    /** Reveal the first {@code n} visible glyphs, keeping §-format codes intact. */
    static String typewriter(String s, int n) {
        StringBuilder out = new StringBuilder();
        int visible = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Codes are checked before the glyph limit, so a code right after the last revealed
            // glyph is still kept. A trailing lone § counts as a glyph.
            if (ch == '§' && i + 1 < s.length()) {
                // a format code costs nothing and stays even if not yet revealed
                out.append(ch).append(s.charAt(i + 1));
                i++;
                continue;
            }
            if (visible >= n) break;
            out.append(ch);
            visible++;
        }
        return out.toString();
    }

    /**
     * Must count the same way as typewriter, or caption timing and reveal fall out of step.
     */
    static int visibleLength(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§' && i + 1 < s.length()) { i++; continue; }
            n++;
        }
        return n;
    }

    /** Draw scaled, horizontally-centred at {@code cx} (top at {@code y}). */
    static void drawCentered(class_332 g, class_327 font, String text,
                             float cx, float y, float scale, double alpha, boolean shadow) {
        int a = (int) Math.round(MathX.clamp01(alpha) * 255);
        // Below 5/255 nothing is drawn.
        if (a < 5) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y, 0.0f);
        g.method_51448().method_22905(scale, scale, 1.0f);
        int width = font.method_1727(text);
        // Centred on the unscaled width; the scale applied before it scales the offset too.
        g.method_51433(font, text, -width / 2, 0, (a << 24) | 0xFFFFFF, shadow);
        g.method_51448().method_22909();
    }
}
