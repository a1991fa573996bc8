/*
 * Carries one member change for a claim from client to server: the claim, one of three actions,
 * the target player's name and a trust level. CODEC sends the claim id as two longs, each enum as
 * its ordinal and the name with a 64 limit, and the reader decodes them in that order.
 */
package com.ralverix.customclaim.packet;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Клиент → сервер. Добавить / удалить / изменить trust участника.
 */
public record ClaimMemberActionPacket(UUID claimId,
                                      ClaimMemberActionPacket.Action action,
                                      String targetName,
                                      ClaimMembersResponsePacket.TrustLevel trust) implements class_8710 {

    public static final class_8710.class_9154<ClaimMemberActionPacket> TYPE =
                    new class_8710.class_9154<ClaimMemberActionPacket>(class_2960.method_60655("customclaim", "claim_member_action"));

    public static final class_9139<class_2540, ClaimMemberActionPacket> CODEC =
                    class_9139.method_56437(
                                    (buf, pkt) -> {
                                        buf.method_52974(pkt.claimId.getMostSignificantBits());
                                        buf.method_52974(pkt.claimId.getLeastSignificantBits());
                                        // Enums travel as ordinals and come back through
                                        // values()[i], so reordering Action or TrustLevel changes
                                        // their meaning on the wire, and an index outside the
                                        // array throws ArrayIndexOutOfBoundsException.
                                        buf.method_53002(pkt.action.ordinal());
                                        buf.method_10788(pkt.targetName, 64);
                                        // Trust is written for every action, so it must be
                                        // non-null even for ADD and REMOVE, because ordinal() on
                                        // null throws.
                                        buf.method_53002(pkt.trust.ordinal());
                                    },
                                    buf -> new ClaimMemberActionPacket(
                                                    new UUID(buf.readLong(), buf.readLong()),
                                                    Action.values()[buf.readInt()],
                                                    buf.method_10800(64),
                                                    ClaimMembersResponsePacket.TrustLevel.values()[buf.readInt()]
                                    )
                    );

    @Override public class_8710.class_9154<ClaimMemberActionPacket> method_56479() { return TYPE; }

    public enum Action { ADD, REMOVE, CHANGE_TRUST }
}
