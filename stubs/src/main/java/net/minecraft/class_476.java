// Stand-in for Minecraft's GenericContainerScreen (class_476): a chest screen.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // A flat grey fill, whereas Minecraft draws the chest texture sized to the handler's row
        // count.
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
    }
}
