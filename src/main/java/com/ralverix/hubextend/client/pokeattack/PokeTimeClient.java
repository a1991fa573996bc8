package com.ralverix.hubextend.client.pokeattack;

import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Client-side state for Palkia's time abilities. Holds: the active time-stop sphere (its freeze /
 * resume / shuffle / break / restore moments), the spatial rifts (aim line, then rift), and the
 * spatial prisons (countdown on each imprisoned player). Driven by {@link PokeMiniPacket}s.
 */
@Environment(EnvType.CLIENT)
final class PokeTimeClient {

    private PokeTimeClient() {}

    private static final double FAR = 34.0; // beyond this distance the sounds are played here

    /** One active time-stop sphere. */
    @Environment(EnvType.CLIENT)
    static final class Stop {
        int boss;
        int state; // 1 grow, 2 freeze, 3 resume, 4 shattered, 7 ended
        class_243 c;
        float radius;
        final List<float[]> bubbles = new ArrayList<>(); // x,y,z,radius
        long start, freezeAt, resumeAt, frozenAt, resumedAt, brokenAt, shuffleAt, freedAt, endAt;
        long tickSndAt; // last "time tick" sound
        boolean frozen, affected = true, bystander, byGears;
        Object level;
    }

    /** One spatial rift: an aim line that snaps shut into a rift. */
    @Environment(EnvType.CLIENT)
    static final class Rift {
        int id;
        int boss;
        class_243 pos;
        class_243 aim;
        long start;      // when the aim line began
        long cut;        // when the line snaps shut
        long goneAt;     // when the rift ended
        boolean fired;   // true if it ended by firing, false if it was called off
    }

    /** An imprisoned player and the implosion countdown. */
    @Environment(EnvType.CLIENT)
    static final class Prison {
        int prisoner;
        int boss;
        float hp = 1f;
        long start, implodeAt, until;
    }

    static Stop stop;
    static final Map<Integer, Rift> rifts = new HashMap<>();
    static final Map<Integer, Prison> prisons = new HashMap<>();

    static void reset() { stop = null; rifts.clear(); prisons.clear(); }

