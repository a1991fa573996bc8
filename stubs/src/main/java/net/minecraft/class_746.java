// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player. Chat and overlay
// messages and the sounds it plays are recorded.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    public class_634 field_3944; // networkHandler
    public class_744 field_3913 = new class_744(); // input
    private boolean showsDeathScreen = true;
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> overlay = new ArrayList<>();
    private final List<class_3414> sounds = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? this.overlay : chat).add(message);
    }

    @Override
    public void method_43496(class_2561 message) {
        chat.add(message);
    }

    /** setShowsDeathScreen. */
    public void method_29242(boolean shows) {
        this.showsDeathScreen = shows;
    }

    /** hasPermissionLevel: the stand-in client's player is no operator. */
    public boolean method_5687(int level) {
        return level <= 0;
    }

    /** playSound(sound, category, volume, pitch). */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(sound);
    }

    /** Chat lines shown to the player (stand-in record). */
    public List<class_2561> chat() {
        return chat;
    }

    /** Overlay (action bar) messages (stand-in record). */
    public List<class_2561> overlay() {
        return overlay;
    }

    /** Sounds the player played (stand-in record). */
    public List<class_3414> sounds() {
        return sounds;
    }
}
