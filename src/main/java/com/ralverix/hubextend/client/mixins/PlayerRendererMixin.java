/*
 * After each class_1007 constructor finishes, adds a CosmeticBackLayer and then a
 * CosmeticBackPackLayer, both built around the renderer itself, through
 * LivingEntityRendererInvoker. Injecting at TAIL means whatever layers the constructor adds are
 * already present, and these two are added after them.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.cosmetic.layer.CosmeticBackLayer;
import com.ralverix.hubextend.client.cosmetic.layer.CosmeticBackPackLayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void addCosmeticLayer(class_5617.class_5618 context, boolean slim, CallbackInfo ci) {
        class_1007 self = (class_1007) (Object) this;
        // This unchecked cast relies on the instance also being a class_922, the target of
        // LivingEntityRendererInvoker. Otherwise it throws ClassCastException at construction.
        LivingEntityRendererInvoker<class_742, class_591<class_742>> accessor =
                (LivingEntityRendererInvoker<class_742, class_591<class_742>>) this;
        accessor.invokeAddLayer(new CosmeticBackLayer(self));
        accessor.invokeAddLayer(new CosmeticBackPackLayer(self));
    }
}
