/*
 * Sends a leaderboard for one expedition type from server to client. The payload is the type's
 * constant name, an entry count, then for each entry a UUID, name, skin value, skin signature and
 * four integer stats. The codec calls write() and read(), which must keep this exact order because
 * the buffer holds no field tags. Position is sent as its own field rather than taken from list
 * order, so the receiver gets whatever rank the sender set.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C - server sends expedition leaderboard data.
 */
public record LeaderboardResponsePacket(
		ExpeditionType expeditionType,
		List<LeaderboardEntry> entries
) implements class_8710 {

	/**
	 * One ranked player row; the skin value and signature travel with the name so each row carries
	 * the player's skin data.
	 */
	public record LeaderboardEntry(
			UUID uuid,
			String playerName,
			String skinValue,
			String skinSignature,
			int kills,
			int deaths,
			int damage,
			int position
	) {}

	public static final class_8710.class_9154<LeaderboardResponsePacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "leaderboard_response"));

	public static final class_9139<class_2540, LeaderboardResponsePacket> CODEC =
			class_9139.method_56437((buf, pkt) -> pkt.write(buf), buf -> read(buf));

	private void write(class_2540 buf) {
		buf.method_10788(expeditionType.name(), 16);
		buf.method_10804(entries.size());
		for (LeaderboardEntry e : entries) {
			buf.method_10797(e.uuid());
			buf.method_10788(e.playerName(), 64);
			buf.method_10788(e.skinValue(), 32767);
			buf.method_10788(e.skinSignature(), 32767);
			buf.method_10804(e.kills());
			buf.method_10804(e.deaths());
			buf.method_10804(e.damage());
			buf.method_10804(e.position());
		}
	}

	private static LeaderboardResponsePacket read(class_2540 buf) {
		ExpeditionType expType = ExpeditionType.valueOf(buf.method_10800(16));
		int size = buf.method_10816();
		List<LeaderboardEntry> entries = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Arguments are evaluated left to right, so these reads match write(): UUID, name,
			// skin value, skin signature, then kills, deaths, damage and position.
			entries.add(new LeaderboardEntry(
					buf.method_10790(),
					buf.method_10800(64),
					buf.method_10800(32767),
					buf.method_10800(32767),
					buf.method_10816(),
					buf.method_10816(),
					buf.method_10816(),
					buf.method_10816()
			));
		}
		return new LeaderboardResponsePacket(expType, entries);
	}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
