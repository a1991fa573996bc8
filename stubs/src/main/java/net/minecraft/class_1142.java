// Stand-in for Minecraft's MusicTracker (class_1142): the background music playing.
package net.minecraft;

public class class_1142 {
    private class_1113 current;

    /** play(music). */
    public void method_4858(class_5195 music) {
        current = new class_1109(music.method_27279().comp_349().method_14833(), 1.0f, 1.0f);
        class_310.method_1551().method_1483().method_4873(current);
    }

    /** stop. */
    public void method_4859() {
        if (current != null) class_310.method_1551().method_1483().method_4870(current);
        current = null;
    }

    /** tick. */
    public void method_18669() {
    }
}
