// Stand-in for Minecraft's Text (class_2561): literal content with a style and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /** literal(text). */
    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "" : text);
    }

    /** empty(). */
    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The text's own content, without siblings. */
    String content();

    class_2583 method_10866(); // getStyle

    List<class_2561> method_10855(); // getSiblings

    /** getString: the content followed by every sibling's string. */
    default String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 sibling : method_10855()) sb.append(sibling.getString());
        return sb.toString();
    }

    /** visit(visitor, style): each part's own content with its resolved style, until one returns a value. */
    default <T> java.util.Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        java.util.Optional<T> result = visitor.accept(own, content());
        if (result.isPresent()) return result;
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) return result;
        }
        return java.util.Optional.empty();
    }

    /** copy(): a mutable deep copy. */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(content());
        copy.method_10862(method_10866());
        for (class_2561 sibling : method_10855()) copy.method_10852(sibling.method_27661());
        return copy;
    }
}
