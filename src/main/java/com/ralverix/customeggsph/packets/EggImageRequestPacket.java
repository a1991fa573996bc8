/*
 * Asks for one image by name, and that single string is the whole payload. CODEC writes it and
 * reads it straight back into a new record, and every instance returns the same TYPE, which wraps
 * ID.
 */
package com.ralverix.customeggsph.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** El cliente pide al servidor los datos de una imagen por su nombre. */
public record EggImageRequestPacket(String image) implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_image_request");
    public static final class_8710.class_9154<EggImageRequestPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggImageRequestPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> buf.method_10814(pkt.image),
            buf -> new EggImageRequestPacket(buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
