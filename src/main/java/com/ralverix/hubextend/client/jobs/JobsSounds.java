package com.ralverix.hubextend.client.jobs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Client-side UI sound effects for the jobs menu.
 *
 * <p>Each event lives in the {@code hubextend} namespace under a
 * {@code jobs_} prefix.</p>
 */
@Environment(EnvType.CLIENT)
public final class JobsSounds {

    private JobsSounds() {}

    /**
     * Builds the id hubextend:jobs_<name>; for example, snd("click") gives hubextend:jobs_click.
     */
    private static class_3414 snd(String name) {
        return class_3414.method_47908(
                class_2960.method_60655("hubextend", "jobs_" + name));
    }

    public static final class_3414 CLICK     = snd("click");
    public static final class_3414 HOVER     = snd("hover");
    public static final class_3414 TAB       = snd("tab");
    public static final class_3414 OPEN      = snd("open");
    public static final class_3414 CLOSE     = snd("close");
    public static final class_3414 CLAIM     = snd("claim");
    /**
     * The id suffix is "levelup", not "level_up".
     */
    public static final class_3414 LEVEL_UP  = snd("levelup");
    public static final class_3414 REBIRTH   = snd("rebirth");
    public static final class_3414 JOIN      = snd("join");
    public static final class_3414 LEAVE     = snd("leave");
    public static final class_3414 ERROR     = snd("error");
    public static final class_3414 TOAST     = snd("toast");
    public static final class_3414 SWAP      = snd("swap");
    public static final class_3414 TICK      = snd("tick");
    public static final class_3414 FANFARE   = snd("fanfare");
    public static final class_3414 CONFETTI  = snd("confetti");

    /** Master gain for all jobs UI sounds. Lower this if they're too loud. */
    private static final float VOLUME = 0.30f;

    /**
     * Normal pitch (1.0) at the shared VOLUME of 0.30.
     */
    public static void play(class_3414 event) { play(event, 1.0f, VOLUME); }
    public static void play(class_3414 event, float pitch) { play(event, pitch, VOLUME); }

    /** Plays {@code event} at the given pitch (1.0 = normal) and volume. */
    public static void play(class_3414 event, float pitch, float volume) {
        // Null events are ignored, and any playback failure is swallowed so callers never see a
        // throw from a sound.
        if (event == null) return;
        try {
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(event, pitch, volume));
        } catch (Throwable ignored) {}
    }
}
