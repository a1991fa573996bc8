/*
 * Sends one dungeon's details from server to client: its key, a list of text lines, and a list of
 * named images stored as raw bytes. The codec calls write() to serialize and read() to rebuild the
 * record. Both walk the same order: key, line count, lines, image count, then each image's name,
 * byte length and bytes. A change to either side needs the same change to the other.
 */
package com.ralverix.customexpeditionfabric.packet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C — server sends info about a single dungeon (text lines and images).
 */
public record DungeonInfoResponsePacket(
		String dungeonKey,
		List<String> lines,
		List<ImageEntry> imageEntries
) implements class_8710 {

	public static final class_8710.class_9154<DungeonInfoResponsePacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "dungeon_info_response"));

	/**
	 * Holds one image as a name plus its bytes, exactly as written; nothing here checks the image
	 * format.
	 */
	public record ImageEntry(String name, byte[] data) {}

	public static final class_9139<class_2540, DungeonInfoResponsePacket> CODEC =
			class_9139.method_56437((buf, pkt) -> pkt.write(buf), buf -> read(buf));

	private void write(class_2540 buf) {
		buf.method_10788(dungeonKey, 256);
		buf.method_10804(lines.size());
		for (String line : lines) buf.method_10788(line, 32767);
		buf.method_10804(imageEntries.size());
		for (ImageEntry entry : imageEntries) {
			buf.method_10788(entry.name(), 256);
			buf.method_10804(entry.data().length);
			buf.method_52983(entry.data());
		}
	}

	private static DungeonInfoResponsePacket read(class_2540 buf) {
		String key = buf.method_10800(256);
		int lineCount = buf.method_10816();
		List<String> lines = new ArrayList<>(lineCount);
		for (int i = 0; i < lineCount; i++) lines.add(buf.method_10800(32767));
		int imageCount = buf.method_10816();
		List<ImageEntry> images = new ArrayList<>(imageCount);
		for (int i = 0; i < imageCount; i++) {
			String name = buf.method_10800(256);
			// The length written before the bytes sizes the array exactly. An image written with 3
			// bytes gives len 3, and the next call fills those 3 bytes.
			int len = buf.method_10816();
			byte[] data = new byte[len];
			buf.method_52979(data);
			images.add(new ImageEntry(name, data));
		}
		return new DungeonInfoResponsePacket(key, lines, images);
	}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
