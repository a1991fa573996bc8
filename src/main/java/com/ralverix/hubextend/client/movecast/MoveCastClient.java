/*
 * Runs the client side of move casting from one end-of-tick handler. Each tick it picks the
 * nearest Pokémon the local player may control and stores its entity id. It asks the server for
 * that Pokémon's move menu when the id changes, then again every REFRESH_TICKS ticks. A menu reply
 * is kept only if it names the current id, so a late answer for an earlier Pokémon is dropped.
 * Ctrl plus one of four keys casts that menu slot: it sends what the crosshair ray hit and starts
 * a local cooldown, which the HUD reads through hasMenu, moves, cooldownFraction and
 * cooldownSeconds.
 */
package com.ralverix.hubextend.client.movecast;

import com.ralverix.hubextend.movecast.CobblemonMoveAccess;
import com.ralverix.hubextend.packets.movecast.MoveCastPacket;
import com.ralverix.hubextend.packets.movecast.MoveCastPackets;
import com.ralverix.hubextend.packets.movecast.MoveMenuDataPacket;
import com.ralverix.hubextend.packets.movecast.MoveMenuRequestPacket;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1675;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;

/**
 * Client-side move-cast: keeps track of the nearby owned Pokémon, asks the server
 * for its 4-move menu (including the per-move cooldown), gates the 4 cast keys
 * behind Ctrl, and handles the cast input itself.
 */
@Environment(EnvType.CLIENT)
public final class MoveCastClient {

    private static final double RANGE = 16.0;  // blocks to detect a controllable Pokémon
    /**
     * 30 ticks between repeat requests for the same Pokémon, which is 1.5 s at the 50 ms per tick
     * the cooldown maths uses.
     */
    private static final int REFRESH_TICKS = 30;

    private static class_304 keyMove1, keyMove2, keyMove3, keyMove4;

    /**
     * Entity id of the tracked Pokémon, or -1 when none is in range; every request, cast and
     * accepted reply is keyed on it.
     */
    private static int pokemonId = -1;
    /**
     * Null until the server answers, and cleared whenever the id changes or the Pokémon is lost,
     * so no cast goes out against a stale menu.
     */
    private static List<MoveMenuDataPacket.MoveInfo> moves = null;
    /** Per-slot cooldown end time (ms), set when a cast for that slot has been sent. */
    private static final long[] cooldownEnd = new long[4];
    /**
     * Key state from the previous tick, so a cast fires once per press and not on every tick the
     * key is held; it is reset to false whenever input is skipped, so a key still held when
     * processing resumes counts as a fresh press.
     */
    private static final boolean[] prevDown = new boolean[4];
    private static int refreshTimer = 0;

    private MoveCastClient() {}

    public static void register() {
        MoveCastPackets.registerTypes();

        // GLFW key codes: 67 = C, 86 = V, 88 = X, 66 = B.
        keyMove1 = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.move1", class_3675.class_307.field_1668, 67, "key.categories.hubextend"));
        keyMove2 = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.move2", class_3675.class_307.field_1668, 86, "key.categories.hubextend"));
        keyMove3 = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.move3", class_3675.class_307.field_1668, 88, "key.categories.hubextend"));
        keyMove4 = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.move4", class_3675.class_307.field_1668, 66, "key.categories.hubextend"));

        // The reply is applied through execute because the tick handler reads and writes the same
        // static fields; a reply whose entity id no longer matches pokemonId is ignored.
        ClientPlayNetworking.registerGlobalReceiver(MoveMenuDataPacket.TYPE, (packet, ctx) -> {
            ctx.client().execute(() -> {
                if (packet.entityId() == pokemonId) moves = packet.moves();
            });
        });

        // All key polling and range checks happen in this handler, once per client tick.
        ClientTickEvents.END_CLIENT_TICK.register(MoveCastClient::tick);
    }

    private static void tick(class_310 mc) {
        // While field_1724 or field_1687 is null, or field_1755 is set, no keys are read; the
        // tracked id and menu stay as they were, and only the edge state is cleared.
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1755 != null) {
            prevDown[0] = prevDown[1] = prevDown[2] = prevDown[3] = false;
            return;
        }

