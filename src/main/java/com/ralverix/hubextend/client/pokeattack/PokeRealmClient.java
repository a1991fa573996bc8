/*
 * Keeps a client-side mirror of the realm status and of live ability shapes (folds, slashes,
 * singularities, beams, cues, tethers), built from PokeMiniPacket messages and aged by wall-clock
 * milliseconds. apply first offers each packet to PokeTimeClient, then dispatches on op() to
 * update realm fields or to add, update or remove entries in the shared static lists. tether
 * maintains two parallel maps by entity id. tick expires stale entries and, through tickBeams,
 * turns each sweeping beam caster toward the beam's current angle. reset wipes the lists and maps,
 * while onFold and onSlash test a position against a fold's ring sector or a slash's blades.
 */
package com.ralverix.hubextend.client.pokeattack;

import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

/**
 * The client's record of the realm state and the realm abilities it draws.
 *
 * <p>Everything here is display-only: it remembers what the server last sent and ages
 * each record out on its own clock.
 */
@Environment(EnvType.CLIENT)
final class PokeRealmClient {

    /*
     * -- snapshot mirror ---------------------------------------------------
     * .b()  = pearls          .value() = transfer fraction
     * .entity() = avatar       .a()     = ticks left (0 = realm over)
     */
    static boolean inRealm;
    /**
     * Unlike inRealm, which tick clears after 3000 ms without a snapshot, this stays true until
     * the realm ends or reset runs, so resumed snapshots don't replay the entry sounds or move
     * realmStart.
     */
    static boolean entered;
    /**
     * -1 until the first op 20 snapshot arrives.
     */
    static int realmAvatar = -1;
    static int realmTicksLeft;
    /**
     * apply keeps this at least 1; 900 is also the fallback when the snapshot omits slot 2.
     */
    static int realmTotal = 900;
    static int realmPearls;
    static int realmPearlsTotal;
    static int realmPlayers;
    static int realmResult;
    static int realmFoldTicks;
    static int realmFoldWhere = -1;
    static float realmTransfer = 1f;
    /**
     * Snapshot ints from index 6 onward; the array is reallocated only when their count changes.
     */
    static int[] pearlHp = new int[0];
    /**
     * Time of the last snapshot with a positive a(); tick uses it to drop inRealm after 3000 ms of
     * silence.
     */
    static long realmAt;

    /** Wall-clock time of the last realm entry. */
    static long realmStart;
    /**
     * 0 until a realm ends; reset sets it back to 0.
     */
    static long realmEndAt;
    static long pearlBrokeAt;
    /**
     * Copy of realmResult taken when the realm ends, so later snapshots can change realmResult
     * without changing it.
     */
    static int realmEndResult;

    /** One fold: a ring sector around a center. */
    @Environment(EnvType.CLIENT)
    static final class Fold {
        int boss;
        int id;
        class_243 c;
        /**
         * Radii are in blocks and angles in radians, decoded from hundredths and thousandths;
         * onFold measures angles in [0, 2π) from +z toward +x.
         */
        float r0, r1, a0, a1;
        /**
         * Once folded, tick keeps the fold for seconds * 1000 + 3000 ms.
         */
        float seconds;
        long start;
        /**
         * Planned fold time, start plus the packet's b() in ms.
         */
        long at;
        boolean folded;
        long foldedAt;
    }

    /**
     * Entries are identified by the (boss, id) pair.
     */
    static final List<Fold> folds = new ArrayList<>();

    /** One slash wave made of one or more blades. */
    @Environment(EnvType.CLIENT)
    static final class Slash {
        int caster;
        int wave;
        class_243 c;
        /**
         * At least 0.3; onSlash tests half of it across each blade.
         */
        float width;
        float[] ang = new float[0];
        float[] off = new float[0];
        float[] half = new float[0];
        long start;
        /**
         * At least 100 ms after start; tick drops the slash 650 ms after this.
         */
        long cut;
    }

    static final List<Slash> slashes = new ArrayList<>();

