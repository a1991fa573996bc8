package com.ralverix.hubextend.client.movecast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * CLIENT-SIDE billboard health bar that floats above the locked target, drawn in world space —
 * the in-world counterpart to the top-center {@link MoveCastHud} panel.
 */
@Environment(EnvType.CLIENT)
public final class TargetHealthBar {

    private static final class_2960 FRAME = class_2960.method_60655("hubextend", "textures/gui/hpbar_frame.png");
    private static final class_2960 FILL  = class_2960.method_60655("hubextend", "textures/gui/hpbar_fill.png");

    /**
     * The 92-pixel frame is about 2.1 blocks wide.
     */
    private static final float SCALE = 0.023f;   // world units per frame pixel
    private static final float HALF_W = 46f;      // frame half-width, frame pixels
    private static final float HALF_H = 5.5f;     // frame half-height, frame pixels
    private static final float INSET  = 1.5f;     // fill inset inside the frame, frame pixels

    private static final double MAX_DIST = 48.0;  // hide the bar beyond this, blocks
    private static final int LIGHT = 15728880;    // always full-bright

    private TargetHealthBar() {}

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(TargetHealthBar::onRender);
    }

    private static void onRender(WorldRenderContext ctx) {
        if (!TargetLockRenderer.hasTarget()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1297 ent = mc.field_1687.method_8469(TargetLockRenderer.targetId());
        if (!(ent instanceof class_1309 le) || !ent.method_5805()) return;

        class_4587 ms = ctx.matrixStack();
        if (ms == null) return;

        class_243 cam = ctx.camera().method_19326();
        // Partial-tick fraction, used to blend the previous and current positions so the bar
        // doesn't stutter between ticks.
        float td = mc.method_60646().method_60637(false);

        // Tick-interpolated entity world position, lifted just above the head.
        double ex = class_3532.method_16436(td, ent.field_6038, ent.method_23317());
        double ey = class_3532.method_16436(td, ent.field_5971, ent.method_23318());
        double ez = class_3532.method_16436(td, ent.field_5989, ent.method_23321());
        double topY = ey + ent.method_17682() + 0.55;

        // Offsets are relative to the camera, because the stack is translated from the camera
        // position.
        double dx = ex - cam.field_1352, dy = topY - cam.field_1351, dz = ez - cam.field_1350;
        // Compares squared distances: 48² = 2304.
        if (dx * dx + dy * dy + dz * dz > MAX_DIST * MAX_DIST) return;

        float maxH = Math.max(1f, le.method_6063());
        float hp = le.method_6032() / maxH;
        if (hp < 0f) hp = 0f;
        if (hp > 1f) hp = 1f;

        ms.method_22903();
        try {
            ms.method_22904(dx, dy, dz);
            // Always face the camera (full billboard, including pitch).
            ms.method_22907(ctx.camera().method_23767());
            // Negative X and Y let the quad use y-down coordinates while appearing upright and
            // unmirrored to the camera.
            ms.method_22905(-SCALE, -SCALE, SCALE);

            Matrix4f mat = ms.method_23760().method_23761();
            class_4597 cons = ctx.consumers();
            if (cons == null) return; // nothing renderable this frame — must still reach the pop

            // Frame (full bar, drawn first).
            class_1921 frameRt = class_1921.method_23028(FRAME);
            quad(mat, cons.getBuffer(frameRt), -HALF_W, -HALF_H, HALF_W, HALF_H, 0f, 0f, 1f, 1f, 0xFFFFFFFF);
            // Flushing after each quad keeps the frame under the fill.
            flush(cons, frameRt);

            // Fill — masked to hp fraction along X, UV-cropped to the same fraction.
            float fx0 = -HALF_W + INSET, fx1 = HALF_W - INSET;
            // Example at hp 0.5: fx0 = -44.5 and fx1 = 44.5, so the fill ends at 0. U is cropped
            // to the same 0.5, so the texture is cut rather than squeezed.
            float fillRight = fx0 + (fx1 - fx0) * hp;
            float fh = HALF_H - INSET;
            class_1921 fillRt = class_1921.method_23028(FILL);
            quad(mat, cons.getBuffer(fillRt), fx0, -fh, fillRight, fh, 0f, 0f, hp, 1f, hpColor(hp));
            flush(cons, fillRt);
        } catch (Throwable ignored) {
            // a failed draw just skips this frame
        } finally {
            // Always pairs with the push, including on the early return and on exceptions.
            ms.method_22909();
        }
    }

    /** One textured quad in quad-order vertices, full-bright, tinted with {@code argb}. */
    private static void quad(Matrix4f m, class_4588 vc, float x0, float yTop, float x1, float yBot,
                             float u0, float v0, float u1, float v1, int argb) {
        // Unpacks the 0xAARRGGBB tint into per-channel bytes.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        vc.method_22918(m, x0, yTop, 0f).method_1336(r, g, b, a).method_22913(u0, v0).method_60803(LIGHT);
        vc.method_22918(m, x0, yBot, 0f).method_1336(r, g, b, a).method_22913(u0, v1).method_60803(LIGHT);
        vc.method_22918(m, x1, yBot, 0f).method_1336(r, g, b, a).method_22913(u1, v1).method_60803(LIGHT);
        vc.method_22918(m, x1, yTop, 0f).method_1336(r, g, b, a).method_22913(u1, v0).method_60803(LIGHT);
    }

    /** Commit the buffered quad if this consumer is an immediate buffer source. */
    private static void flush(class_4597 cons, class_1921 rt) {
        // Other consumer types are left to flush on their own schedule.
        if (cons instanceof class_4597.class_4598 bs) bs.method_22994(rt);
    }

    /** HP color ramp (green → lime → orange → red). */
    private static int hpColor(float hp) {
        // Thresholds are strict: exactly 50% is already lime, and 12% or less is red.
        if (hp > 0.5f) return 0xFF62E24B;   // green
        if (hp > 0.25f) return 0xFFB4DC3C;  // lime
        if (hp > 0.12f) return 0xFFF0963C;  // orange
        return 0xFFE63C32;                  // red
    }
}
