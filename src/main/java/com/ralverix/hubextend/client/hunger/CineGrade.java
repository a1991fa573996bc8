/*
 * Drives a full-screen post-processing chain that grades the picture in a named style and overlays
 * short impact pulses and colour flashes. Callers start effects through play, impact and flash,
 * which only record parameters and timestamps in static fields. tick must run regularly: it loads
 * the chain while any of those timers or a preload window is live, and unloads it once all have
 * expired. frame runs each rendered frame and, while our chain is active, turns the timestamps
 * into fade and pulse values and writes them with the current style's fields as shader uniforms.
 * All state is static and shared, so a new play replaces the running grade instead of stacking
 * with it.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.mixins.GameRendererPostInvoker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

/** Cinematic post-processing (assets/hubextend/shaders/post/hunger_cine.json).
 *  Styled grades plus whole-frame moments (impacts/flashes) render through
 *  one post chain that is loaded only while something is active. */
@Environment(EnvType.CLIENT)
public final class CineGrade {

    /**
     * Holds the parameter set for one grade. Every setter returns this, so the presets in the
     * static block are each built as a single call chain, and fields a preset never sets keep the
     * defaults shown.
     */
    @Environment(EnvType.CLIENT)
    static final class Style {
        float sat = 1f, contrast = 1f, bright = 0f;
        float tr = 1f, tg = 1f, tb = 1f, tintMix = 0f, keep = 0f;
        float vignette = 0f, vr = 0f, vg = 0f, vb = 0f;
        float aberr = 0f, wobble = 0f, scan = 0f, poster = 0f, grain = 0f;
        float invert = 0f, hue = 0f, zoom = 0f;
        boolean volt, glitch;
        /**
         * Only the style's default accent: play uses it when given a negative accentRgb and
         * otherwise ignores it.
         */
        int accent = 0xFFFFFF;

        Style sat(float v) { sat = v; return this; }
        Style contrast(float v) { contrast = v; return this; }
        Style bright(float v) { bright = v; return this; }
        /**
         * Splits a packed 0xRRGGBB colour into channels in [0, 1]. For example, 0xFF8000 gives
         * tr=1, tg=128/255≈0.502 and tb=0, and the masks drop any bits above the low 24.
         */
        Style tint(int rgb, float mix) {
            tr = ((rgb >> 16) & 255) / 255f; tg = ((rgb >> 8) & 255) / 255f;
            tb = (rgb & 255) / 255f; tintMix = mix; return this;
        }
        /**
         * Sets both the keep amount and the style's default accent in one call.
         */
        Style keep(int rgb, float v) { accent = rgb; keep = v; return this; }
        Style vignette(float v, int rgb) {
            vignette = v; vr = ((rgb >> 16) & 255) / 255f; vg = ((rgb >> 8) & 255) / 255f;
            vb = (rgb & 255) / 255f; return this;
        }
        Style aberr(float v) { aberr = v; return this; }
        Style wobble(float v) { wobble = v; return this; }
        Style scan(float v) { scan = v; return this; }
        Style poster(float v) { poster = v; return this; }
        Style grain(float v) { grain = v; return this; }
        Style invert(float v) { invert = v; return this; }
        Style hue(float v) { hue = v; return this; }
        Style zoom(float v) { zoom = v; return this; }
        /**
         * Both flags can only be switched on; frame reads them to add the keyed flicker (volt) and
         * the time-varying aberration (glitch).
         */
        Style volt() { volt = true; return this; }
        Style glitch() { glitch = true; return this; }
    }

    /**
     * Filled once in the static block with lowercase keys, so style() matches names in any case
     * because it lowercases its input first.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();

    /**
     * Resolves a name case-insensitively; a null or unknown name falls back to the "noir" preset.
     */
    static Style style(String name) {
        Style s = name == null ? null : STYLES.get(name.toLowerCase(Locale.ROOT));
        return s != null ? s : STYLES.get("noir");
    }

