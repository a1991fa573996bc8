/*
 * Enlarges the box returned by method_5830 for living entities in a level whose method_8608 is
 * true, by an extent that Armor3DCulling computes. The extent is cached in three unique per-entity
 * fields. It is recomputed only when the entity's field_6012 or Armor3DModels.generation() differs
 * from the cached pair, so repeated calls with the same pair reuse one result.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.armor3d.Armor3DCulling;
import com.ralverix.hubextend.client.armor3d.Armor3DModels;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class EntityCullingArmor3DMixin {

    @Unique
    private int hubextend$cullTick;
    @Unique
    private int hubextend$cullGen;
    @Unique
    private float[] hubextend$cullExt;

    @Inject(method = "method_5830", at = @At("RETURN"), cancellable = true, require = 0)
    private void hubextend$armor3dCullingBox(CallbackInfoReturnable<class_238> cir) {
        class_1297 self = (class_1297) (Object) this;
        // Non-living entities, and entities whose level answers false, keep the original box.
        if (!(self instanceof class_1309 living) || !self.method_37908().method_8608()) return;
        int gen = Armor3DModels.generation();
        // Example: two calls with field_6012 = 40 and generation 3 compute the extent once, and a
        // call at 41, or after the generation moves to 4, recomputes it. A fresh entity starts
        // with both fields at 0 and a null cache, so a first call where both are 0 reuses that
        // null and leaves the box unchanged.
        if (hubextend$cullTick != self.field_6012 || hubextend$cullGen != gen) {
            hubextend$cullTick = self.field_6012;
            hubextend$cullGen = gen;
            float[] ext = null;
            // Any throwable from the extent computation is swallowed and cached as null. That
            // leaves the box unexpanded until the tick value or generation changes.
            try { ext = Armor3DCulling.extent(living); } catch (Throwable ignored) {}
            hubextend$cullExt = ext;
        }
        float[] ext = hubextend$cullExt;
        if (ext == null) return;
        class_238 box = cir.getReturnValue();
        // A null original box is passed through as is rather than expanded.
        if (box == null) return;
        cir.setReturnValue(Armor3DCulling.expand(box, ext));
    }
}
