/*
 * Puts client-only player entities in place of each actor slot of a session's timeline and drives
 * them from track evaluation. spawn creates them at time t; tick then moves and poses them, fires
 * timed emote events, and starts or stops emotes through HubBridge; reset places them again after
 * a jump in time; remove stops emotes and takes the entities out. Pose overrides go into
 * PoseOverrides.GHOSTS and ids into IDS, both keyed by entity id, and tick and reset do nothing
 * once the world differs from the one spawn used.
 */
package com.ralverix.hubextend.client.cinematic;

import com.mojang.authlib.GameProfile;
import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.timeline.MotionState;
import com.ralverix.customanimations.timeline.Timeline;
import com.ralverix.customanimations.timeline.Track;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_638;
import net.minecraft.class_745;

@Environment(EnvType.CLIENT)
final class Ghosts {
    /**
     * Ids of live ghosts from all instances, handed out by counting down from -2,000,000.
     */
    static final Set<Integer> IDS = ConcurrentHashMap.newKeySet();
    private static int nextId = -2_000_000;

    private final Map<String, class_745> actors = new LinkedHashMap<>();
    private class_638 level;

    /**
     * Emote currently requested per slot; emoteOk records whether HubBridge.play accepted it,
     * which decides whether a stop call is sent later.
     */
    private final Map<String, String> emote = new HashMap<>();

    private final Map<String, Boolean> emoteOk = new HashMap<>();

    /**
     * Event overrides per slot: the emote name, null for a stop, and the time until which it
     * replaces the track's own emote.
     */
    private final Map<String, String> overEmote = new HashMap<>();
    private final Map<String, Double> overUntil = new HashMap<>();

    /**
     * Index of the next timeline event not yet fired; events are consumed in list order.
     */
    private int eventCursor;

