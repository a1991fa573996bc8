/*
 * Lets the client drive a mob: the K key or the camera's spectated target sends an action packet
 * to request control, and the server replies with state packets that set or clear the held entity
 * id. All state is kept in static fields, with possessedId at -1 meaning nothing is held. apply
 * and clear rewrite that state. startTick turns swallowed attack and use presses into action
 * packets, and endTick binds the camera, detects when the mob is lost and throttles input packets.
 * applyView copies the player's view onto the mob, and renderHud draws key hints. register must
 * run once before any of this is reached.
 */
package com.ralverix.hubextend.client.possess;

import com.ralverix.hubextend.client.hunger.HungerClient;
import com.ralverix.hubextend.client.hunger.HungerSpec;
import com.ralverix.hubextend.packets.possess.PossessActionPacket;
import com.ralverix.hubextend.packets.possess.PossessInputPacket;
import com.ralverix.hubextend.packets.possess.PossessPackets;
import com.ralverix.hubextend.packets.possess.PossessStatePacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * Mob-control client layer.
 * <ul>
 *   <li>Keybinds: <b>K</b> to take/release control, <b>LMB</b> primary, <b>RMB</b> secondary, <b>Space</b>
 *       flight/swim and <b>Shift</b> (exit) relayed to the possessed mob.</li>
 *   <li>Automatically adopts a mob the camera is spectating.</li>
 *   <li>Syncs camera yaw/pitch, key state and movement intent to the server.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class PossessClient {

    /**
     * Reach in blocks for pick's block ray and entity sweep; its square, 1024, is the entity
     * distance limit.
     */
    private static final double PICK_RANGE = 32.0;
    /**
     * Number of ticks endTick waits for the held entity to appear before sending an exit action.
     */
    private static final int CAMERA_SYNC_TICKS = 100;

    private static class_304 key;

    /**
     * Entity id of the held mob, or -1; every active check tests for an id of zero or more.
     */
    private static int possessedId = -1;
    /**
     * Bits copied from the server's state packet: 1 shows the fly hint, 8 the swim hint, 0x10
     * hides the Shift hint and 0x20 starts the possession unengaged.
     */
    private static int flags;
    /**
     * Packed value decoded by PossessPackets.primaryOf and secondaryOf for the HUD labels.
     */
    private static int actions;
    private static boolean cameraSynced;
    private static int syncTicks;
    /**
     * Limits exit to one action packet per possession until apply or clear resets it.
     */
    private static boolean exitSent;
    /** Has the player engaged (moved / attacked) the possessed mob yet. */
    private static boolean engaged;

    private static float lastForward;
    private static float lastStrafe;
    private static float lastYaw;
    private static float lastPitch;
    private static float lastSpeed;
    /**
     * Set to -1 because keys only ranges 0..15, so the first tick after apply or clear always
     * counts as a change and sends.
     */
    private static int lastKeys = -1;
    private static int sinceSend;
    /**
     * Last camera target already requested or seen, so autoDetect asks at most once per target.
     */
    private static int lastAutoId = -1;
    /**
     * Together with lastEndedAt, this lets apply recognise a mob released less than 3000 ms ago.
     */
    private static int lastEndedId = -1;
    private static long lastEndedAt;

    private PossessClient() {}

    /**
     * Packet types are registered before the receiver, and state packets are run through execute
     * so that apply shares the thread with the tick handlers.
     */
    public static void register() {
        PossessPackets.registerTypes();
        key = KeyBindingHelper.registerKeyBinding(new class_304("HubExtend: control mob",
                class_3675.class_307.field_1668, 75 /* K */, "HubExtend"));
        ClientPlayNetworking.registerGlobalReceiver(PossessStatePacket.TYPE,
                (packet, context) -> context.client().execute(() -> apply(packet)));
        ClientTickEvents.START_CLIENT_TICK.register(PossessClient::startTick);
        ClientTickEvents.END_CLIENT_TICK.register(PossessClient::endTick);
        HudRenderCallback.EVENT.register((g, delta) -> renderHud(g));
        // Drop all possess state on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            clear();
            // clear keeps lastAutoId, so disconnect resets it separately and the first target seen
            // on the next connection can still be adopted.
            lastAutoId = -1;
        });
    }

    public static boolean active() {
        return possessedId >= 0;
    }

    public static int possessedId() {
        return possessedId;
    }

    /** True once the player has engaged the possessed mob. */
    public static boolean locksView() {
        return possessedId >= 0 && engaged;
    }

    /**
     * An id below zero means release; any other id replaces all per-possession state, while the
     * last* input values are kept.
     */
    private static void apply(PossessStatePacket state) {
        class_310 mc = class_310.method_1551();
        if (state.entityId() < 0) {
            // Release. Remember this mob so auto-detection doesn't instantly re-possess it.
            if (possessedId >= 0) {
                lastAutoId = possessedId;
                lastEndedId = possessedId;
                lastEndedAt = System.currentTimeMillis();
            }
            clear();
            return;
        }
        // Re-acquiring the current mob, or one left within the last 3 seconds, keeps the view as it is.
        boolean same = state.entityId() == possessedId
                || (state.entityId() == lastEndedId && System.currentTimeMillis() - lastEndedAt < 3000L);
        possessedId = state.entityId();
        flags = state.flags();
        actions = state.actions();
        cameraSynced = false;
        syncTicks = 0;
        exitSent = false;
        lastKeys = -1;
        lastAutoId = state.entityId();
        // When flag 0x20 is set the mob starts unengaged and the view is taken later by engage.
        engaged = (flags & 0x20) == 0;

        class_746 player = mc.field_1724;
        if (player != null && engaged && !same) {
            player.method_36456(state.yaw());
            player.method_36457(state.pitch());
            player.field_5982 = state.yaw();
            player.field_6004 = state.pitch();
        }
    }

    /** First real input from the spectating player — take over the mob's view direction. */
    private static void engage(class_310 mc) {
        // Returns at once if already engaged, so repeated calls from both tick handlers copy the
        // mob's angles only once.
        if (engaged) return;
        engaged = true;
        class_1297 mob = mc.field_1687 != null ? mc.field_1687.method_8469(possessedId) : null;
        class_746 player = mc.field_1724;
        if (mob != null && player != null) {
            // Living mobs supply method_5791 as their yaw, and other entities supply method_36454.
            float yaw = mob instanceof class_1309 le ? le.method_5791() : mob.method_36454();
            float pitch = mob.method_36455();
            player.method_36456(yaw);
            player.method_36457(pitch);
            player.field_5982 = yaw;
            player.field_6004 = pitch;
        }
    }

    /**
     * Only resets possession state; lastAutoId, lastEnded* and the last sent input values survive.
     */
    private static void clear() {
        possessedId = -1;
        flags = 0;
        actions = 0;
        cameraSynced = false;
        exitSent = false;
        engaged = false;
        lastKeys = -1;
    }

    // --------------------------------------------------------------------------------- ticking

    private static void startTick(class_310 mc) {
        // Presses are drained before the screen check, so they never reach the player even while a
        // screen is open.
        if (mc.field_1724 == null || possessedId < 0) return;
        // Consume world-interaction presses so they drive the possessed mob instead of the player.
        // Hotbar presses are left alone while hunger is active.
        int attackPresses = 0;
        while (mc.field_1690.field_1886.method_1436()) attackPresses++;
        int usePresses = 0;
        while (mc.field_1690.field_1904.method_1436()) usePresses++;
        if (!HungerClient.active()) {
            for (class_304 k : mc.field_1690.field_1852) while (k.method_1436()) { }
        }
        while (mc.field_1690.field_1871.method_1436()) { }

        // Never send possess packets while a screen is open.
        if (mc.field_1755 != null) return;

        // engage runs first so the view is taken before the action goes out; several presses in
        // one tick still send one packet each.
        if (attackPresses > 0 || usePresses > 0) engage(mc);
        if (attackPresses > 0) send(new PossessActionPacket(1, possessedId));
        if (usePresses > 0) send(new PossessActionPacket(2, possessedId));
    }

    private static void endTick(class_310 mc) {
        // Without a player or world the state is dropped locally and no exit packet is sent.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            if (possessedId >= 0) clear();
            return;
        }

        boolean toggled = false;
        while (key.method_1436()) toggled = true;
        // Never take/release control while a screen is open.
        if (toggled && mc.field_1755 == null) toggle(mc);

        // Auto adoption is only tried while nothing is held.
        if (possessedId < 0) {
            autoDetect(mc);
            return;
        }

        class_1297 mob = mc.field_1687.method_8469(possessedId);

        // Point the camera at the mob once it is loaded; give up if it never shows up.
        if (!cameraSynced) {
            if (mob != null) {
                // The camera is set once; after that, any camera change or a missing entity
                // releases the mob.
                if (mc.method_1560() != mob) mc.method_1504(mob);
                cameraSynced = true;
            } else if (++syncTicks > CAMERA_SYNC_TICKS) {
                exit();
                return;
            }
        } else if (mob == null || mc.method_1560() != mob) {
            // Despawned or the camera moved elsewhere after we set it — release the mob.
            exit();
            return;
        }

        class_746 player = mc.field_1724;
        class_744 in = player.field_3913;
        float forward = 0f;
        float strafe = 0f;
        int keys = 0;
        // Keys are ignored while a GUI/chat is open so the mob isn't driven while typing.
        if (mc.field_1755 == null && in != null) {
            forward = in.field_3905;
            strafe = in.field_3907;
            if (in.field_3904) keys |= 1;
            if (mc.field_1690.field_1867.method_1434()) keys |= 2;
            if (mc.field_1690.field_1886.method_1434()) keys |= 4;
            if (mc.field_1690.field_1904.method_1434()) keys |= 8;
        }
        // Movement, jump, attack or use engages the mob; swinging the camera alone does not.
        if (!engaged && (forward != 0f || strafe != 0f || (keys & 0x0D) != 0)) {
            engage(mc);
        }

        float yaw = player.method_36454();
        float pitch = player.method_36455();
        // Scaled so that a value of 0.05 gives 1.0 and 0.1 gives 2.0.
        float speed = player.method_31549().method_7252() / 0.05f;

        // Send on change, or at least every 4 ticks.
        boolean changed = keys != lastKeys || forward != lastForward || strafe != lastStrafe
                || Math.abs(yaw - lastYaw) > 0.05f || Math.abs(pitch - lastPitch) > 0.05f
                || Math.abs(speed - lastSpeed) > 0.01f;
        // A change sends at once; otherwise sinceSend counts quiet ticks and forces a send on the
        // fourth, which then resets it to 0.
        if (changed || ++sinceSend >= 4) {
            send(new PossessInputPacket(forward, strafe, yaw, pitch, keys, speed));
            lastForward = forward;
            lastStrafe = strafe;
            lastYaw = yaw;
            lastPitch = pitch;
            lastKeys = keys;
            lastSpeed = speed;
            sinceSend = 0;
        }
    }

    /** K: take control of whatever you look at, or let the current mob go. */
    private static void toggle(class_310 mc) {
        // Checks run in this order: hunger blocks the toggle, then an unsupported server shows a
        // message, then a held mob is released, then the camera target is requested, and last the
        // mob in sight.
        if (HungerSpec.active()) return;
        if (!ClientPlayNetworking.canSend(PossessActionPacket.TYPE)) {
            mc.field_1724.method_7353(class_2561.method_43470("§7This server doesn't support mob control."), true);
            return;
        }
        if (possessedId >= 0) {
            exit();
            return;
        }
        class_1297 cam = mc.method_1560();
        // A living camera target other than the player is requested directly with action 4,
        // skipping the ray pick.
        if (cam != null && cam != mc.field_1724 && cam instanceof class_1309) {
            send(new PossessActionPacket(4, cam.method_5628()));
            return;
        }
        class_1297 target = pick(mc);
        if (target == null) {
            mc.field_1724.method_7353(class_2561.method_43470("§7Look at a mob to control it."), true);
            return;
        }
        send(new PossessActionPacket(4, target.method_5628()));
    }

    private static void exit() {
        // exitSent stays set until the server's state arrives, so repeated calls from endTick do
        // not flood the server with action 3.
        if (exitSent) return;
        exitSent = true;
        send(new PossessActionPacket(3, possessedId));
    }

    /** Adopt whatever mob you're spectating, so server-driven spectating needs no keypress. */
    private static void autoDetect(class_310 mc) {
        class_1297 cam = mc.method_1560();
        // While hunger spectating is active the camera target is not adopted; explicit K is also off then.
        if (HungerSpec.active()) {
            // Records the current target so that, once hunger ends, that same target is not
            // adopted at once.
            lastAutoId = cam == null ? -1 : cam.method_5628();
            return;
        }
        if (cam != null && cam != mc.field_1724 && cam instanceof class_1308) {
            // Returning when the id matches is what stops the mob just released from being
            // re-requested, since apply stores its id here.
            if (cam.method_5628() == lastAutoId) return;
            lastAutoId = cam.method_5628();
            if (ClientPlayNetworking.canSend(PossessActionPacket.TYPE)) {
                // Action 5 marks an automatic request, as distinct from the K key's action 4.
                send(new PossessActionPacket(5, cam.method_5628()));
            }
        } else {
            // Resetting here means that returning to a mob after looking away requests it again.
            lastAutoId = -1;
        }
    }

    private static class_1297 pick(class_310 mc) {
        // The ray starts from the camera entity when there is one, so a spectator picks from the
        // spectated view.
        class_1297 eye = mc.method_1560() != null ? mc.method_1560() : mc.field_1724;
        class_243 start = eye.method_5836(1f);
        class_243 dir = eye.method_5828(1f);
        class_243 end = start.method_1019(dir.method_1021(PICK_RANGE));
        class_3965 block = mc.field_1687.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, eye));
        // Entities behind the first block hit are out of reach.
        class_243 stop = block.method_17783() == class_239.class_240.field_1332
                ? block.method_17784() : end;
        // The search box is the eye's box swept 32 blocks along the view and grown by 1 on each
        // side; only alive class_1308 entities other than the player count.
        class_238 box = eye.method_5829().method_18804(dir.method_1021(PICK_RANGE)).method_1014(1.0);
        class_3966 hit = class_1675.method_18075(eye, start, stop, box,
                e -> e instanceof class_1308 && e.method_5805() && e != mc.field_1724,
                PICK_RANGE * PICK_RANGE);
        return hit == null ? null : hit.method_17782();
    }

    /**
     * Routed by runtime type; a packet whose channel cannot send, or of any other type, is dropped
     * without notice.
     */
    private static void send(Object packet) {
        try {
            if (packet instanceof PossessInputPacket input && ClientPlayNetworking.canSend(PossessInputPacket.TYPE)) {
                ClientPlayNetworking.send(input);
            } else if (packet instanceof PossessActionPacket action && ClientPlayNetworking.canSend(PossessActionPacket.TYPE)) {
                ClientPlayNetworking.send(action);
            }
        } catch (Throwable ignored) {
            // Sending failures are ignored.
        }
    }

    // ------------------------------------------------------------------------------ view follow

    private static final float BODY_SLACK = 40f;

    /** Mirrors the player's view rotation onto the possessed entity while engaged. */
    public static void applyView(class_1297 entity, float partialTick) {
        // Acts only on the held entity, and only after engage, so an unengaged mob keeps its own
        // rotation.
        if (possessedId < 0 || !engaged || entity == null || entity.method_5628() != possessedId) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || entity == player) return;

        // Interpolated by partialTick, so the mob turns smoothly between ticks instead of
        // stepping.
        float yaw = player.method_5705(partialTick);
        float pitch = player.method_5695(partialTick);
        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_5982 = yaw;
        entity.field_6004 = pitch;

        if (entity instanceof class_1309 living) {
            living.field_6241 = yaw;
            living.field_6259 = yaw;

            class_744 input = player.field_3913;
            boolean moving = input != null && (Math.abs(input.field_3905) > 0.001f
                    || Math.abs(input.field_3907) > 0.001f);

            // Standing still the body may lag the head by up to BODY_SLACK degrees; moving it faces the look.
            float body;
            if (moving) {
                body = yaw;
            } else {
                float offset = class_3532.method_15393(living.field_6283 - yaw);
                body = yaw + class_3532.method_15363(offset, -BODY_SLACK, BODY_SLACK);
            }
            living.field_6283 = body;
            living.field_6220 = body;
        }
    }

    // ------------------------------------------------------------------------------ hints HUD

    private static void renderHud(class_332 g) {
        // Both modes draw two centred lines, 62 and 51 pixels above the bottom, with x = (width -
        // text width) / 2.
        if (possessedId < 0) return;
        // Hidden while hunger's party board is shown.
        if (HungerClient.hidesParty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1690.field_1842) return;
        class_1297 mob = mc.field_1687.method_8469(possessedId);
        String name = mob != null ? mob.method_5476().getString() : "mob";

        class_327 font = mc.field_1772;
        int w = g.method_51421();
        int h = g.method_51443();
        if (!engaged) {
            String title = "§7Watching §f" + name;
            String line = "§e[W/A/S/D]§7 take control  §e[" + keyName() + "]§7 just watch";
            int y = h - 62;
            g.method_51433(font, title, (w - font.method_1727(title)) / 2, y, 0xFFFFFF, true);
            g.method_51433(font, line, (w - font.method_1727(line)) / 2, y + 11, 0xFFFFFF, true);
            return;
        }

        StringBuilder hint = new StringBuilder();
        // Codes 3 and 4 share the "attack" label; any other code leaves out the LMB hint.
        String primary = switch (PossessPackets.primaryOf(actions)) {
            case 1 -> "hold to explode";
            case 2 -> "shoot";
            case 3 -> "attack";
            case 4 -> "attack";
            default -> null;
        };
        if (primary != null) hint.append("§e[LMB]§7 ").append(primary).append("  ");
        String secondary = switch (PossessPackets.secondaryOf(actions)) {
            case 1 -> "sound";
            case 2 -> "cry";
            default -> null;
        };
        if (secondary != null) hint.append("§e[RMB]§7 ").append(secondary).append("  ");
        // Flag 1 wins over 8, so a mob with both shows only the fly hint.
        if ((flags & 1) != 0) {
            hint.append("§e[Space]§7 fly up  ");
        } else if ((flags & 8) != 0) {
            hint.append("§e[Space]§7 swim up  ");
        }
        hint.append("§e[").append(keyName()).append("]§7 release");
        if ((flags & 0x10) == 0) {
            hint.append("  §e[Shift]§7 exit");
        }

        String title = "§aControlling §f" + name;
        int y = h - 62;
        g.method_51433(font, title, (w - font.method_1727(title)) / 2, y, 0xFFFFFF, true);
        String line = hint.toString();
        g.method_51433(font, line, (w - font.method_1727(line)) / 2, y + 11, 0xFFFFFF, true);
    }

    /**
     * Falls back to "K" if the keybind's name cannot be read.
     */
    private static String keyName() {
        try {
            return key.method_16007().getString().toUpperCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "K";
        }
    }
}