    /** A singularity; {@code state} 0 while charging, 1 or 2 once ended. */
    @Environment(EnvType.CLIENT)
    static final class Sing {
        int caster;
        class_243 core;
        double groundY;
        float pullR;
        float implodeR;
        long start;
        long at;
        long endAt;
        /**
         * A singularity with state 0 is the only one apply updates; ended ones stay until tick
         * removes them 900 ms after endAt.
         */
        int state;
    }

    static final List<Sing> sings = new ArrayList<>();

    /** Tether targets and expiry times, keyed by the tethered entity's id. */
    static final Map<Integer, Integer> tetherTo = new HashMap<>();
    /**
     * Expiry in epoch milliseconds; tick removes expired entries here and then trims tetherTo to
     * the same keys.
     */
    static final Map<Integer, Long> tetherUntil = new HashMap<>();

    /** One beam sweep. */
    @Environment(EnvType.CLIENT)
    static final class Beam {
        int caster;
        class_243 c;
        float len;
        float mouthF, mouthH;
        float impact;
        float wall;
        float width;
        // Yaw angles: charge start, sweep start, turn point, sweep end; f is the turn point's fraction.
        double c0, a0, a1, a2;
        /**
         * Clamped by apply to 0.05..1; at 0.999 or more beamAngle uses a single a0 to a1 segment.
         */
        double f;
        long start, fireAt, endAt;
        long cutAt; // when the sweep was cut (0 = not cut)
        float lastYaw = Float.NaN; // last yaw forced onto the caster
        boolean fired; // set once the fire time is reached
    }

    static final List<Beam> beams = new ArrayList<>();
    /**
     * beamDodged and beamPts are meaningful only once this is non-zero.
     */
    static long beamResultAt; // when the last beam result arrived (0 = none)
    static boolean beamDodged;
    static int beamPts;

    /** An audible cue that a strike is coming. */
    @Environment(EnvType.CLIENT)
    static final class Cue {
        int boss;
        int kind; // 2 = danger cue, otherwise parry cue
        long start;
        /**
         * Predicted strike time; tick drops the cue 450 ms after it.
         */
        long at;
    }

    static final List<Cue> cues = new ArrayList<>();

    private PokeRealmClient() {}

    /** Clears all realm state. */
    static void reset() {
        inRealm = false;
        entered = false;
        realmEndAt = 0L;
        folds.clear();
        slashes.clear();
        sings.clear();
        tetherTo.clear();
        tetherUntil.clear();
        beams.clear();
        cues.clear();
        beamResultAt = 0L;
        // The shake and time state are reset too, since apply and tick delegate to those classes.
        PokeShake.clear();
        PokeTimeClient.reset();
    }