    /**
     * Records the current world and creates one entity per actor slot, with a random profile id
     * and the slot as its name, placed at the track's state for t. Its id goes into IDS and the
     * session's actorEid. Events strictly before t are then skipped, so an event exactly at t
     * still fires on the first tick.
     */
    void spawn(ClientSession s, double t) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        level = mc != null ? mc.field_1687 : null;
        if (level == null) return;
        for (var e : s.tl.actors.entrySet()) {
            String slot = e.getKey();
            class_745 rp = new class_745(level, new GameProfile(UUID.randomUUID(), slot));
            int id = nextId--;
            rp.method_5838(id);
            MotionState m = e.getValue().eval(t, s.tl, level);
            rp.method_5808(m.x, m.y, m.z, (float) m.yaw, (float) m.pitch);
            rp.method_5847((float) m.yaw);
            rp.method_5636((float) m.bodyYaw);
            level.method_53875(rp); // client entity, never touches the server world
            IDS.add(id);
            actors.put(slot, rp);
            s.actorEid.put(slot, id);
        }
        while (eventCursor < s.tl.events.size() && s.tl.events.get(eventCursor).t() < t - 1e-9) eventCursor++;
    }

    void tick(ClientSession s, double t) {
        if (level == null || level != net.minecraft.class_310.method_1551().field_1687) return;
        events(s, t);
        for (var e : actors.entrySet()) {
            Track tr = s.tl.actors.get(e.getKey());
            if (tr == null) continue;
            class_745 rp = e.getValue();
            MotionState m = tr.eval(t, s.tl, level);
            // When a body emote is actually playing, the pose is cleared so the emote rather than
            // a pose override moves the body.
            if (emotes(s, e.getKey(), rp, tr, t)) m.playerPose = null;
            rp.method_5759(m.x, m.y, m.z, (float) m.yaw, (float) m.pitch, 1);
            rp.method_5683((float) m.yaw, 1);
            // Crouch is shown for the sneak format or the crouch pose; the next flag is set only
            // when the actor is moving with the run format.
            rp.method_5660("sneak".equals(m.format) || "crouch".equals(m.playerPose));
            rp.method_5728(m.moving && "run".equals(m.format));
            pose(rp, m);
        }
    }
    private static void pose(class_745 rp, MotionState m) {
        // A null override removes any stale entry for this entity.
        PoseOverrides.O o = PoseOverrides.O.of(m.playerPose, m.bodyYaw, 0);
        if (o == null) PoseOverrides.GHOSTS.remove(rp.method_5628());
        else PoseOverrides.GHOSTS.put(rp.method_5628(), o);
    }

    private void events(ClientSession s, double t) {
        // Fires every event up to t, with 1e-9 tolerance; only emote and the two stop spellings
        // act, and other events just advance the cursor.
        while (eventCursor < s.tl.events.size() && s.tl.events.get(eventCursor).t() <= t + 1e-9) {
            Timeline.TimedEvent te = s.tl.events.get(eventCursor++);
            CineDef.EventDef ev = te.ev();
            if (ev == null || ev.type == null) continue;
            boolean st = ev.type.equals("emote");
            boolean stopIt = ev.type.equals("stop_emote") || ev.type.equals("stopemote");
            if (!st && !stopIt) continue;
            // Duration defaults to 3 s for an emote and 0.5 s for a stop, so an emote at t=4 with
            // no seconds holds until 7.
            double secs = ev.seconds != null ? ev.seconds : (st ? 3.0 : 0.5);
            for (String slot : actors.keySet()) {
                // A null or * actor hits every slot; otherwise the slot name must match, ignoring
                // case.
                if (ev.actor != null && !ev.actor.equals("*") && !ev.actor.equalsIgnoreCase(slot)) continue;
                overEmote.put(slot, st ? ev.value : null);
                overUntil.put(slot, te.t() + secs);
            }
        }
    }

    private boolean emotes(ClientSession s, String slot, class_745 rp, Track tr, double t) {
        String want;
        double secs;
        boolean body = false;
        Double until = overUntil.get(slot);
        // An active override wins, with its remaining time as the duration and never as a body
        // emote; a stop override yields null and silences the track's emote until it ends.
        if (until != null && until > t + 1e-9) { want = overEmote.get(slot); secs = until - t; }
        else {
            Object[] e = tr.emoteAt(t, s.tl.total);
            want = e == null ? null : (String) e[0];
            secs = e == null ? 0 : (Double) e[1];
            body = e != null && e.length > 2 && Boolean.TRUE.equals(e[2]);
        }
        String cur = emote.get(slot);
        // HubBridge is called only when the wanted emote changes, not on every tick.
        if (!Objects.equals(want, cur)) {
            if (want == null) {
                if (Boolean.TRUE.equals(emoteOk.get(slot))) HubBridge.stop(rp.method_5667());
                emote.remove(slot);
                emoteOk.remove(slot);
            } else {
                String wire = s.emoteWires.get(want.toLowerCase(Locale.ROOT));
                // When the emote has already been running for more than 0.1 s, the wire is shifted
                // by that amount so playback lines up with the timeline.
                double into = t - runStart(tr, t, s.tl.total, want);
                if (wire != null && into > 0.1) wire = HubBridge.shiftWire(wire, into);
                // Play length in ticks is round((secs + 0.15)·20), so 2 s gives 43. A failed play
                // is still recorded, so it is not retried until the wanted emote changes.
                boolean ok = wire != null && HubBridge.play(rp.method_5667(), want, wire,
                        (int) Math.round((secs + 0.15) * 20));
                emote.put(slot, want);
                emoteOk.put(slot, ok);
            }
        }
        return body && Boolean.TRUE.equals(emoteOk.get(slot));
    }
    private static double runStart(Track tr, double t, double total, String name) {
        // Steps back in 0.05 s increments while the same emote is active, finding its start to
        // that resolution: an emote running since 0.8 and seen at 1.0 returns about 0.8.
        double start = t;
        for (double u = t - 0.05; u >= -1e-9; u -= 0.05) {
            Object[] e = tr.emoteAt(Math.max(0, u), total);
            if (e == null || !name.equals(e[0])) break;
            start = Math.max(0, u);
        }
        return start;
    }

    private void stopEmotes() {
        for (var e : actors.entrySet()) if (Boolean.TRUE.equals(emoteOk.get(e.getKey()))) HubBridge.stop(e.getValue().method_5667());
        emote.clear();
        emoteOk.clear();
        overEmote.clear();
        overUntil.clear();
        // The cursor goes back to 0, and reset then advances it to t again.
        eventCursor = 0;
    }

    void reset(ClientSession s, double t) {
        if (level == null || level != net.minecraft.class_310.method_1551().field_1687) return;
        stopEmotes();
        while (eventCursor < s.tl.events.size() && s.tl.events.get(eventCursor).t() < t - 1e-9) eventCursor++;
        for (var e : actors.entrySet()) {
            Track tr = s.tl.actors.get(e.getKey());
            if (tr == null) continue;
            class_745 rp = e.getValue();
            MotionState m = tr.eval(t, s.tl, level);
            rp.method_5808(m.x, m.y, m.z, (float) m.yaw, (float) m.pitch);
            rp.method_5847((float) m.yaw);
            rp.method_5636((float) m.bodyYaw);
            pose(rp, m);
        }
    }

    void remove() {
        if (level == null) return;
        stopEmotes();
        for (class_745 rp : actors.values()) {
            IDS.remove(rp.method_5628());
            PoseOverrides.GHOSTS.remove(rp.method_5628());
            // The entity is removed from the world only if that world is still current; IDS and
            // pose entries are cleared either way.
            if (level == net.minecraft.class_310.method_1551().field_1687)
                level.method_2945(rp.method_5628(), class_1297.class_5529.field_26999);
        }
        actors.clear();
    }
}
