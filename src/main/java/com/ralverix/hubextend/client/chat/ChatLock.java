package com.ralverix.hubextend.client.chat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_423;

/**
 * Chat control: hide the HUD chat entirely and stop the player typing.
 * Plain client-wide flags, read through {@link #hidden()} and {@link #locked()}.
 */
@Environment(EnvType.CLIENT)
public final class ChatLock {
    /**
     * The flags are volatile so a write from any thread is seen by the next read; lastDenied is
     * not.
     */
    private static volatile boolean hide, lock;
    private static long lastDenied;

    private ChatLock() {}

    public static boolean hidden() { return hide; }
    public static boolean locked() { return lock; }

    /** Set desired states (close the open chat screen immediately when locking). */
    public static void set(boolean hideChat, boolean lockTyping) {
        hide = hideChat;
        lock = lockTyping;
        class_310 mc = class_310.method_1551();
        // Locking closes only class_408 screens, and class_423 screens stay open.
        if (lock && mc.field_1755 instanceof class_408 && !(mc.field_1755 instanceof class_423))
            mc.method_1507(null);
    }

    public static void reset() { hide = false; lock = false; }

    /** Rate-limited "chat disabled" hint shown when the player tries to type. */
    public static void denied() {
        long now = System.currentTimeMillis();
        // At most one hint every 1.5 s. lastDenied starts at 0, so the first call shows it.
        if (now - lastDenied < 1500) return;
        lastDenied = now;
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 != null) mc.field_1705.method_1758(class_2561.method_43470("§cThe chat is disabled right now"), false);
    }
}
