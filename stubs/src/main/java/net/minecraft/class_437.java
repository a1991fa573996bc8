// Stand-in for Minecraft's Screen (class_437): children that take input, drawables, focus and
// dragging, opened with MinecraftClient.setScreen (which calls init with the scaled window size).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    protected class_327 field_22793; // textRenderer
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** hasShiftDown: the stand-in keyboard has no modifier held unless the host says so. */
    public static boolean method_25442() {
        return standin.Keys.shift;
    }

    /** getTooltipFromItem(client, stack): the item's name. */
    public static java.util.List<class_2561> method_25408(class_310 client, class_1799 stack) {
        return new java.util.ArrayList<>(java.util.List.of(stack.method_7964()));
    }

    /** isPaste(keyCode): Ctrl+V. */
    public static boolean method_25437(int keyCode) {
        return keyCode == 86 && standin.Keys.control && !standin.Keys.shift;
    }

    /** hasControlDown. */
    public static boolean method_25441() {
        return standin.Keys.control;
    }

    public class_2561 method_25440() { // getTitle
        return field_22785;
    }

    /** init(client, width, height). */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** resize. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    /** clearAndInit. */
    protected void method_41843() {
        method_37067();
        method_25426();
    }

    /** init(). */
    protected void method_25426() {
    }

    /** tick. */
    public void method_25393() {
    }

    /** removed. */
    public void method_25432() {
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: darkens what is behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.frame().add(new standin.Drawn("background", 0, 0, field_22789, field_22790, 0xC0101010, null));
    }

    // ---- children ----

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) { // addDrawableChild
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected <T extends class_4068> T method_37060(T drawable) { // addDrawable
        drawables.add(drawable);
        return drawable;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) { // addSelectableChild
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) { // remove
        children.remove(child);
        if (child instanceof class_4068 d) drawables.remove(d);
        if (focused == child) focused = null;
    }

    protected void method_37067() { // clearChildren
        children.clear();
        drawables.clear();
        focused = null;
    }

    public List<? extends class_364> method_25396() { // children
        return children;
    }

    public class_364 method_25399() { // getFocused
        return focused;
    }

    public void method_25395(class_364 element) { // setFocused(element)
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    public boolean method_25397() { // isDragging
        return dragging;
    }

    public void method_25398(boolean dragging) { // setDragging
        this.dragging = dragging;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    // ---- input, handed to the children as the game's ParentElement does ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        method_25398(false);
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25406(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    /** applyBlur(delta): blurs what is behind the screen; the game allows one blur a frame. */
    protected void method_57734(float delta) {
        standin.Frame.current().add(new standin.Drawn("blur", 0, 0, field_22789, field_22790, 0, null));
    }
}
