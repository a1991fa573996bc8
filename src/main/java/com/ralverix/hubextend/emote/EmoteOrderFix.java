package com.ralverix.hubextend.emote;

import com.ralverix.hubextend.emote.EmoteAnimation.Keyframe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Conversion de las rotaciones de un modelo de Blockbench (Z·Y·X) a la convencion de
 * Minecraft / Java Edition (X·Y·Z).
 *
 * Los GRADOS guardados se interpretan en otro orden en cada convencion. Esto recodifica
 * cada angulo en el orden de Minecraft para que la rotacion final de la pieza coincida
 * en cada instante.
 *
 * Metodo adaptativo con verificacion: se convierte cada fotograma, se muestrea el
 * movimiento real entre fotogramas y, donde el error supera la tolerancia, se insertan
 * fotogramas intermedios. Divide y venceras hasta que cada tramo es fiel o se alcanza
 * la profundidad maxima.
 */
public final class EmoteOrderFix {

    /** Error maximo aceptable respecto a la rotacion final real, en grados. */
    private static final float TOLERANCE = 0.15f;
    /** Profundidad maxima de subdivision por segmento (2^MAX_DEPTH tramos). */
    private static final int MAX_DEPTH = 9;
    /** Por debajo de este intervalo no se sigue subdividiendo. */
    private static final float EPS = 1e-4f;

    private EmoteOrderFix() {}

    /**
     * Recodifica todas las rotaciones de las piezas. Devuelve el error maximo (en grados)
     * entre la rotacion final real y la convertida, en cualquier instante de cualquier pieza.
     */
    public static float apply(Map<String, EmoteAnimation.Track> bones, boolean loop) {
        float maxErr = 0;
        // Every track is modified, and the result is the worst error across all of them.
        for (EmoteAnimation.Track t : bones.values()) maxErr = Math.max(maxErr, convert(t, loop));
        return maxErr;
    }

    private static float convert(EmoteAnimation.Track tr, boolean loop) {
        List<Keyframe> src = tr.rotation;
        if (src.isEmpty()) return 0;

        TreeMap<Float, float[]> knots = new TreeMap<>();      // tiempo -> angulos MC
        TreeMap<Float, Integer> interp = new TreeMap<>();
        float[] seed = null;
        boolean reencoded = false;
        for (Keyframe k : src) {
            // Seeding with the previous converted triple keeps consecutive frames continuous
            // instead of jumping between equivalent angle sets.
            float[] v = toMinecraftOrder(k.x(), k.y(), k.z(), seed);
            reencoded |= Math.abs(v[0] - k.x()) > 1e-3f
                      || Math.abs(v[1] - k.y()) > 1e-3f
                      || Math.abs(v[2] - k.z()) > 1e-3f;
            // Keyframes with equal times collapse into one knot, and the later one wins.
            knots.put(k.time(), v);
            interp.put(k.time(), k.interp());
            seed = v;
        }

        float maxErr = 0;
        // A lone keyframe has no segment to refine. Its converted value is emitted as it is.
        if (src.size() > 1) { // si solo hay un dato se usa tal como está
            List<Float> times = new ArrayList<>(knots.keySet());
            for (int i = 0; i + 1 < times.size(); i++) {
                float t0 = times.get(i), t1 = times.get(i + 1);
                // A step segment (interp 2) jumps at its end, so there is no in-between motion to
                // compare against.
                if (interp.get(t0) == EmoteAnimation.STEP) continue; // salto: segmento sin error
                maxErr = Math.max(maxErr, refine(src, loop, t0, t1, knots, interp, 0));
            }
        }

        // Desenvolver en orden temporal y emitir el track.
        List<Keyframe> result = new ArrayList<>(knots.size());
        float[] prev = null;
        for (Map.Entry<Float, float[]> e : knots.entrySet()) {
            float[] v = unwrap(e.getValue(), prev);
            prev = v;
            int mode = interp.containsKey(e.getKey()) ? interp.get(e.getKey()) : EmoteAnimation.LINEAR;
            // This applies to the whole track once any single keyframe was re-encoded.
            if (mode == EmoteAnimation.CATMULLROM && reencoded) mode = EmoteAnimation.LINEAR; // tras recodificar, las curvas pasan a lineales
            result.add(new Keyframe(e.getKey(), v[0], v[1], v[2], mode));
        }
        // The same list object is refilled, so references to tr.rotation stay valid.
        tr.rotation.clear();
        tr.rotation.addAll(result);
        return maxErr;
    }

