/*
 * Runs the client side of a live duel, driven by server packets and local key input. start() seeds
 * the arena values and the trainer doll, and live() replaces the HUD integer snapshot on each
 * update. event() turns cast, release, impact, roll, potion, interrupt and countdown events into
 * banners, log lines, popups, sounds and locally simulated entries in the fx list. keys() drains
 * key presses and routes them to use, potion, the switch picker and dodge, which send packets only
 * when HUD flags and timers allow. tick() must run regularly to fire ready chimes, ease the doll
 * and age out effects; reset() clears the shared static state between battles.
 */
package com.ralverix.hubextend.client.duel;

import com.ralverix.hubextend.packets.duel.DuelPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * Live-battle client: HUD state, key input (moves, potion, switch picker,
 * dodge, lock-on), cast banners, locally simulated projectile effects with
 * particles, and the trainer doll's smoothed position.
 */
@Environment(EnvType.CLIENT)
final class DuelLiveClient {
    private DuelLiveClient() {}

    /// HUD array slots
    static final int H_TIME = 0, H_COUNT = 1, H_POTIONS = 2, H_POTION_CD = 3, H_POTION_TOT = 4,
            H_DODGE_CD = 5, H_DODGE_TOT = 6, H_SWITCH_CD = 7, H_SWITCH_TOT = 8,
            H_CAST = 9, H_CAST_P = 10, H_GCD = 11, H_CD = 12, H_CD_TOT = 16,
            H_FLAGS = 20, H_FOE_FLAGS = 21, H_FOE_CAST = 22, H_FOE_CAST_P = 23, H_SEND = 24,
            H_CPU_X = 25, H_CPU_Y = 26, H_CPU_Z = 27, H_CPU_YAW = 28, H_STATUS_LEFT = 29, H_FOE_STATUS_LEFT = 30,
            H_HP = 31, H_MAX = 32, H_FOE_HP = 33, H_FOE_MAX = 34,
            H_STAGES = 35, H_FOE_STAGES = 40, H_PROTECT = 45, H_FOE_PROTECT = 46;
    /**
     * Latest HUD snapshot, indexed by the H_ constants. Move cooldowns take H_CD..H_CD+3 and their
     * totals H_CD_TOT..H_CD_TOT+3, and each stage block spans five slots. The array is empty
     * before the first live() and after reset(), so reads go through h() with a default.
     */
    static int[] hud = new int[0];
    /**
     * Local time the snapshot arrived; left() counts timers down from this between packets.
     */
    static long hudAt;
    static int timeLimit, potionsMax;
    static float radius = 15f;                 // battlefield radius
    /**
     * Stand points per side as {x, z}, filled by start() from values divided by 100.
     */
    static final double[][] stand = new double[2][2];
    static boolean lockOn = true;
    // pressAt triggers the move animation; deniedAt throttles the deny sound;
    // readyAt marks when a move came off cooldown.
    static boolean picker;
    /**
     * Opening time of the picker; tick() closes a voluntary picker 6 s after this.
     */
    static long pickerAt;
    static final long[] pressAt = new long[4], deniedAt = new long[4], readyAt = new long[4];
    /**
     * Whether each move was cooling on the previous tick; tick() chimes on the change from cooling
     * to ready.
     */
    private static final boolean[] cooling = new boolean[4];
    static long potionAt, potionDeniedAt, dodgeAt, dodgeDeniedAt, switchDeniedAt, lockAt;
    static int goNum = -1;                     // round countdown: 3,2,1,0=FIGHT
    /**
     * fightAt stays -1 until countdown value 0 arrives; fighting() needs it set.
     */
    static long goAt, fightAt = -1;
    /**
     * Start time of each side's cast in progress, or -1; release, roll and interrupt events clear
     * it.
     */
    static final long[] castAt = {-1, -1};
    static final int[] castWind = new int[2], castKind = new int[2];
    static final int[] castSlot = {-1, -1};
    static final String[] castName = {"", ""}, castType = {"normal", "normal"};
    /// time the last cast of each side was interrupted
    static final long[] cancelAt = {-1, -1};
    /**
     * Separate from castAt so the banner keeps its start time after the cast is cleared.
     */
    static final long[] bannerAt = {-1, -1};
    static final String[] bannerName = {"", ""}, bannerType = {"normal", "normal"};
    // trainer doll: current, previous-tick and target position/yaw
    static double cpuX, cpuY, cpuZ, cpuOX, cpuOY, cpuOZ, cpuTX, cpuTY, cpuTZ;
    static float cpuYaw, cpuOYaw, cpuTYaw;
    /**
     * False until the first HUD with doll data, which snaps current, previous and target values
     * together instead of easing from the stand point.
     */
    static boolean cpuSeen;
    /**
     * Horizontal distance the doll moved on the last tick; passed to DuelTrainer.tickWorld.
     */
    static float cpuSpeed;

