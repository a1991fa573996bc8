/*
 * Carries claim rectangles from server to client, each entry a claim id, owner id, owner name,
 * claim type and two corner points. CODEC writes a count and then every entry's fields in a fixed
 * order, and its reader reads them back in that same order, so a change on one side must be made
 * on the other.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Сервер → клиент. Полный список claim-ов, которые видны игроку.
 */
public record ClaimMapResponsePacket(List<ClaimEntry> entries) implements class_8710 {

    public static final class_8710.class_9154<ClaimMapResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("customclaim", "claim_map_response"));

    public static final class_9139<class_2540, ClaimMapResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        // The count comes first so the reader can size its list and know how many
                        // fixed-layout entries follow; an empty list sends only this count, 0.
                        buf.method_53002(pkt.entries.size());
                        for (ClaimEntry e : pkt.entries) {
                            // Each UUID goes out as its high 64 bits then its low 64 bits; the
                            // reader passes two readLong results to new UUID in that order, which
                            // Java's left-to-right argument evaluation keeps.
                            buf.method_52974(e.claimId.getMostSignificantBits());
                            buf.method_52974(e.claimId.getLeastSignificantBits());
                            buf.method_52974(e.ownerUUID.getMostSignificantBits());
                            buf.method_52974(e.ownerUUID.getLeastSignificantBits());
                            // The limits 64 and 32 here are the same ones passed to method_10800
                            // in the reader.
                            buf.method_10788(e.ownerName, 64);
                            buf.method_10788(e.claimType, 32);
                            buf.method_53002(e.x1);
                            buf.method_53002(e.z1);
                            buf.method_53002(e.x2);
                            buf.method_53002(e.z2);
                        }
                    },
                    buf -> {
                        int count = buf.readInt();
                        List<ClaimEntry> list = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            UUID claimId  = new UUID(buf.readLong(), buf.readLong());
                            UUID ownerUUID = new UUID(buf.readLong(), buf.readLong());
                            String ownerName = buf.method_10800(64);
                            String claimType = buf.method_10800(32);
                            int x1 = buf.readInt(), z1 = buf.readInt();
                            int x2 = buf.readInt(), z2 = buf.readInt();
                            list.add(new ClaimEntry(claimId, ownerUUID, ownerName, claimType, x1, z1, x2, z2));
                        }
                        return new ClaimMapResponsePacket(list);
                    }
            );

    @Override
    public class_8710.class_9154<ClaimMapResponsePacket> method_56479() { return TYPE; }

    public record ClaimEntry(
            UUID claimId,
            UUID ownerUUID,
            String ownerName,
            String claimType,
            int x1, int z1,
            int x2, int z2
    ) {}
}
