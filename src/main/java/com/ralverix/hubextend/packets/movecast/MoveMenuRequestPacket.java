/*
 * Client request for the move menu of one entity, sent as a single int that read() takes back in
 * the same position.
 */
package com.ralverix.hubextend.packets.movecast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * CLIENT → SERVER. Request the move menu for the Pokemon {@link #entityId}.
 */
public record MoveMenuRequestPacket(int entityId) implements class_8710 {

    public static final class_8710.class_9154<MoveMenuRequestPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("hubextend", "mc_menu_req"));

    public static final class_9139<class_9129, MoveMenuRequestPacket> CODEC =
            class_9139.method_56437(MoveMenuRequestPacket::write, MoveMenuRequestPacket::read);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * CODEC pairs this with write() by method reference, so their order in the file does not
     * matter.
     */
    private static MoveMenuRequestPacket read(class_9129 buf) {
        return new MoveMenuRequestPacket(buf.method_10816());
    }

    private static void write(class_9129 buf, MoveMenuRequestPacket p) {
        buf.method_10804(p.entityId);
    }
}
