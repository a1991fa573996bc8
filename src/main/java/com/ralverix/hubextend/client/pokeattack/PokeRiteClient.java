/*
 * Keeps the client-side state for a boss fight's mini-games: a timed key lane, expanding rings,
 * chain and ward marks, exile, glyph grids, a live scoreboard and the HUD layout. PokeMiniPacket
 * ops reach apply, ward, mark and end; score, HUD and chat-lock packets arrive through the
 * receivers set up in register. Each of these handlers writes into the shared static fields, and a
 * renderer is expected to read those fields. tick must run regularly, because it is what expires
 * every timed entry, and poll must run while a lane is open so that key presses turn into
 * PokeMiniInputPacket messages. All of this state is static and unsynchronized, so it is meant to
 * be touched from the client thread only.
 */
package com.ralverix.hubextend.client.pokeattack;

import com.ralverix.customhalloween.packets.pokeattack.ChatLockPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeHudPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniInputPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeScorePacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeV12Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV13Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV14Packet;
import com.ralverix.customhalloween.packets.pokeattack.PokeV15Packet;
import com.ralverix.hubextend.client.chat.ChatLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Client state for the rhythm lane, reaction rings, chains, live score,
 * HUD layout, exile, glyphs and wards.
 */
@Environment(EnvType.CLIENT)
public final class PokeRiteClient {
    private PokeRiteClient() {
    }

    // ---- rhythm lane -------------------------------------------------------
    static boolean lane;
    /**
     * Only packets carrying this session id may change or end the lane, so updates from an older
     * lane are ignored.
     */
    static int laneSession;
    static int laneEntity;
    static int laneNeeded;
    /**
     * noteKeys, noteTimes, noteState and noteFx are parallel arrays, one slot per note, and all
     * are reallocated together by op 13. press relies on noteTimes being in ascending order.
     */
    static int[] noteKeys = new int[0];
    static long[] noteTimes = new long[0];
    /** 0 pending · 1 good · 2 perfect · 3 pressed, awaiting result · -1 missed. */
    static int[] noteState = new int[0];
    /**
     * Wall-clock ms of the latest state change of each note, used as the start time of that note's
     * effect.
     */
    static long[] noteFx = new long[0];
    static long laneStart;
    /**
     * Set to the lane start plus the server's tick count at 50 ms per tick; tick force-closes the
     * lane 8 s after this moment.
     */
    static long judgeAt;
    /**
     * Hit windows in ms. A note can still be claimed or missed up to goodMs + 100 ms from its
     * time.
     */
    static int goodMs = 260;
    static int perfectMs = 100;
    static int lanePoints;
    static int laneStreak;
    static int laneBest;
    static int laneHits;
    static long popAt;
    static String popText = "";
    static int popColor;
    /**
     * Set on every press edge, even when no note matched, so that the pressed key always flashes.
     */
    static long hitFlashAt;
    static int hitFlashKey = -1;
    /**
     * riteTarget is the latest progress value received; riteShown starts at 0 and is not moved
     * toward riteTarget here.
     */
    static float riteTarget;
    static float riteShown;
    static int riteNeededN;
    static int riteDone;
    static int ritePlayers;
    static int riteTicksLeft;
    static long riteAt;
    static long laneEndAt;
    static int laneEndResult;
    static int laneEndHits;
    static float laneEndAcc;

    // ---- reaction rings ----------------------------------------------------
    static final List<Ring> rings = new ArrayList<>();
    /**
     * The last ring outcome reported by op 17, stamped so that it can be displayed for a while.
     */
    static long ringResAt;
    static boolean ringResOk;
    static int ringResType;
    static int ringResPts;

    // ---- chain / boss state ------------------------------------------------
    /** entity id → absolute expiry ms. */
    static final Map<Integer, Long> chained = new HashMap<>();
    /**
     * Keys are kept a subset of chained's keys: tick drops any key whose chain has expired.
     */
    static final Map<Integer, Integer> chainBoss = new HashMap<>();

