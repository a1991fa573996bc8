// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate (class_4598).
package net.minecraft;

public interface class_4597 {
    /** Immediate: draws what was buffered when asked (nothing is buffered by the stand-in). */
    class class_4598 implements class_4597 {
        public void method_22993() { // draw
        }
    }
}
