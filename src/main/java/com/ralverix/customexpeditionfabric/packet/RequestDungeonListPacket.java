/*
 * Asks the server for the dungeon list with an empty payload. The writer lambda ignores both
 * arguments, and the reader consumes nothing and returns a new empty record. The payload type
 * identifier alone carries the request. register() adds it to Fabric's client-to-server play
 * registry.
 */
package com.ralverix.customexpeditionfabric.packet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * C2S – requests the list of dungeons. Carries no data.
 */
public record RequestDungeonListPacket() implements class_8710 {

	public static final class_8710.class_9154<RequestDungeonListPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_dungeon_list"));

	public static final class_9139<class_2540, RequestDungeonListPacket> CODEC =
			class_9139.method_56437((buf, pkt) -> {}, buf -> new RequestDungeonListPacket());

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
