package com.ralverix.hubextend.packets.ranked;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C queue status push.
 *
 * <p>{@code elapsedMillis} is the time spent searching; negative values are
 * sent as 0, and a null message is sent as an empty string.
 */
public record RankedQueueStatePacket(boolean inQueue, long elapsedMillis, int searching, String message)
        implements class_8710 {

    public static final class_9154<RankedQueueStatePacket> TYPE =
            new class_9154<>(class_2960.method_60655("hubextend", "ranked_queue_state"));
    public static final class_9139<class_9129, RankedQueueStatePacket> CODEC =
            class_9139.method_56437(RankedQueueStatePacket::write, RankedQueueStatePacket::read);

    /**
     * Clamping happens only on write, so a packet decoded by this codec never has a negative
     * elapsedMillis or searching, nor a null message.
     */
    private static void write(class_9129 buf, RankedQueueStatePacket p) {
        buf.method_52964(p.inQueue);
        buf.method_10791(Math.max(0, p.elapsedMillis));
        // searching is also floored at 0, which the class comment does not list.
        buf.method_10804(Math.max(0, p.searching));
        buf.method_10814(p.message == null ? "" : p.message);
    }

    private static RankedQueueStatePacket read(class_9129 buf) {
        return new RankedQueueStatePacket(buf.readBoolean(), buf.method_10792(), buf.method_10816(), buf.method_19772());
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
