/*
 * Declares the client's request to re-send the cosmetic config as a record with no components. A
 * single shared instance backs the codec, since there are no fields to encode.
 */
package com.ralverix.hubextend.packets.cosmeticv2;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// C2S: ask the server to re-send the current cosmetic config.
public record CosmeticV2RequestPacket() implements class_8710 {
    public static final CosmeticV2RequestPacket INSTANCE = new CosmeticV2RequestPacket();
    public static final class_8710.class_9154<CosmeticV2RequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "cosmeticv2_request"));
    /**
     * The codec is built from INSTANCE alone, so nothing beyond the type id is written.
     */
    public static final class_9139<class_9129, CosmeticV2RequestPacket> CODEC = class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
