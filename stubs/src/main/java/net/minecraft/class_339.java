// Stand-in for Minecraft's ClickableWidget (class_339): a rectangle that draws itself and takes clicks.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22764 = true; // visible
    public boolean field_22763 = true; // active
    protected int field_22758; // width
    protected int field_22759; // height
    private int x;
    private int y;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { // getX
        return x;
    }

    public int method_46427() { // getY
        return y;
    }

    public void method_46421(int x) { // setX
        this.x = x;
    }

    public void method_46419(int y) { // setY
        this.y = y;
    }

    public void method_48229(int x, int y) { // setPosition
        this.x = x;
        this.y = y;
    }

    public int method_25368() { // getWidth
        return field_22758;
    }

    public int method_25364() { // getHeight
        return field_22759;
    }

    public void method_25358(int width) { // setWidth
        this.field_22758 = width;
    }

    public class_2561 method_25369() { // getMessage
        return message;
    }

    public void method_25355(class_2561 message) { // setMessage
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** onClick. */
    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !method_25405(mouseX, mouseY)) return false;
        // No press sound plays before onClick in this stub, unlike Minecraft, which plays the
        // widget's down sound first.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // An inactive widget still counts as under the mouse here, while Minecraft's isMouseOver
        // also requires the widget to be active.
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