    /// Live projectile/effect playback. Positions are simulated locally from
    /// the release event.
    @Environment(EnvType.CLIENT)
    static final class Fx {
        /**
         * kind comes from the release event: tick() flies kind 2, rings kind 4, keeps kind 5 for
         * 1600 ms and other kinds for 900 ms.
         */
        int kind, id, side;
        String move = "", type = "normal";
        /**
         * sx/sz is the start, ax/az the aim point, dx/dz a unit direction, and speed the distance
         * moved per tick.
         */
        double sx, sy, sz, ax, az, dx, dz, speed, radius, range;
        int delay;
        boolean homing;
        /**
         * endAt stays -1 until an impact or exhausted range ends the effect.
         */
        long at, endAt = -1;
        int result = -1;                  // impact result: 0 miss, 1 hit, 2 protected, 3 no effect
        /**
         * ex/ez hold the impact point; px/pz/py keep the previous tick's position so trail() can
         * spread particles along the step.
         */
        double ex, ez, x, z, y, px, pz, py, travelled;
        /**
         * Marks impact bursts, which live 700 ms and are skipped when impact() looks up a
         * projectile by id.
         */
        boolean burst;
    }
    static final List<Fx> fx = new ArrayList<>();
    /**
     * Ground heights cached per block column, keyed by packed block x and z.
     */
    private static final Map<Long, Double> ground = new HashMap<>();
    static boolean on() { return DuelClient.active && DuelClient.live; }

    /**
     * Calls reset() first, then reads arena values from the packet. Positions and radius are
     * divided by 100 and the radius is floored at 4, so 1500 gives 15.0 and 200 gives 4.0.
     */
    static void start(DuelPackets.S2C p) {
        reset();
        timeLimit = p.i(16, 300);
        radius = Math.max(4f, p.i(17, 1500) / 100f);
        potionsMax = p.i(18, 3);
        stand[0][0] = p.i(19, 0) / 100.0; stand[0][1] = p.i(20, 0) / 100.0;
        stand[1][0] = p.i(21, 0) / 100.0; stand[1][1] = p.i(22, 0) / 100.0;
        // doll starts at the foe's stand point, facing my spot
        double[] f = stand[DuelClient.foe()];
        cpuX = cpuOX = cpuTX = f[0]; cpuZ = cpuOZ = cpuTZ = f[1];
        // Doll height is the lower of the two spot heights, or 0 when no spots are known.
        cpuY = cpuOY = cpuTY = DuelClient.spot[0] != null
                ? Math.min(DuelClient.spot[0].field_1351, DuelClient.spot[1].field_1351) : 0;
        class_243 me = DuelClient.spot[DuelClient.mySide];
        // Yaw is atan2(-dx, dz) toward my spot in degrees; with my spot 10 east of the doll (dx
        // 10, dz 0) it gives -90.
        cpuYaw = cpuOYaw = cpuTYaw = me == null ? 0
                : (float) Math.toDegrees(Math.atan2(-(me.field_1352 - cpuX), me.field_1350 - cpuZ));
    }

    /**
     * Clears per-battle timers, effects and the ground cache. lockOn goes back to true and cpuSeen
     * to false, so the next doll data snaps into place.
     */
    static void reset() {
        hud = new int[0]; hudAt = 0; picker = false; goNum = -1; fightAt = -1;
        fx.clear(); ground.clear(); castAt[0] = castAt[1] = -1; castSlot[0] = castSlot[1] = -1;
        bannerAt[0] = bannerAt[1] = -1; cancelAt[0] = cancelAt[1] = -1; Arrays.fill(pressAt, 0L);
        Arrays.fill(deniedAt, 0L); Arrays.fill(readyAt, 0L); Arrays.fill(cooling, false);
        cpuSeen = false; lockOn = true;
    }

    // ---- HUD ----

    static void live(DuelPackets.S2C p, long now) {
        // A null array becomes empty, so every h() read falls back to its default.
        hud = p.n() == null ? new int[0] : p.n();
        hudAt = now;
        // trainer doll: capture the server's position; interpolate in tick()
        if (DuelClient.cpu && hud.length > H_CPU_YAW) {
            // Doll position arrives in hundredths and yaw in tenths, so 1234 gives 12.34 and 900
            // gives 90.0; the length check guarantees slots 25 to 28 exist.
            cpuTX = hud[H_CPU_X] / 100.0; cpuTY = hud[H_CPU_Y] / 100.0;
            cpuTZ = hud[H_CPU_Z] / 100.0; cpuTYaw = hud[H_CPU_YAW] / 10f;
            if (!cpuSeen) { cpuX = cpuOX = cpuTX; cpuY = cpuOY = cpuTY; cpuZ = cpuOZ = cpuTZ; cpuYaw = cpuOYaw = cpuTYaw; cpuSeen = true; }
        }
        // the server asks for a switch: open the picker
        if ((flags() & 0x20) != 0 && !picker) { picker = true; pickerAt = now; }
    }

