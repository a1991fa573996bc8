package com.ralverix.hubextend.client.armor3d;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Resuelve las esquinas y UV de las caras de cubo de un .bbmodel según el dialecto de UV
 * (Blockbench vs legacy-pre-compensado).
 *
 * Modos:
 *  · {@link UvMode#BLOCKBENCH}: esquinas en el plano de Blockbench.
 *  · {@link UvMode#LEGACY}: esquinas para texturas pre-compensadas a mano.
 *  · {@link UvMode#AUTO}: se distingue por el PATRON de las caras ({@link #detect}).
 */
@Environment(EnvType.CLIENT)
public final class BBFaces {

    private BBFaces() {
    }

    /** Modo de resolucion de UV (alias aceptados). */
    @Environment(EnvType.CLIENT)
    public enum UvMode {
        LEGACY("legacy"), BLOCKBENCH("blockbench"), AUTO("auto");

        public final String key;

        UvMode(String key) {
            this.key = key;
        }

        /** Parsea LEGACY/BLOCKBENCH/AUTO (tolerante), null si no hay match. */
        public static UvMode parse(String raw) {
            if (raw == null) {
                return null;
            }
            // Folding uses Locale.ROOT so a locale such as Turkish cannot change how the alias
            // matches.
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "legacy", "legado", "antiguo", "viejo", "old" -> LEGACY;
                case "blockbench", "bb", "bb5", "correcto", "java" -> BLOCKBENCH;
                // The accented alias is written as an escape, so the source file's encoding cannot
                // break it.
                case "auto", "automatico", "autom\u00e1tico" -> AUTO;
                default -> null;
            };
        }
    }

    /** Resultado de deteccion: modo inferido y conteo de caras normales, compensadas y rotadas. */
    @Environment(EnvType.CLIENT)
    public record Detection(UvMode mode, int normal, int compensated, int rotated) {
        /** Linea de log corta para el modo inferido. */
        public String describe() {
            String semantico = mode == UvMode.LEGACY ? "UV ya compensadas" : "UV normales de Blockbench";
            return semantico + " (" + normal + " normales, " + compensated
                    + " volteadas en patron legacy, " + rotated + " rotadas)";
        }
    }

    /**
     * Cuartos-de-vuelta (0..3) de la {@code rotation} de una cara de Blockbench; 0 si falta
     * o no es numérica.
     */
    public static int quarterTurns(JsonElement rotation) {
        if (rotation == null || rotation.isJsonNull()) {
            return 0;
        }
        // A non-numeric value throws here, and any failure means no rotation.
        try {
            return quarterTurns(rotation.getAsFloat());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Mismo reparto que {@link #quarterTurns(JsonElement)} para un angulo en grados. */
    public static int quarterTurns(float degrees) {
        if (!Float.isFinite(degrees)) {
            return 0;
        }
        // Rounds to the nearest quarter and wraps negatives. Examples: -90 → 3, 45 → 1, -45 → 0,
        // 360 → 0.
        return Math.floorMod(Math.round(degrees / 90f), 4);
    }

    /**
     * Cara de cubo en [x1,x2]x[y1,y2]x[z1,z2] (coords pieza-locales) con UV raw
     * (u1,v1,u2,v2), dialecto y cuartos-de-vuelta de la {@code rotation} de la cara
     * (ver {@link #quarterTurns(JsonElement)}). Escribe 4 esquinas en orden QUAD:
     * {@code out[i] = {x, y, z, u, v}}.
     */
    public static void face(String face,
                            float x1, float y1, float z1, float x2, float y2, float z2,
                            float u1, float v1, float u2, float v2, int quarterTurns,
                            UvMode mode, float[][] out) {
        // Esquinas UV rotadas `k` cuartos; k = 0 da el plano crudo.
        float[][] uv = {{u1, v1}, {u2, v1}, {u2, v2}, {u1, v2}};
        int k = Math.floorMod(quarterTurns, 4);
        float[][] rot = new float[4][];
        for (int i = 0; i < 4; i++) {
            // Each corner takes the UV from k corners earlier. Example: k = 1 gives {uv3, uv0,
            // uv1, uv2}.
            rot[i] = uv[Math.floorMod(i - k, 4)];
        }
        if (mode == UvMode.BLOCKBENCH) {
            float[][] c = blockbenchCorners(face, x1, y1, z1, x2, y2, z2);
            for (int i = 0; i < 4; i++) {
                // Corners and UVs are reversed together, so each position keeps its UV and only
                // the emission order flips.
                float[] p = c[3 - i]; // orden inverso
                float[] t = rot[3 - i];
                out[i][0] = p[0];
                out[i][1] = p[1];
                out[i][2] = p[2];
                out[i][3] = t[0];
                out[i][4] = t[1];
            }
        } else { // LEGACY (y AUTO)
            float[][] c = legacyCorners(face, x1, y1, z1, x2, y2, z2);
            for (int i = 0; i < 4; i++) {
                out[i][0] = c[i][0];
                out[i][1] = c[i][1];
                out[i][2] = c[i][2];
                out[i][3] = rot[i][0];
                out[i][4] = rot[i][1];
            }
        }
    }

    /** Esquinas en el dialecto legacy (artwork pre-compensado); {@code {x, y, z}} por esquina. */
    static float[][] legacyCorners(String f, float x1, float y1, float z1, float x2, float y2, float z2) {
        return switch (f) {
            case "north" -> new float[][]{ // -z
                    {x1, y2, z1}, {x2, y2, z1},
                    {x2, y1, z1}, {x1, y1, z1}};
            case "south" -> new float[][]{ // +z
                    {x1, y1, z2}, {x2, y1, z2},
                    {x2, y2, z2}, {x1, y2, z2}};
            case "west" -> new float[][]{ // -x
                    {x1, y2, z2}, {x1, y2, z1},
                    {x1, y1, z1}, {x1, y1, z2}};
            case "east" -> new float[][]{ // +x
                    {x2, y1, z2}, {x2, y1, z1},
                    {x2, y2, z1}, {x2, y2, z2}};
            case "up" -> new float[][]{ // tapa, +y
                    {x1, y2, z2}, {x2, y2, z2},
                    {x2, y2, z1}, {x1, y2, z1}};
            // Any unrecognised face name falls into the down layout.
            default -> new float[][]{ // down, -y
                    {x1, y1, z1}, {x2, y1, z1},
                    {x2, y1, z2}, {x1, y1, z2}};
        };
    }

    /** Esquinas en el plano de Blockbench; {@code {x, y, z}} por esquina. */
    static float[][] blockbenchCorners(String f, float x1, float y1, float z1, float x2, float y2, float z2) {
        return switch (f) {
            case "north" -> new float[][]{ // -z
                    {x2, y2, z1}, {x1, y2, z1},
                    {x1, y1, z1}, {x2, y1, z1}};
            case "south" -> new float[][]{ // +z
                    {x1, y2, z2}, {x2, y2, z2},
                    {x2, y1, z2}, {x1, y1, z2}};
            case "west" -> new float[][]{ // -x
                    {x1, y2, z1}, {x1, y2, z2},
                    {x1, y1, z2}, {x1, y1, z1}};
            case "east" -> new float[][]{ // +x
                    {x2, y2, z2}, {x2, y2, z1},
                    {x2, y1, z1}, {x2, y1, z2}};
            case "up" -> new float[][]{ // +y
                    {x1, y2, z1}, {x2, y2, z1},
                    {x2, y2, z2}, {x1, y2, z2}};
            // Any unrecognised face name falls into the down layout.
            default -> new float[][]{ // down, -y
                    {x1, y1, z2}, {x2, y1, z2},
                    {x2, y1, z1}, {x1, y1, z1}};
        };
    }

    /** Minimo de caras compensadas NO rotadas para declarar "legacy". */
    static final int MIN_COMPENSATED = 8;

    /** Fraccion minima de compensadas sobre (normales + compensadas) para declarar "legacy". */
    static final float COMPENSATED_RATIO = 0.55f;

    /**
     * Infiere el modo leyendo el PATRON de las caras de cubo exportables. Las caras con
     * {@code rotation} se cuentan aparte y no participan. Una cara con flip en un solo eje
     * cuenta como compensada si el flip U coincide con el espejo esperado (north/west).
     *
     * Umbral: exige >= {@link #MIN_COMPENSATED} compensadas Y una fraccion
     * >= {@link #COMPENSATED_RATIO} sobre normales + compensadas.
     */
    public static Detection detect(JsonArray elements) {
        int normal = 0;
        int compensated = 0;
        int rotated = 0;
        if (elements == null) {
            // A missing element list is treated as plain Blockbench with all counts at zero.
            return new Detection(UvMode.BLOCKBENCH, 0, 0, 0);
        }
        for (JsonElement el : elements) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject e = el.getAsJsonObject();
            // A missing type counts as a cube. Only an explicit export false excludes an element.
            if ((e.has("type") && !"cube".equals(str(e.get("type"))))
                    || (e.has("export") && e.get("export").isJsonPrimitive() && !e.get("export").getAsBoolean())
                    || !e.has("faces") || !e.get("faces").isJsonObject()) {
                continue;
            }
            JsonObject faces = e.getAsJsonObject("faces");
            for (String fname : faces.keySet()) {
                JsonElement fe = faces.get(fname);
                if (!fe.isJsonObject()) {
                    continue;
                }
                JsonObject fd = fe.getAsJsonObject();
                // Faces with texture explicitly null are skipped, while a missing texture key is
                // kept.
                if (!fd.has("uv") || !fd.get("uv").isJsonArray()
                        || fd.getAsJsonArray("uv").size() < 4
                        || (fd.has("texture") && fd.get("texture").isJsonNull())) {
                    continue;
                }
                // Rotated faces are counted before their UV is parsed, so they count even when the
                // UV values are unreadable.
                if (quarterTurns(fd.get("rotation")) != 0) {
                    rotated++;
                    continue;
                }
                JsonArray uv = fd.getAsJsonArray("uv");
                float u1, v1, u2, v2;
                try {
                    u1 = uv.get(0).getAsFloat();
                    v1 = uv.get(1).getAsFloat();
                    u2 = uv.get(2).getAsFloat();
                    v2 = uv.get(3).getAsFloat();
                } catch (Exception ex) {
                    continue;
                }
                // Zero-width faces count as neither normal nor compensated.
                if (u1 == u2 || v1 == v2) {
                    continue; // degenerada
                }
                boolean flipU = u1 > u2;
                boolean flipV = v1 > v2;
                if (!flipU && !flipV) {
                    normal++;
                } else if (flipU != flipV) {
                    // Flip en un solo eje: cuenta como compensada si el flip U coincide con
                    // el espejo esperado de north/west.
                    boolean mirroredHorizontally = "north".equals(fname) || "west".equals(fname);
                    // A single-axis flip that does not match the expected mirror is not counted at
                    // all. An example is a south face flipped only in U.
                    if (mirroredHorizontally == flipU) {
                        compensated++;
                    }
                }
                // flip en ambos ejes: no cuenta.
            }
        }
        // 8 compensated against 6 normal gives 8 >= 7.7, which is legacy. Against 7 normal it
        // gives 8 >= 8.25, which is Blockbench.
        boolean legacy = compensated >= MIN_COMPENSATED
                && compensated >= COMPENSATED_RATIO * (normal + compensated);
        return new Detection(legacy ? UvMode.LEGACY : UvMode.BLOCKBENCH, normal, compensated, rotated);
    }

    private static String str(JsonElement e) {
        try {
            return e.getAsString();
        } catch (Exception ex) {
            // A type that cannot be read as a string never equals "cube", so that element is
            // skipped.
            return "";
        }
    }
}
