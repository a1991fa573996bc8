/*
 * Registers client handlers for the profile packet types and the HUD hook, and offers helpers that
 * request profiles from the server. Each receiver defers its work to the client thread through
 * context.client().execute before it touches the current screen, the sound manager or the player.
 * Profile data either updates an open ProfileScreen or opens a new one. Friend status packets feed
 * FriendToastOverlay and may trigger a self-profile re-fetch, whose answer comes back through the
 * profile data handler. Search results go to the open screen and action messages go to chat.
 */
package com.ralverix.hubextend.client.profile;

import com.ralverix.hubextend.packets.profile.FriendStatusPacket;
import com.ralverix.hubextend.packets.profile.ProfileActionResultPacket;
import com.ralverix.hubextend.packets.profile.ProfileDataPacket;
import com.ralverix.hubextend.packets.profile.ProfileOpenRequestPacket;
import com.ralverix.hubextend.packets.profile.ProfilePackets;
import com.ralverix.hubextend.packets.profile.ProfileSearchPacket;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;

/** Wires server profile packets to the client screens + HUD overlay. */
@Environment(EnvType.CLIENT)
public final class ProfileClientNetwork {
    private ProfileClientNetwork() {}

    public static void register() {
        // Packet types are registered here, before any receiver below is bound to them.
        ProfilePackets.registerTypes();

        // Profile data → open / refresh the screen.
        ClientPlayNetworking.registerGlobalReceiver(ProfileDataPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                class_437 current = mc.field_1755;
                if (current instanceof ProfileScreen ps) {
                    // Refresh in place (e.g. after a self-profile re-fetch).
                    ps.applyData(packet);
                } else if ((!packet.self() || mc.field_1755 == null) && mc.field_1755 == null) {
                    mc.method_1507(new ProfileScreen(packet));
                }
            });
        });

        // Friend state change → toast + snappy sound.
        ClientPlayNetworking.registerGlobalReceiver(FriendStatusPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                FriendToastOverlay.push(packet);
                class_310 mc = class_310.method_1551();
                // Pitch is 1.5 for coming online and 0.65 for going offline, so the two events
                // sound distinct.
                mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, packet.online() ? 1.5f : 0.65f));
                // If the own profile is open, refresh it so "Friends" tracks reality.
                class_437 cs = mc.field_1755;
                if (cs instanceof ProfileScreen psc && psc.showingSelf()) {
                    // The reply arrives as a ProfileDataPacket, which the first receiver applies
                    // in place to this open screen.
                    ClientPlayNetworking.send(ProfileOpenRequestPacket.self());
                }
            });
        });

        // HUD overlay for the notifications.
        HudRenderCallback.EVENT.register((g, tickDelta) -> FriendToastOverlay.render(g));

        // Search results → update the search screen if open.
        ClientPlayNetworking.registerGlobalReceiver(ProfileSearchPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                class_437 current = mc.field_1755;
                if (current instanceof ProfileScreen ps) {
                    // Search results that arrive while no ProfileScreen is open are discarded.
                    ps.applySearch(packet);
                }
            });
        });

        // Server-driven action feedback chat line.
        ClientPlayNetworking.registerGlobalReceiver(ProfileActionResultPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // Skipped when there is no player yet or the message is empty.
                if (mc.field_1724 != null && !packet.message().isEmpty()) {
                    mc.field_1724.method_7353(class_2561.method_43470(packet.message()), false);
                }
            });
        });
    }

    /** Open the local player's own profile. */
    public static void openOwnProfile() {
        class_310 mc = class_310.method_1551();
        // With a connection, the server's ProfileDataPacket reply opens the screen through the
        // receiver above. Without one, ProfileScreen's no-argument constructor is shown directly.
        if (mc.method_1562() != null) {
            ClientPlayNetworking.send(ProfileOpenRequestPacket.self());
        } else {
            // No connection — show an own-profile shell locally.
            mc.method_1507(new ProfileScreen());
        }
    }

    public static void openProfileOf(UUID uuid) {
        // Without a connection this does nothing, and unlike openOwnProfile it has no local
        // fallback.
        if (class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(ProfileOpenRequestPacket.of(uuid));
        }
    }
}