    /**
     * Bounds-checked read that returns d for any index outside the current snapshot.
     */
    static int h(int i, int d) { return i < 0 || i >= hud.length ? d : hud[i]; }
    static int flags() { return h(H_FLAGS, 0); }
    static int foeFlags() { return h(H_FOE_FLAGS, 0); }
    /**
     * Timer values are ticks, counted down locally at 50 ms each since hudAt; a value of 40 read
     * 500 ms later gives 30. Zero or negative values read as 0.
     */
    static float left(int slot, long now) {
        int v = h(slot, 0);
        return v <= 0 ? 0 : Math.max(0, v - (now - hudAt) / 50f);
    }
    /**
     * A negative raw cooldown is reported as -1, which the callers treat as not cooling.
     */
    static float cd(int slot, long now) { return h(H_CD + slot, 0) < 0 ? -1 : left(H_CD + slot, now); }
    /**
     * Remaining share of the total, capped at 1, with a total below 1 treated as 1; 30 left of 120
     * gives 0.25.
     */
    static float cdFrac(int slot, long now) {
        float c = cd(slot, now);
        return c <= 0 ? 0 : Math.min(1f, c / Math.max(1, h(H_CD_TOT + slot, 1)));
    }

    // ---- battle events ----

    static void event(int kind, int side, int a, int b, int c, int d, String txt, long now) {
        switch (kind) {
            case 10 -> {
                if (side < 0 || side > 1) return;
                // Limit -1 keeps empty fields, so "id||fire" gives an empty name and type "fire";
                // text with no pipe becomes the name itself.
                String[] f = txt.split("\\|", -1);
                castAt[side] = now; castWind[side] = b; castKind[side] = c;
                castSlot[side] = a; castName[side] = f.length > 1 ? f[1] : f[0];
                castType[side] = f.length > 2 ? f[2] : "normal";
                bannerAt[side] = now; bannerName[side] = castName[side];
                bannerType[side] = castType[side];
                // Only my own presses on slots 0 to 3 restart the press animation.
                if (side == DuelClient.mySide && a >= 0 && a < 4) pressAt[a] = now;
                DuelClient.View v = DuelClient.views[side];
                List<DuelClient.Run> r = new ArrayList<>();
                boolean mine = side == DuelClient.mySide;
                // The log line colors the caster's name by side and tints the move name 35% toward
                // white from its type color.
                r.add(new DuelClient.Run(v.name.isEmpty() ? "?" : v.name, mine ? 0xFF7FD8FF : 0xFFFF8A80, true));
                r.add(new DuelClient.Run(" used ", 0xFFFFFFFF, false));
                r.add(new DuelClient.Run(castName[side], DuelHud.mix(DuelHud.typeColor(castType[side]), 0xFFFFFFFF, 0.35f), true));
                r.add(new DuelClient.Run("!", 0xFFFFFFFF, false));
                DuelClient.log(new DuelClient.Line(r, mine ? 0xFF7FD8FF : 0xFFFF8A80, now, castType[side]));
            }
            case 11 -> release(side, a, b, c, d, txt, now);
            case 12 -> impact(side, a, b, c, d, txt, now);
            case 13 -> {
                // dodgeAt is set for my side even when side is outside 0..1; the cast cancel
                // checks the range first.
                if (side == DuelClient.mySide) dodgeAt = now;
                if (side >= 0 && side < 2 && castAt[side] >= 0) castAt[side] = -1; // roll cancels
            }
            case 14 -> {
                boolean mine = side == DuelClient.mySide;
                if (mine) potionAt = now;
                List<DuelClient.Run> r = new ArrayList<>();
                r.add(new DuelClient.Run(mine ? "You" : DuelClient.foeName, mine ? 0xFF7FD8FF : 0xFFFF8A80, true));
                r.add(new DuelClient.Run(" used a ", 0xFFFFFFFF, false));
                r.add(new DuelClient.Run("Potion", 0xFFB8F0FF, true));
                r.add(new DuelClient.Run("!", 0xFFFFFFFF, false));
                DuelClient.log(new DuelClient.Line(r, 0xFF7CFF8A, now, "potion"));
                DuelClient.sound(class_3417.field_14978, mine ? 0.5f : 0.3f, 1.6f);
            }
            case 15 -> {
                // cast interrupted
                if (side < 0 || side > 1) return;
                castAt[side] = -1; cancelAt[side] = now;
                if (txt.equals("flinch")) DuelClient.popup(side, "FLINCHED!", 0xFFFFC53D, now, false);
            }
            // Countdown pitch rises as a falls: 3 gives 1.2, 2 gives 1.35, 1 gives 1.5. Value 0
            // plays the fight sounds and starts fightAt.
            case 16 -> {
                goNum = a; goAt = now;
                if (a == 0) {
                    fightAt = now;
                    DuelClient.sound(class_3417.field_14622.comp_349(), 0.7f, 2f);
                    DuelClient.sound(class_3417.field_14706, 0.6f, 0.7f);
                } else DuelClient.sound(class_3417.field_15204.comp_349(), 0.8f, 1.2f + (3 - a) * 0.15f);
            }
            case 17 -> {
                if (a == 1 && side >= 0 && side < 2) DuelClient.popup(side, "PROTECT",
                        0xFF7FE0FF, now, false);
            }
            default -> {}
        }
    }

