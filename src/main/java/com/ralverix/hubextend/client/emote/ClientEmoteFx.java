package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.emote.EmoteAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/**
 * (Client) Efectos auxiliares vía locators {@code fx_*}.
 *
 * <p>Un locator {@code fx_<particula>} dentro de un emote emite, cada tick mientras el emote esté activo,
 * partículas de ese tipo en la posición del locator (coordenadas de Blockbench, en píxeles). La posición
 * se interpola por keyframes como cualquier otro hueso.</p>
 *
 * <p>Se limita el número de partículas por locator y tick, y la resolución del tipo de partícula se
 * guarda en caché la primera vez que se ve un nombre (un nombre que no resuelve a una partícula simple
 * usa la partícula por defecto).</p>
 */
@Environment(EnvType.CLIENT)
public final class ClientEmoteFx {

    private static final String FX_PREFIX = "fx_";
    /** Cota de partículas por locator y tick. */
    private static final int MAX_PER_TICK = 20;

    private static final Map<String, class_2394> PARTICLE_CACHE = new HashMap<>();

    private ClientEmoteFx() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientEmoteFx::tick);
    }

    private static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level == null) return;
        Map<UUID, ClientEmoteManager.ActiveEmote> actives = ClientEmoteManager.activeEmotes();
        if (actives.isEmpty()) return;
        float[] pos = new float[3];

        float[] sc = new float[3];
        for (Map.Entry<UUID, ClientEmoteManager.ActiveEmote> e : actives.entrySet()) {
            ClientEmoteManager.ActiveEmote active = e.getValue();
            EmoteAnimation animation = active.animation();
            boolean hasFx = false;
            for (String b : animation.bones().keySet()) {
                if (b.startsWith(FX_PREFIX)) {
                    hasFx = true;
                    break;
                }
            }
            if (!hasFx) continue;
            class_1657 player = level.method_18470(e.getKey());
            if (player == null) continue;
            float elapsed = active.elapsed(level, 0.0f);
            if (elapsed < 0.0f || elapsed >= active.durationTicks()) continue;
            float timeSec = elapsed / 20.0f;
            float t = animation.loop() && animation.length() > 0.0f ? (timeSec % animation.length()) : Math.min(timeSec, animation.length());

            // capturedYaw (no el yaw vivo): las FX siguen al clip, no giran con el jugador.
            float yaw = active.ensureYaw(player) * 0.017453292f;
            float forwardX = -class_3532.method_15374(yaw);
            float forwardZ = class_3532.method_15362(yaw); // "adelante" del modelo en el mundo
            float rightX = -forwardZ;
            float rightZ = forwardX;  // "derecha" del modelo en el mundo
            for (Map.Entry<String, EmoteAnimation.Track> te : animation.bones().entrySet()) {
                String bone = te.getKey();
                if (!bone.startsWith(FX_PREFIX)) continue;
                EmoteAnimation.Track track = te.getValue();
                if (!animation.sampleChannel(track.position, t, pos)) continue;

                // Intensidad: el canal de escala del mismo locator fija cuántas partículas se emiten por
                // tick (x de la escala, redondeado); sin escala ⇒ 2; 0.05 o menos ⇒ nada.
                float intensity = 2.0f;
                if (animation.sampleChannel(track.scale, t, sc)) intensity = sc[0];
                if (intensity <= 0.05f) continue;

                class_2394 particle = resolve(bone.substring(FX_PREFIX.length()));
                double lx = pos[0] / 16.0, ly = pos[1] / 16.0, lz = pos[2] / 16.0;
                double px = player.method_23317() + rightX * lx + forwardX * -lz;
                double py = player.method_23318() + ly;
                double pz = player.method_23321() + rightZ * lx + forwardZ * -lz;
                int count = Math.min(MAX_PER_TICK, Math.round(intensity));
                class_5819 rnd = level.field_9229;
                for (int i = 0; i < count; i++) {
                    level.method_8406(particle,
                            px + (rnd.method_43058() - 0.5) * 0.35, py + (rnd.method_43058() - 0.5) * 0.35,
                            pz + (rnd.method_43058() - 0.5) * 0.35,
                            (rnd.method_43058() - 0.5) * 0.02, 0.03 + rnd.method_43058() * 0.03,
                            (rnd.method_43058() - 0.5) * 0.02);
                }
            }
        }
    }

    /** Resolución de la partícula mediante el registro de partículas (caché). Sin partícula simple ⇒ partícula por defecto. */
    private static class_2394 resolve(String raw) {
        return PARTICLE_CACHE.computeIfAbsent(raw, key -> {
            try {
                String stripped = key.replaceFirst("_\\d+$", ""); // quita el sufijo numérico '_N'
                class_2960 id = class_2960.method_60654(stripped.replaceFirst("\\.", ":"));
                class_2396<?> type = class_7923.field_41180.method_10223(id);
                if (type instanceof class_2400 simple) return simple;
            } catch (Exception ignored) {}
            return class_2398.field_11240;
        });
    }
}