        // Look for a controllable Pokémon near the player.
        class_1297 pk = findNearbyOwnedPokemon(mc);
        if (pk == null) {
            pokemonId = -1;
            moves = null;
            prevDown[0] = prevDown[1] = prevDown[2] = prevDown[3] = false;
            return;
        }

        // For a new id the old menu is cleared before the request, so hasMenu reports false and
        // casts are refused until the matching reply arrives.
        if (pk.method_5628() != pokemonId) {
            pokemonId = pk.method_5628();
            moves = null;
            // A different Pokémon: drop the old menu and ask for the new one.
            requestMoves();
            refreshTimer = 0;
        } else if (++refreshTimer >= REFRESH_TICKS) {
            requestMoves();
            refreshTimer = 0;
        }

        // Each slot is handled on its own, so two keys pressed in one tick can send two casts.
        handleKey(mc, keyMove1, 0);
        handleKey(mc, keyMove2, 1);
        handleKey(mc, keyMove3, 2);
        handleKey(mc, keyMove4, 3);
    }

    private static void handleKey(class_310 mc, class_304 key, int slot) {
        boolean down = key.method_1434();
        // Fires only on the press edge (down now, up last tick) and only if method_25441 also
        // holds; pressing the key first and adding the modifier later does not cast, because
        // prevDown is updated either way.
        if (down && !prevDown[slot] && class_437.method_25441()) {
            tryCast(mc, slot);
        }
        prevDown[slot] = down;
    }

    private static void requestMoves() {
        // No request goes out without a tracked id or without a value from method_1562; a failed
        // send is swallowed and the next refresh tries again.
        if (pokemonId < 0 || class_310.method_1551().method_1562() == null) return;
        try {
            ClientPlayNetworking.send(new MoveMenuRequestPacket(pokemonId));
        } catch (Throwable ignored) {}
    }

    private static void tryCast(class_310 mc, int slot) {
        // The menu must have an entry for this slot; with a two-move menu, slots 2 and 3 do
        // nothing.
        if (pokemonId < 0 || moves == null || slot >= moves.size()) return;
        // Wall-clock milliseconds, the same clock that cooldownFraction and cooldownSeconds read.
        long now = System.currentTimeMillis();
        if (now < cooldownEnd[slot]) return;   // still on cooldown locally
        class_1297 self = mc.field_1687.method_8469(pokemonId);

        // Aim along the crosshair, ignoring the Pokémon itself.
        Ray ray = raycast(mc, self);
        int entId = -1;
        class_2338 block = class_2338.field_10980;
        int kind; // 0 = nothing, 1 = entity, 2 = block
        // An entity hit wins over a block; with neither, a kind-0 cast is still sent, with entId
        // -1 and the block left at field_10980.
        if (ray.entity != null) {
            kind = 1;
            entId = ray.entity.method_5628();
        } else if (ray.blockPos != null) {
            kind = 2;
            block = ray.blockPos;
        } else {
            kind = 0;
        }

        try {
            ClientPlayNetworking.send(new MoveCastPacket(pokemonId, slot, kind, entId, block));
        } catch (Throwable ignored) { return; }
        // The cooldown starts only after the send succeeds; ticks become ms at 50 each with a 500
        // ms floor, e.g. 40 ticks gives 2000 ms, and 0 to 10 ticks give 500 ms.
        int cdTicks = moves.get(slot).cooldownTicks();
        cooldownEnd[slot] = now + Math.max(500L, cdTicks * 50L);
        // When nothing was hit, hitPos is the far end of the ray, so the marker appears RANGE
        // blocks out.
        TargetMarker.spawn(ray.hitPos);
    }

    private static Ray raycast(class_310 mc, class_1297 exclude) {
        // The ray starts at method_5836 of field_1724 and runs RANGE blocks along method_5828,
        // both read at partial tick 1.0.
        class_243 start = mc.field_1724.method_5836(1.0f);
        class_243 dir = mc.field_1724.method_5828(1.0f);
        class_243 end = start.method_1019(dir.method_1021(RANGE));
        class_3965 bhr = mc.field_1687.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348, mc.field_1724));
        // If the block trace missed, the far end bounds the entity search, so entities can be hit
        // over the whole RANGE.
        class_243 blockHit = bhr.method_17783() == class_239.class_240.field_1332 ? bhr.method_17784() : end;
        // Entities are only hit up to the first block in the way.
        class_238 box = mc.field_1724.method_5829().method_18804(dir.method_1021(RANGE)).method_1014(1.0);
        // The last argument is the squared range, 256 for a RANGE of 16; the excluded Pokémon
        // never counts as a hit.
        class_3966 ehr = class_1675.method_18075(mc.field_1724, start, blockHit, box,
                e -> !e.method_7325() && e.method_5863() && e != exclude, RANGE * RANGE);
        Ray r = new Ray();
        // An entity hit aims at the centre of its box rather than the exact contact point.
        if (ehr != null && ehr.method_17782() != null) {
            r.entity = ehr.method_17782();
            r.hitPos = ehr.method_17782().method_5829().method_1005();
        } else if (bhr.method_17783() == class_239.class_240.field_1332) {
            r.blockPos = bhr.method_17777();
            r.hitPos = bhr.method_17784();
        } else {
            r.hitPos = end;
        }
        return r;
    }

    @Environment(EnvType.CLIENT)
    private static final class Ray {
        /**
         * At most one of entity and blockPos is set, and raycast always fills hitPos.
         */
        class_1297 entity;
        class_2338 blockPos;
        class_243 hitPos = class_243.field_1353;
    }

    /**
     * Nearest controllable Pokémon to the player: a Pokémon counts if its owner UUID is the local
     * player, or if the client can't read an owner at all.
     */
    private static class_1297 findNearbyOwnedPokemon(class_310 mc) {
        UUID me = mc.field_1724.method_5667();
        // The box grows by RANGE on each side and so reaches further at its corners; the
        // squared-distance check below trims candidates to a RANGE-block sphere.
        class_238 area = mc.field_1724.method_5829().method_1014(RANGE * 1.0);
        class_1297 best = null;
        double bestSq = Double.MAX_VALUE;
        for (class_1297 e : mc.field_1687.method_8333(mc.field_1724, area, CobblemonMoveAccess::isPokemon)) {
            UUID owner = CobblemonMoveAccess.ownerUuid(e);
            if (owner != null && !owner.equals(me)) continue; // confirmed someone else's
            double d = e.method_5858(mc.field_1724);
            // Strict less-than keeps the first one found when two are equally close.
            if (d < bestSq && d <= RANGE * RANGE) { bestSq = d; best = e; }
        }
        return best;
    }

    /** True when a controllable Pokémon is in range and its move menu has been received. */
    public static boolean hasMenu() { return pokemonId >= 0 && moves != null && !moves.isEmpty(); }
    /**
     * Returns the live list, which may be null; callers check hasMenu first.
     */
    public static List<MoveMenuDataPacket.MoveInfo> moves() { return moves; }

    /** 1.0 = just cast, 0.0 = ready — drives the HUD cooldown bar. */
    public static float cooldownFraction(int slot) {
        // Slots outside 0..3 read as ready.
        if (slot < 0 || slot > 3) return 0f;
        long now = System.currentTimeMillis();
        if (now >= cooldownEnd[slot]) return 0f;
        // Falls back to 60 ticks when the menu is gone or too short, so a running cooldown still
        // draws; the same 500 ms floor as tryCast keeps the total equal to what was set. E.g. 40
        // ticks cast 600 ms ago gives 1400 / 2000 = 0.7.
        int cdTicks = (moves != null && slot < moves.size()) ? moves.get(slot).cooldownTicks() : 60;
        long total = Math.max(500L, cdTicks * 50L);
        return Math.max(0f, Math.min(1f, (float) (cooldownEnd[slot] - now) / (float) total));
    }

    public static float cooldownSeconds(int slot) {
        long now = System.currentTimeMillis();
        // Time left in seconds, never negative; the HUD rounds it to one decimal.
        return Math.max(0f, (cooldownEnd[slot] - now) / 1000f);
    }
}
