// Stand-in for Minecraft's ChatScreen (class_408): the chat input screen, opened with its starting text.
package net.minecraft;

public class class_408 extends class_437 {
    protected String field_18973; // originalChatText

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.field_18973 = originalChatText;
    }
}
