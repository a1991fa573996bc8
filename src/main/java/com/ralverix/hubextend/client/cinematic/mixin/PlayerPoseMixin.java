package com.ralverix.hubextend.client.cinematic.mixin;

import com.ralverix.hubextend.client.cinematic.PoseOverrides;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On the client, while a PoseOverrides entry exists for a player, replace vanilla's pose update: force the
 * overridden pose and body rotation instead. */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerPoseMixin {

    @Inject(method = "method_7318", at = @At("HEAD"), cancellable = true)
    private void customanimations$forcePose(CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;
        // Only client-side worlds are affected; elsewhere vanilla's pose update runs.
        if (!self.method_37908().field_9236) return;
        PoseOverrides.O o = PoseOverrides.get(self);
        // Without an entry, vanilla's pose update runs as normal.
        if (o == null) return;
        self.method_18380(o.pose());
        self.field_6283 = o.bodyRot();
        self.field_6220 = o.bodyRot();
        // For other players, turn the head with the body; a lying player also gets a level head (pitch 0).
        if (self != class_310.method_1551().field_1724) {
            self.field_6241 = o.bodyRot();
            self.field_6259 = o.bodyRot();
            if (o.pose() == class_4050.field_18078) {
                self.method_36457(0f);
                self.field_6004 = 0f;
            }
        }
        // Cancelled last, so vanilla's pose update never runs while an entry exists.
        ci.cancel();
    }
}
