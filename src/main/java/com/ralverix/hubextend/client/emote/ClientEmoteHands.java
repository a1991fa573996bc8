package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.emote.EmoteHands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Cliente para el objetivo de emote {@code items_en_mano}: cambia el brazo en el que se dibuja cada item
 * y/o retoca su pose sin desequipar nada. El cambio es solo visual: no toca los slots reales.
 */
@Environment(EnvType.CLIENT)
public final class ClientEmoteHands {

    private ClientEmoteHands() {}

    private static final class_1306[] ARMS = {class_1306.field_6183, class_1306.field_6182};
    /** Mano cuyo item se está dibujando ahora mismo (la lee {@link #applyOffset}). */
    @Nullable
    private static EmoteHands.Hand drawing;
    private static boolean warned;

    /** Renderizador de un item en su brazo. */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface ArmRenderer {
        void render(class_1799 stack, class_811 display, class_1306 arm);
    }

    /**
     * Render de los items en los brazos. Si la entidad tiene un emote de manos activo, dibuja cada item
     * en el brazo que indique el emote.
     *
     * @return {@code true} si se dibujó según el emote (el render original debe cancelarse),
     *         {@code false} si no hay emote de manos activo
     */
    public static boolean render(class_1309 entity, class_4587 poseStack, ArmRenderer renderer) {
        EmoteHands hands = ClientEmoteManager.activeHands(entity);
        if (hands == null) return false;
        class_1306 mainArm = entity.method_6068();
        class_1306 mainTo = armFor(hands.main(), mainArm);
        class_1306 offTo = armFor(hands.off(), mainArm.method_5928());

        class_1799 main = entity.method_6047();
        class_1799 off = entity.method_6079();
        poseStack.method_22903();
        try {
            for (class_1306 arm : ARMS) {
                if (mainTo == arm && !main.method_7960()) {
                    draw(renderer, main, arm, hands.main());
                }
                if (offTo == arm && !off.method_7960()) {
                    draw(renderer, off, arm, hands.off());
                }
            }
        } catch (Throwable t) {
            // Un fallo aislado (item exótico o un error de dibujo no previsto) no debe arrastrar el
            // render: se registra una sola vez y se sigue.
            if (!warned) {
                warned = true;
                System.err.println("[HubExtend] Fallo dibujando items_en_mano del emote: " + t);
                t.printStackTrace();
            }
        } finally {
            drawing = null;
            poseStack.method_22909();
        }
        return true;
    }

    /** Dibuja un item en el brazo dado con el contexto de tercera persona de ese brazo. */
    private static void draw(ArmRenderer renderer, class_1799 stack, class_1306 arm, EmoteHands.Hand hand) {
        drawing = hand;
        try {
            renderer.render(stack, arm == class_1306.field_6182
                    ? class_811.field_4323
                    : class_811.field_4320, arm);
        } finally {
            drawing = null;
        }
    }

    /** Brazo en el que se dibuja el item de la mano; {@code null} = no se dibuja. */
    @Nullable
    private static class_1306 armFor(EmoteHands.Hand hand, class_1306 usual) {
        return switch (hand.target()) {
            case NORMAL -> usual;
            case RIGHT -> class_1306.field_6183;
            case LEFT -> class_1306.field_6182;
            case NONE -> null;
        };
    }

    /**
     * Retoque fino de la pose del item que se está dibujando: traslación → rotación quaternion → escala.
     */
    public static void applyOffset(class_4587 poseStack) {
        EmoteHands.Hand hand = drawing;
        if (hand == null || !hand.moves()) return;
        float[] t = hand.itemTranslation();
        if (t != null) poseStack.method_46416(t[0], t[1], t[2]);
        Quaternionf rot = hand.itemRotation();
        if (rot != null) poseStack.method_22907(rot);
        float[] s = hand.itemScale();
        if (s != null) poseStack.method_22905(s[0], s[1], s[2]);
    }
}