    // ---- comeback / live score ---------------------------------------------
    static boolean scoreOn;
    static int scoreKind;       // 0 live, 1 final
    static int scoreYou;
    static int scoreRank;
    static int scorePlayers;
    static String scoreTitle = "";
    static List<String> scoreNames = new ArrayList<>();
    static List<Integer> scorePts = new ArrayList<>();
    static long scoreAt;
    static long scoreFinalAt;
    /**
     * Displayed points; score only sets this on the first packet or when points go down.
     */
    static int scoreShown;
    /** [t, delta] for the "+N" gain pop. */
    static final List<long[]> gains = new ArrayList<>();

    // ---- adaptive HUD layout (empty anchor = default) ------------------------
    static String hudAnchor = "";
    /**
     * Raw offsets from the HUD packet; how they are applied depends on hudAnchor.
     */
    static int hudX, hudY;
    static float hudScale = 1f;
    static boolean hudVisible = true;

    // ---- exile --------------------------------------------------------------
    static boolean exiled;
    /**
     * Refreshed by each op 18 packet; tick clears exiled if none has arrived for 3 s.
     */
    static int exileTicksLeft;
    static int exileTotal;
    static int exileAnchors;
    static int exileAnchorsTotal;
    static int exileHelpers;
    static int exileResult;
    static float exileRescue;
    static float exileRescueShown;
    static long exileAt;
    static long exileStart;
    static long exileEndAt;

    // ---- sigil --------------------------------------------------------------
    static final List<Glyph> glyphs = new ArrayList<>();

    // ---- ward -----------------------------------------------------------------
    static final Map<Integer, Integer> wardBoss = new HashMap<>();
    /**
     * Entity id to absolute expiry in ms, kept in step with wardBoss in the same way chained is
     * kept with chainBoss.
     */
    static final Map<Integer, Long> wardUntil = new HashMap<>();

