package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsDataPacket;
import com.ralverix.customjobstask.packets.JobsLivePacket;
import com.ralverix.customjobstask.packets.JobsOpenRequestPacket;
import com.ralverix.customjobstask.packets.JobsPackets;
import com.ralverix.customjobstask.packets.JobsToastPacket;
import com.ralverix.customjobstask.packets.JobsWinnerPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

/**
 * Client entry for the Custom Jobs menu. Registers the receivers for the task's data
 * packets.
 */
@Environment(EnvType.CLIENT)
public final class JobsMenuClient {
    /**
     * Makes register() run once, so receivers and callbacks are not added twice.
     */
    private static boolean registered = false;

    private JobsMenuClient() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        // Register every packet type this client sends or receives.
        JobsPackets.registerTypes();

        // Screen work is queued through the client's execute.
        ClientPlayNetworking.registerGlobalReceiver(JobsDataPacket.TYPE,
                (JobsDataPacket p, ClientPlayNetworking.Context ctx) -> ctx.client().execute(() -> {
            class_310 mc = class_310.method_1551();
            // An open menu refreshes in place; otherwise the screen opens on the packet's tab.
            class_437 cur = mc.field_1755;
            if (cur instanceof JobsScreen js) {
                js.updateData(p);
            } else if (mc.field_1755 == null || mc.field_1755 instanceof class_408) {
                mc.method_1507(new JobsScreen(p, p.header().tab()));
            }
        }));

        // Live run-state ticks - mutate the open screen in place, no screen rebuild.
        ClientPlayNetworking.registerGlobalReceiver(JobsLivePacket.TYPE,
                (JobsLivePacket p, ClientPlayNetworking.Context ctx) -> ctx.client().execute(() -> {
            class_437 cur = class_310.method_1551().field_1755;
            // With the menu closed, live ticks are ignored.
            if (cur instanceof JobsScreen js) js.updateLive(p);
        }));

        // Toast popups over the open menu.
        ClientPlayNetworking.registerGlobalReceiver(JobsToastPacket.TYPE,
                (JobsToastPacket p, ClientPlayNetworking.Context ctx) -> ctx.client().execute(() -> {
            class_437 cur = class_310.method_1551().field_1755;
            // Toasts only show while the menu is open.
            if (cur instanceof JobsScreen js) js.showToast(p.kind(), p.message());
        }));

        // Round-ended winner - bring up the overlay.
        ClientPlayNetworking.registerGlobalReceiver(JobsWinnerPacket.TYPE,
                (JobsWinnerPacket p, ClientPlayNetworking.Context ctx) -> ctx.client().execute(
                () -> JobsCelebration.show(p)));

        // HUD overlay for the winner celebration.
        HudRenderCallback.EVENT.register((g, tickCounter) ->
                JobsCelebration.render(g,
                        class_310.method_1551().method_60646().method_60637(false)));

        // A round is per-session, and the player cache must not name the last server's crew.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            JobsCelebration.clear();
            JobsPlayers.forget();
        });
    }

    /**
     * Opens the menu. Sends an open request to the server; the server replies with the data
     * packet, which opens the screen.
     */
    public static void open(int tab) {
        class_310 mc = class_310.method_1551();
        // Without a connection there is nobody to ask, so the call does nothing.
        if (mc.method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new JobsOpenRequestPacket(tab));
        } catch (Throwable t) {
            // Do nothing rather than crash.
            System.err.println("[Jobs] server did not accept the open request: " + t.getMessage());
        }
    }

    /**
     * Opens on tab 0.
     */
    public static void open() { open(JobsScreen.TAB_JOBS); }
}
