/*
 * Asks the server for one dungeon's details by key, sending only that string. The codec calls
 * write() and the buffer constructor, which both pass bound 64 for the key.
 */
package com.ralverix.customexpeditionfabric.packet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S — requests info about a single dungeon by its key.
 */
public record RequestDungeonInfoPacket(String dungeonKey) implements class_8710 {

	public static final class_8710.class_9154<RequestDungeonInfoPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_dungeon_info"));

	public static final class_9139<class_9129, RequestDungeonInfoPacket> CODEC =
			class_8710.method_56484((pkt, buf) -> pkt.write(buf), buf -> new RequestDungeonInfoPacket(buf));

	/**
	 * Reads the key with the same bound of 64 that write() uses; if one changes, the other must
	 * change with it.
	 */
	public RequestDungeonInfoPacket(class_9129 buf) {
		this(buf.method_10800(64));
	}

	public void write(class_9129 buf) {
		buf.method_10788(dungeonKey, 64);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}
}
