// Stand-in for Minecraft's HeldItemRenderer (class_759): items held in hand, in first person and on
// living entities.
package net.minecraft;

public class class_759 {
    /** renderItem(tickDelta, matrices, consumers, player, light): the first-person hands (the stand-in host draws no world). */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 consumers, class_746 player, int light) {
    }

    /** renderItem(entity, stack, mode, leftHanded, matrices, consumers, light). */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                            class_4597 consumers, int light) {
        if (stack.method_7960()) return;
        class_310.method_1551().method_1480().method_23177(entity, stack, mode, leftHanded, matrices, consumers,
                entity.method_37908(), light, class_4608.field_21444, entity.method_5628());
    }
}
