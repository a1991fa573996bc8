/*
 * An empty message under the customclaim:claim_map_open id. The encoder writes no bytes and the
 * decoder returns a new instance without reading, so an added field needs both lambdas extended.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Klient → server: öppna claim map
public record ClaimMapOpenPacket() implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("customclaim", "claim_map_open");
    public static final class_8710.class_9154<ClaimMapOpenPacket> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, ClaimMapOpenPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> {
            },
            (buf) -> new ClaimMapOpenPacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
