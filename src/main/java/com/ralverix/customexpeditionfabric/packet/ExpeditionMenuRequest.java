package com.ralverix.customexpeditionfabric.packet;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Request to open the expedition menu for a player.
 *
 * @param player       the player requesting the menu
 * @param serverOrigin the name of the server the request comes from
 */
public record ExpeditionMenuRequest(UUID player, String serverOrigin) implements class_8710 {

	public static final class_8710.class_9154<ExpeditionMenuRequest> TYPE =
			new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_expedition"));

	public static final class_9139<class_2540, ExpeditionMenuRequest> CODEC =
			class_8710.method_56484((pkt, buf) -> pkt.write(buf), buf -> new ExpeditionMenuRequest(buf));

	public ExpeditionMenuRequest(class_2540 buf) {
		this(new UUID(buf.readLong(), buf.readLong()), buf.method_19772());
	}

	public void write(class_2540 buf) {
		buf.method_52974(player.getMostSignificantBits());
		buf.method_52974(player.getLeastSignificantBits());
		buf.method_10814(serverOrigin);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
