// Stand-in for Minecraft's Style (class_2583): colour and the text decorations (null = unset).
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null); // EMPTY

    /**
     * Only colour and the five decorations are kept. Minecraft's Style also holds click and hover
     * events, an insertion and a font, so equals and hashCode here compare these six fields alone.
     */
    final class_5251 color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final Boolean obfuscated;

    class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public class_5251 method_10973() { // getColor
        return color;
    }

    public boolean method_10984() { // isBold
        return bold == Boolean.TRUE;
    }

    public boolean method_10966() { // isItalic
        return italic == Boolean.TRUE;
    }

    public class_2583 method_27703(class_5251 color) { // withColor
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_36139(int rgb) { // withColor(int)
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(Boolean value) { // withBold
        return new class_2583(color, value, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_10978(Boolean value) { // withItalic
        return new class_2583(color, bold, value, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_30938(Boolean value) { // withUnderline
        return new class_2583(color, bold, italic, value, strikethrough, obfuscated);
    }

    public class_2583 method_36140(Boolean value) { // withStrikethrough
        return new class_2583(color, bold, italic, underlined, value, obfuscated);
    }

    public class_2583 method_36141(Boolean value) { // withObfuscated
        return new class_2583(color, bold, italic, underlined, strikethrough, value);
    }

    /** withFont: the stand-in draws every font alike, so the style is unchanged. */
    public class_2583 method_27704(class_2960 font) {
        return this;
    }

    /** withFormatting. */
    public class_2583 method_27707(class_124 f) {
        switch (f) {
            case field_1067: return method_10982(true);
            case field_1056: return method_10978(true);
            case field_1073: return method_30938(true);
            case field_1055: return method_36140(true);
            case field_1051: return method_36141(true);
            case field_1070: return field_24360;
            default: return method_27703(class_5251.method_27718(f));
        }
    }

    /** withParent: unset values are taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }
}
