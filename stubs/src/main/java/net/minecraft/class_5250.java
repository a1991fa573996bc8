// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    @Override
    public String content() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    /** append(text). */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(string). */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** setStyle. */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** fillStyle: this text's own style settings win over the given one's. */
    public class_5250 method_27696(class_2583 parent) {
        this.style = style.method_27702(parent);
        return this;
    }

    /** styled. */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        this.style = op.apply(style);
        return this;
    }

    /** formatted. */
    public class_5250 method_27692(class_124 formatting) {
        this.style = style.method_27707(formatting);
        return this;
    }

    /** withColor(rgb). */
    public class_5250 method_54663(int rgb) {
        this.style = style.method_27703(class_5251.method_27717(rgb));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return content.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas Minecraft's toString gives a debug form listing the
        // content, siblings and style.
        return getString();
    }
}
