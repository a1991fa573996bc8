// Stand-in for Minecraft's MatrixStack (class_4587): a stack of pose matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() { // push
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() { // pop
        stack.removeLast();
    }

    public class_4665 method_23760() { // peek
        return stack.getLast();
    }

    public void method_22904(double x, double y, double z) { // translate
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) { // translate
        stack.getLast().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) { // scale
        class_4665 top = stack.getLast();
        top.position.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1);
            return;
        }
        // Minecraft also multiplies these reciprocals by the inverse cube root of their product,
        // so the normal matrix keeps a determinant of 1; this stub does not, so scaling by (2, 1,
        // 1) gives normal factors (0.5, 1, 1).
        top.normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void method_22907(Quaternionf rotation) { // multiply
        class_4665 top = stack.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** Entry: a pose and its normal matrix. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { // getPositionMatrix
            return position;
        }

        public Matrix3f method_23762() { // getNormalMatrix
            return normal;
        }
    }
}
