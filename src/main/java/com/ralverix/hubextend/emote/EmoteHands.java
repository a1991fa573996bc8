package com.ralverix.hubextend.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.function.Consumer;

import org.joml.Quaternionf;

/**
 * Ítems en mano por animación: a qué brazo va cada mano y con qué posición,
 * rotación y escala.
 * <pre>
 * "items_en_mano": {
 *   "main_hand": "right_arm",
 *   "off_hand": { "brazo": "left_arm", "posicion": [4, 10, -2],
 *                 "rotacion": [0, 45, 0], "escala": 1.2 }
 * }
 * </pre>
 */
public record EmoteHands(Hand main, Hand off) {

    /** Dónde dibujar un ítem: su brazo, un brazo concreto o ninguno. */
    public enum Target { NORMAL, RIGHT, LEFT, NONE }

    /**
     * Brazo y pose del ítem de una mano. «position», «rotation» y «scale» son
     * null cuando no cambian nada.
     */
    public record Hand(Target target, float[] position, float[] rotation,
                       float[] scale) {

        /**
         * NORMAL with no pose: the state that isDefault and parse treat as "no change".
         */
        public static final Hand DEFAULT = new Hand(Target.NORMAL, null, null, null);

        /** {@code true} si va a su brazo sin cambiar nada. */
        public boolean isDefault() {
            return target == Target.NORMAL && !moves();
        }

        public boolean moves() {
            return position != null || rotation != null || scale != null;
        }

        /** Posición en píxeles pasada a bloques, con los ejes y/z intercambiados (z invertido). */
        public float[] itemTranslation() {
            // Example: position [4, 10, -2] px gives [0.25, 0.125, 0.625]; the stored z of -2
            // becomes y = 2/16.
            if (position == null) return null;
            return new float[]{
                    position[0] / 16.0f,
                    -position[2] / 16.0f,
                    position[1] / 16.0f,
            };
        }

        /** Rotación ZYX en grados, llevada al espacio del ítem con un giro de 90° sobre X. */
        public Quaternionf itemRotation() {
            if (rotation == null) return null;
            // JOML takes the angles as (z, y, x), so rotation[0] is the X angle.
            Quaternionf config = new Quaternionf()
                    .rotationZYX(rad(rotation[2]), rad(rotation[1]), rad(rotation[0]));
            Quaternionf toItem = new Quaternionf().rotationZYX(0.0f, 0.0f, rad(90.0f));
            Quaternionf fromItem = new Quaternionf().rotationZYX(0.0f, 0.0f, rad(-90.0f));
            // Conjugates the configured rotation by a 90° turn about X. fromItem is the inverse of
            // toItem.
            return toItem.mul(config).mul(fromItem);
        }

        /** Escala con los ejes y/z intercambiados. */
        public float[] itemScale() {
            if (scale == null) return null;
            // Example: [1, 2, 3] gives [1, 3, 2]. Unlike the translation, no axis is negated.
            return new float[]{scale[0], scale[2], scale[1]};
        }

        public String describe() {
            StringBuilder out = new StringBuilder(switch (target) {
                case NORMAL -> "su brazo";
                case RIGHT -> "right_arm";
                case LEFT -> "left_arm";
                case NONE -> "no se dibuja";
            });
            // A hidden item has no pose worth listing.
            if (target == Target.NONE) return out.toString();
            // Locale.ROOT keeps the decimal point as '.' whatever the default locale is.
            if (position != null) out.append(String.format(Locale.ROOT, " posicion(%.2f, %.2f, %.2f)", position[0], position[1], position[2]));
            if (rotation != null) out.append(String.format(Locale.ROOT, " rotacion(%.1f, %.1f, %.1f)", rotation[0], rotation[1], rotation[2]));
            if (scale != null) out.append(String.format(Locale.ROOT, " escala(%.2f, %.2f, %.2f)", scale[0], scale[1], scale[2]));
            return out.toString();
        }
    }

    /** {@code true} si ninguna de las dos manos cambia nada. */
    public boolean isDefault() {
        return main.isDefault() && off.isDefault();
    }

    public String describe() {
        return "main_hand -> " + main.describe() + "; off_hand -> " + off.describe();
    }

