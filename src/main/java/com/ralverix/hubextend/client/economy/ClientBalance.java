/*
 * Holds the player's balance on the client in one shared value. register installs the reply
 * handler, request asks the server for the balance at a limited rate, and get, set and text read
 * or update the value.
 */
package com.ralverix.hubextend.client.economy;

import com.ralverix.hubextend.packets.economy.BalanceRequestPacket;
import com.ralverix.hubextend.packets.economy.BalanceResponsePacket;
import com.ralverix.hubextend.packets.economy.EconomyPackets;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientBalance {
    /**
     * A value of -1 means the balance is not known yet, and text shows it as "..." until a reply
     * or a set call arrives.
     */
    private static long balance = -1L;
    private static long lastRequestMs = 0L;

    private ClientBalance() {}

    /**
     * The reply is stored on the client thread through execute. Unlike set, it is stored even when
     * it is negative.
     */
    public static void register() {
        EconomyPackets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(BalanceResponsePacket.TYPE, (packet, context) ->
                context.client().execute(() -> balance = packet.balance()));
    }

    public static void request() {
        long now = class_156.method_658();
        // Calls within 1000 of the last accepted one are dropped. For example, with the last call
        // at 5000, a call at 5600 returns at once.
        if (now - lastRequestMs < 1000L) {
            return;
        }
        // The timestamp is saved before the connection check, so a call made while method_1562
        // returns null still starts a new window.
        lastRequestMs = now;
        if (class_310.method_1551().method_1562() != null) {
            try {
                ClientPlayNetworking.send(new BalanceRequestPacket());
            } catch (Throwable ignored) {
            }
        }
    }

    public static long get() {
        return balance;
    }

    /**
     * Negative values are ignored, so set can never turn the balance back to unknown.
     */
    public static void set(long value) {
        if (value >= 0L) {
            balance = value;
        }
    }

    public static String text() {
        // The balance is formatted with US grouping, so 1234567 becomes "1,234,567".
        return balance < 0L ? "..." : String.format(Locale.US, "%,d", balance);
    }
}
