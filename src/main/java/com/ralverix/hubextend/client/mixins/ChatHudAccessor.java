package com.ralverix.hubextend.client.mixins;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Las líneas del chat tal como se ven (la más nueva primero) y el desplazamiento, para dibujar los
 * emojis encima de sus códigos.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public interface ChatHudAccessor {

    @Accessor("field_2064")
    List<class_303.class_7590> hubextend$visibleMessages();

    @Accessor("field_2066")
    int hubextend$scrolledLines();
}
