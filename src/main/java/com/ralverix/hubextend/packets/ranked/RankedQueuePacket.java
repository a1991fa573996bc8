package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client -> Server: drive the matchmaking queue.
 *
 * <ul>
 *   <li>{@link #JOIN} — enter the queue</li>
 *   <li>{@link #LEAVE} — leave the queue</li>
 *   <li>{@link #REFRESH} — re-sync queue state</li>
 *   <li>{@link #CLOSE} — UI closed</li>
 * </ul>
 */
public record RankedQueuePacket(int action) implements class_8710 {

    /**
     * These values travel as the raw action int, so renumbering them breaks peers using the old
     * numbers; the codec does not check the range.
     */
    public static final int JOIN = 0;
    public static final int LEAVE = 1;
    public static final int REFRESH = 2;
    public static final int CLOSE = 3;

    public static final class_9154<RankedQueuePacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_queue_v2"));
    public static final class_9139<class_9129, RankedQueuePacket> CODEC =
            class_9139.method_56437((buf, p) -> buf.method_10804(p.action),
                    buf -> new RankedQueuePacket(buf.method_10816()));

    /**
     * These factories keep callers on the four defined action values.
     */
    public static RankedQueuePacket join() { return new RankedQueuePacket(JOIN); }
    public static RankedQueuePacket leave() { return new RankedQueuePacket(LEAVE); }
    public static RankedQueuePacket refresh() { return new RankedQueuePacket(REFRESH); }
    public static RankedQueuePacket close() { return new RankedQueuePacket(CLOSE); }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
