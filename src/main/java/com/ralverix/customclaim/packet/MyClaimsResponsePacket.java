/*
 * Sends a list of claims to the client, reusing ClaimMapResponsePacket.ClaimEntry for each item.
 * CODEC writes a count and then, for each entry, two UUIDs, the owner name, the claim type and
 * four corner coordinates. Its buffer calls differ from those in ClaimMapResponsePacket's codec,
 * so the two byte layouts are kept separately even though the entry type is shared.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record MyClaimsResponsePacket(List<ClaimMapResponsePacket.ClaimEntry> claims)
        implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customclaim", "my_claims_response");

    public static final class_8710.class_9154<MyClaimsResponsePacket> TYPE =
            new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, MyClaimsResponsePacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        buf.method_53002(pkt.claims().size());
                        for (ClaimMapResponsePacket.ClaimEntry e : pkt.claims()) {
                            buf.method_10797(e.claimId());
                            buf.method_10797(e.ownerUUID());
                            buf.method_10814(e.ownerName());
                            buf.method_10814(e.claimType());
                            buf.method_53002(e.x1());
                            buf.method_53002(e.z1());
                            buf.method_53002(e.x2());
                            buf.method_53002(e.z2());
                        }
                    },
                    buf -> {
                        int size = buf.readInt();
                        List<ClaimMapResponsePacket.ClaimEntry> list = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            // Constructor arguments are evaluated left to right, so the reads
                            // follow the write order exactly: claimId, ownerUUID, ownerName,
                            // claimType, x1, z1, x2, z2. Changing the field order of ClaimEntry
                            // means changing both sides.
                            list.add(new ClaimMapResponsePacket.ClaimEntry(
                                    buf.method_10790(), buf.method_10790(), buf.method_19772(), buf.method_19772(),
                                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));
                        }
                        return new MyClaimsResponsePacket(list);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