    /**
     * Lee «items_en_mano». Devuelve {@code null} si falta, no es un objeto o no
     * cambia ninguna mano; lo que no se entiende se avisa por {@code warn} y se ignora.
     */
    public static EmoteHands parse(JsonElement node, Consumer<String> warn) {
        if (node == null || node.isJsonNull()) return null;
        if (!node.isJsonObject()) {
            warn.accept("items_en_mano tiene que ser un objeto con main_hand / off_hand: se ignora.");
            return null;
        }
        Hand main = Hand.DEFAULT;
        Hand off = Hand.DEFAULT;
        JsonObject root = node.getAsJsonObject();
        // If two aliases name the same hand, the later key in the object replaces the earlier one.
        for (String key : root.keySet()) {
            if (key.startsWith("_")) continue;
            switch (letters(key)) {
                case "mainhand", "main", "manoprincipal", "principal" -> main = parseHand("main_hand", root.get(key), warn);
                case "offhand", "off", "manosecundaria", "secundaria" -> off = parseHand("off_hand", root.get(key), warn);
                default -> warn.accept("items_en_mano: '" + key + "' no es main_hand ni off_hand: se ignora.");
            }
        }
        EmoteHands hands = new EmoteHands(main, off);
        // Callers read null as "no hand items", so an object whose hands all resolve to default is
        // the same as a missing key.
        return hands.isDefault() ? null : hands;
    }

    private static Hand parseHand(String which, JsonElement value, Consumer<String> warn) {
        if (value == null || value.isJsonNull()) return Hand.DEFAULT;
        // A bare text value sets only the arm, with no pose.
        if (value.isJsonPrimitive()) return new Hand(target(value.getAsString(), which, warn), null, null, null);
        if (!value.isJsonObject()) {
            warn.accept("items_en_mano." + which + " tiene que ser un texto (\"left_arm\") o un objeto: se ignora.");
            return Hand.DEFAULT;
        }
        JsonObject node = value.getAsJsonObject();
        Target target = Target.NORMAL;
        float[] position = null, rotation = null, scale = null;
        for (String field : node.keySet()) {
            if (field.startsWith("_")) continue;
            JsonElement v = node.get(field);
            switch (letters(field)) {
                case "brazo", "mano", "arm", "hand", "en" -> {
                    if (v.isJsonPrimitive()) {
                        target = target(v.getAsString(), which, warn);
                    } else {
                        warn.accept("items_en_mano." + which + ": '" + field
                                + "' tiene que ser un texto: se deja normal.");
                        target = Target.NORMAL;
                    }
                }
                // An all-zero vector counts as unset, so it does not make the hand non-default.
                case "posicion", "position", "pos" -> position = nonZero(vec3(v, 0f));
                case "rotacion", "rotation", "rot" -> rotation = nonZero(vec3(v, 0f));
                case "escala", "scale" -> scale = scaleOf(v);
                default -> warn.accept("items_en_mano." + which + ": '" + field
                        + "' no se entiende (brazo, posicion, rotacion, escala): se ignora.");
            }
        }
        return new Hand(target, position, rotation, scale);
    }

    private static Target target(String raw, String which, Consumer<String> warn) {
        return switch (letters(raw)) {
            // The empty string also covers text that has no letters once it is cleaned.
            case "", "normal", "vanilla", "siempre", "default" -> Target.NORMAL;
            case "right", "rightarm", "righthand", "derecha", "derecho", "brazoderecho", "manoderecha", "der" -> Target.RIGHT;
            case "left", "leftarm", "lefthand", "izquierda", "izquierdo", "brazoizquierdo", "manoizquierda", "izq" -> Target.LEFT;
            case "none", "ninguno", "ninguna", "nada", "oculto", "oculta", "ocultar", "hide", "hidden", "no" -> Target.NONE;
            default -> {
                warn.accept("items_en_mano." + which + ": brazo '" + raw
                        + "' no existe (normal, right_arm, left_arm, ninguno): se deja normal.");
                yield Target.NORMAL;
            }
        };
    }

