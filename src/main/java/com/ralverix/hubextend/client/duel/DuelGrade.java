package com.ralverix.hubextend.client.duel;

import com.ralverix.hubextend.client.mixins.GameRendererPostInvoker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

/**
 * The HD-2D grade as a post-processing effect on the game renderer, faded in and
 * out through its {@code Strength} uniform.
 */
@Environment(EnvType.CLIENT)
public final class DuelGrade {

    private DuelGrade() {}

    /** The post effect chain. */
    static final class_2960 CHAIN = class_2960.method_60655("hubextend", "shaders/post/duel_hd2d.json");

    /** Our effect is loaded and still installed. */
    private static boolean ours;

    /** {@code System.currentTimeMillis()} of the last failed load — retried
     * after a 10 s cooldown. */
    private static long failedAt;

    /**
     * Fade amount in [0, 1]; it is uploaded as the Strength uniform.
     */
    private static float strength;
    private static long last;

    /** Active duel, effects enabled by the server and the user, intro over. */
    private static boolean wanted() {
        // The grade is wanted only from 2.6 s after the duel start.
        return DuelClient.active && DuelClient.serverFx && DuelClient.userFx
                && System.currentTimeMillis() - DuelClient.startAt > 2600;
    }

    /** Once per client tick: load when wanted, unload when gone. */
    static void tick() {
        class_310 mc = class_310.method_1551();
        // With no world, the chain is dropped at once without fading.
        if (mc.field_1687 == null) {
            if (ours) unload();
            return;
        }
        if (wanted() && !ours) ensure(mc);
        // Let the strength fade out before dropping the effect.
        if (!wanted() && ours && strength <= 0.01f) unload();
    }

    /** A fresh duel always begins ungraded. */
    static void reset() {
        strength = 0;
        unload();
    }

    /**
     * Called once per frame with the camera and the two focus points: eases the
     * {@code Strength} fade and, while our chain is installed, uploads every
     * uniform the effect reads.
     */
    static void frame(class_243 cam, class_243 mine, class_243 foe) {
        long now = System.currentTimeMillis();
        float dt = last == 0 ? 0.016f : Math.min(0.1f, (now - last) / 1000f);
        last = now;
        float target = wanted() ? 1f : 0f;
        // Strength eases even while the chain is not installed, so it may already be partway up
        // when the chain loads.
        strength += (target - strength) * (1f - (float) Math.exp(-dt * 2.2f));
        if (!ours) return;

        class_310 mc = class_310.method_1551();
        class_279 pc = mc.field_1773.method_3183();
        // Another chain, or none, replacing ours is detected by comparing ids.
        if (pc == null || !CHAIN.toString().equals(pc.method_1260())) {
            ours = false; // swapped out from under us — re-open next tick
            return;
        }

        // Focus range spans the nearer and farther of the two points.
        double dMine = cam.method_1022(mine);
        double dFoe = cam.method_1022(foe);
        // Near sits 1.6 in front of the nearer point, at least 1; far sits 3 past the farther.
        // Distances 5 and 12 give 3.4 and 15.
        float near = (float) Math.max(1.0, Math.min(dMine, dFoe) - 1.6);
        float far = (float) (Math.max(dMine, dFoe) + 3.0);
        // Pixel size scales with the window height; painted scenes use a finer
        // step and softer effects.
        boolean painted = DuelScene.active();
        // A 1080-high window gives a pixel size of 1 in painted scenes and 3 otherwise.
        float px = painted ? Math.max(1f, Math.round(mc.method_22683().method_4506() / 1080f))
                : Math.max(1f, Math.round(mc.method_22683().method_4506() / 360f));
        try {
        pc.method_57799("Strength", strength);
        pc.method_57799("PixelSize", px);
        pc.method_57799("FocusNear", near);
        pc.method_57799("FocusFar",  far);
        pc.method_57799("Near",  0.05f);
        pc.method_57799("Far",   mc.field_1773.method_32796());
        pc.method_57799("Dof",   painted ? 0.3f : 1f);
        pc.method_57799("Outline", painted ? 0.35f : 1f);
        pc.method_57799("Bloom", painted ? 0.5f : 1f);
        // Clock wrapped to [0, 100) s to keep the float small.
        pc.method_57799("Clock", now % 100_000 / 1000f);
        } catch (Throwable ignored) {
            // A failed uniform upload only skips this frame's values.
        }
    }

    private static void ensure(class_310 mc) {
        class_757 gr = mc.field_1773;
        class_279 pc = gr.method_3183();
        // A chain with our id that is already installed is adopted without reloading.
        if (pc != null && CHAIN.toString().equals(pc.method_1260())) {
            ours = true;
            return;
        }
        long now = System.currentTimeMillis();
        if (now - failedAt < 10_000) return; // cooling down after a failure
        try {
            ((GameRendererPostInvoker) gr).hubextend$loadEffect(CHAIN);
        } catch (Throwable t) {
            failedAt = now;
            System.err.println("[HubExtend] duel: the HD-2D shader didn't load: " + t);
            return;
        }
        pc = gr.method_3183();
        if (pc != null && CHAIN.toString().equals(pc.method_1260())) {
            ours = true;
            return;
        }
        failedAt = now; // not installed — back off instead of retrying every tick
    }

    private static void unload() {
        // Nothing happens unless our chain is marked installed.
        if (!ours) return;
        ours = false;
        // Only clear OUR effect off the renderer — never someone else's.
        try {
            class_310 mc = class_310.method_1551();
            class_279 pc = mc.field_1773.method_3183();
            if (pc != null && CHAIN.toString().equals(pc.method_1260()))
                mc.field_1773.method_3167(mc.method_1560());
        } catch (Throwable ignored) {}
    }
}
