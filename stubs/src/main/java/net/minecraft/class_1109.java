// Stand-in for Minecraft's PositionedSoundInstance (class_1109).
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float pitch;
    private final float volume;

    public class_1109(class_2960 id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** master(sound, pitch): a UI sound. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        // The game's master sound also sets the MASTER category and no attenuation; these are not
        // kept here.
        return new class_1109(sound.method_14833(), 0.25f, pitch);
    }

    /** master(sound, pitch). */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }

    /** master(sound, pitch, volume). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), volume, pitch);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    public float pitch() {
        return pitch;
    }

    public float volume() {
        return volume;
    }

    @Override
    public String toString() {
        return id + " pitch " + pitch;
    }

    /** A sound at a place in the world, in a category. */
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        // Category, random and position are dropped here, whereas the game's instance keeps them
        // and plays with linear attenuation.
        this(sound.method_14833(), volume, pitch);
    }
}
