// Stand-in for Minecraft's Keyboard (class_309): the clipboard.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) { // setClipboard
        this.clipboard = text;
    }

    public String method_1460() { // getClipboard
        return clipboard;
    }
}
