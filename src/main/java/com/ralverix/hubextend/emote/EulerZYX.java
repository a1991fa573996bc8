package com.ralverix.hubextend.emote;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Ángulos de Euler en orden Z·Y·X (el de Blockbench y de {@code Quaternionf.rotationZYX}) de un
 * cuaternión. La descomposición es la de {@link EmoteOrderFix#eulerZYX}.
 */
public final class EulerZYX {

    private EulerZYX() {}

    /** Radianes (x, y, z) en {@code out}, que se devuelve. */
    public static Vector3f of(Quaternionf q, Vector3f out) {
        float[] d = degrees(q);
        return out.set((float) Math.toRadians(d[0]), (float) Math.toRadians(d[1]), (float) Math.toRadians(d[2]));
    }

    /**
     * Grados {x, y, z} con {@code q = rotationZYX(z, y, x)}, en la rama principal: y en [-90, 90],
     * x y z en [-180, 180].
     */
    public static float[] degrees(Quaternionf q) {
        Matrix3f m = new Matrix3f().set(q);
        // EmoteOrderFix reads m[row][column], while JOML's get takes the column first.
        float[][] rows = new float[3][3];
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) rows[r][c] = m.get(c, r);
        return EmoteOrderFix.eulerZYX(rows);
    }
}
