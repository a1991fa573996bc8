/*
 * Keeps the client's copy of a two-sided battle and turns server packets into that state. Each
 * received payload is handed to the client thread and routed by apply(), whose op code selects
 * session start, team summaries, the active fighter, party values, move requests, waits, battle
 * events, the end result or teardown; op 11 and event kinds of 10 and above go to DuelLiveClient.
 * The static fields are shared with the HUD, screen, camera and world renderers, which read views,
 * log, popups and the camera mirror each frame. tick() runs every client tick to expire timed
 * effects and play cues, and stop() clears everything, which is why start() calls it before
 * filling a new session.
 */
package com.ralverix.hubextend.client.duel;

import com.ralverix.hubextend.packets.duel.DuelPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_8685;

/**
 * Client side of a duel: receives the server's packets, keeps the battle state and feeds the HUD,
 * the world renderer and the camera. The server is authoritative.
 */
@Environment(EnvType.CLIENT)
public final class DuelClient {
    private DuelClient() {}

    // ---------------------------------------------------------------- session
    static boolean active;
    /**
     * In live mode the battle plays in the world with the HUD drawn over it; otherwise
     * ensureScreen() keeps a DuelScreen open.
     */
    static boolean live;                            // real-time mode
    /**
     * start() masks it with & 1, so it is 0 or 1 and always indexes views and spot.
     */
    static int mySide;
    /**
     * foeUuid is kept as text; empty means duelist() matches no foe player and skin() falls back
     * to a default.
     */
    static String myName = "", foeName = "", foeUuid = "";
    static String room = "";
    static int level, teamSize, foeTeamSize, turnSeconds;
    static boolean cpu, serverFx;
    /**
     * tick() posts the intro line once 3300 ms have passed since this time.
     */
    static long startAt;
    /**
     * start() raises any server value below 2500 ms to 2500.
     */
    static long introMs = 5500;

    /** Server-sent spot of each side, used when the entity can't be read. */
    static final class_243[] spot = new class_243[2];

    /**
     * Display state of the fighter out on one side, written by apply() and event() and read by the
     * renderers.
     */
    @Environment(EnvType.CLIENT)
    static final class View {
        String name = "", species = "", types = "", status = "";
        /**
         * max starts at 1 and every write keeps it at least 1, so hp/max never divides by zero;
         * entity -1 means no entity to read, and monPos() then uses the server spot.
         */
        int level, hp, max = 1, entity = -1, slot;
        boolean shiny, out;
        /**
         * event() seeds lag from the pre-hit hp only when lag is below zero, so a bar that is
         * already trailing keeps its older start.
         */
        float shown = -1, lag = -1;   // smoothed bar / damage ghost bar (in raw hp); <0 = snap
        /**
         * goneAt -1 means still out; appearAt is when the send-out finishes.
         */
        long appearAt, hitAt, goneAt = -1, healAt, lagAt;
        /**
         * Slot 0 is never written, because statIndex() returns 0 for unknown ids and event() only
         * stores indexes above 0.
         */
        final int[] stage = new int[6];   // stat stages, indexed by statIndex (1..5)
        /**
         * Clears identity, bars and stages but leaves level, shiny, slot and every timing field
         * except goneAt as they were.
         */
        void reset() { name = ""; species = ""; types = ""; status = ""; hp = 0; max = 1; entity = -1; out = false; lag = -1; shown = -1; goneAt = -1; Arrays.fill(stage, 0); }
    }

    /**
     * Indexed by side, not by owner: views[mySide] is mine.
     */
    static final View[] views = {new View(), new View()};

    /** My team summaries for the status overlay + moveset menu buttons. */
    static final List<TeamMon> team = new ArrayList<>();
    /**
     * Index into team of my fighter now out; activeMon() returns null when it falls outside team,
     * e.g. before op 2 arrives.
     */
    static int myActive;
    @Environment(EnvType.CLIENT)
    static final class TeamMon {
        String species = "", aspects = "", name = "", status = "";
        List<String> types = new ArrayList<>();
        int level, hp, max = 1;
        boolean shiny;
        /**
         * team() fills up to five entries and leaves any missing ones at 0.
         */
        int[] stats = new int[5];   // atk def spa spd spe
        final List<MoveInfo> moves = new ArrayList<>();
    }
    @Environment(EnvType.CLIENT)
    static final class MoveInfo {
        String id = "", name = "", type = "normal", desc = "";
        char cat = 'P';
        int power, acc, pp, maxPp, prio;
        boolean disabled;
        int kind = -1, cooldown, windup;
    }

    /** Per-side party values, by slot. */
    static final int[][] party = {new int[0], new int[0]};

    // ---------------------------------------------------------------- request state
    static int reqKind = -1;      // -1 nothing, 0 move, 1 switch
    static int reqTurn;
    /**
     * reqUntil is now plus the sent seconds times 1000 (30 s when absent); tick() counts down
     * against it.
     */
    static long reqUntil, reqAt;
    /**
     * Both default to true when the packet lacks them.
     */
    static boolean canSwitch, canRun;
    static String waitFor = "";   // the trainer name we're waiting on
    /**
     * choose() copies reqUntil here, so the wait shows the same deadline the request had.
     */
    static long waitUntil;
    static boolean waiting;

