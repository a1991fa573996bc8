// Stand-in for Minecraft's SoundManager (class_1144): records the sounds played.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) { // play
        played.add(sound);
    }

    /** The sounds played (stand-in record). */
    public List<class_1113> played() {
        return played;
    }
}
