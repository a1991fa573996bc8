/*
 * Sends the fuse screen's data from server to client: the party list, the required fuse count, a
 * title and the description lines. write and read handle these fields in the same fixed order and
 * reuse ShinePartyEntry's list helpers, so both sides must change together.
 */
package com.ralverix.hubextend.packets.shine;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 下发光之环界面数据：
 *  - {@link #party()}     队伍快照；
 *  - {@link #needed()}    当前环节所需融合数量；
 *  - {@link #infoTitle()} 环节说明标题；
 *  - {@link #infoLines()} 环节说明正文。
 */
public record ShineOpenDataPacket(
        List<ShinePartyEntry> party,
        int needed,
        String infoTitle,
        List<String> infoLines) implements class_8710 {

    public static final class_8710.class_9154<ShineOpenDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("phshine", "open_data"));

    public static final class_9139<class_9129, ShineOpenDataPacket> CODEC = class_9139.method_56437(
            (b, p) -> write(b, p), b -> read(b)
    );

    private static void write(class_9129 b, ShineOpenDataPacket p) {
        ShinePartyEntry.writeList(b, p.party());
        b.method_10804(p.needed());
        b.method_10814(p.infoTitle());
        ShinePartyEntry.writeStrings(b, p.infoLines());
    }

    /**
     * Reading must follow write exactly: party list, needed, title, then lines. Any reordering
     * shifts every later field, and the party and line counts are bounds-checked by
     * ShinePartyEntry.count.
     */
    private static ShineOpenDataPacket read(class_9129 b) {
        List<ShinePartyEntry> party = ShinePartyEntry.readList(b);
        int needed = b.method_10816();
        String infoTitle = b.method_19772();
        List<String> infoLines = ShinePartyEntry.readStrings(b);
        return new ShineOpenDataPacket(party, needed, infoTitle, infoLines);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
