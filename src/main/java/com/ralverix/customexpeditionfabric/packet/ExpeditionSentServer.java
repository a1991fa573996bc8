/*
 * Carries one player UUID as its most significant 64 bits, then its least significant 64 bits;
 * reading them back in that order rebuilds the same UUID. Unlike most packets here, it declares no
 * register() method.
 */
package com.ralverix.customexpeditionfabric.packet;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Notifies that a player was sent to the expedition server.
 *
 * @param player the player's UUID
 */
public record ExpeditionSentServer(UUID player) implements class_8710 {

	public static final class_8710.class_9154<ExpeditionSentServer> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_sent_server_expedition"));

	public static final class_9139<class_2540, ExpeditionSentServer> CODEC =
			class_8710.method_56484((pkt, buf) -> pkt.write(buf), buf -> new ExpeditionSentServer(buf));

	public ExpeditionSentServer(class_2540 buf) {
		// Both reads are constructor arguments evaluated left to right, so the first long becomes
		// the high bits, matching write().
		this(new UUID(buf.readLong(), buf.readLong()));
	}

	public void write(class_2540 buf) {
		buf.method_52974(player.getMostSignificantBits());
		buf.method_52974(player.getLeastSignificantBits());
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
