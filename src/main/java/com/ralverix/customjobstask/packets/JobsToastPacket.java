/*
 * Sends a short message with a kind code from server to client; the codec writes the kind and then
 * the message trimmed to Bufs.MAX_STR, and reads them back in that order.
 */
package com.ralverix.customjobstask.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server -> client: a short message of the given kind. */
public record JobsToastPacket(int kind, String message) implements class_8710 {
    /**
     * Kind codes for the message; only the number is sent, so each value must stay distinct.
     */
    public static final int GOOD = 0, BAD = 1, INFO = 2;

    public static final class_8710.class_9154<JobsToastPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("customjobstask", "menu_toast_v3"));

    public static final class_9139<class_9129, JobsToastPacket> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.kind);
                Bufs.writeStr(buf, p.message);
            },
            buf -> new JobsToastPacket(buf.method_10816(), Bufs.readStr(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
