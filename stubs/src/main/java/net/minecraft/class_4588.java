// Stand-in for Minecraft's VertexConsumer (class_4588).
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z); // vertex

    class_4588 method_39415(int argb); // color

    class_4588 method_22913(float u, float v); // texture

    /** vertex(matrix, x, y, z): the point transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector3f p = matrix.transformPosition(new org.joml.Vector3f(x, y, z));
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
}
