/*
 * Registers a client-side /armor3d command tree that reports on armor3d models and lets the player
 * change an item's transform while playing. Every branch calls a handler that builds a list of
 * text lines, and say() sends those lines as feedback. The adjust, reset and line handlers all act
 * on the first entry of targets(). That list is rebuilt from the player's hands, backpack and
 * wings cosmetics and four equipment slots on each call, and duplicate keys are dropped. Edits are
 * stored in Armor3DModels' live layer under the target key: setLive writes, clearLive drops and
 * lineFor renders the JSON line. The uv branch sets or clears a per-client override of the pack's
 * UV mode.
 */
package com.ralverix.hubextend.client.armor3d;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.ralverix.hubextend.client.cosmeticv2.ClientCosmeticsV2;
import com.ralverix.hubextend.client.emote.ClientEmoteManager;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.emote.EmoteAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /armor3d}: diagnóstico + ajuste EN VIVO.
 *
 * <p>Los comandos de ajuste apuntan al primer item armor3d que lleva el jugador (la mano
 * principal primero). El ajuste se guarda como ajuste en vivo por encima del registry2;
 * {@code /armor3d ajustar linea} devuelve la línea JSON del registry2 lista para pegarla
 * y {@code reset} lo descarta.</p>
 *
 * <p>Coordenadas de {@code offset}/{@code pivot}: píxeles de Blockbench, {@code x} derecha
 * DEL JUGADOR, {@code y} arriba, {@code z} atrás. {@code rotation} en grados.</p>
 */
@Environment(EnvType.CLIENT)
public final class Armor3DCommand {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Armor3DCommand() {}

    /** Un item armor3d equipado (mano, cosmético o armadura) con su entrada del registry = lo ajustable. */
    @Environment(EnvType.CLIENT)
    private record Target(String key, Armor3DModels.Entry entry, String where) {}

    /**
     * Attaches the tree to ClientCommandRegistrationCallback.EVENT, so it is built each time that
     * event fires. Every executes lambda wraps its handler in say(), so each branch returns 1 even
     * when the handler only prints an error line.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
            ClientCommandManager.literal("armor3d")
                // /armor3d (sin nombre) = resumen
                .executes(c -> say(c.getSource(), info()))
                .then(ClientCommandManager.literal("info")
                    .executes(c -> say(c.getSource(), info())))
                .then(ClientCommandManager.literal("avisos")
                    .executes(c -> say(c.getSource(), warnings())))
                // Modo de UV forzado en este cliente (o "pack" para volver al del pack).
                .then(ClientCommandManager.literal("uv")
                    .executes(c -> say(c.getSource(), uvStatus()))
                    .then(ClientCommandManager.literal("legacy")
                        .executes(c -> say(c.getSource(), setUv(BBFaces.UvMode.LEGACY))))
                    .then(ClientCommandManager.literal("blockbench")
                        .executes(c -> say(c.getSource(), setUv(BBFaces.UvMode.BLOCKBENCH))))
                    .then(ClientCommandManager.literal("auto")
                        .executes(c -> say(c.getSource(), setUv(BBFaces.UvMode.AUTO))))
                    .then(ClientCommandManager.literal("pack")
                        .executes(c -> say(c.getSource(), setUv(null)))))
                // Ajuste en vivo del item de la mano.
                .then(ClientCommandManager.literal("ajustar")
                    .executes(c -> say(c.getSource(), adjustHelp()))
                    .then(ClientCommandManager.literal("offset")
                        .then(xyz(c -> say(c.getSource(), adjust("offset", vec(c))))))
                    .then(ClientCommandManager.literal("rotation")
                        .then(xyz(c -> say(c.getSource(), adjust("rotation", vec(c))))))
                    .then(ClientCommandManager.literal("pivot")
                        .then(xyz(c -> say(c.getSource(), adjust("pivot", vec(c))))))
                    // Un solo número = escala uniforme.
                    .then(ClientCommandManager.literal("scale")
                        .then(ClientCommandManager.argument("x", FloatArgumentType.floatArg())
                            .executes(c -> {
                                // A single float is copied to all three axes, so "scale 1.2"
                                // becomes {1.2, 1.2, 1.2}. The three-number form reads its values
                                // through vec() instead, and adjust() rejects zero for both forms.
                                float s = FloatArgumentType.getFloat(c, "x");
                                return say(c.getSource(), adjust("scale", new float[]{s, s, s}));
                            })
                            .then(ClientCommandManager.argument("y", FloatArgumentType.floatArg())
                                .then(ClientCommandManager.argument("z", FloatArgumentType.floatArg())
                                    .executes(c -> say(c.getSource(), adjust("scale", vec(c))))))))
                    .then(ClientCommandManager.literal("reset")
                        .executes(c -> say(c.getSource(), reset())))
                    .then(ClientCommandManager.literal("linea")
                        .executes(c -> say(c.getSource(), line())))
                )
        ));
    }

    /**
     * Builds nested x → y → z float arguments with run attached only to z. Offset, rotation and
     * pivot therefore need all three numbers, and typing one or two leaves the command incomplete.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Float> xyz(
            Command<FabricClientCommandSource> run) {
        return ClientCommandManager.argument("x", FloatArgumentType.floatArg())
            .then(ClientCommandManager.argument("y", FloatArgumentType.floatArg())
                .then(ClientCommandManager.argument("z", FloatArgumentType.floatArg()).executes(run)));
    }

    /**
     * Reads the arguments by the names "x", "y" and "z" used in xyz() and the scale branch, so
     * those names must stay in step.
     */
    private static float[] vec(CommandContext<FabricClientCommandSource> c) {
        return new float[]{FloatArgumentType.getFloat(c, "x"),
                           FloatArgumentType.getFloat(c, "y"),
                           FloatArgumentType.getFloat(c, "z")};
    }

