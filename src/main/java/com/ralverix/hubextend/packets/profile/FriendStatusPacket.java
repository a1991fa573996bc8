/*
 * Pushes one friend's presence change from server to client, with the friend's UUID, name, skin
 * texture value and signature, and an online flag.
 */
package com.ralverix.hubextend.packets.profile;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Online/offline presence of a friend. */
public record FriendStatusPacket(UUID uuid, String name, String skinValue, String skinSignature, boolean online) implements class_8710 {

    public static final class_8710.class_9154<FriendStatusPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "friend_status"));
    public static final class_9139<class_9129, FriendStatusPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    private static void write(class_9129 b, FriendStatusPacket p) {
        b.method_10797(p.uuid);
        b.method_10814(p.name);
        // Null skin strings go out as empty strings, so a decoded packet never holds null there;
        // name gets no such substitution and is written as given.
        b.method_10814(p.skinValue != null ? p.skinValue : "");
        b.method_10814(p.skinSignature != null ? p.skinSignature : "");
        b.method_52964(p.online);
    }

    private static FriendStatusPacket read(class_9129 b) {
        return new FriendStatusPacket(b.method_10790(), b.method_19772(), b.method_19772(), b.method_19772(), b.readBoolean());
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
