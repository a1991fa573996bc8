// Stand-in for Minecraft's SpriteContents (class_7764).
package net.minecraft;

public class class_7764 {
    private final class_2960 id;

    class_7764(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_45816() { // getId
        return id;
    }
}
