/*
 * Asks the server for a profile snapshot, either the sender's own or another player's. Both fields
 * are always written, flag first. self() sets hasTarget to false with a filler UUID, and of() sets
 * it to true with the given target, so the UUID means something only when hasTarget is true.
 */
package com.ralverix.hubextend.packets.profile;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client asks the server for a profile snapshot. Boolean flag distinguishes self vs another player. */
public record ProfileOpenRequestPacket(boolean hasTarget, UUID target) implements class_8710 {

    public static final class_8710.class_9154<ProfileOpenRequestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "profile_open"));
    public static final class_9139<class_9129, ProfileOpenRequestPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    public static ProfileOpenRequestPacket self() { return new ProfileOpenRequestPacket(false, new UUID(0L, 0L)); }

    public static ProfileOpenRequestPacket of(UUID target) { return new ProfileOpenRequestPacket(true, target); }

    private static void write(class_9129 b, ProfileOpenRequestPacket p) {
        b.method_52964(p.hasTarget);
        b.method_10797(p.target);
    }

    private static ProfileOpenRequestPacket read(class_9129 b) {
        return new ProfileOpenRequestPacket(b.readBoolean(), b.method_10790());
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
