package com.ralverix.hubextend.packets.minigames;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * CLIENT -> SERVER. The player's panel intent for the Mini Games Menu:
 * {@code op} is one of the {@code MinigamesPackets.IN_*} codes, {@code text}
 * is optional.
 */
public record MinigamesInputPacket(int op, String text) implements class_8710 {

    public static final class_8710.class_9154<MinigamesInputPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("customminigames", "menu1_in"));

    public static final class_9139<class_9129, MinigamesInputPacket> CODEC =
            class_9139.method_56437(
                    (buf, v) -> {
                        // op is written unchecked. The receiver must handle codes outside IN_*.
                        buf.method_10804(v.op);
                        // Null text is sent as "".
                        String t = v.text == null ? "" : v.text;
                        // Trimmed to MAX_IN so the write never exceeds the limit it is given. The
                        // read side uses the same limit.
                        if (t.length() > MinigamesPackets.MAX_IN) t = t.substring(0, MinigamesPackets.MAX_IN);
                        buf.method_10788(t, MinigamesPackets.MAX_IN);
                    },
                    buf -> new MinigamesInputPacket(
                            buf.method_10816(), buf.method_10800(MinigamesPackets.MAX_IN)));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
