/*
 * Keeps the client's view of a Hunger Games match and sends the player's key presses back to the
 * server. Hunger packets arrive on the network thread and are passed to the client thread. There
 * apply dispatches them by op code into the static fields that the HUD, world, bag and cinematic
 * classes read. Each client tick drains key presses: while spectating they page between targets,
 * out of form they throw the form ball, and in form hotbar keys become op 1 input packets.
 * Disconnect, or an op 1 packet that ends the game, calls reset, which clears match state and
 * stops the cinematics and overlays listed there.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.packets.hunger.HungerInputPacket;
import com.ralverix.hubextend.packets.hunger.HungerPacket;
import com.ralverix.hubextend.packets.hunger.HungerPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Client state, HUD feed and input for the Hunger Games forms, driven by the
 * server's hunger packets.
 */
@Environment(EnvType.CLIENT)
public final class HungerClient {
    /**
     * inGame is set by many ops and cleared only by reset. form is set by ops 2 and 3 and cleared
     * by op 4 or reset.
     */
    static boolean inGame, form;
    /**
     * Wall-clock ms when the form began. It is pushed to the end of a running link shot, and
     * scanBag copies it into the bag model.
     */
    static long formAt;
    static String name = "";
    static int color = 0xFFFFFF;
    /**
     * Index 3 is the ultimate. Op 2 compares the incoming extra 6, which fills this slot, against
     * the old value to detect an evolution.
     */
    static final String[] moveNames = {"", "", "", ""};
    static final String[] moveTypes = {"normal", "normal", "normal", "normal"};
    /**
     * Only the three ordinary moves have descriptions, taken from extras 12..14.
     */
    static final String[] moveDescs = {"", "", ""};
    /**
     * Replaced on every op 2 through item(), so the entries always hold a usable icon.
     */
    static final class_1799[] icons = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};
    /**
     * hp and maxHp arrive in tenths, so a()=235 gives 23.5. maxHp stays at least 1 so ratios never
     * divide by zero. -1 marks shownHp and lagHp as unset; op 2 and reset put them back there.
     */
    static float hp, maxHp = 1, ult, shownHp = -1, lagHp = -1, shownUlt;
    static long lagHpAt;
    static int status;
    /**
     * Remaining and total cooldown of moves 0..2 in server ticks, as of stateAtNs. cdTotal is kept
     * at least 1.
     */
    static final int[] cdLeft = new int[3], cdTotal = new int[3];
    /**
     * nanoTime of the last stats packet; cooldownLeft counts down from here, so it needs no
     * per-tick update.
     */
    static long stateAtNs;
    /**
     * casting is data slot 7 of the stats packet, and -1 when the slot is absent.
     */
    static int casting = -1, shield;
    static String boss = "";
    static int bossDist = -1, bossAngle, bossHp, kills, alive;
    /**
     * Per-slot time of the last op 6 flash for that move slot.
     */
    static final long[] flashAt = new long[4];
    /**
     * Edge flag, so ultReadyAt is stamped only when the ready bit turns on, not on every packet.
     */
    static boolean ultReadyShown;
    static long ultReadyAt;
    // evolution progress from the stats packet: stage, stage count, xp, lock mask
    static int stage, stages = 1, lockMask;
    static float xp;
    static boolean evolving;
    static String stageName = "", nextName = "", finalName = "";
    static long evolvedAt;
    // tame countdown and ultimate lock, from the stats packet
    static int tameLeft = -1, ultLock, ultLockTotal = 1;
    /** bag model + slot icon cache, filled by the inventory scan */
    static final HungerBag.Model bag = new HungerBag.Model();
    /**
     * One cached icon per bag kind, indexed like HungerBag.ORDER. An entry is replaced only when
     * the found stack differs from it.
     */
    static final class_1799[] bagIcons = new class_1799[HungerBag.ORDER.length];
    /** server build from the state packet; below 6 the server counts as outdated */
    static int serverBuild = -1;
    static long gameAt;
    /**
     * Makes the outdated-server warning appear once per connection. reset leaves it alone and only
     * disconnect clears it.
     */
    private static boolean warnedOld;
    static String toast = "";
    static long toastAt;
    /**
     * -1 means no target. Op 7 sets it, and op 8 updates only while its id matches.
     */
    static int targetId = -1;
    static String targetName = "", targetOwner = "";
    /**
     * Health values arrive in tenths. targetMax stays at least 0.1, and targetShown and targetLag
     * at -1 mean the bar restarts.
     */
    static float targetHp, targetMax = 1, targetShown = -1, targetLag = -1;
    static int targetColor = 0xFFFFFF;
    /**
     * Bit 16, set by op 8, forces targetHp to 0.
     */
    static int targetFlags;
    static long targetAt;
    /** last hit on the displayed target */
    static long targetHitAt;
    static long targetLagAt;
    static final List<Popup> popups = new ArrayList<>();
    /** op 10: uuid -> kind ("game" when no kind is given) */
    static final Map<UUID, String> bars = new LinkedHashMap<>();
    // extra key bind for the Poke Ball; hotbar key 4 does the same
    private static class_304 recallKey;
    /**
     * Shared by the pressBall throttle and the recallHold fade. In-form presses of key 4 also set
     * it, without the throttle.
     */
    private static long ballPressAt;
    /** inventory slot of the form ball, or -1 */
    static int ballSlot = -1;
    static String ballName = "";
    static int ballColor = 0xFFFFFF;
    /**
     * Throttles spectator paging to one request per 180 ms.
     */
    private static long specClickAt;

    private HungerClient() {
    }

    /**
     * Call once during client setup: packet types are registered before the receiver that depends
     * on them. Every hook catches Throwable, so a bad packet is logged and a render failure is
     * skipped without breaking the client.
     */
    public static void register() {
        HungerPackets.registerTypes();
        recallKey = KeyBindingHelper.registerKeyBinding(new class_304("HubExtend: Hunger Games - Poke Ball (in / out, like key 4)", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), "HubExtend"));
        // The receiver runs off the client thread. execute moves apply onto it, so the static
        // state is only written there.
        ClientPlayNetworking.registerGlobalReceiver(HungerPacket.TYPE, (packet, context) -> context.client().execute(() -> {
            try {
                apply(packet);
            } catch (Throwable t) {
                System.err.println("[HubExtend] hunger: " + t);
            }
        }));
        ClientTickEvents.START_CLIENT_TICK.register(HungerClient::startTick);
        HudRenderCallback.EVENT.register((g, delta) -> {
            try {
                HungerHud.render(g);
            } catch (Throwable ignored) {
            }
        });
        // The two try blocks are separate, so a failed head snapshot doesn't skip the world
        // render.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            try {
                if (inGame)
                    HungerHeads.snapshot(ctx.camera(), class_310.method_1551().method_60646().method_60637(false));
            } catch (Throwable ignored) {
            }
            try {
                HungerWorld.render(ctx);
            } catch (Throwable ignored) {
            }
        });
        // serverBuild and warnedOld are cleared only here, so a game ending on the same server
        // does not repeat the warning.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            reset();
            serverBuild = -1;
            warnedOld = false;
        });
    }

    /** true while the player is in a form */
    public static boolean active() {
        return form;
    }

    /** the vanilla hotbar is also hidden while spectating */
    public static boolean hidesHotbar() {
        return form || HungerSpec.active();
    }

    public static boolean hidesParty() {
        return inGame || form;
    }

    public static boolean cleanScreen() {
        return inGame;
    }

    public static boolean inGameNow() {
        return inGame;
    }

    /** the server's CustomMinigames build is older than 6 */
    static boolean serverOld() {
        // -1 means no state packet yet, so an unknown server is never flagged. Build 5 counts as
        // old, while 6 and above do not.
        return serverBuild >= 0 && serverBuild < 6;
    }

    /** any full-screen cinematic is playing */
    public static boolean cinematic() {
        return UltCine.hudTakeover() || KillCam.active() || EvoCine.hudTakeover()
                || LinkCine.hudTakeover() || HungerQte.active();
    }

    /** 1 right after a ball press, fading to 0 over 350 ms */
    static float recallHold() {
        // Example: 175 ms after a press gives 1 - 175/350 = 0.5. A negative gap, from the wall
        // clock moving back, gives 0.
        long e = System.currentTimeMillis() - ballPressAt;
        return e >= 0 && e <= 350 ? 1 - e / 350f : 0;
    }

    static String recallKeyName() {
        return "4";
    }

    /** drop all match-scoped client state: cinematics, overlays, caches */
    static void reset() {
        UltCine.stop();
        EvoCine.stop();
        LinkCine.stop();
        HungerSpec.stop();
        HungerFeed.clear();
        HungerHeads.clear();
        HungerQte.stop();
        CineGrade.reset();
        HungerBag.clear();
        bag.items.clear();
        HungerBounty.clear();
        bars.clear();
        ballPressAt = 0;
        ballSlot = -1;
        targetId = -1;
        targetAt = 0;
        popups.clear();
        KillCam.stop(false);
        inGame = false;
        form = false;
        name = "";
        boss = "";
        bossDist = -1;
        toast = "";
        shownHp = lagHp = -1;
        casting = -1;
        ultReadyShown = false;
        stage = 0;
        stages = 1;
        lockMask = 0;
        xp = 0;
        evolving = false;
        evolvedAt = 0;
        tameLeft = -1;
        ultLock = 0;
    }

    /**
     * Runs on the client thread. Each op writes only its own fields; ops 13–16 and 18 are handed
     * whole to their classes, and unknown ops are ignored.
     */
    private static void apply(HungerPacket p) {
        long now = System.currentTimeMillis();
        switch (p.op()) {
            case 1 -> {
                // a()==1 starts or continues a game. Any other value ends it through reset.
                inGame = p.a() == 1;
                if (!inGame) reset();
                else {
                    // A negative build is clamped to 0, which serverOld still treats as outdated.
                    serverBuild = Math.max(0, p.b());
                    gameAt = now;
                    // Answers the start with input op 5 carrying the value 6.
                    sendOp(5, 6);
                    // warn once when the server build is too old
                    if (serverOld() && !warnedOld) {
                        warnedOld = true;
                        var mc = class_310.method_1551();
                        if (mc.field_1724 != null)
                            mc.field_1724.method_7353(class_2561.method_43470("\u00a7c\u00a7l\u26a0 \u00a7cEl CustomMinigames del servidor est\u00e1 desactualizado \u00a77(build " + serverBuild + ", este HubExtend necesita 6)\u00a7c: sin \u00e9l no hay transferencia al Pok\u00e9mon y las ultis se cargan a golpes. \u00a77Pon el CustomMinigames nuevo en el servidor (con \u00e9l, \u00a7f/mg version\u00a77 muestra su build)."), false);
                    }
                }
            }
            case 2 -> {
                // The old form flag, ultimate name and stage are captured before they are
                // overwritten, for the evolution test below.
                boolean wasForm = form;
                String oldUlt = moveNames[3];
                int oldStage = stage;
                inGame = true;
                form = true;
                UltCine.stopMine();
                // old servers send no link shot: play a local one on entering the form
                if (!wasForm && serverOld() && !HungerSpec.active() && !LinkCine.recent(2500)) LinkCine.startLocal(p.a() & 0xffffff, p.text());
                // while a link shot holds the camera, the form starts when it ends
                formAt = LinkCine.camActive() ? Math.max(now, LinkCine.endAt()) : now;
                name = p.text() == null ? "" : p.text();
                // The stage is clamped to at least 0 and the stage count to at least 1.
                stage = Math.max(0, p.b());
                stages = Math.max(1, p.c());
                stageName = p.str(15, name);
                nextName = p.str(16, "");
                finalName = p.str(17, name);
                // evolved: already in form, higher stage, same ultimate
                if (wasForm && stage > oldStage && p.str(6, "").equals(oldUlt) && !HungerSpec.justSwitched()) evolvedAt = now;
                // The alpha byte is masked off, leaving plain RGB.
                color = p.a() & 0xffffff;
                // Extras 0..7 are name/icon pairs and 8..11 are types. For example, slot 2 reads
                // its name from 4, its icon from 5 and its type from 10.
                for (int i = 0; i < 4; i++) {
                    moveNames[i] = p.str(i * 2, "");
                    icons[i] = item(p.str(i * 2 + 1, ""));
                    moveTypes[i] = p.str(8 + i, "normal");
                }
                // extras 12..14: the server's move descriptions
                for (int i = 0; i < 3; i++)
                    moveDescs[i] = p.str(12 + i, "");
                // The displayed bars and the ready flag restart for the new form, and old flashes
                // are cleared.
                shownHp = -1;
                lagHp = -1;
                shownUlt = 0;
                ultReadyShown = false;
                Arrays.fill(flashAt, 0L);
            }
            case 3 -> {
                inGame = true;
                form = true;
                // The ultimate charge arrives per mille and is clamped to 0..1, so c=750 gives
                // 0.75.
                hp = p.a() / 10f;
                maxHp = Math.max(1, p.b() / 10f);
                ult = Math.max(0, Math.min(1, p.c() / 1000f));
                // Data layout: slot 0 is status, and move i keeps its left/total at 1+2i and 2+2i.
                // Move 1, for example, uses 3 and 4.
                status = p.at(0, 0);
                for (int i = 0; i < 3; i++) {
                    cdLeft[i] = p.at(1 + i * 2, 0);
                    cdTotal[i] = Math.max(1, p.at(2 + i * 2, 1));
                }
                stateAtNs = System.nanoTime();
                casting = p.at(7, -1);
                shield = p.at(8, 0);
                bossDist = p.at(9, -1);
                bossAngle = p.at(10, 0);
                bossHp = p.at(11, 0);
                kills = p.at(12, 0);
                alive = p.at(13, 0);
                // Evolution fields are read only when the server sent them; otherwise stage and
                // stages keep their old values.
                if (p.data().length > 14) {
                    stage = p.at(14, stage);
                    stages = Math.max(1, p.at(15, stages));
                    xp = Math.max(0, Math.min(1, p.at(16, 0) / 1000f));
                    lockMask = p.at(17, 0);
                }
                // Status bits: 0x8000 means evolving, 0x800 means the ultimate is ready, and
                // 0x2000 lets the ball key act in form.
                evolving = (status & 0x8000) != 0;
                // fields 18..20 are absent on older servers
                tameLeft = p.data().length > 18 ? p.at(18, -1) : -1;
                ultLock = p.data().length > 19 ? Math.max(0, p.at(19, 0)) : 0;
                ultLockTotal = p.data().length > 20 ? Math.max(1, p.at(20, 1)) : 1;
                boss = p.text() == null ? "" : p.text();
                // ultReadyAt is stamped only on the rising edge. A packet with the bit cleared
                // re-arms the flag.
                boolean ready = (status & 0x800) != 0;
                if (ready && !ultReadyShown) {
                    ultReadyShown = true;
                    ultReadyAt = now;
                } else if (!ready)
                    ultReadyShown = false;
            }
            case 4 -> {
                form = false;
                UltCine.stopMine();
                EvoCine.stop();
                LinkCine.stop();
            }
            case 5 -> {
                toast = p.text() == null ? "" : p.text();
                toastAt = now;
            }
            case 6 -> {
                int s = p.a();
                // Slots outside 0..3 are ignored, so a bad index can't overflow flashAt.
                if (s >= 0 && s < 4) flashAt[s] = now;
            }
            case 7 -> {
                inGame = true;
                float dmg = p.b() / 10f;
                int flags = p.c();
                // a new entity or a long gap restarts the bar animation
                if (targetId != p.a() || now - targetAt > 6000) targetShown = targetLag = -1;
                targetId = p.a();
                HungerHeads.targetId = p.a();
                HungerHeads.targetAt = now;
                targetName = p.text() == null ? "" : p.text();
                targetOwner = p.str(0, "");
                targetHp = p.at(0, 0) / 10f;
                // A missing max defaults to 10 tenths, which is 1.0.
                targetMax = Math.max(0.1f, p.at(1, 10) / 10f);
                targetColor = p.at(2, 0xFFFFFF) & 0xffffff;
                targetFlags = flags;
                targetAt = now;
                targetHitAt = now;
                // first sight starts from the health before this hit
                if (targetShown < 0) {
                    // Example: 8.0 hp left after a 3.5 hit with max 20 starts the bar at 11.5, so
                    // the first hit is still drawn. The start is capped at max.
                    targetShown = Math.min(targetMax, targetHp + dmg);
                    targetLag = targetShown;
                }
                var pop = new Popup();
                pop.entity = p.a();
                pop.dmg = dmg;
                pop.flags = flags;
                pop.at = now;
                // The seed gives each popup a fixed random offset of ±0.45 on x and z.
                pop.seed = (int) (Math.random() * Integer.MAX_VALUE);
                var r = new Random(pop.seed);
                pop.ox = (r.nextFloat() - .5f) * .9f;
                pop.oz = (r.nextFloat() - .5f) * .9f;
                var mc = class_310.method_1551();
                // If the entity is not loaded, x, y and z stay 0.
                var e = mc.field_1687 == null ? null : mc.field_1687.method_8469(p.a());
                if (e != null) {
                    pop.x = e.method_23317();
                    pop.y = e.method_23318() + e.method_17682();
                    pop.z = e.method_23321();
                }
                popups.add(pop);
                // At most 40 popups are kept; the oldest is dropped first.
                if (popups.size() > 40) popups.remove(0);
                HungerHud.hitSound(flags);
            }
            case 8 -> {
                // Updates for any entity other than the current target are ignored.
                if (p.a() == targetId) {
                    targetHp = p.b() / 10f;
                    targetMax = Math.max(0.1f, p.c() / 10f);
                    int f = p.at(0, 0);
                    if ((f & 16) != 0) {
                        targetFlags |= 16;
                        targetHp = 0;
                    }
                    // targetAt moves forward to no earlier than 3.5 s ago without counting as a
                    // new hit. An op 7 for this id within the next 2.5 s then keeps the bar
                    // animation.
                    targetAt = Math.max(targetAt, now - 3500);
                }
            }
            case 9 -> {
                inGame = true;
                LinkCine.stop();
                // Extras 0..2 are hundredths; 0xFF4B4B is the default color when extra 3 is
                // absent.
                KillCam.start(p.a(), p.b(), p.c(), p.text(), p.at(0, 0) / 100.0, p.at(1, 0) / 100.0, p.at(2, 0) / 100.0, p.at(3, 0xFF4B4B), (p.at(4, 0) & 1) != 0, p.str(0, ""), p.str(1, ""));
            }
            case 10 -> {
                // lines of "uuid|kind" or just "uuid"
                bars.clear();
                // The whole map is replaced on each op 10. Lines whose UUID doesn't parse are
                // skipped, and LinkedHashMap keeps the packet's order.
                for (String s : p.strs()) {
                    int bar = s.indexOf('|');
                    try {
                        var id = UUID.fromString(bar < 0 ? s : s.substring(0, bar));
                        bars.put(id, bar < 0 ? "game" : s.substring(bar + 1));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            case 11 -> {
                inGame = true;
                // If extra 2 is absent it defaults to c()+1500.
                UltCine.start(p.a(), p.b(), p.c(), p.text(), p.at(0, -1), p.at(1, 0xFFFFFF), p.at(2, p.c() + 1500), p.at(3, 0) / 10f, p.str(0, ""), p.str(1, ""), p.str(2, ""));
            }
            case 12 -> {
                inGame = true;
                EvoCine.start(p);
            }
            case 13 -> HungerFeed.add(p);
            case 14 -> {
                HungerSpec.apply(p);
                // inGame is raised only when spectating actually became active.
                if (HungerSpec.active()) inGame = true;
            }
            case 15 -> HungerHeads.apply(p);
            case 16 -> HungerQte.apply(p);
            case 17 -> {
                inGame = true;
                LinkCine.start(p);
                // the form starts once the link shot ends
                if (form) formAt = Math.max(now, LinkCine.endAt());
            }
            case 18 -> HungerBounty.apply(p);
            default -> {
            }
        }
    }

    /**
     * A blank id gives one fallback item. An id the registry doesn't know, or one that fails to
     * parse, gives the other, so callers always get a stack.
     */
    private static class_1799 item(String id) {
        try {
            if (id == null || id.isBlank()) return new class_1799(class_1802.field_8077);
            var it = class_7923.field_41178.method_10223(class_2960.method_60654(id));
            return new class_1799(it == class_1802.field_8162 ? class_1802.field_8137 : it);
        } catch (Throwable t) {
            return new class_1799(class_1802.field_8137);
        }
    }

    /**
     * Order matters. The kill-cam skip is checked first. The spectator branch returns early, so
     * ball and hotbar handling never run while spectating. Each branch drains the presses it
     * reads, so presses don't stay queued.
     */
    private static void startTick(class_310 mc) {
        try {
            CineGrade.tick();
        } catch (Throwable ignored) {
        }
        // during a kill cam, jump skips it
        if (KillCam.active() && mc.field_1724 != null && mc.field_1755 == null) {
            boolean skip = false;
            while (mc.field_1690.field_1903.method_1436()) skip = true;
            if (skip) KillCam.stop(true);
        }
        try {
            HungerQte.tick(mc);
        } catch (Throwable ignored) {
        }
        // The ball key, ball lookup and bag scan run every tick before the early returns, so
        // ballSlot and the bag model are always current.
        recallTick(mc);
        findBall(mc);
        scanBag(mc);
        if (HungerSpec.active() && mc.field_1724 != null && mc.field_1755 == null) {
            // spectating: two keys pick next / previous, the other keys are drained
            int next = 0, prev = 0;
            while (mc.field_1690.field_1886.method_1436()) next++;
            while (mc.field_1690.field_1904.method_1436()) prev++;
            while (mc.field_1690.field_1871.method_1436()) ;
            for (var k : mc.field_1690.field_1852) while (k.method_1436()) ;
            long now = System.currentTimeMillis();
            // If both keys were pressed, next wins. Requests closer than 180 ms apart are dropped.
            if ((next > 0 || prev > 0) && now - specClickAt > 180) {
                specClickAt = now;
                // Input op 3 carries 1 for next and 2 for previous.
                sendOp(3, next > 0 ? 1 : 2);
            }
            return;
        }
        // out of form with a form ball: hotbar key 4 throws the ball
        if (!form && inGame && mc.field_1724 != null && mc.field_1755 == null && ballSlot >= 0 && !mc.field_1724.method_7325() && !KillCam.active()) {
            // Out of form only key 4 is drained; the other hotbar keys are not consumed here.
            int n = 0;
            while (mc.field_1690.field_1852[3].method_1436()) n++;
            if (n > 0) pressBall();
            return;
        }
        if (!form || mc.field_1724 == null) return;
        if (mc.field_1755 != null) return;
        // in form, hotbar keys go to the server; keys from bag.firstKey on also use a bag item
        var keys = mc.field_1690.field_1852;
        // Example: hotbar key 6 (i=5) with firstKey 5 presses bag entry 1 and also sends key 6 to
        // the server.
        for (int i = 0; i < keys.length && i < 9; i++) {
            int n = 0;
            while (keys[i].method_1436()) n++;
            if (n > 0) {
                // Key 4 in form only starts the recallHold fade; the server decides what it does.
                if (i == 3) ballPressAt = System.currentTimeMillis();
                if (i + 1 >= bag.firstKey) HungerBag.press(bag, i + 1 - bag.firstKey, System.currentTimeMillis());
                send(i + 1);
            }
        }
    }

    /** the extra Poke Ball key: in form only with status bit 0x2000, out of form with a ball */
    private static void recallTick(class_310 mc) {
        // Null until register has run.
        if (recallKey == null) return;
        int n = 0;
        while (recallKey.method_1436()) n++;
        // Presses are drained even when ignored, so none fire later once the conditions change.
        if (n == 0 || mc.field_1724 == null || mc.field_1755 != null || !inGame || HungerSpec.active() || KillCam.active()) return;
        // In form the status bit 0x2000 gates the key; out of form a found ball does.
        if (form ? (status & 0x2000) != 0 : ballSlot >= 0) pressBall();
    }

    /** sends key 4, at most once every 150 ms */
    private static void pressBall() {
        long now = System.currentTimeMillis();
        // Example: a second press 100 ms after the first sends nothing and does not restart the
        // timer.
        if (now - ballPressAt < 150) return;
        ballPressAt = now;
        send(4);
    }

    /** finds the form ball (slot 3 first, then the inventory) with its name and color */
    private static void findBall(class_310 mc) {
        // Cleared each tick, so ballSlot is -1 whenever in form, out of game or without a player.
        ballSlot = -1;
        if (!inGame || form || mc.field_1724 == null) return;
        try {
            var inv = mc.field_1724.method_31548();
            // Slot 3 is preferred. The scan stops at the first tagged stack in the first 36 slots.
            int slot = isFormBall(inv.method_5438(3)) ? 3 : -1;
            for (int i = 0; slot < 0 && i < Math.min(36, inv.method_5439()); i++)
                if (isFormBall(inv.method_5438(i))) slot = i;
            if (slot < 0) return;
            var s = inv.method_5438(slot);
            // the ball's name is the part before " \u00b7 "
            String full = s.method_7964().getString();
            int dot = full.indexOf(" \u00b7 ");
            // Example: "Ball · extra" gives "Ball". Without the separator, the whole trimmed name
            // is used.
            ballName = (dot > 0 ? full.substring(0, dot) : full).trim();
            // The color comes from the name's own style, or else from its first sibling, and
            // defaults to white.
            var tc = s.method_7964().method_10866().method_10973();
            if (tc == null && !s.method_7964().method_10855().isEmpty())
                tc = s.method_7964().method_10855().get(0).method_10866().method_10973();
            ballColor = tc == null ? 0xFFFFFF : tc.method_27716();
            ballSlot = slot;
        } catch (Throwable ignored) {
        }
    }

    /** groups the tagged bag items of the inventory by kind, in HungerBag.ORDER */
    private static void scanBag(class_310 mc) {
        // Cleared each tick, so the bag is empty whenever the player is out of form or spectating.
        bag.items.clear();
        if (!form || mc.field_1724 == null || HungerSpec.active()) return;
        try {
            var inv = mc.field_1724.method_31548();
            HungerBag.Entry[] byKind = new HungerBag.Entry[HungerBag.ORDER.length];
            for (int i = 0; i < Math.min(36, inv.method_5439()); i++) {
                var s = inv.method_5438(i);
                // Untagged stacks and kinds not in ORDER give a negative index and are skipped.
                int o = HungerBag.order(kindOf(s));
                if (o < 0) continue;
                // The first stack of a kind gives the entry its name and icon; later stacks only
                // add to its count.
                if (byKind[o] == null) {
                    var e = new HungerBag.Entry();
                    e.kind = HungerBag.ORDER[o];
                    e.name = s.method_7964().getString();
                    e.icon = o;
                    byKind[o] = e;
                    if (bagIcons[o] == null || !class_1799.method_7984(bagIcons[o], s)) bagIcons[o] = s.method_46651(1);
                }
                byKind[o].count += s.method_7947();
            }
            for (var e : byKind)
                if (e != null) bag.items.add(e);
            // With bit 0x2000 key 4 is the ball, so bag items start at key 5; otherwise they start
            // at key 4.
            bag.firstKey = (status & 0x2000) != 0 ? 5 : 4;
            bag.color = color;
            bag.formAt = formAt;
            HungerBag.counts(bag, System.currentTimeMillis());
        } catch (Throwable ignored) {
        }
    }

    /** the item's "cmg_hg" tag, or null */
    private static String kindOf(class_1799 s) {
        if (s == null || s.method_7960()) return null;
        // The tag is read from the stack's custom data component; stacks without one give null.
        var d = s.method_57824(class_9334.field_49628);
        return d != null && d.method_57450("cmg_hg")
                ? d.method_57461().method_10558("cmg_hg") : null;
    }

    /** the item is tagged "cmg_hg" = "form" */
    private static boolean isFormBall(class_1799 s) {
        if (s == null || s.method_7960()) return false;
        var d = s.method_57824(class_9334.field_49628);
        return d != null && d.method_57450("cmg_hg") && "form".equals(d.method_57461().method_10558("cmg_hg"));
    }

    private static void send(int key) {
        sendOp(1, key);
    }

    /**
     * If the channel can't send, for example when not connected, the input is dropped without
     * error.
     */
    static void sendOp(int op, int key) {
        try {
            if (ClientPlayNetworking.canSend(HungerInputPacket.TYPE))
                ClientPlayNetworking.send(new HungerInputPacket(op, key));
        } catch (Throwable ignored) {
        }
    }

    /** seconds left, counted down from the last stats packet at 20 ticks per second */
    static float cooldownLeft(int slot) {
        // The ultimate uses ultLock instead of the cdLeft arrays. Example: 100 ticks locked, with
        // 1.5 s (30 ticks) since the packet, gives 70/20 = 3.5 s.
        if (slot == 3) {
            if (ultLock <= 0) return 0;
            float passed = (System.nanoTime() - stateAtNs) / 50_000_000f;
            return Math.max(0, ultLock - passed) / 20f;
        }
        if (slot < 0 || slot > 2 || cdLeft[slot] <= 0) return 0;
        // 50,000,000 ns is one tick at 20 ticks per second.
        float passed = (System.nanoTime() - stateAtNs) / 50_000_000f;
        return Math.max(0, cdLeft[slot] - passed) / 20f;
    }

    static float cooldownTotal(int slot) {
        // Example: cdTotal 60 gives 3 s. Slots outside 0..2, including the ultimate, give 1.
        return slot < 0 || slot > 2 ? 1 : Math.max(1, cdTotal[slot]) / 20f;
    }

    @Environment(EnvType.CLIENT)
    static final class Popup {
        int entity;
        double x, y, z;
        float dmg;
        int flags;
        long at;
        float ox, oz;
        int seed;
    }
}
