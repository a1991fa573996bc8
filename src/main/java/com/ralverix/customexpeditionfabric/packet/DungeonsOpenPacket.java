/*
 * Defines a payload with no body: the codec pairs an empty write with an empty buffer-reading
 * constructor, so only the payload id under the customdungeon namespace travels, and receiving it
 * works as a bare signal.
 */
package com.ralverix.customexpeditionfabric.packet;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class DungeonsOpenPacket   implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customdungeon", "dungeon_map_open");
    public static final class_8710.class_9154<DungeonsOpenPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_9129, DungeonsOpenPacket> CODEC = class_8710.method_56484(
            (packet, buf) -> packet.write(buf),
            buf -> new DungeonsOpenPacket(buf)
    );
    public DungeonsOpenPacket()
    {

    }
    /**
     * Reads nothing, matching write, so both sides agree that the body is empty.
     */
    public DungeonsOpenPacket(class_9129 buf)
    {

    }
    public void write(class_9129 buf)
    {

    }
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
