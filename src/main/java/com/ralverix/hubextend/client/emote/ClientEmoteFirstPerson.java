package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.emote.EmoteAnimation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * (Client) Pose first-person: aplica a las partes de brazo del modelo del jugador local las
 * rotaciones (y, si procede, escala y posición) de los huesos {@code right_arm}/{@code left_arm} del
 * emote first-person activo.
 */
@Environment(EnvType.CLIENT)
public final class ClientEmoteFirstPerson {

    private ClientEmoteFirstPerson() {}

    /** ¿Hay un emote first-person activo en este jugador (el jugador local)? */
    public static boolean active(class_742 player) {
        class_310 mc = class_310.method_1551();
        return player == mc.field_1724 && ClientEmoteManager.firstPersonEmote() != null;
    }

    private static boolean USE_POSITION = false;

    /** true = además de rotar, reposicionar el pivote del brazo con la rotación y traslación de la animación. */
    public static void setUsePosition(boolean apply) { USE_POSITION = apply; }

    public static boolean usePosition() { return USE_POSITION; }

    /** True si se aplicó escalado a ese brazo (para restaurar el escalado vanilla = 1). */
    private static boolean scaledRight = false;
    private static boolean scaledLeft = false;

    /**
     * Aplica la pose de la animación al brazo indicado antes de renderizar.
     */
    public static void pose(class_742 player, class_630 arm, boolean rightSide) {
        if (!active(player)) {
            // Sin emote activo: si se escaló el brazo, restaurar el escalado vanilla (=1) y salir,
            // sin dejar el brazo encogido para siempre.
            if (rightSide ? scaledRight : scaledLeft) {
                arm.field_37938 = 1.0f;
                arm.field_37939 = 1.0f;
                arm.field_37940 = 1.0f;
                if (rightSide) scaledRight = false; else scaledLeft = false;
            }
            return;
        }

        ClientEmoteManager.ActiveEmote active = ClientEmoteManager.firstPersonEmote();
        class_638 level = class_310.method_1551().field_1687;
        if (active == null || level == null) return;

        float partialTick = class_310.method_1551().method_60646().method_60637(false);
        float elapsed = active.elapsed(level, partialTick);
        if (elapsed < 0.0f || elapsed >= active.durationTicks()) {
            ClientEmoteManager.stopFirstPerson(); // fin del clip → devolver el control al jugador
            return;
        }

        EmoteAnimation animation = active.animation();
        float timeSec = elapsed / 20.0f;
        float t = animation.loop() && animation.length() > 0.0f ? (timeSec % animation.length()) : Math.min(timeSec, animation.length());

        String boneName = rightSide ? "right_arm" : "left_arm";
        if (animation.track(boneName) == null) return;

        // Rotación y traslación compuestas del hueso; se guarda la posición de reposo del brazo.
        Quaternionf rot = new Quaternionf();
        Vector3f trans = new Vector3f();
        ClientEmoteManager.composeBone(animation, boneName, t, rot, trans);
        float savedX = arm.field_3657;
        float savedY = arm.field_3656;
        float savedZ = arm.field_3655;

        Vector3f e = ClientEmoteManager.eulerZYX(rot, new Vector3f());
        arm.field_3654 = e.x; // pitch
        arm.field_3675 = e.y; // yaw
        arm.field_3674 = e.z; // roll

        // Escalado del brazo (canal "scale").
        float[] out = new float[3];
        if (ClientEmoteManager.chainScale(animation, boneName, t, out)) {
            arm.field_37938 = out[0];
            arm.field_37939 = out[1];
            arm.field_37940 = out[2];
            if (rightSide) scaledRight = true; else scaledLeft = true;
        } else if (rightSide ? scaledRight : scaledLeft) {
            arm.field_37938 = 1.0f;
            arm.field_37939 = 1.0f;
            arm.field_37940 = 1.0f;
        }

        if (USE_POSITION) {
            // pivote = R·reposo + T
            Vector3f pivot = new Vector3f(savedX, savedY, savedZ);
            rot.transform(pivot);
            pivot.add(trans);
            arm.field_3657 = pivot.x;
            arm.field_3656 = pivot.y;
            arm.field_3655 = pivot.z;
        }
    }
}
