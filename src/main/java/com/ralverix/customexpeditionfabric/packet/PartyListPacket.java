/*
 * Sends every party from server to client as nested lists: a party count, then for each party the
 * owner's UUID, name, skin value and signature, team type, difficulty name and max players. After
 * those come a member count and each member's UUID, name, skin value and signature. The codec
 * pairs write() and read(), which walk these fields in the same order. currentPlayers() is derived
 * from the member list rather than sent.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionDifficulty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C – server sends the current list of parties.
 */
public record PartyListPacket(List<PartyEntry> parties) implements class_8710 {

	/**
	 * teamType is free text sent with bound 32, while difficulty is sent by constant name with
	 * bound 16.
	 */
	public record PartyEntry(
			UUID ownerUUID,
			String ownerName,
			/** Skin textures value of the party owner. */
			String ownerSkinValue,
			String ownerSkinSignature,
			String teamType,
			ExpeditionDifficulty difficulty,
			int maxPlayers,
			List<MemberEntry> members
	) {
		/** Number of entries in the member list. */
		public int currentPlayers() { return members.size(); }
	}

	/**
	 * Uses the same UUID, name and skin pair as the owner fields, encoded the same way.
	 */
	public record MemberEntry(UUID uuid, String name, String skinValue, String skinSignature) {}

	public static final class_8710.class_9154<PartyListPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "party_list"));

	public static final class_9139<class_2540, PartyListPacket> CODEC =
			class_9139.method_56437((buf, pkt) -> pkt.write(buf), buf -> read(buf));

	private void write(class_2540 buf) {
		buf.method_10804(parties.size());
		for (PartyEntry party : parties) {
			buf.method_10797(party.ownerUUID());
			buf.method_10788(party.ownerName(), 64);
			buf.method_10788(party.ownerSkinValue(), 32767);
			buf.method_10788(party.ownerSkinSignature(), 32767);
			buf.method_10788(party.teamType(), 32);
			buf.method_10788(party.difficulty().name(), 16);
			buf.method_10804(party.maxPlayers());
			buf.method_10804(party.members().size());
			for (MemberEntry member : party.members()) {
				buf.method_10797(member.uuid());
				buf.method_10788(member.name(), 64);
				buf.method_10788(member.skinValue(), 32767);
				buf.method_10788(member.skinSignature(), 32767);
			}
		}
	}

	private static PartyListPacket read(class_2540 buf) {
		int partyCount = buf.method_10816();
		List<PartyEntry> parties = new ArrayList<>(partyCount);
		for (int i = 0; i < partyCount; i++) {
			// These reads follow write()'s order for one party. The owner fields come before the
			// member count, so misordering any of them shifts every later field.
			UUID ownerUUID    = buf.method_10790();
			String ownerName  = buf.method_10800(64);
			String skinValue  = buf.method_10800(32767);
			String skinSig    = buf.method_10800(32767);
			String teamType   = buf.method_10800(32);
			ExpeditionDifficulty diff = ExpeditionDifficulty.valueOf(buf.method_10800(16));
			int maxPlayers    = buf.method_10816();
			int memberCount   = buf.method_10816();
			List<MemberEntry> members = new ArrayList<>(memberCount);
			// Reads exactly memberCount members. Left-to-right argument evaluation keeps each
			// member's four reads in write()'s order. A party sent with 0 members gets an empty
			// list, and currentPlayers() then returns 0.
			for (int j = 0; j < memberCount; j++) {
				members.add(new MemberEntry(buf.method_10790(), buf.method_10800(64), buf.method_10800(32767), buf.method_10800(32767)));
			}
			parties.add(new PartyEntry(ownerUUID, ownerName, skinValue, skinSig, teamType, diff, maxPlayers, members));
		}
		return new PartyListPacket(parties);
	}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