    /**
     * Garantiza fidelidad en [t0,t1] midiendo el error en tres puntos del tramo (1/4, 1/2, 3/4).
     * Si supera la tolerancia, inserta un fotograma en el punto medio y repite en cada mitad.
     */
    private static float refine(List<Keyframe> src, boolean loop, float t0, float t1, TreeMap<Float, float[]> knots, TreeMap<Float, Integer> interp, int depth) {
        float mid = 0.5f * (t0 + t1);
        float worst = 0;
        for (float f : new float[] { 0.25f, 0.5f, 0.75f }) {
            // The error is only checked at these three fractions. Deviations between the sample
            // points go unmeasured.
            worst = Math.max(worst, errorAt(src, loop, knots, t0 + (t1 - t0) * f));
        }
        // Recursion stops at the depth limit even when the error is above TOLERANCE, so the
        // returned value can exceed it. At MAX_DEPTH 9 one segment can gain up to 511 inserted
        // knots.
        if (worst <= TOLERANCE || depth >= MAX_DEPTH || t1 - t0 < EPS) {
            return worst;
        }
        // No pasa la verificacion: se añade un fotograma intermedio
        float[] fb = blockbenchAt(src, loop, mid);
        // floorEntry(mid) is the knot at t0, because nothing lies in (t0,t1) yet. Using it as the
        // seed keeps the new triple on the same branch as its left neighbour.
        knots.put(mid, toMinecraftOrder(fb[0], fb[1], fb[2], knots.floorEntry(mid).getValue()));
        interp.put(mid, EmoteAnimation.LINEAR);
        return Math.max(refine(src, loop, t0, mid, knots, interp, depth + 1), refine(src, loop, mid, t1, knots, interp, depth + 1));
    }

    private static float errorAt(List<Keyframe> src, boolean loop, TreeMap<Float, float[]> knots, float t) {
        float[] fb = blockbenchAt(src, loop, t);
        float[][] truth = blockbenchMatrix(fb[0], fb[1], fb[2]);
        float[] mc = sampleConverted(knots, t);
        float[][] converted = minecraftMatrix(mc[0], mc[1], mc[2]);
        return angleBetween(truth, converted);
    }

    private static float[] blockbenchAt(List<Keyframe> src, boolean loop, float t) {
        float[] o = new float[3];
        EmoteAnimation.sample(src, t, o, loop);
        return o;
    }

    private static float[] sampleConverted(TreeMap<Float, float[]> knots, float t) {
        Map.Entry<Float, float[]> lo = knots.floorEntry(t), hi = knots.ceilingEntry(t);
        // lo is null only before the first knot and hi only after the last. Both cannot be null
        // because knots is never empty here.
        if (lo == null) return hi.getValue().clone();
        if (hi == null || hi.getKey().equals(lo.getKey())) return lo.getValue().clone();
        float s = hi.getKey() - lo.getKey();
        float u = s <= 0 ? 0 : (t - lo.getKey()) / s;
        // hi is unwrapped against lo so interpolation takes the short way round. Example: 170 to
        // -175 becomes 170 to 185.
        float[] a = lo.getValue(), b = unwrap(hi.getValue(), a);
        return new float[] { a[0] + (b[0] - a[0]) * u, a[1] + (b[1] - a[1]) * u, a[2] + (b[2] - a[2]) * u };
    }

    /** Piezas del modelo vanilla cuyo giro sobre su propio eje se trata como torsión. */
    private static final List<String> LIMBS = List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg");

