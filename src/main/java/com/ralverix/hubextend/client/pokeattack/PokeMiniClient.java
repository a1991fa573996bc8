/*
 * Receives mini-game packets on the client and keeps their state in static fields: prompts, combo
 * key sequences, clash and group mash bars, per-entity marks and a sky tint level. Packet handling
 * is handed to the client thread through execute, so apply, the tick handlers and the HUD callback
 * all work on the same fields from one thread. On each tick, startTick swallows key presses while
 * a game runs, and endTick sends batched mash input, expires timers and eases the tint. poll,
 * called from endTick and from every HUD frame, turns rising key edges into answer or mash
 * packets. PokeRiteClient is consulted first for packets, ends and several mark types, and its
 * lane flag switches off prompt handling.
 */
package com.ralverix.hubextend.client.pokeattack;

import com.ralverix.customhalloween.packets.pokeattack.PokeMiniInputPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPacket;
import com.ralverix.customhalloween.packets.pokeattack.PokeMiniPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/** Client side: receives mini challenge state and drives the on-screen UI. */
@Environment(EnvType.CLIENT)
public final class PokeMiniClient {

    /**
     * Slot 6 in mapping resolves to field_1904, the use key; acceptLabel reads this slot, and
     * startTick reads the same field directly for prompt clicks.
     */
    static final int USE_KEY = 6; // the use key slot in mapping()

    /**
     * promptEntity is -1 when no prompt is open; promptKind selects the sound in apply, the range
     * in promptActive and the reach in promptInReach.
     */
    static int promptEntity = -1, promptKind;
    /**
     * Wall-clock expiry of the prompt in milliseconds; endTick sets promptEntity to -1 once it
     * passes.
     */
    static long promptUntil;

    /**
     * continuous is true when the combo start packet's a() is zero or negative, which leaves keys
     * and results empty.
     */
    static boolean combo, clash, group, continuous;
    /**
     * Update and end packets whose session differs from this one are ignored, so packets from an
     * earlier game cannot change the current one.
     */
    static int session, entity, kind, comboVictim = -1;
    /**
     * keys holds the key revealed at each step, with -1 until revealed; results holds 0 while
     * unresolved, -1 for a b() of 0, or the server's code otherwise.
     */
    static int[] keys = new int[0], results = new int[0];
    /**
     * index is -1 before the first key packet and after reset.
     */
    static int index = -1, curKey = -1, curResult;
    /**
     * onPress accepts an answer only between keyStart and keyStart plus keyWindowMs plus 400 ms;
     * comboStart feeds the 40 second timeout in endTick.
     */
    static long keyStart, keyWindowMs, comboStart, introMs;
    /**
     * Locked at combo start, after an answer is sent and when a result arrives; only a key packet
     * (op 3) unlocks it, so each step takes one answer.
     */
    static boolean keyLocked;
    static int hits;
    /**
     * skyLevel chases skyTarget in endTick and is what skyTint returns.
     */
    static float total, skyTarget, skyLevel;
    /**
     * After this time endTick eases the tint back toward 0 whatever skyTarget holds.
     */
    static long skyUntil;
    static long feedbackAt, hitAt;
    static int feedback;
    /**
     * progNeeded is forced to at least 1 when op 8 sets it, so progValue / progNeeded cannot
     * divide by zero.
     */
    static int progNeeded, progTicksLeft, progTotalTicks, progHelpers;
    static float progShown, progValue;
    /**
     * progBumpAt is stamped only when an op 8 packet raises progValue.
     */
    static long progAt, progBumpAt;

    /** Smoothed 0..1 sky tint level. */
    public static float skyTint() { return skyLevel; }

    static float clashTarget, clashShown, groupTarget, groupShown;
    /**
     * The max tick counts are clamped to at least 1, while the ticks-left fields keep the raw
     * packet value.
     */
    static int clashTicksLeft, clashMaxTicks, groupTicksLeft, groupMaxTicks, groupPlayers;
    static long clashStart, groupStart, groupAt;
    static long lastPress, lastMashSend; // mash inputs coalesce into bursts
    /**
     * Mash presses not yet sent; endTick sends at most 10 per packet and then zeroes it.
     */
    static int pendingMash;

    /**
     * The kind 1 mark: a single entity with its own expiry, separate from jmarks.
     */
    static int markEntity = -1, markPokemon = -1;
    static long markUntil;