    /** Applies a time-stop / rift packet; returns true if consumed. */
    static boolean apply(PokeMiniPacket p) {
        // Every at/until field is wall-clock milliseconds from this clock, not game ticks.
        long now = System.currentTimeMillis();
        switch (p.op()) {
            case 27 -> {
                // A null payload becomes empty, so the length checks reject it instead of
                // throwing.
                int[] pl = p.data() == null ? new int[0] : p.data();
                int s = p.a();
                if (s == 1) {
                    // Needs centre xyz, resume delay and bubble count; shorter payloads are
                    // consumed and ignored.
                    if (pl.length < 5) return true;
                    Stop st = new Stop();
                    st.boss = p.entity(); st.state = 1;
                    // Coordinates arrive in hundredths: 1250 means 12.5.
                    st.c = new class_243(pl[0]/100.0, pl[1]/100.0, pl[2]/100.0);
                    st.radius = Math.max(4f, p.value());
                    st.start = now;
                    st.freezeAt = now + Math.max(0, p.b());
                    st.resumeAt = now + Math.max(0, pl[3]);
                    // The count is clamped to what the payload holds: 14 ints allow at most
                    // (14-5)/4 = 2 bubbles even if pl[4] says 5. A negative count gives 0.
                    int n = Math.max(0, Math.min(pl[4], (pl.length - 5) / 4));
                    for (int i = 0; i < n; i++)
                        st.bubbles.add(new float[]{ pl[5 + 4*i] / 100f, pl[6 + 4*i] / 100f,
                                pl[7 + 4*i] / 100f, Math.max(0.5f, pl[8 + 4*i] / 100f) });
                    // The int after the bubbles is the affected flag. If it is absent the player
                    // counts as affected; if present, only 1 does.
                    st.affected = pl.length <= 5 + 4 * n || pl[5 + 4 * n] == 1;
                    // Remembered so tick() can drop all state when the world changes.
                    st.level = class_310.method_1551().field_1687;
                    stop = st;
                    if (far(st)) PokeRealmClient.sound("hubextend:palkia.time_charge", 1f, 0.4f);
                } else {
                    Stop st = stop;
                    // Later stages only touch the stop of the same boss; stray ones are still
                    // consumed.
                    if (st == null || st.boss != p.entity()) return true;
                    switch (s) {
                        case 2 -> {
                            st.state = 2; st.frozenAt = now;
                            // Resume time is recomputed from the freeze moment, replacing the
                            // start packet's value.
                            st.resumeAt = now + Math.max(0, p.b());
                            // pl[0] 1 marks this player frozen, 2 a bystander, anything else
                            // neither.
                            st.frozen = pl.length > 0 && pl[0] == 1;
                            st.bystander = pl.length > 0 && pl[0] == 2;
                            // Starting the tick clock here puts the first tick sound about a
                            // second after the freeze.
                            st.tickSndAt = now;
                            if (far(st)) PokeRealmClient.sound("hubextend:palkia.time_stop", 1f, 0.5f);
                        }
                        case 3 -> {
                            st.state = 3; st.resumedAt = now; st.frozen = false;
                            if (far(st)) PokeRealmClient.sound("hubextend:palkia.time_resume", 1f, 0.5f);
                        }
                        case 4 -> {
                            st.state = 4; st.brokenAt = now; st.frozen = false;
                            st.byGears = pl.length > 0 && pl[0] == 1;
                            rifts.clear(); // a shattered time-stop drops every rift
                            if (far(st)) PokeRealmClient.sound("hubextend:palkia.time_resume", 1.1f, 0.5f);
                        }
                        case 5 -> { st.frozen = false; st.bystander = false; st.freedAt = now; }
                        case 6 -> st.shuffleAt = now;
                        case 7 -> { st.state = 7; st.endAt = now; st.frozen = false; }
                        case 8 -> { st.frozen = false; st.bystander = true; }
                        default -> {}
                    }
                }
            }
            case 28 -> {
                int[] pl = p.data() == null ? new int[0] : p.data();
                // Here b is the boss id, not a rift id.
                if (p.a() == -1) { // drop all rifts of this boss
                    rifts.values().removeIf(rf -> rf.boss == p.b());
                    return true;
                }
                Rift rf = rifts.get(p.entity());
                if (p.a() == 0 || p.a() == 2) {
                    // Only the first end counts. Firing pulls the cut forward so the line counts
                    // as already shut.
                    if (rf != null && rf.goneAt == 0) { rf.goneAt = now; rf.fired = p.a() == 2; if (rf.fired) rf.cut = Math.min(rf.cut, now); }
                } else {
                    // Any other a creates or replaces the rift under this entity id.
                    if (pl.length < 7) return true;
                    rf = new Rift();
                    rf.id = p.entity(); rf.boss = p.b();
                    rf.pos = new class_243(pl[0]/100.0, pl[1]/100.0, pl[2]/100.0);
                    rf.aim = new class_243(pl[3]/100.0, pl[4]/100.0, pl[5]/100.0);
                    rf.start = now; rf.cut = now + Math.max(0, pl[6]);
                    rifts.put(rf.id, rf);
                }
            }
            // Unhandled ops return false so the caller can route them elsewhere.
            default -> { return false; }
        }
        return true;
    }

