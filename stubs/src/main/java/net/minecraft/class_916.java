// Stand-in for Minecraft's ItemEntityRenderer (class_916): a dropped item, drawn by the item renderer.
package net.minecraft;

public class class_916 extends class_897<class_1542> {
    private final class_918 field_4726; // itemRenderer

    public class_916(class_5617.class_5618 context, class_918 itemRenderer) {
        super(context);
        this.field_4726 = itemRenderer;
    }

    /** render(entity, yaw, tickDelta, matrices, vertexConsumers, light). */
    public void method_3996(class_1542 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        field_4726.method_23178(entity.method_6983(), class_811.field_4318, light, 0, matrices, vertexConsumers, entity.method_37908(), entity.method_5628());
    }
}
