package com.ralverix.hubextend.packets.minigames;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * SERVER -> CLIENT. Mini Games Menu update in one envelope: {@code op} is one
 * of the {@code MinigamesPackets.OP_*} codes and {@link #json} its JSON payload.
 * An oversized payload is sent as {@code "{}"}.
 */
public record MinigamesPacket(int op, String json) implements class_8710 {

    public static final class_8710.class_9154<MinigamesPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("customminigames", "menu1"));

    public static final class_9139<class_9129, MinigamesPacket> CODEC =
            class_9139.method_56437(
                    (buf, v) -> {
                        // op is not validated against OP_*.
                        buf.method_10804(v.op);
                        // A null payload is sent as an empty JSON object.
                        String j = v.json == null ? "{}" : v.json;
                        // An oversized payload is replaced with "{}" rather than cut, since
                        // truncated JSON would not parse on the client.
                        buf.method_10788(j.length() > MinigamesPackets.MAX_JSON ? "{}" : j,
                                MinigamesPackets.MAX_JSON);
                    },
                    buf -> new MinigamesPacket(
                            buf.method_10816(), buf.method_10800(MinigamesPackets.MAX_JSON)));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