    /** Record one realm packet. Returns true when {@code p} was handled. */
    static boolean apply(PokeMiniPacket p) {
        // PokeTimeClient gets first refusal; a packet it handles never reaches the op switch.
        if (PokeTimeClient.apply(p)) return true;
        long now = System.currentTimeMillis();
        switch (p.op()) {
            case 20 -> {
                // Null data is treated as empty, so every slot below falls back to its default: 3
                // pearls, result 0, 900 total, 1 player, no fold.
                int[] d = p.data() == null ? new int[0] : p.data();
                realmPearlsTotal = d.length > 0 ? d[0] : 3;
                realmResult = d.length > 1 ? d[1] : 0;
                realmTotal = d.length > 2 ? Math.max(1, d[2]) : 900;
                realmPlayers = d.length > 3 ? d[3] : 1;
                realmFoldTicks = d.length > 4 ? d[4] : 0;
                realmFoldWhere = d.length > 5 ? d[5] : -1;
                // Example: 9 data ints give n = 3 pearl HP values taken from d[6], d[7] and d[8].
                int n = Math.max(0, d.length - 6);
                if (pearlHp.length != n) pearlHp = new int[n];
                for (int i = 0; i < n; i++) pearlHp[i] = d[6 + i];
                // The count is compared before realmPearls is overwritten and only while inRealm,
                // so the first snapshot never plays a break sound.
                boolean hadMore = inRealm ? p.b() < realmPearls : false;
                if (hadMore) {
                    pearlBrokeAt = now;
                    PokeMiniClient.sound("block.amethyst_cluster.break", 0.8f, 0.8f);
                }
                realmPearls = p.b();
                realmTransfer = p.value();
                realmAvatar = p.entity();
                // A positive a() keeps the realm running; otherwise the realm ends, but only if it
                // was active or a result is present.
                if (p.a() > 0) {
                    if (!entered) {
                        realmStart = now;
                        PokeMiniClient.sound("block.portal.travel", 1.9f, 0.22f);
                        PokeMiniClient.sound("block.end_portal.spawn", 1.3f, 0.5f);
                    }
                    entered = true;
                    inRealm = true;
                    realmTicksLeft = p.a();
                    realmAt = now;
                } else if (inRealm || realmResult > 0) {
                    inRealm = false;
                    entered = false;
                    realmEndAt = now;
                    realmEndResult = realmResult;
                    folds.clear();
                    tetherTo.clear();
                    tetherUntil.clear();
                    // Results 1, 2 and 5 share the completion sound, 3 has its own, and any other
                    // result is silent.
                    if (realmResult == 1 || realmResult == 2 || realmResult == 5) {
                        PokeMiniClient.sound("ui.toast.challenge_complete", 1.3f, 0.6f);
                    } else if (realmResult == 3) {
                        PokeMiniClient.sound("entity.wither.hurt", 0.6f, 0.6f);
                    }
                }
                return true;
            }
            case 21 -> {
                int[] d = p.data() == null ? new int[0] : p.data();
                Fold f = null;
                // The last matching (boss, id) fold wins if duplicates exist.
                for (Fold x : folds) if (x.boss == p.entity() && x.id == p.a()) f = x;
                if (p.b() < 0) {
                    folds.removeIf(x -> x.boss == p.entity() && x.id == p.a());
                    return true;
                }
                // b() == 0 marks the fold as folded; the sound plays only when the local player
                // stands inside its sector.
                if (p.b() == 0) {
                    if (f != null) { f.folded = true; f.foldedAt = now; }
                    class_310 mc = class_310.method_1551();
                    if (f != null && mc.field_1724 != null && onFold(f, mc.field_1724.method_19538()))
                        PokeMiniClient.sound("entity.enderman.teleport", 0.5f, 0.8f);
                    return true;
                }
                // Seven ints are needed: center x, y, z and radii in hundredths, start and end
                // angles in thousandths; e.g. d[3] = 250 gives r0 = 2.5.
                if (d.length < 7) return true;
                // A new fold plays the charge sound once; later packets for the same (boss, id)
                // only reshape and re-arm it.
                if (f == null) {
                    f = new Fold();
                    f.boss = p.entity();
                    f.id = p.a();
                    folds.add(f);
                    PokeMiniClient.sound("block.respawn_anchor.charge", 0.7f, 0.6f);
                }
                f.c = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                f.r0 = d[3] / 100f;
                f.r1 = d[4] / 100f;
                f.a0 = d[5] / 1000f;
                f.a1 = d[6] / 1000f;
                f.seconds = p.value();
                f.start = now;
                f.at = now + p.b();
                f.folded = false;
                return true;
            }
            case 22 -> {
                // -2 removes one wave of the caster; any other negative a() removes all of the
                // caster's slashes.
                if (p.a() == -2) {
                    slashes.removeIf(s -> s.caster == p.entity() && s.wave == p.b());
                    return true;
                }
                if (p.a() < 0) {
                    slashes.removeIf(s -> s.caster == p.entity());
                    return true;
                }
                int[] d = p.data() == null ? new int[0] : p.data();
                if (d.length < 4) return true;
                // The blade count is capped by the ints present; e.g. d[3] = 5 with 10 ints gives
                // (10 - 4) / 3 = 2 blades, and a negative d[3] gives none.
                int n = Math.max(0, Math.min(d[3], (d.length - 4) / 3));
                Slash s = new Slash();
                s.caster = p.entity();
                s.wave = p.a();
                s.c = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                s.width = Math.max(0.3f, p.value());
                s.ang = new float[n];
                s.off = new float[n];
                s.half = new float[n];
                for (int i = 0; i < n; i++) {
                    s.ang[i] = d[4 + 3 * i] / 1000f;
                    s.off[i] = d[5 + 3 * i] / 100f;
                    s.half[i] = d[6 + 3 * i] / 100f;
                }
                s.start = now;
                s.cut = now + Math.max(100, p.b());
                slashes.add(s);
                return true;
            }
            case 23 -> {
                int[] d = p.data() == null ? new int[0] : p.data();
                Sing cur = null;
                // Only a charging singularity (state 0) is reused; otherwise a positive a() starts
                // a new one.
                for (Sing x : sings) if (x.caster == p.entity() && x.state == 0) cur = x;
                if (p.a() <= 0) {
                    // a == 0 ends it as state 1, below zero as state 2.
                    if (cur != null) { cur.state = p.a() == 0 ? 1 : 2; cur.endAt = now; }
                    return true;
                }
                // Needs the core x, y, z and ground height, all in hundredths.
                if (d.length < 4) return true;
                if (cur == null) {
                    cur = new Sing();
                    cur.caster = p.entity();
                    cur.start = now;
                    sings.add(cur);
                    PokeMiniClient.sound("block.end_portal.spawn", 0.9f, 0.35f);
                }
                cur.core = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                cur.groundY = d[3] / 100.0;
                cur.pullR = Math.max(1, p.b());
                cur.implodeR = Math.max(1f, p.value());
                // tick drops a still-charging singularity 2500 ms after this time.
                cur.at = now + p.a();
                return true;
            }
            case 24 -> {
                if (p.a() == -1) {
                    // -1 cuts every still-uncut beam of this caster; tickBeams removes it 700 ms
                    // later.
                    for (Beam b : beams) if (b.caster == p.entity() && b.cutAt == 0) b.cutAt = now;
                    return true;
                }
                if (p.a() == -2) {
                    beamResultAt = now;
                    beamDodged = p.b() == 1;
                    beamPts = Math.round(p.value());
                    if (beamDodged)
                        sound("hubextend:palkia.cue_parry", 1.6f, 0.5f);
                    return true;
                }
                int[] d = p.data() == null ? new int[0] : p.data();
                // Thirteen ints are needed: center, four yaw angles, the turn fraction and five
                // sizes.
                if (d.length < 13) return true;
                // One beam at a time per caster.
                beams.removeIf(x -> x.caster == p.entity());
                Beam b = new Beam();
                b.caster = p.entity();
                b.c = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                b.c0 = d[3] / 1000.0;
                b.a0 = d[4] / 1000.0;
                b.a1 = d[5] / 1000.0;
                b.a2 = d[6] / 1000.0;
                // Example: d[7] = 400 gives f = 0.4, while 1500 clamps to 1.0 and 0 clamps to
                // 0.05.
                b.f = class_3532.method_15350(d[7] / 1000.0, 0.05, 1.0);
                b.mouthF = d[8] / 100f;
                b.mouthH = d[9] / 100f;
                b.impact = d[10] / 100f;
                b.wall = Math.max(0.2f, d[11] / 100f);
                b.width = Math.max(0.2f, d[12] / 100f);
                b.len = Math.max(2f, p.value());
                b.start = now;
                // Example: a() = 800 and b() = 1200 fire the beam 800 ms after start and end it
                // 2000 ms after start; b() is kept at least 1 ms.
                b.fireAt = now + Math.max(0, p.a());
                b.endAt = b.fireAt + Math.max(1, p.b());
                beams.add(b);
                return true;
            }
            case 25 -> {
                PokeShake.add(p.value(), p.a());
                return true;
            }
            case 26 -> {
                Cue q = new Cue();
                q.boss = p.entity();
                q.kind = p.b();
                q.start = now;
                q.at = now + Math.max(0, p.a());
                // A cue of the same boss due within 120 ms of the new one is replaced, e.g. an old
                // cue at 1000 and a new one at 1080.
                cues.removeIf(x -> x.boss == q.boss && Math.abs(x.at - q.at) < 120L);
                cues.add(q);
                sound(q.kind == 2 ? "hubextend:palkia.cue_danger" : "hubextend:palkia.cue_parry", 1f, 0.9f);
                return true;
            }
            default -> { return false; }
        }
    }

