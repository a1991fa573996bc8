// Stand-in for Minecraft's TextRenderer (class_327): a fixed-width font (6 px a glyph, 7 when bold,
// 9 px high); section-sign formatting codes take no width.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9; // fontHeight

    /** getWidth(string). */
    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                class_124 f = class_124.method_544(text.charAt(++i));
                if (f == class_124.field_1067) bold = true;
                else if (f == null || f.method_543() || f == class_124.field_1070) bold = false;
                continue;
            }
            width += bold ? 7 : 6;
        }
        return width;
    }

    /** getWidth(text). */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString()) + (text.method_10866().method_10984() ? text.getString().length() : 0);
    }

    /** trimToWidth: the longest start of the string that fits. */
    public String method_27523(String text, int width) {
        for (int end = text.length(); end > 0; end--) {
            if (method_1727(text.substring(0, end)) <= width) return text.substring(0, end);
        }
        return "";
    }
}
