/*
 * Sends HUD placement from server to client. The fields go out in a fixed order: an anchor string
 * of at most 32 characters, the ints x and y, a float scale and a boolean visible. write and read
 * keep that order, CODEC joins them, and registerTypes registers the pair server-to-client.
 */
package com.ralverix.customhalloween.packets.pokeattack;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: anchor, offset, scale and visibility of the PokeAttack HUD.
 * A null {@code anchor} is sent as an empty string.
 */
public record PokeHudPacket(
        String anchor, int x, int y, float scale, boolean visible
) implements class_8710 {

    public static final class_8710.class_9154<PokeHudPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "pa_hud"));

    public static final class_9139<class_9129, PokeHudPacket> CODEC = class_9139.method_56437(
            (buf, p) -> write(buf, p),
            buf -> read(buf)
    );

    private static void write(class_9129 buf, PokeHudPacket p) {
        // A null anchor goes out as an empty string, so the receiver gets "" rather than null and
        // cannot tell the two apart.
        buf.method_10788(p.anchor == null ? "" : p.anchor, 32);
        buf.method_53002(p.x);
        buf.method_53002(p.y);
        buf.method_52941(p.scale);
        buf.method_52964(p.visible);
    }

    private static PokeHudPacket read(class_9129 buf) {
        // The argument order must match write field for field, because the buffer holds no field
        // tags.
        return new PokeHudPacket(
                buf.method_10800(32),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readBoolean()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
