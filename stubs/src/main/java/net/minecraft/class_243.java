// Stand-in for Minecraft's Vec3d (class_243).
package net.minecraft;

public class class_243 {
    public static final class_243 field_1353 = new class_243(0, 0, 0); // ZERO

    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243 method_1019(class_243 v) { // add
        return method_1031(v.field_1352, v.field_1351, v.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) { // add
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 method_1020(class_243 v) { // subtract
        return method_1023(v.field_1352, v.field_1351, v.field_1350);
    }

    public class_243 method_1023(double x, double y, double z) { // subtract
        return method_1031(-x, -y, -z);
    }

    public class_243 method_1021(double factor) { // multiply
        return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
    }

    public double method_1033() { // length
        return Math.sqrt(method_1027());
    }

    public double method_1027() { // lengthSquared
        return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
    }

    public class_243 method_1029() { // normalize
        double len = method_1033();
        return len < 1.0E-4 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
    }

    public double method_1022(class_243 v) { // distanceTo
        return Math.sqrt(method_1025(v));
    }

    public double method_1025(class_243 v) { // squaredDistanceTo
        double dx = v.field_1352 - field_1352, dy = v.field_1351 - field_1351, dz = v.field_1350 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_1026(class_243 v) { // dotProduct
        return field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350;
    }

    public class_243 method_1036(class_243 v) { // crossProduct
        return new class_243(field_1351 * v.field_1350 - field_1350 * v.field_1351, field_1350 * v.field_1352 - field_1352 * v.field_1350,
                field_1352 * v.field_1351 - field_1351 * v.field_1352);
    }

    public class_243 method_35590(class_243 to, double delta) { // lerp
        return new class_243(class_3532.method_16436(delta, field_1352, to.field_1352), class_3532.method_16436(delta, field_1351, to.field_1351),
                class_3532.method_16436(delta, field_1350, to.field_1350));
    }

    /** fromPolar(pitch, yaw): the unit vector an entity with that rotation looks along. */
    public static class_243 method_1030(float pitch, float yaw) {
        float f = class_3532.method_15362(-yaw * 0.017453292F - (float) Math.PI);
        float g = class_3532.method_15374(-yaw * 0.017453292F - (float) Math.PI);
        float h = -class_3532.method_15362(-pitch * 0.017453292F);
        float i = class_3532.method_15374(-pitch * 0.017453292F);
        return new class_243(g * h, i, f * h);
    }

    /** horizontalLengthSquared. */
    public double method_37268() {
        return field_1352 * field_1352 + field_1350 * field_1350;
    }

    /** unpackRgb: the colour's channels from 0 to 1. */
    public static class_243 method_24457(int rgb) {
        return new class_243((rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0);
    }

    /** toVector3f. */
    public org.joml.Vector3f method_46409() {
        return new org.joml.Vector3f((float) field_1352, (float) field_1351, (float) field_1350);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(field_1352) * 31 * 31 + Double.hashCode(field_1351) * 31 + Double.hashCode(field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
