/*
 * Runs short scripted mount flights for players. start builds an uncatchable Cobblemon entity from
 * a species name, tags it, spawns it beside the player and stores a Ride under the player's UUID.
 * A server-tick hook then moves each Ride's entity directly along eased paths through APPROACH,
 * ASCEND, HOVER, DESCEND and DEPART. The hook removes a Ride when advance returns false or throws.
 * RIDES, LAST_USE and tickCounter are static state shared by tick, start and cancel, and init must
 * run once to register the tick, startup-cleanup and shutdown hooks.
 */
package com.ralverix.hubextend.emote;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Vuelos con la montura del jugador (puente a Cobblemon vía su API pública).
 * Spawnea un PokemonEntity efímero (uncatchable, por nombre de especie),
 * lo monta (startRiding), lo vuela en círculo y luego se baja y lo borra.
 * Si la montura desaparece o el jugador cambia de dimensión, el vuelo se cancela (todo se destruye).
 */
public final class MountEmoteManager {

    private MountEmoteManager() {}

    /** Etiqueta para identificar nuestros spawns huérfanos tras un crash o apagado. */
    private static final String TAG = "hubextend_montura";

    /**
     * Phase lengths in ticks: at 20 ticks per second APPROACH takes 3.5 s, ASCEND 3 s, DESCEND
     * 2.75 s and DEPART 2.25 s. HOVER uses each ride's hoverTicks instead, which is 120 (6 s) by
     * default.
     */
    private static final int APPROACH_TICKS = 70;
    private static final int ASCEND_TICKS = 60;
    private static final int DESCEND_TICKS = 55;
    private static final int DEPART_TICKS = 45;
    private static final int DEFAULT_HOVER_TICKS = 120;
    /**
     * Distances in blocks: the entity spawns 16 blocks to the side of the player and 8 up, and
     * circles 9 above the origin with radius 3.
     */
    private static final double SPAWN_DISTANCE = 16.0;
    private static final double SPAWN_HEIGHT = 8.0;
    private static final double HOVER_HEIGHT = 9.0;
    private static final double HOVER_RADIUS = 3.0;
    /**
     * One full lap takes CIRCLE_SECONDS * 20 = 160 ticks in HOVER's angle formula.
     */
    private static final double CIRCLE_SECONDS = 8.0;

    private static final int COOLDOWN_TICKS = 600; // 30 s
    /**
     * At most one flight per player, because start cancels the old one before putting a new one.
     */
    private static final Map<UUID, Ride> RIDES = new HashMap<>();
    /**
     * Tick of each player's last successful start, read by the cooldown check.
     */
    private static final Map<UUID, Long> LAST_USE = new HashMap<>();
    /**
     * Incremented once per server tick in tick(), and it is the only clock the cooldown uses.
     */
    private static long tickCounter;

    /**
     * Phases run in this order, except that a failed mount in APPROACH or a dismount during
     * ASCEND, HOVER or DESCEND jumps straight to DEPART.
     */
    private enum Phase { APPROACH, ASCEND, HOVER, DESCEND, DEPART }

    /**
     * origin and yaw are captured once at start, so the path stays anchored where the player stood
     * even if they move.
     */
    private static final class Ride {
        final class_3222 player;
        final PokemonEntity entity;
        final class_243 origin;
        final float yaw;
        final int hoverTicks;
        Phase phase = Phase.APPROACH;
        /**
         * ticks counts ticks within the current phase and phaseFrom is the entity's position when
         * that phase began; nextPhase resets both.
         */
        int ticks;
        class_243 phaseFrom;
        /**
         * Set only after a successful mount, so dismounted() cannot fire during APPROACH or after
         * DESCEND has unmounted.
         */
        boolean mounted;

