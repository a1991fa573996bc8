// Stand-in for Minecraft's MusicSound (class_5195).
package net.minecraft;

public class class_5195 {
    private final class_6880<class_3414> sound;

    /**
     * Takes only the sound, whereas Minecraft's also takes delays and a replace flag.
     */
    public class_5195(class_6880<class_3414> sound) {
        this.sound = sound;
    }

    public class_6880<class_3414> method_27279() { // getSound
        return sound;
    }
}
