/*
 * Carries a lootbox id and a refresh flag, id first. A null id is sent as an empty string, and the
 * id is written and read with limit 64. The codec is built inline from two lambdas whose field
 * order must match.
 */
package com.ralverix.hubextend.packets.lootbox;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Requests the menu data for one lootbox id. */
public record LootBoxMenuRequestPacket(String lootboxId, boolean refresh) implements class_8710 {

    public static final class_8710.class_9154<LootBoxMenuRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("lootbox", "menu_request"));

    public static final class_9139<class_9129, LootBoxMenuRequestPacket> CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        buf.method_10788(p.lootboxId == null ? "" : p.lootboxId, 64);
                        buf.method_52964(p.refresh);
                    },
                    buf -> new LootBoxMenuRequestPacket(buf.method_10800(64), buf.readBoolean())
            );

    /**
     * Defaults refresh to false.
     */
    public LootBoxMenuRequestPacket(String lootboxId) {
        this(lootboxId, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