        Ride(class_3222 player, PokemonEntity entity, class_243 origin, float yaw, int hoverTicks) {
            this.player = player;
            this.entity = entity;
            this.origin = origin;
            this.yaw = yaw;
            this.hoverTicks = hoverTicks;
            // The entity has already been placed at the spawn point, so APPROACH interpolates from
            // there.
            this.phaseFrom = entity.method_19538();
        }
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
        // Removes tagged entities left over from an earlier run once the server has started.
        ServerLifecycleEvents.SERVER_STARTED.register(MountEmoteManager::cleanupOrphans);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Shutdown ends every flight, dismounting players and removing entities, so no flight
            // outlives the server.
            for (Ride ride : RIDES.values()) end(ride);
            RIDES.clear();
        });
    }

    /** Inicia el vuelo. La duración viene en segundos (null -> valor por defecto). */
    public static boolean start(class_3222 player, String species,
                                @Nullable Float hoverSeconds,
                                class_2168 feedback) {
        Long last = LAST_USE.get(player.method_5667());
        // The cooldown is skipped when feedback.method_9259(2) is true or when 600 or more ticks
        // have passed.
        if (last != null && tickCounter - last < COOLDOWN_TICKS && !feedback.method_9259(2)) {
            // Example: last = 1000 and tickCounter = 1300 gives remaining = (600 - 300) / 20 = 15
            // s.
            long remaining = (COOLDOWN_TICKS - (tickCounter - last)) / 20L;
            feedback.method_9213(class_2561.method_43470("Espera " + remaining + " s para otra montura."));
            return false;
        }

        // Solo un vuelo a la vez: cancela el anterior.
        cancel(player.method_5667());

        class_3218 level = player.method_51469();
        PokemonEntity entity;
        try {
            // " uncatchable" is appended to the user's text before parsing with space and '='
            // separators, and a null species is reported as unknown.
            PokemonProperties props = PokemonProperties.Companion.parse(
                    species + " uncatchable", " ", "=");
            if (props.getSpecies() == null) {
                feedback.method_9213(class_2561.method_43470("Especie desconocida: '" + species + "'"));
                return false;
            }
            entity = props.createEntity(level);
        } catch (Throwable e) {
            // Any Throwable from parsing or creating the entity becomes a message and false, and
            // neither a Ride nor a cooldown is recorded.
            feedback.method_9213(class_2561.method_43470("No se pudo crear '" + species + "': " + e.getMessage()));
            return false;
        }

        // Spawn: muy arriba y lejos, a un costado del jugador (no en su cara).
        class_243 origin = player.method_19538();
        float yaw = player.method_36454();
        // sideOffset with -16 moves 16 blocks perpendicular to the player's facing, and then 8
        // blocks are added upward.
        class_243 spawn = origin.method_1019(sideOffset(yaw, -SPAWN_DISTANCE)).method_1031(0, SPAWN_HEIGHT, 0);
        entity.method_5977(true);
        entity.method_5684(true);
        entity.method_5971();
        // The tag is what cleanupOrphans looks for after an unclean stop.
        entity.method_5780(TAG);
        entity.method_5808(spawn.field_1352, spawn.field_1351, spawn.field_1350, yaw, 0);
        level.method_8649(entity);

        // Seconds become ticks with a 40-tick floor: 1.5 s gives 30, raised to 40; 10 s gives 200;
        // null gives 120.
        int hoverTicks = hoverSeconds != null
                ? Math.max(40, Math.round(hoverSeconds * 20)) : DEFAULT_HOVER_TICKS;
        RIDES.put(player.method_5667(), new Ride(player, entity, origin, yaw, hoverTicks));
        // The cooldown starts only after the entity has been spawned successfully.
        LAST_USE.put(player.method_5667(), tickCounter);
        return true;
    }

    /** Cancela el vuelo del jugador. Destruye la montura. */
    public static void cancel(UUID playerId) {
        // Removing first means a second cancel for the same player does nothing.
        Ride ride = RIDES.remove(playerId);
        if (ride != null) end(ride);
    }

    private static void tick() {
        tickCounter++;
        // The counter advances even with no rides, so cooldowns keep running.
        if (RIDES.isEmpty()) return;
        Iterator<Ride> iterator = RIDES.values().iterator();
        while (iterator.hasNext()) {
            Ride ride = iterator.next();
            boolean alive;
            try {
                // An exception from advance is treated like a finished flight, so a failing ride
                // is ended instead of retried every tick.
                alive = advance(ride);
            } catch (Throwable t) {
                alive = false;
            }
            if (!alive) {
                end(ride);
                // Removal goes through the iterator because RIDES is being iterated.
                iterator.remove();
            }
        }
    }

    /** Avanza el vuelo un tick. false -> cancelado / terminado. */
    private static boolean advance(Ride ride) {
        class_3222 player = ride.player;
        PokemonEntity entity = ride.entity;
        // Abort if either entity is removed, the player matches method_14239, or they are in
        // different levels; tick then calls end.
        if (entity.method_31481() || player.method_31481() || player.method_14239()
                || player.method_37908() != entity.method_37908()) {
            return false;
        }
        // ticks is incremented first, so a phase's final step uses tick == total and reaches t = 1
        // exactly.
        ride.ticks++;
        switch (ride.phase) {
            case APPROACH -> {
                // Landing spot 2 blocks to the side of the origin and half a block up; DESCEND
                // returns to the same point.
                class_243 target = ride.origin.method_1019(sideOffset(ride.yaw, -2.0)).method_1031(0, 0.5, 0);
                moveAlong(entity, ride.phaseFrom, target, ride.ticks, APPROACH_TICKS);
                if (ride.ticks >= APPROACH_TICKS) {
                    // The mount is attempted only once, at the end of APPROACH, and on failure the
                    // entity just flies away.
                    if (player.method_5873(entity, true)) {
                        ride.mounted = true;
                        nextPhase(ride, Phase.ASCEND);
                    } else {
                        nextPhase(ride, Phase.DEPART);
                    }
                }
            }
            case ASCEND -> {
                // break leaves the switch, so DEPART starts on the next tick.
                if (dismounted(ride)) { nextPhase(ride, Phase.DEPART); break; }
                class_243 target = ride.origin.method_1031(0, HOVER_HEIGHT, 0);
                moveAlong(entity, ride.phaseFrom, target, ride.ticks, ASCEND_TICKS);
                if (ride.ticks >= ASCEND_TICKS) nextPhase(ride, Phase.HOVER);
            }
            case HOVER -> {
                if (dismounted(ride)) { nextPhase(ride, Phase.DEPART); break; }
                class_243 center = ride.origin.method_1031(0, HOVER_HEIGHT, 0);
                // angle grows by 2π every 160 ticks (tick 40 gives π/2), and the radius ramps from
                // 0 to 3 over 40 ticks, so the circle starts at the center where ASCEND ended.
                double angle = (ride.ticks / (CIRCLE_SECONDS * 20.0)) * Math.PI * 2.0;
                double radius = HOVER_RADIUS * Math.min(1.0, ride.ticks / 40.0); // despegue suave
                // The height bobs by up to 0.35 at twice the lap frequency.
                class_243 pos = center.method_1031(Math.cos(angle) * radius,
                        Math.sin(angle * 2.0) * 0.35,
                        Math.sin(angle) * radius);
                // (-sin, 0, cos) is the circle's tangent, so the entity faces its direction of
                // travel.
                float yaw = facingYaw(new class_243(-Math.sin(angle), 0, Math.cos(angle)), entity.method_36454());
                entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0);
                if (ride.ticks >= ride.hoverTicks) nextPhase(ride, Phase.DESCEND);
            }
            case DESCEND -> {
                if (dismounted(ride)) { nextPhase(ride, Phase.DEPART); break; }
                class_243 target = ride.origin.method_1019(sideOffset(ride.yaw, -2.0)).method_1031(0, 0.5, 0);
                moveAlong(entity, ride.phaseFrom, target, ride.ticks, DESCEND_TICKS);
                if (ride.ticks >= DESCEND_TICKS) {
                    // The player is dismounted and mounted is cleared before DEPART, so
                    // dismounted() no longer applies.
                    player.method_5848();
                    ride.mounted = false;
                    nextPhase(ride, Phase.DEPART);
                }
            }
            case DEPART -> {
                // DEPART heads 16 blocks further sideways and 14 up from wherever the phase began.
                class_243 target = ride.phaseFrom.method_1019(sideOffset(ride.yaw, -16.0)).method_1031(0, 14, 0);
                moveAlong(entity, ride.phaseFrom, target, ride.ticks, DEPART_TICKS);
                // The only normal finish: returning false makes tick end the ride.
                if (ride.ticks >= DEPART_TICKS) return false; // vuelo terminado
            }
        }
        return true;
    }

    private static void nextPhase(Ride ride, Phase phase) {
        ride.phase = phase;
        ride.ticks = 0;
        // Rebasing on the current position makes the next phase start exactly where the entity is.
        ride.phaseFrom = ride.entity.method_19538();
    }

    private static boolean dismounted(Ride ride) {
        // True only once the player has mounted and is no longer riding this entity.
        return ride.mounted && ride.player.method_5854() != ride.entity;
    }

    /** Baja al jugador (si sigue montado) y destruye la montura. */
    private static void end(Ride ride) {
        // The player is dismounted only if still riding this entity, and the entity is removed
        // only if not already gone, so repeated calls add nothing.
        if (ride.player.method_5854() == ride.entity) {
            ride.player.method_5848();
        }
        if (!ride.entity.method_31481()) {
            ride.entity.method_31472();
        }
    }

    private static void moveAlong(PokemonEntity entity, class_243 from, class_243 to, int tick, int total) {
        // t is clamped to [0,1] and eased with 3t² - 2t³: t = 0.25 gives 0.15625, t = 0.5 gives
        // 0.5.
        float t = class_3532.method_15363((float) tick / total, 0, 1);
        float ease = t * t * (3 - 2 * t); // suavizado ease-in-out
        class_243 pos = from.method_35590(to, ease);
        // Yaw follows the whole from-to direction, so it stays constant through a phase.
        class_243 direction = to.method_1020(from);
        float yaw = facingYaw(direction, entity.method_36454());
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0);
    }

    /** Yaw mirando a una dirección horizontal; si es ~nula conserva el anterior. */
    private static float facingYaw(class_243 direction, float fallback) {
        // Directions whose method_37268 value is below 1e-4 keep the previous yaw.
        if (direction.method_37268() < 1.0E-4) return fallback;
        // The radian angle from method_15349(z, x) is converted to degrees and shifted by -90.
        return (float) (class_3532.method_15349(direction.field_1350, direction.field_1352) * (180.0 / Math.PI)) - 90f;
    }

    /** Desplazamiento horizontal "a un costado" del yaw del jugador. */
    private static class_243 sideOffset(float yaw, double amount) {
        float r = yaw * ((float) Math.PI / 180);
        double forwardX = -class_3532.method_15374(r);
        double forwardZ = class_3532.method_15362(r);
        // The forward vector is turned a quarter turn horizontally and scaled by amount; every
        // caller here passes a negative amount, which points to the opposite side.
        return new class_243(-forwardZ * amount, 0, forwardX * amount);
    }

    /** Borra montaduras huérfanas (crash/apagado a mitad de vuelo). */
    private static void cleanupOrphans(MinecraftServer server) {
        // At startup, scans every entity in every level and removes each one carrying the tag set
        // in start().
        for (class_3218 level : server.method_3738()) {
            for (class_1297 entity : level.method_27909()) {
                if (entity.method_5752().contains(TAG)) {
                    entity.method_31472();
                }
            }
        }
    }
}
