// Stand-in for Minecraft's ChatScreen (class_408): the chat input line, opened with its starting text.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382; // chatField
    protected String field_18973; // originalChatText

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.field_18973 = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43473());
        field_2382.method_1880(256);
        field_2382.method_1852(field_18973);
        method_37063(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render, declared by the game's ChatScreen
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { // keyPressed, declared by the game's ChatScreen
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
