/*
 * Static accessors for two class_2940<Byte> fields of class_1657, field_7518 and field_7488. Mixin
 * replaces the throwing bodies when it applies the accessor, so reaching a throw means the
 * accessor was not applied.
 */
package com.ralverix.hubextend.client.mixins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public interface PlayerAccessorClientMixin {
@Accessor("field_7518")
public static class_2940<Byte> getDATA_PLAYER_MODE_CUSTOMISATION(){
  throw new AssertionError();
}
    @Accessor("field_7488")
    public static class_2940<Byte> getDATA_PLAYER_MAIN_HAND(){
        throw new AssertionError();
    }


}