    // ---- input ----------------------------------------------------------------
    /** PokeRealmClient gets the packet first; anything it doesn't claim is
     *  handled by the switch below. */
    static boolean apply(PokeMiniPacket p) {
        // A true result from PokeRealmClient stops the op from being handled a second time here.
        if (PokeRealmClient.apply(p)) return true;
        long now = System.currentTimeMillis();
        // Unknown ops return false so the caller can handle them.
        switch (p.op()) {
            case 13 -> {
                int[] d = p.data() == null ? new int[0] : p.data();
                // data holds the good window, the perfect window, then one (key, offset ms) pair
                // per note. For example, with 8 ints and a = 5, n = min(5, 3) = 3. With fewer than
                // 2 ints, Java division rounds toward zero and n becomes 0.
                int n = Math.max(0, Math.min(p.a(), (d.length - 2) / 2));
                lane = true;
                laneSession = p.session();
                laneEntity = p.entity();
                // The value is rounded with a floor of 1, so 0.4 still needs one note.
                laneNeeded = Math.max(1, Math.round(p.value()));
                // The windows have floors of 60 ms and 30 ms, and defaults of 260 and 100 when
                // missing.
                goodMs = d.length > 0 ? Math.max(60, d[0]) : 260;
                perfectMs = d.length > 1 ? Math.max(30, d[1]) : 100;
                noteKeys = new int[n];
                noteTimes = new long[n];
                noteState = new int[n];
                noteFx = new long[n];
                for (int i = 0; i < n; i++) {
                    noteKeys[i] = d[2 + 2 * i];
                    // Offsets are relative to the moment the packet is handled, which turns them
                    // into absolute wall-clock times.
                    noteTimes[i] = now + d[3 + 2 * i];
                }
                laneStart = now;
                // b is a count of ticks: 100 ticks gives a judge time 5000 ms from now. The same
                // count also seeds riteTicksLeft.
                judgeAt = now + p.b() * 50L;
                laneHits = 0;
                laneBest = 0;
                laneStreak = 0;
                lanePoints = 0;
                popAt = 0;
                riteShown = 0f;
                riteTarget = 0f;
                riteNeededN = laneNeeded;
                riteDone = 0;
                // Lane-local placeholders until the first op 15 update brings the group values.
                ritePlayers = 1;
                riteTicksLeft = p.b();
                riteAt = now;
                laneEndAt = 0;
                // Must run after lane is set up, so that keys already held when the lane opens do
                // not count as presses.
                snapshot();
                PokeMiniClient.promptEntity = -1;
                PokeMiniClient.sound("block.bell.resonate", 0.6f, 1.0f);
                PokeMiniClient.sound("block.beacon.activate", 0.7f, 0.8f);
                return true;
            }
            case 14 -> {
                // Results for a closed or different lane are still consumed: the return is true,
                // so they are not passed on.
                if (!lane || p.session() != laneSession) return true;
                int i = p.a();
                if (i >= 0 && i < noteState.length) {
                    int was = noteState[i];
                    // b of 1 or 2 is the grade, and 0 becomes -1 (missed). This replaces the
                    // pending-result state 3 that press left.
                    noteState[i] = p.b() == 0 ? -1 : p.b();
                    if (was != noteState[i]) noteFx[i] = now;
                }
                int[] d = p.data();
                // Points and streak come from the packet and override the local counters; the best
                // streak is kept as a running maximum.
                if (d != null && d.length >= 2) {
                    lanePoints = d[0];
                    laneStreak = d[1];
                    laneBest = Math.max(laneBest, laneStreak);
                }
                // Any positive b counts as a hit. The pop shows the rounded points from value, for
                // example "PERFECT +12".
                if (p.b() > 0) {
                    laneHits++;
                    pop((p.b() == 2 ? "PERFECT " : "GOOD ") + "+" + Math.round(p.value()),
                            p.b() == 2 ? 0xFFFFD34D : 0xFF6CF08A, now);
                } else {
                    // The local streak is reset even if data already brought a streak value.
                    laneStreak = 0;
                    pop("MISS", 0xFFFF5A5A, now);
                }
                return true;
            }
            case 15 -> {
                if (!lane || p.session() != laneSession) return true;
                riteTarget = p.value();
                riteTicksLeft = p.a();
                // The player count has a floor of 1, presumably so that per-player figures never
                // divide by zero.
                ritePlayers = Math.max(1, p.b());
                int[] d = p.data();
                if (d != null && d.length >= 2) {
                    riteNeededN = Math.max(1, d[0]);
                    riteDone = d[1];
                }
                riteAt = now;
                return true;
            }
            case 16 -> {
                // a = 0 clears every ring belonging to the boss entity. Any other a is the ring
                // type.
                if (p.a() == 0) {
                    rings.removeIf(r -> r.boss == p.entity());
                    return true;
                }
                int[] d = p.data();
                if (d == null || d.length < 4) return true;
                Ring r = new Ring();
                r.boss = p.entity();
                r.id = p.b();
                r.type = p.a();
                // data[0..2] is the centre and data[3] the maximum radius, all in hundredths. For
                // example, 450 gives a radius of 4.5. An optional data[4] == 1 marks a big ring.
                r.big = d.length > 4 && d[4] == 1;
                r.center = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                r.maxR = d[3] / 100f;
                // The thickness has a floor of 0.2 and defaults to 0.9; the speed has a floor of
                // 0.5 units per second.
                r.thick = d.length > 5 ? Math.max(0.2f, d[5] / 100f) : 0.9f;
                r.speed = Math.max(0.5f, p.value());
                r.start = now;
                rings.add(r);
                return true;
            }
            case 17 -> {
                ringResAt = now;
                ringResOk = p.a() == 1;
                ringResType = p.b();
                ringResPts = Math.round(p.value());
                if (ringResOk) {
                    // A success plays a higher pitch for type 2; a failure plays the hurt sound
                    // instead.
                    PokeMiniClient.sound("entity.experience_orb.pickup",
                            ringResType == 2 ? 1.5f : 1.2f, 0.7f);
                } else {
                    PokeMiniClient.sound("entity.player.hurt", 0.8f, 0.6f);
                }
                return true;
            }
            case 18 -> {
                // Missing entries fall back to 3 anchors, no helpers, result 0 and a total of 200,
                // with a floor of 1.
                int[] d = p.data() == null ? new int[0] : p.data();
                exileAnchors = p.b();
                exileRescue = p.value();
                exileAnchorsTotal = d.length > 0 ? d[0] : 3;
                exileHelpers = d.length > 1 ? d[1] : 0;
                exileResult = d.length > 2 ? d[2] : 0;
                exileTotal = d.length > 3 ? Math.max(1, d[3]) : 200;
                // A positive a is the remaining ticks. Only the first packet of an exile resets
                // the start time and the shown rescue value, and plays the sound.
                if (p.a() > 0) {
                    if (!exiled) {
                        exileStart = now;
                        exileRescueShown = 0f;
                        PokeMiniClient.sound("block.portal.travel", 1.6f, 0.25f);
                    }
                    exiled = true;
                    exileTicksLeft = p.a();
                    exileAt = now;
                } else if (exiled) {
                    exiled = false;
                    exileEndAt = now;
                    if (exileResult == 1 || exileResult == 2) {
                        PokeMiniClient.sound("ui.toast.challenge_complete", 1.3f, 0.6f);
                    }
                }
                return true;
            }
            case 19 -> {
                // A negative a removes every glyph of the boss entity; otherwise a becomes the
                // glyph id.
                if (p.a() < 0) {
                    glyphs.removeIf(g -> g.boss == p.entity());
                    return true;
                }
                int[] d = p.data() == null ? new int[0] : p.data();
                if (d.length < 4) return true;
                Glyph g = new Glyph();
                g.boss = p.entity();
                g.id = p.a();
                g.cell = Math.max(0.5f, p.value());
                g.c = new class_243(d[0] / 100.0, d[1] / 100.0, d[2] / 100.0);
                // The grid side is 2N+1 with N clamped to 0..12. For example, N = 2 gives 25 cells
                // and N = 12 gives 625.
                g.N = Math.max(0, Math.min(12, d[3]));
                int W = 2 * g.N + 1;
                g.marked = new boolean[W * W];
                for (int k = 0; k < W * W; k++) {
                    // Cell k is bit k & 31 of data word 4 + k / 32. Words missing from data leave
                    // their cells false.
                    int w = 4 + (k >> 5);
                    if (w < d.length) g.marked[k] = ((d[w] >>> (k & 31)) & 1) != 0;
                }
                g.start = now;
                // b is in ms with a floor of 100; tick removes the glyph 700 ms after this time.
                g.det = now + Math.max(100, p.b());
                glyphs.add(g);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * a is a duration in ticks: a positive a sets the expiry to now + a × 50 ms, and a <= 0
     * removes both entries. The boss id is only updated when data carries one.
     */
    static void ward(PokeMiniPacket p) {
        if (p.a() <= 0) {
            wardBoss.remove(p.entity());
            wardUntil.remove(p.entity());
        } else {
            if (p.data() != null && p.data().length > 0) wardBoss.put(p.entity(), p.data()[0]);
            wardUntil.put(p.entity(), System.currentTimeMillis() + p.a() * 50L);
        }
    }

    static void mark(PokeMiniPacket p) {
        long now = System.currentTimeMillis();
        if (p.a() <= 0) {
            chained.remove(p.entity());
            chainBoss.remove(p.entity());
        } else {
            // Checked before put: a refresh of an existing chain only extends its expiry and stays
            // silent.
            boolean fresh = !chained.containsKey(p.entity());
            chained.put(p.entity(), now + p.a() * 50L);
            if (p.data() != null && p.data().length > 0) chainBoss.put(p.entity(), p.data()[0]);
            class_310 mc = class_310.method_1551();
            // The sound is skipped when method_5628 of field_1724 equals the marked entity.
            if (fresh && mc.field_1724 != null && mc.field_1724.method_5628() != p.entity()) {
                // not played for the marked player themselves
                PokeMiniClient.sound("block.chain.place", 0.6f, 0.7f);
            }
        }
    }

    /** @return true when this packet ended the lane. */
    static boolean end(PokeMiniPacket p) {
        // false means the packet did not belong to the current lane, and nothing was changed.
        if (!lane || p.session() != laneSession) return false;
        lane = false;
        laneEndResult = p.a();
        laneEndHits = p.b();
        laneEndAcc = p.value();
        // Result 2 leaves laneEndAt at 0 and plays no sound. Result 1 plays the success toast,
        // result 0 thunder.
        laneEndAt = p.a() == 2 ? 0L : System.currentTimeMillis();
        if (p.a() == 1) {
            PokeMiniClient.sound("ui.toast.challenge_complete", 1.2f, 0.6f);
        } else if (p.a() == 0) {
            PokeMiniClient.sound("entity.lightning_bolt.thunder", 1.4f, 0.4f);
        }
        return true;
    }

    /**
     * Runs on the client thread through the receiver scheduled in register.
     */
    private static void score(PokeScorePacket p) {
        long now = System.currentTimeMillis();
        // A rise in points queues a gain entry. For example, 40 then 55 adds [now, 15] while
        // scoreShown stays at 40.
        if (scoreOn && p.yourPoints() > scoreYou) gains.add(new long[]{now, p.yourPoints() - scoreYou});
        // the shown value only jumps on the first score or when points drop
        if (!scoreOn || p.yourPoints() < scoreYou) scoreShown = p.yourPoints();
        scoreOn = true;
        scoreKind = p.kind();
        scoreYou = p.yourPoints();
        scoreRank = p.yourRank();
        scorePlayers = p.players();
        scoreTitle = p.title() == null ? "" : p.title();
        // Both lists are copied, so later changes to the packet's lists do not reach the stored
        // board.
        scoreNames = new ArrayList<>(p.names());
        scorePts = new ArrayList<>(p.points());
        scoreAt = now;
        if (p.kind() == 1) {
            scoreFinalAt = now;
            PokeMiniClient.sound("ui.toast.challenge_complete", 1f, 0.7f);
        }
    }

    /** Called when a lane opens — a key already held must not instantly grade. */
    static void snapshot() {
        class_310 mc = class_310.method_1551();
        for (int i = 0; i < 8; i++) {
            // With no field_1724, each slot is recorded as not held.
            prev[i] = mc.field_1724 != null && PokeMiniClient.physicallyDownPublic(mc, i);
        }
    }

    /**
     * The previous down state of each key slot; a press is a false → true change against this
     * array.
     */
    private static final boolean[] prev = new boolean[8];

    /** Reads the lane keys while a lane is open. Only press edges count. */
    static void poll() {
        class_310 mc = class_310.method_1551();
        // Keys are ignored while field_1755 is set, and prev is not updated then.
        if (!lane || mc.field_1724 == null || mc.field_1755 != null) return;
        for (int i = 0; i < 5; i++) {
            boolean down = PokeMiniClient.physicallyDownPublic(mc, i);
            if (down && !prev[i]) press(i);
            prev[i] = down;
        }
    }

    /**
     * Claims the nearest pending note, sends the key and the timing offset, and plays a sound from
     * a local guess of the grade. The actual grade arrives later through op 14.
     */
    private static void press(int k) {
        long now = System.currentTimeMillis();
        int best = -1;
        long bestAbs = Long.MAX_VALUE;
        for (int i = 0; i < noteTimes.length; i++) {
            if (noteState[i] != 0) continue;
            long dt = now - noteTimes[i];
            // Because the notes are sorted, the first note more than goodMs + 100 ms in the future
            // ends the search.
            if (dt < -(goodMs + 100)) break;
            if (Math.abs(dt) < bestAbs) {
                bestAbs = Math.abs(dt);
                best = i;
            }
        }
        hitFlashAt = now;
        hitFlashKey = k;
        // no pending note close enough: only the key flash is shown
        if (best < 0 || bestAbs > goodMs + 100) return;
        long delta = now - noteTimes[best];
        // State 3 keeps the note from being claimed again or marked missed by tick until the
        // result arrives.
        noteState[best] = 3;
        noteFx[best] = now;
        // A wrong key always grades 0. With 260/100 windows and the right key, 80 ms off gives 2,
        // 200 ms gives 1 and 300 ms gives 0.
        int grade = k != noteKeys[best] ? 0 : bestAbs <= perfectMs ? 2 : bestAbs <= goodMs ? 1 : 0;
        // key in the low bits, offset clamped to ±1000 ms and shifted to be non-negative
        int b = k + 16 * (int) (Math.max(-1000L, Math.min(1000L, delta)) + 1000L);
        // For example, key 2 pressed 150 ms early gives b = 2 + 16 × 850 = 13602. The key must
        // stay below 16 to keep this encoding decodable.
        send(new PokeMiniInputPacket(4, laneSession, best, b));
        if (grade > 0) {
            // pitch climbs with the streak
            int streak = laneStreak + 1;
            PokeMiniClient.sound("block.amethyst_block.chime",
                    Math.min(2.0f, 0.9f + 0.07f * Math.min(12, streak)), 1.0f);
            if (grade == 2) PokeMiniClient.sound("block.note_block.chime",
                    1.4f + 0.04f * Math.min(12, streak), 0.45f);
        } else {
                PokeMiniClient.sound("block.note_block.bass", 0.6f, 0.9f);
        }
    }

    static boolean active() {
        return lane;
    }

    /**
     * Expires everything time-based from wall-clock ms and forwards to PokeRealmClient.tick.
     */
    static void tick() {
        long now = System.currentTimeMillis();
        PokeRealmClient.tick();
        if (lane) {
            for (int i = 0; i < noteTimes.length; i++) {
                // pending notes past the good window count as missed
                if (noteState[i] == 0 && now - noteTimes[i] > goodMs + 100) {
                    noteState[i] = -1;
                    noteFx[i] = now;
                    PokeMiniClient.sound("block.note_block.bass", 0.5f, 0.6f);
                }
            }
            // Safety close in case no end packet arrives, 8 s after the judge time.
            if (now > judgeAt + 8000) lane = false;
        }
        // A ring is dropped once its radius exceeds maxR + 1.5 or after 20 s. For example, at
        // speed 2 the radius is 3.0 after 1500 ms.
        if (!rings.isEmpty()) rings.removeIf(r -> r.radius(now) > r.maxR + 1.5f || now - r.start > 20000L);
        if (!chained.isEmpty()) {
            // Expired chains are removed through the values view, which also removes their keys
            // from the map.
            chained.values().removeIf(u -> now > u);
            chainBoss.keySet().retainAll(chained.keySet());
        }
        if (!glyphs.isEmpty()) glyphs.removeIf(g -> now > g.det + 700L);
        if (!wardUntil.isEmpty()) {
            wardUntil.values().removeIf(u -> now > u);
            wardBoss.keySet().retainAll(wardUntil.keySet());
        }
        // The exile lapses without a closing packet after 3 s of silence, so an active exile must
        // be refreshed within that time.
        if (exiled && now - exileAt > 3000) exiled = false;
        gains.removeIf(g -> now - g[0] > 1600);
        // A live board lapses 15 s after the last update, and a final board 12 s after it was
        // shown.
        if (scoreOn && scoreKind == 0 && now - scoreAt > 15000) scoreOn = false;
        if (scoreOn && scoreKind == 1 && now - scoreFinalAt > 12000) scoreOn = false;
    }

    private static void pop(String text, int color, long now) {
        popText = text;
        popColor = color;
        popAt = now;
    }

    /**
     * The packet is dropped silently if the channel cannot send, or if anything is thrown while
     * sending.
     */
    private static void send(PokeMiniInputPacket p) {
        try {
            if (ClientPlayNetworking.canSend(PokeMiniInputPacket.TYPE)) ClientPlayNetworking.send(p);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Score, HUD and chat-lock handlers defer their work to the client thread through execute.
     * Joining and disconnecting reset the layout and the chat lock, but not the fight state
     * cleared by reset.
     */
    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(PokeScorePacket.TYPE,
                (p, ctx) -> ctx.client().execute(() -> score(p)));
        // accepted and ignored
        ClientPlayNetworking.registerGlobalReceiver(PokeV12Packet.TYPE, (p, c) -> { });
        ClientPlayNetworking.registerGlobalReceiver(PokeV13Packet.TYPE, (p, c) -> { });
        ClientPlayNetworking.registerGlobalReceiver(PokeV14Packet.TYPE, (p, c) -> { });
        ClientPlayNetworking.registerGlobalReceiver(PokeV15Packet.TYPE, (p, c) -> { });
        ClientPlayNetworking.registerGlobalReceiver(PokeHudPacket.TYPE,
                (p, ctx) -> ctx.client().execute(() -> layout(p)));
        ClientPlayNetworking.registerGlobalReceiver(ChatLockPacket.TYPE,
                (p, ctx) -> ctx.client().execute(() -> ChatLock.set(p.hide(), p.lockTyping())));
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            resetLayout();
            ChatLock.reset();
        });
        // Joining a session resets as well.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            resetLayout();
            ChatLock.reset();
        });
    }

