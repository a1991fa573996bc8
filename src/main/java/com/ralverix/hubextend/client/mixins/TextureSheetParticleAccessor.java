/*
 * Generates a getter for the class_1058 field field_17886 of class_4003 instances, so other code
 * can read the particle's sprite.
 */
package com.ralverix.hubextend.client.mixins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_4003;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Expose a texture sheet particle's sprite. */
@Environment(EnvType.CLIENT)
@Mixin(class_4003.class)
public interface TextureSheetParticleAccessor {
    @Accessor("field_17886") class_1058 hubextend$sprite();
}