    // per-entity marks, optionally locked at an anchor position
    @Environment(EnvType.CLIENT)
    static final class JMark {
        /**
         * type is the packet's b() (2, 3 or 4); pokemon is the first data entry or -1.
         */
        int type, pokemon;
        /**
         * start is set only when the mark is created or its type changes, so refreshes keep the
         * original start time.
         */
        long start, until;
        /**
         * The magnitude of value(); its sign becomes locked.
         */
        float radius;
        boolean locked;
        /**
         * Anchor taken from packet data in hundredths, or from the local player's position.
         */
        net.minecraft.class_243 lockPos;
    }

    /**
     * Keyed by entity id; endTick drops entries past their until time, and disconnect clears the
     * map.
     */
    static final java.util.Map<Integer, JMark> jmarks = new java.util.HashMap<>();

    /**
     * Summary of the last finished game: endKind is 1 for combo, 2 for clash, 3 for group and 0
     * when no mode was active.
     */
    static int endKind, endGame, endResult, endHits;
    static float endValue;
    /**
     * Left at 0 when the end packet's a() is 2 or no mode was active, otherwise the time the game
     * ended.
     */
    static long endAt;
    private PokeMiniClient() {}

    /**
     * Wires packet types, the receiver, both tick events, the HUD and world render hooks and the
     * disconnect cleanup.
     */
    public static void register() {
        PokeMiniPackets.registerTypes();
        // execute moves apply onto the client thread, so it never races the tick and render code
        // that read the same static fields.
        ClientPlayNetworking.registerGlobalReceiver(PokeMiniPacket.TYPE,
                (payload, context) -> context.client().execute(() -> apply(payload)));

        ClientTickEvents.START_CLIENT_TICK.register(PokeMiniClient::startTick);
        ClientTickEvents.END_CLIENT_TICK.register(PokeMiniClient::endTick);

        // Polling on each HUD frame as well as on each tick catches key edges that fall between
        // ticks.
        HudRenderCallback.EVENT.register((g, delta) -> { poll(); PokeMiniHud.render(g); });
        WorldRenderEvents.AFTER_ENTITIES.register(PokeMiniHud::renderWorld);
        PokeRiteClient.register();

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            reset();
            PokeRiteClient.reset();
            jmarks.clear();
            // Setting skyLevel as well as skyTarget removes the tint at once instead of letting it
            // fade.
            skyTarget = 0;
            skyLevel = 0;
        });
    }

    /**
     * Dispatches on op(): some cases start a mode, others update it only while the mode flag is
     * set and the session matches, and the rest handle prompts, sky and marks. Counts multiplied
     * by 50 become milliseconds, so an a() of 40 gives 2000 ms.
     */
    private static void apply(PokeMiniPacket p) {
        long now = System.currentTimeMillis();
        // If PokeRiteClient claims the packet, none of the cases below run.
        if (PokeRiteClient.apply(p)) return;
        switch (p.op()) {
            case 1 -> {
                // A zero or negative a() closes the prompt only if it names the current entity, so
                // a close for another entity is ignored.
                if (p.a() > 0) {
                    // The sound plays only for a new entity or kind, or after the old prompt
                    // expired, so refreshes are silent.
                    boolean fresh = promptEntity != p.entity() || promptKind != p.b() || now > promptUntil;
                    promptEntity = p.entity();
                    promptKind = p.b();
                    promptUntil = now + (long) p.a() * 50L;
                    if (fresh) sound(p.b() == 3 ? "block.note_block.bell" : "block.note_block.pling", p.b() == 3 ? 0.8F : 1.6F, 0.6F);
                } else if (promptEntity == p.entity()) promptEntity = -1;
            }
            case 2 -> {
                combo = true; clash = false;
                session = p.session(); entity = p.entity();
                // kind and comboVictim fall back to 0 and -1 when data is null or too short.
                kind = p.data() != null && p.data().length > 0 ? p.data()[0] : 0;
                comboVictim = p.data() != null && p.data().length > 1 ? p.data()[1] : -1;
                continuous = p.a() <= 0;
                // The step count is clamped to 1..16, so an a() of 20 gives 16 steps and an a() of
                // 0 gives an empty continuous combo.
                keys = new int[continuous ? 0 : Math.max(1, Math.min(16, p.a()))];
                java.util.Arrays.fill(keys, -1);
                results = new int[keys.length];
                // keyLocked starts true so presses before the first key packet are ignored.
                index = -1; curKey = -1; curResult = 0; hits = 0; total = 0; keyLocked = true;
                comboStart = now; introMs = (long) p.b() * 50L; promptEntity = -1; endAt = 0; feedbackAt = 0;
                // snapshot records keys already held, so holding a key at start does not count as
                // a press.
                progNeeded = 0; progShown = progValue = 0; progHelpers = 0; snapshot();
                switch (kind) {
                    case 1 -> sound("block.enchantment_table.use", 1.2F, 0.8F);
                    case 2 -> sound("entity.warden.heartbeat", 1.0F, 1.0F);
                    case 3 -> sound("item.armor.equip_chain", 0.9F, 0.8F);
                    case 4 -> sound("block.chain.place", 0.6F, 1.0F);
                    case 5 -> sound("item.armor.equip_chain", 1.0F, 0.8F);
                    case 6 -> sound("block.amethyst_block.resonate", 0.8F, 1.0F);
                    case 7 -> sound("block.portal.trigger", 1.8F, 0.4F);
                    default -> sound("block.beacon.power_select", 1.8F, 0.7F);
                }
            }
            case 3 -> {
                if (!combo || p.session() != session) return;
                index = p.a(); curKey = p.data() != null && p.data().length > 0 ? p.data()[0] : -1;
                // The bounds check matters for continuous combos, whose arrays are empty while
                // index still advances.
                curResult = 0; if (index >= 0 && index < keys.length) keys[index] = curKey;
                keyStart = now; keyWindowMs = (long) p.b() * 50L; keyLocked = false; snapshot();
                // Fixed combos rise 0.06 per step, so index 5 plays at 1.6; continuous combos pick
                // a random pitch from 1.25 up to 1.55.
                float pitch = continuous ? 1.25F + (float) Math.random() * 0.3F : 1.3F + 0.06F * index;
                sound(kind == 1 ? "block.amethyst_block.resonate" : "block.note_block.hat", pitch, 0.5F);
            }
            case 4 -> {
                if (!combo || p.session() != session) return;
                // A b() of 0 is stored as -1 so that 0 in results keeps meaning unresolved.
                int i = p.a(); int r = p.b() == 0 ? -1 : p.b();
                if (i >= 0 && i < results.length) results[i] = r;
                // curResult follows only the current step; results for other steps go only into
                // the array.
                if (i == index) curResult = r;
                feedback = p.b(); feedbackAt = now;
                keyLocked = true;
                if (p.b() > 0) {
                    hits++;
                    total += p.value();
                    hitAt = now;
                    if (kind == 1) {
                        // The chime climbs with the step, capped at 8: step 3 plays at 1.26 and
                        // any step from 8 up at 1.86.
                        sound("block.amethyst_block.chime", 0.9F + 0.12F * Math.min(8, i), 1.0F);
                    } else if (continuous) {
                        // Pitch tracks progress: progValue 3 of progNeeded 6 gives 0.9 + 0.25 =
                        // 1.15.
                        sound("entity.experience_orb.pickup", 0.9F + 0.5F * (progNeeded > 0 ? progValue / progNeeded : 0), 0.6F);
                    } else {
                        sound(p.b() == 2 ? "entity.experience_orb.pickup" : "block.note_block.pling", p.b() == 2 ? 1.5F : 1.1F + 0.08F * i, 0.8F);
                    }
                } else {
                    sound("block.note_block.bass", 0.6F, 1.0F);
                }
            }
            case 5 -> {
                clash = true; combo = false; session = p.session(); entity = p.entity();
                // clashMaxTicks is at least 1 while clashTicksLeft keeps the raw value.
                clashMaxTicks = Math.max(1, p.a()); clashTicksLeft = p.a(); clashTarget = 0; clashShown = 0;
                // pendingMash is cleared so presses from an earlier game are not sent for this
                // one.
                clashStart = now; pendingMash = 0; promptEntity = -1; endAt = 0; snapshot();
                sound("block.anvil.land", 1.4F, 0.6F);
            }
            case 6 -> {
                if (!clash || p.session() != session) return;
                clashTarget = p.value(); clashTicksLeft = p.a();
            }
            case 7 -> {
                // PokeRiteClient handles the end first; keys are released on both paths.
                if (PokeRiteClient.end(p)) { releaseKeys(); return; }
                // Only the session is checked, so an end is accepted with no mode active and then
                // records endKind 0.
                if (p.session() != session) return;
                // endKind prefers combo, then clash, then group, and must be read before the flags
                // are cleared.
                endKind = combo ? 1 : clash ? 2 : group ? 3 : 0;
                endGame = kind;
                combo = false; clash = false; group = false;
                // endAt stays 0 when a() is 2 or no mode was active; otherwise it is set to now.
                endResult = p.a(); endHits = p.b(); endValue = p.value(); endAt = (p.a() == 2 || endKind == 0) ? 0 : now;
                releaseKeys();
                if (p.a() == 1) sound("ui.toast.challenge_complete", 1.2F, 0.5F);
                else if (p.a() == 0 && endKind == 1 && endGame == 2) sound("entity.player.hurt_on_fire", 0.7F, 0.8F);
            }
            case 8 -> {
                if (!combo || p.session() != session) return;
                if (p.value() > progValue) progBumpAt = now;
                progNeeded = Math.max(1, p.b()); progValue = p.value();
                int[] d = p.data();
                // The timer fields change only when data has at least three entries; otherwise the
                // earlier timer values stay.
                if (d != null && d.length >= 3) { progTicksLeft = d[0]; progTotalTicks = Math.max(1, d[1]); progHelpers = d[2]; progAt = now; }
            }
            case 9 -> {
                group = true; combo = false; clash = false; session = p.session(); entity = p.entity();
                // groupPlayers is at least 1 here and in op 10.
                groupMaxTicks = Math.max(1, p.a()); groupTicksLeft = p.a(); groupPlayers = Math.max(1, p.b());
                groupShown = 0; groupTarget = 0; groupAt = now; groupStart = now; pendingMash = 0;
                promptEntity = -1; endAt = 0; snapshot();
                sound("entity.warden.sonic_charge", 0.8F, 0.7F);
            }
            case 10 -> {
                if (!group || p.session() != session) return;
                groupTarget = p.value(); groupTicksLeft = p.a(); groupPlayers = Math.max(1, p.b()); groupAt = now;
            }
            case 12 -> {
                // a() is read as a percentage and clamped, so 40 gives 0.4 and 150 gives 1.0.
                skyTarget = Math.max(0, Math.min(1, p.a() / 100F));
                // At least one 50 ms unit, so a b() of 0 still lasts 50 ms.
                skyUntil = now + (long) Math.max(1, p.b()) * 50L;
            }

            // --- marks ---
            case 11 -> {
                // Mark types 5 to 8 are handed to other clients and end here.
                if (p.b() == 5) { PokeRiteClient.mark(p); return; }
                if (p.b() == 6) { PokeRiteClient.ward(p); return; }
                if (p.b() == 7) { com.ralverix.hubextend.client.pokeattack.PokeRealmClient.tether(p); return; }
                if (p.b() == 8) { com.ralverix.hubextend.client.pokeattack.PokeTimeClient.prison(p); return; }
                if (p.b() == 2 || p.b() == 3 || p.b() == 4) {
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    // me is true when the mark is on the local player; it gates the lock sound,
                    // the open sounds and the position fallback.
                    boolean me = mc.field_1724 != null && mc.field_1724.method_5628() == p.entity();
                    // A zero or negative a() removes the mark.
                    if (p.a() <= 0) { jmarks.remove(p.entity()); return; }
                    JMark m = jmarks.get(p.entity());
                    // A change of type counts as a new mark, replacing the object and restarting
                    // start.
                    boolean fresh = m == null || m.type != p.b();
                    if (fresh) { m = new JMark(); m.start = now; jmarks.put(p.entity(), m); }
                    m.type = p.b();
                    m.pokemon = p.data() != null && p.data().length > 0 ? p.data()[0] : -1;
                    m.until = now + (long) p.a() * 50L;
                    m.radius = Math.abs(p.value()); // negative value = locked at an anchor
                    boolean locked = p.value() < 0;
                    // Anchor coordinates arrive in hundredths, so 12345 becomes 123.45.
                    if (locked && p.data() != null && p.data().length >= 4)
                        m.lockPos = new net.minecraft.class_243(p.data()[1] / 100.0, p.data()[2] / 100.0, p.data()[3] / 100.0);
                    else if (locked && m.lockPos == null && me && mc.field_1724 != null) m.lockPos = mc.field_1724.method_19538();
                    // The charge sound plays only when an own mark goes from unlocked to locked.
                    if (locked && !m.locked && me) sound("block.respawn_anchor.charge", 1.0F, 0.9F);
                    m.locked = locked;
                    if (fresh && me) {
                        sound(m.type == 2 ? "block.bell.use" : "block.note_block.bell", 1.2F, m.type == 2 ? 0.7F : 0.5F);
                        sound("entity.evoker.cast_spell", 0.9F, 0.8F);
                    }
                } else if (p.b() == 1) {
                    if (p.a() > 0) {
                        boolean fresh = markEntity != p.entity() || now > markUntil;
                        markEntity = p.entity();
                        markPokemon = p.data() != null && p.data().length > 0 ? p.data()[0] : -1;
                        markUntil = now + (long) p.a() * 50L;
                        // The fangs sound plays only when the mark is on someone else or there is
                        // no player.
                        if (fresh && (net.minecraft.class_310.method_1551().field_1724 == null
                                || net.minecraft.class_310.method_1551().field_1724.method_5628() != markEntity)) {
                            sound("entity.evoker_fangs.attack", 0.8F, 0.5F);
                        }
                    } else if (markEntity == p.entity()) markEntity = -1;
                }
            }
            default -> {
            }
        }
    }

    // ---- client tick start: prompt opening and key suppression during games
    private static void startTick(net.minecraft.class_310 mc) {
        if (mc.field_1724 == null) return;
        // With no game and no lane active, the only job is opening prompts.
        if (!combo && !clash && !group && !PokeRiteClient.lane) {
            // a use-click on a looked-at prompt asks the server to open it
            if (mc.field_1755 == null && promptActive(mc) && lookingAtPrompt(mc)) {
                net.minecraft.class_304 use = mc.field_1690.field_1904;
                boolean clicked = false;
                while (use.method_1436()) clicked = true;
                if (clicked) {
                    // Clearing the key's held state stops vanilla use from acting on the same
                    // click.
                    use.method_23481(false);
                    send(new PokeMiniInputPacket(1, 0, promptEntity, 0));
                    sound("ui.button.click", 1.3F, 0.4F);
                }
            }
            return;
        }
        // During a game, slots 0 to 7 are cleared and drained each tick so their normal actions do
        // not fire.
        for (int i = 0; i < 8; i++) {
            // slots 0-3 stay live during kind 5 combos
            if (combo && kind == 5 && i < 4 && !PokeRiteClient.lane) continue;
            net.minecraft.class_304 km = mapping(mc.field_1690, i);
            km.method_23481(false);
            while (km.method_1436()) { /* drain clicks */ }
        }
    }

    // ---- client tick end: mash sending, timeouts, expiry, sky easing
    private static void endTick(net.minecraft.class_310 mc) {
        // Losing the player or world ends any game, prompt and lane.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            if (combo || clash || group || promptEntity >= 0) reset();
            if (PokeRiteClient.lane) PokeRiteClient.reset();
            return;
        }
        PokeRiteClient.tick();
        long now = System.currentTimeMillis();

        // Expired prompts are dropped here as well as being refused by promptActive.
        if (promptEntity >= 0 && now > promptUntil) promptEntity = -1;

        poll();
        // Mash presses go out at most once every 50 ms, at most 10 per packet.
        if ((clash || group) && pendingMash > 0 && now - lastMashSend >= 50) {
            send(new PokeMiniInputPacket(3, session, Math.min(10, pendingMash), 0));
            pendingMash = 0; lastMashSend = now;
        }
        // Timeouts end a mode locally if no end packet arrives: 40 s for combos, 20 s for clash
        // and group.
        if (combo && now - comboStart > 40_000) reset();
        if (clash && now - clashStart > 20_000) reset();
        if (group && now - groupStart > 20_000) reset();
        if (markEntity >= 0 && now > markUntil) markEntity = -1;
        if (!jmarks.isEmpty()) jmarks.values().removeIf(m -> now > m.until);
        float want = now > skyUntil ? 0 : skyTarget;
        // Each tick closes 4.5% of the gap, so going from 0 to 1 the first tick gives 0.045.
        skyLevel += (want - skyLevel) * 0.045F; // eased in / out
        // Snapping within 0.002 lets the level reach the target exactly.
        if (Math.abs(want - skyLevel) < 0.002F) skyLevel = want;
    }

    /**
     * True only before expiry, when the entity is found, passes method_5805, and is closer than 9
     * blocks for kind 0 or 13 for other kinds.
     */
    static boolean promptActive(net.minecraft.class_310 mc) {
        if (promptEntity < 0 || mc.field_1687 == null || mc.field_1724 == null
                || System.currentTimeMillis() > promptUntil) return false;
        net.minecraft.class_1297 e = mc.field_1687.method_8469(promptEntity);
        double range = promptKind == 0 ? 9.0 : 13.0;
        return e != null && e.method_5805() && mc.field_1724.method_5739(e) < range;
    }

    /**
     * Accepts the entity in field_1692 at once; otherwise it must be within promptInReach and pass
     * the 0.82 threshold below.
     */
    private static boolean lookingAtPrompt(net.minecraft.class_310 mc) {
        net.minecraft.class_1297 e = mc.field_1687.method_8469(promptEntity);
        if (e == null) return false;
        if (mc.field_1692 == e) return true; // vanilla crosshair already on it
        if (!promptInReach(mc, e)) return false; // far prompts must be aimed at, not caught roaming
        // otherwise require a TIGHT aim cone: a loosely-grazing crosshair across
        // a large entity must not register as "looking and opening"
        net.minecraft.class_243 eye = mc.field_1724.method_33571();
        net.minecraft.class_243 to = e.method_5829().method_1005().method_1020(eye);
        // An offset this short has no usable direction, so it counts as looking.
        if (to.method_1027() < 1.0E-4) return true;
        return mc.field_1724.method_5828(1.0F).method_1026(to.method_1029()) > 0.82;
    }

    /** A prompt registers as looked-at/openable only while the player is actually
     *  CLOSE enough — so a prompt left open on something far away does nothing.
     *  Some prompt kinds scale the allowance with the entity's hitbox width. */
    static boolean promptInReach(net.minecraft.class_310 mc, net.minecraft.class_1297 e) {
        // Reach is 5.5 for kind 0, 6.8 for kinds 5 and 7, 6.4 for kind 8 and 4.4 for kind 6; other
        // kinds get 6.0 plus half the width, so a width of 4 gives 8.0.
        if (e == null || mc.field_1724 == null) return false;
        double reach = promptKind == 0 ? 5.5
                : promptKind == 5 || promptKind == 7 ? 6.8
                : promptKind == 8 ? 6.4
                : promptKind == 6 ? 4.4
                : 6.0 + e.method_17681() * 0.5;
        return mc.field_1724.method_5739(e) <= reach;
    }

    // ---- local input polling (rising edges -> packets)
    private static final boolean[] PREV = new boolean[8];

    static void poll() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        PokeRiteClient.poll();
        // With no mode active, no player or field_1755 set, PREV is not updated; snapshot at each
        // start puts it back in step.
        if (!(combo || clash || group) || mc.field_1724 == null || mc.field_1755 != null) return;
        for (int i = 0; i < 8; i++) {
            boolean down = physicallyDown(mc, i);
            if (down && !PREV[i]) onPress(i);
            PREV[i] = down;
        }
    }

    private static void snapshot() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        for (int i = 0; i < 8; i++) PREV[i] = mc.field_1724 != null && physicallyDown(mc, i);
    }

    private static void onPress(int k) {
        long now = System.currentTimeMillis();
        if (combo && kind == 5 && k < 4) return; // slots 0-3 are not answers in kind 5
        // The 400 ms grace extends the window, so with keyWindowMs of 1000 an answer counts up to
        // 1400 ms after the key.
        if (combo && index >= 0 && !keyLocked && now < keyStart + keyWindowMs + 400L) {
            keyLocked = true;
            // Sends op 2 with the step index and the pressed slot, then locks until the next key.
            send(new PokeMiniInputPacket(2, session, index, k));
            sound("ui.button.click", 1.6F, 0.35F);
        } else if ((clash || group) && (k == 4 || k == 5)) {
            // mash press; sent in batches from endTick
            pendingMash++;
            lastPress = now;
        }
    }

    /** The vanilla key mapping for input slot i. */
    static net.minecraft.class_304 mapping(net.minecraft.class_315 o, int i) {
        // Slot 7 and any other unlisted number fall back to field_1832.
        return switch (i) {
            case 0 -> o.field_1894;
            case 1 -> o.field_1913;
            case 2 -> o.field_1881;
            case 3 -> o.field_1849;
            case 4 -> o.field_1903;
            case 5 -> o.field_1886;
            case USE_KEY -> o.field_1904;  // use
            default -> o.field_1832;
        };
    }

    /** Whether the key bound to slot i is currently held down. */
    static boolean physicallyDownPublic(net.minecraft.class_310 mc, int i) { return physicallyDown(mc, i); }

    /**
     * Reads the bound device input rather than the mapping's flag, so clearing mappings in
     * startTick does not hide presses from poll.
     */
    private static boolean physicallyDown(net.minecraft.class_310 mc, int i) {
        try {
            net.minecraft.class_3675.class_306 key =
                    net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.getBoundKeyOf(mapping(mc.field_1690, i));
            // A null key, or one equal to field_16237, counts as not held.
            if (key == null || key.equals(net.minecraft.class_3675.field_16237)) return false;
            long win = mc.method_22683().method_4490();
            if (key.method_1442() == net.minecraft.class_3675.class_307.field_1672) {
                return org.lwjgl.glfw.GLFW.glfwGetMouseButton(win, key.method_1444()) == 1;
            }
            return net.minecraft.class_3675.method_15987(win, key.method_1444());
        } catch (Throwable t) { return false; }
    }

    /** Current MC-bound key label for a slot (updates with rebinds). */
    static String label(int i) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        return keyName(mapping(mc.field_1690, i));
    }

    /** Mouse button (0/1) if slot i is bound to one, else -1. */
    static int mouseButton(int i) {
        try {
            net.minecraft.class_3675.class_306 key =
                    net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.getBoundKeyOf(mapping(net.minecraft.class_310.method_1551().field_1690, i));
            if (key == null || key.method_1442() != net.minecraft.class_3675.class_307.field_1672) return -1;
            return key.method_1444() == 0 || key.method_1444() == 1 ? key.method_1444() : -1;
        } catch (Throwable e) { return -1; }
    }

    /** Label of the use key, shown on accept prompts. */
    static String acceptLabel() { return label(USE_KEY); }

    static String keyName(net.minecraft.class_304 km) {
        try {
            net.minecraft.class_3675.class_306 key =
                    net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.getBoundKeyOf(km);
            // Mouse bindings get fixed names; other keys use the mapping's text, upper-cased and
            // cut to 10 characters.
            if (key.method_1442() == net.minecraft.class_3675.class_307.field_1672) {
                return switch (key.method_1444()) {
                    case 0 -> "L-CLICK";
                    case 1 -> "R-CLICK";
                    case 2 -> "WHEEL";
                    default -> "BUTTON " + (key.method_1444() + 1);
                };
            }
            String s = km.method_16007().getString().toUpperCase(java.util.Locale.ROOT);
            return s.length() > 10 ? s.substring(0, 10) : s;
        } catch (Throwable t) { return "?"; }
    }

    // ---- helpers
    private static void send(PokeMiniInputPacket p) {
        // Sends only when the server accepts the channel; failures are swallowed.
        try { if (ClientPlayNetworking.canSend(PokeMiniInputPacket.TYPE)) ClientPlayNetworking.send(p); }
        catch (Throwable ignored) { }
    }

    static void sound(String id, float pitch, float volume) {
        try {
            // The id always uses the minecraft namespace; a failure only means no sound.
            net.minecraft.class_3414 se = net.minecraft.class_3414.method_47908(
                    net.minecraft.class_2960.method_60655("minecraft", id));
            net.minecraft.class_310.method_1551().method_1483()
                    .method_4873(net.minecraft.class_1109.method_4757(se, pitch, volume));
        } catch (Throwable ignored) { }
    }

    private static void releaseKeys() {
        try { net.minecraft.class_304.method_1424(); } catch (Throwable ignored) { }
    }

    /**
     * Clears mode flags, the kind 1 mark, the prompt, the step index, endAt and pending mashes;
     * jmarks and the tint are left alone and are cleared on disconnect.
     */
    static void reset() {
        // Keys are released only if a mode was active.
        if (combo || clash || group) releaseKeys();
        combo = clash = group = false;
        markEntity = -1;
        promptEntity = -1; index = -1; endAt = 0; pendingMash = 0;
    }
}
