/*
 * Field-less client-to-server request under the identifier request_player_balance. Its CODEC comes
 * from one prebuilt instance, with no write method or buffer constructor.
 */
package com.ralverix.customgts.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestPlayerBalancePacket() implements class_8710 {
    public static final class_8710.class_9154<RequestPlayerBalancePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customgts", "request_player_balance"));

    public static final class_9139<class_2540, RequestPlayerBalancePacket> CODEC =
            class_9139.method_56431(new RequestPlayerBalancePacket());

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
