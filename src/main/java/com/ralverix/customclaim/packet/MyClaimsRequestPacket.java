/*
 * Client-to-server request with no data: the record has no components and CODEC neither writes nor
 * reads any bytes. The arrival of this payload type, identified by ID through TYPE, is the whole
 * message.
 */
package com.ralverix.customclaim.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record MyClaimsRequestPacket() implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customclaim", "my_claims_request");

    public static final class_8710.class_9154<MyClaimsRequestPacket> TYPE =
            new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, MyClaimsRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {},
                    buf -> new MyClaimsRequestPacket()
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