    /**
     * Needs at least nine pipe fields: move, type, speed, radius, range, delay, start x, start z
     * and homing flag; numbers are hundredths except delay. The direction toward the target is
     * normalised with its length floored at 0.01, so start (0,0) and target (3,4) give (0.6, 0.8),
     * and a target on the start point gives (0, 0) rather than NaN.
     */
    private static void release(int side, int id, int kind, int tx, int tz, String txt, long now) {
        if (side < 0 || side > 1) return;
        String[] f = txt.split("\\|", -1);
        if (f.length < 9) return;                       // too few fields
        // The release ends the visible cast even for kinds that add no effect.
        castAt[side] = -1;
        Fx x = new Fx();
        x.kind = kind; x.id = id; x.side = side; x.move = f[0]; x.type = f[1];
        x.speed = num(f[2]) / 100.0; x.radius = num(f[3]) / 100.0; x.range = num(f[4]) / 100.0;
        x.delay = num(f[5]); x.sx = num(f[6]) / 100.0; x.sz = num(f[7]) / 100.0;
        x.homing = f[8].equals("1"); x.ax = tx / 100.0; x.az = tz / 100.0;
        x.at = now;
        double dx = x.ax - x.sx, dz = x.az - x.sz, l = Math.max(0.01, Math.hypot(dx, dz));
        x.dx = dx / l; x.dz = dz / l;
        x.x = x.px = x.sx; x.z = x.pz = x.sz;
        // Starts at the caster's mid-body height above the ground at the start point.
        x.sy = groundAt(x.sx, x.sz) + monMid(side);
        x.y = x.py = x.sy;
        if (kind == 1 || kind == 0) return;             // no travelling effect for these kinds
        fx.add(x);
        // Keeps the list at 64 by dropping the oldest entry.
        if (fx.size() > 64) fx.remove(0);
    }

    /**
     * Marks the matching live projectile as ended at the impact point, so tick() eases it there,
     * and adds a separate burst entry with particles and a popup. Without a matching projectile
     * the burst falls back to kind 1 and the type from typeOf().
     */
    private static void impact(int side, int id, int result, int tx, int tz, String move, long now) {
        double x = tx / 100.0, z = tz / 100.0;
        Fx hit = null;
        if (id >= 0) for (Fx f : fx) if (f.id == id && !f.burst) { hit = f; break; }
        String type = hit != null ? hit.type : typeOf(side, move);
        if (hit != null) { hit.endAt = now; hit.result = result; hit.ex = x; hit.ez = z; }
        // Side is clamped to 0..1 before flipping, so a side of 5 counts as 1 and the target
        // becomes side 0.
        int target = 1 - Math.max(0, Math.min(1, side));
        Fx b = new Fx();
        b.burst = true; b.side = side; b.type = type; b.result = result; b.at = now;
        b.kind = hit != null ? hit.kind : 1; b.x = x; b.z = z;
        // A hit, or an impact with no matching projectile, bursts at the target's mid-body.
        // Otherwise a travelling projectile keeps its own height and other kinds sit 0.4 above the
        // ground.
        b.y = result != 1 && hit != null
                ? (hit.kind == 2 ? hit.y : groundAt(x, z) + 0.4)
                : groundAt(x, z) + monMid(target);
        // ground zone: the burst sits on the ground
        if (hit != null && hit.kind == 4) b.y = groundAt(x, z) + 0.1;
        fx.add(b);
        // Hits spray 14 particles plus the extra burst in particles(); other results spray 6.
        particles(b, result == 1 ? 14 : 6);
        class_243 tp = DuelClient.monPos(target, 1f);
        // Near means within 3.2 horizontally of the target's position.
        boolean near = tp != null
                && Math.hypot(tp.field_1352 - x, tp.field_1350 - z) < 3.2;
        if (result == 0 && near && DuelClient.views[target].out) {
            // a miss near the target's body reads as a dodge
            DuelClient.popup(target,
                    target == DuelClient.mySide ? "DODGED!" : "MISS",
                    0xFFC8C8D0, now, false);
        } else if (result == 2)
            DuelClient.popup(target, "PROTECTED", 0xFF7FE0FF, now, false);
        else if (result == 3)
            DuelClient.popup(target, "NO EFFECT", 0xFFB0B0B8, now, false);
    }

    /// Impact events carry only the move id; burst color is the move's type
    /// from the mirrored team when it's ours, else the side's last cast type.
    private static String typeOf(int side, String move) {
        // For my own side the move id is looked up in my mirrored team's move lists, and the first
        // match wins.
        if (side >= 0 && side < 2 && side == DuelClient.mySide) {
            for (DuelClient.TeamMon m : DuelClient.team) for (DuelClient.MoveInfo mi : m.moves)
                if (mi.id.equals(move)) return mi.type;
        }
        // Otherwise uses the side's last cast type, or "normal" for a null move or a side outside
        // 0..1.
        return side >= 0 && side < 2 && move != null && castType[side] != null ? castType[side] : "normal";
    }
    /**
     * Any parse failure, including null or non-numeric text, yields 0.
     */
    private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

