// Stand-in for Minecraft's SoundManager (class_1144): records the sounds played.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    private final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) { // play
        played.add(sound);
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) { // stop
        playing.remove(sound);
    }

    public boolean method_4877(class_1113 sound) { // isPlaying
        return playing.contains(sound);
    }

    /** The sounds played (stand-in record). */
    public List<class_1113> played() {
        return played;
    }
}
