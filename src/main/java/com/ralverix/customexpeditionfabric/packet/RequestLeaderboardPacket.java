/*
 * Asks the server for the leaderboard of one expedition type. The type is sent as its enum
 * constant name with bound 16, the same encoding LeaderboardResponsePacket uses for its type. The
 * inline codec's reader resolves the name with valueOf, which throws IllegalArgumentException for
 * an unknown name.
 */
package com.ralverix.customexpeditionfabric.packet;

import com.ralverix.customexpeditionfabric.enums.ExpeditionType;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * C2S - requests an expedition leaderboard.
 */
public record RequestLeaderboardPacket(ExpeditionType expeditionType) implements class_8710 {

	public static final class_8710.class_9154<RequestLeaderboardPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_leaderboard"));

	public static final class_9139<class_2540, RequestLeaderboardPacket> CODEC =
			class_9139.method_56437(
					(buf, pkt) -> buf.method_10788(pkt.expeditionType().name(), 16),
					buf -> new RequestLeaderboardPacket(ExpeditionType.valueOf(buf.method_10800(16)))
			);

	public static void register() {
		PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
	}

	@NotNull
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