    /**
     * Limita la torsión propia de las rotaciones de miembro (convención Blockbench, Z·Y·X).
     * Devuelve la torsión máxima encontrada antes de limitar, en grados.
     * @param maxDegrees ángulo máximo permitido, en grados, alrededor del eje propio del miembro;
     *                   si es negativo solo se mide.
     */
    public static float limitTwist(Map<String, EmoteAnimation.Track> bones, float maxDegrees) {
        float maxTwist = 0;
        // A negative limit changes nothing and only returns the measurement.
        if (maxDegrees < 0) return measureTwist(bones);
        for (String name : LIMBS) {
            EmoteAnimation.Track tr = bones.get(name);
            if (tr == null || tr.rotation.isEmpty()) continue;
            List<Keyframe> out = new ArrayList<>(tr.rotation.size());
            float[] prev = null;
            for (Keyframe k : tr.rotation) {
                float[][] r = blockbenchMatrix(k.x(), k.y(), k.z());
                float twist = twistAngle(r);
                // This records the twist before limiting, including frames that were under the
                // limit.
                maxTwist = Math.max(maxTwist, Math.abs(twist));
                if (Math.abs(twist) <= maxDegrees) {
                    float[] e = unwrap(new float[]{ k.x(), k.y(), k.z() }, prev);
                    prev = e;
                    out.add(new Keyframe(k.time(), e[0], e[1], e[2], k.interp()));
                } else {
                    float target = twist > 0 ? maxDegrees : -maxDegrees;
                    // r is split as swing·Ry(twist), so right-multiplying by the transpose of
                    // Ry(twist) leaves only the swing, and Ry(target) then puts back a twist of
                    // exactly ±maxDegrees. Example: a twist of 70 with a limit of 45 keeps the
                    // swing and sets the twist to 45; the result is re-encoded as Z·Y·X angles.
                    float[][] swing = mul(r, transpose(rotY(twist))); // se quita la torsión: queda solo el swing
                    float[][] capped = mul(swing, rotY(target));
                    float[] e = unwrap(eulerZYX(capped), prev);
                    prev = e;
                    out.add(new Keyframe(k.time(), e[0], e[1], e[2], k.interp()));
                }
            }
            tr.rotation.clear();
            tr.rotation.addAll(out);
        }
        return maxTwist;
    }

    /**
     * Aplica a cada pieza un giro fijo (d[0..2], grados) y una traslación fija (d[3..5]),
     * compuestos con cada fotograma. Devuelve una línea de informe por pieza ajustada.
     */
    public static List<String> adjustLimbs(Map<String, EmoteAnimation.Track> bones, Map<String, float[]> adjust) {
        List<String> report = new ArrayList<>();
        if (adjust == null || adjust.isEmpty()) return report;
        for (Map.Entry<String, float[]> e : adjust.entrySet()) {
            float[] d = e.getValue();
            // Entries with fewer than three values are skipped. Translation is read only when
            // there are at least six.
            if (d == null || d.length < 3) continue;
            boolean turn = d[0] != 0 || d[1] != 0 || d[2] != 0;
            boolean move = d.length >= 6 && (d[3] != 0 || d[4] != 0 || d[5] != 0);
            if (!turn && !move) continue;
            EmoteAnimation.Track tr = bones.get(e.getKey());
            // This adds a new track to bones when the piece has none yet.
            if (tr == null) { tr = new EmoteAnimation.Track(); bones.put(e.getKey(), tr); }
            StringBuilder line = new StringBuilder(e.getKey());
            if (turn) {
                line.append(String.format(Locale.ROOT, " giro(%.1f, %.1f, %.1f)", d[0], d[1], d[2]));
                if (tr.rotation.isEmpty()) {
                    // Sin giro en la animación: el giro pedido queda como único fotograma fijo.
                    tr.rotation.add(new Keyframe(0, d[0], d[1], d[2], EmoteAnimation.LINEAR));
                    line.append(" [sin giro en la animación: queda fijo]");
                } else {
                    float[][] offset = mul(mul(rotZ(d[2]), rotY(d[1])), rotX(d[0]));
                    List<Keyframe> out = new ArrayList<>(tr.rotation.size());
                    float[] prev = null;
                    for (Keyframe k : tr.rotation) {
                        // The offset is multiplied on the right, so it acts in the piece's own
                        // frame after each keyframe's rotation.
                        float[][] m = mul(blockbenchMatrix(k.x(), k.y(), k.z()), offset);
                        float[] eu = unwrap(eulerZYX(m), prev);
                        prev = eu;
                        out.add(new Keyframe(k.time(), eu[0], eu[1], eu[2], k.interp()));
                    }
                    tr.rotation.clear();
                    tr.rotation.addAll(out);
                }
            }
            if (move) {
                line.append(String.format(Locale.ROOT, " posicion(%.2f, %.2f, %.2f)", d[3], d[4], d[5]));
                if (tr.position.isEmpty()) {
                    // With no position track, the offset becomes a single fixed keyframe at time
                    // 0.
                    tr.position.add(new Keyframe(0, d[3], d[4], d[5], EmoteAnimation.LINEAR));
                } else {
                    List<Keyframe> out = new ArrayList<>(tr.position.size());
                    for (Keyframe k : tr.position) {
                        out.add(new Keyframe(k.time(), k.x() + d[3], k.y() + d[4], k.z() + d[5], k.interp()));
                    }
                    tr.position.clear();
                    tr.position.addAll(out);
                }
            }
            report.add(line.toString());
        }
        return report;
    }

