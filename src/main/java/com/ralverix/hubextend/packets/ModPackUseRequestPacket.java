/*
 * Declares a client-to-server request that carries no data; its codec writes nothing and reads
 * back a new instance, so the "use_modpack" type id alone is the message, and ModPackPackets
 * registers it for client-to-server play.
 */
package com.ralverix.hubextend.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

public class ModPackUseRequestPacket implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("hubextend", "use_modpack");
    public static final class_8710.class_9154<ModPackUseRequestPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The encoder ignores the packet and the decoder builds a fresh empty one, so no bytes follow
     * the type id.
     */
    public static final class_9139<class_2540, ModPackUseRequestPacket> CODEC =
            class_9139.method_56437((buf, pkt) -> {}, buf -> new ModPackUseRequestPacket());

    @Override
    public class_8710.@NotNull class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
