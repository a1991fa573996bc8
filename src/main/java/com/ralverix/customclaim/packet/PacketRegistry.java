/*
 * Registers the claim payloads with Fabric's PayloadTypeRegistry for the play phase, pairing each
 * TYPE with its CODEC. Client-to-server payloads go under playC2S and server-to-client payloads
 * under playS2C, and the two directions are interleaved here. registerServer must run before any
 * of these payloads is sent or received, since an unregistered type has no codec to encode or
 * decode it.
 */
package com.ralverix.customclaim.packet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Регистрирует все пакеты для сервера.
 */
public final class PacketRegistry {

    /**
     * Holds only static members; the private constructor blocks instances.
     */
    private PacketRegistry() {}

    public static void registerServer() {
        // Each TYPE must be registered in the direction it is actually sent. A request the client
        // sends, if registered under playS2C instead, would have no codec on the path it travels.
        PayloadTypeRegistry.playC2S().register(
                ClaimMapRequestPacket.TYPE, ClaimMapRequestPacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                MyClaimsRequestPacket.TYPE, MyClaimsRequestPacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                MyClaimsResponsePacket.TYPE, MyClaimsResponsePacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                ClaimChunkRequestPacket.TYPE, ClaimChunkRequestPacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                DeleteClaimRequestPacket.TYPE, DeleteClaimRequestPacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                ClaimMembersRequestPacket.TYPE, ClaimMembersRequestPacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                ClaimMemberActionPacket.TYPE, ClaimMemberActionPacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                ClaimBlocksRequestPacket.TYPE, ClaimBlocksRequestPacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimBlocksResponsePacket.TYPE, ClaimBlocksResponsePacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                BuyClaimBlocksRequestPacket.TYPE, BuyClaimBlocksRequestPacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                BuyClaimBlocksResponsePacket.TYPE, BuyClaimBlocksResponsePacket.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                ClaimBlockPriceRequestPacket.TYPE, ClaimBlockPriceRequestPacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimBlockPriceResponsePacket.TYPE, ClaimBlockPriceResponsePacket.CODEC
        );

        // ── S2C (сервер → клиент) ────────────────────────────────────────────
        PayloadTypeRegistry.playS2C().register(
                ClaimMapOpenPacket.TYPE, ClaimMapOpenPacket.CODEC
        );
        // ClaimMapResponsePacket and MyClaimsResponsePacket both carry ClaimEntry lists but are
        // registered as separate S2C types, each with its own codec and id.
        PayloadTypeRegistry.playS2C().register(
                ClaimMapResponsePacket.TYPE, ClaimMapResponsePacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimChunkResponsePacket.TYPE, ClaimChunkResponsePacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                DeleteClaimResponsePacket.TYPE, DeleteClaimResponsePacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimMemberActionResponsePacket.TYPE, ClaimMemberActionResponsePacket.CODEC
        );
        // ClaimMembersResponsePacket's CODEC is built on class_9129 rather than the class_2540
        // used by the other codecs here, yet it is registered the same way.
        PayloadTypeRegistry.playS2C().register(
                ClaimMembersResponsePacket.TYPE, ClaimMembersResponsePacket.CODEC
        );
    }
}