    // ---------------------------------------------------------------- feed / fx
    static final List<Line> log = new ArrayList<>();
    /**
     * Set to "TURN n" by the turn event, with bannerAt marking when.
     */
    static String banner = "";
    static long bannerAt;
    @Environment(EnvType.CLIENT)
    static final class Popup { String text; int color; int side; long at; boolean big; }
    static final List<Popup> popups = new ArrayList<>();
    /**
     * winner stays -1 while the battle runs; the low-HP beep stops once it is set.
     */
    static int turn, winner = -1, myKos, turns, endWhy;
    static boolean forfeit;
    static long endAt;

    /**
     * shakeAt is the time of the last shake; shake() keeps the larger amplitude when hits land
     * within 200 ms.
     */
    static long shakeAt, flashAt;
    static float shakeAmp;
    static int flashColor = 0xFFFFFF;
    /**
     * -1 means no send-out yet; stop() resets both.
     */
    static final long[] throwAt = {-1, -1};      // last send-out time per side
    /**
     * tick() prunes entries once their time passes, and hidden() checks the time itself as well.
     */
    static final Map<Integer, Long> hideUntil = new HashMap<>(); // entity id -> time to unhide
    /**
     * Paces the low-HP beep to at most one per 420 ms; lowBeepHigh alternates its pitch.
     */
    static long lowBeepAt;
    static boolean lowBeepHigh;

    // ---------------------------------------------------------------- action mirror (camera)
    static final int CAM_IDLE = 0, CAM_ATTACK = 1, CAM_SEND = 2, CAM_FAINT = 3, CAM_HIT = 4;
    /**
     * camSide stays -1 until an event names a side.
     */
    static int camKind, camSide = -1;
    static long camAt;
    static boolean userFx = true;   // toggled by /duelfx on|off
    /**
     * While set, monPos(), monHeight() and monWidth() return fixed values and sound() stays
     * silent.
     */
    static boolean preview;         // render-only: no sounds, no entities read
    static final int MY_COLOR = 0xFF7FD8FF, FOE_COLOR = 0xFFFF8A80;

    /**
     * Last countdown second that sounded, so each of 5..1 plays once even though tick() runs many
     * times a second.
     */
    private static int lastTick;
    /**
     * start() clears it, giving each duel one intro line.
     */
    private static boolean introSaid;

    public static boolean active() { return active; }
    /**
     * Opponent's side: 0 becomes 1 and 1 becomes 0.
     */
    static int foe() { return 1 - mySide; }
    static View mine() { return views[mySide]; }
    static View theirs() { return views[1 - mySide]; }
    static TeamMon activeMon() { return myActive >= 0 && myActive < team.size() ? team.get(myActive) : null; }

