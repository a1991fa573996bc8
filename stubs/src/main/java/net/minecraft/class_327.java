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

    /** wrapLines(text, width): the text broken at spaces into lines no wider than the width. */
    public java.util.List<class_5481> method_1728(class_2561 text, int width) {
        java.util.List<class_5481> lines = new java.util.ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && method_1727(candidate) > width) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            String done = line.toString();
            lines.add(() -> done);
        }
        return lines;
    }

    /** draw(text, x, y, color, shadow, matrix, consumers, layerType, background, light): text in the world. */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int background, int light) {
        return method_27521(text.getString(), x, y, color, shadow, matrix, consumers, layerType, background, light);
    }

    /** draw(string, x, y, color, shadow, matrix, consumers, layerType, background, light). */
    public int method_27521(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int background, int light) {
        org.joml.Vector3f at = matrix.transformPosition(new org.joml.Vector3f(x, y, 0));
        standin.Frame.current().add(new standin.Drawn("worldtext", at.x, at.y, method_1727(text), field_2000, color, text));
        return (int) x + method_1727(text);
    }

    /** TextLayerType. */
    public enum class_6415 {
        field_33993, // NORMAL
        field_33994, // SEE_THROUGH
        field_33995  // POLYGON_OFFSET
    }

    /** trimToWidth: the longest start of the string that fits. */
    public String method_27523(String text, int width) {
        for (int end = text.length(); end > 0; end--) {
            if (method_1727(text.substring(0, end)) <= width) return text.substring(0, end);
        }
        return "";
    }
}
