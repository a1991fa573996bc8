// Stand-in for Minecraft's BlockRenderManager (class_776): records each block drawn as an entity.
package net.minecraft;

import org.joml.Vector3f;

import standin.Drawn;
import standin.Frame;

public class class_776 {
    /** renderBlockAsEntity(state, matrices, consumers, light, overlay). */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f());
        Frame.current().add(new Drawn("block", at.x, at.y, 0, 0, 0xFFFFFFFF, String.valueOf(class_7923.field_41175.method_10221(state.method_26204()))));
    }
}
