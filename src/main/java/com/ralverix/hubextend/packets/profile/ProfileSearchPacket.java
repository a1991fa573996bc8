/*
 * Returns player-search results from server to client: the query string followed by a counted list
 * of FriendView entries. Each entry is encoded inline rather than through ProfileDataPacket's
 * friend helpers.
 */
package com.ralverix.hubextend.packets.profile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server reply to a player-search request, carrying the query and its results. */
public record ProfileSearchPacket(String query, List<ProfileDataPacket.FriendView> results) implements class_8710 {

    public static final class_8710.class_9154<ProfileSearchPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "profile_search"));
    public static final class_9139<class_9129, ProfileSearchPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    private static void write(class_9129 b, ProfileSearchPacket p) {
        b.method_10814(p.query != null ? p.query : "");
        b.method_10804(p.results.size());
        for (ProfileDataPacket.FriendView f : p.results) {
            b.method_10797(f.uuid());
            // All five strings, name included, are replaced by an empty string when null; the
            // results list itself must be non-null because its size is written first.
            b.method_10814(f.name() != null ? f.name() : "");
            b.method_52964(f.online());
            // lastSeenMs is written with the method that readLong decodes, which differs from the
            // pair writeFriend uses, so these entries cannot be read with readFriend, nor friend
            // entries with this reader.
            b.method_52974(f.lastSeenMs());
            b.method_10814(f.status() != null ? f.status() : "");
            b.method_10814(f.skinValue() != null ? f.skinValue() : "");
            b.method_10814(f.skinSignature() != null ? f.skinSignature() : "");
        }
    }

    private static ProfileSearchPacket read(class_9129 b) {
        String q = b.method_19772();
        int n = b.method_10816();
        // A negative count gives capacity 0 through Math.max and the loop runs zero times, so n =
        // -3 decodes to an empty results list.
        List<ProfileDataPacket.FriendView> out = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            out.add(new ProfileDataPacket.FriendView(
                    b.method_10790(), b.method_19772(), b.readBoolean(), b.readLong(),
                    b.method_19772(), b.method_19772(), b.method_19772()));
        }
        return new ProfileSearchPacket(q, out);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
