/*
 * Carries a single lootbox id under lootbox:open_request, with a null id sent as an empty string
 * and both write and read using limit 64.
 */
package com.ralverix.hubextend.packets.lootbox;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Requests opening one lootbox by id. */
public record LootBoxOpenRequestPacket(String lootboxId) implements class_8710 {

    public static final class_8710.class_9154<LootBoxOpenRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "open_request"));

    public static final class_9139<class_9129, LootBoxOpenRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, p) -> buf.method_10788(p.lootboxId == null ? "" : p.lootboxId, 64),
                    buf -> new LootBoxOpenRequestPacket(buf.method_10800(64))
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
