/*
 * Reports the outcome of a fuse action from server to client. Every field is written in every
 * case, accepted or not, so a denied result carries empty species, name and aspects alongside the
 * error and the party. write and read share one field order and reuse ShinePartyEntry's string and
 * party-list helpers.
 */
package com.ralverix.hubextend.packets.shine;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 返回光之环操作结果：成功时 {@link #accepted()} 为 true，并附带物种名、
 * 外观与更新后的全队快照；
 * 失败时 {@link #error()} 为错误信息，{@link #party()} 为当前队伍快照。
 */
public record ShineResultPacket(
        boolean accepted,
        String error,
        String species,
        String name,
        List<String> aspects,
        List<ShinePartyEntry> party) implements class_8710 {

    public static final class_8710.class_9154<ShineResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("phshine", "result"));

    public static final class_9139<class_9129, ShineResultPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    /** 便捷构造：失败结果。 */
    public static ShineResultPacket denied(String error, List<ShinePartyEntry> party) {
        // Species and name are empty strings and aspects is an empty list rather than null, since
        // write encodes every field without null checks.
        return new ShineResultPacket(false, error, "", "", java.util.List.of(), party);
    }

    /**
     * Order is flag, error, species, name, aspects, party; read must decode in exactly this order.
     */
    private static void write(class_9129 b, ShineResultPacket p) {
        b.method_52964(p.accepted());
        b.method_10814(p.error());
        b.method_10814(p.species());
        b.method_10814(p.name());
        ShinePartyEntry.writeStrings(b, p.aspects());
        ShinePartyEntry.writeList(b, p.party());
    }

    private static ShineResultPacket read(class_9129 b) {
        boolean accepted = b.readBoolean();
        String error = b.method_19772();
        String species = b.method_19772();
        String name = b.method_19772();
        List<String> aspects = ShinePartyEntry.readStrings(b);
        List<ShinePartyEntry> party = ShinePartyEntry.readList(b);
        return new ShineResultPacket(accepted, error, species, name, aspects, party);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
