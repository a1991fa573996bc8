// Stand-in for Minecraft's WeightedSoundSet (class_1146).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1146 {
    private final class_2960 id;
    private final List<class_1111> sounds = new ArrayList<>();

    public class_1146(class_2960 id, String subtitle) {
        // The subtitle is dropped here, whereas the game keeps it.
        this.id = id;
    }

    public void method_4885(class_1111 sound) { // add
        sounds.add(sound);
    }
}
