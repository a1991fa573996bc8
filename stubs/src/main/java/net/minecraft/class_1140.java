// Stand-in for Minecraft's SoundSystem (class_1140): the volume a sound plays at.
package net.minecraft;

public class class_1140 {
    /** getAdjustedVolume(sound): the sound's volume, clamped to 0..1. */
    private float method_4853(class_1113 sound) {
        float volume = sound instanceof class_1109 p ? p.volume() : 1.0f;
        return class_3532.method_15363(volume, 0.0f, 1.0f);
    }
}
