/*
 * Carries a client's request to open the menu on a tab, encoding only the tab number through its
 * codec.
 */
package com.ralverix.customjobstask.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: request to open the menu on the given tab. */
public record JobsOpenRequestPacket(int tab) implements class_8710 {
    public static final class_8710.class_9154<JobsOpenRequestPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("customjobstask", "menu_open_v3"));

    /**
     * The tab int is the only field, so the write and read sides each handle one value.
     */
    public static final class_9139<class_9129, JobsOpenRequestPacket> CODEC = class_9139.method_56437(
            (buf, p) -> buf.method_10804(p.tab),
            buf -> new JobsOpenRequestPacket(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