    // ---- input ----

    /// Hotbar keys 1-4 = moves, 5 = potion, 6 = switch; plus dodge and
    /// lock-on. Only while live and no screen is open.
    static void keys(class_310 mc) {
        // Does nothing outside a live battle or without a local player, so the keys keep their
        // normal behaviour then.
        if (!on() || mc.field_1724 == null) { return; }
        var kb = mc.field_1690;
        boolean[] pressed = new boolean[9];
        class_304[] slots = kb.field_1852;
        // Every queued press is drained before the screen and winner check, so presses made while
        // a screen is open or after the result do not fire later.
        for (int i = 0; i < slots.length && i < 9; i++) while (slots[i].method_1436()) pressed[i] = true;
        boolean sneak = false, lockTap = false;
        while (kb.field_1903.method_1436()) { sneak = true; }   // dodge
        while (kb.field_1871.method_1436()) { lockTap = true; }   // lock-on
        while (kb.field_1831.method_1436()) { }                   // swallowed while live
        // Input is ignored while a screen is open or once a winner is known, though queued presses
        // were already consumed.
        if (mc.field_1755 != null || DuelClient.winner >= 0) return;
        long now = System.currentTimeMillis();
        if (lockTap) {
                lockOn = !lockOn; lockAt = now;
                DuelClient.sound(class_3417.field_15015.comp_349(), 0.3f, lockOn ? 1.6f : 1.1f);
        }
        // picker open: keys 1-6 choose a slot
        boolean need = (flags() & 0x20) != 0;
        // While the picker is open or the server requires a switch, keys 1 to 6 only pick, and
        // move, potion and dodge keys are ignored.
        if (picker || need) {
            for (int i = 0; i < 6; i++) if (pressed[i]) {
                // Key 6 with fewer than six team members closes a voluntary picker; in a required
                // switch it reaches pick(), which ignores the slot.
                if (i == 5 && !need && DuelClient.team.size() < 6) { picker = false; return; }
                pick(i, need); return;
            }
            return;
        }
        for (int i = 0; i < 4; i++) if (pressed[i]) use(i, now);
        if (pressed[4]) potion(now);
        if (pressed[5]) openPicker(now);
        if (sneak) dodge(mc, now);
    }

    /**
     * Send failures are swallowed, so a failed press has no local effect beyond any sound already
     * played.
     */
    static void send(int op, int slot, int stamp) {
        try { ClientPlayNetworking.send(new DuelPackets.C2S(op, slot, stamp)); }
        catch (Throwable ignored) { }
    }

    /// The fight has started and nobody has won yet.
    private static boolean fighting() { return fightAt >= 0 && DuelClient.winner < 0; }

    /// Sends a move press when the mirrored flags allow control and the
    /// cooldown is nearly over; otherwise plays the deny sound.
    static void use(int slot, long now) {
        // A press is sent only when flag 0x40 is set, flag 8 is clear and at most 12 ticks (600
        // ms) of cooldown remain; a cd of -1 also passes.
        DuelClient.TeamMon m = DuelClient.activeMon();
        if (m == null || slot >= m.moves.size() || !fighting()) { deny(slot, now); return; }
        float c = cd(slot, now);
        int fl = flags();
        if ((fl & 0x40) != 0
                && (fl & 8) == 0 && !(c > 12)) {
            pressAt[slot] = now;
            send(3, slot, 0);
        } else deny(slot, now);
    }

    /**
     * deniedAt is updated on every denial, so presses repeated within 150 ms of each other stay
     * silent after the first.
     */
    private static void deny(int slot, long now) {
        // throttled deny sound
        if (now - deniedAt[slot] > 150)
            DuelClient.sound(class_3417.field_14624.comp_349(), 0.35f, 0.7f);
        deniedAt[slot] = now;
    }

    /// Drinks a potion if any are left and it is off cooldown; otherwise
    /// plays the deny sound.
    static void potion(long now) {
        int fl = flags();
        // Up to half a tick of potion cooldown is accepted, and the server snapshot must still
        // show a potion left.
        if (fighting() && h(H_POTIONS, 0) > 0 && !(left(H_POTION_CD, now) > 0.5f)
                && (fl & 0x40) != 0) {
            potionAt = now;
            send(5, 0, 0);
        } else {
            if (now - potionDeniedAt > 150)
                DuelClient.sound(class_3417.field_14624.comp_349(), 0.35f, 0.7f);
            potionDeniedAt = now;
        }
    }

