package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.client.debug.HubDebugCommand;
import com.ralverix.hubextend.emote.EmoteAnimation;
import com.ralverix.hubextend.emote.EmoteHands;
import com.ralverix.hubextend.emote.EulerZYX;
import com.ralverix.hubextend.packets.emote.EmotePlayPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Cliente: emotes activos y su reproducción. Solo existe en cliente. */
@Environment(EnvType.CLIENT)
public final class ClientEmoteManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("hubextend-emotes");

    /**
     * Signos de las animaciones legadas. Se pueden cambiar en caliente con
     * /emotesignos; cambiarlos cambia también la hash de la pose de depuración.
     */
    public static final float DEFAULT_SIGN_X = -1, DEFAULT_SIGN_Y = 1, DEFAULT_SIGN_Z = 1;

    /**
     * Changed at runtime through setSigns and read only for animations whose exact() is false.
     * Exact animations always use EXACT_SIGN_*.
     */
    private static float SIGN_X = DEFAULT_SIGN_X;
    private static float SIGN_Y = DEFAULT_SIGN_Y;
    private static float SIGN_Z = DEFAULT_SIGN_Z;

    /** Signos fijos de las animaciones exactas (Blockbench 5). */
    static final float EXACT_SIGN_X = -1, EXACT_SIGN_Y = -1, EXACT_SIGN_Z = 1;

    static float signX(EmoteAnimation a) { return a.exact() ? EXACT_SIGN_X : SIGN_X; }
    static float signY(EmoteAnimation a) { return a.exact() ? EXACT_SIGN_Y : SIGN_Y; }
    static float signZ(EmoteAnimation a) { return a.exact() ? EXACT_SIGN_Z : SIGN_Z; }

    /**
     * A fresh array, so callers cannot change the signs through it.
     */
    public static float[] signs() { return new float[]{SIGN_X, SIGN_Y, SIGN_Z}; }

    public static void setSigns(float x, float y, float z) {
        SIGN_X = x; SIGN_Y = y; SIGN_Z = z;
    }
    /** Periodo de mezcla con el reposo (ticks) al empezar y al acabar. */
    private static final float FADE_TICKS = 3.0F;

    @Environment(EnvType.CLIENT)
    static final class ActiveEmote {
        private final EmoteAnimation ANIMATION;
        private final long START_GAMETIME;
        private final int DURATION_TICKS;
        /** Yaw del cuerpo en el primer frame: el anclaje es relativo a él. */
        private Float capturedYaw;
        private class_2680 propState;
        /** Último tiempo visto: mantiene el tiempo transcurrido monótono. */
        private long seenTicks;

        ActiveEmote(EmoteAnimation animation, long startGameTime, int durationTicks) {
            ANIMATION = animation;
            START_GAMETIME = startGameTime;
            DURATION_TICKS = durationTicks;
        }

        EmoteAnimation animation() { return ANIMATION; }
        int durationTicks() { return DURATION_TICKS; }

        /**
         * Returns ticks since start plus the partial tick, and never less than the last raw tick
         * seen. seenTicks starts at 0, so a start still in the future yields 0, not a negative
         * value. If the clock goes backwards, the last value is held without the partial tick.
         * Every call records the raw tick, so read-only callers advance it too.
         */
        float elapsed(class_638 level, float partialTick) {
            long raw = level.method_8510() - START_GAMETIME;
            if (raw < seenTicks) return seenTicks;
            seenTicks = raw;
            return raw + partialTick;
        }

        long elapsedTicks(long now) { return Math.max(now - START_GAMETIME, seenTicks); }

        /**
         * Taken the first time it is asked for and kept for the life of this emote.
         */
        float ensureYaw(class_1309 player) {
            if (capturedYaw == null) capturedYaw = player.field_6283;
            return capturedYaw;
        }

        /**
         * Estado de bloque de la prop del emote, cacheado. Si el bloque no
         * existe o es aire se queda el de reserva.
         */
        class_2680 propState() {
            // Cached even when the fallback is used, so a bad block id is resolved only once. Any
            // exception while resolving keeps the fallback.
            if (propState == null) {
                class_2680 state = class_2246.field_10360.method_9564();
                try {
                    if (ANIMATION.propBlock() != null) {
                        class_2680 parsed = class_7923.field_41175.method_10223(
                                        class_2960.method_60654(ANIMATION.propBlock()))
                                .method_9564();
                        if (!parsed.method_26215()) {
                            state = parsed;
                        }
                    }
                } catch (Exception e) {}
                propState = state;
            }
            return propState;
        }
    }

    /**
     * One third-person emote per player UUID. The first-person emote never enters this map.
     */
    private static final Map<UUID, ActiveEmote> ACTIVE = new HashMap<>();
    /** Modelos que hemos movido: se devuelven al reposo en cuanto dejan de estar posados. */
    private static final Set<class_591<?>> DIRTY =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /** Última pose de cada modelo posado; reassert() la repone. */
    private static final Map<class_591<?>, float[]> POSED =
            new IdentityHashMap<>();

    /** Emote de 1ª persona: va aparte de ACTIVE. */
    private static ActiveEmote firstPerson;

    static ActiveEmote firstPersonEmote() { return firstPerson; }

    public static void stopFirstPerson() { firstPerson = null; }

    private ClientEmoteManager() {}

    /** Emotes activos (lo consume el pipeline de modelo). */
    static Map<UUID, ActiveEmote> activeEmotes() { return ACTIVE; }

    /** Manos del emote activo del jugador, o null si no hay o ya no está en curso. */
    @Nullable
    public static EmoteHands activeHands(class_1309 entity) {
        // A partial tick of 0 keeps the check on whole ticks; the window is [0, duration).
        if (ACTIVE.isEmpty() || !(entity instanceof class_742)) return null;
        ActiveEmote active = ACTIVE.get(entity.method_5667());
        if (active == null || active.animation().hands() == null) return null;
        var level = class_310.method_1551().field_1687;
        if (level == null) return null;
        float elapsed = active.elapsed(level, 0.0f);
        if (elapsed < 0 || elapsed >= active.durationTicks()) return null;
        return active.animation().hands();
    }

    @Environment(EnvType.CLIENT)
    public record Snapshot(String name, float length, boolean loop, float time, float weight, float elapsed,
                           int duration, int bones, String hash, String pose) {}

    /** Instantánea del emote activo para depuración; null si no hay. */
    @Nullable
    public static Snapshot snapshot(UUID playerId) {
        ActiveEmote active = ACTIVE.get(playerId);
        var level = class_310.method_1551().field_1687;
        if (active == null || level == null) return null;
        EmoteAnimation animation = active.animation();
        float elapsed = active.elapsed(level, 0.0f);
        // Same weight as apply(), clamped at 0 below because elapsed here may lie outside the
        // window.
        float weight = Math.min(1.0f, Math.min(elapsed / FADE_TICKS, (active.durationTicks() - elapsed) / FADE_TICKS));
        float seconds = elapsed / 20.0f;
        float time = animation.loop() && animation.length() > 0.0f ? seconds % animation.length()
                : Math.min(seconds, animation.length());
        return new Snapshot(animation.name(), animation.length(), animation.loop(), time, Math.max(0.0f, weight),
                elapsed, active.durationTicks(), animation.bones().size(), HubDebugCommand.animHash(animation),
                HubDebugCommand.hash(poseProbe(animation)));
    }

    /** Muestreo textual de la pose en 8 instantes, con los signos actuales. */
    public static String poseProbe(EmoteAnimation animation) {
        StringBuilder sb = new StringBuilder();
        float[] v = new float[3];
        float length = animation.length() > 0.0f ? animation.length() : 1.0f;
        // Sorted so the probe text and its hash do not depend on map order.
        List<String> names = new ArrayList<>(animation.bones().keySet());
        Collections.sort(names);
        // Samples at length*i/8 for i = 0..7, so the last instant is 7/8 of the length; for 2 s
        // that is 0, 0.25 … 1.75. A zero length is probed over 1 s.
        for (int i = 0; i < 8; i++) {
            float time = length * i / 8.0f;
            for (String bone : names) {
                EmoteAnimation.Track track = animation.track(bone);
                if (track == null) continue;
                sb.append(bone).append('@').append(num(time)).append(':');
                if (animation.sampleChannel(track.rotation, time, v)) {
                    // Uses the animation's signs; position negates x and y and keeps z, as in
                    // applyBone.
                    sb.append('r').append(num(signX(animation) * v[0])).append(',').append(num(signY(animation) * v[1])).append(',')
                            .append(num(signZ(animation) * v[2]));
                }
                if (animation.sampleChannel(track.position, time, v)) {
                    sb.append('p').append(num(-v[0])).append(',').append(num(-v[1])).append(',').append(num(v[2]));
                }
                sb.append(';');
            }
        }
        return sb.toString();
    }

    /** Prueba de ejes con una animación sintética: muestreo plano frente a cadena anidada. */
    public static String selfTest() {
        StringBuilder sb = new StringBuilder();
        sb.append("signos X=").append((int) SIGN_X).append(" Y=").append((int) SIGN_Y).append(" Z=")
                .append((int) SIGN_Z).append('\n');
        // right_arm hangs from body and both have an origin, so composeBone composes it under a
        // rotated parent.
        Map<String, EmoteAnimation.Track> bones = new HashMap<>();
        EmoteAnimation.Track body = new EmoteAnimation.Track();
        body.origin = new float[]{0.0f, 18.0f, 0.0f};
        body.rotation.add(new EmoteAnimation.Keyframe(0.0f, 10.0f, 20.0f, 30.0f, 0));
        body.rotation.add(new EmoteAnimation.Keyframe(1.0f, -10.0f, 40.0f, 0.0f, 0));
        bones.put("body", body);
        EmoteAnimation.Track arm = new EmoteAnimation.Track();
        arm.origin = new float[]{-5.0f, 22.0f, 0.0f};
        arm.parent = "body";
        arm.rotation.add(new EmoteAnimation.Keyframe(0.0f, 45.0f, -15.0f, 5.0f, 0));
        arm.rotation.add(new EmoteAnimation.Keyframe(1.0f, 0.0f, 0.0f, 0.0f, 1));
        arm.position.add(new EmoteAnimation.Keyframe(0.0f, 1.0f, 2.0f, 3.0f, 0));
        arm.position.add(new EmoteAnimation.Keyframe(1.0f, -1.0f, 0.0f, 1.0f, 0));
        bones.put("right_arm", arm);
        EmoteAnimation test = new EmoteAnimation("hubdebug_ejes", 1.0f, false, bones);
        float[] v = new float[3];
        for (float time : new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f}) {
            sb.append("t=").append(num(time));
            if (test.sampleChannel(arm.rotation, time, v)) {
                sb.append(" plano rot ").append(num(SIGN_X * v[0])).append(' ').append(num(SIGN_Y * v[1])).append(' ')
                        .append(num(SIGN_Z * v[2]));
            }
            if (test.sampleChannel(arm.position, time, v)) {
                sb.append(" pos ").append(num(-v[0])).append(' ').append(num(-v[1])).append(' ').append(num(v[2]));
            }
            Quaternionf q = new Quaternionf();
            Vector3f t = new Vector3f();
            composeBone(test, "right_arm", time, q, t);
            Vector3f euler = eulerZYX(q, new Vector3f());
            sb.append(" | anidado rot ").append(num((float) Math.toDegrees(euler.x))).append(' ')
                    .append(num((float) Math.toDegrees(euler.y))).append(' ')
                    .append(num((float) Math.toDegrees(euler.z))).append(" pos ").append(num(t.x)).append(' ')
                    .append(num(t.y)).append(' ').append(num(t.z)).append('\n');
        }
        return sb.toString();
    }

    private static String num(float value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /** Estado efectivo del emote de 3ª persona: nombre, tiempo en la animación y ticks transcurridos. */
    @Environment(EnvType.CLIENT)
    public record Playing(String name, float time, boolean exact, float elapsedTicks) {}

    @Nullable
    public static Playing playing(class_1309 entity, float partialTicks) {
        if (ACTIVE.isEmpty() || !(entity instanceof class_742)) return null;
        ActiveEmote active = ACTIVE.get(entity.method_5667());
        if (active == null) return null;
        var level = class_310.method_1551().field_1687;
        if (level == null) return null;
        float elapsed = active.elapsed(level, partialTicks);
        // Fuera de rango: ni se renderiza ni se lista.
        if (elapsed < 0 || elapsed >= active.durationTicks()) return null;
        var animation = active.animation();
        float seconds = elapsed / 20.0f;
        // 20 ticks per second: 50 ticks is 2.5 s, so a 2 s loop is at 0.5 s and a non-loop is held
        // at its end.
        float t = animation.loop() && animation.length() > 0.0f ? seconds % animation.length() : Math.min(seconds, animation.length());
        return new Playing(animation.name(), t, animation.exact(), elapsed);
    }

    private static final Map<UUID, String> LOGGED = new HashMap<>();

    public static void play(EmotePlayPacket packet) {
        var level = class_310.method_1551().field_1687;
        if (level == null) return;
        try {
            EmoteAnimation animation = EmoteAnimation.fromWire(packet.data());
            // Diagnóstico: nombre e interpretación de los signos (solo cuando
            // cambia la animación del jugador, para no llenar el registro).
            String desc = animation.name() + (animation.exact() ? " EXACTA" : " legada");
            // Map.put returns the previous description, so a line is logged only for a player's
            // first emote or when the name or convention changes.
            if (!desc.equals(LOGGED.put(packet.playerId(), desc))) {
                LOGGER.info("[HubExtend] emote '{}' recibido ({}): convencion {} ({} huesos){}",
                        animation.name(),
                        packet.firstPerson() ? "1ª persona" : "3ª persona",
                        animation.exact() ? "EXACTA Blockbench 5"
                                : "LEGADA (orden_rotacion_mc + /emotesignos)",
                        animation.bones().size(),
                        packet.durationTicks() > 0 ? "" : " [sin duracion]");
            }
            long now = level.method_8510();
            if (packet.firstPerson()) {
                // 1ª persona: canal aparte.
                firstPerson = continueOrStart(firstPerson, animation, now, packet.durationTicks());
                return;
            }
            // If decoding throws, the catch leaves the current emote unchanged.
            ACTIVE.put(packet.playerId(), continueOrStart(ACTIVE.get(packet.playerId()), animation, now, packet.durationTicks()));
        } catch (Exception ignored) {}
    }

    /**
     * Si el anterior es un loop del mismo nombre y sigue vivo, el nuevo
     * continúa donde iba y su duración se extiende; si no, empieza de cero.
     */
    private static ActiveEmote continueOrStart(ActiveEmote current, EmoteAnimation animation, long now, int durationTicks) {
        // Continuation needs a looping animation with the same name whose previous window is still
        // running. Otherwise the new emote starts at now with its own duration.
        if (current != null && animation.loop()
                && current.animation().name().equals(animation.name())) {
                long elapsed = current.elapsedTicks(now);
                if (elapsed >= 0 && elapsed < current.durationTicks()) {
                    long start = current.START_GAMETIME;
                    float periodTicks = animation.length() * 20.0f;
                    // Muy avanzado: se rebasa el inicio al último ciclo completo.
                    if (elapsed > 12000 && periodTicks >= 1.0f) {
                        long cycles = (long) Math.floor(elapsed / periodTicks);
                        start += Math.round(cycles * periodTicks);
                        elapsed = now - start;
                    }
                    // The new window is elapsed so far plus the new duration, capped at
                    // Integer.MAX_VALUE. For example, 30 + 100 gives 130, so the emote ends 100
                    // ticks from now.
                    int extended = (int) Math.min(Integer.MAX_VALUE,
                            elapsed + durationTicks);
                    ActiveEmote next = new ActiveEmote(animation, start, extended);
                    // Yaw anchor and prop carry over, so a continued loop keeps its anchor and
                    // does not re-resolve the block.
                    next.capturedYaw = current.capturedYaw;
                    next.propState = current.propState;
                    // seenTicks is shifted by the same amount the start moved and floored at 0, so
                    // the monotonic clamp in elapsed() still holds on the new origin.
                    next.seenTicks = Math.max(0,
                            current.seenTicks - (start - current.START_GAMETIME));
                    return next;
                }
        }
        return new ActiveEmote(animation, now, durationTicks);
    }

    public static void stop(UUID playerId) {
        ACTIVE.remove(playerId);
        // Si es el jugador local, también se corta la 1ª persona.
        var mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(playerId)) firstPerson = null;
    }

    /** Corta solo la 1ª persona (si es el jugador local) o solo el emote de 3ª persona. */
    public static void stopScope(UUID playerId, boolean firstPersonOnly) {
        var mc = class_310.method_1551();
        boolean local = mc.field_1724 != null && mc.field_1724.method_5667().equals(playerId);
        if (firstPersonOnly) {
            if (local) firstPerson = null;
            return;
        }
        ACTIVE.remove(playerId);
    }

    public static void clear() { ACTIVE.clear(); LOGGED.clear(); firstPerson = null; }

    public static void apply(class_742 player, class_591<?> humanoidModel, float ageInTicks) {
        // Runs before every early return, so it is called for each model every frame, posed or
        // not.
        ClientEmoteBend.invalidate(humanoidModel);

        ActiveEmote active = ACTIVE.isEmpty() ? null : ACTIVE.get(player.method_5667());
        // Dropped before any check, so a model not posed this frame has no stored pose for
        // reassert().
        POSED.remove(humanoidModel);
        if (active == null) { neutralizeIfDirty(humanoidModel); return; }

        // El jugador local en 1ª persona no posa el cuerpo.
        var mc = class_310.method_1551();
        if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) {
            neutralizeIfDirty(humanoidModel);
            return;
        }

        class_638 level = mc.field_1687;
        if (level == null) { neutralizeIfDirty(humanoidModel); return; }

        // The fractional part of ageInTicks is the partial tick; 105.75 gives 0.75.
        float tickDelta = ageInTicks - (float) Math.floor(ageInTicks);
        float elapsed = active.elapsed(level, tickDelta);
        if (elapsed < 0 || elapsed >= active.durationTicks()) {
            // Fuera de su ventana: se borra y el modelo vuelve al reposo.
            ACTIVE.remove(player.method_5667());
            neutralizeIfDirty(humanoidModel);
            return;
        }
        active.ensureYaw(player);
        // Marked before posing, so the frame after the emote ends neutralizeIfDirty resets the
        // model.
        DIRTY.add(humanoidModel);

        // Peso de mezcla con el reposo: entrada y salida del emote suaves.
        float weight = Math.min(1.0f, Math.min(elapsed / FADE_TICKS, (active.durationTicks() - elapsed) / FADE_TICKS));

        EmoteAnimation animation = active.animation();
        float seconds = elapsed / 20.0f;
        float time = animation.loop() && animation.length() > 0.0f ? seconds % animation.length()
                : Math.min(seconds, animation.length());

        // Posición del hueso raíz, girada por la diferencia entre el yaw
        // actual del cuerpo y el capturado al empezar, y ya ponderada.
        float rootDx = 0, rootDy = 0, rootDz = 0;
        EmoteAnimation.Track rootTrack = animation.track("root");
        if (rootTrack != null) {
            float[] pos = new float[3];
            if (animation.sampleChannel(rootTrack.position, time, pos)) {
                float body = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
                // The root offset turns by how far the body yaw has moved since the emote began,
                // in degrees converted to radians.
                float theta = (body - active.ensureYaw(player)) * ((float) Math.PI / 180.0f);
                float c = class_3532.method_15362(theta), s = class_3532.method_15374(theta);
                // Same x/y negation as bone positions, applied after the rotation and scaled by
                // weight.
                rootDx = -weight * (pos[0] * c + pos[2] * s);
                rootDy = -weight * pos[1];
                rootDz = weight * (pos[2] * c - pos[0] * s);
            }
        }

        // Every part gets the same root offset, so the whole model shifts together.
        applyBone(animation, "head", time, weight, humanoidModel.field_3398, humanoidModel.field_3394, rootDx, rootDy, rootDz);
        applyBone(animation, "body", time, weight, humanoidModel.field_3391, humanoidModel.field_3483, rootDx, rootDy, rootDz);
        applyBone(animation, "right_arm", time, weight, humanoidModel.field_3401, humanoidModel.field_3486, rootDx, rootDy, rootDz);
        applyBone(animation, "left_arm", time, weight, humanoidModel.field_27433, humanoidModel.field_3484, rootDx, rootDy, rootDz);
        applyBone(animation, "right_leg", time, weight, humanoidModel.field_3392, humanoidModel.field_3479, rootDx, rootDy, rootDz);
        applyBone(animation, "left_leg", time, weight, humanoidModel.field_3397, humanoidModel.field_3482, rootDx, rootDy, rootDz);

        // Stored before bend bones are submitted and covers only the six parts.
        rememberPose(humanoidModel);

        // Huesos de flexión: su rotación (grados normalizados) se entrega a ClientEmoteBend.
        float[] bendVec = new float[3];
        // Bend bones are found by name among all tracks, not only the six parts.
        for (Map.Entry<String, EmoteAnimation.Track> entry : animation.bones().entrySet()) {
            if (!ClientEmoteBend.isBendBone(entry.getKey())
                    || !animation.sampleChannel(entry.getValue().rotation, time, bendVec)) continue;
            ClientEmoteBend.submit(humanoidModel, player, entry.getKey(),
                    weight * signX(animation) * class_3532.method_15393(bendVec[0]), weight * signY(animation) * class_3532.method_15393(bendVec[1]), weight * signZ(animation) * class_3532.method_15393(bendVec[2]));
        }
    }

    /** Ángulo interpolado por el camino corto (evita vueltas de 360°). */
    private static float blendAngle(float weight, float base, float emote) {
        // Wraps to the nearest turn. Example: base 3.0, emote -3.0 gives diff -6.0; round(-6/2π) =
        // -1, so diff becomes 0.283 and the blend crosses ±π the short way instead of swinging
        // through 0.
        float diff = emote - base;
        diff -= 2.0f * (float) Math.PI * Math.round(diff / (2.0f * (float) Math.PI));
        return base + weight * diff;
    }

    /**
     * Escala de cadena: producto de las escalas del hueso y de sus padres
     * (hasta 8 niveles). false si ninguno trae escala.
     */
    static boolean chainScale(EmoteAnimation animation, String bone, float time, float[] out) {
        // Starts at 1 so an unscaled ancestor leaves the product unchanged. Example: child 2 and
        // parent 0.5 on x give 1.
        out[0] = 1.0f; out[1] = 1.0f; out[2] = 1.0f;
        boolean any = false;
        float[] s = new float[3];
        String current = bone;
        int hops = 0;
        // Stops at root, at a missing track, or after 8 bones, whichever comes first.
        while (current != null && !current.equals("root") && hops++ < 8) {
            EmoteAnimation.Track t = animation.track(current);
            if (t == null) break;
            if (animation.sampleChannel(t.scale, time, s)) {
                out[0] *= s[0]; out[1] *= s[1]; out[2] *= s[2];
                any = true;
            }
            current = t.parent;
        }
        return any;
    }

    /** Posa una parte del modelo (rotación, posición y escala) y copia el resultado a su capa. */
    private static void applyBone(EmoteAnimation animation, String bone, float time, float weight,
                                  class_630 part,
                                  class_630 overlay,
                                  float rootDx, float rootDy, float rootDz) {
        // Rotation is read before method_41923 so it survives the call. Head and body do not get z
        // back, so their z starts from whatever method_41923 leaves.
        float vrx = part.field_3654, vry = part.field_3675, vrz = part.field_3674;
        part.method_41923();
        part.field_3654 = vrx; part.field_3675 = vry;
        if (!(bone.equals("head") || bone.equals("body"))) {
            part.field_3674 = vrz;
        }

        // Position is captured before the root offset is added. The nested branch rebuilds from it
        // and adds the offset once, so it is never doubled.
        float vx = part.field_3657, vy = part.field_3656, vz = part.field_3655;
        part.field_3657 += rootDx;
        part.field_3656 += rootDy;
        part.field_3655 += rootDz;

        EmoteAnimation.Track track = animation.track(bone);
        if (track == null) {
            // The overlay is still copied without a track, so it follows the root offset.
            if (overlay != null) overlay.method_17138(part);
            return;
        }

        if (isNested(animation, bone, track)) {
            // Cadena anidada: se compone raíz -> hueso y el pivote de reposo
            // se lleva con la transformación resultante.
            Quaternionf q = new Quaternionf();
            Vector3f t = new Vector3f();
            composeChain(animation, bone, time, q, t);
            // The part's rest pivot is carried through the composed chain transform, so a child
            // follows its parent's rotation.
            Vector3f worldPivot = q.transform(new Vector3f(vx, vy, vz)).add(t);

            Vector3f e = eulerZYX(q, new Vector3f());
            part.field_3654 = blendAngle(weight, part.field_3654, e.x);
            part.field_3675 = blendAngle(weight, part.field_3675, e.y); part.field_3674 = blendAngle(weight, part.field_3674, e.z);
            part.field_3657 = class_3532.method_16439(weight, vx, worldPivot.x) + rootDx;
            part.field_3656 = class_3532.method_16439(weight, vy, worldPivot.y) + rootDy;
            part.field_3655 = class_3532.method_16439(weight, vz, worldPivot.z) + rootDz;

        } else {
            float[] rot = new float[3];
            if (animation.sampleChannel(track.rotation, time, rot)) {
                part.field_3654 = blendAngle(weight, part.field_3654, rot[0] * ((float)Math.PI / 180.0f) * signX(animation));
                part.field_3675 = blendAngle(weight, part.field_3675, rot[1] * ((float)Math.PI / 180.0f) * signY(animation));
                part.field_3674 = blendAngle(weight, part.field_3674, rot[2] * ((float)Math.PI / 180.0f) * signZ(animation));
            }
            float[] pos = new float[3];
            if (animation.sampleChannel(track.position, time, pos)) {
                // Flat path: the keyframe offset adds on top of the root-shifted position, with x
                // and y negated and z as is.
                part.field_3657 -= weight * pos[0];
                part.field_3656 -= weight * pos[1];
                part.field_3655 += weight * pos[2];
            }
        }

        float[] scale = new float[3];
        // With no scale anywhere in the chain the part is forced back to 1,1,1, so a scale from an
        // earlier frame cannot linger.
        if (chainScale(animation, bone, time, scale)) {
            // Escala de cadena (producto por los padres): ver chainScale.
            part.field_37938 = class_3532.method_16439(weight, 1.0f, scale[0]);
            part.field_37939 = class_3532.method_16439(weight, 1.0f, scale[1]);
            part.field_37940 = class_3532.method_16439(weight, 1.0f, scale[2]);
        } else {
            part.field_37938 = 1.0f; part.field_37939 = 1.0f; part.field_37940 = 1.0f;
        }
        if (overlay != null) overlay.method_17138(part);
    }

    /**
     * ¿El hueso se compone como cadena anidada? Solo si trae origen: cuelga
     * de un padre animado, o está animado y tiene hijos (sin contar fx_*).
     */
    private static boolean isNested(EmoteAnimation animation, String bone, EmoteAnimation.Track track) {
        // A bone without an origin is always flat, since the chain pivot needs it.
        if (track.origin == null) return false;

        if (findActiveParent(animation, track) != null) return true;

        if ((!track.rotation.isEmpty() || !track.position.isEmpty()) && hasChild(animation, bone)) return true;

        return false;
    }

    /** El padre animado más cercano en la cadena, o null. */
    private static EmoteAnimation.Track findActiveParent(EmoteAnimation animation, EmoteAnimation.Track track) {
        String p = track.parent;
        int hops = 0;
        while (p != null && !p.equals("root") && hops++ < 8) {
            EmoteAnimation.Track pt = animation.track(p);
            // A missing track ends the search even if ancestors further up are animated.
            if (pt == null) return null;
            if (pt.origin != null && (!pt.rotation.isEmpty() || !pt.position.isEmpty())) return pt;
            p = pt.parent;
        }
        return null;
    }

    private static boolean hasChild(EmoteAnimation animation, String bone) {
        for (var e : animation.bones().entrySet()) {
            // Los huesos fx_* no cuentan como hijos.
            if (bone.equals(e.getValue().parent) && !e.getKey().startsWith("fx_")) return true;
        }
        return false;
    }

    /** Rotación y traslación acumuladas de la cadena raíz -> hueso. */
    static void composeBone(EmoteAnimation a, String bone, float time, Quaternionf q, Vector3f t) {
        composeChain(a, bone, time, q, t);
    }

    /** Ángulos de Euler en orden ZYX del cuaternión. */
    public static Vector3f eulerZYX(Quaternionf q, Vector3f out) {
        return EulerZYX.of(q, out);
    }

    private static void composeChain(EmoteAnimation a, String bone, float time, Quaternionf q, Vector3f t) {
        // At most 8 bones from the bone upward; root and anything deeper are ignored.
        String[] chain = new String[8];
        int depth = 0;
        String current = bone;
        while (current != null && !current.equals("root") && depth < chain.length) {
            EmoteAnimation.Track tr = a.track(current);
            if (tr == null) break;
            chain[depth++] = current;
            current = tr.parent;
        }
        float[] v = new float[3];
        Quaternionf lq = new Quaternionf();
        Vector3f lt = new Vector3f();
        // Signos según convención: fijos en las exactas, configurables en las legadas.
        float sx = signX(a), sy = signY(a), sz = signZ(a);
        // Applied root-first (the chain was collected bone-first), so each local transform is
        // nested inside its parents'.
        for (int i = depth - 1; i >= 0; i--) {
            EmoteAnimation.Track tr = a.track(chain[i]);
            float wox = 0, woy = 0, woz = 0;
            // Origin becomes a pivot: x negated, y measured down from 24, z kept. Example: origin
            // (-5, 22, 0) gives pivot (5, 2, 0).
            if (tr.origin != null) { wox = -tr.origin[0]; woy = 24.0f - tr.origin[1]; woz = tr.origin[2]; }

            lq.identity();
            if (a.sampleChannel(tr.rotation, time, v))
                lq.rotationZYX(sz * v[2] * ((float) Math.PI / 180.0f), sy * v[1] * ((float) Math.PI / 180.0f), sx * v[0] * ((float) Math.PI / 180.0f));
            float pdx = 0, pdy = 0, pdz = 0;
            if (a.sampleChannel(tr.position, time, v)) {
                pdx = -v[0]; pdy = -v[1]; pdz = v[2];
            }

            // Rotación alrededor del origen del hueso más su desplazamiento.
            lt.set(-wox, -woy, -woz); lq.transform(lt);
            lt.add(wox + pdx, woy + pdy, woz + pdz);

            // Accumulates into the caller's q and t: t = q·local + t, then q = q·lq. Callers must
            // pass an identity q and a zero t.
            q.transform(lt); lt.add(t); t.set(lt);
            q.mul(lq);
        }
    }

    /**
     * Order must match overlays() and the rememberPose layout; reassert pairs them by index.
     */
    private static class_630[] parts(class_591<?> m) {
        return new class_630[]{m.field_3398, m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397};
    }

    private static class_630[] overlays(class_591<?> m) {
        return new class_630[]{m.field_3394, m.field_3483, m.field_3486, m.field_3484, m.field_3479, m.field_3482};
    }

    /**
     * Nine floats per part (x,y,z, three rotations, three scales), 54 in all; the right arm starts
     * at index 18.
     */
    private static void rememberPose(class_591<?> model) {
        class_630[] p = parts(model);
        float[] v = new float[p.length * 9];
        for (int i = 0; i < p.length; i++) {
            var part = p[i]; int o = i * 9;
            v[o] = part.field_3657; v[o+1] = part.field_3656; v[o+2] = part.field_3655;
            v[o+3] = part.field_3654; v[o+4] = part.field_3675; v[o+5] = part.field_3674;
            v[o+6] = part.field_37938; v[o+7] = part.field_37939; v[o+8] = part.field_37940;
        }
        POSED.put(model, v);
    }

    /** Última pose del modelo (x,y,z, rotX/Y/Z, escX/Y/Z por parte),
     *  o null si en este frame no se posó. */
    @Nullable
    public static float[] posedValues(Object model) {
        return model instanceof class_591<?> h ? POSED.get(h) : null;
    }

    /** Reaplica la última pose guardada del modelo y la copia a sus capas. */
    public static void reassert(Object model) {
        if (POSED.isEmpty() || !(model instanceof class_591<?> h)) return;
        float[] v = POSED.get(h);
        if (v == null) return;
        class_630[] p = parts(h);
        class_630[] o = overlays(h);
        for (int i = 0; i < p.length; i++) {
            var part = p[i]; int b = i * 9;
            part.field_3657 = v[b]; part.field_3656 = v[b+1]; part.field_3655 = v[b+2];
            part.field_3654 = v[b+3]; part.field_3675 = v[b+4]; part.field_3674 = v[b+5];
            part.field_37938 = v[b+6]; part.field_37939 = v[b+7]; part.field_37940 = v[b+8];
            o[i].method_17138(part);
        }
    }

    /** Solo si habíamos movido el modelo: lo devuelve al reposo. */
    public static void neutralizeIfDirty(class_591<?> model) {
        // Only models posed since their last reset are touched, and remove makes the reset happen
        // once.
        if (!DIRTY.remove(model)) return;
        neutralize(model);
    }

    private static void neutralize(class_591<?> model) {
        // Head and body keep x/y rotation and y position, while z rotation and z position take
        // what method_41923 leaves. Legs also keep z.
        keepVanilla(model.field_3398, true);
        keepVanilla(model.field_3391, true);
        // Brazos: solo se devuelve la escala a 1,1,1.
        unscale(model.field_3401);
        unscale(model.field_27433);
        keepVanilla(model.field_3392, false);
        keepVanilla(model.field_3397, false);
        // Y el overlay alineado para que la capa no se quede inflada.
        model.field_3394.method_17138(model.field_3398);
        model.field_3483.method_17138(model.field_3391);
        model.field_3486.method_17138(model.field_3401);
        model.field_3484.method_17138(model.field_27433);
        model.field_3479.method_17138(model.field_3392);
        model.field_3482.method_17138(model.field_3397);
    }

    /**
     * Keeps the listed values across method_41923 and always sets scale back to 1.
     */
    private static void keepVanilla(class_630 part, boolean head) {
        float rx = part.field_3654, ry = part.field_3675, rz = part.field_3674;
        float y = part.field_3656, z = part.field_3655;
        part.method_41923();
        part.field_3654 = rx; part.field_3675 = ry; part.field_3656 = y;
        if (!head) { part.field_3674 = rz; part.field_3655 = z; }
        unscale(part);
    }

    private static void unscale(class_630 part) {
        part.field_37938 = 1; part.field_37939 = 1; part.field_37940 = 1;
    }

}
