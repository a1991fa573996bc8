/*
 * Connects the client side of emotes. Four packet receivers each pass their payload to the client
 * thread through execute, so prop-model and emote state are changed only on that thread. A
 * disconnect handler calls ClientEmoteManager.clear, and the prop renderer, the particle tick and
 * a client command are hooked in afterwards.
 */
package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.packets.emote.EmoteModelPacket;
import com.ralverix.hubextend.packets.emote.EmotePlayPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopScopePacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * (Client) Registro de los emotes en el cliente: receptores de los paquetes (ejecutados en el hilo del
 * cliente), limpieza al desconectar, render de props, partículas y el comando de cliente.
 */
@Environment(EnvType.CLIENT)
public final class EmoteClient {

    private EmoteClient() {}

    public static void register() {
        // ClientPropModels.receive skips decompressing and rebaking when the packet's hash equals
        // the cached one for that model id.
        ClientPlayNetworking.registerGlobalReceiver(EmoteModelPacket.TYPE,
                (packet, context) -> context.client().execute(() -> ClientPropModels.receive(packet)));
        ClientPlayNetworking.registerGlobalReceiver(EmotePlayPacket.TYPE,
                (packet, context) -> context.client().execute(() -> ClientEmoteManager.play(packet)));
        ClientPlayNetworking.registerGlobalReceiver(EmoteStopPacket.TYPE,
                (packet, context) -> context.client().execute(() -> ClientEmoteManager.stop(packet.playerId())));
        // Besides the player id, this packet carries a firstPerson flag, passed unchanged to
        // stopScope.
        ClientPlayNetworking.registerGlobalReceiver(EmoteStopScopePacket.TYPE,
                (packet, context) -> context.client().execute(() ->
                        ClientEmoteManager.stopScope(packet.playerId(), packet.firstPerson())));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientEmoteManager.clear());
        // Props are drawn in the world-render pass after entities.
        ClientEmotePropRenderer.register();
        // Particles for fx_ locators are emitted at the end of each client tick.
        ClientEmoteFx.register();
        EmoteSignCommand.register();
    }
}