    /**
     * The running grade, or null when none; strength() sets it back to null once the fade-out has
     * reached zero.
     */
    private static Style cur;
    /**
     * Accent used by frame; it is set by play and may differ from cur.accent.
     */
    private static int accent = 0xFFFFFF;
    private static float peak = 0f;
    /**
     * inAt is an epoch-millisecond start time. The durations start at 1 and play clamps them to at
     * least 1, so the divisions in strength() never divide by zero.
     */
    private static long inAt, inMs = 1;
    /**
     * holdUntil is an absolute timestamp on the same clock, while outMs is a duration.
     */
    private static long holdUntil, outMs = 1;
    /**
     * The value -1 means nothing is pending; impactValue and flashValue write -1 back once their
     * windows end.
     */
    private static long impactAt = -1, flashAt = -1;
    private static int flashMs = 1;
    /**
     * Kind 2 selects the three-beat stutter in impactValue; any other value gives a single 70 ms
     * pulse.
     */
    private static int impactKind, flashColor = 0xFFFFFF;
    private static float flashPeak;
    /**
     * Kept between frames because frames below the flicker threshold decay the previous value
     * instead of recomputing it.
     */
    private static float flicker;
    /**
     * Time of the last failed load; ensure skips new attempts for 5 seconds after it.
     */
    private static long failedAt;
    private static long keepUntil; // keep the chain loaded until this time
    /**
     * Set by ensure when our chain is confirmed active. It is cleared by unload, and by frame when
     * some other chain has replaced ours.
     */
    private static boolean ours;

    private CineGrade() {}

    /**
     * Starts a grade and replaces any running one; loading the chain is left to the next tick or
     * preload. For example, play("rage", -1, 2f, 300, now + 2000, 500) uses rage's own accent,
     * clamps peak to 1, fades in over 300 ms, holds until now + 2000 and is gone by now + 2500.
     */
    static void play(String styleName, int accentRgb, float peakStrength,
                     int fadeInMs, long holdUntilMs, int fadeOutMs) {
        cur = style(styleName);
        // A negative value means "use the style's accent"; otherwise only the low 24 bits are
        // kept.
        accent = accentRgb >= 0 ? (accentRgb & 0xFFFFFF) : cur.accent;
        peak = Math.max(0f, Math.min(1f, peakStrength));
        inAt = System.currentTimeMillis();
        inMs = Math.max(1, fadeInMs);
        holdUntil = holdUntilMs;
        outMs = Math.max(1, fadeOutMs);
    }

    /**
     * A new call restarts the pulse from its first beat; the on/off value itself is computed per
     * frame in impactValue.
     */
    static void impact(int kind) {
        impactAt = System.currentTimeMillis();
        impactKind = kind;
    }

    /**
     * Strength is not clamped here. The flash decays from it to zero over ms, with ms clamped to
     * at least 1.
     */
    static void flash(int rgb, float strength, int ms) {
        flashAt = System.currentTimeMillis();
        flashColor = rgb & 0xFFFFFF;
        flashPeak = strength;
        flashMs = Math.max(1, ms);
    }

    /** Loads the chain early and keeps it loaded until now + ms. */
    static void preload(int ms) {
        // Taking the max means a shorter preload never cuts an earlier, longer window short. A
        // negative ms counts as 0, which still triggers the immediate load attempt.
        keepUntil = Math.max(keepUntil, System.currentTimeMillis() + Math.max(0, ms));
        load();
    }

    /**
     * True while anything still needs the chain: the grade until its fade-out ends, an impact for
     * 220 ms, a flash for its duration, or a preload window. The 220 ms exceeds the 200 ms after
     * which impactValue clears the impact, so the chain is still loaded when that clearing
     * happens.
     */
    private static boolean busy(long now) {
        return (cur != null && peak > 0f && now <= holdUntil + outMs)
                || (impactAt >= 0 && now - impactAt < 220)
                || (flashAt >= 0 && now - flashAt < flashMs)
                || now < keepUntil;
    }

