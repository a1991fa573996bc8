/*
 * Generates setters for class_1735's field_7873 and field_7872 so code can move a slot after it is
 * built. @Mutable lets the setters write those fields even though the target declares them final.
 */
package com.ralverix.hubextend.client.mixins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setters for a slot's x and y position. */
@Environment(EnvType.CLIENT)
@Mixin(class_1735.class)
public interface SlotAccessor {
    @Mutable @Accessor("field_7873") void hubextend$setX(int x);
    @Mutable @Accessor("field_7872") void hubextend$setY(int y);
}
