/*
 * Adds three render layers to every class_1007 renderer once its constructor ends: one
 * CosmeticV2Layer for WINGS, one for BACKPACK, then one CosmeticV2BalloonLayer. The layers are
 * registered through LivingEntityRendererInvoker, reached by casting this mixin, and each layer
 * gets the renderer itself as its parent.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.cosmeticv2.CosmeticV2BalloonLayer;
import com.ralverix.hubextend.client.cosmeticv2.CosmeticV2Layer;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;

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

/** Mount the wings / backpack / balloon layers on the player model. */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererCosmeticV2Mixin {

    /**
     * Injecting at TAIL means the renderer passed to each layer has finished construction, and the
     * three layers are appended in the order WINGS, BACKPACK, balloon.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void hubextend$addCosmeticV2Layers(class_5617.class_5618 context, boolean slim, CallbackInfo ci) {
        class_1007 self = (class_1007) (Object) this;
        // The raw cast works only because the mixin is applied to class_1007 at runtime; the
        // generic arguments are asserted, not checked.
        LivingEntityRendererInvoker<class_742, class_591<class_742>> accessor = (LivingEntityRendererInvoker) this;
        accessor.invokeAddLayer(new CosmeticV2Layer(self, CosmeticV2Slot.WINGS));
        accessor.invokeAddLayer(new CosmeticV2Layer(self, CosmeticV2Slot.BACKPACK));
        accessor.invokeAddLayer(new CosmeticV2BalloonLayer(self));
    }
}
