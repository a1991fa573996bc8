/*
 * Asks to join a party identified by its owner's UUID. The inline codec writes that single UUID
 * with method_10797 and reads it back with method_10790. register() adds the type to Fabric's
 * client-to-server play registry.
 */
package com.ralverix.customexpeditionfabric.packet;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * C2S – requests joining the party of the given owner.
 */
public record RequestJoinPartyPacket(UUID ownerUUID) implements class_8710 {

	public static final class_8710.class_9154<RequestJoinPartyPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_join_party"));

	public static final class_9139<class_2540, RequestJoinPartyPacket> CODEC =
			class_9139.method_56437(
					(buf, pkt) -> buf.method_10797(pkt.ownerUUID()),
					buf -> new RequestJoinPartyPacket(buf.method_10790())
			);

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
