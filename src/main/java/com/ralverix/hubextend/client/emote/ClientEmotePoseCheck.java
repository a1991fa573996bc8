package com.ralverix.hubextend.client.emote;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * {@code /emotesignos pose}: la pose de las seis partes tal como la ve la capa de armadura del
 * jugador local, comparada con la que dejó {@link ClientEmoteManager} al posar el modelo. Si no
 * coinciden, la armadura no sigue al emote.
 */
@Environment(EnvType.CLIENT)
public final class ClientEmotePoseCheck {

    /** Diferencia por debajo de la cual dos valores cuentan como iguales (px o radianes). */
    private static final float EPS = 1.0e-3f;
    /** Como mucho tantas diferencias se listan en el chat. */
    private static final int MAX_LINES = 12;
    private static final String[] PARTS = {"cabeza", "cuerpo", "brazo derecho", "brazo izquierdo",
            "pierna derecha", "pierna izquierda"};
    private static final String[] VALUES = {"x", "y", "z", "rotX", "rotY", "rotZ", "escX", "escY", "escZ"};

    /** Última captura: lo que vio la capa, lo que posó el emote (null si nada) y el emote en curso. */
    private static float[] seen;
    private static float[] posed;
    private static ClientEmoteManager.Playing playing;
    private static long at;

    private ClientEmotePoseCheck() {}

    /** Desde la capa de armadura, cada frame; solo se guarda el jugador local. */
    public static void snapshot(class_1309 entity, class_572<?> model, float partialTicks) {
        if (entity != class_310.method_1551().field_1724) return;
        // Same parts and the same nine values per part as ClientEmoteManager.posedValues.
        class_630[] p = {model.field_3398, model.field_3391, model.field_3401, model.field_27433,
                model.field_3392, model.field_3397};
        float[] v = new float[p.length * 9];
        for (int i = 0; i < p.length; i++) {
            class_630 part = p[i];
            int o = i * 9;
            v[o] = part.field_3657; v[o + 1] = part.field_3656; v[o + 2] = part.field_3655;
            v[o + 3] = part.field_3654; v[o + 4] = part.field_3675; v[o + 5] = part.field_3674;
            v[o + 6] = part.field_37938; v[o + 7] = part.field_37939; v[o + 8] = part.field_37940;
        }
        float[] pv = ClientEmoteManager.posedValues(model);
        // Copied, because the manager replaces its pose on the next frame.
        posed = pv == null ? null : pv.clone();
        seen = v;
        playing = ClientEmoteManager.playing(entity, partialTicks);
        at = System.currentTimeMillis();
    }

    public static String report() {
        if (seen == null) {
            return "§c[Emotes] Sin captura: ponte en tercera persona (F5) para que la capa de armadura vea tu modelo.";
        }
        StringBuilder sb = new StringBuilder("§b[Emotes] Pose que ve la capa de armadura §7(hace "
                + (System.currentTimeMillis() - at) + " ms)");
        sb.append(playing == null ? "\n§7Sin emote en curso."
                : "\n§7Emote: §e" + playing.name() + " §7t=" + n(playing.time()) + "s"
                        + (playing.exact() ? " (exacto)" : ""));
        if (posed == null) {
            return sb.append(playing == null ? "\n§7El modelo no lo posó ningún emote en ese frame."
                    : "\n§cEl emote está en curso pero no posó el modelo en ese frame.").toString();
        }
        int diffs = 0;
        for (int i = 0; i < seen.length; i++) {
            if (Math.abs(seen[i] - posed[i]) <= EPS) continue;
            // Rotations are stored in radians and shown in degrees.
            boolean rot = i % 9 >= 3 && i % 9 < 6;
            float k = rot ? (float) (180.0 / Math.PI) : 1f;
            if (++diffs <= MAX_LINES) {
                sb.append("\n§c").append(PARTS[i / 9]).append(' ').append(VALUES[i % 9]).append(": §f")
                        .append(n(seen[i] * k)).append(" §7(el emote puso ").append(n(posed[i] * k)).append(')');
            }
        }
        if (diffs == 0) return sb.append("\n§aCoincide: la armadura sigue la pose del emote en las 6 partes.").toString();
        if (diffs > MAX_LINES) sb.append("\n§7... y ").append(diffs - MAX_LINES).append(" más");
        return sb.append("\n§cLa capa de armadura no ve la pose del emote: ").append(diffs)
                .append(" valores distintos.").toString();
    }

    private static String n(float v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }
}
