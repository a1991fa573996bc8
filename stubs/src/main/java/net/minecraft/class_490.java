// Stand-in for Minecraft's InventoryScreen (class_490): the player's inventory with the player drawn.
package net.minecraft;

public class class_490 extends class_465<class_1703> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43470("Crafting"));
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
        method_2486(context, field_2776 + 26, field_2800 + 8, field_2776 + 75, field_2800 + 78, 30, 0.0625f, mouseX, mouseY, class_310.method_1551().field_1724);
    }

    /** drawEntity(context, x1, y1, x2, y2, size, yOffset, mouseX, mouseY, entity). */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset, float mouseX, float mouseY, class_1309 entity) {
        context.frame().add(new standin.Drawn("entity", x1, y1, x2 - x1, y2 - y1, 0xFFFFFFFF, entity.method_5477().getString()));
    }
}
