// Stand-in for Minecraft's VertexConsumer (class_4588).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z); // vertex

    class_4588 method_39415(int argb); // color

    default class_4588 method_22913(float u, float v) { // texture
        return this;
    }

    default class_4588 method_60803(int light) { // light
        return this;
    }

    default class_4588 method_22922(int overlay) { // overlay
        return this;
    }

    default class_4588 method_60831(float x, float y, float z) { // normal
        return this;
    }

    /** vertex(entry, x, y, z): the point transformed by the entry's pose. */
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    /** vertex(matrix, x, y, z): the point transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        return method_22912(p.x, p.y, p.z);
    }

    /** color(r, g, b, a). */
    default class_4588 method_1336(int r, int g, int b, int a) {
        return method_39415((a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255));
    }

    /** color(r, g, b, a) as floats. */
    default class_4588 method_22915(float r, float g, float b, float a) {
        return method_1336((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    /** normal(entry, x, y, z): the normal transformed by the entry. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return method_60831(x, y, z);
    }
}
