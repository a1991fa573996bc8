/*
 * Exposes class_757's method_3168 through a Mixin invoker. Other code can cast a class_757
 * instance to this interface and call hubextend$loadEffect with a class_2960 location.
 */
package com.ralverix.hubextend.client.mixins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererPostInvoker {

    @Invoker("method_3168")
    void hubextend$loadEffect(class_2960 location);
}
