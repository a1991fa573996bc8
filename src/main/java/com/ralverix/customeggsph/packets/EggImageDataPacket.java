/*
 * Carries an image name together with its raw bytes in one payload. CODEC writes the name and then
 * the array, and its reader takes them back in that same order, so the two lambdas must change
 * together.
 */
package com.ralverix.customeggsph.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Entrega al cliente los bytes de una imagen identificada por su nombre. */
public record EggImageDataPacket(String image, byte[] data) implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_image_data");
    public static final class_8710.class_9154<EggImageDataPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggImageDataPacket> CODEC = class_9139.method_56437(
            (buf, pkt) -> { buf.method_10814(pkt.image); buf.method_10813(pkt.data); },
            buf -> new EggImageDataPacket(buf.method_19772(), buf.method_10795()));

    /**
     * Every instance reports the shared TYPE built from ID, whatever its contents.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
