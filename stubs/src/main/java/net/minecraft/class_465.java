// Stand-in for Minecraft's HandledScreen (class_465): a screen over a screen handler, centred on its
// background; it draws the background, the slots' items and the labels.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797; // handler
    protected int field_2792 = 176; // backgroundWidth
    protected int field_2779 = 166; // backgroundHeight
    protected int field_2776; // x
    protected int field_2800; // y
    protected int field_25267 = 8; // titleX
    protected int field_25268 = 6; // titleY
    protected int field_25269 = 8; // playerInventoryTitleX
    protected int field_25270; // playerInventoryTitleY
    protected final class_2561 field_29347; // playerInventoryTitle

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        // The inventory argument is ignored and the label is the literal "Inventory", whereas
        // Minecraft takes the inventory's translated display name.
        this.field_29347 = class_2561.method_43470("Inventory");
        this.field_25270 = field_2779 - 94;
    }

    public T method_17577() { // getScreenHandler
        return field_2797;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0);
        for (class_1735 slot : field_2797.field_7761) context.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
        method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
    }

    /** drawBackground. */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** drawForeground: the two titles. */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    /** drawMouseoverTooltip: the hovered slot's item name. */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        // Minecraft shows the focused slot's full item tooltip, and only while the cursor stack is
        // empty; this stub shows just the item name for any hovered slot holding an item.
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.field_7873, sy = field_2800 + slot.field_7872;
            if (slot.method_7681() && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                context.method_51438(field_22793, slot.method_7677().method_7964(), mouseX, mouseY);
            }
        }
    }
}