    // ---------------------------------------------------------------- networking
    public static void register() {
        // Payload types are registered before the receiver that decodes them.
        DuelPackets.registerTypes();
        // The receiver runs off the client thread, so apply() is queued onto it with execute(); a
        // throwable is printed so one bad packet does not stop later ones.
        ClientPlayNetworking.registerGlobalReceiver(DuelPackets.S2C.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    try { apply(payload); } catch (Throwable t) {
                        System.err.println("[HubExtend] duel: " + t); t.printStackTrace();
                    }
                }));
        // Live-mode keys are read before the game's own tick.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            try { DuelLiveClient.keys(mc); } catch (Throwable t) { System.err.println("[HubExtend] duel keys: " + t); }
        });
        // Each tick handler catches its own failures, so a throw in one does not stop the other.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try { tick(mc); } catch (Throwable t) { System.err.println("[HubExtend] duel tick: " + t); }
        });
        // Outside live mode the open DuelScreen draws the battle itself.
        HudRenderCallback.EVENT.register((g, delta) -> {
            if (!active) return;
            class_310 mc = class_310.method_1551();
            // Only this case is skipped: live mode, or turn-based with no DuelScreen open, still
            // draws the HUD.
            if (mc.field_1755 instanceof DuelScreen && !live) return;
            try {
                DuelGuiDraw d = new DuelGuiDraw(g, 0);
                DuelHud.render(d, -1, -1, false, System.currentTimeMillis());
                // Flush the queued sprites and models now.
                d.flush();
            } catch (Throwable t) { System.err.println("[HubExtend] duel hud: " + t); }
        });
        // World-space battle effects; a failure here must never take the HUD down.
        WorldRenderEvents.AFTER_ENTITIES.register(
                ctx -> { if (!active) return; try { DuelWorld.render(ctx); } catch (Throwable ignored) {} });
        // Leaving a server clears all duel state on the client thread, even when no end packet
        // arrived.
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> mc.execute(DuelClient::stop));
        // /duelfx on|off toggles the painted battlefield + HD-2D look.
        ClientCommandRegistrationCallback.EVENT.register((d, reg) -> d
            .register(ClientCommandManager.literal("duelfx")
                .then(ClientCommandManager.literal("on")
                    .executes(c -> { userFx = true; c.getSource()
                        .sendFeedback(class_2561.method_43470(
                            "§bPokémon Duel: §fpainted battlefield and HD-2D look on.")); return 1; }))
                .then(ClientCommandManager.literal("off")
                    .executes(c -> { userFx = false; DuelGrade.reset(); c.getSource()
                        .sendFeedback(class_2561.method_43470(
                            "§bPokémon Duel: §foff (the real world, no filter).")); return 1; }))));
    }

    /**
     * Unknown op codes are ignored; now is read once so every time stamp set by one packet
     * matches.
     */
    static void apply(DuelPackets.S2C p) {
        long now = System.currentTimeMillis();
        switch (p.op()) {
            case 1 -> start(p, now);
            case 2 -> team(p);
            case 3 -> {   // active Pokémon
                // & 1 folds any side value into 0 or 1, so a bad side never indexes past views.
                int s = p.i(0, 0) & 1;
                View v = views[s];
                v.entity = p.i(1, -1);
                v.level = p.i(2, 50);
                v.hp = p.i(3, 1); v.max = Math.max(1, p.i(4, 1));
                v.shiny = p.i(5, 0) == 1; v.slot = p.i(6, 0);
                v.name = p.str(0, ""); v.species = p.str(1, ""); v.types = p.str(2, "normal"); v.status = p.str(3, "");
                // The bars snap to the new hp instead of sliding from the previous fighter's
                // values.
                v.shown = v.lag = v.hp;
                v.stage[0] = v.stage[1] = v.stage[2] = v.stage[3] = v.stage[4] = v.stage[5] = 0;   // a fresh out Pokemon is wiped clean
                v.out = true; v.goneAt = -1;
                // The mon appears a beat after the send-out; live mode takes a little longer.
                long fly = live ? 540 : 420;
                // E.g. in turn-based mode the fighter appears 420 ms after the packet, and its
                // entity stays hidden for exactly that long.
                v.appearAt = now + fly;
                // Tracks which team entry is mine, so HP and status events update the right
                // summary.
                if (s == mySide) myActive = v.slot;
                if (v.entity >= 0) hideUntil.put(v.entity, now + fly);   // keep the real entity hidden until it appears
            }
            case 4 -> {   // party
                int s = p.i(0, 0) & 1;
                // The count is clamped to 0..6; e.g. a count of 9 reads only slots 0..5, from ints
                // 2..7.
                int n = Math.max(0, Math.min(6, p.i(1, 0)));
                int[] st = new int[n];
                for (int i = 0; i < n; i++) st[i] = p.i(2 + i, 0);
                party[s] = st;
            }
            case 5 -> {   // request
                // E.g. 30 seconds gives reqUntil = now + 30000; kind 1 opens the party menu, any
                // other value the root menu.
                reqKind = p.i(0, 0); reqAt = now; reqUntil = now + p.i(1, 30) * 1000L;
                reqTurn = p.i(2, 1); canSwitch = p.i(3, 1) == 1; canRun = p.i(4, 1) == 1;
                waiting = false;
                DuelHud.openMenu(reqKind == 1 ? DuelHud.Menu.PARTY : DuelHud.Menu.ROOT);
                sound(class_3417.field_14725.comp_349(), 0.35f, 1.6f);
                // Reopens the DuelScreen in turn-based mode when no screen is open.
                ensureScreen();
            }
            case 6 -> {   // wait
                // A wait clears any pending request and starts the wait clock from the sent
                // seconds.
                reqKind = -1; waiting = true; waitFor = p.str(0, ""); waitUntil = now + p.i(0, 30) * 1000L;
                DuelHud.openMenu(DuelHud.Menu.NONE);
            }
            case 7 -> event(p, now);
            case 8 -> {   // end
                winner = p.i(0, -1); forfeit = p.i(2, 0) == 1; turns = p.i(3, 0); myKos = p.i(4, 0);
                // The live picker is closed so it cannot outlast the battle.
                endWhy = p.i(6, 0); DuelLiveClient.picker = false;
                endAt = now; reqKind = -1; waiting = false;
                DuelHud.openMenu(DuelHud.Menu.NONE);
                // Judged from the local side: winner -1 and the foe's side both play the losing
                // sound.
                boolean won = winner == mySide;
                sound(won ? class_3417.field_15195 : class_3417.field_19344,
                        won ? 0.8f : 0.7f, won ? 1.0f : 0.8f);
                camKind = CAM_IDLE;
            }
            case 9 -> stop();
            case 10 -> {
                // server-authored system line
                List<Run> r = new ArrayList<>();
                // Server lines use fixed red colors whatever the side.
                r.add(new Run(p.str(0, ""), 0xFFFF7A7A, false));
                log.add(new Line(r, 0xFFFF5050, now));
                trim();
            }
            // Real-time state packets go straight to DuelLiveClient.
            case 11 -> DuelLiveClient.live(p, now);
            default -> {}
        }
    }

    /**
     * stop() runs first so nothing from a previous duel carries over: the log, views, party and
     * hidden entities are all emptied.
     */
    private static void start(DuelPackets.S2C p, long now) {
        stop();
        active = true;
        mySide = p.i(0, 0) & 1;
        teamSize = p.i(1, 3); level = p.i(2, 50); turnSeconds = p.i(3, 40);
        serverFx = p.i(4, 1) == 1; cpu = p.i(5, 0) == 1; foeTeamSize = p.i(6, 3);
        // Positions arrive as whole hundredths; e.g. ints 12345, 6400 and -250 become (123.45,
        // 64.0, -2.5).
        spot[0] = new class_243(p.i(7, 0) / 100.0, p.i(8, 0) / 100.0, p.i(9, 0) / 100.0);
        spot[1] = new class_243(p.i(10, 0) / 100.0, p.i(11, 0) / 100.0, p.i(12, 0) / 100.0);
        // A missing value gives 5500 ms; anything under 2500 is raised to 2500.
        introMs = Math.max(2500, p.i(13, 5500));
        DuelScene.start(p.i(14, 1) == 1);
        live = p.i(15, 0) == 1;             // real-time battle
        myName = p.str(0, ""); foeName = p.str(1, ""); foeUuid = p.str(2, "");
        room = p.str(3, "");
        startAt = now;
        // Party arrays are sized by owner: with mySide 1, teamSize 3 and foeTeamSize 2, party[0]
        // has 2 slots and party[1] has 3.
        party[0] = new int[mySide == 0 ? teamSize : foeTeamSize];
        party[1] = new int[mySide == 1 ? teamSize : foeTeamSize];
        // The cached foe skin is dropped so the new foe's is looked up again.
        foeSkin = null;
        introSaid = false;
        // The live handler is started only for real-time duels.
        if (live) DuelLiveClient.start(p);
        sound(class_3417.field_14706, 0.8f, 0.6f);
        sound(class_3417.field_14561, 1.0f, 0.8f);
        DuelCam.start();
        ensureScreen();
    }

    /**
     * Rebuilds the whole team list from op 2; each string is one member that needs at least 11
     * pipe fields, and shorter lines are skipped.
     */
    private static void team(DuelPackets.S2C p) {
        team.clear();
        myActive = p.i(0, 0);
        for (String line : p.s()) {
            // The -1 limit keeps trailing empty fields, so a member with no moves still has its
            // 11th field.
            String[] f = line.split("\\|", -1);
            if (f.length < 11) continue;
            TeamMon m = new TeamMon();
            // Types are space-separated, e.g. "fire flying" gives two entries.
            m.species = f[0]; m.aspects = f[1]; m.name = f[2]; m.types = new ArrayList<>(List.of(f[3].split(" ")));
            m.level = num(f[4]); m.hp = num(f[5]); m.max = Math.max(1, num(f[6]));
            m.status = f[7]; m.shiny = f[8].equals("1");
            String[] st = f[9].split(",");
            // Up to five comma-separated stats are read; extra ones are ignored and missing ones
            // stay 0.
            for (int i = 0; i < 5 && i < st.length; i++) m.stats[i] = num(st[i]);
            // Moves are ';'-separated records, each split on '~'; records with fewer than 10
            // fields are dropped.
            if (!f[10].isEmpty()) for (String mv : f[10].split(";")) {
                String[] x = mv.split("~", -1);
                if (x.length < 10) continue;
                MoveInfo mi = new MoveInfo();
                mi.id = x[0]; mi.name = x[1]; mi.type = x[2]; mi.cat = x[3].isEmpty() ? 'P' : x[3].charAt(0);
                mi.power = num(x[4]); mi.acc = num(x[5]); mi.pp = num(x[6]); mi.maxPp = num(x[7]);
                mi.prio = num(x[8]); mi.disabled = x[9].equals("1");
                mi.desc = x.length > 10 ? x[10] : "";
                // kind, cooldown and windup are read only when all three are present, i.e. 14 or
                // more fields.
                if (x.length > 13) { mi.kind = num(x[11]); mi.cooldown = num(x[12]); mi.windup = num(x[13]); }
                m.moves.add(mi);
            }
            team.add(m);
        }
    }

    /**
     * Any unparsable text becomes 0 instead of failing the whole team packet.
     */
    private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

    // ---------------------------------------------------------------- event derivation
    private static void event(DuelPackets.S2C p, long now) {
        // Each event carries a kind, a side, four ints a..d and one string, whose meaning depends
        // on the kind.
        int kind = p.i(0, 0), side = p.i(1, -1), a = p.i(2, 0), b = p.i(3, 0), c = p.i(4, 0), d = p.i(5, 0);
        String s = p.str(0, "");
        // v is null for a side outside 0..1; most kinds then return early, but MOVE and TURN do
        // not read it.
        View v = side >= 0 && side < 2 ? views[side] : null;

        if (kind >= 10) { DuelLiveClient.event(kind, side, a, b, c, d, s, now); return; }   // live protocol

        switch (kind) {
            // Kind 0 is a narration line with side tokens, parsed by say().
            case 0 -> say(s, now);

            case 1 -> {   // SEND
                if (v == null) return;
                // Records the send-out time and points the camera at that side.
                throwAt[side] = now; camKind = CAM_SEND; camSide = side; camAt = now;
                // A fighter with no name yet shows as "?".
                String n = v.name.isEmpty() ? "?" : v.name;
                List<Run> r = new ArrayList<>();
                if (side == mySide) { r.add(new Run("Go! ", -1, false)); r.add(new Run(n, MY_COLOR, true)); r.add(new Run("!", -1, false)); }
                else { r.add(new Run(foeName, FOE_COLOR, true)); r.add(new Run(" sent out ", -1, false)); r.add(new Run(n, FOE_COLOR, true)); r.add(new Run("!", -1, false)); }
                if (v.shiny) r.add(new Run(" ★", 0xFFFFE066, true));
                // In live mode the line carries the "ball" icon name.
                log.add(new Line(r, side == mySide ? MY_COLOR : FOE_COLOR, now, live ? "ball" : null));
                trim();
                if (live) {
                    // A new fighter clears that side's cast time, and my own send-out closes the
                    // live picker.
                    DuelLiveClient.castAt[side] = -1;
                    if (side == mySide) DuelLiveClient.picker = false;
                }
            }

            case 2 -> {   // WITHDRAW
                if (v == null) return;
                // Marks the withdraw time; unlike FAINT, hp is left as it was.
                v.out = false; v.goneAt = now;
                List<Run> r = new ArrayList<>();
                if (side == mySide) { r.add(new Run(v.name, MY_COLOR, true)); r.add(new Run(", come back!", -1, false)); }
                else { r.add(new Run(foeName, FOE_COLOR, true)); r.add(new Run(" withdrew ", -1, false)); r.add(new Run(v.name, FOE_COLOR, true)); r.add(new Run("!", -1, false)); }
                log.add(new Line(r, side == mySide ? MY_COLOR : FOE_COLOR, now));
                trim();
            }

            case 3 -> {   // MOVE
                camKind = CAM_ATTACK; camSide = side; camAt = now;
                // a is a bit set: 1 miss, 2 protected, 4 no effect; popups go on side b, and a
                // miss is not shown when b is the mover's own side.
                if ((a & 1) != 0 && b != side) popup(b, "MISS", 0xFFC8C8D0, now, false);
                if ((a & 4) != 0) popup(b, "NO EFFECT", 0xFFB0B0B8, now, false);
                if ((a & 2) != 0) popup(b, "PROTECTED", 0xFF7FE0FF, now, false);
            }

            case 4 -> {   // HP
                if (v == null) return;
                // The low four bits of c give the cause: 2 is a heal, 0 a direct hit, anything
                // else other damage; bit 0x10 marks a critical.
                int why = c & 0xF;
                int before = v.hp;
                // hp is clamped at 0 and max at 1; e.g. a = -5, b = 0 gives hp 0, max 1.
                v.hp = Math.max(0, a);
                v.max = Math.max(1, b);
                if (v.lag < 0) v.lag = before;
                v.lagAt = now;
                // The heal popup shows the gain, e.g. 40 to 65 gives "+25".
                if (why == 2) { v.healAt = now; popup(side, "+" + (v.hp - before), 0xFF7CFF8A, now, false); }
                else {
                    v.hitAt = now;
                    boolean crit = (c & 0x10) != 0;
                    if (why == 0) {
                        if (crit) popup(side, "CRITICAL HIT!", 0xFFFFC53D, now, true);
                        // d picks the effectiveness text: 8 or more is super effective, 1 to 3 not
                        // very, 0 and 4 to 7 show nothing; a crit delays the second popup by 380
                        // ms so the two don't overlap.
                        if (d >= 8) popup(side, "SUPER EFFECTIVE!", 0xFF7CFF6B, now + (crit ? 380 : 0), true);
                        else if (d > 0 && d < 4) popup(side, "NOT VERY EFFECTIVE", 0xFFA9A9B8, now, false);
                        // E.g. a super-effective crit on my side gives 1.4 x 1.4 x 1.2 = 2.352,
                        // about 1.646 in live mode; a plain hit on the foe gives 0.7, or 0.245
                        // live.
                        float amp = (d >= 8 ? 1.4f : 1f) * (crit ? 1.4f : 1f) * (side == mySide ? 1.2f : 0.7f);
                        if (live) amp *= (side == mySide ? 0.7f : 0.35f);   // real-time hits shake less
                        shake(amp, now);
                        if (d >= 8 || crit) flash(0xFFFFFF, now);
                        // Only direct hits move the camera; heals and other damage leave it where
                        // it was.
                        camKind = CAM_HIT; camSide = side; camAt = now;
                    } else shake(0.4f, now);   // other damage
                    if (side == mySide) { TeamMon m = activeMon(); if (m != null) m.hp = v.hp; }
                }
                // Mirrors the new hp into my team summary for heals and every other cause.
                if (side == mySide) { TeamMon m = activeMon(); if (m != null) m.hp = v.hp; }
            }

            case 5 -> {   // STATUS
                if (v == null) return;
                // a 0 sets the status, where an empty string clears it; a 1 is a damage tick that
                // only wiggles the bar.
                if (a == 0) v.status = s;
                if (side == mySide) { TeamMon m = activeMon(); if (m != null && a == 0) m.status = s; }
                // Sleep reads DROWSY in live mode; unknown ids give an empty label in grey.
                if (a == 0 && !s.isEmpty()) popup(side, live && s.equals("slp") ? "DROWSY" : statusLabel(s), statusColor(s), now, false);
                // Sets hitAt to 200 ms ago unless a later hit already set it, so the wiggle starts
                // partway through.
                if (a == 1) v.hitAt = Math.max(v.hitAt, now - 200);   // status damage tick wiggle
            }

            case 6 -> {   // STAT STAGE
                if (v == null) return;
                // b is the new absolute stage and a the change; unknown stat ids are not stored
                // but still get a popup.
                int i = statIndex(s);
                if (i > 0) v.stage[i] = b;
                if (c == 1) return;   // silent update: no popup
                // Two or more steps give double arrows: a = 2 gives "▲▲", a = -1 gives "▼"; a = 0
                // counts as a drop.
                String arrows = a > 0 ? (a >= 2 ? "▲▲" : "▲") : (a <= -2 ? "▼▼" : "▼");
                popup(side, statShort(s) + " " + arrows, a > 0 ? 0xFFFF9A4A : 0xFF5EB8FF, now, false);
            }

            case 7 -> {   // FAINT
                if (v == null) return;
                // A faint zeroes hp and starts the gone timer, unlike a withdraw.
                v.out = false; v.goneAt = now; v.hp = 0;
                camKind = CAM_FAINT; camSide = side; camAt = now;
                sound(class_3417.field_14624.comp_349(), 0.6f, 0.5f);
            }

            // A new turn clears any open request or wait and sets the banner, e.g. a = 3 shows
            // "TURN 3".
            case 8 -> { turn = a; banner = "TURN " + a; bannerAt = now; reqKind = -1; waiting = false; DuelHud.openMenu(DuelHud.Menu.NONE); }
        }
    }

    /** Parses "{Ks:Name}" tokens (K a kind letter, s the side digit) into colored runs. */
    static void say(String s, long now) {
        // accent stays -1 when the text has no token; otherwise it takes the color of the first
        // token's side.
        List<Run> runs = new ArrayList<>();
        int accent = -1;
        for (int i = 0; i < s.length();) {
            int o = s.indexOf('{', i), c = o < 0 ? -1 : s.indexOf('}', o);
            // A token needs '{', a later '}', a ':' three places after '{' and the '}' at least
            // four places after it; if any check fails the rest is added as plain text and parsing
            // stops, so "{P1}" stays plain.
            if (o < 0 || c < 0 || c - o < 4 || s.charAt(o + 3) != ':') { runs.add(new Run(s.substring(i), -1, false)); break; }
            if (o > i) runs.add(new Run(s.substring(i, o), -1, false));
            char k = s.charAt(o + 1);
            // The side is the digit's value; any other char gives a number that is not mySide, so
            // it reads as the foe.
            int side = s.charAt(o + 2) - '0';
            String name = s.substring(o + 4, c);
            boolean mine = side == mySide;
            if (accent == -1) accent = mine ? MY_COLOR : FOE_COLOR;
            // Only kinds P and p get the prefix, only for the foe, capitalised for P; e.g. with
            // mySide 0, "{P1:Ace} fell" gives "The opposing ", Ace in the foe color, then " fell".
            if (!mine && (k == 'P' || k == 'p')) runs.add(new Run(k == 'P' ? "The opposing " : "the opposing ", -1, false));
            runs.add(new Run(name, mine ? MY_COLOR : FOE_COLOR, true));
            // Parsing resumes just after the '}'.
            i = c + 1;
        }
        log.add(new Line(runs, accent, now));
        trim();
    }

    /**
     * Caps the log at 40 lines, dropping the oldest first.
     */
    private static void trim() { while (log.size() > 40) log.remove(0); }
    static void log(Line l) { log.add(l); trim(); }
    /**
     * Popups pile up in insertion order; at may lie in the future to delay one.
     */
    static void popup(int side, String text, int color, long at, boolean big) {
        Popup p = new Popup();
        p.side = side; p.text = text; p.color = color; p.at = at; p.big = big;
        popups.add(p);
    }
    /**
     * Hits within 200 ms keep the larger amplitude, so 2.3 then 0.7 stays 2.3, while 0.7 after a
     * longer gap replaces it; shakeAt always moves to now.
     */
    static void shake(float amp, long now) { shakeAmp = Math.max(amp, now - shakeAt < 200 ? shakeAmp : 0); shakeAt = now; }
    static void flash(int rgb, long now) { flashAt = now; flashColor = rgb; }

    static String statusLabel(String s) { return switch (s) { case "brn" -> "BRN"; case "par" -> "PAR"; case "psn" -> "PSN"; case "tox" -> "TOX"; case "slp" -> "SLP"; case "frz" -> "FRZ"; default -> ""; }; }
    static int statusColor(String s) { return switch (s) { case "brn" -> 0xFFFF6A3D; case "par" -> 0xFFF5C542; case "psn", "tox" -> 0xFFB25BCF; case "slp" -> 0xFF9AA0B8; case "frz" -> 0xFF7FE0E8; default -> 0xFF888888; }; }
    /** Stage index of a stat id; 0 = unknown. */
    static int statIndex(String s) { return switch (s) { case "atk" -> 1; case "def" -> 2; case "spa" -> 3; case "spd" -> 4; case "spe" -> 5; default -> 0; }; }
    /**
     * Unknown stat ids are shown upper-cased as they are.
     */
    static String statShort(String s) { return switch (s) { case "atk" -> "ATK"; case "def" -> "DEF"; case "spa" -> "SP.ATK"; case "spd" -> "SP.DEF"; case "spe" -> "SPD"; default -> s.toUpperCase(Locale.ROOT); }; }

    // ---------------------------------------------------------------- input → server (interactive 2D HUD menu)
    static void choose(int kind, int index) {
        // Ignored unless a request is open, so a second click sends nothing.
        if (reqKind < 0) return;
        // A send failure is swallowed; the local state still moves on to waiting.
        try { ClientPlayNetworking.send(new DuelPackets.C2S(1, kind, index)); } catch (Throwable ignored) {}
        // After choosing, the client waits on the foe until the same deadline.
        reqKind = -1; waiting = true; waitFor = foeName; waitUntil = reqUntil;
        DuelHud.openMenu(DuelHud.Menu.NONE);
        sound(class_3417.field_15015.comp_349(), 0.4f, 1.4f);
    }

    /**
     * Sends the run action whether or not a request is open; unlike choose() it does not enter the
     * waiting state.
     */
    static void run() {
        try { ClientPlayNetworking.send(new DuelPackets.C2S(2, 0, 0)); } catch (Throwable ignored) {}
        reqKind = -1; DuelHud.openMenu(DuelHud.Menu.NONE);
        sound(class_3417.field_15015.comp_349(), 0.4f, 0.8f);
    }

    /**
     * Silent in preview mode and when there is no local player; any failure is ignored.
     */
    static void sound(class_3414 sfx, float vol, float pitch) {
        if (preview) return;
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.method_1483().method_4873(class_1109.method_4757(sfx, pitch, vol));
        } catch (Throwable ignored) {}
    }

    // ---------------------------------------------------------------- loop, cleanup
    private static void tick(class_310 mc) {
        DuelGrade.tick();   // runs even when no duel is active
        if (!active) return;
        // A missing world ends the duel before anything below reads it.
        if (mc.field_1687 == null) { stop(); return; }
        try { DuelScene.tick(mc); } catch (Throwable t) { System.err.println("[HubExtend] duel scene: " + t); }
        long now = System.currentTimeMillis();
        // Called every tick, so the turn-based DuelScreen comes back whenever no screen is open
        // and live mode keeps it closed.
        ensureScreen();
        try { DuelLiveClient.tick(mc, now); } catch (Throwable t) { System.err.println("[HubExtend] duel (real time) tick: " + t); }

        // 3300 ms after start the intro line is logged, once per duel.
        if (!introSaid && now - startAt > 3300) {
            introSaid = true;
            List<Run> r = new ArrayList<>();
            if (!cpu) r.add(new Run("Trainer ", -1, false));
            r.add(new Run(foeName, FOE_COLOR, true));
            r.add(new Run(" would like to battle!", -1, false));
            log.add(new Line(r, FOE_COLOR, now));
        }

        mc.method_1538().method_4859();
        // Expired hide entries and popups more than 1600 ms old are pruned each tick.
        hideUntil.entrySet().removeIf(e -> e.getValue() < now);
        popups.removeIf(p -> now - p.at > 1600);
        // Low-HP beep: my mon at ≤20% while the battle still runs.
        View me = mine();
        // E.g. max 50 gives a threshold of 10: hp 10 beeps, hp 11 does not; beeps stop once a
        // winner is set and repeat at most every 420 ms.
        if (me.out && me.hp > 0 && me.hp <= me.max * 0.2f && winner < 0 && now - lowBeepAt > 420) {
            lowBeepAt = now; lowBeepHigh = !lowBeepHigh;
            sound(class_3417.field_18311.comp_349(), 0.18f, lowBeepHigh ? 1.9f : 1.5f);
        }
        // Selection ticks as the request clock burns: one per second inside the last five.
        if (reqKind >= 0) {
            long left = reqUntil - now;
            // ceil turns the time left into a countdown second: 4200 ms gives 5 (pitch 1.2) and
            // 800 ms gives 1 (pitch 1.68); lastTick keeps each second from repeating.
            int sec = (int) Math.ceil(left / 1000.0);
            if (sec <= 5 && sec >= 1 && sec != lastTick) { lastTick = sec; sound(class_3417.field_15204.comp_349(), 0.5f, 1.2f + (5 - sec) * 0.12f); }
        }
    }

    static void ensureScreen() {
        class_310 mc = class_310.method_1551();
        // Does nothing outside a duel or without a world.
        if (!active || mc.field_1687 == null) return;
        // Live mode plays in the world itself: close a leftover DuelScreen.
        if (live) { if (mc.field_1755 instanceof DuelScreen) mc.method_1507(null); return; }
        // Turn-based mode runs in the DuelScreen.
        if (mc.field_1755 == null) mc.method_1507(new DuelScreen());
    }

    /**
     * Clears all session state and the helper modules; start() and the disconnect hook call it
     * even when no duel is running.
     */
    static void stop() {
        // was limits the screen close below to a stop that ends a running duel.
        boolean was = active;
        active = false; live = false;
        DuelLiveClient.reset();
        reqKind = -1; waiting = false; winner = -1; endAt = 0; log.clear(); popups.clear(); team.clear();
        hideUntil.clear();
        for (View v : views) v.reset();
        party[0] = new int[0]; party[1] = new int[0];
        throwAt[0] = throwAt[1] = -1; banner = ""; turn = 0; camKind = CAM_IDLE;
        DuelCam.stop(); DuelGrade.reset(); DuelTrainer.reset();
        DuelHud.openMenu(DuelHud.Menu.NONE);
        if (was) {
            class_310 mc = class_310.method_1551();
            // Only our own screen is closed; any other screen stays open.
            if (mc.field_1755 instanceof DuelScreen) mc.method_1507(null);
        }
    }

    // ---------------------------------------------------------------- hooks for the client mixins
    /** Mixin hook: hide a battler's entity until its send-out has played. */
    public static boolean hidden(int entityId) {
        // Outside a duel nothing is hidden, even if entries remain.
        if (!active) return false;
        Long t = hideUntil.get(entityId);
        // Compared with the clock here too, so an entry tick() has not yet pruned stops hiding on
        // time.
        return t != null && t > System.currentTimeMillis();
    }

    /** Mixin hook: true while a duel is on, so the world renders clean. */
    public static boolean cleanScreen() { return active; }

    /** A player on either side of the duel: me or the foe. */
    static boolean duelist(class_1297 e) {
        // Only players count: the local player, or one whose UUID text equals foeUuid.
        if (e instanceof class_1657 p) {
            class_310 mc = class_310.method_1551();
            if (p == mc.field_1724) return true;
            return !foeUuid.isEmpty() && p.method_5667().toString().equals(foeUuid);
        }
        return false;
    }

    /** Whether live mode currently blocks jumping. */
    public static boolean blocksJump() { return DuelLiveClient.blocksJump(); }

    /** The foe's skin, cached once a custom one is found. */
    private static class_8685 foeSkin;

    /**
     * Skin for a side (0 = me, otherwise the foe): my own, the foe's from the player list, or a
     * default skin. A custom foe skin is cached.
     */
    static class_8685 skin(int who) {
        // Any failure gives null, which skinTexture() and skinSlim() turn into null and false.
        class_310 mc = class_310.method_1551();
        try {
            // My skin comes from the local player; without one, a default skin from a random UUID
            // is used.
            if (who == 0) return mc.field_1724 != null ? mc.field_1724.method_52814() : class_1068.method_4648(UUID.randomUUID());
            if (foeSkin != null) return foeSkin;
            UUID id = null;
            try { if (!foeUuid.isEmpty()) id = UUID.fromString(foeUuid); } catch (Exception ignored) {}
            if (id != null && mc.method_1562() != null) {
                var info = mc.method_1562().method_2871(id);
                if (info != null) {
                    var s = info.method_52810();
                    // Only a skin whose texture path lacks "entity/player/" is cached; a skin on
                    // that path is returned but looked up again on the next call.
                    if (s != null && !s.comp_1626().method_12832().contains("entity/player/")) foeSkin = s;
                    return s;
                }
            }
            // With no player entry, a default skin is chosen from the foe UUID, or from a UUID
            // built from "cpu:" and the foe's name, so the same name gives the same skin each
            // time.
            return class_1068.method_4648(id != null ? id : UUID.nameUUIDFromBytes(("cpu:" + foeName).getBytes()));
        } catch (Throwable t) { return null; }
    }

    static class_2960 skinTexture(int who) {
        var s = skin(who); return s == null ? null : s.comp_1626();
    }

    static boolean skinSlim(int who) {
        // False when no skin could be found.
        var s = skin(who); return s != null && s.comp_1629() == class_8685.class_7920.field_41122;
    }

    /** Where a fighter's entity is, falling back to the server spot. */
    static class_243 monPos(int side, float partial) {
        // Preview: every fighter stands on its spot — no live world to read an entity from.
        if (preview) return spot[side] != null ? spot[side] : class_243.field_1353;
        class_310 mc = class_310.method_1551();
        View v = views[side];
        // The entity's position at partial is used when the entity can be found; otherwise the
        // server spot, or a fixed default vector if none was sent.
        if (mc.field_1687 != null && v.entity >= 0) {
            class_1297 e = mc.field_1687.method_8469(v.entity);
            if (e != null) return e.method_30950(partial);
        }
        return spot[side] != null ? spot[side] : class_243.field_1353;
    }

    /** The fighter entity's height, clamped; 1.2 when it can't be read. */
    static float monHeight(int side) {
        if (preview) return 1.2f;
        class_310 mc = class_310.method_1551();
        View v = views[side];
        if (mc.field_1687 != null && v.entity >= 0) {
            class_1297 e = mc.field_1687.method_8469(v.entity);
            // Clamped to 0.4..4.5; e.g. a height of 6 gives 4.5 and 0.2 gives 0.4.
            if (e != null) return Math.max(0.4f, Math.min(4.5f, e.method_17682()));
        }
        return 1.2f;
    }

    /** The fighter entity's width, clamped; 1.0 when it can't be read. */
    static float monWidth(int side) {
        if (preview) return 1.0f;
        class_310 mc = class_310.method_1551();
        View v = views[side];
        if (mc.field_1687 != null && v.entity >= 0) {
            class_1297 e = mc.field_1687.method_8469(v.entity);
            // Clamped to 0.4..4.0 the same way.
            if (e != null) return Math.max(0.4f, Math.min(4.0f, e.method_17681()));
        }
        return 1.0f;
    }

    /**
     * Returns the list's own iterator, so its remove() removes from popups itself.
     */
    static Iterator<Popup> popupIterator() { return popups.iterator(); }

    /** One styled run of log text. */
    @Environment(EnvType.CLIENT)
    record Run(String text, int color, boolean bold) {}
    /**
     * One log entry made of styled runs, with its accent color, optional icon and time.
     */
    @Environment(EnvType.CLIENT)
    static final class Line {
        final List<Run> runs;
        final int accent, len;   // accent color + total text length
        final String icon;       // optional icon name
        final long at;
        Line(List<Run> runs, int accent, long at) { this(runs, accent, at, null); }
        Line(List<Run> runs, int accent, long at, String icon) {
            this.runs = runs; this.accent = accent; this.at = at; this.icon = icon;
            // len sums the run lengths, e.g. "Go! ", "Ace" and "!" give 8.
            int n = 0; for (Run r : runs) n += r.text().length();
            this.len = n;
        }
    }
}
