/*
 * Maps poses from a show's own frame into world space by subtracting the origin, rotating x/z by
 * dyaw about it, then adding the target. cos and sin are computed once in the constructor and
 * reused by point. to builds an instance from an origin pose and a play point, and toJson/fromJson
 * round-trip the seven values.
 */
package com.ralverix.customanimations.timeline;

import com.google.gson.JsonArray;

/** A rigid transform (translation plus yaw rotation) mapping the show's pose
 *  frame onto world space. Serialized as [ox,oy,oz,tx,ty,tz,dyaw]. */
public final class Anchor {
    public static final Anchor IDENTITY = new Anchor(0, 0, 0, 0, 0, 0, 0);
    public final double ox, oy, oz, tx, ty, tz, dyaw;
    private final double cos, sin;

    public Anchor(double ox, double oy, double oz, double tx, double ty, double tz, double dyaw) {
        this.ox = ox; this.oy = oy; this.oz = oz;
        this.tx = tx; this.ty = ty; this.tz = tz;
        this.dyaw = dyaw;
        cos = Math.cos(Math.toRadians(dyaw));
        sin = Math.sin(Math.toRadians(dyaw));
    }

    /** Build the transform that maps this show origin onto a play point + facing. */
    public static Anchor to(double[] origin, double x, double y, double z, double yaw) {
        return new Anchor(origin[0], origin[1], origin[2], x, y, z,
                MathX.wrap(yaw - origin[3]));
    }

    public boolean identity() {
        // Also true when the origin equals the target with no rotation, so point then only copies.
        return this == IDENTITY || (ox == tx && oy == ty && oz == tz && dyaw == 0);
    }

    /** Position part (+yaw if more than 3 elements). */
    public double[] point(double[] p) {
        if (p == null) return null;
        double[] r = p.clone();
        if (identity()) return r;
        // Example: origin 0,0,0, target 10,64,10 and dyaw 90 (cos 0, sin 1) map (1,0,0) to
        // (10,64,11).
        double rx = p[0] - ox, rz = p[2] - oz;
        r[0] = tx + cos * rx - sin * rz;
        r[1] = p[1] - oy + ty;
        r[2] = tz + sin * rx + cos * rz;
        if (p.length > 3) r[3] = p[3] + dyaw;
        return r;
    }

    public double yaw(double yaw) { return yaw + dyaw; }

    public JsonArray toJson() {
        JsonArray a = new JsonArray();
        a.add(ox); a.add(oy); a.add(oz); a.add(tx); a.add(ty); a.add(tz); a.add(dyaw);
        return a;
    }

    public static Anchor fromJson(JsonArray a) {
        // Short or missing arrays fall back to IDENTITY instead of throwing.
        if (a == null || a.size() < 7) return IDENTITY;
        return new Anchor(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble(),
                a.get(3).getAsDouble(), a.get(4).getAsDouble(), a.get(5).getAsDouble(),
                a.get(6).getAsDouble());
    }
}
