package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.duel.DuelCam;
import com.ralverix.hubextend.client.hunger.CineGrade;
import com.ralverix.hubextend.client.hunger.EvoCine;
import com.ralverix.hubextend.client.hunger.HungerSpec;
import com.ralverix.hubextend.client.hunger.KillCam;
import com.ralverix.hubextend.client.hunger.LinkCine;
import com.ralverix.hubextend.client.hunger.UltCine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tras el setup vanilla de la camara, la coloca segun la camara activa:
 * DuelCam, o si no KillCam, UltCine, LinkCine o EvoCine, partiendo de la
 * posicion vanilla o de la de HungerSpec si se esta siguiendo a alguien.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class KillCamCameraMixin {

    /**
     * Only ever set to true here, whenever a custom frame has distance or DuelCam is active. This
     * hook never resets it.
     */
    @Shadow private boolean field_18719;

    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Shadow protected abstract void method_19325(float yRot, float xRot);

    @Shadow public abstract class_243 method_19326();

    @Shadow public abstract float method_19329();

    @Shadow public abstract float method_19330();

    /**
     * TAIL, so vanilla placement is already done and its position and angles can be read as the
     * base. require = 0 keeps loading if the target is missing.
     */
    @Inject(method = "method_19321", at = @At("TAIL"), require = 0)
    private void hubextend$killcam(class_1922 level, class_1297 entity, boolean detached, boolean thirdPersonReverse,
                                   float partialTick, CallbackInfo ci) {
        // These updates run every frame, even when no camera is active, and their exceptions are
        // dropped.
        try { CineGrade.frame(); UltCine.update(); EvoCine.update(); LinkCine.update(); } catch (Throwable ignored) { }

        // la camara del duelo tiene prioridad; si falla se sigue con el resto
        if (DuelCam.active()) {
            try {
                // dc is read as x, y, z, yaw, pitch. If anything throws, control falls through to
                // the normal path below.
                double[] dc = DuelCam.frame(partialTick);
                this.field_18719 = true;
                this.method_19327(dc[0], dc[1], dc[2]);
                this.method_19325((float) dc[3], (float) dc[4]);
                return;
            } catch (Throwable ignored) { }
        }

        // The vanilla base has distance 0. With no custom camera and no HungerSpec frame, the
        // method returns without changing anything.
        class_243 p = this.method_19326();
        // x, y, z, yaw, pitch y distancia de camara
        double[] base = new double[] { p.field_1352, p.field_1351, p.field_1350, this.method_19330(),
                this.method_19329(), 0.0 };
        if (HungerSpec.following()) {
            double[] s = HungerSpec.frame(partialTick);
            // A null frame from HungerSpec keeps the vanilla base.
            if (s != null) base = s;
        }
        float by = (float) base[3], bp = (float) base[4];

        double[] f = null;
        // Only the first active camera in this order is used: KillCam, then UltCine, LinkCine and
        // EvoCine.
        if (KillCam.active()) {
            f = KillCam.frame(base[0], base[1], base[2], by, bp);
        } else if (UltCine.camActive()) {
            f = UltCine.frame(base[0], base[1], base[2], by, bp, partialTick);
        } else if (LinkCine.camActive()) {
            f = LinkCine.frame(base[0], base[1], base[2], by, bp, partialTick);
        } else if (EvoCine.camActive()) {
            f = EvoCine.frame(base[0], base[1], base[2], by, bp, partialTick);
        }

        if (f == null) {
            // sin camara propia solo se aplica la base si tiene distancia
            if (base[5] <= 0.0) return;
            f = base;
        }

        // con distancia de camara se marca la camara como separada
        if (f[5] > 0.02 || base[5] > 0.02) this.field_18719 = true;

        this.method_19327(f[0], f[1], f[2]);
        this.method_19325((float) f[3], (float) f[4]);
    }
}
