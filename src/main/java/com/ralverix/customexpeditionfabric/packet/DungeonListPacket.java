/*
 * Sends the dungeon list from server to client as a count followed by a fixed run of fields for
 * each entry. The codec uses write() to serialize and the buffer constructor, through readList(),
 * to decode. Both walk key, display name, difficulty name, minimum players, maximum players and
 * availability, in that order. Difficulty travels as its enum constant name.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionDifficulty;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C – server sends the list of dungeons.
 */
public record DungeonListPacket(List<DungeonEntry> dungeons) implements class_8710 {

	public record DungeonEntry(
			String key,
			String displayName,
			ExpeditionDifficulty difficulty,
			int minPlayers,
			int maxPlayers,
			boolean available
	) {}

	public static final class_8710.class_9154<DungeonListPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "dungeon_list"));

	public static final class_9139<class_9129, DungeonListPacket> CODEC =
			class_8710.method_56484((pkt, buf) -> pkt.write(buf), buf -> new DungeonListPacket(buf));

	public DungeonListPacket(class_9129 buf) {
		this(readList(buf));
	}

	public void write(class_9129 buf) {
		buf.method_10804(dungeons.size());
		for (DungeonEntry e : dungeons) {
			buf.method_10788(e.key(), 64);
			buf.method_10788(e.displayName(), 64);
			buf.method_10788(e.difficulty().name(), 16);
			buf.method_10804(e.minPlayers());
			buf.method_10804(e.maxPlayers());
			buf.method_52964(e.available());
		}
	}

	private static List<DungeonEntry> readList(class_9129 buf) {
		int size = buf.method_10816();
		List<DungeonEntry> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Java evaluates constructor arguments left to right, so these reads happen in the
			// order write() emitted the fields. An unknown difficulty name makes valueOf throw
			// IllegalArgumentException, and decoding of the whole list fails.
			list.add(new DungeonEntry(
					buf.method_10800(64),
					buf.method_10800(64),
					ExpeditionDifficulty.valueOf(buf.method_10800(16)),
					buf.method_10816(),
					buf.method_10816(),
					buf.readBoolean()
			));
		}
		return list;
	}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
