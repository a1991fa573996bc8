/*
 * Runs at the end of vanilla's camera setup and overrides its result. A cinematic pose from
 * CustomAnimationsClient supplies position, yaw, pitch, roll and the detached flag. ScreenFx shake
 * and sway arrays are then added on top as yaw, pitch and roll offsets. When no pose is active but
 * shake or sway is, the offsets start from the camera's current orientation instead.
 */
package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;
import com.ralverix.hubextend.client.cinematic.ScreenFx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After vanilla has set up the camera, re-place it from the scripted cinematic pose (if any) and add the
 * ScreenFx shake and sway offsets to yaw, pitch and roll.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow private boolean field_18719; // detached
    @Shadow @Final private Quaternionf field_21518;
    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;
    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow protected abstract void method_19325(float yRot, float xRot);
    @Shadow public abstract float method_19329(); // pitch
    @Shadow public abstract float method_19330(); // yRot

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void customanimations$cinematic(class_1922 level, class_1297 entity, boolean detachedIn,
                                            boolean mirrored, float partialTick, CallbackInfo ci) {
        // Any of the three sources may be null, and when all three are, the camera is left exactly
        // as vanilla set it.
        CamPose cp = CustomAnimationsClient.cameraFrame((class_4184) (Object) this, partialTick);
        double[] sh = ScreenFx.shake();
        double[] sw = ScreenFx.sway();
        if (cp == null && sh == null && sw == null) return;

        float yaw, pitch;
        double roll = 0;
        if (cp != null) {
            field_18719 = CustomAnimationsClient.detachedFor(cp);
            method_19327(cp.x, cp.y, cp.z);
            yaw = (float) cp.yaw;
            pitch = (float) cp.pitch;
            roll = cp.roll;
        } else { // FX-only: start from the current orientation
            yaw = method_19330();
            pitch = method_19329();
        }
        // Offsets add up in order: base angles, then shake, then sway. For example, pose yaw 90,
        // pitch 10 and roll 0, with shake [2, -1, 0] and sway [0.5, 0, 3], gives yaw 92.5, pitch 9
        // and roll 3.
        if (sh != null) { yaw += (float) sh[0]; pitch += (float) sh[1]; roll += sh[2]; }
        if (sw != null) { yaw += (float) sw[0]; pitch += (float) sw[1]; roll += sw[2]; }
        // Pitch is clamped to [-90, 90] only after all offsets are added, so shake cannot tip the
        // view past vertical; yaw and roll are not clamped.
        method_19325(yaw, class_3532.method_15363(pitch, -90f, 90f));
        // Roll is applied after method_19325 and only when it is nonzero, with degrees converted
        // to radians for rotateZ.
        if (roll != 0) {
            // Apply roll to the rotation and rebuild the camera's direction vectors from it
            field_21518.rotateZ((float) Math.toRadians(roll));
            // The three direction vectors are rebuilt from the rolled quaternion so that they
            // agree with the rotation that now includes roll.
            field_18714.set(0f, 0f, -1f).rotate(field_21518);
            field_18715.set(0f, 1f, 0f).rotate(field_21518);
            field_18716.set(-1f, 0f, 0f).rotate(field_21518);
        }
    }
}
