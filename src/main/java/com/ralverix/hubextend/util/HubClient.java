package com.ralverix.hubextend.util;

import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2SyncPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Chequeo CENTRALIZADO de "este jugador tiene el mod del hub?".
 *
 * Se apoya en {@link ServerPlayNetworking#canSend}, que consulta los canales que
 * el cliente anunció al conectar. Cualquier error se trata como "no tiene el mod".
 */
public final class HubClient {

    private HubClient() {}

    /** true si el cliente puede recibir {@code CosmeticV2SyncPacket}, o sea si
     *  tiene el mod del hub. */
    public static boolean has(class_3222 player) {
        // This answer depends only on the cosmetic sync channel, not on the channel of any other
        // packet.
        return can(player, CosmeticV2SyncPacket.TYPE);
    }

    /** true si vale mandarle al cliente el paquete de esa id. false para
     *  jugadores nulos o desconectados, o si el canal no está registrado. */
    public static boolean can(class_3222 player, class_8710.class_9154<?> type) {
        // A null player or type, or the player check, returns false before canSend is ever called.
        if (player == null || player.method_14239() || type == null) return false;
        try {
            return ServerPlayNetworking.canSend(player, type);
        } catch (Throwable t) {
            // Si el canal no está registrado, canSend podría tirar.
            return false;
        }
    }

    /** Manda {@code packet} SOLO si el cliente tiene el canal registrado.
     *  Si el envío falla, solo se loguea. */
    public static void send(class_3222 player, class_8710 packet) {
        if (player == null || packet == null || player.method_14239()) return;
        // Clients that never announced the channel are skipped silently, so they get neither the
        // packet nor an error.
        if (!can(player, packet.method_56479())) return;
        try {
            // A send failure is only logged. The caller is not told, so nothing here retries.
            ServerPlayNetworking.send(player, packet);
        } catch (Throwable t) {
            System.err.println("[HubExtend] No se pudo mandar "
                    + packet.method_56479().comp_2242() + ": " + t.getMessage());
        }
    }
}
