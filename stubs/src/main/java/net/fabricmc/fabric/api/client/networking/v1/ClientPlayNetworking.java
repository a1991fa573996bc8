// Stand-in for Fabric API's ClientPlayNetworking: global receivers for server payloads, and sends to
// the server. Every payload is encoded and decoded through its registered codec on its way.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import standin.Wire;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** false when a receiver for that id already exists; throws for an unregistered payload type, as Fabric does. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type.comp_2242()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\"");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Sends a payload to the server; throws when not connected, as Fabric does. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        client.connection.sent().add(Wire.roundTrip(PayloadTypeRegistry.playC2S(), payload));
    }

    /** true for a registered client-to-server type that the server announced, while connected. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        return client != null && client.connection != null && PayloadTypeRegistry.playC2S().get(type.comp_2242()) != null
                && client.connection.announces(type.comp_2242());
    }

    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    /** Hands a server payload to its receiver (stand-in host use). false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(T payload) {
        T decoded = Wire.roundTrip(PayloadTypeRegistry.playS2C(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        handler.receive(decoded, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return ClientPlayNetworking::send;
            }
        });
        return true;
    }

    public static void clearAll() {
        RECEIVERS.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
