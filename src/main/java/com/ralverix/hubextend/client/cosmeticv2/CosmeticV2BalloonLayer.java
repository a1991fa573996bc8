/*
 * Draws the BALLOON cosmetic. It finds the hand point in the layer's drawing space, places the
 * item at an offset from it along the string, optionally draws the string as short line segments,
 * and renders the item with time-driven bob, spin and tilt. The item and transform are read from
 * ClientCosmeticsV2 each frame, so a new sync or config packet shows on the next frame. Every
 * animated term, including the drag tilt from horizontal movement, is multiplied by sway, leaving
 * only the authored offsets and rotations at sway 0.
 */
package com.ralverix.hubextend.client.cosmeticv2;

import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Matrix4f;

/**
 * Balloon cosmetic: a string from the player's hand up to a floating rendered
 * item. Everything physical is data driven through the BALLOON transform:
 * anchor-to-anchor = stringLength (+ y), and sway/scale/rotations tune the
 * sway animation (a sway of 0 freezes the balloon in its authored pose).
 */
@Environment(EnvType.CLIENT)
public class CosmeticV2BalloonLayer extends class_3887<class_742, class_591<class_742>> {

    /**
     * STRING_SEGMENTS is the number of straight pieces in the string, STRING_SAG is the y added at
     * its middle, TILT and SPIN are sway amplitudes in degrees, FLOAT_AMOUNT is the bob amplitude,
     * and DRAG_DEGREES/DRAG_MAX scale and cap the movement tilt.
     */
    private static final int STRING_SEGMENTS = 12;
    private static final float STRING_SAG = 0.09F;
    private static final float TILT_DEGREES = 9.0F;
    private static final float SPIN_DEGREES = 14.0F;
    private static final float FLOAT_AMOUNT = 0.07F;
    private static final float DRAG_DEGREES = 190.0F;
    private static final float DRAG_MAX = 32.0F;
    /**
     * The string colour; each vertex uses it with alpha 255.
     */
    private static final int STRING_R = 232;
    private static final int STRING_G = 232;
    private static final int STRING_B = 232;

    public CosmeticV2BalloonLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffer, int light, class_742 player,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Nothing is drawn while method_5767 is true or the BALLOON slot is empty.
        if (player.method_5767()) {
            return;
        }
        class_1799 stack = ClientCosmeticsV2.equipped(player.method_5667(), CosmeticV2Slot.BALLOON);
        if (stack.method_7960()) {
            return;
        }
        CosmeticV2Transform t = ClientCosmeticsV2.transformFor(player.method_5667(), CosmeticV2Slot.BALLOON, stack);
        boolean string = t.string();

        // player render space (the entry pose is after the living-entity setup)
        Matrix4f entry = new Matrix4f(poseStack.method_23760().method_23761());
        // The push, field_27433 transform and 0.625 offset are captured and then popped, so the
        // hand point is measured without changing the matrices used for the rest of the layer.
        poseStack.method_22903();
        method_17165().field_27433.method_22703(poseStack);
        poseStack.method_46416(0.0F, 0.625F, 0.0F);
        Matrix4f handPose = new Matrix4f(poseStack.method_23760().method_23761());
        poseStack.method_22909();

        // Multiplying the inverse of entry by handPose gives the hand pose relative to the entry
        // pose; its translation column (m30, m31, m32) is the hand point in the coordinates the
        // string and item are drawn in.
        Matrix4f relative = new Matrix4f(entry).invert().mul(handPose);
        // ancla visible = mano + anchor authored
        float handX = relative.m30() + t.anchorX();
        float handY = relative.m31() + t.anchorY();
        float handZ = relative.m32() + t.anchorZ();

        // per-player phase so balloons of different players don't move in unison
        float phase = (player.method_5667().hashCode() & 0xFFFF) * 0.001F;
        float time = ageInTicks * 0.05F + phase;
        double dx = player.method_23317() - player.field_6014;
        double dz = player.method_23321() - player.field_5969;
        // Drag is the horizontal distance between the current and field_6014/field_5969
        // coordinates times 190, clamped to 0..32 degrees; a step of 0.1 gives 19 degrees, and any
        // step from about 0.168 upwards hits the cap.
        float drag = class_3532.method_15363((float) Math.sqrt(dx * dx + dz * dz) * DRAG_DEGREES, 0.0F, DRAG_MAX);