    private static void layout(PokeHudPacket p) {
        hudAnchor = p.anchor() == null ? "" : p.anchor().toLowerCase(Locale.ROOT);
        hudX = p.x();
        hudY = p.y();
        // The scale is clamped to 0.3..3, so 5 becomes 3. The anchor is lowercased with the root
        // locale so that comparisons do not depend on the user's locale.
        hudScale = Math.max(0.3f, Math.min(3f, p.scale()));
        hudVisible = p.visible();
    }

    /** Back to the default layout. */
    static void resetLayout() {
        hudAnchor = "";
        hudX = 0;
        hudY = 0;
        hudScale = 1f;
        hudVisible = true;
    }

    /**
     * Clears the fight state and the lane, then PokeRealmClient. The score fields other than
     * scoreOn, and the HUD layout, are left as they are.
     */
    static void reset() {
        lane = false;
        rings.clear();
        chained.clear();
        chainBoss.clear();
        glyphs.clear();
        wardBoss.clear();
        wardUntil.clear();
        exiled = false;
        exileEndAt = 0;
        scoreOn = false;
        gains.clear();
        laneEndAt = 0;
        PokeRealmClient.reset();
    }

    /** One expanding ring. */
    @Environment(EnvType.CLIENT)
    static final class Ring {
        int boss, id, type;
        boolean big;
        class_243 center;
        float speed, maxR, thick;
        long start;

        /**
         * Grows linearly with elapsed time: speed in units per second times the seconds since
         * start.
         */
        float radius(long now) {
            return (now - start) / 1000f * speed;
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Glyph {
        /**
         * marked is a row-major grid of side 2N+1, decoded by op 19; det is the absolute time used
         * by tick for removal.
         */
        int boss, id, N;
        float cell;
        class_243 c;
        boolean[] marked;
        long start, det;
    }
}
