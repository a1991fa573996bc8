package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.mixins.TextureSheetParticleAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_2960;
import net.minecraft.class_703;

/**
 * Guards particle rendering: particles whose sprite is the missing-texture
 * sprite are reported so they are not drawn, and particles whose effect
 * threw are removed instead of crashing the game. Each distinct case is
 * logged once, up to 64.
 */
@Environment(EnvType.CLIENT)
public final class SnowstormGuard {
    private SnowstormGuard() {}

    private static final Set<String> logged = new HashSet<>();

    // id of the missing-texture sprite
    private static final class_2960 MISSING =
        class_1047.method_4539();
    /** Per particle class, its first non-static sprite field (null if none),
     *  found by reflection up the class hierarchy. */
    private static final Map<Class<?>, Field> spriteFields = new HashMap<>();

    private static int removed;
    // effects already reported as missing a texture
    private static final Set<String> noTexture = new HashSet<>();

    /**
     * Removes a particle whose effect threw and logs each distinct error once,
     * with the first six stack frames.
     */
    public static void failed(class_703 particle, Throwable error) {
        // The particle is counted even if discarding it throws.
        try { particle.method_3085(); } catch (Throwable ignored) {}
        removed++;
        // Errors of the same class but with different messages are logged separately.
        String key = error.getClass().getName() + ": " + error.getMessage();
        // Past 64 keys nothing more is logged; removals are still counted.
        if (logged.size() < 64 && logged.add(key)) {
            System.err.println("[HubExtend] A Cobblemon particle effect failed and was removed instead of crashing the game ("
                + key + "). Removed so far: " + removed);
            StackTraceElement[] st = error.getStackTrace();
            for (int i = 0; i < Math.min(6, st.length); i++)
                System.err.println("[HubExtend]     at " + st[i]);
        }
    }

    /** Whether the particle's sprite is the missing-texture sprite; logs each effect once. */
    public static boolean missingTexture(Object particle) {
        // The accessor avoids reflection; other particle types fall back to it.
        class_1058 s = particle instanceof TextureSheetParticleAccessor a
            ? a.hubextend$sprite() : spriteOf(particle);
        if (s == null || !MISSING.equals(s.method_45851().method_45816())) return false;
        // Past 64 effects the particle is still hidden, only not logged.
        if (noTexture.size() < 64) {
            String what = effectOf(particle);
            if (noTexture.add(what))
                System.err.println("[HubExtend] Particle without texture, not drawn (instead"
                    + " of a purple square): " + what);
        }
        return true;
    }

    /** Reads a particle's sprite through reflection; the field is cached per class. */
    private static class_1058 spriteOf(Object particle) {
        if (particle == null) return null;
        Class<?> c0 = particle.getClass();
        Field f;
        // containsKey also caches classes without a sprite field (null), so they are not scanned
        // again.
        if (spriteFields.containsKey(c0)) {
            f = spriteFields.get(c0);
        } else {
            f = null;
            // The most derived class wins; if a field can't be made accessible, the search goes on
            // up the hierarchy.
            for (Class<?> c = c0; c != null && f == null; c = c.getSuperclass()) {
                for (Field x : c.getDeclaredFields()) {
                    if (class_1058.class.isAssignableFrom(x.getType())
                        && !Modifier.isStatic(x.getModifiers())) {
                        try { x.setAccessible(true); f = x; } catch (Throwable ignored) {}
                        break;
                    }
                }
            }
            spriteFields.put(c0, f);
        }
        if (f == null) return null;
        try { return (class_1058) f.get(particle); } catch (Throwable t) { return null; }
    }

    /** Which effect a particle came from, read from its ParticleStorm field
     *  when it has one; otherwise the particle's class name. */
    private static String effectOf(Object particle) {
        try {
            for (Class<?> c = particle.getClass(); c != null; c = c.getSuperclass()) {
                for (Field x : c.getDeclaredFields()) {
                    // Matched by type name, so the storm type needs no compile-time reference.
                    if (!x.getType().getName().endsWith("ParticleStorm")) continue;
                    x.setAccessible(true);
                    Object storm = x.get(particle);
                    // Any failure here, including a null storm or a missing method, falls back to
                    // the class name.
                    Method ge = storm.getClass().getMethod("getEffect");
                    Object effect = ge.invoke(storm);
                    Method gi = effect.getClass().getMethod("getId");
                    return String.valueOf(gi.invoke(effect));
                }
            }
        } catch (Throwable ignored) {}
        return particle.getClass().getName();
    }

}