    /// Opens the switch picker when at least two team members are alive and
    /// switching is off cooldown.
    static void openPicker(long now) {
        int alive = 0;
        // The alive count includes the active member, so at least one other living member is
        // needed.
        for (DuelClient.TeamMon m : DuelClient.team) if (m.hp > 0) alive++;
        if (fighting() && alive >= 2 && !(left(H_SWITCH_CD, now) > 0.5f)
                && (flags() & 0x40) != 0) {
            picker = true; pickerAt = now;
            DuelClient.sound(class_3417.field_15015.comp_349(), 0.3f, 1.4f);
        } else {
            if (now - switchDeniedAt > 150)
                DuelClient.sound(class_3417.field_14624.comp_349(), 0.35f, 0.7f);
            switchDeniedAt = now;
        }
    }

    private static void pick(int i, boolean need) {
        // Slots beyond the team size are ignored without a sound.
        if (i >= DuelClient.team.size()) return;
        DuelClient.TeamMon m = DuelClient.team.get(i);
        // dead or already out: deny instead of sending
        boolean active = i == DuelClient.myActive && DuelClient.mine().out;
        if (m.hp > 0 && !active) {
            send(6, i, 0);
            picker = false;
            DuelClient.sound(class_3417.field_15015.comp_349(), 0.35f, 1.6f);
        } else DuelClient.sound(class_3417.field_14624.comp_349(), 0.35f, 0.7f);
    }

    /// Dodge roll when it is off cooldown and the player has control.
    private static void dodge(class_310 mc, long now) {
        int fl = flags();
        if (fighting() && (fl & 0x40) != 0 && !(left(H_DODGE_CD, now) > 0.5f)
                && (fl & 8) == 0) {
            // direction from the movement keys relative to the camera; none = (0, 0)
            float fwd = (mc.field_1690.field_1894.method_1434() ? 1 : 0) - (mc.field_1690.field_1881.method_1434() ? 1 : 0);
            float str = (mc.field_1690.field_1913.method_1434() ? 1 : 0) - (mc.field_1690.field_1849.method_1434() ? 1 : 0);
            double dx = 0, dz = 0;
            if (fwd != 0 || str != 0) {
                double yaw = Math.toRadians(mc.field_1724.method_36454()); // camera yaw
                // Rotates the key direction by the player's yaw: at yaw 0, forward gives (0, 1)
                // and strafe gives (1, 0). Normalising makes diagonals length 1, so both keys give
                // about (0.707, 0.707).
                dx = (str) * Math.cos(yaw) - (fwd) * Math.sin(yaw);
                dz = (fwd) * Math.cos(yaw) + (str) * Math.sin(yaw);
                double l = Math.hypot(dx, dz); dx /= l; dz /= l;
            }
            dodgeAt = now;
            // The direction goes as hundredths in the slot and stamp fields, so (0.707, 0.707)
            // becomes 71, 71; no movement key sends 0, 0.
            send(4, (int) Math.round(dx * 100), (int) Math.round(dz * 100));
        } else {
            if (now - dodgeDeniedAt > 150)
                DuelClient.sound(class_3417.field_14624.comp_349(), 0.25f, 0.8f);
            dodgeDeniedAt = now;
        }
    }

    /// Jump is the dodge key during the live battle.
    static boolean blocksJump() {
        class_310 mc = class_310.method_1551();
        // Mirrors the input gate in keys(): jump is blocked only while live, no screen is open and
        // no winner exists.
        return on() && mc.field_1755 == null && DuelClient.winner < 0;
    }

    // ---- tick: readiness sounds, doll smoothing, effects ----