    /** Record one tether packet. A non-positive duration releases the entity. */
    static void tether(PokeMiniPacket p) {
        // The map entries are removed together, so the maps stay aligned.
        if (p.a() <= 0) {
            tetherTo.remove(p.entity());
            tetherUntil.remove(p.entity());
            return;
        }
        // Without data the previous target is kept and only the expiry moves.
        if (p.data() != null && p.data().length > 0) tetherTo.put(p.entity(), p.data()[0]);
        // a() counts 50 ms ticks: a() = 40 expires 2000 ms from now.
        tetherUntil.put(p.entity(), System.currentTimeMillis() + p.a() * 50L);
    }

    /** Age out everything a cancelled or finished ability left behind. */
    static void tick() {
        long now = System.currentTimeMillis();
        PokeTimeClient.tick();
        tickBeams(now);
        if (!cues.isEmpty()) cues.removeIf(q -> now > q.at + 450L);
        // Stale snapshots end the displayed realm without running the end branch of apply.
        if (inRealm && now - realmAt > 3000L) inRealm = false;
        if (!folds.isEmpty())
            folds.removeIf(f -> now - f.start > 30_000L
                    || (f.folded && now - f.foldedAt > (long) (f.seconds * 1000f) + 3_000L));
        if (!slashes.isEmpty()) slashes.removeIf(s -> now > s.cut + 650L);
        if (!sings.isEmpty())
            sings.removeIf(s -> (s.state != 0 && now > s.endAt + 900L)
                    || (s.state == 0 && now > s.at + 2_500L));
        if (!tetherUntil.isEmpty()) {
            // Expired expiries go first; retainAll then drops targets left without an expiry.
            tetherUntil.values().removeIf(u -> now > u);
            tetherTo.keySet().retainAll(tetherUntil.keySet());
        }
    }