    /** Mensajes al jugador. */
    private static int say(FabricClientCommandSource source, List<String> lines) {
        // Sends one feedback message per line, in list order. The result is always 1, whatever the
        // lines say.
        for (String line : lines) source.sendFeedback(class_2561.method_43470(line));
        return 1;
    }

    // ---------------------------------------------------------------- items equipados

    /**
     * Todos los items armor3d que el jugador lleva, con la mano principal PRIMERO: un
     * comando de ajuste actúa sobre la entrada de {@code targets().get(0)}. Incluye los
     * cosméticos equipados (backpack/wings).
     */
    private static List<Target> targets() {
        List<Target> out = new ArrayList<>();
        // If there is no client player, the list stays empty. Every handler then takes its
        // "nothing equipped" path.
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return out;
        add(out, player.method_6047(), "mano");
        // This reference comparison skips the second hand only when both calls return the same
        // stack object. Equal entries held in both hands are still collapsed by the key check in
        // add().
        if (player.method_6079() != player.method_6047()) add(out, player.method_6079(), "otra mano");
        // Cosmetics are looked up by player.method_5667() and slot. Because list order decides
        // which entry target() returns, both hands come before the cosmetics, and the cosmetics
        // come before the four equipment slots.
        add(out, ClientCosmeticsV2.equipped(player.method_5667(), CosmeticV2Slot.BACKPACK), "cosmetics backpack");
        add(out, ClientCosmeticsV2.equipped(player.method_5667(), CosmeticV2Slot.WINGS), "cosmetics wings");
        add(out, player.method_6118(class_1304.field_6169), "casco");
        add(out, player.method_6118(class_1304.field_6174), "peto");
        add(out, player.method_6118(class_1304.field_6172), "pantalon");
        add(out, player.method_6118(class_1304.field_6166), "botas");
        return out;
    }

    private static void add(List<Target> out, class_1799 stack, String where) {
        // A stack is skipped in three cases: it is null or empty, it lacks the component read into
        // cmd, or lookupAny finds no registry entry for it.
        if (stack == null || stack.method_7960()) return;
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        if (cmd == null) return;
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Armor3DModels.Entry entry = Armor3DModels.lookupAny(itemId, cmd.comp_2382());
        if (entry == null) return;
        // The key is the item id, then "#", then the string form of cmd.comp_2382(). The same
        // string is the key for live adjustments, fieldsOf and lineFor, so it must match the form
        // Armor3DModels uses.
        String key = itemId + "#" + cmd.comp_2382();
        // The duplicate check is a linear scan, and the first occurrence wins. For example, an
        // item held in the hand and also worn is reported under the earlier slot label, "mano".
        for (Target t : out) if (t.key.equals(key)) return;   // misma entrada (mano + armadura...)
        out.add(new Target(key, entry, where));
    }

    @Nullable
    private static Target target() {
        // Calls targets() afresh each time, so the result follows whatever the player holds or
        // wears at that moment.
        List<Target> all = targets();
        return all.isEmpty() ? null : all.get(0);
    }