    // Loads the chain right away when a world is present.
    private static void load() {
        // Every failure is swallowed here, so preload never throws to its caller.
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != null && mc.method_18854()) ensure(mc);
        } catch (Throwable ignored) {}
    }

    /** Loads the chain while anything is active and unloads it once idle. */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        // While busy with a world present, the chain is loaded if we don't already hold it.
        // Because frame drops ours when another chain takes over, a still-busy effect reloads our
        // chain over it on a later tick.
        if (mc.field_1687 != null && busy(now)) { if (!ours) ensure(mc); return; }
        if (ours) unload();
    }

    /**
     * Clears every timer, including the preload window, before unloading; without that the next
     * tick would find busy() true and load the chain again. flicker and failedAt are left as they
     * are.
     */
    static void reset() {
        cur = null; peak = 0f; impactAt = -1; flashAt = -1; keepUntil = 0;
        unload();
    }

    /**
     * Envelope of the grade: a smoothstep fade-in, full strength while holding, a smoothstep
     * fade-out, all multiplied by peak. For example, with inMs 400 and 100 ms after inAt, x=0.25
     * and smooth gives 0.25·0.25·(3−0.5)=0.15625. The fade-in branch is tested first, so it runs
     * its full length even if holdUntil falls inside it.
     */
    private static float strength(long now) {
        if (cur == null || peak <= 0f) return 0f;
        float k;
        // Reached only if the system clock stepped back after play.
        if (now < inAt) return 0f;
        else if (now < inAt + inMs) k = smooth((float) (now - inAt) / inMs);
        else if (now <= holdUntil) k = 1f;
        else k = 1f - smooth((float) (now - holdUntil) / outMs);
        // Dropping cur here makes frame fall back to noir's fields with a strength of 0.
        if (k <= 0f && now > holdUntil) { cur = null; return 0f; }
        return peak * k;
    }

    /**
     * Kind 2 is on for 0–55 ms, off for 55–100 ms and on again for 100–160 ms; other kinds are on
     * for 0–70 ms. The result is a hard 0 or 1 with no easing.
     */
    private static float impactValue(long now) {
        if (impactAt < 0) return 0f;
        long t = now - impactAt;
        if (impactKind == 2) { // stutter beats 55 / 45 / 60ms
            if (t < 55) return 1f; if (t < 100) return 0f;
            if (t < 160) return 1f;
        } else if (t < 70) return 1f;
        // The impact is cleared only once more than 200 ms have passed, and only when frame calls
        // this, since nothing else does.
        if (t > 200) impactAt = -1;
        return 0f;
    }

    /**
     * Quadratic falloff. With flashMs 400 at t=200, k=0.5 and the result is flashPeak·0.25; at
     * t=flashMs the flash clears itself.
     */
    private static float flashValue(long now) {
        if (flashAt < 0) return 0f;
        long t = now - flashAt;
        if (t >= flashMs) { flashAt = -1; return 0f; }
        float k = 1f - (float) t / flashMs;
        return flashPeak * k * k;
    }

    /**
     * Smoothstep 3k²−2k³. The clamp turns ratios outside [0, 1] into 0 or 1, so strength() can
     * pass raw elapsed fractions.
     */
    private static float smooth(float k) {
        k = Math.max(0f, Math.min(1f, k));
        return k * k * (3f - 2f * k);
    }

    /** Per-frame uniform writes while our chain is the active post effect. */
    public static void frame() {
        // Returning early unless we hold the chain keeps these uniform writes off any other active
        // chain.
        if (!ours) return;
        class_310 mc = class_310.method_1551();
        class_279 pc = mc.field_1773.method_3183();
        // The active chain's name no longer matches ours, so we stop claiming it. The next busy
        // tick will try to load ours again.
        if (pc == null || !CHAIN.toString().equals(pc.method_1260())) { ours = false; return; }
        long now = System.currentTimeMillis();
        float s = strength(now);
        float imp = impactValue(now);
        float fl = flashValue(now);
        // With no running grade, noir's fields are written while Strength carries 0.
        Style st = cur != null ? cur : style("noir");
        // The clock wraps every 200 s to stay within 0–200, which keeps float precision at
        // milliseconds; the shader sees a jump at each wrap.
        float clock = (now % 200_000L) / 1000f;
        // The product of three sines stays in [−1, 1]. Above 0.55, flicker jumps to (n−0.55)·2.2,
        // at most 0.45·2.2=0.99. Below it, flicker decays by 0.8 per frame, so how long the tail
        // lasts depends on frame rate.
        if (st.volt) { // keyed flicker: spikes only above 0.55 of the carrier
            double n = Math.sin(clock * 41.0) * Math.sin(clock * 17.3 + 1.1) * Math.sin(clock * 7.7 + 2.3);
            flicker = n > 0.55 ? (float) ((n - 0.55) * 2.2) : flicker * 0.8f;
        } else flicker = 0f;
        float ab = st.aberr;
        // The multiplier ranges from 0.5 to 0.5+1.6=2.1, so a base aberration of 1.0 swings
        // between 0.5 and 2.1.
        if (st.glitch) ab *= 0.5f + (float) Math.abs(Math.sin(clock * 23.0) * Math.sin(clock * 9.1 + 0.7)) * 1.6f;
        try {
            // Style fields go out raw; only this uniform carries the fade envelope from
            // strength().
            pc.method_57799("Strength", s);
            pc.method_57799("Saturation", st.sat);
            pc.method_57799("Contrast", st.contrast);
            pc.method_57799("Brightness", st.bright);
            pc.method_57799("TintR", st.tr);
            pc.method_57799("TintG", st.tg);
            pc.method_57799("TintB", st.tb);
            pc.method_57799("TintMix", st.tintMix);
            // Taken from the accent field set by play, not from the style.
            pc.method_57799("AccentR", ((accent >> 16) & 255) / 255f);
            pc.method_57799("AccentG", ((accent >> 8) & 255) / 255f);
            pc.method_57799("AccentB", (accent & 255) / 255f);
            pc.method_57799("AccentKeep", st.keep);
            pc.method_57799("Vignette", st.vignette);
            pc.method_57799("VigR", st.vr);
            pc.method_57799("VigG", st.vg);
            pc.method_57799("VigB", st.vb);
            pc.method_57799("Aberration", ab);
            pc.method_57799("Wobble", st.wobble);
            pc.method_57799("Scanlines", st.scan);
            pc.method_57799("Posterize", st.poster);
            pc.method_57799("Grain", st.grain);
            // Scaled by grade strength and by the client option, so flicker fades with the grade
            // and disappears when the option is 0.
            pc.method_57799("Flicker", flicker * s * accessibility());
            // Keeps 40% of the flash even when the option is 0 (0.4+0.6·0), and the full flash at
            // 1.
            pc.method_57799("Flash", fl * (0.4f + 0.6f * accessibility()));
            pc.method_57799("FlashR", ((flashColor >> 16) & 255) / 255f);
            pc.method_57799("FlashG", ((flashColor >> 8) & 255) / 255f);
            pc.method_57799("FlashB", (flashColor & 255) / 255f);
            // Impact and zoom blur are scaled fully by the option, unlike the other style values.
            pc.method_57799("Impact", imp * accessibility());
            pc.method_57799("Clock", clock);
            pc.method_57799("Invert", st.invert);
            pc.method_57799("HueShift", st.hue);
            pc.method_57799("ZoomBlur", st.zoom * accessibility());
        } catch (Throwable ignored) {} // a bad uniform must never crash the frame
    }

    /**
     * Our chain's identity. Its string form is compared with the active chain's name (method_1260)
     * to tell whether the active chain is ours.
     */
    static final class_2960 CHAIN = class_2960.method_60655("hubextend", "shaders/post/hunger_cine.json");

    /**
     * Reclaims our chain if it is already active; otherwise tries to load it. After a thrown load
     * or a load that didn't install our chain, attempts within the next 5 s return null without
     * trying, so a broken chain is not reloaded every tick. Current callers ignore the return
     * value.
     */
    private static class_279 ensure(class_310 mc) {
        class_757 gr = mc.field_1773;
        class_279 active = gr.method_3183();
        if (active != null && CHAIN.toString().equals(active.method_1260())) { ours = true; return active; }
        long now = System.currentTimeMillis();
        if (now - failedAt < 5000) return null;
        try {
            ((GameRendererPostInvoker) (Object) gr).hubextend$loadEffect(CHAIN);
        } catch (Throwable t) { failedAt = now; return null; }
        active = gr.method_3183();
        // A load that returns normally still has to be checked, because the active chain may not
        // be ours afterwards.
        if (active != null && CHAIN.toString().equals(active.method_1260())) { ours = true; return active; }
        failedAt = now;
        return null;
    }

    private static void unload() {
        // ours is cleared before the restore, so frame stops writing uniforms even if the restore
        // throws.
        if (!ours) return;
        ours = false;
        try {
            class_310 mc = class_310.method_1551();
            class_279 active = mc.field_1773.method_3183();
            // The restore happens only if the active chain is still ours, so a chain installed
            // elsewhere is left in place.
            if (active != null && CHAIN.toString().equals(active.method_1260()))
                mc.field_1773.method_3167(mc.method_1560()); // restore the camera entity's default effect
        } catch (Throwable ignored) {}
    }

    /** Client option in [0, 1] scaling flicker, flash, impact and zoom blur. */
    private static float accessibility() {
        // A missing value or any exception yields 1, meaning full effect intensity; other values
        // are clamped to [0, 1].
        try {
            Double v = class_310.method_1551().field_1690.method_42453().method_41753();
            return v == null ? 1f : (float) Math.max(0.0, Math.min(1.0, v.doubleValue()));
        } catch (Throwable t) { return 1f; }
    }

    static {
        // Presets are registered when the class loads. Each keep(...) also sets that preset's
        // default accent; presets without keep default to white.
        STYLES.put("mono", new Style().sat(0f).contrast(1.4f).bright(-0.02f)
                .vignette(0.6f, 0x000000).grain(0.4f));
        // This preset is the fallback in style() and is what frame reads when no grade is running.
        // Removing or renaming it makes style() return null, and frame would then throw when it
        // reads st.volt outside its try block.
        STYLES.put("noir", new Style().sat(0f).contrast(1.32f).bright(-0.02f).keep(0xFF4A1A, 1f)
                .vignette(0.62f, 0x000000).aberr(0.15f).grain(0.28f));
        STYLES.put("phantom", new Style().sat(0f).contrast(1.3f).bright(-0.04f).keep(0x9B5CFF, 1f)
                .vignette(0.72f, 0x0A0014).aberr(0.25f).wobble(0.35f).grain(0.25f));
        STYLES.put("rage", new Style().sat(0f).contrast(1.38f).keep(0xFF2A2A, 1f)
                .vignette(0.68f, 0x220000).aberr(0.22f).grain(0.3f));
        STYLES.put("comic", new Style().sat(0f).contrast(1.65f)
                .vignette(0.45f, 0x000000).poster(0.6f).grain(0.15f));
        STYLES.put("diabolic", new Style().sat(0.05f).contrast(1.35f).bright(-0.05f).keep(0xB06BFF, 1f)
                .vignette(0.75f, 0x100018).aberr(0.3f).wobble(0.4f).grain(0.3f));
        STYLES.put("inferno", new Style().sat(1.35f).contrast(1.22f).bright(0.02f)
                .tint(0xFF8C3A, 0.38f).vignette(0.55f, 0x3A0800).aberr(0.2f).wobble(0.35f).grain(0.1f));
        STYLES.put("blaze", new Style().sat(1.5f).contrast(1.15f).bright(0.03f)
                .tint(0xFF9A4A, 0.22f).vignette(0.42f, 0x300A00).wobble(0.3f));
        STYLES.put("sun", new Style().sat(1.25f).contrast(1.1f).bright(0.08f)
                .tint(0xFFD670, 0.32f).vignette(0.38f, 0x402000).wobble(0.25f));
        STYLES.put("tide", new Style().sat(0.85f).contrast(1.12f)
                .tint(0x5AC8FF, 0.38f).vignette(0.48f, 0x001830).wobble(0.5f));
        STYLES.put("glacier", new Style().sat(0.35f).contrast(1.2f).bright(0.05f)
                .tint(0xB8E4FF, 0.45f).vignette(0.42f, 0xD8F0FF).grain(0.1f));
        // Presets that call volt() get the keyed flicker in frame, and that flicker is scaled by
        // both grade strength and the client option.
        STYLES.put("volt", new Style().sat(0.5f).contrast(1.45f).bright(0.03f)
                .tint(0xFFF070, 0.25f).keep(0xFFD23F, 0.7f)
                .vignette(0.5f, 0x0B0B00).aberr(0.8f).scan(0.25f).grain(0.15f).volt());
        STYLES.put("psyvolt", new Style().sat(0.8f).contrast(1.25f).tint(0xFF73E6, 0.3f)
                .keep(0xFFD23F, 0.5f).vignette(0.5f, 0x1A0020).aberr(0.6f).wobble(0.5f).volt());
        STYLES.put("chrome", new Style().sat(0.25f).contrast(1.42f).bright(0.02f)
                .tint(0xB4D8FF, 0.3f).keep(0xF95587, 0.6f)
                .vignette(0.5f, 0x000814).aberr(0.35f).grain(0.1f));
        STYLES.put("dune", new Style().sat(0.45f).contrast(1.25f)
                .tint(0xFFCC80, 0.45f).vignette(0.55f, 0x2A1600).wobble(0.2f).grain(0.3f));
        STYLES.put("primal", new Style().sat(0.5f).contrast(1.3f)
                .tint(0xFFC070, 0.45f).vignette(0.6f, 0x1A0F00).grain(0.45f));
        STYLES.put("pastel", new Style().sat(1.25f).contrast(1.05f).bright(0.05f)
                .tint(0xFFB4DC, 0.3f).vignette(0.35f, 0x300018));
        STYLES.put("toxic", new Style().sat(0.6f).contrast(1.2f)
                .tint(0x9CFF80, 0.4f).keep(0xB04FD6, 0.6f)
                .vignette(0.55f, 0x0A1400).wobble(0.3f).grain(0.15f));
        STYLES.put("smog", new Style().sat(0.35f).contrast(1.1f).bright(-0.03f)
                .tint(0xA8D870, 0.45f).vignette(0.7f, 0x0A1000).wobble(0.5f).grain(0.25f));
        STYLES.put("stone", new Style().sat(0.4f).contrast(1.3f)
                .tint(0xF2CC9A, 0.4f).vignette(0.55f, 0x1A1208).grain(0.3f));
        STYLES.put("evolve", new Style().sat(0.18f).contrast(1.12f).bright(0.1f)
                .tint(0xF2F6FF, 0.42f).vignette(0.5f, 0xFFFFFF).wobble(0.18f).grain(0.04f));
        STYLES.put("link", new Style().sat(0.08f).contrast(1.28f).bright(-0.03f)
                .keep(0x9B5CFF, 0.95f).vignette(0.7f, 0x02020A)
                .aberr(0.9f).wobble(0.75f).grain(0.14f));
        STYLES.put("moonlit", new Style().sat(0.55f).contrast(1.12f).bright(0.04f)
                .tint(0xD9CCFF, 0.38f).keep(0xF5A6E3, 0.8f)
                .vignette(0.48f, 0x150A2E).wobble(0.2f).grain(0.06f));
        STYLES.put("titan", new Style().sat(0.3f).contrast(1.45f).bright(-0.03f)
                .tint(0xD2A878, 0.42f).vignette(0.66f, 0x140A02)
                .aberr(0.25f).grain(0.38f));
        STYLES.put("nurse", new Style().sat(1.15f).contrast(1.05f).bright(0.1f)
                .tint(0xFFC6DD, 0.42f).vignette(0.45f, 0xFFF0F6).wobble(0.15f));
        // The invert amount is written as the Invert uniform, unscaled by the client option.
        STYLES.put("mirror", new Style().sat(0.55f).contrast(1.2f)
                .keep(0x5AB4FF, 1f).invert(0.92f).vignette(0.5f, 0x000010)
                .aberr(0.6f).grain(0.1f));
        STYLES.put("paint", new Style().sat(1.5f).contrast(1.15f).bright(0.02f)
                .poster(0.55f).hue(0.85f).vignette(0.35f, 0x101010).grain(0.08f));
        // Zoom values are multiplied by the client option in frame, so this preset's zoom blur
        // shrinks as that option decreases.
        STYLES.put("swarm", new Style().sat(0.7f).contrast(1.25f)
                .tint(0xE6FF8A, 0.3f).keep(0xFFD23F, 0.6f)
                .zoom(0.9f).vignette(0.5f, 0x141800).aberr(0.35f));
        STYLES.put("magnet", new Style().sat(0.15f).contrast(1.4f)
                .keep(0xFF3B3B, 1f).tint(0xB8C8FF, 0.25f)
                .scan(0.3f).aberr(0.55f).vignette(0.55f, 0x050812));
        STYLES.put("abyss", new Style().sat(0f).contrast(1.55f).bright(-0.1f)
                .keep(0xFFD23F, 1f).vignette(0.88f, 0x000000)
                .wobble(0.5f).grain(0.3f));
        STYLES.put("prowl", new Style().sat(0f).contrast(1.45f).bright(-0.06f)
                .keep(0x9CFF57, 1f).vignette(0.85f, 0x05000A)
                .aberr(0.2f).grain(0.35f).zoom(0.25f));
        STYLES.put("stampede", new Style().sat(0.12f).contrast(1.55f)
                .tint(0xE8F4FF, 0.3f).keep(0xFFF04A, 1f)
                .scan(0.2f).aberr(0.75f).vignette(0.55f, 0x000000).volt());
        STYLES.put("drill", new Style().sat(0.4f).contrast(1.3f)
                .tint(0xE0B070, 0.4f).keep(0xFF3B3B, 0.5f)
                .zoom(0.6f).vignette(0.6f, 0x1A0E00).grain(0.3f));
        STYLES.put("desert", new Style().sat(0.45f).contrast(1.3f)
                .tint(0xFFB070, 0.5f).keep(0xFF2E2E, 0.7f)
                .vignette(0.72f, 0x2A0A00).wobble(0.35f).grain(0.3f));
        STYLES.put("fortress", new Style().sat(0.4f).contrast(1.28f)
                .tint(0xE8D2A0, 0.42f).keep(0xFF8A3D, 0.6f)
                .poster(0.3f).vignette(0.6f, 0x1A1208).grain(0.2f));
        STYLES.put("gears", new Style().sat(0.08f).contrast(1.45f).bright(0.02f)
                .keep(0x7FD6FF, 1f).tint(0xD0D8E8, 0.25f)
                .scan(0.18f).aberr(0.3f).vignette(0.55f, 0x050810));
        STYLES.put("cannon", new Style().sat(0.22f).contrast(1.35f).bright(0.03f)
                .keep(0xFF6A2A, 1f).tint(0xFFD9A0, 0.22f)
                .vignette(0.6f, 0x200800).aberr(0.55f).zoom(0.3f));
        STYLES.put("soulfire", new Style().sat(0f).contrast(1.4f).bright(-0.04f)
                .keep(0x6E5CFF, 1f).vignette(0.78f, 0x05001A)
                .wobble(0.45f).grain(0.25f).aberr(0.3f));
        STYLES.put("overcharge", new Style().sat(0.9f).contrast(1.22f).bright(0.05f)
                .tint(0xCCFF66, 0.35f).keep(0xFFE14A, 0.7f)
                .vignette(0.5f, 0x0A1400).aberr(0.5f).volt());
        STYLES.put("tempest", new Style().sat(0.35f).contrast(1.25f)
                .tint(0xA8E0FF, 0.4f).keep(0xFFD23F, 0.6f)
                .wobble(0.7f).vignette(0.6f, 0x001428).aberr(0.6f).volt());
        STYLES.put("rewind", new Style().sat(0f).contrast(1.2f).bright(0.02f)
                .tint(0xFFD9A0, 0.62f).keep(0xB28BFF, 0.8f).vignette(0.72f, 0x1A0F00)
                .grain(0.5f).wobble(0.25f).scan(0.15f));
        STYLES.put("alloy", new Style().sat(0.2f).contrast(1.45f)
                .tint(0xC8D6FF, 0.3f).keep(0xFFD23F, 0.85f)
                .aberr(0.5f).scan(0.2f).vignette(0.55f, 0x000814).volt());
        STYLES.put("skyforge", new Style().sat(0.3f).contrast(1.3f)
                .tint(0xB4C8FF, 0.35f).keep(0xE0453F, 0.75f)
                .wobble(0.3f).vignette(0.5f, 0x0A0F1E).zoom(0.35f));
        STYLES.put("eclipse", new Style().sat(0.1f).contrast(1.5f).bright(-0.15f)
                .tint(0x5060C0, 0.45f).keep(0xFFE9A8, 1f)
                .vignette(0.92f, 0x000005).grain(0.2f));
        STYLES.put("solar", new Style().sat(1.3f).contrast(1.15f).bright(0.12f)
                .tint(0xFFB347, 0.5f).vignette(0.6f, 0xFF8800).wobble(0.3f));
        STYLES.put("venom", new Style().sat(0.3f).contrast(1.3f)
                .tint(0x6BFF9E, 0.3f).keep(0xFF3B9A, 0.8f)
                .vignette(0.7f, 0x0A1A00).wobble(0.4f).grain(0.15f));
        STYLES.put("bloom", new Style().sat(1.3f).contrast(1.08f).bright(0.06f)
                .tint(0x9CFF80, 0.35f).vignette(0.45f, 0x0F2A00).wobble(0.25f));
        STYLES.put("rag", new Style().sat(0f).contrast(1.5f).bright(-0.08f)
                .keep(0xF2D84A, 1f).vignette(0.85f, 0x0A0500)
                .grain(0.5f).wobble(0.3f).scan(0.12f));
        STYLES.put("seraph", new Style().sat(0.8f).contrast(1.05f).bright(0.14f)
                .tint(0xFFF2C2, 0.45f).keep(0xFF4F6E, 0.4f)
                .vignette(0.5f, 0xFFFFFF).wobble(0.15f));
        STYLES.put("gale", new Style().sat(0.6f).contrast(1.2f)
                .tint(0xD8ECFF, 0.35f).vignette(0.45f, 0x0A1420)
                .wobble(0.6f).zoom(0.5f).aberr(0.3f));
        STYLES.put("bell", new Style().sat(0.25f).contrast(1.4f)
                .tint(0x9FD8E0, 0.4f).keep(0x2FB5A8, 0.9f)
                .vignette(0.6f, 0x001010).wobble(0.35f).scan(0.1f));
        STYLES.put("quake", new Style().sat(0.5f).contrast(1.35f)
                .tint(0xC89A60, 0.45f).vignette(0.6f, 0x1A0D00)
                .wobble(0.5f).grain(0.25f).zoom(0.2f));
        STYLES.put("riptide", new Style().sat(0.7f).contrast(1.35f)
                .tint(0x6FB8FF, 0.4f).vignette(0.55f, 0x001830)
                .wobble(0.6f).aberr(0.3f));
        STYLES.put("prism", new Style().sat(1.4f).contrast(1.15f)
                .hue(0.35f).tint(0xB8E0FF, 0.2f).aberr(0.9f)
                .vignette(0.4f, 0x100020).poster(0.15f));
        // No contrast is set here, so this preset keeps the default of 1.
        STYLES.put("cotton", new Style().sat(0.8f).bright(0.12f)
                .tint(0xF4FFE8, 0.45f).keep(0x7BD66B, 0.6f)
                .vignette(0.5f, 0xFFFFFF).wobble(0.3f));
        STYLES.put("bull", new Style().sat(0.6f).contrast(1.4f)
                .tint(0xFFB070, 0.35f).keep(0xFF3B3B, 0.5f)
                .vignette(0.6f, 0x200800).zoom(0.4f).grain(0.25f));
        STYLES.put("perish", new Style().sat(0f).contrast(1.45f).bright(-0.05f)
                .tint(0xB0A0FF, 0.25f).keep(0xF0F0FF, 0.8f)
                .vignette(0.85f, 0x0A0012).grain(0.45f).wobble(0.4f)
                .invert(0.12f));
        STYLES.put("aura", new Style().sat(0.12f).contrast(1.35f)
                .tint(0xC8E0FF, 0.2f).keep(0x4FA8FF, 1f)
                .vignette(0.65f, 0x000814).aberr(0.3f).wobble(0.35f).grain(0.12f));
        STYLES.put("sandstorm", new Style().sat(0.35f).contrast(1.35f)
                .tint(0xD8B070, 0.55f).keep(0x7FD06F, 0.6f)
                .vignette(0.75f, 0x1A0E00).wobble(0.45f).grain(0.6f));
        STYLES.put("leviathan", new Style().sat(0.6f).contrast(1.4f).bright(-0.06f)
                .tint(0x3A7BD5, 0.45f).keep(0xFF4040, 0.6f)
                .vignette(0.7f, 0x000A20).wobble(0.65f).aberr(0.35f));
        STYLES.put("dawnwing", new Style().sat(1.15f).contrast(1.1f).bright(0.08f)
                .tint(0xFFC27A, 0.35f).vignette(0.45f, 0x301000)
                .wobble(0.25f).zoom(0.3f));
        STYLES.put("crimson", new Style().sat(0f).contrast(1.5f)
                .tint(0xC8C8D8, 0.15f).keep(0xE02A2A, 1f)
                .vignette(0.7f, 0x000000).aberr(0.4f).zoom(0.45f)
                .grain(0.2f));
        STYLES.put("sacredfire", new Style().sat(1.4f).contrast(1.2f).bright(0.06f)
                .tint(0xFFB040, 0.42f).keep(0xFF5A2A, 0.4f)
                .vignette(0.5f, 0x401000).wobble(0.4f));
        STYLES.put("newmoon", new Style().sat(0f).contrast(1.55f).bright(-0.12f)
                .keep(0xFFE14A, 1f).vignette(0.9f, 0x00000A)
                .grain(0.3f).invert(0.08f));
        STYLES.put("slumber", new Style().sat(0.7f).contrast(1.05f).bright(0.04f)
                .tint(0xA8C8FF, 0.4f).vignette(0.6f, 0x0A1030)
                .wobble(0.2f).grain(0.1f).poster(0.2f));
        STYLES.put("ruin", new Style().sat(0.1f).contrast(1.5f).bright(-0.08f)
                .tint(0x3A1A5A, 0.3f).keep(0xB04FD6, 0.9f)
                .vignette(0.85f, 0x0A0014).aberr(0.6f).wobble(0.4f)
                .grain(0.3f));
        STYLES.put("wisp", new Style().sat(0.2f).contrast(1.35f).bright(-0.05f)
                .tint(0x6040A0, 0.25f).keep(0x8A5CFF, 1f)
                .vignette(0.8f, 0x08001A).wobble(0.6f).grain(0.2f));
        // glitch() appears on this preset only, enabling the time-varying aberration in frame; its
        // base of 1.0 swings between 0.5 and 2.1.
        STYLES.put("glitch", new Style().sat(1.2f).contrast(1.15f)
                .tint(0x99FFFF, 0.15f).vignette(0.4f, 0x001010)
                .aberr(1.0f).scan(0.6f).poster(0.45f).grain(0.2f).glitch());
    }
}