    /** Applies a prison packet; a non-positive duration releases the prisoner. */
    static void prison(PokeMiniPacket p) {
        long now = System.currentTimeMillis();
        // a is the duration in ticks; zero or less releases.
        if (p.a() <= 0) { prisons.remove(p.entity()); return; }
        Prison pr = prisons.get(p.entity());
        int[] pl = p.data() == null ? new int[0] : p.data();
        if (pr == null) {
            pr = new Prison(); pr.prisoner = p.entity(); pr.start = now;
            prisons.put(pr.prisoner, pr);
            class_310 mc = class_310.method_1551();
            // The seal sound plays only for the local player and only on first capture, not on
            // refresh.
            if (mc.field_1724 != null && mc.field_1724.method_5628() == pr.prisoner)
                PokeRealmClient.sound("hubextend:palkia.prison_seal", 1f, 0.6f);
        }
        // Without payload the previous boss and implode time are kept.
        pr.boss = pl.length > 0 ? pl[0] : pr.boss;
        if (pl.length > 1 && pl[1] > 0) pr.implodeAt = now + pl[1];
        pr.hp = Math.max(0f, Math.min(1f, p.value()));
        // Ticks of 50 ms: 40 gives 2000 ms, counted from this packet.
        pr.until = now + p.a() * 50L;
    }

    static void tick() {
        long now = System.currentTimeMillis();
        Stop st = stop;
        // A world change drops the stop, rifts and prisons together.
        if (st != null && st.level != null && class_310.method_1551().field_1687 != st.level) { reset(); return; }
        if (st != null) {
            // Grace periods let end effects play out; any stop is dropped 30 s after it started,
            // whatever its state.
            boolean over = (st.state == 7 && now > st.endAt + 1500)
                    || (st.state == 4 && now > st.brokenAt + 2500)
                    || (st.state == 3 && now > st.resumedAt + 6000)
                    || now - st.start > 30000;
            if (over) stop = null;
        }
        if (!rifts.isEmpty())
            rifts.values().removeIf(rf -> (rf.goneAt > 0 && now > rf.goneAt + 450) || now > rf.cut + 3000);
        if (!prisons.isEmpty())
            prisons.values().removeIf(pr -> now > pr.until);
    }

    /** Per-frame sound: while time is frozen, a "time tick" about once a second for distant players,
     *  stopping shortly before the resume moment. */
    static void frame(long now) {
        Stop st = stop;
        if (st == null || st.state != 2 || now >= st.resumeAt - 400) return;
        if (far(st) && now - st.tickSndAt >= 1000) {
            // Adding 1000 keeps a steady rhythm; the now-200 floor prevents catch-up bursts.
            // Example: last 1000, now 5000 gives 4800.
            st.tickSndAt = Math.max(st.tickSndAt + 1000, now - 200);
            PokeRealmClient.sound("hubextend:palkia.time_tick", 1f, 0.35f);
        }
    }

    private static boolean far(Stop st) {
        class_310 mc = class_310.method_1551();
        // No player or no centre means not far, so no sound.
        return mc.field_1724 != null && st.c != null
                && mc.field_1724.method_19538().method_1022(st.c) > FAR;
    }

    /** True if the point is inside one of this stop's bubbles. */
    static boolean inBubble(Stop st, class_243 p) {
        for (float[] b : st.bubbles) {
            double dx = p.field_1352 - b[0], dz = p.field_1350 - b[2];
            // A vertical cylinder: radius padded by 0.35, height within 2.5 of the bubble centre.
            if (dx * dx + dz * dz <= (b[3] + 0.35) * (b[3] + 0.35) && Math.abs(p.field_1351 - b[1]) <= 2.5) return true;
        }
        return false;
    }

    /** Nearest bubble to a point (horizontally), or null. */
    static float[] nearestBubble(Stop st, class_243 p) {
        // Null when there are no bubbles; on ties the first wins.
        float[] best = null; double bd = Double.MAX_VALUE;
        for (float[] b : st.bubbles) {
            // Squared horizontal distance; height is ignored.
            double d = (p.field_1352 - b[0]) * (p.field_1352 - b[0]) + (p.field_1350 - b[2]) * (p.field_1350 - b[2]);
            if (d < bd) { bd = d; best = b; }
        }
        return best;
    }

    /** True if the local player is currently imprisoned. */
    static boolean amPrisoner() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && prisons.containsKey(mc.field_1724.method_5628());
    }
}