    // ---------------------------------------------------------------- info

    private static List<String> info() {
        // The header line gives the registry and model counts, and the UV mode with its source. A
        // client override is shown in yellow as forced here, otherwise the pack mode is shown. It
        // ends with the number of warnings.
        List<String> out = new ArrayList<>();
        Map<String, Armor3DModels.Entry> reg = Armor3DModels.registryView();
        Map<String, Armor3DModels.Model> models = Armor3DModels.modelsView();
        BBFaces.UvMode override = Armor3DModels.uvOverride();
        out.add("\u00a76\u25b8 ARMOR3D \u00a77(" + reg.size() + " registros, " + models.size() + " modelos \u00b7 uv "
                + (override != null ? "\u00a7e" + override.key + " \u00a77(forzado aqui)"
                                    : Armor3DModels.packUvMode().key + " (pack)")
                + " \u00b7 " + Armor3DModels.warnings().size() + " avisos)");

        // With no targets, the two hint lines replace the per-target report and the footer.
        List<Target> all = targets();
        if (all.isEmpty()) {
            out.add("  \u00a77No llevas nada armor3d (en la mano, en cosmetics ni puesto).");
            out.add("  \u00a77Coge el item en la mano para ver su entrada y ajustarla.");
            return out;
        }
        for (Target t : all) {
            Armor3DModels.Entry e = t.entry();
            // The model is looked up by the entry's model name. When it is missing, the line is
            // marked as drawn vanilla, and the check on the next lines skips the uv, animation,
            // emote and ignored-field lines.
            Armor3DModels.Model m = Armor3DModels.model(e.model());
            out.add("  \u00a77" + t.where() + ": \u00a7f" + t.key
                    + " \u00a77\u00bb \u00a7e" + e.model() + "\u00a77/" + e.piece()
                    + (m == null ? " \u00a7cSIN MODELO (se dibuja vanilla)" : ""));
            Armor3DModels.Transform transform = e.transform();
            // The live flag only adds the "unsaved" note. The transform printed is whatever
            // e.transform() returns, and "ninguno" covers both a null transform and an identity
            // transform.
            boolean live = Armor3DModels.liveView().containsKey(t.key);
            out.add("    \u00a77ajuste: "
                    + (transform != null && !transform.isIdentity() ? "\u00a7f" + transform.describe() : "\u00a78ninguno")
                    + (live ? " \u00a7e(en vivo, sin guardar)" : ""));
            if (m == null) continue;
            out.add("    \u00a77uv: \u00a7f" + m.uvMode + " \u00a78(" + m.uvNote + ")");
            out.add("    \u00a77animacion: " + animation(m, e.piece()));
            // Emote activo ahora mismo y que animacion usa la pieza con el.
            String now = emoteNow(m, e.piece());
            if (now != null) out.add("    \u00a77emote ahora: " + now);
            // Campos presentes en la entrada que para esta pieza no tienen efecto.
            String ignored = ignoredFields(t.key, e, m);
            if (!ignored.isEmpty()) out.add("    \u00a77aqui no hacen nada: \u00a7c" + ignored);
        }
        // The footer names the first target because adjust() always edits all.get(0).
        out.add("  \u00a78/armor3d ajustar offset|rotation|scale ... cambia la primera (" + all.get(0).where() + ")");
        return out;
    }

    /** Describe que animacion reproduce la pieza: bucle del back, rig de emote o idle propia. */
    private static String animation(Armor3DModels.Model m, String piece) {
        // There are three cases. A "back" piece plays backIdle in a loop, or stays still. An emote
        // rig stays still unless an emote with the same name plays. Any other piece plays its own
        // idle, either looped or once. The TreeSet prints the animation names in sorted order.
        if ("back".equals(piece)) {
            EmoteAnimation anim = m.backIdle();
            return anim == null
                    ? "\u00a78sin animacion (quieto)"
                    : "\u00a7f" + shortName(m, anim) + " \u00a77en bucle"
                      + (m.emoteRig ? " \u00a78(archivo de rig de emote: el back se anima igual)" : "")
                      + (m.animations.size() > 1
                         ? " \u00a78\u00b7 con un emote llamado como una de " + new TreeSet<>(m.animations.keySet())
                           + " (o <prefijo>_<nombre>) usa esa" : "");
        }
        if (m.emoteRig) {
            return "\u00a78rig de emote: quieta salvo emote con el mismo nombre " + new TreeSet<>(m.animations.keySet());
        }
        return m.idle == null
                ? "\u00a78sin animacion"
                : "\u00a7f" + shortName(m, m.idle) + (m.idle.loop() ? " \u00a77en bucle" : " \u00a7cuna vez");
    }

