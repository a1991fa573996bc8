package com.ralverix.hubextend.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;

/**
 * Optional reflective bridge into HubExtend's client emote manager.
 *
 * <p>Every target is resolved lazily on first use. Anything that cannot be found is left null,
 * and the matching call quietly reports failure, so this works whether or not HubExtend is present.
 */
@Environment(EnvType.CLIENT)
final class HubBridge {

    private HubBridge() {}

    private static boolean looked;
    private static java.lang.reflect.Constructor<?> packetCtor;
    private static java.lang.reflect.Method play;
    private static java.lang.reflect.Method stop;
    private static java.lang.reflect.Method posed;

    private static java.lang.reflect.Method playing;

    private static void look() {
        // The flag is set before any lookup, so a missing or partial lookup is never retried;
        // every later call sees what the first call found.
        if (looked) return;
        looked = true;
        try {
            Class<?> ce = Class.forName("com.ralverix.hubextend.client.emote.ClientEmoteManager");
            // Each lookup is optional on its own; the pose lookup backs the head camera.
            try { posed = ce.getMethod("posedValues", Object.class); } catch (Throwable ignore) { posed = null; }
            playing = null;
            // Stays null if the lookup throws, so playingOn then always reports false.
            try { playing = ce.getMethod("playing", class_1309.class, float.class); } catch (Throwable ignore) { }
            // Playing on preview clones needs the packet class, its constructor and both play/stop;
            // if any is missing, only clone playback is disabled.
            try {
                Class<?> pkt = Class.forName("com.ralverix.hubextend.packets.emote.EmotePlayPacket");
                packetCtor = pkt.getConstructor(java.util.UUID.class, String.class, String.class, int.class, boolean.class);
                play = ce.getMethod("play", pkt);
                stop = ce.getMethod("stop", java.util.UUID.class);
            } catch (Throwable ignore) {
                // All three are cleared together, so canPlay never sees a half-resolved set.
                packetCtor = null; play = null; stop = null;
            }
            CustomAnimationsClient.LOG.info("[CustomAnimations] HubExtend emotes on this client: preview clones {}, head camera {}",
                    play != null ? "yes" : "no", posed != null ? "yes" : "no");
        } catch (Throwable ignore) {
            // Without the manager class every target is null and every call reports failure.
            play = null; stop = null; posed = null; packetCtor = null; playing = null;
        }
    }

    /** Whether emotes can be played on clones at all. */
    static boolean canPlay() {
        look();
        return play != null && packetCtor != null;
    }

    /**
     * Play an emote clip on the player {@code id}, named {@code name}, with the clip data in
     * {@code wire}, for at least one tick. Cancelled with {@link #stop}.
     */
    static boolean play(java.util.UUID id, String name, String wire, int ticks) {
        look();
        if (play == null || packetCtor == null || id == null || wire == null) return false;
        try {
            // Zero or negative tick counts become 1.
            Object pkt = packetCtor.newInstance(id, name, wire, Math.max(1, ticks), false);
            // The target is static, hence the null receiver.
            play.invoke(null, pkt);
            return true;
        } catch (Throwable t) {
            // Surface the reason instead of leaving the clone silently blank.
            CustomAnimationsClient.LOG.warn("[CustomAnimations] could not play emote '{}' on a preview clone: {}", name, t.toString());
            return false;
        }
    }

    /** Start a wire {@code into} seconds in (keyframe times reduced, length shortened). */
    static String shiftWire(String wire, double into) {
        try {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(wire).getAsJsonObject();
            // A wire whose "o" is true is always returned unchanged.
            if (root.has("o") && root.get("o").getAsBoolean()) return wire;
            float len = root.has("l") ? root.get("l").getAsFloat() : 0f;
            // With "l" 4.0 and into 3.96 the wire is returned unchanged, since 3.96 >= 3.95; a
            // missing "l" counts as 0.
            if (into >= len - 0.05) return wire; // already at the tail: don't shift
            com.google.gson.JsonObject bones = root.getAsJsonObject("b");
            for (String bone : bones.keySet()) {
                com.google.gson.JsonObject track = bones.getAsJsonObject(bone);
                for (String ch : new String[]{"r", "p", "s"}) {
                    if (!track.has(ch)) continue;
                    for (com.google.gson.JsonElement e : track.getAsJsonArray(ch)) {
                        com.google.gson.JsonArray pt = e.getAsJsonArray();
                        // The first element of each point is its time: with into 0.5 a key at 2.0
                        // moves to 1.5, and a key at 0.2 moves to -0.3.
                        pt.set(0, new com.google.gson.JsonPrimitive(pt.get(0).getAsFloat() - (float) into));
                    }
                }
            }
            root.addProperty("l", len - (float) into);
            return root.toString();
        } catch (Throwable t) {
            // A parse error or a missing "b" object falls back to the original wire.
            return wire;
        }
    }

    /** Cancel the emote on the player {@code id}. */
    static void stop(java.util.UUID id) {
        look();
        if (stop == null || id == null) return;
        try { stop.invoke(null, id); } catch (Throwable ignore) {}
    }

    /** Whether HubExtend is currently playing an emote on the entity. */
    static boolean playingOn(class_1309 e) {
        look();
        if (playing == null || e == null) return false;
        // A non-null result counts as playing; 0f is passed as the float argument.
        try { return playing.invoke(null, e, 0f) != null; } catch (Throwable t) { return false; }
    }

    /** Whether HubExtend currently has posed values for the given model. */
    static boolean posed(Object model) {
        look();
        if (posed == null || model == null) return false;
        try { return posed.invoke(null, model) != null; } catch (Throwable t) { return false; }
    }
}