        float sway = t.sway();
        // la cuerda = stringLength + ajuste fino (y)
        float stringLength = t.stringLength();
        // Bob is sin(time*1.7)*0.07*sway, so at sway 1 it swings by ±0.07.
        float bob = class_3532.method_15374(time * 1.7F) * FLOAT_AMOUNT * sway;
        // For example, stringLength 1.5, y 0.2 and bob 0 give rise -1.7, so a longer string or a
        // larger y pushes the balloon further toward negative y.
        float rise = -(stringLength + t.y() + bob);
        float balloonX = handX + t.x();
        float balloonY = handY + rise;
        float balloonZ = handZ + t.z();

        if (string) {
            // The string gets the same time and sway as the item, so its wobble stays in step with
            // the balloon's motion.
            drawString(poseStack, buffer, handX, handY, handZ, balloonX, balloonY, balloonZ, time, sway);
        }

        poseStack.method_22903();
        poseStack.method_46416(balloonX, balloonY, balloonZ);
        // The rotations apply in order: a fixed 180 degrees about field_40718, spin about
        // field_40716, tilt plus drag about field_40714, and a cosine tilt about field_40718, each
        // plus its authored rot value; a uniform scale follows. At sway 0, only the 180 degrees
        // and the rot values remain.
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180.0F));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(
                class_3532.method_15374(time * 0.8F) * SPIN_DEGREES * sway + t.rotY()));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(
                class_3532.method_15374(time * 1.3F) * TILT_DEGREES * sway + drag * sway + t.rotX()));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(
                class_3532.method_15362(time * 1.1F) * TILT_DEGREES * sway + t.rotZ()));
        poseStack.method_22905(t.scale(), t.scale(), t.scale());
        class_310.method_1551().method_1480().method_23178(stack, class_811.field_4319, light,
                class_4608.field_21444, poseStack, buffer, player.method_37908(), player.method_5628());
        poseStack.method_22909();
    }

    /**
     * Draws the string as STRING_SEGMENTS separate two-vertex segments from (ax, ay, az) to (bx,
     * by, bz); each point is the straight interpolation plus sag and wobble.
     */
    private static void drawString(class_4587 poseStack, class_4597 buffer, float ax, float ay, float az,
            float bx, float by, float bz, float time, float sway) {
        class_4588 consumer = buffer.getBuffer(class_1921.method_23594());
        class_4587.class_4665 pose = poseStack.method_23760();
        float prevX = ax;
        float prevY = ay;
        float prevZ = az;
        for (int i = 1; i <= STRING_SEGMENTS; i++) {
            float f = (float) i / STRING_SEGMENTS;
            // belly = sin(f*π) is 0 at the ends and 1 in the middle, so the end points stay near
            // the anchors while the middle sags; at f = 0.5, y gains 0.09.
            float belly = class_3532.method_15374(f * 3.1415927F);
            // the string bellies and waves like a real balloon string; the
            // wave scales with sway (none at 0)
            float wobble = belly * 0.045F * sway;
            float x = class_3532.method_16439(f, ax, bx) + class_3532.method_15374(time * 1.3F + f * 2.0F) * wobble;
            float y = class_3532.method_16439(f, ay, by) + belly * STRING_SAG;
            float z = class_3532.method_16439(f, az, bz) + class_3532.method_15362(time * 1.1F + f * 2.0F) * wobble;
            float nx = x - prevX;
            float ny = y - prevY;
            float nz = z - prevZ;
            float len = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
            // A segment shorter than 1e-5 cannot be normalised reliably, so it uses the normal (0,
            // 1, 0) instead of dividing by nearly zero.
            if (len < 1.0E-5F) {
                nx = 0.0F;
                ny = 1.0F;
                nz = 0.0F;
            } else {
                nx /= len;
                ny /= len;
                nz /= len;
            }
            // Both vertices of a segment share that segment's direction as their normal, and prev
            // then advances so consecutive segments meet at a shared point.
            consumer.method_56824(pose, prevX, prevY, prevZ).method_1336(STRING_R, STRING_G, STRING_B, 255)
                    .method_60831(pose, nx, ny, nz);
            consumer.method_56824(pose, x, y, z).method_1336(STRING_R, STRING_G, STRING_B, 255)
                    .method_60831(pose, nx, ny, nz);
            prevX = x;
            prevY = y;
            prevZ = z;
        }
    }
}