    // -- the beam

    static double ease(double t) { t = class_3532.method_15350(t, 0, 1); return 0.3 * t + 0.7 * t * t * (3 - 2 * t); }

    /**
     * Brings an angle into [-π, π]; e.g. 3π/2 becomes -π/2, and -3π/2 becomes π/2 since % keeps
     * the sign.
     */
    static double wrapRad(double d) {
        d %= Math.PI * 2;
        if (d > Math.PI) d -= Math.PI * 2;
        if (d < -Math.PI) d += Math.PI * 2;
        return d;
    }

    /** The horizontal direction angle of the beam's axis at {@code ms}. */
    static double beamAngle(Beam b, double ms) {
        // Before firing, the caster turns from c0 to a0 along the shorter way with smoothstep k²(3
        // - 2k); e.g. c0 = 0.1, a0 = 6.2 turns by wrapRad(6.1) ≈ -0.18.
        if (ms < b.fireAt) {
            double k = class_3532.method_15350((ms - b.start) / Math.max(1.0, b.fireAt - b.start), 0, 1);
            return b.c0 + wrapRad(b.a0 - b.c0) * k * k * (3 - 2 * k);
        }
        // During the sweep u runs 0..1 and ease blends 30% linear with 70% smoothstep; ease(0.5) =
        // 0.15 + 0.35 = 0.5.
        double u = class_3532.method_15350((ms - b.fireAt) / Math.max(1.0, b.endAt - b.fireAt), 0, 1);
        if (b.f >= 0.999) return b.a0 + (b.a1 - b.a0) * ease(u);
        // Example: f = 0.4 and u = 0.7 fall in the second segment at ease(0.5) = 0.5, halfway from
        // a1 to a2.
        if (u < b.f) return b.a0 + (b.a1 - b.a0) * ease(u / b.f);
        return b.a1 + (b.a2 - b.a1) * ease((u - b.f) / (1.0 - b.f));
    }

    /** True while the beam is sweeping and has not been cut. */
    static boolean firing(Beam b, long now) {
        return b.cutAt == 0 && now >= b.fireAt && now < b.endAt;
    }