    /**
     * Un número vale para los tres ejes, un arreglo [x, y, z] o un objeto {x,y,z};
     * los ejes que falten toman {@code missing}.
     */
    private static float[] vec3(JsonElement v, float missing) {
        float[] out = {missing, missing, missing};
        if (v == null || v.isJsonNull()) return out;
        if (v.isJsonPrimitive()) {
            // A non-numeric text or a boolean throws NumberFormatException, which is passed to the
            // caller.
            float n = v.getAsFloat();
            return new float[]{n, n, n};
        }
        if (v.isJsonArray()) {
            JsonArray a = v.getAsJsonArray();
            // Missing trailing axes keep the default: [2] with missing = 1 gives [2, 1, 1].
            for (int i = 0; i < 3 && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
            return out;
        }
        if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            out[0] = o.has("x") ? o.get("x").getAsFloat() : missing;
            out[1] = o.has("y") ? o.get("y").getAsFloat() : missing;
            out[2] = o.has("z") ? o.get("z").getAsFloat() : missing;
        }
        return out;
    }

    private static float[] nonZero(float[] v) {
        return v[0] == 0 && v[1] == 0 && v[2] == 0 ? null : v;
    }

    private static float[] scaleOf(JsonElement v) {
        float[] s = vec3(v, 1f);
        // Limita cada eje a [0.01, 16].
        for (int i = 0; i < 3; i++) s[i] = Math.max(0.01f, Math.min(16f, s[i]));
        // The identity scale is stored as null, so it keeps isDefault true.
        return s[0] == 1f && s[1] == 1f && s[2] == 1f ? null : s;
    }

    /** Solo letras en minúscula y sin tildes: admite mainhand/main_hand/"mano principal". */
    private static String letters(String raw) {
        if (raw == null) return "";
        // Accents are replaced before non-letters are stripped. Otherwise "rotación" would lose
        // its 'o' and fail to match.
        return raw.toLowerCase(Locale.ROOT).replace('á', 'a').replace('é', 'e').replace('í', 'i')
                .replace('ó', 'o').replace('ú', 'u').replaceAll("[^a-z]", "");
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    // Formato compacto: «m»/«o» son main/off, «t» el brazo (n/r/l/x),
    // «p» la posición, «r» la rotación, «s» la escala; una mano sin cambios no se escribe.

    /** Objeto vacío cuando ninguna mano cambia. */
    public JsonObject toWire() {
        JsonObject out = new JsonObject();
        // A default hand is left out. A written hand always carries "t", even for NORMAL.
        if (!main.isDefault()) out.add("m", handToWire(main));
        if (!off.isDefault()) out.add("o", handToWire(off));
        return out;
    }

    /** Inverso de {@link #toWire()}; {@code null} si ninguna mano cambia. */
    public static EmoteHands fromWire(JsonObject node) {
        // A non-object "m"/"o" reads as a default hand.
        Hand main = node.has("m") && node.get("m").isJsonObject() ? handFromWire(node.getAsJsonObject("m")) : Hand.DEFAULT;
        Hand off = node.has("o") && node.get("o").isJsonObject() ? handFromWire(node.getAsJsonObject("o")) : Hand.DEFAULT;
        EmoteHands hands = new EmoteHands(main, off);
        return hands.isDefault() ? null : hands;
    }

    private static JsonObject handToWire(Hand hand) {
        JsonObject out = new JsonObject();
        out.addProperty("t", switch (hand.target()) {
            case NORMAL -> "n";
            case RIGHT -> "r";
            case LEFT -> "l";
            case NONE -> "x";
        });
        if (hand.position() != null) out.add("p", array(hand.position()));
        if (hand.rotation() != null) out.add("r", array(hand.rotation()));
        if (hand.scale() != null) out.add("s", array(hand.scale()));
        return out;
    }

    private static Hand handFromWire(JsonObject node) {
        // A missing or unknown code falls back to NORMAL.
        Target target = switch (node.has("t") ? node.get("t").getAsString() : "n") {
            case "r" -> Target.RIGHT;
            case "l" -> Target.LEFT;
            case "x" -> Target.NONE;
            default -> Target.NORMAL;
        };
        // Values are taken as sent, with no clamping and no null-on-default. Missing scale axes
        // become 1 and missing position or rotation axes become 0.
        return new Hand(target,
                node.has("p") ? vec3(node.get("p"), 0f) : null,
                node.has("r") ? vec3(node.get("r"), 0f) : null,
                node.has("s") ? vec3(node.get("s"), 1f) : null);
    }

    private static JsonArray array(float[] v) {
        JsonArray out = new JsonArray();
        for (float f : v) out.add(f);
        return out;
    }
}
