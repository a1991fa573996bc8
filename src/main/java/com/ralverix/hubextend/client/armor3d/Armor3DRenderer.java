package com.ralverix.hubextend.client.armor3d;

import com.ralverix.hubextend.client.emote.ClientEmoteBend;
import com.ralverix.hubextend.client.emote.ClientEmoteManager;
import com.ralverix.hubextend.emote.EmoteAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class Armor3DRenderer {

    /**
     * SAMPLE is shared scratch, filled by each sampleChannel call and read right after it.
     */
    private static final float[] SAMPLE = new float[3];

    /**
     * Static-only class.
     */
    private Armor3DRenderer() {
    }

    /** Dibuja la pieza {@code piece} del modelo sobre las partes del humanoide, sin transform por-ítem. */
    public static void render(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity,
                              class_572<?> parentModel, Armor3DModels.Model model, String piece, float partialTicks) {
        render(poseStack, buffer, light, entity, parentModel, model, piece, partialTicks, null);
    }

    /** Con el {@link Armor3DModels.Entry} aplica además su {@code transform} por-ítem (posición/rotación/escala). */
    public static void render(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity,
                              class_572<?> parentModel, Armor3DModels.Model model, String piece, float partialTicks,
                              @Nullable Armor3DModels.Entry entry) {
        class_4588 vc = buffer.getBuffer(model.renderType);
        // La capa de la espalda usa su secuencia del emote activo si el modelo la trae; si no, su idle.
        // El resto de piezas usa la animación del emote si existe; si no, queda quieto con rig de emotes
        // o usa su idle.
        Playing playing = "back".equals(piece)
                ? playingForBack(entity, model, partialTicks)
                : playingFor(entity, model, partialTicks);
        // El transform por-ítem envuelve los huesos raíz de la pieza; la identidad se ignora.
        Armor3DModels.Transform xf = (entry != null) ? entry.transform() : null;
        // An identity transform is treated as none, which skips the pivot lookup and the extra
        // matrix work.
        if (xf != null && xf.isIdentity()) xf = null;
        // Pivote por defecto de la capa trasera = el pivote del grupo raíz de la pieza.
        float[] backPivot = (xf != null && "back".equals(piece)) ? pieceRootPivot(model, piece) : null;
        for (Armor3DModels.Bone root : model.roots) {
            // Only roots tagged with this piece are drawn. A piece with no matching root draws
            // nothing but is still counted in DRAWN.
            if (!piece.equals(root.piece)) continue;
            // Each root gets its own push/pop, so the anchor and offsets do not carry over to the
            // next root.
            poseStack.method_22903();
            class_630 anchor = anchorPart(parentModel, root.anchor);
            // The anchor transform goes on poseStack before bendFor reads its pose. restDy, the
            // model offset and the per-item transform come after, so they never enter the bend
            // frame.
            anchor.method_22703(poseStack);
            // Con modelo de jugador, corrige la altura del ancla respecto a la de reposo con la que se
            // hornea el modelo (brazos a y=2, piernas a y=12).
            float restDy = (parentModel instanceof class_591)
                    ? bakedAnchorY(root.anchor) - anchor.method_41921().field_27703 : 0f;
            // Emote activo con curva -> la extremidad se dobla por el codo/rodilla; si no, sin bend.
            Bend bend = bendFor(parentModel, root.anchor, poseStack);
            if (bend == null) {
                // restDy is in px; for example, 2 px becomes 0.125 blocks.
                if (restDy != 0f) poseStack.method_46416(0f, restDy / 16f, 0f);
                // Desplazamiento global del modelo, común a todas las piezas.
                if (model.offset[0] != 0f || model.offset[1] != 0f || model.offset[2] != 0f)
                    poseStack.method_46416(model.offset[0] / 16f, model.offset[1] / 16f, model.offset[2] / 16f);
                // The per-item transform goes last, so it acts in the frame already shifted by
                // restDy and the offset.
                if (xf != null) { applyPieceTransform(poseStack, xf, piecePivot(xf, root, backPivot)); }
                renderBone(poseStack, vc, light, playing, root, null);
            } else {
                // Con doblado, los huesos se calculan en una pila propia relativa al ancla y el Bend
                // lleva cada vértice al marco del ancla.
                class_4587 chain = new class_4587();
                // Same steps in the same order as the unbent branch, but on the fresh chain stack.
                // That stack starts at identity relative to the anchor.
                if (restDy != 0f) chain.method_46416(0f, restDy / 16f, 0f);
                if (model.offset[0] != 0f || model.offset[1] != 0f || model.offset[2] != 0f)
                    chain.method_46416(model.offset[0] / 16f, model.offset[1] / 16f, model.offset[2] / 16f);
                if (xf != null) { applyPieceTransform(chain, xf, piecePivot(xf, root, backPivot)); }
                renderBone(chain, vc, light, playing, root, bend);
            }
            poseStack.method_22909();
        }
        // DRAWN is counted once per call, not once per root.
        Armor3DModels.DRAWN.incrementAndGet();
    }

    /**
     * Qué animación usar y en qué instante pintarla; {@code emote} indica que viene del emote activo.
     */
    @Environment(EnvType.CLIENT)
    record Playing(@Nullable EmoteAnimation animation, float time, boolean emote) {
        @Nullable public EmoteAnimation animation() { return animation; }

        /**
         * Shared no-animation state, in which bones draw at their rest rotation.
         */
        static final Playing REST = new Playing(null, 0f, false);
    }

    private static Playing idleAt(Armor3DModels.Model model, float ticks) {
        return animAt(model.idle, ticks);
    }

    /** Animación+tiempo a usar para {@code entity} en las piezas que no son la espalda. */
    static Playing playingFor(class_1309 entity, Armor3DModels.Model model, float partialTicks) {
        // Con emote activo y animación propia del modelo para él, se usa esa.
        if (!model.animations.isEmpty()) {
            ClientEmoteManager.Playing active = ClientEmoteManager.playing(entity, partialTicks);
            if (active != null) {
                EmoteAnimation own = model.forEmote(active.name(), false);
                if (own != null) {
                    return new Playing(own, emoteTime(own, active), true);
                }
            }
        }
        // Emote-rig models with no animation of their own for the current emote stay at rest
        // instead of playing idle.
        return model.emoteRig ? Playing.REST : idleAt(model, entity.field_6012 + partialTicks);
    }

    /** Animación+tiempo para la CAPA DE LA ESPALDA: la de SU secuencia propia en el emote, o su propio idle. */
    static Playing playingForBack(class_1309 entity, Armor3DModels.Model model, float partialTicks) {
        if (!model.animations.isEmpty()) {
            ClientEmoteManager.Playing active = ClientEmoteManager.playing(entity, partialTicks);
            if (active != null) {
                EmoteAnimation own = model.forEmote(active.name(), true);
                if (own != null) {
                    return new Playing(own, emoteTime(own, active), true);
                }
                // Reached only when an emote is active and the model has animations, but none for
                // this emote on the back.
                logMiss(model, active.name());
            }
        }
        // Sin animación para el emote activo -> el idle de la espalda.
        return animAt(model.backIdle(), entity.field_6012 + partialTicks);
    }

    /** Tiempo del emote respetando su {@code length}: en bucle envuelve, sin bucle se queda al final. */
    private static float emoteTime(EmoteAnimation own, ClientEmoteManager.Playing active) {
        float t = active.time();
        float len = own.length();
        // The negated test also catches a NaN length. A zero or negative length pins the time to
        // 0.
        if (!(len > 0f)) return 0f;
        if (t <= len) return t;
        // For example, with length 2 s and t=5 s, a looping emote plays at 1 s and a non-looping
        // one holds at 2 s.
        return own.loop() ? t % len : len;
    }

    /** Avisa UNA vez por emote (hasta 32) de que el modelo con rig de emotes no trae animación
     *  de la espalda para ese emote. */
    private static void logMiss(Armor3DModels.Model model, @Nullable String emote) {
        // If add() returns false the emote was already logged, so each name prints once. After 32
        // names, nothing more is logged for this model.
        if (!model.emoteRig || model.animations.size() < 2 || emote == null
                || model.missLogged.size() >= 32 || !model.missLogged.add(emote)) return;
        // Animation names are copied into a TreeSet so they print sorted.
        System.out.println("[hubextend/armor3d] " + model.id + ": el emote '" + emote
                + "' no tiene animacion en el back (el modelo trae " + new TreeSet<>(model.animations.keySet())
                + "); sigue con su idle. Pon a la animacion del bbmodel del pack el mismo nombre que el emote"
                + " (o el final: <prefijo>_<nombre>).");
    }

    private static Playing animAt(@Nullable EmoteAnimation anim, float ticks) {
        if (anim == null) {
            return Playing.REST;
        }
        // At 20 ticks per second, 50 ticks is 2.5 s. A looping 2 s animation then plays at 0.5 s.
        float t = ticks / 20f; // tiempo en segundos
        // Non-looping animations hold their last frame. A length that is not positive (NaN
        // included) pins the time to 0, as emoteTime does.
        float time = !(anim.length() > 0f) ? 0f : anim.loop() ? t % anim.length() : Math.min(t, anim.length());
        return new Playing(anim, time, false);
    }

    // ── Transform por-ítem aplicado por pieza en la capa ─────────────────────
    /** Pivote (px) del transform de una pieza: el {@code pivot} del transform relativo al pivote del ancla,
     *  o si no hay, el de la raíz trasera, o cero. */
    private static float[] piecePivot(Armor3DModels.Transform xf, Armor3DModels.Bone root, float @Nullable [] backPivot) {
        float[] p = xf.pivot();
        if (p != null) {
            float[] a = BBModelLoader.anchorPivot(root.anchor);
            // X is negated and Y is measured down from 24, then both are taken relative to the
            // anchor pivot. For example, p={2,20,1} with a={-5,2,0} gives {3,2,1}.
            return new float[]{ -p[0] - a[0], 24f - p[1] - a[1], p[2] - a[2] };
        }
        // ZERO3 is shared, so callers must only read it.
        return (backPivot != null) ? backPivot : ZERO3;
    }

    private static final float[] ZERO3 = { 0f, 0f, 0f };

    /** Holgura (en bloques) alrededor de la altura del codo. */
    private static final float BEND_EPS = 0.002f;

    /** Pivote (píxeles) del primer grupo raíz de la pieza, o {@code null} si no se encuentra. */
    @Nullable
    private static float[] pieceRootPivot(Armor3DModels.Model model, String piece) {
        for (Armor3DModels.Bone root : model.roots) {
            // The first matching root wins, and its own pivot array is returned.
            if (piece.equals(root.piece)) return root.pivot;
        }
        return null;
    }

    /** Aplica el transform por-ítem a una pieza en la capa: offset (X e Y invertidos) y, si hay rotación o
     *  escala, pivot + rotación Z/Y/X (Y y X invertidas) + escala. */
    static void applyPieceTransform(class_4587 poseStack, Armor3DModels.Transform xf, float[] pivotPx) {
        float[] o = xf.offset();
        if (o[0] != 0 || o[1] != 0 || o[2] != 0)
            poseStack.method_46416(-o[0] / 16f, -o[1] / 16f, o[2] / 16f);
        if (!xf.hasRotationOrScale()) return;
        // Translate to the pivot, rotate Z then Y then X, scale, then translate back. Rotation and
        // scale therefore happen about the pivot, not the piece origin.
        poseStack.method_46416(pivotPx[0] / 16f, pivotPx[1] / 16f, pivotPx[2] / 16f);
        float[] r = xf.rotation();
        if (r[2] != 0) poseStack.method_22907(class_7833.field_40718.rotationDegrees(r[2]));
        // Here the Y and X angles are negated and Z is not.
        if (r[1] != 0) poseStack.method_22907(class_7833.field_40716.rotationDegrees(-r[1]));
        if (r[0] != 0) poseStack.method_22907(class_7833.field_40714.rotationDegrees(-r[0]));
        float[] sc = xf.scale();
        if (sc[0] != 1 || sc[1] != 1 || sc[2] != 1) poseStack.method_22905(sc[0], sc[1], sc[2]);
        poseStack.method_46416(-pivotPx[0] / 16f, -pivotPx[1] / 16f, -pivotPx[2] / 16f);
    }

    /** Transform por-ítem en el marco de la mano: offset X ×m, rotación Z/Y ×m y X, y escala.
     *  {@code pivotBb} = pivote ya mapeado ({@code null} = sin pivote). */
    private static void applyHeldTransform(class_4587 poseStack, Armor3DModels.Transform xf, float m,
                                           float @Nullable [] pivotBb) {
        float[] o = xf.offset();
        if (o[0] != 0 || o[1] != 0 || o[2] != 0)
            poseStack.method_46416(m * o[0] / 16f, o[1] / 16f, o[2] / 16f);
        if (!xf.hasRotationOrScale()) return;
        // With a null pivot, rotation and scale act about the current origin.
        if (pivotBb != null) poseStack.method_46416(pivotBb[0] / 16f, pivotBb[1] / 16f, pivotBb[2] / 16f);
        float[] r = xf.rotation();
        // Z and Y angles flip sign with m; X does not.
        if (r[2] != 0) poseStack.method_22907(class_7833.field_40718.rotationDegrees(m * r[2]));
        if (r[1] != 0) poseStack.method_22907(class_7833.field_40716.rotationDegrees(m * r[1]));
        if (r[0] != 0) poseStack.method_22907(class_7833.field_40714.rotationDegrees(r[0]));
        float[] sc = xf.scale();
        if (sc[0] != 1 || sc[1] != 1 || sc[2] != 1) poseStack.method_22905(sc[0], sc[1], sc[2]);
        if (pivotBb != null) poseStack.method_46416(-pivotBb[0] / 16f, -pivotBb[1] / 16f, -pivotBb[2] / 16f);
    }

    /** Altura (Y de modelo, px) del ancla en reposo con la que se hornea el modelo: brazos en los hombros
     *  (y=2), piernas en la cadera (y=12), el resto en y=0. */
    private static float bakedAnchorY(String anchor) {
        // Any other anchor, the head included, gives 0, so restDy is just minus the anchor's own
        // y.
        return switch (anchor) {
            case "right_arm", "left_arm" -> 2f;
            case "right_leg", "left_leg" -> 12f;
            default -> 0f;
        };
    }

    // ── doblado por emote en la capa ──────────
    /** Scratch reutilizado por vértice. */
    private static final Vector3f TMP = new Vector3f();

    /**
     * Doblado de UNA extremidad por el codo/rodilla. Según {@code d = y - codoY}, los vértices con
     * {@code d > BEND_EPS} giran con {@code full}, los que están en el codo con {@code half} y el resto
     * no cambia. Los vértices se emiten en el marco del ancla.
     */
    @Environment(EnvType.CLIENT)
    private static final class Bend {
        /** Marco del ancla donde se emiten los vértices. */
        final class_4587.class_4665 anchor;
        /** Rotación completa y a la mitad. */
        final Quaternionf full;
        final Quaternionf half;
        /** Pivote del codo, en bloques. */
        final float px, py, pz;

        Bend(class_4587.class_4665 anchor, Quaternionf full, Quaternionf half, Vector3f pivotPx) {
            this.anchor = anchor;
            this.full = full;
            this.half = half;
            // The elbow pivot arrives in px and is stored in blocks to match vertex positions; for
            // example, 4 px becomes 0.25.
            this.px = pivotPx.x / 16f;
            this.py = pivotPx.y / 16f;
            this.pz = pivotPx.z / 16f;
        }

        /** Un vértice con su ponderación ya calculada {@code d = y - codoY}. */
        void apply(Vector3f v, float d) {
            // Rotation about the elbow pivot: move the pivot to the origin, rotate, move back. v
            // is changed in place. If d is above BEND_EPS it takes full, if within ±BEND_EPS it
            // takes half, and below -BEND_EPS it stays unchanged.
            v.sub(px, py, pz);
            if (d > BEND_EPS) full.transform(v);
            else if (d >= -BEND_EPS) half.transform(v);
            v.add(px, py, pz);
        }
    }

    /**
     * El doblado de la extremidad de {@code anchor} si hay emote activo con curva, o {@code null}
     * (pasa sin doblar).
     */
    @Nullable
    private static Bend bendFor(class_572<?> parentModel, String anchor, class_4587 poseStack) {
        ClientEmoteBend.Limb limb = ClientEmoteBend.limbForAnchor(anchor);
        // Anchors with no limb, or with no curve for their limb, render unbent.
        if (limb == null) return null;
        Quaternionf[] q = ClientEmoteBend.quatsFor(parentModel, limb);
        if (q == null) return null;
        // The current pose becomes the frame bent vertices are emitted in. This must therefore be
        // called right after the anchor transform, before anything else goes onto poseStack.
        return new Bend(poseStack.method_23760(), q[0], q[1], ClientEmoteBend.elbowPivot(limb));
    }

    /**
     * Renderiza un ítem 3D en la mano (tercera persona). Si el modelo trae mano, se alinea a ella; si no,
     * se usa el rig de tilt + grip. Para la mano izquierda se espeja en X.
     */
    public static void renderHeld(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity,
                                  Armor3DModels.Model model, Armor3DModels.Entry entry, float partialTicks, boolean leftHand) {
        // A per-entry grip overrides the model's default grip.
        float[] grip = entry.grip() != null ? entry.grip() : model.defaultGrip;
        String pose = entry.pose();
        class_4588 vc = buffer.getBuffer(model.renderType);
        // Held items always play their idle, never an emote animation.
        Playing playing = idleAt(model, entity.field_6012 + partialTicks);
        Armor3DModels.Transform xf = entry.transform(); // por-ítem (se aplica tras alinear)
        if (xf != null && xf.isIdentity()) xf = null;

        if (model.hasHand()) {
            // ── Modelo con mano: se alinea la mano del modelo a la del jugador. ──
            poseStack.method_22903();
            // The model's hand is moved to the origin first. The per-item transform then acts in
            // that hand-aligned frame.
            alignToHand(poseStack, model, leftHand);
            if (xf != null) { applyMarkerTransform(poseStack, model, xf, leftHand); }
            for (Armor3DModels.Bone root : model.roots) {
                if ("held".equals(root.piece)) renderBone(poseStack, vc, light, playing, root, null);
            }
            poseStack.method_22909();
            Armor3DModels.DRAWN.incrementAndGet();
            return;
        }

        // ── Sin mano: rig con tilt + grip. ──
        poseStack.method_22903();
        float m = leftHand ? -1f : 1f; // reflejado en X para la izquierda
        // Default arm lift is 90° for the shield pose and 135° otherwise.
        float tilt = entry.tilt() != null ? entry.tilt()
                : ("shield".equals(pose) ? 90f : 135f);
        // A fixed drop of 0.25 blocks (4 px) comes before the tilt.
        poseStack.method_46416(0f, -0.25f, 0f);              // base
        if (entry.handOffset() != null)
            poseStack.method_46416(m * entry.handOffset()[0] / 16f, entry.handOffset()[1] / 16f, entry.handOffset()[2] / 16f);
        // The base and hand offsets were applied before this rotation, so they are not tilted.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(tilt));  // el izado del brazo
        float[] rot = entry.rot();  // orientación local en grados → Y/Z reflejados para la izquierda
        if (rot != null) {
            // Rotation order here is Y, Z, X.
            if (rot[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(m * rot[1]));
            if (rot[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(m * rot[2]));
            if (rot[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(rot[0]));
        }
        if (xf != null) {  // transform por-ítem en la mano (pivot relativo al grip, X ×m)
            // The pivot is taken relative to the grip, in px, with X mirrored. For example, pivot
            // {3,20,0} with grip {1,18,0} gives {2m,2,0}.
            float[] pv = (xf.pivot() == null) ? null : new float[]{
                    m * (xf.pivot()[0] - grip[0]), xf.pivot()[1] - grip[1], xf.pivot()[2] - grip[2] };
            applyHeldTransform(poseStack, xf, m, pv);
        }
        // The 180° Z flip comes before the grip moves to the origin, so that translation happens
        // in the flipped frame.
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f));  // voltear
        // grip al origen (X reflejado para la izquierda)
        poseStack.method_46416(m * grip[0] / 16f, -(24f - grip[1]) / 16f, -grip[2] / 16f);
        // For the right hand, grip {1,20,2} was moved by (0.0625, -0.25, -0.125) blocks just
        // before this loop.
        for (Armor3DModels.Bone root : model.roots) {
            if (!"held".equals(root.piece)) continue;
            renderBone(poseStack, vc, light, playing, root, null);
        }
        poseStack.method_22909();
        Armor3DModels.DRAWN.incrementAndGet();
    }

    /** Transform por-ítem tras {@link #alignToHand}: offset, pivot + rotación Z/Y/X + escala, con X
     *  reflejado para la izquierda. */
    private static void applyMarkerTransform(class_4587 poseStack, Armor3DModels.Model model,
                                             Armor3DModels.Transform xf, boolean leftHand) {
        float m = leftHand ? -1f : 1f;
        float[] o = xf.offset();
        float[] r = xf.rotation();
        // pivot en bloques; sin pivot, sobre la posición de la mano.
        float[] pv;
        if (xf.pivot() != null) {
            // An explicit pivot is in px (X negated and mirrored, Y measured down from 24) and is
            // converted to blocks. handPos is already in blocks and is used as is.
            pv = new float[] { -m * xf.pivot()[0] / 16f, (24f - xf.pivot()[1]) / 16f, xf.pivot()[2] / 16f };
        } else {
            pv = new float[] { m * model.handPos.x, model.handPos.y, model.handPos.z };  // sobre el puño
        }
        // The offset and the move to the pivot are done in one translation.
        poseStack.method_46416(-m * o[0] / 16f + pv[0], -o[1] / 16f + pv[1], o[2] / 16f + pv[2]);
        if (r[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(m * r[2]));
        if (r[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(-m * r[1]));
        if (r[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(-r[0]));
        float[] sc = xf.scale();
        if (sc[0] != 1 || sc[1] != 1 || sc[2] != 1) poseStack.method_22905(sc[0], sc[1], sc[2]);
        // This undoes only the pivot part, so the offset remains.
        poseStack.method_46416(-pv[0], -pv[1], -pv[2]);
    }

    /**
     * Renderiza un ítem 3D sujeto a un hueso: aplica la pose de emote del entry y lleva el grip al origen.
     */
    public static void renderHeldAtBone(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity,
                                        Armor3DModels.Model model, Armor3DModels.Entry entry, float partialTicks) {
        float[] grip = entry.grip() != null ? entry.grip() : model.defaultGrip;
        class_4588 vc = buffer.getBuffer(model.renderType);
        Playing playing = idleAt(model, entity.field_6012 + partialTicks);
        poseStack.method_22903();
        // The emote pose is applied before the grip step, so it acts about the bone point rather
        // than the grip.
        applyEmotePose(poseStack, entry);
        // Grip X is not mirrored here. For example, grip {0,20,2} moves by (0, -0.25, -0.125).
        poseStack.method_46416(grip[0] / 16f, -(24f - grip[1]) / 16f, -grip[2] / 16f);
        for (Armor3DModels.Bone root : model.roots) {
            if (!"held".equals(root.piece)) continue;
            renderBone(poseStack, vc, light, playing, root, null);
        }
        poseStack.method_22909();
        Armor3DModels.DRAWN.incrementAndGet();
    }

    /**
     * Aplica el offset (px, X e Y invertidos), la rotación Y/Z/X y la escala de emote del entry.
     */
    public static void applyEmotePose(class_4587 poseStack, Armor3DModels.Entry entry) {
        float[] off = entry.emoteOffset();
        if (off != null && (off[0] != 0f || off[1] != 0f || off[2] != 0f))
            poseStack.method_46416(-off[0] / 16f, -off[1] / 16f, off[2] / 16f);
        float[] rot = entry.emoteRot();
        if (rot != null) {
            // Rotation order is Y, Z, X, and none of the angles is negated, unlike the offset.
            if (rot[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(rot[1]));
            if (rot[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(rot[2]));
            if (rot[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(rot[0]));
        }
        Float scale = entry.emoteScale();
        // A null, zero, negative or 1 scale leaves the size unchanged.
        if (scale != null && scale > 0f && scale != 1f) poseStack.method_22905(scale, scale, scale);
    }

    /** Lleva la mano del modelo ({@code handPos}/{@code handRot}) al origen; espejada en X para la izquierda. */
    public static void alignToHand(class_4587 poseStack, Armor3DModels.Model model, boolean leftHand) {
        // Copies are made so that mirroring does not change the model's own handPos and handRot.
        Vector3f p = new Vector3f(model.handPos);
        Quaternionf q = new Quaternionf(model.handRot);
        // Negating y and z of the quaternion mirrors its rotation through the YZ plane, matching
        // p.x = -p.x.
        if (leftHand) { p.x = -p.x; q.set(q.x, -q.y, -q.z, q.w); }  // espejo al lado izquierdo
        // Rotate then translate maps a point v to conj(q)·(v - p): the hand moves to the origin
        // and its rotation is undone. Swapping these two steps would rotate around a different
        // point.
        poseStack.method_22907(q.conjugate());  // deshace la rotación de la mano
        poseStack.method_46416(-p.x, -p.y, -p.z); // mano al origen
    }

    /**
     * Marco de primera persona previo a {@link #alignToHand}: offset, tilt, rotación y escala del entry.
     */
    private static void firstPersonToHandFrame(class_4587 poseStack, Armor3DModels.Entry e, boolean leftHand) {
        float m = leftHand ? -1f : 1f;
        // Without fpOffset the item sits 3 px up.
        float[] off = e.fpOffset() != null ? e.fpOffset() : new float[]{ 0f, 3f, 0f };
        poseStack.method_46416(m * off[0] / 16f, off[1] / 16f, off[2] / 16f);
        // A fixed sideways shift of 1.25 px, mirrored for the left hand.
        poseStack.method_46416(m * 1.25f / 16f, 0f, 0f);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-15f));  // tilt
        float[] fr = e.fpRot(); // grados locales (Y/Z reflejados para la izquierda)
        if (fr != null) {
            if (fr[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(m * fr[1]));
            if (fr[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(m * fr[2]));
            if (fr[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(fr[0]));
        }
        // A missing or non-positive fpScale defaults to 0.8, giving sc ≈ 0.678.
        float sc = 0.84766f * (e.fpScale() != null && e.fpScale() > 0f ? e.fpScale() : 0.8f);
        poseStack.method_22905(sc, sc, sc);
        // The -10° X tilt turns about a point 0.5 blocks lower, then the frame moves back up 0.25
        // in the tilted frame.
        poseStack.method_46416(0f, -0.5f, 0f);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-10f));
        poseStack.method_46416(0f, 0.25f, 0f);
    }

    /**
     * Renderiza un ítem 3D en la mano en primera persona. Si el modelo trae mano, se alinea a ella tras el
     * marco de primera persona; si no, se usa el rig de tilt + grip.
     */
    public static void renderHeldFP(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity,
                                     Armor3DModels.Model model, Armor3DModels.Entry entry, float partialTicks,
                                     boolean leftHand) {
        float[] grip = entry.grip() != null ? entry.grip() : model.defaultGrip;
        class_4588 vc = buffer.getBuffer(model.renderType);
        Playing playing = idleAt(model, entity.field_6012 + partialTicks);

        if (model.hasHand()) {
            poseStack.method_22903();
            firstPersonToHandFrame(poseStack, entry, leftHand);
            // The first-person frame goes first, then hand alignment. The entry's per-item
            // transform is not used in this path.
            alignToHand(poseStack, model, leftHand);
            for (Armor3DModels.Bone root : model.roots) {
                if ("held".equals(root.piece)) renderBone(poseStack, vc, light, playing, root, null);
            }
            poseStack.method_22909();
            Armor3DModels.DRAWN.incrementAndGet();
            return;
        }

        // ── Sin mano: rig con tilt + grip. ──
        float m = leftHand ? -1f : 1f;
        poseStack.method_22903();
        float[] off = entry.fpOffset();
        // An all-zero fpOffset is skipped. Unlike firstPersonToHandFrame, a missing fpOffset gets
        // no 3 px default here.
        if (off != null && (off[0] != 0f || off[1] != 0f || off[2] != 0f))
            poseStack.method_46416(m * off[0] / 16f, off[1] / 16f, off[2] / 16f);
        poseStack.method_46416(m * 1.25f / 16f, 0f, 0f);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-15f));  // tilt fijo
        float[] fr = entry.fpRot();
        if (fr != null) {
            if (fr[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(m * fr[1]));
            if (fr[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(m * fr[2]));
            if (fr[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(fr[0]));
        }
        // A null fpScale counts as 1, giving sc = 0.84766.
        float sc = 0.84766f * (entry.fpScale() != null ? entry.fpScale() : 1f);
        poseStack.method_22905(sc, sc, sc);
        poseStack.method_46416(0f, -0.5f, 0f);
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f)); // voltear
        // Grip X is not mirrored here, unlike in the third-person rig.
        poseStack.method_46416(grip[0] / 16f, -(24f - grip[1]) / 16f, -grip[2] / 16f); // grip al origen
        for (Armor3DModels.Bone root : model.roots) {
            if (!"held".equals(root.piece)) continue;
            renderBone(poseStack, vc, light, playing, root, null);
        }
        poseStack.method_22909();
        Armor3DModels.DRAWN.incrementAndGet();
    }

    // ── dropped (entidad) ───────────────────────────────────────────────────
    /** Bounds cacheados por "modelId#pieza". */
    private static final Map<String, float[]> GROUND_BOUNDS = new HashMap<>();

    /** Olvida los bounds cacheados. */
    public static void clearGroundCache() {
        // Bounds stay cached per id and piece until this is called.
        GROUND_BOUNDS.clear();
    }

    /** Bounds {@code {minX,minY,minZ,maxX,maxY,maxZ}} en bloques de la pieza; sin caras, un cubo unidad. */
    private static float[] boundsFor(Armor3DModels.Model model, String piece) {
        // The key is "id#piece", so a model loaded again under the same id keeps its old bounds
        // until clearGroundCache.
        return GROUND_BOUNDS.computeIfAbsent(model.id + "#" + piece, k -> {
            float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Armor3DModels.Bone root : model.roots) {
                if (!piece.equals(root.piece)) continue;
                accumBounds(root, b);
            }
            // With no quads, min stays at MAX_VALUE above max, and the bounds fall back to a unit
            // cube centred at 0.
            if (b[0] > b[3]) b = new float[]{-0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
            return b;
        });
    }

    /**
     * Bounds come from raw quad positions converted from px to blocks. No pivot, rest rotation or
     * animation is applied.
     */
    private static void accumBounds(Armor3DModels.Bone bone, float[] b) {
        for (Armor3DModels.Quad q : bone.quads) {
            for (int i = 0; i < 4; i++) {
                float x = q.pos()[i * 3] / 16f;
                float y = q.pos()[i * 3 + 1] / 16f;
                float z = q.pos()[i * 3 + 2] / 16f;
                if (x < b[0]) b[0] = x;
                if (y < b[1]) b[1] = y;
                if (z < b[2]) b[2] = z;
                if (x > b[3]) b[3] = x;
                if (y > b[4]) b[4] = y;
                if (z > b[5]) b[5] = z;
            }
        }
        // Children are walked recursively, so the whole tree under each matching root counts.
        for (Armor3DModels.Bone c : bone.children) accumBounds(c, b);
    }

    /**
     * Ítem en el suelo: el modelo se escala (como mucho a tamaño 1) para caber en un bloque, por el
     * {@code groundScale} del entry, se apoya sobre el suelo, se voltea 180° en Z y se centra.
     */
    public static void renderGround(class_4587 poseStack, class_4597 buffer, int light, float ageTicks,
                                     Armor3DModels.Model model, Armor3DModels.Entry entry) {
        String piece = entry.piece();
        class_4588 vc = buffer.getBuffer(model.renderType);
        // The idle is driven by the age passed in, not by entity ticks.
        Playing playing = idleAt(model, ageTicks); // propio idle
        float[] b = boundsFor(model, piece);
        float ext = Math.max(b[3] - b[0], Math.max(b[4] - b[1], b[5] - b[2]));
        // A flat or tiny extent counts as 1 so the scale stays finite.
        if (ext <= 0.01f) ext = 1f;
        // This only shrinks: an extent of 2 blocks gives 0.5, while an extent of 0.5 stays at 1.
        // groundScale then multiplies the result.
        float s = Math.min(1f, 1f / ext) * (entry.groundScale() != null ? entry.groundScale() : 1f);
        float cx = (b[0] + b[3]) / 2f, cy = (b[1] + b[4]) / 2f, cz = (b[2] + b[5]) / 2f;
        poseStack.method_22903();
        // The lift is half the scaled height plus 0.05, applied before scaling so it is in world
        // units. For example, height 1 and s 0.5 give 0.3.
        poseStack.method_46416(0f, ((b[4] - b[1]) / 2f) * s + 0.05f, 0f); // reposa sobre el suelo
        poseStack.method_22905(s, s, s);
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f));
        // Centering comes after the scale and flip, so it is in model units.
        poseStack.method_46416(-cx, -cy, -cz); // centro del modelo al origen
        for (Armor3DModels.Bone root : model.roots) {
            if (!piece.equals(root.piece)) continue;
            renderBone(poseStack, vc, light, playing, root, null);
        }
        poseStack.method_22909();
        Armor3DModels.DRAWN.incrementAndGet();
    }

    private static class_630 anchorPart(class_572<?> model, String anchor) {
        return switch (anchor) {
            case "head" -> model.field_3398;
            case "right_arm" -> model.field_3401;
            case "left_arm" -> model.field_27433;
            case "right_leg" -> model.field_3392;
            case "left_leg" -> model.field_3397;
            // Unknown anchor names fall through to this part.
            default -> model.field_3391;
        };
    }

    /**
     * Dibuja un hueso y a sus hijos. Un {@code partBone} durante un emote no aplica pose propia (sigue a la
     * parte del cuerpo); el resto aplica su pivote, su rotación de reposo y la pista de la animación
     * (posición, rotación y escala). Maneja su propio push/pop.
     */
    private static void renderBone(class_4587 poseStack, class_4588 vc, int light, Playing playing, Armor3DModels.Bone bone,
                                   @Nullable Bend bend) {
        poseStack.method_22903();
        // During an emote, part bones keep only their parent's transform: no pivot, rest rotation
        // or track is applied.
        boolean follows = playing.emote() && bone.partBone;
        if (!follows) {
            float px = bone.pivot[0] / 16f, py = bone.pivot[1] / 16f, pz = bone.pivot[2] / 16f;
            poseStack.method_46416(px, py, pz);
            // Rest angles are in degrees, and the track's rotation is added on top.
            float rx = bone.rest[0], ry = bone.rest[1], rz = bone.rest[2] ;
            float sx = 1f, sy = 1f, sz = 1f;
            EmoteAnimation anim = playing.animation();
            if (anim != null) {
                EmoteAnimation.Track track = anim.track(bone.name);
                if (track != null) {
                    float time = playing.time();
                    // SAMPLE is shared, so each channel's values are used before the next sample
                    // overwrites them.
                    if (anim.sampleChannel(track.position, time, SAMPLE)) {
                        // Sampled position is in px, hence the division by 16.
                        poseStack.method_46416(SAMPLE[0] / 16f, SAMPLE[1] / 16f, SAMPLE[2] / 16f);
                    }
                    if (anim.sampleChannel(track.rotation, time, SAMPLE)) {
                        rx += SAMPLE[0]; ry += SAMPLE[1]; rz += SAMPLE[2];
                    }
                    if (anim.sampleChannel(track.scale, time, SAMPLE)) {
                        // Sampled scale replaces 1 rather than multiplying it.
                        sx = SAMPLE[0]; sy = SAMPLE[1]; sz = SAMPLE[2];
                    }
                }
            }
            // Rotation order is Z, Y, X about the pivot, then scale, then the move back off the
            // pivot.
            if (rz != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(rz));
            if (ry != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(ry));
            if (rx != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(rx));
            if (sx != 1f || sy != 1f || sz != 1f) poseStack.method_22905(sx, sy, sz);
            poseStack.method_46416(-px, -py, -pz);
        }
        class_4587.class_4665 pose = poseStack.method_23760();
        if (bend == null) {
            for (Armor3DModels.Quad q : bone.quads) {
                float nx = q.normal()[0], ny = q.normal()[1], nz = q.normal()[2];
                for (int c = 0; c < 4; c++) {
                    float x = q.pos()[c * 3] / 16f;
                    float y = q.pos()[c * 3 + 1] / 16f;
                    float z = q.pos()[c * 3 + 2] / 16f;
                    vc.method_56824(pose, x, y, z)
                            .method_1336(255, 255, 255, 255)
                            .method_22913(q.uv()[c * 2], q.uv()[c * 2 + 1])
                            .method_22922(class_4608.field_21444)
                            .method_60803(light)
                            .method_60831(pose, nx, ny, nz);
                }
            }
        } else {
            // Con bend, cada cara se corta por el codo y se dobla vértice a vértice.
            for (Armor3DModels.Quad q : bone.quads) {
                // emitBent gets this bone's chain pose, while the Bend carries the anchor frame.
                emitBent(pose, bend, q, vc, light);
            }
        }
        for (Armor3DModels.Bone child : bone.children) {
            // Children draw inside this push, so they inherit the bone's transform and the same
            // Bend.
            renderBone(poseStack, vc, light, playing, child, bend);
        }
        poseStack.method_22909();
    }

    /** Polígonos a cada lado del codo: hasta 5 vértices de xyz+u+v, con su distancia al codo. */
    private static final float[] POLY_A = new float[25];
    /**
     * These buffers are static and reused by every call, so emitBent and emitPoly assume one
     * caller at a time. Each buffer holds 25 floats: 5 vertices × (xyz+uv).
     */
    private static final float[] POLY_B = new float[25];
    private static final float[] DIST_A = new float[5];
    private static final float[] DIST_B = new float[5];
    /** Las 4 esquinas de la cara (xyz transformado + uv) y su distancia al codo. */
    private static final float[] CORNERS = new float[20];
    private static final float[] CORNER_D = new float[4];
    /** Vértice de cruce con el codo (xyz + uv). */
    private static final float[] OUT = new float[15];

    /** Emite una cara doblada. Si el codo la cruza, se parte en dos polígonos, uno a cada lado; si no,
     *  va entera. */
    private static void emitBent(class_4587.class_4665 chain, Bend bend, Armor3DModels.Quad q, class_4588 vc, int light) {
        // Corners are first taken into the chain frame, so their distances compare against bend.py
        // in that same frame.
        boolean above = false, below = false;
        for (int c = 0; c < 4; c++) {
            chain.method_23761().transformPosition(q.pos()[c * 3] / 16f, q.pos()[c * 3 + 1] / 16f,
                    q.pos()[c * 3 + 2] / 16f, TMP);
            int o = c * 5;
            CORNERS[o] = TMP.x;
            CORNERS[o + 1] = TMP.y;
            CORNERS[o + 2] = TMP.z;
            CORNERS[o + 3] = q.uv()[c * 2];
            CORNERS[o + 4] = q.uv()[c * 2 + 1];
            float d = TMP.y - bend.py;
            CORNER_D[c] = d;
            if (d < -BEND_EPS) above = true;
            else if (d > BEND_EPS) below = true;
        }
        // If no corner lies clearly on each side, the face is not cut and goes out whole. Each
        // corner is still rotated by its own distance.
        if (!above || !below) {
            emitPoly(bend, CORNERS, CORNER_D, 4, vc, light);
            return;
        }
        // Se corta:
        int na = 0, nb = 0;
        for (int i = 0; i < 4; i++) {
            // & 3 wraps corner 3 back to corner 0, closing the loop over the four corners.
            int j = (i + 1) & 3;
            float da = CORNER_D[i], db = CORNER_D[j];
            // Corners within BEND_EPS of the elbow go into both polygons, so the two halves share
            // that edge.
            if (da <= BEND_EPS) na = addVertex(POLY_A, DIST_A, na, CORNERS, i * 5, da);
            if (da >= -BEND_EPS) nb = addVertex(POLY_B, DIST_B, nb, CORNERS, i * 5, da);
            // A crossing vertex is inserted only when the edge goes strictly from one side of the
            // band to the other. A corner lying inside the band was already added to both sides.
            if ((da < -BEND_EPS && db > BEND_EPS) || (da > BEND_EPS && db < -BEND_EPS)) {
                // Fraction along edge i→j where d crosses zero. For example, da=-0.1 and db=0.3
                // give t=0.25, a quarter of the way from corner i. The same t interpolates all
                // five fields (xyz and uv).
                float t = da / (da - db);
                int oa = i * 5, ob = j * 5;
                for (int k = 0; k < 5; k++) OUT[k] = CORNERS[oa + k] + (CORNERS[ob + k] - CORNERS[oa + k]) * t;
                // The crossing's y is pinned exactly onto the elbow, and it is added with distance
                // 0. Both halves therefore get the same vertex, and it takes the half rotation.
                OUT[1] = bend.py; // cruce exacto en el codo
                na = addVertex(POLY_A, DIST_A, na, OUT, 0, 0f);
                nb = addVertex(POLY_B, DIST_B, nb, OUT, 0, 0f);
            }
        }
        emitPoly(bend, POLY_A, DIST_A, na, vc, light);
        emitPoly(bend, POLY_B, DIST_B, nb, vc, light);
    }

    private static int addVertex(float[] poly, float[] dist, int n, float[] src, int off, float d) {
        // A polygon keeps at most five vertices. Any further vertex is dropped and the count stays
        // at 5.
        if (n >= 5) return n;
        System.arraycopy(src, off, poly, n * 5, 5);
        dist[n] = d;
        return n + 1;
    }

    /** Posiciones dobladas del polígono; la normal se deriva de ellas, ya que una cara doblada deja de
     *  tener la normal original. */
    private static final float[] XF = new float[15];

    private static void emitPoly(Bend bend, float[] poly, float[] dist, int n, class_4588 vc, int light) {
        // Fewer than three vertices enclose no area, so nothing is emitted.
        if (n < 3) return;
        for (int i = 0; i < n; i++) {
            int o = i * 5;
            TMP.set(poly[o], poly[o + 1], poly[o + 2]);
            bend.apply(TMP, dist[i]);
            XF[i * 3] = TMP.x;
            XF[i * 3 + 1] = TMP.y;
            XF[i * 3 + 2] = TMP.z;
        }
        float nx = 0f, ny = 0f, nz = 0f;
        // Newell's method on the bent positions. It gives a usable normal for these 3–5 vertex
        // polygons even when they are slightly non-planar.
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float xi = XF[i * 3], yi = XF[i * 3 + 1], zi = XF[i * 3 + 2];
            float xj = XF[j * 3], yj = XF[j * 3 + 1], zj = XF[j * 3 + 2];
            nx += (yi - yj) * (zi + zj);
            ny += (zi - zj) * (xi + xj);
            nz += (xi - xj) * (yi + yj);
        }
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // For a zero-area polygon the normal falls back to +Y instead of dividing by nearly zero.
        if (len < 1e-7f) { ny = 1f; } else { nx /= len; ny /= len; nz /= len; }
        // Abanico emitido como quads: cada quad cubre dos triángulos; si sobra uno, repite su último vértice.
        for (int first = 1; first + 1 < n; first += 2) {
            // With n=3 this emits (0,1,2,2), with n=4 it emits (0,1,2,3), and with n=5 it emits
            // (0,1,2,3) then (0,3,4,4).
            int fanHead = 0, fanA = first, fanB = first + 1;
            int fanC = first + 2 < n ? first + 2 : fanB;
            emitVertex(bend, poly, fanHead, vc, light, nx, ny, nz);
            emitVertex(bend, poly, fanA, vc, light, nx, ny, nz);
            emitVertex(bend, poly, fanB, vc, light, nx, ny, nz);
            emitVertex(bend, poly, fanC, vc, light, nx, ny, nz);
        }
    }

    private static void emitVertex(Bend bend, float[] poly, int i, class_4588 vc, int light,
                                   float nx, float ny, float nz) {
        // XF already holds chain-transformed, bent positions, so only the anchor pose is applied
        // here. emitPoly must have filled XF for this same polygon first.
        vc.method_56824(bend.anchor, XF[i * 3], XF[i * 3 + 1], XF[i * 3 + 2])
                .method_1336(255, 255, 255, 255)
                .method_22913(poly[i * 5 + 3], poly[i * 5 + 4])
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(bend.anchor, nx, ny, nz);
    }
}
