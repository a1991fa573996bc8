/*
 * Carries one profile or social command from client to server in a fixed layout: the action, a
 * string, a has-UUID flag, a UUID and an int. Every field is written for every action. The text,
 * ofUuid and ofInt factories therefore fill the slots their action does not use with an empty
 * string, a filler UUID or zero, and hasUuid tells the receiver whether the UUID counts.
 */
package com.ralverix.hubextend.packets.profile;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Profile action sent from the client. Payload is interpreted per action.
 */
public record ProfileActionPacket(ProfileActionPacket.Action action, String stringArg, boolean hasUuid, UUID uuidArg, int intArg) implements class_8710 {

    public enum Action {
        SET_STATUS, SET_BANNER,
        SHOWCASE_ADD, SHOWCASE_REMOVE,
        FRIEND_REQUEST, FRIEND_ACCEPT, FRIEND_DENY, FRIEND_REMOVE,
        SEARCH
    }

    public static final class_8710.class_9154<ProfileActionPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "profile_action"));
    public static final class_9139<class_9129, ProfileActionPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    public static ProfileActionPacket text(Action action, String value) {
        return new ProfileActionPacket(action, value, false, new UUID(0L, 0L), 0);
    }

    public static ProfileActionPacket ofUuid(Action action, UUID value) {
        return new ProfileActionPacket(action, "", true, value, 0);
    }

    public static ProfileActionPacket ofInt(Action action, int value) {
        return new ProfileActionPacket(action, "", false, new UUID(0L, 0L), value);
    }

    private static void write(class_9129 b, ProfileActionPacket p) {
        // The action travels as its enum ordinal, so inserting or reordering constants in Action
        // changes which action an existing number decodes to on the other side.
        b.method_10804(p.action.ordinal());
        b.method_10814(p.stringArg != null ? p.stringArg : "");
        b.method_52964(p.hasUuid);
        b.method_10797(p.uuidArg);
        b.method_10804(p.intArg);
    }

    private static ProfileActionPacket read(class_9129 b) {
        // Out-of-range ordinals are clamped to the last action
        Action a = Action.values()[Math.min(b.method_10816(), Action.values().length - 1)];
        String s = b.method_19772();
        boolean hasUuid = b.readBoolean();
        UUID u = b.method_10790();
        int i = b.method_10816();
        return new ProfileActionPacket(a, s, hasUuid, u, i);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
