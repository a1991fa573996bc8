package com.ralverix.hubextend.client.armor3d;

import com.ralverix.hubextend.client.cosmeticv2.ClientCosmeticsV2;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Extensión (en bloques) de las piezas de armadura, del item en mano y de los cosméticos de
 * espalda, usada para expandir el bbox de la entidad y que el modelo 3D no se recorte antes
 * de tiempo.
 *
 * Devuelve { lateral (max), arriba (max), altura mínima (min) } en bloques, para expandir el
 * bbox lo justo; nunca contrae el bbox vanilla.
 */
@Environment(EnvType.CLIENT)
public final class Armor3DCulling {

    private static final class_1304[] ARMOR =
            {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    private static final CosmeticV2Slot[] BACK_SLOTS = {CosmeticV2Slot.WINGS, CosmeticV2Slot.BACKPACK};

    /** Holgura multiplicativa para la extensión del modelo. */
    private static final float ANIM_MARGIN = 1.15f;
    /** Pequeño padding extra en bloques. */
    private static final float PAD = 0.15f;
    /** Sentinela ya calculada sin geometría (para no recomputar). */
    private static final float[] NONE = new float[0];
    /** Expansión máxima por eje en bloques. */
    private static final double MAX_EXPAND = 8.0;

    private Armor3DCulling() {
    }

    @Environment(EnvType.CLIENT)
    private record Key(String item, int cmd) {
    }

    /**
     * Extensión {lateral, arriba, mínimo} en bloques que las armaduras, la mano y los
     * cosméticos de espalda necesitan. {@code null} si ninguna aporta geometría.
     */
    @Nullable
    public static float[] extent(class_1309 p) {
        // Starts as null, so an entity where nothing adds geometry returns null rather than a zero
        // extent.
        float[] acc = null;

        for (class_1304 slot : ARMOR) {
            Key k = key(p.method_6118(slot));
            if (k == null) {
                continue;
            }
            Armor3DModels.Entry e = Armor3DModels.lookup(k.item(), k.cmd(), slot);
            acc = merge(acc, pieceExtent(e));
        }

        acc = merge(acc, handExtent(p.method_6047()));
        // The off-hand is skipped only when it is the same stack instance. Merging the same values
        // twice would change nothing, because merge keeps only maxima and minima.
        if (p.method_6079() != p.method_6047()) {
            acc = merge(acc, handExtent(p.method_6079()));
        }

        if (p instanceof class_742 acp) {
            for (CosmeticV2Slot slot : BACK_SLOTS) {
                Key k = key(ClientCosmeticsV2.equipped(acp.method_5667(), slot));
                // Back cosmetics resolve through the hand table, not the slot-keyed armor table.
                Armor3DModels.Entry e = (k != null) ? Armor3DModels.lookupHand(k.item(), k.cmd()) : null;
                acc = merge(acc, pieceExtent(e)); // null si no hay modelo → no aporta
            }
        }
        return acc;
    }

    /**
     * Expande el bbox para cubrir el modelo con holgura. {@code ext} = {lateral, arriba,
     * mínimo} en bloques; un mínimo negativo hace crecer el bbox hacia abajo. Nunca contrae
     * el bbox vanilla.
     */
    public static class_238 expand(class_238 o, float[] ext) {
        // ext must hold at least three values. A NaN or infinite reach leaves the box exactly as
        // it came in.
        if (!Float.isFinite(ext[0]) || !Float.isFinite(ext[1]) || !Float.isFinite(ext[2])) {
            return o; // extensión no finita: dejar el vanilla en paz
        }
        // Lateral reach is measured from the centre, so only the part beyond the wider half-width
        // is added. Example: width 0.6 gives half 0.3, and ext[0] = 1.0 gives 1.0*1.15 + 0.15 -
        // 0.3 = 1.0 per side.
        double half = Math.max(o.field_1320 - o.field_1323, o.field_1324 - o.field_1321) / 2.0;
        double lat = clamp(ext[0] * ANIM_MARGIN + PAD - half);
        // Reach up is measured from minY, so the current height is subtracted. Example: minY 64,
        // maxY 65.8 and ext[1] = 2 give 64 + 2.3 + 0.15 - 65.8 = 0.65.
        double top = clamp(o.field_1322 + ext[1] * ANIM_MARGIN + PAD - o.field_1325);
        // Por debajo del origen → crece el minY.
        double back = clamp(-(ext[2] * ANIM_MARGIN) + PAD);
        // Without this, PAD alone would lower minY. For ext[2] = 0.05, back would be -0.0575 +
        // 0.15 = 0.0925.
        if (ext[2] >= 0f) {
            back = 0; // nada por debajo del origen
        }
        // The same instance comes back when no axis grows.
        if (lat <= 0 && top <= 0 && back <= 0) {
            return o;
        }
        return new class_238(
                o.field_1323 - lat, o.field_1322 - back, o.field_1321 - lat,
                o.field_1320 + lat, o.field_1325 + top, o.field_1324 + lat);
    }

    private static double clamp(double v) {
        // Negative and NaN values become 0 and everything else is capped at MAX_EXPAND, so an
        // infinite value gives 8.
        return (v <= 0 || Double.isNaN(v)) ? 0 : Math.min(v, MAX_EXPAND);
    }

    @Nullable
    private static Key key(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        // Stacks without this component get no key and so never use a custom model.
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) {
            return null;
        }
        // Entries are keyed by the registry id string plus the component's int value.
        return new Key(class_7923.field_41178.method_10221(stack.method_7909()).toString(), cmd.comp_2382());
    }

