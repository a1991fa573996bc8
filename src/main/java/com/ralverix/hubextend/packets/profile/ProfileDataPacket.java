/*
 * Serializes a whole player profile in one server-to-client payload: identity and skin, status and
 * banner, presence, the showcase and party Pokémon, friends and pending requests, equipment stacks
 * and seven counters. The top-level write and read walk the fields in one fixed order. They hand
 * each Pokémon entry to writePokemon or readPokemon and each friend or request entry to
 * writeFriend or readFriend. Every list is sent as a count followed by that many entries, so
 * adding or moving a field means editing the writer and the reader in step.
 */
package com.ralverix.hubextend.packets.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Full profile snapshot sent server->client in one push.
 *
 * <p>Carries textures (value+signature) for the owner, and each friend/request entry
 * carries textures as well.
 */
public record ProfileDataPacket(UUID uuid, String nickname, String skinValue, String skinSignature,
                                String status, String banner,
                                long lastSeenMs, boolean online, boolean self,
                                List<ProfileDataPacket.PokemonView> showcase, List<ProfileDataPacket.PokemonView> party,
                                List<ProfileDataPacket.FriendView> friends, List<ProfileDataPacket.FriendView> requests,
                                List<class_1799> equipment,
                                int captured, int dexPercent, int eggsOpened,
                                int rankedWins, int dungeonsCompleted,
                                int battletowerDefeated, int lootboxOpened) implements class_8710 {

    public static final class_8710.class_9154<ProfileDataPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "profile_data"));
    public static final class_9139<class_9129, ProfileDataPacket> CODEC = class_9139.method_56437(
            (b, v) -> write(b, v), b -> read(b));

    /**
     * One Pokémon entry; its aspects list has a variable length and is sent as its own count
     * followed by the strings.
     */
    public record PokemonView(int slot, String species, List<String> aspects, int level) {}

    /**
     * ProfileSearchPacket also uses FriendView, but it encodes the entries with its own inline
     * code.
     */
    public record FriendView(UUID uuid, String name, boolean online, long lastSeenMs,
                             String status,
                             String skinValue, String skinSignature) {}

    private static void writePokemon(class_9129 b, PokemonView p) {
        b.method_10804(p.slot()); b.method_10814(p.species());
        // For example, slot 0 with two aspects and level 50 is written as the slot, the species,
        // the count 2, both aspect strings, and then the level.
        b.method_10804(p.aspects().size());
        for (String a : p.aspects()) b.method_10814(a);
        b.method_10804(p.level());
    }

    private static PokemonView readPokemon(class_9129 b) {
        int slot = b.method_10816(); String species = b.method_19772();
        // The list is presized from the received count and filled by exactly that many string
        // reads.
        int n = b.method_10816(); List<String> aspects = new ArrayList<>(n);
        for (int i = 0; i < n; i++) aspects.add(b.method_19772());
        int level = b.method_10816();
        return new PokemonView(slot, species, aspects, level);
    }

    private static void writeFriend(class_9129 b, FriendView f) {
        b.method_10797(f.uuid()); b.method_10814(f.name());
        b.method_52964(f.online()); b.method_10791(f.lastSeenMs());
        // status and both skin strings fall back to empty strings when null; uuid and name are
        // written as given.
        b.method_10814(f.status() != null ? f.status() : "");
        b.method_10814(f.skinValue() != null ? f.skinValue() : "");
        b.method_10814(f.skinSignature() != null ? f.skinSignature() : "");
    }

    private static FriendView readFriend(class_9129 b) {
        // Java evaluates arguments left to right, which gives the same field order that
        // writeFriend uses.
        return new FriendView(b.method_10790(), b.method_19772(), b.readBoolean(), b.method_10792(),
                b.method_19772(), b.method_19772(), b.method_19772());
    }

    private static void write(class_9129 b, ProfileDataPacket p) {
        b.method_10797(p.uuid);
        b.method_10814(p.nickname);
        // Unlike the friend entries, the owner's strings have no null fallback. Every list must be
        // non-null because its size is written first.
        b.method_10814(p.skinValue);
        b.method_10814(p.skinSignature);
        b.method_10814(p.status);
        b.method_10814(p.banner);
        b.method_10791(p.lastSeenMs);
        b.method_52964(p.online);
        b.method_52964(p.self);
        b.method_10804(p.showcase.size());
        for (PokemonView v : p.showcase) writePokemon(b, v);
        b.method_10804(p.party.size());
        for (PokemonView v : p.party) writePokemon(b, v);
        b.method_10804(p.friends.size());
        for (FriendView f : p.friends) writeFriend(b, f);
        b.method_10804(p.requests.size());
        for (FriendView f : p.requests) writeFriend(b, f);
        b.method_10804(p.equipment.size());
        // Each equipment entry goes through the codec held in class_1799.field_49268, the same
        // codec that read decodes with.
        for (class_1799 s : p.equipment) class_1799.field_49268.encode(b, s);
        // The first three counters use the same encoding as the list counts. The last four are
        // read back with readInt as fixed-width ints, and read must keep this split.
        b.method_10804(p.captured);
        b.method_10804(p.dexPercent);
        b.method_10804(p.eggsOpened);
        b.method_53002(p.rankedWins);
        b.method_53002(p.dungeonsCompleted);
        b.method_53002(p.battletowerDefeated);
        b.method_53002(p.lootboxOpened);
    }

    private static ProfileDataPacket read(class_9129 b) {
        UUID uuid = b.method_10790();
        String nickname = b.method_19772();
        String skinValue = b.method_19772();
        String skinSignature = b.method_19772();
        String status = b.method_19772();
        String banner = b.method_19772();
        long lastSeen = b.method_10792();
        boolean online = b.readBoolean();
        boolean self = b.readBoolean();
        // The count n is reused for each list in turn, and each list is read fully before the next
        // count, mirroring write.
        int n = b.method_10816(); List<PokemonView> showcase = new ArrayList<>(n);
        for (int i = 0; i < n; i++) showcase.add(readPokemon(b));
        n = b.method_10816(); List<PokemonView> party = new ArrayList<>(n);
        for (int i = 0; i < n; i++) party.add(readPokemon(b));
        n = b.method_10816(); List<FriendView> friends = new ArrayList<>(n);
        for (int i = 0; i < n; i++) friends.add(readFriend(b));
        n = b.method_10816(); List<FriendView> requests = new ArrayList<>(n);
        for (int i = 0; i < n; i++) requests.add(readFriend(b));
        n = b.method_10816(); List<class_1799> equipment = new ArrayList<>(n);
        for (int i = 0; i < n; i++) equipment.add(class_1799.field_49268.decode(b));
        int captured = b.method_10816();
        int dexPercent = b.method_10816();
        int eggsOpened = b.method_10816();
        int rankedWins = b.readInt();
        int dungeonsCompleted = b.readInt();
        int battletowerDefeated = b.readInt();
        int lootboxOpened = b.readInt();
        return new ProfileDataPacket(uuid, nickname, skinValue, skinSignature,
                status, banner, lastSeen, online, self, showcase, party, friends, requests,
                equipment,
                captured, dexPercent, eggsOpened,
                rankedWins, dungeonsCompleted, battletowerDefeated, lootboxOpened);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
