/*
 * Declares an empty payload whose codec writes no fields and decodes every message to the single
 * instance built here.
 */
package com.ralverix.hubextend.packets.economy;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BalanceRequestPacket() implements class_8710 {

    public static final class_8710.class_9154<BalanceRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "balance_request"));

    /**
     * Built from one fixed instance, so the wire form holds no data of its own. Adding a field
     * would need a real writer and reader in place of this.
     */
    public static final class_9139<class_9129, BalanceRequestPacket> CODEC =
            class_9139.method_56431(new BalanceRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
