/*
 * Sends a list of integer x/z points as a merge-claims request. The payload is a point count
 * followed by each point's x then z, and the codec pairs write with the buffer constructor.
 */
package com.ralverix.customclaim.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MergeClaimsRequestPacket(List<MergeClaimsRequestPacket.Point> points) implements class_8710 {
    public static final class_9154<MergeClaimsRequestPacket> TYPE = new class_9154<>(
        class_2960.method_43902("customclaim", "merge_claims_request")
    );

    public static final class_9139<class_9129, MergeClaimsRequestPacket> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.write(buf),
        buf -> new MergeClaimsRequestPacket(buf)
    );

    public MergeClaimsRequestPacket(class_9129 buf) {
        this(readPoints(buf));
    }

    /**
     * Mirrors write by reading the count, then one x and one z per point; a count of zero or less
     * yields an empty list.
     */
    private static List<Point> readPoints(class_9129 buf) {
        int n = buf.method_10816();
        List<Point> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int x = buf.method_10816();
            int z = buf.method_10816();
            list.add(new Point(x, z));
        }
        return list;
    }

    public void write(class_9129 buf) {
        buf.method_10804(points.size());
        for (Point p : points) {
            buf.method_10804(p.x());
            buf.method_10804(p.z());
        }
    }

    /**
     * Returns the shared TYPE built from the customclaim merge_claims_request identifier.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Point(int x, int z) {}
}
