// Stand-in for Minecraft's Sound (class_1111): one file of a sound event.
package net.minecraft;

public class class_1111 {
    private final class_2960 id;
    private final boolean stream;

    public class_1111(class_2960 id, float volume, float pitch, int weight, class_1112 registrationType, boolean stream,
                      boolean preload, int attenuation) {
        // Volume, pitch, weight, type, preload and attenuation are dropped here, whereas the
        // game's Sound keeps them.
        this.id = id;
        this.stream = stream;
    }

    public class_2960 method_4767() { // getIdentifier
        return id;
    }

    public boolean method_4769() { // isStreamed
        return stream;
    }

    /** RegistrationType. */
    public enum class_1112 {
        field_5474, // FILE
        field_5473  // SOUND_EVENT
    }

    public class_1111(class_2960 id, class_5862 volume, class_5862 pitch, int weight, class_1112 registrationType, boolean stream,
                      boolean preload, int attenuation) {
        this(id, volume.method_33920(), pitch.method_33920(), weight, registrationType, stream, preload, attenuation);
    }
}
