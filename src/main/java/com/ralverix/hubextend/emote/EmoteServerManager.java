/*
 * Server side of emotes: starts and stops emotes by sending packets to the emoting player and the
 * players tracking them, and records each running emote by player UUID with an end time so it can
 * be replayed to players who begin tracking later. Prop models travel once per viewer per id and
 * hash, with that record cleared on join and disconnect. Manual starts also store expiry times per
 * perspective, which manualActive checks and clears lazily. Stop calls clear that state and tell
 * the same audience to stop.
 */
package com.ralverix.hubextend.emote;

import com.ralverix.hubextend.packets.emote.EmoteModelPacket;
import com.ralverix.hubextend.packets.emote.EmotePlayPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopScopePacket;
import com.ralverix.hubextend.util.HubClient;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class EmoteServerManager {

    /**
     * Minimum duration in ticks for looping emotes with no explicit or configured duration.
     */
    private static final int DEFAULT_LOOP_TICKS = 120;

    /**
     * What a replay needs: name, serialized wire data, the end time compared against method_8510
     * values, prop model id and whether only the emoting player sees it.
     */
    private record ActiveServerEmote(String animation, String data, long endGameTime, String propModelId,
                                     boolean firstPersonOnly) {}

    /**
     * Per viewer, the id@hash keys of prop models already sent to that viewer.
     */
    private static final java.util.Map<java.util.UUID, java.util.Set<String>> SENT_MODELS =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Entries are removed by stop calls or when a replay finds them expired, not when the duration
     * passes on its own.
     */
    private static final java.util.Map<java.util.UUID, ActiveServerEmote> ACTIVE =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Expiry times of emotes started manually, kept separately for third and first person so each
     * scope can be stopped alone.
     */
    private static final java.util.Map<java.util.UUID, Long> MANUAL_THIRD = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<java.util.UUID, Long> MANUAL_FIRST = new java.util.concurrent.ConcurrentHashMap<>();

    private EmoteServerManager() {}

    /**
     * Registers the listeners; call once so model records and late-tracker replays work.
     */
    public static void init() {
        // Clearing on both join and disconnect means a reconnected client receives every prop
        // model again.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SENT_MODELS.remove(handler.field_14140.method_5667()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SENT_MODELS.remove(handler.field_14140.method_5667()));

        // Replays a running emote to players who start tracking the emoting player
        EntityTrackingEvents.START_TRACKING.register((entity, viewer) -> {
            // Only players can be emoting; other tracked entities are ignored.
            if (!(entity instanceof net.minecraft.class_3222 target)) return;
            ActiveServerEmote active = ACTIVE.get(target.method_5667());
            // First-person-only emotes are shown only to the emoting player, so new trackers never
            // receive them.
            if (active == null || active.firstPersonOnly()) return;
            // The replay is sent with only the remaining ticks, so it ends at the same point as
            // for earlier viewers.
            long remaining = active.endGameTime - target.method_51469().method_8510();
            // Expired entries are cleaned up here.
            if (remaining <= 0) { ACTIVE.remove(target.method_5667()); return; }
            if (!ServerPlayNetworking.canSend(viewer, EmotePlayPacket.TYPE)) return;
            ensureModelSent(viewer, active.propModelId());
            HubClient.send(viewer, new EmotePlayPacket(
                    target.method_5667(), active.animation(), active.data(), (int) remaining, false));
        });
    }

    /**
     * Sends the prop model at most once per viewer for each id and hash, so a changed hash is sent
     * again.
     */
    private static void ensureModelSent(net.minecraft.class_3222 viewer, String propModelId) {
        if (propModelId == null) return;
        PropModelRegistry.PropModelData model = PropModelRegistry.get(propModelId);
        if (model == null) return;
        String key = model.id() + "@" + model.hash();
        java.util.Set<String> sent = SENT_MODELS.computeIfAbsent(viewer.method_5667(), u -> new java.util.HashSet<>());
        // The key is recorded before the capability check, so a viewer that cannot receive it is
        // not retried until the set is cleared.
        if (sent.add(key) && ServerPlayNetworking.canSend(viewer, EmoteModelPacket.TYPE)) {
            HubClient.send(viewer, new EmoteModelPacket(model.id(), model.hash(), model.gzData()));
        }
    }

    /**
     * Sends to the target and every player tracking them; returns how many players received the
     * play packet.
     */
    public static int start(net.minecraft.class_3222 target, EmoteAnimation animation, @org.jetbrains.annotations.Nullable Float seconds) {
        return start(target, animation, seconds, audience(target));
    }

    /**
     * Records the emote in ACTIVE before sending, so trackers that appear later get it even if no
     * one here could receive it.
     */
    private static int start(net.minecraft.class_3222 target, EmoteAnimation animation, @org.jetbrains.annotations.Nullable Float seconds,
                             java.util.List<net.minecraft.class_3222> viewers) {
        int durationTicks = durationTicks(animation, seconds);
        EmoteFixConfig settings = EmoteRegistry.settings(animation.name());
        String wire = animation.toWire();
        boolean onlyFirstPerson = settings.firstPerson();
        EmotePlayPacket packet = new EmotePlayPacket(
                target.method_5667(), animation.name(), wire, durationTicks, onlyFirstPerson);
        ACTIVE.put(target.method_5667(), new ActiveServerEmote(
                animation.name(), wire, target.method_51469().method_8510() + durationTicks,
                animation.propModel(), onlyFirstPerson));
        int sent = 0;
        for (net.minecraft.class_3222 viewer : viewers) {
            // First-person-only emotes reach just the target; the rest of the list is skipped.
            if (onlyFirstPerson && viewer != target) continue;
            if (!ServerPlayNetworking.canSend(viewer, EmotePlayPacket.TYPE)) continue;
            ensureModelSent(viewer, animation.propModel());
            HubClient.send(viewer, packet);
            sent++;
        }

        // A configured first-person companion goes to the target as a separate first-person packet
        // of equal duration, not counted in the return value.
        String fpvName = settings.firstPersonAnimation();
        if (!onlyFirstPerson && fpvName != null && !fpvName.isBlank()) {
            EmoteAnimation fpv = EmoteRegistry.get(fpvName);
            if (fpv == null) {
                EmoteRegistry.LOGGER.warn("[HubExtend] '{}' apunta a la animación de 1ª persona '{}', que no existe.",
                        animation.name(), fpvName);
            } else if (ServerPlayNetworking.canSend(target, EmotePlayPacket.TYPE)) {
                ensureModelSent(target, fpv.propModel());
                HubClient.send(target, new EmotePlayPacket(
                        target.method_5667(), fpv.name(), fpv.toWire(), durationTicks, true));
            }
        }
        // Counts only viewers sent the main play packet.
        return sent;
    }

    /**
     * Like start, but also marks the emote as manually active when at least one player received
     * it.
     */
    public static int startManual(net.minecraft.class_3222 target, EmoteAnimation animation, @org.jetbrains.annotations.Nullable Float seconds) {
        return startManual(target, animation, seconds, audience(target));
    }

    /**
     * Audience is every player on the server, with the target first, rather than only those
     * tracking the target.
     */
    public static int startForEveryone(net.minecraft.class_3222 target, EmoteAnimation animation,
                                       @org.jetbrains.annotations.Nullable Float seconds) {
        return startManual(target, animation, seconds, everyone(target));
    }

    private static int startManual(net.minecraft.class_3222 target, EmoteAnimation animation,
                                   @org.jetbrains.annotations.Nullable Float seconds,
                                   java.util.List<net.minecraft.class_3222> viewers) {
        int sent = start(target, animation, seconds, viewers);
        // Nothing is marked if no packet went out, so manualActive stays false for an emote no
        // client plays.
        if (sent > 0) {
            long until = target.method_51469().method_8510() + durationTicks(animation, seconds);
            MANUAL_THIRD.put(target.method_5667(), until);
            EmoteFixConfig settings = EmoteRegistry.settings(animation.name());
            // First person is marked too when the emote is first-person only or has a first-person
            // companion animation.
            if (settings.firstPerson() || (settings.firstPersonAnimation() != null && !settings.firstPersonAnimation().isBlank())) {
                MANUAL_FIRST.put(target.method_5667(), until);
            }
        }
        return sent;
    }

    /**
     * Sends only to the target and marks first person alone; nothing is put in ACTIVE, so trackers
     * never get a replay.
     */
    public static int startFirstPersonManual(net.minecraft.class_3222 target, EmoteAnimation animation,
                                             @org.jetbrains.annotations.Nullable Float seconds) {
        int sent = startFirstPerson(target, animation, seconds);
        if (sent > 0) {
            MANUAL_FIRST.put(target.method_5667(),
                    target.method_51469().method_8510() + durationTicks(animation, seconds));
        }
        return sent;
    }

    /**
     * True while the stored expiry for the chosen scope lies ahead; an expired entry is removed on
     * the call that finds it.
     */
    public static boolean manualActive(net.minecraft.class_3222 target, boolean firstPerson) {
        java.util.Map<java.util.UUID, Long> map = firstPerson ? MANUAL_FIRST : MANUAL_THIRD;
        Long until = map.get(target.method_5667());
        if (until == null) return false;
        if (target.method_51469().method_8510() >= until) {
            map.remove(target.method_5667());
            return false;
        }
        return true;
    }

    /**
     * Duration in ticks at 20 per second: explicit seconds first, then a positive configured
     * duration, then the animation length.
     */
    private static int durationTicks(EmoteAnimation animation, @org.jetbrains.annotations.Nullable Float seconds) {
        float configured = EmoteRegistry.settings(animation.name()).durationSeconds();
        if (seconds == null && configured > 0f) seconds = configured;
        // Example: 0.3 seconds is 6 ticks, raised to the 10-tick minimum.
        if (seconds != null) return Math.max(10, Math.round(seconds * 20f));
        // Looping emotes last at least 120 ticks: a 2.5 s loop gives 50, raised to 120, while a
        // 2.5 s one-shot stays 50.
        if (animation.loop()) return Math.max(Math.round(animation.length() * 20f), DEFAULT_LOOP_TICKS);
        return Math.max(10, Math.round(animation.length() * 20f));
    }

    /**
     * Returns 1 if the packet was sent to the target and 0 if the target cannot receive it.
     */
    public static int startFirstPerson(net.minecraft.class_3222 target, EmoteAnimation animation, @org.jetbrains.annotations.Nullable Float seconds) {
        if (!ServerPlayNetworking.canSend(target, EmotePlayPacket.TYPE)) return 0;
        int durationTicks = durationTicks(animation, seconds);
        ensureModelSent(target, animation.propModel());
        HubClient.send(target, new EmotePlayPacket(
                target.method_5667(), animation.name(), animation.toWire(), durationTicks, true));
        return 1;
    }

    /**
     * Clears every record for the target and sends the full stop to the target and trackers;
     * returns the number of recipients.
     */
    public static int stop(net.minecraft.class_3222 target) {
        ACTIVE.remove(target.method_5667());
        MANUAL_THIRD.remove(target.method_5667());
        MANUAL_FIRST.remove(target.method_5667());
        EmoteStopPacket packet = new EmoteStopPacket(target.method_5667());
        int sent = 0;
        for (net.minecraft.class_3222 viewer : audience(target)) {
            if (!ServerPlayNetworking.canSend(viewer, EmoteStopPacket.TYPE)) continue;
            HubClient.send(viewer, packet);
            sent++;
        }
        return sent;
    }

    public static int stopFirstPerson(net.minecraft.class_3222 target) {
        // Without scoped-stop support nothing is sent and MANUAL_FIRST is left as it is.
        if (!ServerPlayNetworking.canSend(target, EmoteStopScopePacket.TYPE)) return 0;
        HubClient.send(target, new EmoteStopScopePacket(target.method_5667(), true));
        MANUAL_FIRST.remove(target.method_5667());
        return 1;
    }

    /**
     * Ends only the third-person view; first-person state in MANUAL_FIRST is kept.
     */
    public static int stopThirdPerson(net.minecraft.class_3222 target) {
        ACTIVE.remove(target.method_5667());
        MANUAL_THIRD.remove(target.method_5667());
        // A viewer gets at most one of the two packets; the legacy one also ends the first-person
        // view on that client.
        EmoteStopScopePacket scoped = new EmoteStopScopePacket(target.method_5667(), false);
        EmoteStopPacket legacy = new EmoteStopPacket(target.method_5667());
        int sent = 0;
        for (net.minecraft.class_3222 viewer : audience(target)) {
            // Clients without the scoped packet fall back to the full stop
            if (ServerPlayNetworking.canSend(viewer, EmoteStopScopePacket.TYPE)) {
                HubClient.send(viewer, scoped);
                sent++;
            } else if (ServerPlayNetworking.canSend(viewer, EmoteStopPacket.TYPE)) {
                HubClient.send(viewer, legacy);
                sent++;
            }
        }
        return sent;
    }

    /**
     * Target first, then all other players from the server's player list, without repeating the
     * target.
     */
    private static java.util.List<net.minecraft.class_3222> everyone(net.minecraft.class_3222 target) {
        java.util.List<net.minecraft.class_3222> all = new java.util.ArrayList<>();
        all.add(target);
        for (net.minecraft.class_3222 viewer : PlayerLookup.all(target.field_13995)) {
            if (viewer != target) all.add(viewer);
        }
        return all;
    }

    /**
     * Target first, then players tracking the target, without repeating the target; used for
     * starts and stops so both reach the same players.
     */
    private static java.util.List<net.minecraft.class_3222> audience(net.minecraft.class_3222 target) {
        java.util.List<net.minecraft.class_3222> audience = new java.util.ArrayList<>();
        audience.add(target);
        for (net.minecraft.class_3222 viewer : PlayerLookup.tracking(target)) {
            if (viewer != target) audience.add(viewer);
        }
        return audience;
    }
}