    /**
     * Máxima torsión propia de los miembros, en grados. El mismo criterio que limitTwist usa para limitar.
     */
    public static float measureTwist(Map<String, EmoteAnimation.Track> bones) {
        float max = 0;
        for (String name : LIMBS) {
            EmoteAnimation.Track tr = bones.get(name);
            if (tr == null) continue;
            for (Keyframe k : tr.rotation) {
                max = Math.max(max, Math.abs(twistAngle(blockbenchMatrix(k.x(), k.y(), k.z()))));
            }
        }
        return max;
    }

    /** Giro sobre el eje propio del miembro en su descomposición swing-twist. */
    static float twistAngle(float[][] r) {
        float[] d = { r[0][1], r[1][1], r[2][1] }; // la columna Y = dirección actual del miembro
        float swingD = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, d[1]))));
        float[][] swing;
        if (swingD < 1e-3f) {
            swing = identity();
        } else if (swingD > 179.999f) { 
            swing = rotZ(180); // miembro vuelto del revés (cualquier giro de 180 sobre un eje horizontal vale)
        } else {
            // Giro mínimo que lleva la Y hacia d: cross(j,d) = (d.z, 0, -d.x), normalizado.
            float ax = d[2], az = -d[0];
            // len equals sin(swing), which is nonzero because this branch excludes 0 and 180
            // degrees.
            float len = (float) Math.sqrt(ax * ax + az * az);
            swing = axisAngle(ax / len, 0, az / len, swingD);
        }
        // Removing the swing from the left leaves a rotation about Y alone.
        float[][] twist = mul(transpose(swing), r);
        // Twist puro alrededor de Y: sin = twist[0][2], cos = twist[0][0].
        return (float) Math.toDegrees(Math.atan2(twist[0][2], twist[0][0]));
    }

    private static float[][] identity() {
        return new float[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
    }

    private static float[][] transpose(float[][] m) {
        return new float[][] {
            { m[0][0], m[1][0], m[2][0] },
            { m[0][1], m[1][1], m[2][1] },
            { m[0][2], m[1][2], m[2][2] },
        };
    }
    /** Matriz de rotación alrededor de un eje unitario. */
    private static float[][] axisAngle(float ax, float ay, float az, float deg) {
        // The axis must be unit length, otherwise the result is not a rotation.
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1f - c;
        return new float[][] {
            { t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay },
            { t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax },
            { t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c },
        };
    }

    /** Descompone una matriz en ángulos de Blockbench (Z·Y·X). */
    static float[] eulerZYX(float[][] m) {
        // In Z·Y·X the entry m[2][0] equals -sin(y). It is clamped for the same reason.
        float sb = clamp(-m[2][0]);
        float b = (float) Math.toDegrees(Math.asin(sb));
        float a, c;
        // Near ±90 degrees on Y the atan2 arguments approach zero and the angles become unstable,
        // so the lock branch is used.
        if (Math.abs(sb) < 0.999999f) {
            a = (float) Math.toDegrees(Math.atan2(m[2][1], m[2][2]));
            c = (float) Math.toDegrees(Math.atan2(m[1][0], m[0][0]));
        } else {
            c = 0; // bloqueo gimbal: todo el giro restante va a X
            // With c fixed at 0, all of the remaining rotation comes from the second row.
            a = (float) Math.toDegrees(Math.atan2(-m[1][2], m[1][1]));
        }
        return new float[] { a, b, c };
    }

    /** Pivotes de las piezas del modelo vanilla, en px de Minecraft. */
    private static final Map<String, float[]> VANILLA_PIVOT = Map.of(
        "head",      new float[] {   0, 0,  0 },
        "body",      new float[] {   0, 0,  0 },
        "right_arm", new float[] { -5f, 2,  0 },
        "left_arm",  new float[] {  5f, 2,  0 },
        "right_leg", new float[] { -1.9f, 12, 0 },
        "left_leg",  new float[] {  1.9f, 12, 0 });

    /**
     * Alinea el pivot de las piezas vanilla (cabeza, cuerpo, brazos, piernas) al de Minecraft,
     * compensando la diferencia en la posición.
     *  @return máxima traslación aplicada, en píxeles (0 = ya coincidían).
     */
    public static float alignPivots(Map<String, EmoteAnimation.Track> bones) {
        float maxShift = 0;
        for (Map.Entry<String, EmoteAnimation.Track> e : bones.entrySet()) {
            float[] vanillaPivot = VANILLA_PIVOT.get(e.getKey());
            EmoteAnimation.Track tr = e.getValue();
            if (vanillaPivot == null || tr.origin == null) continue;
            // Pivote en px de Minecraft: (-x, 24 - y, z)
            float px = -tr.origin[0], py = 24f - tr.origin[1], pz = tr.origin[2];
            float dx = px - vanillaPivot[0], dy = py - vanillaPivot[1], dz = pz - vanillaPivot[2];
            // Ya tiene el mismo origen que vanilla
            if (Math.abs(dx) < 1e-3f && Math.abs(dy) < 1e-3f && Math.abs(dz) < 1e-3f) continue;
            // This is the largest single component, not the length of the shift.
            maxShift = Math.max(maxShift, Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))));
            // La diferencia de pivote se compensa en la posición (X e Y invertidas)
            if (tr.position.isEmpty()) {
                tr.position.add(new Keyframe(0, -dx, -dy, +dz, EmoteAnimation.LINEAR));
            } else {
                List<Keyframe> out = new ArrayList<>(tr.position.size());
                for (Keyframe k : tr.position) {
                    out.add(new Keyframe(k.time(), k.x() - dx, k.y() - dy, k.z() + dz, k.interp()));
                }
                tr.position.clear();
                tr.position.addAll(out);
            }
        }
        // Las piezas vanilla sin ancestro animado pierden su origen propio (ya compensado en la posición)
        for (Map.Entry<String, EmoteAnimation.Track> e : bones.entrySet()) {
            EmoteAnimation.Track tr = e.getValue();
            if (VANILLA_PIVOT.containsKey(e.getKey()) && tr.origin != null && !hasAnimatedAncestor(bones, tr)) {
                tr.origin = null;
            }
        }
        return maxShift;
    }

    /**
     * {@link #alignPivots} restringido a las piezas vanilla planas: con origen, sin ancestro
     * animado y sin hijos.
     */
    public static float alignFlatPivots(Map<String, EmoteAnimation.Track> bones) {
        Map<String, EmoteAnimation.Track> flat = new LinkedHashMap<>();
        for (Map.Entry<String, EmoteAnimation.Track> e : bones.entrySet()) {
            EmoteAnimation.Track tr = e.getValue();
            if (!VANILLA_PIVOT.containsKey(e.getKey()) || tr.origin == null
                    || hasAnimatedAncestor(bones, tr)) continue;
            boolean parentOfSomeone = false;
            for (EmoteAnimation.Track o : bones.values()) {
                // Children are found by parent name, so a piece named as anyone's parent is
                // excluded.
                if (e.getKey().equals(o.parent)) { parentOfSomeone = true; break; }
            }
            if (!parentOfSomeone) flat.put(e.getKey(), tr);
        }
        // In the filtered map no parent can be found, so hasAnimatedAncestor is always false there
        // and every selected piece loses its origin.
        return alignPivots(flat);
    }

    private static boolean hasAnimatedAncestor(Map<String, EmoteAnimation.Track> bones, EmoteAnimation.Track tr) {
        String p = tr.parent;
        // The guard caps the walk at eight ancestors, which also ends parent cycles. Anything
        // deeper is treated as not animated.
        for (int guard = 0; p != null && guard++ < 8; ) {
            EmoteAnimation.Track anc = bones.get(p);
            // A parent name that is not in the map ends the search as not animated.
            if (anc == null) return false;
            if (!anc.rotation.isEmpty() || !anc.position.isEmpty()) return true;
            p = anc.parent;
        }
        return false;
    }

    /** Convierte un trío de ángulos Blockbench al trío equivalente de Minecraft, desenvuelto en continuidad (cerca de prev). */
    static float[] toMinecraftOrder(float x, float y, float z, float[] prev) {
        float[][] m = blockbenchMatrix(x, y, z);
        // In X·Y·Z the entry m[0][2] equals sin(y). It is clamped because rounding can push it
        // just past ±1, and asin would then return NaN.
        float sb = clamp(m[0][2]);
        float b = (float) Math.toDegrees(Math.asin(sb));
        float a, c;
        if (Math.abs(sb) < 0.999999f) {
            a = (float) Math.toDegrees(Math.atan2(-m[1][2], m[2][2]));
            c = (float) Math.toDegrees(Math.atan2(-m[0][1], m[0][0]));
        } else {
            // Bloqueo gimbal a ±90°: X y Z se funden en un grado de libertad; se pone c = 0 y el giro va a X con el signo de sb.
            c = 0;
            float sum = (float) Math.toDegrees(Math.atan2(m[1][0], m[1][1]));
            a = sb > 0 ? sum : -sum;
        }
        return unwrap(new float[] { a, b, c }, prev);
    }

    /** Lleva cada componente a ±180° de su valor anterior, eliminando saltos de escalón (euler continuo en el tiempo). */
    private static float[] unwrap(float[] v, float[] prev) {
        if (prev == null) return v.clone();
        float[] o = v.clone();
        for (int i = 0; i < 3; i++) {
            // Example: prev 170 and v -175 give round(345/360) = 1, so the value becomes 185.
            o[i] += 360f * Math.round((prev[i] - o[i]) / 360f);
        }
        return o;
    }

    /** Modelo de Blockbench Z·Y·X */
    static float[][] blockbenchMatrix(float x, float y, float z) {
        return mul(mul(rotZ(z), rotY(y)), rotX(x));
    }

    /** Modelo de Minecraft X·Y·Z. */
    static float[][] minecraftMatrix(float x, float y, float z) {
        return mul(mul(rotX(x), rotY(y)), rotZ(z));
    }

    private static float[][] rotX(float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[][] { { 1, 0, 0 }, { 0, c, -s }, { 0, s, c } };
    }

    private static float[][] rotY(float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[][] { { c, 0, s }, { 0, 1, 0 }, { -s, 0, c } };
    }

    private static float[][] rotZ(float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[][] { { c, -s, 0 }, { s, c, 0 }, { 0, 0, 1 } };
    }

    private static float[][] mul(float[][] a, float[][] b) {
        float[][] r = new float[3][3];
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
            r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
        }
        return r;
    }

    /** Ángulo entre dos orientaciones (traza(A^T·B) = 1 + 2cos θ). */
    static float angleBetween(float[][] a, float[][] b) {
        float tr = 0;
        for (int i = 0; i < 3; i++) for (int k = 0; k < 3; k++) tr += a[k][i] * b[k][i];
        // The sum above is trace(A^T·B) computed directly. The clamp keeps acos from returning NaN
        // when rounding lands just outside [-1,1].
        return (float) Math.toDegrees(Math.acos(clamp(0.5f * (tr - 1f))));
    }

    private static float clamp(float v) {
        return v < -1 ? -1 : v > 1 ? 1 : v;
    }
}
