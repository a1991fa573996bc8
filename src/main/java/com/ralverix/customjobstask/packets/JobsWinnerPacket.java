/*
 * Sends a finished contest's result from server to client: a kind code, three text lines and up to
 * three podium rows. The write and read methods handle the fields in the same order. Every string
 * is trimmed to Bufs.MAX_STR, and the podium list is clamped to MAX_PODIUM on both sides.
 */
package com.ralverix.customjobstask.packets;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: a finished contest's podium.
 */
public record JobsWinnerPacket(
        int kind,
        String title,
        String subtitle,
        String unit,
        List<Line> podium    // capped at MAX_PODIUM
) implements class_8710 {
    public static final int KIND_RACE = 0, KIND_EVENT = 1, KIND_TEAM = 2;

    /**
     * A podium of five lines is sent as its first three, and the extra rows are dropped without
     * notice.
     */
    private static final int MAX_PODIUM = 3;

    /** One podium row. */
    public record Line(String player, String uuid, int score, boolean you) {}

    public static final class_8710.class_9154<JobsWinnerPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("customjobstask", "menu_winner_v3"));

    public static final class_9139<class_9129, JobsWinnerPacket> CODEC =
            class_9139.method_56437(JobsWinnerPacket::write, JobsWinnerPacket::read);

    private static void write(class_9129 buf, JobsWinnerPacket p) {
        buf.method_10804(p.kind);
        Bufs.writeStr(buf, p.title);
        Bufs.writeStr(buf, p.subtitle);
        Bufs.writeStr(buf, p.unit);
        // Each row is written as player, uuid, score, you, and the read lambda must keep this
        // order.
        Bufs.writeList(buf, p.podium, MAX_PODIUM, (b, l) -> {
            Bufs.writeStr(b, l.player());
            Bufs.writeStr(b, l.uuid());
            b.method_10804(l.score());
            b.method_52964(l.you());
        });
    }

    /**
     * Constructor arguments evaluate left to right, so the three strings come back as title,
     * subtitle and unit in write order.
     */
    private static JobsWinnerPacket read(class_9129 buf) {
        return new JobsWinnerPacket(
                buf.method_10816(),
                Bufs.readStr(buf),
                Bufs.readStr(buf),
                Bufs.readStr(buf),
                Bufs.readList(buf, MAX_PODIUM, b -> new Line(
                        Bufs.readStr(b), Bufs.readStr(b), b.method_10816(), b.readBoolean()))
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
