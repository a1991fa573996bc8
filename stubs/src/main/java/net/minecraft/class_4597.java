// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate (class_4598): the
// consumers it hands out record each finished quad (or line) into the frame being rendered, with
// its layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import standin.Drawn;
import standin.Frame;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Immediate: each consumer records its geometry as it is built. */
    class class_4598 implements class_4597 {
        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return new Recorder(layer);
        }

        public void method_22993() { // draw
        }

        public void method_22994(class_1921 layer) { // draw(layer)
        }
    }

    /** A consumer that records a "geometry" entry every quad (every line for line layers). */
    final class Recorder implements class_4588 {
        private final class_1921 layer;
        private final List<float[]> vertices = new ArrayList<>();
        private int color = 0xFFFFFFFF;

        Recorder(class_1921 layer) {
            this.layer = layer;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            vertices.add(new float[]{x, y});
            int per = layer == class_1921.method_23594() ? 2 : 4;
            if (vertices.size() == per) {
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (float[] v : vertices) {
                    minX = Math.min(minX, v[0]);
                    minY = Math.min(minY, v[1]);
                    maxX = Math.max(maxX, v[0]);
                    maxY = Math.max(maxY, v[1]);
                }
                Frame.current().add(new Drawn("geometry", minX, minY, maxX - minX, maxY - minY, color, layer.toString()));
                vertices.clear();
            }
            return this;
        }

        @Override
        public class_4588 method_39415(int argb) {
            this.color = argb;
            return this;
        }
    }
}
