/*
 * Asks the server to create a party at a chosen difficulty, sending only the enum constant's name.
 * The codec is built inline: the writer sends the name with bound 16, and the reader looks it up
 * with valueOf.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionDifficulty;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * C2S – requests creating a party with the selected difficulty.
 */
public record RequestCreatePartyPacket(ExpeditionDifficulty difficulty) implements class_8710 {

	public static final class_8710.class_9154<RequestCreatePartyPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_create_party"));

	public static final class_9139<class_2540, RequestCreatePartyPacket> CODEC =
			class_9139.method_56437(
					(buf, pkt) -> buf.method_10788(pkt.difficulty().name(), 16),
					buf -> new RequestCreatePartyPacket(ExpeditionDifficulty.valueOf(buf.method_10800(16)))
			);

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
