package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.emote.EmoteAnimation;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

/**
 * (Client) Renderiza el prop (bloque o modelo) de cada emote activo en la posición que marque el canal 'prop'.
 *
 * <p>Coordenadas: el canal de posición está en píxeles de Blockbench, relativos al personaje. Se convierte
 * mediante los vectores del personaje obtenidos del yaw capturado: adelante = (-sin, cos),
 * derecha = (-cos, -sin). Los props de bloque se desplazan media celda en X/Z para quedar centrados.
 */
@Environment(EnvType.CLIENT)
public final class ClientEmotePropRenderer {

    private ClientEmotePropRenderer() {}

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(ClientEmotePropRenderer::render);
    }

    private static void render(WorldRenderContext context) {
        Map<UUID, ClientEmoteManager.ActiveEmote> actives = ClientEmoteManager.activeEmotes();
        if (actives.isEmpty()) return;
        class_638 level = class_310.method_1551().field_1687;
        class_4597 consumers = context.consumers();
        if (level == null || consumers == null) return;
        float partialTick = context.tickCounter().method_60637(false);
        class_4587 poseStack = context.matrixStack();
        class_243 cam = context.camera().method_19326();

        for (Map.Entry<UUID, ClientEmoteManager.ActiveEmote> e : actives.entrySet()) {
            ClientEmoteManager.ActiveEmote active = e.getValue();
            EmoteAnimation animation = active.animation();
            if (animation.propBlock() == null && animation.propModel() == null) continue;
            EmoteAnimation.Track propTrack = animation.track("prop");
            if (propTrack == null || propTrack.position.isEmpty()) continue;

            class_1657 player = level.method_18470(e.getKey());
            if (player == null) continue;
            float elapsed = active.elapsed(level, partialTick);
            if (elapsed < 0.0f || elapsed >= active.durationTicks()) continue;
            float timeSec = elapsed / 20.0f;
            float t = animation.loop() && animation.length() > 0.0f ? (timeSec % animation.length()) : Math.min(timeSec, animation.length());

            float[] bb = new float[3];
            if (!animation.sampleChannel(propTrack.position, t, bb)) continue;

            // Base en el yaw CAPTURADO (no el vivo).
            float yaw = active.ensureYaw(player) * 0.017453292f;
            float forwardX = -class_3532.method_15374(yaw);
            float forwardZ = class_3532.method_15362(yaw); // "adelante" del modelo en el mundo
            float rightX = -forwardZ;
            float rightZ = forwardX; // "derecha" del modelo en el mundo
            double bbX = bb[0] / 16.0;
            double bbY = bb[1] / 16.0;
            double bbZ = bb[2] / 16.0; // +bbZ = atrás del personaje
            class_243 base = player.method_30950(partialTick);
            double wx = base.field_1352 + rightX * bbX + forwardX * -bbZ;
            double wy = base.field_1351 + bbY;
            double wz = base.field_1350 + rightZ * bbX + forwardZ * -bbZ;

            int light = class_761.method_23794(level, class_2338.method_49637(wx, wy + 0.5, wz));
            if (animation.propModel() != null) {
                ClientPropModels.Baked baked = ClientPropModels.get(animation.propModel());
                if (baked == null) continue; // modelo todavía no en caché
                // El modelo mira hacia donde se desplaza; parado, mantiene el yaw capturado.
                float renderYaw = travelYaw(animation, propTrack, t, active.ensureYaw(player),
                        forwardX, forwardZ, rightX, rightZ);
                poseStack.method_22903();
                poseStack.method_22904(wx - cam.field_1352, wy - cam.field_1351, wz - cam.field_1350);
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(-renderYaw + MODEL_YAW_OFFSET));
                renderQuads(baked, poseStack, consumers, light);
                poseStack.method_22909();
                continue;
            }
            poseStack.method_22903();
            poseStack.method_22904(wx - cam.field_1352 - 0.5, wy - cam.field_1351, wz - cam.field_1350 - 0.5);
            class_310.method_1551().method_1541().method_3353(active.propState(), poseStack, consumers,
                    light, class_4608.field_21444);
            poseStack.method_22909();
        }
    }

    /** Giro añadido a la yaw de viaje al orientar el modelo. */
    private static final float MODEL_YAW_OFFSET = 180f;

    /**
     * Yaw de viaje: la dirección del desplazamiento del canal de posición entre el instante actual y uno
     * 0.1 s más adelante, pasada al mundo con los vectores "adelante/derecha" del modelo. Sin
     * desplazamiento apreciable se mantiene la yaw capturada.
     */
    private static float travelYaw(EmoteAnimation animation, EmoteAnimation.Track track, float t,
                                   float capturedYaw, float forwardX, float forwardZ, float rightX, float rightZ) {
        float[] a = new float[3];
        float[] b = new float[3];
        if (!animation.sampleChannel(track.position, t, a)
                || !animation.sampleChannel(track.position, Math.min(t + 0.1f, animation.length()), b)) return capturedYaw;
        double dForward = -(b[2] - a[2]) / 16.0; // -Z = adelante
        double dRight = (b[0] - a[0]) / 16.0;
        double dx = forwardX * dForward + rightX * dRight;
        double dz = forwardZ * dForward + rightZ * dRight;
        if (dx * dx + dz * dz > 1.0e-5) {
            // atan2 en grados; se resta 90° para pasar a la convención de yaw del juego.
            return (float) (class_3532.method_15349(dz, dx) * 57.29577951308232) - 90f;
        }
        return capturedYaw;
    }

    /** Dibuja los quads del modelo (espacio del modelo) con color blanco, sin overlay y con la luz dada. */
    private static void renderQuads(ClientPropModels.Baked baked, class_4587 poseStack,
                                    class_4597 consumers, int light) {
        class_4588 consumer = consumers.getBuffer(baked.renderType());
        class_4587.class_4665 pose = poseStack.method_23760();
        for (float[] q : baked.quads()) {
            // normal de la cara por producto vectorial de las aristas v0→v1 y v0→v3
            float ax = q[5] - q[0], ay = q[6] - q[1], az = q[7] - q[2];
            float bx = q[15] - q[0], by = q[16] - q[1], bz = q[17] - q[2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
            if (len < 1.0E-6f) {
                nx = 0.0f;
                ny = 1.0f;
                nz = 0.0f;
            } else {
                nx /= len;
                ny /= len;
                nz /= len;
            }
            for (int v = 0; v < 4; v++) {
                int o = v * 5;
                consumer.method_56824(pose, q[o], q[o + 1], q[o + 2])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(q[o + 3], q[o + 4])
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_60831(pose, nx, ny, nz);
            }
        }
    }
}
