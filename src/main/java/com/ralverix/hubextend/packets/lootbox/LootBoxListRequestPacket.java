/*
 * Field-less payload identified only by its lootbox:list_request id; the codec writes nothing and
 * read returns a new empty record.
 */
package com.ralverix.hubextend.packets.lootbox;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LootBoxListRequestPacket() implements class_8710 {

    public static final class_8710.class_9154<LootBoxListRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "list_request"));

    public static final class_9139<class_9129, LootBoxListRequestPacket> CODEC =
            class_9139.method_56437((buf, p) -> { }, buf -> new LootBoxListRequestPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
