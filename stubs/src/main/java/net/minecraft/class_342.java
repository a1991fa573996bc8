// Stand-in for Minecraft's TextFieldWidget (class_342): one line of editable text with a cursor.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean drawsBackground = true;
    private boolean editable = true;
    private int editableColor = 0xE0E0E0;
    private int uneditableColor = 0x707070;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { // getText
        return text;
    }

    public void method_1852(String text) { // setText
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public void method_1880(int maxLength) { // setMaxLength
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1858(boolean drawsBackground) { // setDrawsBackground
        this.drawsBackground = drawsBackground;
    }

    public void method_1888(boolean editable) { // setEditable
        this.editable = editable;
    }

    public void method_1868(int color) { // setEditableColor
        this.editableColor = color;
    }

    public void method_1860(int color) { // setUneditableColor
        this.uneditableColor = color;
    }

    public void method_1863(Consumer<String> listener) { // setChangedListener
        this.changedListener = listener;
    }

    public void method_47404(class_2561 placeholder) { // setPlaceholder
        this.placeholder = placeholder;
    }

    public void method_1862(boolean visible) { // setVisible
        this.field_22764 = visible;
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** write: inserts at the cursor, as far as the length limit allows. */
    public void method_1867(String insert) {
        if (!editable) return;
        String clean = insert.replaceAll("[\\u00a7\\u0000-\\u001f\\u007f]", "");
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (clean.length() > room) clean = clean.substring(0, room);
        text = text.substring(0, cursor) + clean + text.substring(cursor);
        cursor += clean.length();
        changed();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !method_25370() || !editable) return false;
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        method_1867(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) return false;
        switch (keyCode) {
            case 259 -> { // backspace
                if (editable && cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
                return true;
            }
            case 261 -> { // delete
                if (editable && cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
                return true;
            }
            case 263 -> { // left
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 262 -> { // right
                cursor = Math.min(text.length(), cursor + 1);
                return true;
            }
            case 268 -> { // home
                cursor = 0;
                return true;
            }
            case 269 -> { // end
                cursor = text.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = method_25405(mouseX, mouseY);
        method_25365(inside);
        return inside;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        }
        int textX = drawsBackground ? x + 4 : x;
        int textY = drawsBackground ? y + (field_22759 - 8) / 2 : y;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(textRenderer, placeholder, textX, textY, 0xFF707070, true);
        } else {
            context.method_51433(textRenderer, text, textX, textY, 0xFF000000 | (editable ? editableColor : uneditableColor), true);
        }
    }
}
