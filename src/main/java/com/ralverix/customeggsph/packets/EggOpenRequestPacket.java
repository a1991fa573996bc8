/*
 * Asks to open one egg, named by the eggId string that forms the whole payload. CODEC writes that
 * string and reads it back into a new record, and every instance returns the same TYPE, built from
 * ID.
 */
package com.ralverix.customeggsph.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** El cliente pide abrir un egg concreto. */
public record EggOpenRequestPacket(String eggId) implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_open_request");
    public static final class_8710.class_9154<EggOpenRequestPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggOpenRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> buf.method_10814(pkt.eggId),
            buf -> new EggOpenRequestPacket(buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
