// Stand-in for Minecraft's ChatScreen (class_408): the chat input, opened with some text in it.
package net.minecraft;

public class class_408 extends class_437 {
    protected final String field_18973; // originalChatText

    public class_408(String text) {
        super(class_2561.method_43470("Chat screen"));
        this.field_18973 = text;
    }
}
