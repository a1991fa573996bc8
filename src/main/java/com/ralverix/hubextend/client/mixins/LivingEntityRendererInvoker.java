/*
 * Exposes class_922's method_4046 as invokeAddLayer, so it can be called from outside.
 * PlayerRendererMixin casts to this interface to add its two cosmetic layers.
 */
package com.ralverix.hubextend.client.mixins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_3887;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public interface LivingEntityRendererInvoker<T extends class_1309, M extends class_583<T>> {

    @Invoker("method_4046")
    boolean invokeAddLayer(class_3887<T, M> layer);
}