    static void tick(class_310 mc, long now) {
        if (!on()) return;
        // A move counts as cooling above 0.5 ticks. The chime plays once, on the tick it flips to
        // ready while fighting, with pitch rising by slot.
        for (int i = 0; i < 4; i++) {
            float c = cd(i, now);
            boolean cool = c > 0.5f;
            if (cooling[i] && !cool && fighting()) {
                readyAt[i] = now;                // move ready: soft chime
                DuelClient.sound(class_3417.field_14793.comp_349(),
                        0.14f, 1.9f + i * 0.04f);
            }
            cooling[i] = cool;
        }
        // A voluntary picker closes after 6 s; one the server requires stays open.
        if (picker && (flags() & 0x20) == 0 && now - pickerAt > 6000) picker = false;

        // trainer doll: ease toward the server's position
        cpuOX = cpuX; cpuOY = cpuY; cpuOZ = cpuZ; cpuOYaw = cpuYaw;
        {
            // Each tick closes 55% of the horizontal gap, 40% of the height gap and 45% of the yaw
            // gap; a 10-block gap shrinks to 4.5, then 2.025. wrap() makes the yaw turn the short
            // way.
            double k = 0.55;
            cpuX += (cpuTX - cpuX) * k; cpuZ += (cpuTZ - cpuZ) * k;
            cpuY += (cpuTY - cpuY) * 0.4;
            cpuYaw += wrap(cpuTYaw - cpuYaw) * 0.45f;
        }
        cpuSpeed = (float) Math.hypot(cpuX - cpuOX, cpuZ - cpuOZ);
        if (DuelClient.cpu) DuelTrainer.tickWorld(1, cpuSpeed);

        for (Iterator<Fx> it = fx.iterator(); it.hasNext(); ) {
            Fx f = it.next();
            long age = now - f.at;
            // Bursts only expire after 700 ms; they are not moved.
            if (f.burst) { if (age > 700) it.remove(); continue; }
            switch (f.kind) {
                case 2 -> {    // travelling projectile: fly the measured path
                    f.px = f.x; f.pz = f.z; f.py = f.y;
                    if (f.endAt < 0) {
                        // Homing turns at most 7 degrees per tick toward the other side's mon,
                        // with the angle difference wrapped into -180..180 degrees first.
                        if (f.homing) {
                            class_243 t = DuelClient.monPos(1 - f.side, 1f);    // side f.side fired AT the other mon
                            if (t != null) {
                                double tx = t.field_1352 - f.x, tz = t.field_1350 - f.z;
                                double tl = Math.max(0.01, Math.hypot(tx, tz));
                                double cur = Math.atan2(f.dz, f.dx);
                                double want = Math.atan2(tz / tl, tx / tl);
                                double diff = Math.atan2(Math.sin(want - cur), Math.cos(want - cur));
                                cur += Math.max(-Math.toRadians(7), Math.min(Math.toRadians(7), diff));
                                f.dx = Math.cos(cur); f.dz = Math.sin(cur);
                            }
                        }
                        // The step is capped by the remaining range, so with speed 0.5 and range
                        // 10 the projectile stops after 20 ticks.
                        double step = Math.min(f.speed, Math.max(0, f.range - f.travelled));
                        f.x += f.dx * step; f.z += f.dz * step; f.travelled += step;
                        trail(f);
                        // Once its range is used up the projectile waits in place until 4 s old
                        // and then ends itself; an impact event sets endAt sooner.
                        if (f.travelled >= f.range - 0.01 && age > 4000) f.endAt = now;
                    } else {                     // ease onto the impact point
                        // After the end it moves 70% of the way to the impact point per tick and
                        // is dropped 120 ms later.
                        f.x += (f.ex - f.x) * 0.7; f.z += (f.ez - f.z) * 0.7;
                        if (now - f.endAt > 120) { it.remove(); continue; }
                    }
                    if (age > 6000) it.remove();     // safety net
                }
                case 4 -> {    // ground zone: ring particles until it ends
                    // A zone lingers 700 ms after it ends and never past 8 s; while active it
                    // rings on about half the ticks.
                    if (f.endAt >= 0 && now - f.endAt > 700) { it.remove(); continue; }
                    if (age > 8000) { it.remove(); continue; }
                    if (f.endAt < 0 && Math.random() < 0.5) ring(f);
                }
                case 5 -> {
                    if (age > 1600) it.remove();
                }
                default -> {
                    if (age > 900) it.remove();
                }
            }
        }
    }

    /**
     * Normalises an angle into -180..180 degrees: 350 becomes -10 and -190 becomes 170.
     */
    static float wrap(float d) { d %= 360f; if (d >= 180f) d -= 360f; if (d < -180f) d += 360f; return d; }

    // ---- particles (client-side, themed by move type) ----

    static class_2394 particle(String type) {
        // Null, unknown, "fighting", "normal" and "rock" types all share the default particle.
        return switch (type == null ? "" : type) {
            case "fire" -> class_2398.field_11240;
            case "water" -> class_2398.field_11202;
            case "grass" -> class_2398.field_11211;
            case "electric" -> class_2398.field_29644;
            case "ice" -> class_2398.field_28013;
            case "ground" -> class_2398.field_17430;
            case "flying" -> class_2398.field_11204;
            case "psychic" -> class_2398.field_11214;
            case "bug" -> class_2398.field_28803;
            case "ghost" -> class_2398.field_23114;
            case "dragon" -> class_2398.field_11216;
            case "poison" -> class_2398.field_11249;
            case "fairy" -> class_2398.field_11207;
            case "steel" -> class_2398.field_11208;
            case "dark" -> class_2398.field_11251;
            case "fighting", "normal", "rock" -> class_2398.field_11205;
            default -> class_2398.field_11205;
        };
    }

    /**
     * Particles are skipped when no world is loaded, and any failure is swallowed.
     */
    private static void add(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != null) mc.field_1687.method_8406(type, x, y, z, vx, vy, vz);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Emits two particles per tick at random points along the last step, jittered by up to 0.125
     * on each axis.
     */
    private static void trail(Fx f) {
        class_2394 t = particle(f.type);
        for (int i = 0; i < 2; i++) {
            double u = Math.random();
            double x = f.px + (f.x - f.px) * u + (Math.random() - 0.5) * 0.25;
            double z = f.pz + (f.z - f.pz) * u + (Math.random() - 0.5) * 0.25;
            double y = f.y + (Math.random() - 0.5) * 0.25;
            // these types only drift slowly upward
            boolean shade = t == class_2398.field_17430 || t == class_2398.field_23114 || t == class_2398.field_11207;
            add(t, x, y, z, shade ? 0 : (Math.random() - 0.5) * 0.04,
                shade ? 0.01 : 0.02, shade ? 0 : (Math.random() - 0.5) * 0.04);
        }
    }

