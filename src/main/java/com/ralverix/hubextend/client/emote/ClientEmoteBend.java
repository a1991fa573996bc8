/*
 * Draws bent forearms and forelegs by hiding the stock limb parts and redrawing each limb as a box
 * split at the elbow or knee. Below the joint the box turns by the full bend; the joint ring turns
 * by half; above the joint it stays still. submit records radian angles for one model (ctxModel)
 * and hides that limb's part and overlay; renderAfter draws the bent skin meshes and writes the
 * saved flags back. beginArmorPiece, renderBefore and renderAfter do the same for an armor model
 * paired with that context, and translateHand applies the same elbow rotation to the pose. All
 * state is static and belongs to one model at a time, so switching models or calling invalidate
 * clears it.
 */
package com.ralverix.hubextend.client.emote;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class ClientEmoteBend {
    private ClientEmoteBend() {}

    /**
     * Pixel sizes of the skin and armor textures; buildBox divides pixel UVs by these to get 0..1
     * coordinates.
     */
    private static final float SKIN_TEX_W = 64f, SKIN_TEX_H = 64f;
    private static final float ARMOR_TEX_W = 64f, ARMOR_TEX_H = 32f;

    // Vertex segment tags: upper stays put, lower gets the full bend, ring at the joint gets half.
    private static final int SEG_UPPER = 0, SEG_LOWER = 1, SEG_RING = 2;

    /**
     * Joint heights in model pixels, measured from the limb part's origin; each is used both as
     * the mesh split row (yMid) and as the pivot's y.
     */
    public static final float ELBOW_Y = 4f;
    public static final float KNEE_Y = 6f;

    @Environment(EnvType.CLIENT)
    public enum Limb { RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG }

    /**
     * Only the four forearm and foreleg bone names count as bend bones; limbFor returns null for
     * any other name.
     */
    static boolean isBendBone(String bone) { return limbFor(bone) != null; }

    static Limb limbFor(String bone) {
        return switch (bone) {
            case "right_forearm" -> Limb.RIGHT_ARM;
            case "left_forearm"  -> Limb.LEFT_ARM;
            case "right_foreleg" -> Limb.RIGHT_LEG;
            case "left_foreleg"  -> Limb.LEFT_LEG;
            default -> null;
        };
    }

    public static @Nullable Limb limbForAnchor(String anchor) {
        return switch (anchor) {
            case "right_arm" -> Limb.RIGHT_ARM;
            case "left_arm"  -> Limb.LEFT_ARM;
            case "right_leg" -> Limb.RIGHT_LEG;
            case "left_leg"  -> Limb.LEFT_LEG;
            default -> null;
        };
    }

    /**
     * Any arm value other than field_6182 maps to the right arm.
     */
    public static Limb limbForArm(class_1306 arm) {
        return arm == class_1306.field_6182 ? Limb.LEFT_ARM : Limb.RIGHT_ARM;
    }

    /**
     * Context state: the model the bends belong to, the slim flag read when that model was taken,
     * angles in radians, lazily built quaternions, and the part and overlay field_3665 flags saved
     * by submit before it cleared them.
     */
    private static class_591<?> ctxModel;
    private static boolean ctxSlim;
    private static final EnumMap<Limb, float[]> ctxAngles = new EnumMap<>(Limb.class);
    private static final EnumMap<Limb, Quaternionf[]> ctxQuats = new EnumMap<>(Limb.class);
    private static final EnumMap<Limb, boolean[]> ctxVisible = new EnumMap<>(Limb.class);

    /**
     * Armor state: the armor model being drawn, the inflation chosen from its slot, the bent limbs
     * it covers, and the limbs whose part renderBefore cleared.
     */
    private static class_572<?> armorModel;
    private static float armorInflate;
    private static final EnumSet<Limb> armorLimbs = EnumSet.noneOf(Limb.class);
    private static final EnumMap<Limb, Boolean> armorVisible = new EnumMap<>(Limb.class);

    /**
     * Clears everything only when the given model is the current context; any other model leaves
     * the state untouched.
     */
    public static void invalidate(class_591<?> model) {
        if (ctxModel == model) reset();
    }

    static void submit(class_591<?> model, class_742 player, String bone, float xDeg, float yDeg, float zDeg) {
        Limb limb = limbFor(bone);
        if (limb == null) return;
        // Bends whose absolute degrees sum below 0.3 are ignored, e.g. (0.1, 0.1, 0.05) sums to
        // 0.25 and leaves the stock limb drawn.
        if (Math.abs(xDeg) + Math.abs(yDeg) + Math.abs(zDeg) < 0.3f) return;
        // A different model starts a fresh context, so bends from two models never mix; the slim
        // check is read once per switch.
        if (ctxModel != model) {
            reset();
            ctxModel = model;
            ctxSlim = player.method_52814().comp_1629() == class_8685.class_7920.field_41122;
        }
        // Degrees are converted to radians, and any cached quaternions for the limb are dropped so
        // quatsFor rebuilds them from the new angles.
        ctxAngles.put(limb, new float[]{xDeg * 0.017453292F, yDeg * 0.017453292F, zDeg * 0.017453292F});
        ctxQuats.remove(limb);
        class_630 part = partFor(model, limb);
        // If the part's field_3665 is already false, no flags are saved and renderAfter will not
        // redraw this limb. This also keeps the first saved flags when the same limb is submitted
        // again before rendering.
        if (!part.field_3665) return;
        class_630 overlay = overlayFor(model, limb);
        // Both flags are saved before being cleared so restoreSkin can write them back exactly.
        ctxVisible.put(limb, new boolean[]{part.field_3665, overlay.field_3665});
        part.field_3665 = false;
        overlay.field_3665 = false;
    }

    @Nullable
    public static float[] bendFor(@Nullable class_572<?> model, @Nullable Limb limb) {
        // Angles are returned only for the context model, so armor or other models sharing a limb
        // get null.
        return (limb == null || model == null || model != ctxModel) ? null : ctxAngles.get(limb);
    }

    @Nullable
    public static Quaternionf[] quatsFor(@Nullable class_572<?> model, @Nullable Limb limb) {
        float[] ang = bendFor(model, limb);
        if (ang == null) return null;
        // full rotates in Z, Y, X order; half is a slerp from identity halfway to full and is used
        // for joint-ring vertices. The pair is cached until the next submit for that limb or a
        // reset.
        return ctxQuats.computeIfAbsent(limb, l -> {
            Quaternionf full = new Quaternionf().rotationZYX(ang[2], ang[1], ang[0]);
            Quaternionf half = new Quaternionf().slerp(full, 0.5f);
            return new Quaternionf[]{full, half};
        });
    }

    public static Vector3f elbowPivot(Limb limb) { return pivotFor(limb, ctxSlim); }

    /**
     * Rotates the pose about the elbow by the full bend, so whatever is drawn afterwards follows
     * the forearm. The pivot is in pixels, hence the division by 16.
     */
    public static void translateHand(class_572<?> model, class_1306 arm, class_4587 poseStack) {
        Limb limb = limbForArm(arm);
        Quaternionf[] q = quatsFor(model, limb);
        if (q == null) return;

        Vector3f pivot = elbowPivot(limb);
        // For slim arms a ±0.5 x offset is turned by the inverse of the part's own Z, Y, X
        // rotation and divided by each scale field (1 where a scale is zero), then taken off the
        // pivot. For example, an unrotated, unscaled right arm moves the pivot from (-0.5, 4, 0)
        // to (-1, 4, 0).
        if (ctxSlim) {
            class_630 part = partFor(model, limb);
            float off = (arm == class_1306.field_6183) ? 0.5f : -0.5f;
            Vector3f shift = new Quaternionf().rotationZYX(part.field_3674, part.field_3675, part.field_3654)
                    .conjugate().transform(new Vector3f(off, 0f, 0f));
            shift.x /= part.field_37938 != 0f ? part.field_37938 : 1f;
            shift.y /= part.field_37939 != 0f ? part.field_37939 : 1f;
            shift.z /= part.field_37940 != 0f ? part.field_37940 : 1f;
            pivot.sub(shift);
        }

        // Translating to the pivot, rotating, and translating back makes the rotation happen about
        // the pivot instead of the part origin.
        poseStack.method_46416(pivot.x / 16f, pivot.y / 16f, pivot.z / 16f);
        poseStack.method_22907(q[0]);
        poseStack.method_46416(-pivot.x / 16f, -pivot.y / 16f, -pivot.z / 16f);
    }

    public static void beginArmorPiece(class_572<?> parent, class_572<?> armor, class_1304 slot) {
        // Any earlier armor piece is finished first, so its hidden parts are restored before a new
        // piece is tracked.
        endArmorPiece();
        if (ctxModel == null || parent != ctxModel || ctxAngles.isEmpty() || armor == null) return;
        armorLimbs.clear();
        // Slot field_6174 bends arms, while field_6172 and field_6166 bend legs; any other slot
        // adds no limbs and returns below.
        switch (slot) {
            case field_6174 -> { addIfBent(Limb.RIGHT_ARM); addIfBent(Limb.LEFT_ARM); }
            case field_6172, field_6166 -> { addIfBent(Limb.RIGHT_LEG); addIfBent(Limb.LEFT_LEG); }
        }
        if (armorLimbs.isEmpty()) return;
        armorModel = armor;
        // Inflation is 0.5 for field_6172 and 1.0 otherwise; armorMesh treats anything under 0.75
        // as the inner variant.
        armorInflate = (slot == class_1304.field_6172) ? 0.5f : 1.0f;
    }

    private static void addIfBent(Limb l) { if (ctxAngles.containsKey(l)) armorLimbs.add(l); }

    public static void endArmorPiece() {
        if (armorModel != null) restoreArmor();
        armorModel = null;
        armorLimbs.clear();
    }

    public static void renderBefore(Object model) {
        // Only bent armor parts that are currently shown are cleared and recorded; parts that were
        // already hidden are neither recorded nor redrawn.
        if (armorModel == null || model != armorModel) return;
        for (Limb limb : armorLimbs) {
            class_630 part = partFor(armorModel, limb);
            if (!part.field_3665) continue;
            armorVisible.put(limb, Boolean.TRUE);
            part.field_3665 = false;
        }
    }

    public static void renderAfter(Object model, class_4587 poseStack, class_4588 buffer, int light, int overlay, int color) {
        if (ctxModel == null) return;
        // method_22703 applies the part's own transform inside each push/pop pair, so mesh
        // coordinates are in the limb's local pixel space.
        if (model == ctxModel) {
            if (ctxVisible.isEmpty()) return;
            try {
                for (var entry : ctxVisible.entrySet()) {
                    Limb limb = entry.getKey();
                    Quaternionf[] q = quatsFor(ctxModel, limb);
                    if (q == null) continue;
                    class_630 part = partFor(ctxModel, limb);
                    poseStack.method_22903();
                    part.method_22703(poseStack);
                    Vector3f pivot = pivotFor(limb, ctxSlim);
                    drawMesh(skinMesh(limb, ctxSlim, false), pivot, q[0], q[1], poseStack, buffer, light, overlay, color);
                    // The overlay is drawn only if it was shown when submit hid it.
                    if (entry.getValue()[1]) {
                        drawMesh(skinMesh(limb, ctxSlim, true), pivot, q[0], q[1], poseStack, buffer, light, overlay, color);
                    }
                    poseStack.method_22909();
                }
            } finally {
                // The finally block writes the flags back even if drawing throws. It also empties
                // ctxVisible, so the bent skin is drawn once per submit while the angles stay for
                // bendFor.
                restoreSkin();
            }
            return;
        }
        if (armorModel != null && model == armorModel) {
            if (armorVisible.isEmpty()) return;
            try {
                for (Limb limb : armorVisible.keySet()) {
                    // Armor uses the context's quaternions but the non-slim pivot, because the
                    // armor arm meshes are always four pixels wide.
                    Quaternionf[] q = quatsFor(ctxModel, limb);
                    if (q == null) continue;
                    class_630 part = partFor(armorModel, limb);
                    poseStack.method_22903();
                    part.method_22703(poseStack);
                    Vector3f pivot = pivotFor(limb, false);
                    drawMesh(armorMesh(limb, armorInflate), pivot, q[0], q[1], poseStack, buffer, light, overlay, color);
                    poseStack.method_22909();
                }
            } finally {
                restoreArmor();
            }
        }
    }

    private static void restoreSkin() {
        if (ctxModel != null) {
            for (var e : ctxVisible.entrySet()) {
                partFor(ctxModel, e.getKey()).field_3665 = e.getValue()[0];
                overlayFor(ctxModel, e.getKey()).field_3665 = e.getValue()[1];
            }
        }
        ctxVisible.clear();
    }

    private static void restoreArmor() {
        if (armorModel != null) {
            for (var e : armorVisible.entrySet()) {
                partFor(armorModel, e.getKey()).field_3665 = e.getValue();
            }
        }
        armorVisible.clear();
    }

    private static void reset() {
        ctxVisible.clear();
        // Armor flags are restored before armorModel is cleared, because restoreArmor needs that
        // model to find the parts.
        restoreArmor();
        ctxModel = null;
        ctxAngles.clear();
        ctxQuats.clear();
        armorModel = null;
        armorLimbs.clear();
    }

    private static class_630 partFor(class_572<?> m, Limb l) {
        return switch (l) {
            case RIGHT_ARM -> m.field_3401;
            case LEFT_ARM -> m.field_27433;
            case RIGHT_LEG -> m.field_3392;
            case LEFT_LEG -> m.field_3397;
        };
    }

    private static class_630 overlayFor(class_591<?> m, Limb l) {
        return switch (l) {
            case RIGHT_ARM -> m.field_3486;
            case LEFT_ARM -> m.field_3484;
            case RIGHT_LEG -> m.field_3479;
            case LEFT_LEG -> m.field_3482;
        };
    }

    /**
     * Elbow x sits one pixel inward for wide arms and half a pixel for slim arms; knees sit on the
     * leg's centre line.
     */
    public static Vector3f pivotFor(Limb l, boolean slim) {
        return switch (l) {
            case RIGHT_ARM -> new Vector3f(slim ? -0.5f : -1f, ELBOW_Y, 0f);
            case LEFT_ARM -> new Vector3f(slim ? 0.5f : 1f, ELBOW_Y, 0f);
            case RIGHT_LEG, LEFT_LEG -> new Vector3f(0f, KNEE_Y, 0f);
        };
    }

    /**
     * Each vertex is moved relative to the pivot and rotated by the full bend (lower segment) or
     * the half bend (ring); upper vertices are not rotated. It is then moved back and scaled from
     * pixels to pose units. out holds 5 floats per corner: x, y, z, u, v.
     */
    private static void drawMesh(float[][] mesh, Vector3f pivot, Quaternionf full, Quaternionf qHalf,
            class_4587 poseStack, class_4588 buffer, int light, int overlay, int color) {
        class_4587.class_4665 pose = poseStack.method_23760();
        Vector3f v = new Vector3f();
        float[] out = new float[20];
        for (float[] q : mesh) {
            for (int i = 0; i < 4; i++) {
                int o = i * 6;
                v.set(q[o] - pivot.x, q[o + 1] - pivot.y, q[o + 2] - pivot.z);
                int seg = (int) q[o + 5];
                if (seg == SEG_LOWER) full.transform(v);
                else if (seg == SEG_RING) qHalf.transform(v);
                int p = i * 5;
                out[p] = (v.x + pivot.x) / 16f;
                out[p + 1] = (v.y + pivot.y) / 16f;
                out[p + 2] = (v.z + pivot.z) / 16f;
                out[p + 3] = q[o + 3];
                out[p + 4] = q[o + 4];
            }
            // Face normal from the bent corner positions
            float ax = out[15] - out[0], ay = out[16] - out[1], az = out[17] - out[2];
            float bx = out[5] - out[0], by = out[6] - out[1], bz = out[7] - out[2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
            if (len < 1.0e-6f) { ny = 1f; } else { nx /= len; ny /= len; nz /= len; }
            for (int i = 0; i < 4; i++) {
                int p = i * 5;
                // Each corner is emitted with position, colour, UV, overlay, light and normal, in
                // that call order.
                buffer.method_56824(pose, out[p], out[p + 1], out[p + 2]).method_39415(color)
                        .method_22913(out[p + 3], out[p + 4]).method_22922(overlay).method_60803(light)
                        .method_60831(pose, nx, ny, nz);
            }
        }
    }

    /**
     * Sixteen skin slots cover four limbs × slim × overlay; eight armor slots cover four limbs ×
     * inner/outer. Each mesh is built once on first use.
     */
    private static final float[][][] SKIN_MESHES = new float[16][][];
    private static final float[][][] ARMOR_MESHES = new float[8][][];

    private static float[][] skinMesh(Limb l, boolean slim, boolean overlay) {
        // Cache slot: limb in the high bits, then slim, then overlay
        int key = (l.ordinal() << 2) | (slim ? 2 : 0) | (overlay ? 1 : 0);
        float[][] cached = SKIN_MESHES[key];
        if (cached != null) return cached;
        // The overlay layer is a box inflated by 0.25 pixels and mapped to a different texture
        // region.
        float ov = overlay ? 0.25f : 0f;
        float[][] mesh = switch (l) {
            // Slim arms are 3 pixels wide instead of 4. Texture origins pick each limb's region,
            // and overlay variants shift to the second-layer region.
            case RIGHT_ARM -> slim
                    ? buildBox(-2, -2, -2, 3, 12, 4, ov, 40, overlay ? 32 : 16, ELBOW_Y, SKIN_TEX_W, SKIN_TEX_H, false)
                    : buildBox(-3, -2, -2, 4, 12, 4, ov, 40, overlay ? 32 : 16, ELBOW_Y, SKIN_TEX_W, SKIN_TEX_H, false);
            case LEFT_ARM -> slim
                    ? buildBox(-1, -2, -2, 3, 12, 4, ov, overlay ? 48 : 32, 48, ELBOW_Y, SKIN_TEX_W, SKIN_TEX_H, false)
                    : buildBox(-1, -2, -2, 4, 12, 4, ov, overlay ? 48 : 32, 48, ELBOW_Y, SKIN_TEX_W, SKIN_TEX_H, false);
            case RIGHT_LEG -> buildBox(-2, 0, -2, 4, 12, 4, ov, 0, overlay ? 32 : 16, KNEE_Y, SKIN_TEX_W, SKIN_TEX_H, false);
            case LEFT_LEG -> buildBox(-2, 0, -2, 4, 12, 4, ov, overlay ? 0 : 16, 48, KNEE_Y, SKIN_TEX_W, SKIN_TEX_H, false);
        };
        SKIN_MESHES[key] = mesh;
        return mesh;
    }

    private static float[][] armorMesh(Limb l, float inflate) {
        // The mesh cached first for a key is reused for any inflate on the same side of 0.75.
        boolean inner = inflate < 0.75f;
        int key = (l.ordinal() << 1) | (inner ? 1 : 0);
        float[][] cached = ARMOR_MESHES[key];
        if (cached != null) return cached;
        float[][] mesh = switch (l) {
            case RIGHT_ARM -> buildBox(-3, -2, -2, 4, 12, 4, inflate, 40, 16, ELBOW_Y, ARMOR_TEX_W, ARMOR_TEX_H, false);
            // Left limbs use the same texture region as the right ones and mirror the geometry.
            case LEFT_ARM -> buildBox(-1, -2, -2, 4, 12, 4, inflate, 40, 16, ELBOW_Y, ARMOR_TEX_W, ARMOR_TEX_H, true);
            case RIGHT_LEG -> buildBox(-2, 0, -2, 4, 12, 4, inflate, 0, 16, KNEE_Y, ARMOR_TEX_W, ARMOR_TEX_H, false);
            case LEFT_LEG -> buildBox(-2, 0, -2, 4, 12, 4, inflate, 0, 16, KNEE_Y, ARMOR_TEX_W, ARMOR_TEX_H, true);
        };
        ARMOR_MESHES[key] = mesh;
        return mesh;
    }

    // Box split at yMid into upper and lower halves; each quad is 4 vertices of (x, y, z, u, v, segment).
    private static float[][] buildBox(float x0, float y0, float z0, float w, float h, float d,
                                      float inflate, float texU, float texV, float yMid, float texW, float texH, boolean mirror) {
        // Inflation grows the box equally on every side; yMid is not inflated, so the ring stays
        // exactly at the joint height.
        float px0 = x0 - inflate, px1 = x0 + w + inflate;
        float py0 = y0 - inflate, py1 = y0 + h + inflate;
        float pz0 = z0 - inflate, pz1 = z0 + d + inflate;

        // The UV layout unwraps the box: side columns of widths d, w, d, w start at texU, caps sit
        // above them, and side rows run from vTop to vBot. vMid maps the joint into that range;
        // for a leg with texV 16, d 4 and yMid 6 this gives vTop 20, vMid 26 and vBot 32.
        float c0 = texU;
        float c0b = texU + d;
        float c1b = texU + d + w;
        float c2b = texU + d + w + d;
        float c3b = texU + d + w + d + w;
        float bw0 = texU + d + w;
        float bw1 = texU + d + 2 * w;
        float vTop = texV + d;
        float vBot = texV + d + h;
        float vMid = texV + d + (yMid - y0);

        List<float[]> quads = new ArrayList<>(10);
        // Top cap stays with the upper segment and bottom cap moves with the lower, giving 2 caps
        // plus 4 sides × 2 halves = 10 quads.
        quads.add(quad(px0, py0, pz1, c0b, texV, SEG_UPPER,
                px1, py0, pz1, c1b, texV, SEG_UPPER,
                px1, py0, pz0, c1b, vTop, SEG_UPPER,
                px0, py0, pz0, c0b, vTop, SEG_UPPER));
        quads.add(quad(px0, py1, pz0, bw0, vTop, SEG_LOWER,
                px1, py1, pz0, bw1, vTop, SEG_LOWER,
                px1, py1, pz1, bw1, texV, SEG_LOWER,
                px0, py1, pz1, bw0, texV, SEG_LOWER));
        addSide(quads, c0, c0b, px0, pz1, px0, pz0, py0, py1, yMid, vTop, vBot, vMid);
        addSide(quads, c0b, c1b, px0, pz0, px1, pz0, py0, py1, yMid, vTop, vBot, vMid);
        addSide(quads, c1b, c2b, px1, pz0, px1, pz1, py0, py1, yMid, vTop, vBot, vMid);
        addSide(quads, c2b, c3b, px1, pz1, px0, pz1, py0, py1, yMid, vTop, vBot, vMid);

        // Pixel UVs are normalised in place, e.g. u = 40 on a 64-wide texture becomes 0.625.
        float[][] result = quads.toArray(new float[0][]);
        for (float[] q : result) {
            for (int i = 0; i < 4; i++) {
                q[i * 6 + 3] /= texW;
                q[i * 6 + 4] /= texH;
            }
        }
        if (mirror) {
            // Flip x around the box centre and reverse vertex order to keep the winding
            float cx = px0 + px1;
            for (int qi = 0; qi < result.length; qi++) {
                float[] q = result[qi];
                float[] m = new float[24];
                for (int i = 0; i < 4; i++) {
                    int src = i * 6, dst = (3 - i) * 6;
                    m[dst] = cx - q[src];
                    m[dst + 1] = q[src + 1];
                    m[dst + 2] = q[src + 2];
                    m[dst + 3] = q[src + 3];
                    m[dst + 4] = q[src + 4];
                    m[dst + 5] = q[src + 5];
                }
                result[qi] = m;
            }
        }
        return result;
    }

    /**
     * Each face is split into an upper quad ending at the ring row and a lower quad starting
     * there; both share the ring row so the face stays joined when the lower half turns.
     */
    private static void addSide(List<float[]> quads, float uA, float uB, float xa, float za, float xb, float zb,
            float py0, float py1, float yMid, float vTop, float vBot, float vMid) {
        quads.add(quad(xa, py0, za, uA, vTop, SEG_UPPER,
                xb, py0, zb, uB, vTop, SEG_UPPER,
                xb, yMid, zb, uB, vMid, SEG_RING,
                xa, yMid, za, uA, vMid, SEG_RING));
        quads.add(quad(xa, yMid, za, uA, vMid, SEG_RING,
                xb, yMid, zb, uB, vMid, SEG_RING,
                xb, py1, zb, uB, vBot, SEG_LOWER,
                xa, py1, za, uA, vBot, SEG_LOWER));
    }

    /**
     * Returns the varargs array itself; that array becomes the stored quad, which buildBox later
     * changes in place.
     */
    private static float[] quad(float... v) { return v; }
}
