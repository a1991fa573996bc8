package com.ralverix.hubextend.client.mixins;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Acceso al mapa de barras de boss activas del overlay, para listar las barras vivas
 * y leer su título.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public interface BossOverlayAccessor {

    /**
     * Returns the field itself, keyed by UUID, so any change to the map affects the overlay.
     */
    @Accessor("field_2060")
    Map<UUID, class_345> hubextend$bossEvents();
}
