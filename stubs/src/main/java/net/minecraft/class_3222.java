// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player on the stand-in
// server. Chat and overlay messages it is sent are recorded.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987; // networkHandler
    public final MinecraftServer field_13995; // server
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> overlay = new ArrayList<>();
    private int screenHandlerSyncId;
    private class_2561 screenTitle;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    /** isDisconnected. */
    public boolean method_14239() {
        return field_13987 == null || field_13987.disconnected();
    }

    /** getServerWorld. */
    public class_3218 method_51469() {
        return (class_3218) world;
    }

    /** dropItem(stack, retainOwnership): the stack falls in front of the player. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, method_23317(), method_23318() + 1.3, method_23321(), stack);
        world.method_8649(item);
        return item;
    }

    @Override
    public void method_43496(class_2561 message) {
        chat.add(message);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? this.overlay : chat).add(message);
    }

    /** Chat lines this player was sent (stand-in record). */
    public List<class_2561> chat() {
        return chat;
    }

    /** Overlay (action bar) messages this player was sent (stand-in record). */
    public List<class_2561> overlay() {
        return overlay;
    }

    /** openHandledScreen: the factory's menu becomes the current one, under the next sync id (1..100). */
    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return java.util.OptionalInt.empty();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 menu = factory.method_17357(screenHandlerSyncId, method_31548(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        field_7512 = menu;
        screenTitle = factory.method_5476();
        return java.util.OptionalInt.of(screenHandlerSyncId);
    }

    /** The title of the last screen the player was sent (stand-in record). */
    public class_2561 screenTitle() {
        return screenTitle;
    }
}
