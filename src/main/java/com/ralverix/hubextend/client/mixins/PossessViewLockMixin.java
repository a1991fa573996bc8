/*
 * Keeps the local player's yaw and pitch fixed across handling of a class_2708 packet, and drops
 * class_2707 packets entirely, while mc.method_18854() holds and PossessClient.locksView() is
 * true. The HEAD hook saves the angles, then the hook before the first class_2535.method_10743
 * call and the TAIL hook both put them back. The held flag tells restore whether a snapshot
 * exists; all state is static, so only one snapshot exists at a time.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.possess.PossessClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2707;
import net.minecraft.class_2708;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hold the view against the server rotation and look snaps. */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class PossessViewLockMixin {

    /**
     * Set only by the HEAD hook and cleared at both HEAD and TAIL, so a snapshot from an earlier
     * packet is never restored.
     */
    @Unique private static boolean hubextend$held;
    @Unique private static float hubextend$yaw;
    @Unique private static float hubextend$pitch;

    @Inject(method = "method_11157", at = @At("HEAD"), require = 0)
    private void hubextend$keepView(class_2708 packet, CallbackInfo ci) {
        // Cleared before the check so that when the condition fails, both later restores do
        // nothing.
        hubextend$held = false;
        class_310 mc = class_310.method_1551();
        if (mc.method_18854() && mc.field_1724 != null && PossessClient.locksView()) {
            hubextend$yaw = mc.field_1724.method_36454();
            hubextend$pitch = mc.field_1724.method_36455();
            hubextend$held = true;
        }
    }

    /**
     * Restoring before the first method_10743 call means code from that call on reads the saved
     * angles rather than whatever the handler set before it.
     */
    @Inject(method = "method_11157",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2535;method_10743(Lnet/minecraft/class_2596;)V", ordinal = 0),
            require = 0)
    private void hubextend$restoreBeforeReply(class_2708 packet, CallbackInfo ci) { hubextend$restore(); }

    @Inject(method = "method_11157", at = @At("TAIL"), require = 0)
    private void hubextend$restoreAfter(class_2708 packet, CallbackInfo ci) {
        hubextend$restore();
        // After the final restore the snapshot is dropped so nothing outside this handler can
        // reapply it.
        hubextend$held = false;
    }

    @Inject(method = "method_11092", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$ignoreLookAt(class_2707 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // Cancelling at HEAD skips the whole handler, so this packet has no effect while the lock
        // holds.
        if (mc.method_18854() && PossessClient.locksView()) ci.cancel();
    }

    @Unique
    private static void hubextend$restore() {
        if (!hubextend$held) return;
        class_746 p = class_310.method_1551().field_1724;
        // With no local player nothing is restored, even if a snapshot is held.
        if (p == null) return;
        p.method_36456(hubextend$yaw);
        p.method_36457(hubextend$pitch);
        // Writes the same angles into field_5982 and field_6004, so all four fields agree after a
        // restore.
        p.field_5982 = hubextend$yaw;
        p.field_6004 = hubextend$pitch;
    }
}