    /**
     * Drops finished beams and turns each sweeping caster to face the beam's current angle.
     */
    private static void tickBeams(long now) {
        if (beams.isEmpty()) return;
        // Cut beams linger 700 ms, ended beams 900 ms, and any beam 20 s at most.
        beams.removeIf(b -> (b.cutAt > 0 && now > b.cutAt + 700L)
                || now > b.endAt + 900L || now - b.start > 20_000L);

        class_310 mc = class_310.method_1551();
        // Without a world no caster can be looked up, so only the expiry above runs.
        if (mc.field_1687 == null) return;
        for (Beam b : beams) {
            // The charge phase before fireAt also counts here, so the caster turns toward a0
            // before firing.
            boolean sweeping = b.cutAt <= 0 && now <= b.endAt;
            if (!sweeping) { b.lastYaw = Float.NaN; continue; }
            if (!b.fired && now >= b.fireAt) b.fired = true;
            class_1297 e = mc.field_1687.method_8469(b.caster);
            // Only entities of class_1309 have their rotation set.
            if (!(e instanceof class_1309 le)) continue;
            // The radian angle is negated and made degrees: angle π/2 gives yaw -90.
            float yaw = (float) -Math.toDegrees(beamAngle(b, now));
            // Seed from the entity's current yaw so the turn glides instead of snapping on the first tick.
            float prev = Float.isNaN(b.lastYaw) ? le.method_36454() : b.lastYaw;
            yaw = prev + class_3532.method_15393(yaw - prev);
            // The previous-value fields get prev and the current ones get yaw, so the rotation
            // moves from prev to yaw this tick.
            le.field_5982 = prev;
            le.method_36456(yaw);
            le.field_6220 = prev; le.field_6283 = yaw; le.field_6259 = prev; le.field_6241 = yaw;
            b.lastYaw = yaw;
        }
    }

    /** Plays a sound event by id. Failures are ignored. */
    static void sound(String id, float pitch, float volume) {
        try {
            // Any failure, such as an unknown id, is swallowed by the catch below and plays
            // nothing.
            class_3414 se = class_3414.method_47908(class_2960.method_60654(id));
            class_310.method_1551().method_1483()
                    .method_4873(class_1109
                            .method_4757(se, pitch, volume));
        } catch (Throwable ignored) {
        }
    }

    /** Is {@code p} inside the fold's ring sector? */
    static boolean onFold(Fold f, class_243 p) {
        // A point more than 4 blocks off the center's second coordinate is never on the fold.
        if (f == null || f.c == null || Math.abs(p.field_1351 - f.c.field_1351) > 4) return false;
        double dx = p.field_1352 - f.c.field_1352, dz = p.field_1350 - f.c.field_1350;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < f.r0 || d > f.r1) return false;
        // A span of about 2π or more covers the whole ring, so no angle test is needed.
        if (f.a1 - f.a0 >= Math.PI * 2 - 0.001) return true;
        // atan2(dx, dz) measures from +z toward +x; e.g. dx = 1, dz = 0 gives π/2, and negative
        // results are shifted into [0, 2π).
        double ang = Math.atan2(dx, dz);
        if (ang < 0) ang += Math.PI * 2;
        return ang >= f.a0 && ang <= f.a1;
    }

    /**
     * Is {@code p} inside any blade of the slash? {@code pad} widens each blade on both axes.
     */
    static boolean onSlash(Slash s, class_243 p, double pad) {
        if (s == null || s.c == null || Math.abs(p.field_1351 - s.c.field_1351) > 4) return false;
        double dx = p.field_1352 - s.c.field_1352, dz = p.field_1350 - s.c.field_1350;
        for (int i = 0; i < s.ang.length; i++) {
            double sn = Math.sin(s.ang[i]), cs = Math.cos(s.ang[i]);
            // along projects onto the blade direction (sin, cos) and across onto its
            // perpendicular, less the blade offset; at ang = 0, along = dz and across = dx - off.
            double along = dx * sn + dz * cs;
            double across = dx * cs - dz * sn - s.off[i];
            if (Math.abs(along) <= s.half[i] + pad && Math.abs(across) <= s.width * 0.5 + pad)
                return true;
        }
        return false;
    }

}
