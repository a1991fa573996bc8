/*
 * Redirects a float field write on class_630 inside class_1007.method_23205 so that, after the
 * original value is stored, ClientEmoteFirstPerson.pose can adjust the same part. The arm counts
 * as the right one when it is field_3401 or field_3486 of the model from method_4038, and that
 * flag is passed along with the player.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.emote.ClientEmoteFirstPerson;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Let the emote system pose the first-person arm. */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererFirstPersonMixin {

    /**
     * Opcode 181 is PUTFIELD, so only writes to field_3654 are redirected, and with no ordinal
     * every such write in the method goes through here.
     */
    @Redirect(method = "method_23205",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_630;field_3654:F", opcode = 181))
    private void hubextend$firstPersonArm(class_630 part, float value, class_4587 poseStack, class_4597 buffer,
                                          int light, class_742 player, class_630 arm, class_630 armwear) {
        // Performs the write the redirect replaced; without it the part would keep its old value
        // when pose runs.
        part.field_3654 = value;
        class_1007 self = (class_1007) (Object) this;
        boolean rightArm = arm == self.method_4038().field_3401
                        || arm == self.method_4038().field_3486;
        ClientEmoteFirstPerson.pose(player, part, rightArm);
    }
}
