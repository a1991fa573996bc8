package com.ralverix.hubextend.packets.profile;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Payload type registration for the profile and social features.
 */
public final class ProfilePackets {
    /**
     * Guards against registering the same payload ids twice.
     */
    private static boolean registered = false;

    private ProfilePackets() {}

    /** Registers every C2S/S2C payload used by the profile system. Repeated calls are ignored. */
    public static void registerTypes() {
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playC2S().register(ProfileOpenRequestPacket.TYPE, ProfileOpenRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ProfileActionPacket.TYPE, ProfileActionPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ProfileDataPacket.TYPE, ProfileDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ProfileActionResultPacket.TYPE, ProfileActionResultPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(FriendStatusPacket.TYPE, FriendStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ProfileSearchPacket.TYPE, ProfileSearchPacket.CODEC);
    }
}
