// Stand-in for Minecraft's ChatScreen (class_408): the chat input, opened with its first text.
package net.minecraft;

public class class_408 extends class_437 {
    /** The text the input starts with (originalChatText). */
    protected final String field_18973;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.field_18973 = originalChatText;
    }
}
