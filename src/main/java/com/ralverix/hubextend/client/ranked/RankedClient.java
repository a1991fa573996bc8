/*
 * Wires the client side of ranked mode: register() hooks four packet receivers and one HUD
 * callback, and openRanked() shows the screen locally before asking the server for its data.
 * Rank-change packets start an animation on RankAnimationOverlay, which the HUD callback draws on
 * every pass. Data, queue-state and top-page packets are routed to whichever RankedScreen is
 * showing. register() has to run before these packets arrive for any of them to be handled.
 */
package com.ralverix.hubextend.client.ranked;

import com.ralverix.hubextend.packets.ranked.RankChangePacket;
import com.ralverix.hubextend.packets.ranked.RankedDataPacket;
import com.ralverix.hubextend.packets.ranked.RankedOpenRequestPacket;
import com.ralverix.hubextend.packets.ranked.RankedQueueStatePacket;
import com.ralverix.hubextend.packets.ranked.RankedTopPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Cliente del modo RANKED: animaciones de cambio de rango y la pantalla de ranked.
 */
@Environment(EnvType.CLIENT)
public final class RankedClient {
    private RankedClient() {}

    /**
     * Every receiver defers its work through ctx.client().execute instead of touching the screen
     * or overlay inside the callback itself.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(RankChangePacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> RankAnimationOverlay.play(payload)));
        // The callback ignores tickDelta, passes only the draw context, and calls the overlay on
        // every HUD pass whether or not a rank change has arrived.
        HudRenderCallback.EVENT.register((g, tickDelta) -> RankAnimationOverlay.render(g));

        ClientPlayNetworking.registerGlobalReceiver(RankedDataPacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    class_437 current = mc.field_1755;
                    // If field_1755 already holds a RankedScreen, it keeps its state and only
                    // receives the new payload. Otherwise method_1507 gets a fresh RankedScreen
                    // built from the payload, so a data packet can open the screen on its own.
                    if (current instanceof RankedScreen open) {
                        open.updateData(payload);
                    } else {
                        mc.method_1507(new RankedScreen(payload));
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(RankedQueueStatePacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                    class_437 current = class_310.method_1551().field_1755;
                    // Queue-state and top-page packets are dropped unless a RankedScreen is
                    // showing; unlike data packets, they never open one.
                    if (current instanceof RankedScreen open) open.applyQueueState(payload);
                }));

        ClientPlayNetworking.registerGlobalReceiver(RankedTopPacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                    class_437 current = class_310.method_1551().field_1755;
                    if (current instanceof RankedScreen open) open.applyTopPage(payload);
                }));
    }

    public static void openRanked() {
        class_310 mc = class_310.method_1551();
        // The screen opens empty and is filled when the RankedDataPacket reply reaches the
        // updateData branch in register(), because this screen is then the current one.
        mc.method_1507(new RankedScreen());
        // When method_1562 returns null no request is sent and the screen stays empty. Any
        // exception from send is caught and only logged, so opening the screen itself does not
        // fail.
        if (mc.method_1562() != null) {
            try {
                ClientPlayNetworking.send(new RankedOpenRequestPacket());
            } catch (Throwable t) {
                System.err.println("[Ranked] No se pudo pedir datos al server: " + t.getMessage());
            }
        }
    }
}
