/*
 * Sends a list of cosmetic type strings from client to server as a count followed by that many
 * strings. The codec pairs write() with the buffer constructor, which reads through readTypes().
 * Both must walk the fields in the same order, because the buffer carries no field markers.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S — player unequips a batch of cosmetic types.
 */
public record UnequipCosmeticBatchPacket(List<String> cosmeticTypes) implements class_8710 {

	public static final class_8710.class_9154<UnequipCosmeticBatchPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "unequip_cosmetic_batch"));

	public static final class_9139<class_9129, UnequipCosmeticBatchPacket> CODEC =
			class_8710.method_56484((pkt, buf) -> pkt.write(buf), buf -> new UnequipCosmeticBatchPacket(buf));

	public UnequipCosmeticBatchPacket(class_9129 buf) {
		this(readTypes(buf));
	}

	/**
	 * Reads the count first, then exactly that many strings; a count of 0 yields an empty list.
	 * For example, a list ["hat", "cape"] is written as 2, "hat", "cape" and comes back in that
	 * order.
	 */
	private static List<String> readTypes(class_9129 buf) {
		int size = buf.method_10816();
		List<String> list = new ArrayList<>();
		for (int i = 0; i < size; i++) list.add(buf.method_19772());
		return list;
	}

	public void write(class_9129 buf) {
		buf.method_10804(cosmeticTypes.size());
		for (String t : cosmeticTypes) buf.method_10814(t);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}
}
