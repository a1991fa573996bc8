// Stand-in for Minecraft's SoundInstance (class_1113).
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775(); // getId

    /** createRandom. */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** AttenuationType. */
    enum class_1114 {
        field_5478, // NONE
        field_5476  // LINEAR
    }

    /** getSoundSet(soundManager): the stand-in has no sound definitions. */
    default class_1146 method_4783(class_1144 soundManager) {
        return null;
    }

    /** shouldAlwaysPlay. */
    default boolean method_4785() {
        return false;
    }
}