    /** Que animacion usaria AHORA el modelo con el emote activo: el porque, en una linea. */
    @Nullable
    private static String emoteNow(Armor3DModels.Model m, String piece) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return null;
        // Returns null when no emote is active, so info() prints no "emote ahora" line.
        ClientEmoteManager.Playing active = ClientEmoteManager.playing(player, 1.0f);
        if (active == null) return null;
        boolean back = "back".equals(piece);
        // The back flag is passed through to forEmote. If a match is found, its short name is
        // compared with the emote name: equal names are reported as a same-name match, and
        // different ones as a match on the end of the emote name.
        EmoteAnimation own = m.forEmote(active.name(), back);
        if (own != null) {
            String n = shortName(m, own);
            return "\u00a7f" + active.name()
                    + (n.equals(active.name()) ? " \u00a7a\u2192 usa su animacion del mismo nombre"
                                               : " \u00a7a\u2192 usa \u00a7f" + n + " \u00a78(por el final del nombre del emote)");
        }
        // With no match, a back piece keeps its backIdle loop. Any other piece falls to a rest
        // pose if the model is an emote rig, otherwise to its usual idle.
        if (back) {
            // Sin animacion para este emote, el back sigue con su bucle.
            EmoteAnimation idle = m.backIdle();
            return "\u00a7f" + active.name() + " \u00a7c\u2192 el back NO tiene esa animacion\u00a77: sigue con "
                   + (idle == null ? "nada (quieto)" : shortName(m, idle))
                   + " \u00a78(el modelo trae " + new TreeSet<>(m.animations.keySet()) + ")";
        }
        return "\u00a7f" + active.name() + " \u00a77\u2192 "
               + (m.emoteRig ? "reposo (la pose la pone el emote)" : "su idle de siempre")
               + " \u00a78(el modelo trae " + new TreeSet<>(m.animations.keySet()) + ")";
    }

    /** Nombre corto de una animación dentro de SU modelo. */
    private static String shortName(Armor3DModels.Model m, EmoteAnimation a) {
        // The lookup is by identity first, returning the map key under which this exact animation
        // object is stored. Otherwise the name is cut down by prefix. For example, with m.id
        // "cape", the name "armor3d_cape_wave" becomes "wave", and any name starting
        // "armor3d_idle_" becomes "idle".
        for (Map.Entry<String, EmoteAnimation> e : m.animations.entrySet()) {
            if (e.getValue() == a) return e.getKey();
        }
        String n = a.name();
        String prefix = "armor3d_" + m.id + "_";
        if (m.id != null && n.startsWith(prefix)) return n.substring(prefix.length());
        return n.startsWith("armor3d_idle_") ? "idle" : n;
    }

    /** Los campos de la entrada que el estado actual ignora en silencio. */
    private static String ignoredFields(String key, Armor3DModels.Entry e, Armor3DModels.Model m) {
        // Each piece kind has a fixed set of field names that have no effect for it, and "default"
        // covers every piece other than back and held. For a held piece, the grip and first-person
        // fields are added only when the model has the hand marker.
        Set<String> has = Armor3DModels.fieldsOf(key);
        Set<String> dead = new TreeSet<>();
        switch (e.piece()) {
            case "back" -> dead.addAll(Set.of("grip", "pose", "tilt", "hand_offset", "rot",
                    "fp_offset", "fp_rot", "fp_scale", "emote_offset", "emote_rot", "emote_scale",
                    "hide_layer", "hide_skin", "hide"));
            case "held" -> {
                dead.addAll(Set.of("hide_layer", "hide_skin", "hide"));
                // Con el marcador "hand" en el modelo el ajuste pasa por offset/rotation/scale.
                if (m.hasHand()) {
                    dead.addAll(Set.of("grip", "pose", "tilt", "hand_offset", "rot",
                            "fp_offset", "fp_rot", "fp_scale"));
                }
            }
            default -> dead.addAll(Set.of("grip", "pose", "tilt", "hand_offset", "rot",
                    "fp_offset", "fp_rot", "fp_scale", "emote_offset", "emote_rot",
                    "emote_scale", "ground_scale"));
        }
        // Keeps only the fields the entry really declares, as given by fieldsOf(key). For example,
        // a back entry with offset and grip reports just "grip". The TreeSet makes the joined list
        // alphabetical.
        dead.retainAll(has);
        String out = String.join(", ", dead);
        // The hand-marker hint is appended only when at least one field was reported, so an empty
        // result stays empty and info() prints nothing.
        if (!out.isEmpty() && "held".equals(e.piece()) && m.hasHand()) {
            out += " \u00a78(el modelo trae marcador hand: usa offset/rotation/scale)";
        }
        return out;
    }

    // ---------------------------------------------------------------- avisos

    private static List<String> warnings() {
        // The all-clear message needs both the warnings list and the broken-model map to be empty.
        // The header count is the size of the warnings list.
        List<String> out = new ArrayList<>();
        List<String> w = Armor3DModels.warnings();
        Map<String, String> broken = Armor3DModels.brokenModels();
        if (w.isEmpty() && broken.isEmpty()) {
            out.add("\u00a7a[armor3d] Sin avisos: el registry se leyo entero.");
            return out;
        }
        out.add("\u00a76\u25b8 ARMOR3D avisos \u00a77(" + w.size() + ")");
        int n = 0;
        for (String line : w) {
            // At most 30 warnings are printed. For example, with 45 warnings, the 31st pass prints
            // "... y 15 mas" and stops. With exactly 30, the loop ends without that note.
            if (n++ >= 30) {
                out.add("  \u00a77... y " + (w.size() - 30) + " mas en el log (latest.log, [hubextend/armor3d])");
                break;
            }
            out.add("  \u00a7e" + line);
        }
        return out;
    }

    // ---------------------------------------------------------------- uv

    private static List<String> uvStatus() {
        // Shows the pack's UV mode, the client override if one is set, the per-mode model counts,
        // and fixed help lines explaining the three modes.
        List<String> out = new ArrayList<>();
        BBFaces.UvMode override = Armor3DModels.uvOverride();
        out.add("\u00a76\u25b8 ARMOR3D uv \u00a77\u2014 pack: \u00a7f" + Armor3DModels.packUvMode().key
                + (override != null ? " \u00a77\u00b7 forzado en este cliente: \u00a7e" + override.key : ""));
        out.add("  " + counts());
        out.add("  \u00a77legacy = como siempre (cada cara sale espejada respecto a Blockbench)");
        out.add("  \u00a77blockbench = como en Blockbench \u00b7 auto = por modelo (legacy si sus UV ya");
        out.add("  \u00a77vienen volteadas para compensarlo, como los gamingv3)");
        out.add("  \u00a78Prueba: /armor3d uv blockbench y /armor3d uv legacy con el casco prueba_uv;");
        out.add("  \u00a78el que se vea como Blockbench es el bueno. Luego \"uv_mode\" en el registry2.");
        return out;
    }

    private static List<String> setUv(@Nullable BBFaces.UvMode mode) {
        // Null clears the override, and the models then follow the pack's UV mode again. The
        // counts are read after the call, so they show the uvMode each model reports once the
        // change is applied.
        Armor3DModels.setUvOverride(mode);
        List<String> out = new ArrayList<>();
        out.add("\u00a7a[armor3d] uv " + (mode == null
                ? "del pack (" + Armor3DModels.packUvMode().key + ")"
                : "\u00a7e" + mode.key + " \u00a7a(solo en este cliente, hasta reiniciar)")
                + " \u00a77\u2014 modelos recargados");
        out.add("  " + counts());
        return out;
    }

    private static String counts() {
        // Any uvMode other than "blockbench" or "legacy" is counted as a converted JSON model. The
        // JSON part is left out when that count is zero, so 3 legacy and 2 blockbench models print
        // "3 legacy, 2 blockbench".
        int legacy = 0, bb = 0, json = 0;
        for (Armor3DModels.Model m : Armor3DModels.modelsView().values()) {
            switch (m.uvMode) {
                case "blockbench" -> bb++;
                case "legacy" -> legacy++;
                default -> json++;
            }
        }
        return "\u00a77modelos: \u00a7f" + legacy + " legacy\u00a77, \u00a7f" + bb + " blockbench"
                + (json > 0 ? "\u00a77, \u00a7f" + json + " json convertidos" : "");
    }

    // ---------------------------------------------------------------- ajustar

    private static List<String> adjustHelp() {
        // The header names the current target with its slot label and piece, or asks the player to
        // hold an item when there is none. The usage lines follow.
        List<String> out = new ArrayList<>();
        Target t = target();
        out.add("\u00a76\u25b8 ARMOR3D ajustar \u00a77\u2014 " + (t == null
                ? "\u00a7ccoge el item en la mano"
                : "\u00a7f" + t.key + " \u00a77(" + t.where() + ", " + t.entry.piece() + ")"));
        out.add("  \u00a7f/armor3d ajustar offset x y z \u00a77px: x derecha del jugador, y arriba, z atras");
        out.add("  \u00a7f/armor3d ajustar rotation x y z \u00a77grados, como girar el grupo en Blockbench");
        out.add("  \u00a7f/armor3d ajustar scale 1.2 \u00a77(o scale x y z)");
        out.add("  \u00a7f/armor3d ajustar pivot x y z \u00a77punto de giro/escala (coords de Blockbench)");
        out.add("  \u00a7f/armor3d ajustar linea \u00a77la entrada lista para pegar \u00b7 \u00a7freset \u00a77quita el ajuste");
        return out;
    }

    private static List<String> adjust(String field, float[] v) {
        List<String> out = new ArrayList<>();
        Target t = target();
        if (t == null) {
            out.add("\u00a7c[armor3d] No llevas nada armor3d: coge el item (paper del back, espada, pieza) en la mano.");
            return out;
        }
        // A zero on any scale axis is refused before anything is stored. Negative values pass
        // through.
        if ("scale".equals(field) && (v[0] == 0 || v[1] == 0 || v[2] == 0)) {
            out.add("\u00a7c[armor3d] scale no puede ser 0.");
            return out;
        }
        // Parte del ajuste actual de la entrada (o de la identidad si no tiene) y cambia solo el campo pedido.
        Armor3DModels.Transform cur = t.entry.transform() != null ? t.entry.transform() : Armor3DModels.Transform.IDENTITY;
        // Only the requested field is replaced, and the other three keep their current values. The
        // default branch is reached only by "pivot", because register() passes just these four
        // field names.
        Armor3DModels.Transform next = switch (field) {
            case "offset" -> cur.withOffset(v);
            case "rotation" -> cur.withRotation(v);
            case "scale" -> cur.withScale(v);
            default -> cur.withPivot(v);   // "pivot"
        };
        // Stores the new transform under the target key. From then on, info() marks that entry as
        // live and unsaved until reset clears it.
        Armor3DModels.setLive(t.key, next);
        out.add("\u00a7a[armor3d] \u00a7f" + t.key + " \u00a77(" + t.where + ") \u00a7a\u00bb \u00a7f" + next.describe());
        out.add("  \u00a78/armor3d ajustar linea para copiarlo al registry2 \u00b7 reset para quitarlo");
        return out;
    }

    /**
     * clearLive returns true only when a live adjustment existed, which separates "back to the
     * registry" from "had no live adjustment".
     */
    private static List<String> reset() {
        List<String> out = new ArrayList<>();
        Target t = target();
        if (t == null) {
            out.add("\u00a7c[armor3d] No llevas nada armor3d.");
        } else if (Armor3DModels.clearLive(t.key)) {
            out.add("\u00a7a[armor3d] \u00a7f" + t.key + " \u00a7avuelve a lo que dice el registry.");
        } else {
            out.add("\u00a77[armor3d] " + t.key + " no tenia ajuste en vivo.");
        }
        return out;
    }

    /**
     * lineFor returns null when it has no entry for the key; that case gets its own error line.
     * Otherwise the JSON is passed to the client's method_1455, the result is reported as copied
     * to the clipboard, and the line is also printed in chat.
     */
    private static List<String> line() {
        List<String> out = new ArrayList<>();
        Target t = target();
        if (t == null) {
            out.add("\u00a7c[armor3d] No llevas nada armor3d.");
            return out;
        }
        String json = Armor3DModels.lineFor(t.key);
        if (json == null) {
            out.add("\u00a7c[armor3d] No encuentro la entrada " + t.key + ".");
            return out;
        }
        class_310.method_1551().field_1774.method_1455(json);
        out.add("\u00a7a[armor3d] Copiado al portapapeles (sustituye la entrada " + t.key + " en el registry2.json):");
        out.add("\u00a7f" + json);
        return out;
    }
}