    /** Extensión del modelo visual del ítem de MANO. */
    @Nullable
    private static float[] handExtent(class_1799 stack) {
        Key k = key(stack);
        if (k == null) {
            return null;
        }
        // An entry in the hand table takes priority over a held entry for the same key.
        Armor3DModels.Entry back = Armor3DModels.lookupHand(k.item(), k.cmd());
        if (back != null) {
            return pieceExtent(back);
        }
        Armor3DModels.Entry held = Armor3DModels.lookupHeld(k.item(), k.cmd());
        if (held == null) {
            return null;
        }
        Armor3DModels.Model m = Armor3DModels.model(held.model());
        if (m == null) {
            return null;
        }
        // A grip on the entry overrides the model's default grip.
        float[] g = held.grip() != null ? held.grip() : m.defaultGrip;
        float r = heldRadius(m, g);
        Armor3DModels.Transform t = held.transform();
        if (t != null) {
            // A scale below 1 never shrinks the radius. The offset is in model units, and /16
            // turns it into blocks.
            r = r * Math.max(1.0f, t.maxScale()) + t.offsetLength() / 16f;
        }
        // Fixed reach is padded by the radius. Once r > 0.6 the minimum goes negative and the box
        // grows downward. Example: r = 1 gives {1.45, 2.4, -0.4}.
        return new float[]{0.45f + r, 1.4f + r, 0.6f - r};
    }

    /**
     * {lateral, arriba, mínimo} (bloques) del modelo de una entrada, o {@code null} si no hay
     * modelo ni geometría. Cachea por piece en el mapa {@code extents} del modelo.
     */
    @Nullable
    private static float[] pieceExtent(@Nullable Armor3DModels.Entry entry) {
        if (entry == null) {
            return null;
        }
        Armor3DModels.Model m = Armor3DModels.model(entry.model());
        if (m == null) {
            return null;
        }
        // The cache holds the untransformed extent per piece, and NONE marks a piece with no
        // geometry, so computePiece runs once per piece. The transform is applied per entry
        // afterwards.
        float[] e = m.extents.get(entry.piece());
        if (e == null) {
            float[] c = computePiece(m, entry.piece());
            e = (c != null) ? c : NONE;
            m.extents.put(entry.piece(), e);
        }
        // Compared by identity, because NONE is a sentinel instance.
        if (e == NONE) {
            return null;
        }
        // Transform: la escala hace crecer todo y se da un margen extra hacia abajo;
        // el offset se suma uniforme.
        Armor3DModels.Transform t = entry.transform();
        if (t == null) {
            return e;
        }
        float s = Math.max(1.0f, t.maxScale());
        float o = t.offsetLength() / 16f;
        // Example: e = {1, 2, 0.5}, s = 2, o = 0.5 gives {2.5, 4.5, 1 - 1.5 - 0.5 = -1}.
        return new float[]{e[0] * s + o, e[1] * s + o, e[2] * s - 1.5f * (s - 1f) - o};
    }

