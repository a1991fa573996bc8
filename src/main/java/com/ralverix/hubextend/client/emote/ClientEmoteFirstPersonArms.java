package com.ralverix.hubextend.client.emote;

import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.armor3d.Armor3DRenderer;
import com.ralverix.hubextend.emote.EmoteAnimation;

import net.minecraft.class_4587;

/**
 * 1ª persona: dibuja los brazos del emote, y lo que llevan en la mano,
 * delante de la cámara en lugar de las manos vanilla.
 */
@net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
public final class ClientEmoteFirstPersonArms {

    private ClientEmoteFirstPersonArms() {
    }

    /** Ajuste manual (posición, rotación y escala) aplicado encima de la pose del emote. */
    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    public static final class Adjust {
        public float px, py, pz, rx, ry, rz;
        public float sx = 1, sy = 1, sz = 1;

        public void setPos(float a, float b, float c) { px = a; py = b; pz = c; }
        public void setRot(float a, float b, float c) { rx = a; ry = b; rz = c; }
        public void setScale(float a, float b, float c) {
            // Zero or negative scale becomes 1, so a typo cannot flatten or mirror the part.
            sx = a <= 0 ? 1 : a; sy = b <= 0 ? 1 : b; sz = c <= 0 ? 1 : c;
        }
        public void reset() { px = py = pz = rx = ry = rz = 0; sx = sy = sz = 1; }

        /** Todo en su valor por defecto: no hay nada que aplicar. */
        public boolean isDefault() {
            return px == 0 && py == 0 && pz == 0 && rx == 0 && ry == 0 && rz == 0
                    && sx == 1 && sy == 1 && sz == 1;
        }

        /** Lo aplica sobre la pila de matrices: posición en píxeles, giros Y, Z, X y escala. */
        public void apply(class_4587 ms) {
            // Positions are in pixels, 16 per block. For example, px = 8 moves half a block. Each
            // step is skipped when it is the identity.
            if (px != 0 || py != 0 || pz != 0) ms.method_46416(px / 16f, py / 16f, pz / 16f);
            // Rotations go in the order Y, Z, X. Swapping them changes the result whenever more
            // than one angle is set.
            if (ry != 0) ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(ry));
            if (rz != 0) ms.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rz));
            if (rx != 0) ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rx));
            if (sx != 1 || sy != 1 || sz != 1) ms.method_22905(sx, sy, sz);
        }

        public String describe() {
            return "pos(" + f(px) + " " + f(py) + " " + f(pz) + ") rot(" + f(rx) + " " + f(ry) + " " + f(rz)
                    + ") escala(" + f(sx) + " " + f(sy) + " " + f(sz) + ")";
        }

        private static String f(float v) {
            // Whole values print without a fraction: 2.0 gives "2", while 2.5 stays "2.5".
            return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
        }
    }

    /** El brazo y el ítem se afinan por separado, cada uno con su ajuste. */
    public static final Adjust RIGHT_ARM = new Adjust();
    public static final Adjust LEFT_ARM = new Adjust();
    public static final Adjust RIGHT_ITEM = new Adjust();
    public static final Adjust LEFT_ITEM = new Adjust();

    public static final float DEFAULT_OFFSET_X = 0f;
    public static final float DEFAULT_OFFSET_Y = -0.12f;
    public static final float DEFAULT_OFFSET_Z = 0f;
    public static final float DEFAULT_SCALE = 1f;
    public static final float DEFAULT_YAW = 30f;
    public static final float DEFAULT_PITCH = 0f;
    public static final float DEFAULT_ROLL = 0f;

    private static float offsetX = DEFAULT_OFFSET_X;
    private static float offsetY = DEFAULT_OFFSET_Y;
    private static float offsetZ = DEFAULT_OFFSET_Z;
    /** Escala por eje; {@link #placement()} devuelve solo {@link #scaleX}. */
    private static float scaleX = DEFAULT_SCALE;
    private static float scaleY = DEFAULT_SCALE;
    private static float scaleZ = DEFAULT_SCALE;
    private static float yaw = DEFAULT_YAW;
    private static float pitch = DEFAULT_PITCH;
    private static float roll = DEFAULT_ROLL;
    private static boolean drawItems = true;

    /** Cómo se pinta el ítem en 1ª persona. */
    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    public enum ItemMode {
        /** El bbmodel vivo si lo hay; si no, el JSON estático. */
        AUTO,
        /** Solo el bbmodel vivo. */
        VIVO,
        /** Solo el JSON estático. */
        ESTATICO,
        /** Solo el bbmodel vivo, con la pose de 1ª persona. */
        MANO,
        /** El ítem fijo delante del ojo, sin brazo. */
        FIJO,
        /** Como {@link #AUTO}, más una caja de prueba en el punto de enganche. */
        CAJA
    }

    private static ItemMode itemMode = ItemMode.AUTO;

    public static void setItemMode(ItemMode mode) {
        // Null falls back to AUTO, so itemMode is never null.
        itemMode = mode == null ? ItemMode.AUTO : mode;
    }

    public static ItemMode itemMode() {
        return itemMode;
    }

    /** Si el emote trae un marcador de mano o un hueso de arma, el ítem se engancha ahí. */
    private static boolean useWeaponBone = true;

    /** Nombres frecuentes del hueso del arma. */
    private static final String[] WEAPON_BONES = {"weapon", "arma", "sword", "espada"};
    /** Nombres del marcador de la mano que sostiene el ítem. */
    private static final String[] HAND_MARKERS = {"hand", "mano", "grip", "agarre", "palma", "palm", "socket"};

    /** Nombres del marcador que fija la cámara. */
    private static final String[] CAMERA_MARKERS = {"camera", "camara", "cam", "eye", "ojo"};

    /** Altura del ojo de la cámara canónica, en píxeles. */
    public static final float CAMERA_EYE_Y = 25.92f;

    /** Si la última colocación salió de un marcador de cámara. */
    private static boolean placedByCamera = false;

    public static boolean placedByCamera() {
        return placedByCamera;
    }

    /** Posición y escala uniforme de una vez. */
    public static void setPlacement(float x, float y, float z, float scale) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
        setScale(scale, scale, scale);
    }

    public static void setOffset(float x, float y, float z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    /** Por ejes; una escala no positiva pasa a 1. */
    public static void setScale(float x, float y, float z) {
        scaleX = x <= 0f ? 1f : x;
        scaleY = y <= 0f ? 1f : y;
        scaleZ = z <= 0f ? 1f : z;
    }

    public static void setYaw(float degrees) {
        yaw = degrees;
    }

    public static void setRotation(float yaw, float pitch, float roll) {
        ClientEmoteFirstPersonArms.yaw = yaw;
        ClientEmoteFirstPersonArms.pitch = pitch;
        ClientEmoteFirstPersonArms.roll = roll;
    }

    public static void setDrawItems(boolean draw) {
        drawItems = draw;
    }

    public static boolean drawItems() {
        return drawItems;
    }

    public static void setUseWeaponBone(boolean use) {
        useWeaponBone = use;
    }

    public static boolean useWeaponBone() {
        return useWeaponBone;
    }

    /** Posición, escala uniforme y giro en Y. */
    public static float[] placement() {
        return new float[] {offsetX, offsetY, offsetZ, scaleX, yaw};
    }

    public static float[] offset() {
        return new float[] {offsetX, offsetY, offsetZ};
    }

    public static float[] scaleXYZ() {
        return new float[] {scaleX, scaleY, scaleZ};
    }

    public static float[] rotation() {
        return new float[] {yaw, pitch, roll};
    }

    /** Todo a los valores por defecto: posición, rotación, escala, ajustes y modos. Solo en memoria. */
    public static void resetAll() {
        setPlacement(DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y, DEFAULT_OFFSET_Z, DEFAULT_SCALE);
        setRotation(DEFAULT_YAW, DEFAULT_PITCH, DEFAULT_ROLL);
        RIGHT_ARM.reset();
        LEFT_ARM.reset();
        RIGHT_ITEM.reset();
        LEFT_ITEM.reset();
        drawItems = true;
        useWeaponBone = true;
        itemMode = ItemMode.AUTO;
    }

    /** Informe en el chat, como mucho una vez por segundo. */
    private static boolean debug = false;
    private static long lastDebug = 0L;
    /** Dónde cayó el último brazo de cada lado, en espacio de cámara (0,0,0 = el ojo). */
    private static final org.joml.Vector3f LAST_RIGHT = new org.joml.Vector3f();
    private static final org.joml.Vector3f LAST_LEFT = new org.joml.Vector3f();
    private static boolean measuredRight = false;
    private static boolean measuredLeft = false;

    public static void setDebug(boolean on) {
        debug = on;
        lastDebug = 0L;
    }

    public static boolean debug() {
        return debug;
    }

    /** Si en el último cuadro se midió al menos un brazo. */
    public static boolean measured() {
        return measuredRight || measuredLeft;
    }

    public static org.joml.Vector3f measuredMidpoint() {
        if (measuredRight && measuredLeft) {
            // With both arms measured this gives the midpoint. For example, (0.2, -0.3, -0.5) and
            // (-0.2, -0.3, -0.5) give (0, -0.3, -0.5).
            return new org.joml.Vector3f(LAST_RIGHT).add(LAST_LEFT).mul(0.5f);
        }
        // With neither arm measured this returns the last left value, so callers check measured()
        // first, as centerOn does.
        return measuredRight ? new org.joml.Vector3f(LAST_RIGHT) : new org.joml.Vector3f(LAST_LEFT);
    }

    /**
     * Mueve el offset para que el punto medio medido de los brazos caiga en
     * (x, y, z) de la cámara. Devuelve el nuevo offset, o null si no hay
     * medida o la colocación la manda un marcador de cámara.
     */
    public static float[] centerOn(float x, float y, float z) {
        if (!measured() || placedByCamera) {
            return null;
        }
        var mid = measuredMidpoint();
        // The offset moves by the gap between the target and the measured midpoint. For example, a
        // midpoint of (0.1, -0.3, -0.5) centered on (0, -0.2, -0.6) adds (-0.1, 0.1, -0.1).
        offsetX += x - mid.x;
        offsetY += y - mid.y;
        offsetZ += z - mid.z;
        return new float[] {offsetX, offsetY, offsetZ};
    }

    private static void say(String msg) {
        var mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(net.minecraft.class_2561.method_43470("§8[fpv] §7" + msg), false);
        }
    }

    /**
     * Dibuja los brazos del emote del jugador local.
     *
     * @return true si los dibujó, false si no hizo nada y hay que usar las
     *         manos de siempre.
     */
    public static boolean render(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, net.minecraft.class_742 player, int light) {
        // Only the local player gets emote arms; any other player, or none, returns false before
        // the matrix stack is touched, so the caller can fall back to the normal hands.
        var mc = net.minecraft.class_310.method_1551();
        if (player == null || player != mc.field_1724) {
            return false;
        }
        var emote = ClientEmoteManager.firstPersonEmote();
        var level = mc.field_1687;
        if (emote == null || level == null) {
            return false;
        }

        float tickDelta = mc.method_60646().method_60637(false);
        float ticks = emote.elapsed(level, tickDelta);
        // An emote outside its own time range ends first person here, so the next frame finds no
        // emote and returns false early.
        if (ticks < 0f || ticks >= emote.durationTicks()) {
            ClientEmoteManager.stopFirstPerson();
            return false;
        }
        var anim = emote.animation();
        // Ticks become seconds at 20 per second. For example, 50 ticks is 2.5 s; a looping
        // animation of length 2 then plays at 0.5, and a non-looping one holds at 2.
        float t = ticks / 20f;
        if (anim.loop()) {
            t %= anim.length();
        } else {
            t = Math.min(t, anim.length());
        }

        var rightTrack = anim.track("right_arm");
        var leftTrack = anim.track("left_arm");
        boolean hasRight = rightTrack != null;
        boolean hasLeft = leftTrack != null;

        // Diagnóstico: qué huesos ve el mod.
        boolean report = false;
        // Reports are rate-limited to one per 1000 ms. Calling setDebug resets lastDebug, so the
        // first report after switching on comes straight away.
        if (debug) {
            long now = System.currentTimeMillis();
            if (now - lastDebug > 1000L) {
                lastDebug = now;
                report = true;
            }
        }
        if (report) {
            String weapon = weaponBone(anim);
            String marker = handMarker(anim);
            say("emote=" + anim.name() + " t=" + String.format("%.2f", t)
                    + " huesos: right_arm=" + hasRight + " left_arm=" + hasLeft
                    + " arma=" + (weapon == null ? "§8(ninguno)§7" : "§a" + weapon + "§7")
                    + " marcador_mano=" + (marker == null ? "§8(ninguno)§7" : "§a" + marker + "§7"));
        }
        if (!hasRight && !hasLeft) {
            if (report) {
                say("§cLa animacion no tiene huesos right_arm/left_arm: no dibujo nada y las manos las hace vanilla.");
            }
            return false;
        }

        var skinRenderer = mc.method_1561().method_3953(player);
        if (!(skinRenderer instanceof net.minecraft.class_1007 playerRenderer)) {
            return false;
        }
        net.minecraft.class_591<net.minecraft.class_742> model = playerRenderer.method_4038();
        net.minecraft.class_2960 skin = playerRenderer.method_4216(player);

        // Estado neutro del modelo antes de aplicar el emote.
        model.method_2805(true);
        model.field_3447 = 0f;
        model.field_3400 = false;
        model.field_3396 = 0f;
        model.method_17087(player, 0f, 0f, 0f, 0f, 0f);

        model.field_3486.field_3665 = player.method_7348(net.minecraft.class_1664.field_7570);
        model.field_3484.field_3665 = player.method_7348(net.minecraft.class_1664.field_7568);
        boolean mainIsRight = player.method_6068() == net.minecraft.class_1306.field_6183;

        // Lo que lleva cada brazo dibujado, según cuál sea la mano principal.
        final var rightItem = mainIsRight ? player.method_6047() : player.method_6079();
        final var leftItem = mainIsRight ? player.method_6079() : player.method_6047();

        // FIJO draws one item in front of the eye, preferring the right-arm item, and still goes
        // on to draw the arms. drawArm skips items in this mode, so the item is never drawn twice.
        if (drawItems && itemMode == ItemMode.FIJO) {
            net.minecraft.class_1799 show = rightItem != null && !rightItem.method_7960() ? rightItem : leftItem;
            if (show != null && !show.method_7960()) {
                ms.method_22903();
                ms.method_46416(0.35f, -0.25f, -0.55f);
                ms.method_22905(-1f, -1f, 1f);
                // AUTO is forced here, so FIJO tries the live bbmodel and falls back to the static
                // JSON model.
                String how = renderItemSomehow(ms, buffers, light, player, show, false, tickDelta,
                        ItemMode.AUTO, false);
                ms.method_22909();
                if (report) {
                    say("§eMODO FIJO§7: " + describe(show)
                            + " dibujado en (0.35, -0.25, -0.55) delante del ojo, sin brazo. " + how);
                    say("   §7Si NO lo ves ahi, el problema no es la colocacion: ese item no dibuja geometria. Prueba §f/emotesignos fpvitemmodo mano§7.");
                }
            }
        }

        ms.method_22903();
        String camera = cameraMarker(anim);
        // The flag is set every frame. centerOn refuses to move the offset while a camera marker
        // drives placement.
        placedByCamera = camera != null;
        if (placedByCamera) {
            placeByCamera(ms, anim, camera, t);
        } else {
            ms.method_46416(offsetX, offsetY, offsetZ);
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(yaw));
            ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(pitch));
            ms.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(roll));
            ms.method_22905(-scaleX, -scaleY, scaleZ);
        }
        if (report) {
            say("mano principal=" + (mainIsRight ? "derecha" : "izquierda") + " | brazo derecho lleva: "
                    + describe(rightItem) + " | brazo izquierdo lleva: " + describe(leftItem)
                    + " | modo item=§f" + itemMode + "§7 dibujar=§f" + drawItems);
            say(placedByCamera
                    ? "colocacion: §amarcador '" + camera
                    + "' de la plantilla§7 (lo que ves desde ese bloque en Blockbench es lo que ves aqui)"
                    : "colocacion: §ecamara canonica§7 (0, 25.92, 0) mirando a -Z: §cla animacion NO trae pista 'camera'§7. Si la plantilla SI la tiene, el SERVIDOR tiene el jar viejo: descarta los grupos sin rotacion ni keyframes.");
            float[] s = ClientEmoteManager.signs();
            say(anim.exact()
                    ? "convencion: §aEXACTA Blockbench 5§7 (orden Z·Y·X, signos -1 -1 +1 fijos; /emotesignos <x> <y> <z> NO le afecta)"
                    : "convencion: §eLEGADA§7 (signos /emotesignos " + fmt(s[0]) + " "
                    + fmt(s[1]) + " " + fmt(s[2])
                    + " + orden_rotacion_mc del servidor). §cEl SERVIDOR no marco esta animacion como exacta: jar viejo, o \"blockbench_exacto\": false en sus ajustes.");
        }

        // These flags are cleared before drawing, so measured() only reflects arms drawn in this
        // frame.
        measuredRight = false;
        measuredLeft = false;
        try {
            if (hasRight) {
                drawArm(ms, buffers, light, skin, anim, t, "right_arm", model.field_3401, model.field_3486,
                        model.field_3398, player, rightItem, net.minecraft.class_1306.field_6183, RIGHT_ARM, RIGHT_ITEM,
                        tickDelta, report);
            }
            if (hasLeft) {
                drawArm(ms, buffers, light, skin, anim, t, "left_arm", model.field_27433, model.field_3484,
                        model.field_3398, player, leftItem, net.minecraft.class_1306.field_6182, LEFT_ARM, LEFT_ITEM,
                        tickDelta, report);
            }
        } finally {
            // The pop pairs with the push before placement. restore undoes the poses set by apply
            // even if drawing throws, so the regular render never sees emote poses or scales.
            ms.method_22909();
            // Restaura el modelo para que el render normal no vea nuestros cambios.
            restore(model);
            // Only that subtype exposes method_22993; other buffer sources are left to the caller.
            if (buffers instanceof net.minecraft.class_4597.class_4598 source) {
                source.method_22993();
            }
        }
        return true;
    }

    /** Un brazo del emote: la capa interna y la manga, y después el ítem que lleva. */
    private static void drawArm(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light,
                                net.minecraft.class_2960 skin, EmoteAnimation anim, float t, String bone, net.minecraft.class_630 interno, net.minecraft.class_630 externo,
                                net.minecraft.class_630 probe,
                                net.minecraft.class_742 player, net.minecraft.class_1799 held, net.minecraft.class_1306 arm, Adjust ajusteBrazo,
                                Adjust ajusteItem, float tickDelta, boolean report) {
        // Pose del hueso compuesta con toda su cadena de padres, escala incluida.
        var rot = new org.joml.Quaternionf();
        var pivot = new org.joml.Vector3f();
        ClientEmoteManager.composeBone(anim, bone, t, rot, pivot);
        var euler = ClientEmoteManager.eulerZYX(rot, new org.joml.Vector3f());
        var comp = new float[3];
        boolean composed = ClientEmoteManager.chainScale(anim, bone, t, comp);

        // Both layers get the same pose and adjustment, so the sleeve stays on the arm.
        apply(interno, rot, pivot, euler, composed, comp, ajusteBrazo);
        apply(externo, rot, pivot, euler, composed, comp, ajusteBrazo);

        interno.method_22698(ms, buffers.getBuffer(net.minecraft.class_1921.method_23572(skin)), light,
                net.minecraft.class_4608.field_21444);
        externo.method_22698(ms, buffers.getBuffer(net.minecraft.class_1921.method_23580(skin)), light,
                net.minecraft.class_4608.field_21444);

        // Dónde cae el pivote del brazo en espacio de cámara; el push/pop lo deja todo como estaba.
        ms.method_22903();
        // The origin is taken through the arm part's transform, which gives the arm pivot in
        // camera space. The push/pop keeps this transform off the stack used for the item.
        interno.method_22703(ms);
        var hand = ms.method_23760().method_23761()
                .transformPosition(new org.joml.Vector3f(0f, 0f, 0f));
        ms.method_22909();
        // The measurement is stored by the arm argument, not by the bone name.
        if (arm == net.minecraft.class_1306.field_6183) {
            LAST_RIGHT.set(hand);
            measuredRight = true;
        } else {
            LAST_LEFT.set(hand);
            measuredLeft = true;
        }
        if (report) {
            say(bone + ": hueso en (" + fmt(interno.field_3657) + ", " + fmt(interno.field_3656) + ", " + fmt(interno.field_3655)
                    + ") escala y=" + fmt(interno.field_37939) + " | item=" + describe(held));
            say("   §7camara (" + fmt(hand.x) + ", " + fmt(hand.y) + ", " + fmt(hand.z)
                    + ") bloques → " + verdict(hand));
        }

        if (drawItems && itemMode != ItemMode.FIJO) {
            String resultado = drawHeldItem(ms, buffers, light, interno, probe, skin, player, held, arm,
                    anim, t, ajusteItem, tickDelta, report);
            if (report && resultado != null) {
                say("   §7item " + resultado);
            }
        } else if (report) {
            say("   §7item: §8no se dibuja aqui (dibujar=" + drawItems + " modo=" + itemMode + ")");
        }
    }

    /**
     * Dónde cae en pantalla un punto en espacio de cámara: contra el FOV
     * vertical de opciones y el horizontal sacado del aspecto de la ventana.
     */
    private static String verdict(org.joml.Vector3f view) {
        // A point at z ≥ 0 is at or behind the eye, so no angle test is done.
        if (view.z >= 0f) {
            return "§cDETRAS del ojo, no se ve §7(z tiene que ser negativo)";
        }
        var mc = net.minecraft.class_310.method_1551();
        double fovY = mc.field_1690.method_41808().method_41753();
        // The aspect ratio has a floor of 0.1, and a zero height divides by 1, so a minimized
        // window cannot divide by zero.
        double aspect = Math.max(0.1, (double) mc.method_22683().method_4489()
                / Math.max(1, mc.method_22683().method_4506()));
        double halfY = fovY / 2.0;
        // The horizontal half-angle comes from the vertical one: atan(tan(halfY)·aspect). For
        // example, FOV 70 at 16:9 gives halfY 35° and halfX about 51°.
        double halfX = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(halfY)) * aspect));

        double dist = -view.z;
        double angX = Math.toDegrees(Math.atan2(view.x, dist));
        double angY = Math.toDegrees(Math.atan2(view.y, dist));
        String cuanto = String.format("%.0f° %s, %.0f° %s",
                Math.abs(angX), angX >= 0 ? "a la derecha" : "a la izquierda",
                Math.abs(angY), angY >= 0 ? "arriba" : "abajo");

        // The point is in frame only when it is within both half-angles.
        if (Math.abs(angX) <= halfX && Math.abs(angY) <= halfY) {
            return "§aEN CUADRO §7(" + cuanto + ", cabe en "
                    + String.format("%.0f", halfX) + "°×" + String.format("%.0f", halfY) + "°)";
        }
        return "§eFUERA DE CUADRO §7(" + cuanto + "; el borde esta en "
                + String.format("%.0f", halfX) + "°×" + String.format("%.0f", halfY)
                + "°) §8→ /emotesignos fpvcentrar";
    }

    private static String describe(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "§cVACIA";
        }
        return "§a" + net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()) + "§7";
    }

    private static String cameraMarker(EmoteAnimation anim) {
        for (String name : CAMERA_MARKERS) {
            if (anim.track(name) != null) {
                return name;
            }
        }
        return null;
    }

    /** Coloca la vista en el marcador de cámara de la plantilla, con su pose en este instante. */
    private static void placeByCamera(net.minecraft.class_4587 ms, EmoteAnimation anim, String camera, float t) {
        var rot = new org.joml.Quaternionf();
        var move = new org.joml.Vector3f();
        ClientEmoteManager.composeBone(anim, camera, t, rot, move);
        var track = anim.track(camera);
        float[] origin = track != null && track.origin != null ? track.origin : new float[] {0f, 0f, 0f};
        // This turns the marker origin from pixels into blocks: x is negated and y is measured
        // down from 24. For example, origin (4, 28, 2) becomes (-0.25, -0.25, 0.125) before the
        // marker rotation and move are applied.
        var pos = new org.joml.Vector3f(-origin[0] / 16f, (24f - origin[1]) / 16f, origin[2] / 16f);
        rot.transform(pos).add(move.x / 16f, move.y / 16f, move.z / 16f);
        // Media vuelta en Z a ambos lados de la pose del marcador.
        var flip = new org.joml.Quaternionf().rotationZ(3.1415927f);
        var flipped = flip.transform(new org.joml.Vector3f(pos));
        // The half turn is applied on both sides, as f·q·f, so the marker rotation is seen in the
        // flipped frame the arms use.
        var flippedRot = new org.joml.Quaternionf(flip).mul(rot).mul(flip);
        // La inversa de la pose del marcador lleva su punto al ojo.
        ms.method_22907(flippedRot.conjugate());
        ms.method_46416(-flipped.x, -flipped.y, -flipped.z);
        // This is the same mirror as the non-camera path, so arms get the same handedness either
        // way.
        ms.method_22905(-1f, -1f, 1f);
    }

    private static String handMarker(EmoteAnimation anim) {
        for (String name : HAND_MARKERS) {
            if (anim.track(name) != null) {
                return name;
            }
        }
        return null;
    }

    private static String weaponBone(EmoteAnimation anim) {
        for (String name : WEAPON_BONES) {
            if (anim.track(name) != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Dibuja el ítem que lleva el brazo: en el marcador de mano o en el hueso
     * del arma si son de este brazo, si no en la mano del brazo. Devuelve
     * cómo lo dibujó.
     */
    private static String drawHeldItem(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light, net.minecraft.class_630 interno,
                                       net.minecraft.class_630 probe,
                                       net.minecraft.class_2960 skin, net.minecraft.class_742 player, net.minecraft.class_1799 held,
                                       net.minecraft.class_1306 arm, EmoteAnimation anim, float t, Adjust ajusteItem, float tickDelta, boolean report) {
        if (held == null || held.method_7960()) {
            return "§8mano vacia";
        }
        boolean left = arm == net.minecraft.class_1306.field_6182;

        // El marcador de mano manda sobre el hueso del arma; los dos solo valen en su brazo.
        String handBone = useWeaponBone ? handMarker(anim) : null;
        boolean onHandMarker = handBone != null && weaponBoneArm(anim, handBone) == arm;
        String weapon = !onHandMarker && useWeaponBone ? weaponBone(anim) : null;
        boolean onWeaponBone = weapon != null && weaponBoneArm(anim, weapon) == arm;

        ms.method_22903();
        try {
            if (onHandMarker || onWeaponBone) {
                String prop = onHandMarker ? handBone : weapon;
                var rot = new org.joml.Quaternionf();
                var pivot = new org.joml.Vector3f();
                ClientEmoteManager.composeBone(anim, prop, t, rot, pivot);
                var track = anim.track(prop);
                float[] origin = track != null && track.origin != null ? track.origin : new float[] {0f, 0f, 0f};
                // The stack moves to the bone pivot and rotates there. Then it shifts by the track
                // origin, with x negated and y measured down from 24 px.
                ms.method_46416(pivot.x / 16f, pivot.y / 16f, pivot.z / 16f);
                ms.method_22907(rot);
                ms.method_46416(-origin[0] / 16f, (24f - origin[1]) / 16f, origin[2] / 16f);
            } else {
                var ancho = interno.field_37938;
                var alto = interno.field_37939;
                var largo = interno.field_37940;
                interno.method_22703(ms);
                // El ítem no hereda la escala del brazo.
                if (ancho != 1f || alto != 1f || largo != 1f) {
                    ms.method_22905(1f / ancho, 1f / alto, 1f / largo);
                }
                ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90f));
                ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180f));
                // The forward shift is multiplied by the arm length, so the item stays at the hand
                // end. With alto 2 it is -1.25 blocks instead of -0.625. The x offset flips sign
                // for the left arm, 1 px either way.
                ms.method_46416((left ? -1f : 1f) / 16f, 2f / 16f, -10f / 16f * alto);
            }
            // The manual item adjustment comes last, on top of whichever attach point was chosen.
            ajusteItem.apply(ms);
            // Dónde cae el ítem en espacio de cámara, ya con el ajuste.
            String donde = "";
            // The camera-space position is only computed when a report is due.
            if (report) {
                var dir = ms.method_23760().method_23761()
                        .transformPosition(new org.joml.Vector3f(0f, 0f, 0f));
                donde = " §7en (" + fmt(dir.x) + ", " + fmt(dir.y) + ", " + fmt(dir.z) + ") → " + verdict(dir);
            }
            // The test box is drawn at the same point, before the item and only in CAJA mode.
            String caja = itemMode == ItemMode.CAJA ? drawProbeBox(ms, buffers, light, probe, skin) : "";
            String pintado = renderItemSomehow(ms, buffers, light, player, held, left, tickDelta,
                    itemMode, onWeaponBone);
            String cual = onHandMarker ? "§7[marcador " + handBone + "] "
                        : onWeaponBone ? "§7[hueso " + weapon + "] " : "";
            return cual + pintado + caja + donde;
        } finally {
            ms.method_22909();
        }
    }

    /**
     * De qué brazo cuelga un hueso: sube por los padres (como mucho 8) hasta
     * dar con un brazo o antebrazo; si no lo encuentra, el derecho.
     */
    private static net.minecraft.class_1306 weaponBoneArm(EmoteAnimation anim, String bone) {
        String b = bone;
        // The walk is capped at 8 steps, so a long or looping parent chain cannot spin forever. A
        // missing track or no arm ancestor both give the right arm.
        for (int i = 0; i < 8 && b != null; i++) {
            var track = anim.track(b);
            if (track == null) {
                return net.minecraft.class_1306.field_6183;
            }
            if ("left_arm".equals(b) || "left_forearm".equals(b)) {
                return net.minecraft.class_1306.field_6182;
            }
            if ("right_arm".equals(b) || "right_forearm".equals(b)) {
                return net.minecraft.class_1306.field_6183;
            }
            b = track.parent;
        }
        return net.minecraft.class_1306.field_6183;
    }

    /**
     * Dibuja el ítem según el modo: el bbmodel vivo y, si falla, el JSON
     * estático (salvo en VIVO y MANO). Devuelve cómo quedó.
     */
    private static String renderItemSomehow(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light, net.minecraft.class_742 player, net.minecraft.class_1799 held,
                                            boolean left, float tickDelta, ItemMode mode, boolean onWeaponBone) {
        // AUTO and CAJA fall back to the static model when the live one fails. VIVO and MANO
        // report the failure and draw nothing.
        if (mode != ItemMode.ESTATICO) {
            boolean postura = mode == ItemMode.MANO;
            String mal = tryLiveWeapon(ms, buffers, light, player, held, left, tickDelta, postura, onWeaponBone);
            if (mal == null) {
                return "§adibujado§7 como bbmodel VIVO" + (postura ? " §7(pose de 1ª persona)" : "");
            }
            if (mode == ItemMode.VIVO || mode == ItemMode.MANO) {
                return "§cNO dibujado§7 (modo " + mode + " forzado): " + mal;
            }
            renderStatic(ms, buffers, light, player, held, left, onWeaponBone);
            return "§edibujado§7 como modelo json §8(" + mal + ")";
        }
        renderStatic(ms, buffers, light, player, held, left, onWeaponBone);
        return "§edibujado§7 como modelo json (forzado)";
    }

    /**
     * Caja de prueba: la pieza {@code probe} del modelo, en el punto de
     * enganche y a escala 0.6. Deja la pieza como estaba.
     */
    private static String drawProbeBox(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light,
                                       net.minecraft.class_630 probe, net.minecraft.class_2960 skin) {
        if (probe == null) {
            return " §8(sin pieza de prueba)";
        }
        // Every field that is changed is saved first. The finally block puts them back even if
        // drawing throws, so the shared model part is left as it was.
        float px = probe.field_3657, py = probe.field_3656, pz = probe.field_3655;
        float rx = probe.field_3654, ry = probe.field_3675, rz = probe.field_3674;
        float ax = probe.field_37938, ay = probe.field_37939, az = probe.field_37940;
        boolean visible = probe.field_3665;
        try {
            probe.field_3657 = 0f; probe.field_3656 = 0f; probe.field_3655 = 0f;
            probe.field_3654 = 0f; probe.field_3675 = 0f; probe.field_3674 = 0f;
            probe.field_37938 = 0.6f; probe.field_37939 = 0.6f; probe.field_37940 = 0.6f;
            probe.field_3665 = true;
            probe.method_22698(ms, buffers.getBuffer(net.minecraft.class_1921.method_23572(skin)), light,
                    net.minecraft.class_4608.field_21444);
        } finally {
            probe.field_3657 = px; probe.field_3656 = py; probe.field_3655 = pz;
            probe.field_3654 = rx; probe.field_3675 = ry; probe.field_3674 = rz;
            probe.field_37938 = ax; probe.field_37939 = ay; probe.field_37940 = az;
            probe.field_3665 = visible;
        }
        return " §b+CAJA§7";
    }

    /** El render de ítem estático de vanilla. */
    private static void renderStatic(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light, net.minecraft.class_742 player,
                                     net.minecraft.class_1799 held, boolean left, boolean onWeaponBone) {
        ms.method_22903();
        // renderStatic receives the onWeaponBone flag, so a static item on a weapon bone gets a
        // half turn in Z.
        if (onWeaponBone) {
            // En el hueso del arma el ítem va girado media vuelta en Z.
            ms.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(180f));
        }
        net.minecraft.class_310.method_1551().method_1480()
                .method_23177(player, held, left
                                ? net.minecraft.class_811.field_4323
                        : net.minecraft.class_811.field_4320,
                        left, ms, buffers, player.method_37908(), light, net.minecraft.class_4608.field_21444, player.method_5628());
        ms.method_22909();
    }

    private static String fmt(float valor) {
        return String.format("%.2f", valor);
    }

    /** Intenta el bbmodel vivo del ítem. Devuelve null si lo dibujó, o el motivo si no. */
    private static String tryLiveWeapon(net.minecraft.class_4587 ms, net.minecraft.class_4597 buffers, int light, net.minecraft.class_742 player,
                                        net.minecraft.class_1799 held, boolean left, float tickDelta,
                                        boolean postura, boolean onWeaponBone) {
        try {
            // Each return below gives the reason the live model was not used, and
            // renderItemSomehow passes that reason on in its message.
            var custom = held.method_57824(net.minecraft.class_9334.field_49637);
            if (custom == null) {
                return "el item no tiene custom_model_data";
            }
            String itemId = net.minecraft.class_7923.field_41178.method_10221(held.method_7909()).toString();
            var entry = Armor3DModels.lookupHeld(itemId, custom.comp_2382());
            if (entry == null) {
                return "no hay entrada 'held' para " + itemId + "#" + custom.comp_2382() + " en registry2.json";
            }
            var model = Armor3DModels.model(entry.model());
            if (model == null) {
                return "falta el modelo '" + entry.model() + "'";
            }
            if (onWeaponBone) {
                Armor3DRenderer.renderHeldAtBone(ms, buffers, light, player, model, entry, tickDelta);
            } else if (postura) {
                Armor3DRenderer.renderHeldFP(ms, buffers, light, player, model, entry, tickDelta, left);
            } else {
                ms.method_22903();
                try {
                    Armor3DRenderer.applyEmotePose(ms, entry);
                    Armor3DRenderer.renderHeld(ms, buffers, light, player, model, entry, tickDelta, left);
                } finally {
                    ms.method_22909();
                }
            }
            return null;
        } catch (Throwable fallo) {
            Armor3DModels.FAILED.incrementAndGet();
            return "fallo dibujando el bbmodel: " + fallo;
        }
    }

    /** Pone en la pieza la pose del hueso del emote y le suma el ajuste manual. */
    private static void apply(net.minecraft.class_630 part, org.joml.Quaternionf rot,
                              org.joml.Vector3f pos, org.joml.Vector3f euler, boolean escalado,
                              float[] escala, Adjust posicionador) {
        if (part == null) {
            return;
        }
        // The part is reset to its initial pose first, because the adjustment below uses +=.
        // Without the reset, offsets would pile up frame after frame.
        part.method_41923();
        // El pivote de la pieza gira con el hueso y se desplaza con él.
        var pivot = new org.joml.Vector3f(part.field_3657, part.field_3656, part.field_3655);
        // The part's rest pivot turns with the bone and is then moved by the bone's pivot.
        rot.transform(pivot).add(pos);
        part.field_3657 = pivot.x;
        part.field_3656 = pivot.y;
        part.field_3655 = pivot.z;
        part.field_3654 = euler.x;
        part.field_3675 = euler.y;
        part.field_3674 = euler.z;
        // Without a composed chain scale the part is set back to 1, not left at whatever a
        // previous frame set.
        if (!escalado) {
            part.field_37938 = 1f;
            part.field_37939 = 1f;
            part.field_37940 = 1f;
        } else {
            part.field_37938 = escala[0];
            part.field_37939 = escala[1];
            part.field_37940 = escala[2];
        }

        // Ajuste manual: posición en píxeles, giros en grados.
        if (posicionador != null && !posicionador.isDefault()) {
            part.field_3657 += posicionador.px;
            part.field_3656 += posicionador.py;
            part.field_3655 += posicionador.pz;
            // The adjustment is stored in degrees and the model part takes radians; the factor is
            // π/180. For example, 90° becomes about 1.5708.
            part.field_3654 += posicionador.rx * 0.017453292f;
            part.field_3675 += posicionador.ry * 0.017453292f;
            part.field_3674 += posicionador.rz * 0.017453292f;
            part.field_37938 *= posicionador.sx;
            part.field_37939 *= posicionador.sy;
            part.field_37940 *= posicionador.sz;
        }
    }

    /** Devuelve las piezas tocadas a su pose inicial y a escala 1. */
    private static void restore(net.minecraft.class_591<net.minecraft.class_742> model) {
        // The list covers both layers of each arm and the two further model fields shown in the
        // initializer. Each non-null part gets its pose reset and its scale set back to 1.
        for (net.minecraft.class_630 part : new net.minecraft.class_630[] {
                model.field_3401, model.field_3486, model.field_27433, model.field_3484,
                model.field_3398, model.field_3394 }) {
            if (part != null) {
                part.method_41923();
                part.field_37938 = 1f;
                part.field_37939 = 1f;
                part.field_37940 = 1f;
            }
        }
    }
}
