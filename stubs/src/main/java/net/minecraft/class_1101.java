// Stand-in for Minecraft's AbstractSoundInstance (class_1101).
package net.minecraft;

public abstract class class_1101 implements class_1113 {
    protected final class_2960 field_5448; // id
    protected final class_3419 field_5447; // category
    protected float field_5442 = 1.0f; // volume
    protected float field_5441 = 1.0f; // pitch
    protected boolean field_5446; // repeat
    protected boolean field_18936; // relative
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476; // attenuationType

    protected class_1111 field_5444; // sound
    private boolean done;

    public boolean method_4793() { // isDone
        return done;
    }

    protected final void method_24876() { // setDone
        done = true;
    }

    protected class_1101(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id;
        this.field_5447 = category;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.method_14833(), category, random);
    }

    /** tick (TickableSoundInstance): the sound system calls it every client tick while it plays. */
    public void method_16896() {
    }
}