    private static float[] merge(@Nullable float[] a, @Nullable float[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // When one side is null, the other array is returned as is, and it may be a cached extent.
        // Results must not be written to.
        return new float[]{Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.min(a[2], b[2])};
    }

    @Environment(EnvType.CLIENT)
    private interface VertexSink {
        void accept(float x, float y, float z);
    }

    /** Recorre la piece y marca {lat=dist XZ, arriba=(24−y)/16 máx, mínimo=(24−y)/16 mín}. */
    @Nullable
    static float[] computePiece(Armor3DModels.Model m, String piece) {
        // Up starts at -MAX and minimum at +MAX, so the first vertex sets both.
        float[] acc = {0f, -Float.MAX_VALUE, Float.MAX_VALUE};
        boolean any = false;
        for (Armor3DModels.Bone root : m.roots) {
            if (!piece.equals(root.piece)) {
                continue;
            }
            float[] ap = BBModelLoader.anchorPivot(root.anchor);
            any |= walk(root, IDENTITY, (x, y, z) -> {
                float fx = x + ap[0], fy = y + ap[1], fz = z + ap[2];
                acc[0] = Math.max(acc[0], (float) Math.sqrt(fx * fx + fz * fz) / 16f);
                // A smaller fy gives a larger value: fy = 8 gives 1.0 block and fy = 40 gives
                // -1.0.
                float e = (24f - fy) / 16f; // + hacia arriba
                acc[1] = Math.max(acc[1], e);
                acc[2] = Math.min(acc[2], e);
            });
        }
        // null when no root of this piece has any quad, even if roots exist.
        return any ? acc : null;
    }

    /** Radio del modelo de item-de-mano respecto a su grip (en bloques). */
    static float heldRadius(Armor3DModels.Model m, float[] grip) {
        // The grip is mapped into the vertex frame by negating x and mirroring y about 24.
        // Example: grip {2, 10, 3} becomes (-2, 14, 3).
        float gx = -grip[0], gy = 24f - grip[1], gz = grip[2];
        float[] r = {0f};
        for (Armor3DModels.Bone root : m.roots) {
            if (!"held".equals(root.piece)) {
                continue;
            }
            walk(root, IDENTITY, (x, y, z) -> {
                float dx = x - gx, dy = y - gy, dz = z - gz;
                r[0] = Math.max(r[0], (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / 16f);
            });
        }
        return r[0];
    }

    /**
     * A 3x4 row-major [R|T] matrix, with translation at indices 3, 7 and 11.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    private static boolean walk(Armor3DModels.Bone b, float[] parent, VertexSink sink) {
        // Parent times local, so every child inherits all ancestor transforms.
        float[] m = mul(parent, boneLocal(b));
        boolean any = false;
        for (Armor3DModels.Quad q : b.quads) {
            // Each quad stores 4 vertices as 12 consecutive floats.
            float[] p = q.pos();
            for (int v = 0; v < 4; v++) {
                float x = p[v * 3], y = p[v * 3 + 1], z = p[v * 3 + 2];
                sink.accept(m[0] * x + m[1] * y + m[2] * z + m[3],
                        m[4] * x + m[5] * y + m[6] * z + m[7],
                        m[8] * x + m[9] * y + m[10] * z + m[11]);
                any = true;
            }
        }
        for (Armor3DModels.Bone c : b.children) {
            any |= walk(c, m, sink);
        }
        return any;
    }

    /** [R]|T del bone en coords del padre: rot Z·Y·X y t = p − R·p (Blockbench). */
    private static float[] boneLocal(Armor3DModels.Bone b) {
        // The matrix product Z·Y·X rotates a vector about X first, then Y, then Z.
        float[] r = mul(mul(rotZ(b.rest[2]), rotY(b.rest[1])), rotX(b.rest[0]));
        float px = b.pivot[0], py = b.pivot[1], pz = b.pivot[2];
        // Translation is chosen so that the pivot maps to itself: R·p + t = p.
        r[3] = px - (r[0] * px + r[1] * py + r[2] * pz);
        r[7] = py - (r[4] * px + r[5] * py + r[6] * pz);
        r[11] = pz - (r[8] * px + r[9] * py + r[10] * pz);
        return r;
    }

    private static float[] rotX(float deg) {
        float c = (float) Math.cos(Math.toRadians(deg)), s = (float) Math.sin(Math.toRadians(deg));
        return new float[]{1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0};
    }

    private static float[] rotY(float deg) {
        float c = (float) Math.cos(Math.toRadians(deg)), s = (float) Math.sin(Math.toRadians(deg));
        return new float[]{c, 0, s, 0, 0, 1, 0, 0, -s, 0, c, 0};
    }

    private static float[] rotZ(float deg) {
        float c = (float) Math.cos(Math.toRadians(deg)), s = (float) Math.sin(Math.toRadians(deg));
        return new float[]{c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0};
    }

    private static float[] mul(float[] a, float[] b) {
        float[] o = new float[12];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Composes two affine 3x4 matrices with an implied bottom row of 0 0 0 1. The
                // translation becomes A.R·b.t + a.t.
                o[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c];
            }
            o[r * 4 + 3] = a[r * 4] * b[3] + a[r * 4 + 1] * b[7] + a[r * 4 + 2] * b[11] + a[r * 4 + 3];
        }
        return o;
    }
}