    /**
     * One particle at a random angle on the zone's circle around the aim point, 0.15 above the
     * ground there.
     */
    private static void ring(Fx f) {
        double a = Math.random() * Math.PI * 2;
        double x = f.ax + Math.cos(a) * f.radius, z = f.az + Math.sin(a) * f.radius;
        add(particle(f.type), x, groundAt(x, z) + 0.15, z, 0, 0.03, 0);
    }

    /**
     * Sprays n particles outward at speeds of 0.05 to 0.23 with an upward push of 0.04 to 0.16.
     */
    private static void particles(Fx b, int n) {
        class_2394 t = particle(b.type);
        for (int i = 0; i < n; i++) {
            double a = Math.random() * Math.PI * 2, sp = 0.05 + Math.random() * 0.18;
            add(t, b.x, b.y, b.z, Math.cos(a) * sp, 0.04 + Math.random() * 0.12, Math.sin(a) * sp);
        }
        if (b.result == 1)
            // hits get an extra outward burst
            for (int i = 0; i < 6; i++) {
                double a = Math.random() * Math.PI * 2;
                add(class_2398.field_11205, b.x, b.y, b.z, Math.cos(a) * 0.3, 0.15, Math.sin(a) * 0.3);
            }
    }

    // ---- geometry ----

    static double monMid(int side) { return Math.max(0.35, DuelClient.monHeight(side) * 0.55); }

    /// Ground height at x/z: the scene's own surface when a scene is active,
    /// else a cached downward block probe around the spots' height.
    static double groundAt(double x, double z) {
        if (DuelScene.active()) return DuelScene.groundAt(x, z);
        class_243 a = DuelClient.spot[0], b = DuelClient.spot[1];
        // The probe is centred on the lower spot height, or 64 when the spots are unknown.
        double base = a != null && b != null ? Math.min(a.field_1351, b.field_1351) : 64;
        int gx = (int) Math.floor(x), gz = (int) Math.floor(z);
        // Block x goes in the high 32 bits and z in the low 32; masking z stops a negative z from
        // sign-extending over x.
        long key = (long) gx << 32 ^ (gz & 0xffffffffL);
        Double c = ground.get(key);
        if (c != null) return c;
        double found = base;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null) scan:
        for (int y = (int) Math.floor(base) + 3; y >= (int) Math.floor(base) - 5; y--) {
            class_2338 p = new class_2338(gx, y, gz);
            class_2680 st = mc.field_1687.method_8320(p);
            if (st.method_26215()) continue;
            class_265 sh = st.method_26220(mc.field_1687, p);
            if (!sh.method_1110()) { found = y + sh.method_1105(class_2350.class_2351.field_11052); break scan; }
        }
        // The cache is cleared all at once past 8000 columns rather than evicting entries one by
        // one.
        if (ground.size() > 8000) ground.clear();   // cap the cache
        ground.put(key, found);
        return found;
    }

    /// Foe trainer position: the interpolated doll against the CPU, the
    /// foe player's entity in PvP, else the foe's stand point.
    static class_243 foeTrainer(float pt) {
        class_310 mc = class_310.method_1551();
        // pt blends the previous and current doll positions, so 0.5 gives the midpoint of the last
        // step.
        if (DuelClient.cpu)
            return new class_243(cpuOX + (cpuX - cpuOX) * pt, cpuOY + (cpuY - cpuOY) * pt,
                                 cpuOZ + (cpuZ - cpuOZ) * pt);
        try {
            if (mc.field_1687 != null && !DuelClient.foeUuid.isEmpty()) {
                // A malformed UUID string or a lookup failure is caught, and the method falls back
                // to the stand point.
                class_1657 p = mc.field_1687.method_18470(UUID.fromString(DuelClient.foeUuid));
                if (p != null) return p.method_30950(pt);
            }
        } catch (Exception ignored) {
        }
        double[] f = stand[DuelClient.foe()];
        return new class_243(f[0], groundAt(f[0], f[1]), f[1]);
    }

    /// Own position: the local player, else my stand point.
    static class_243 myTrainer(float pt) {
        class_310 mc = class_310.method_1551();
        // Falls back to my stand point at ground height when no local player exists.
        if (mc != null && mc.field_1724 != null)
            return mc.field_1724.method_30950(pt);
        double[] f = stand[DuelClient.mySide];
        return new class_243(f[0], groundAt(f[0], f[1]), f[1]);
    }

    static class_1297 mon(int side) {
        class_310 mc = class_310.method_1551();
        DuelClient.View v = DuelClient.views[side];
        // Null when no world is loaded, the view has no entity id or that side's mon is not out.
        return mc.field_1687 != null && v.entity >= 0 && v.out ? mc.field_1687.method_8469(v.entity) : null;
    }

}
