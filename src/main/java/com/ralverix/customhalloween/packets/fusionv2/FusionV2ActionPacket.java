/*
 * Client-to-server request that carries an action code, REFRESH or FUSE, and the id of the set it
 * targets; FusionV2Packets registers it.
 */
package com.ralverix.customhalloween.packets.fusionv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FusionV2ActionPacket(
    int action,
    String setId
) implements class_8710 {

    /**
     * Action codes; the int is written unchecked, so the receiver can see values other than these
     * two.
     */
    public static final int REFRESH = 0;
    public static final int FUSE    = 1;

    public static final class_8710.class_9154<FusionV2ActionPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("hubextend", "fusionv2_action"));

    public static final class_9139<class_9129, FusionV2ActionPacket> CODEC =
        class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    private static void write(class_9129 buf, FusionV2ActionPacket packet) {
        buf.method_10804(packet.action);
        // A null id is sent as an empty string, and ids longer than 64 characters are cut to 64 to
        // fit the limit used on both sides.
        String id = packet.setId == null ? "" : packet.setId;
        buf.method_10788(id.length() > 64 ? id.substring(0, 64) : id, 64);
    }

    private static FusionV2ActionPacket read(class_9129 buf) {
        return new FusionV2ActionPacket(buf.method_10816(), buf.method_10800(64));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
