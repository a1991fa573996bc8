/*
 * Registers the client-only /emotesignos command tree and keeps the emote tuning values in step
 * with a text file in the loader's config directory. At startup, register() calls load(). load()
 * parses the file into the static settings of ClientEmoteManager and ClientEmoteFirstPersonArms.
 * When the file is missing or uses the older numbers-only layout, load() instead writes out the
 * values held in memory. The command branches then change those shared settings directly, and the
 * persistent ones call save(), which rewrites the whole file from the live values. The pose report
 * and the fpvdebug and fpvposicion toggles show or change state without touching the file.
 */
package com.ralverix.hubextend.client.emote;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.joml.Vector3f;

/**
 * Comando para acomodar la conversión de ejes si el hueso se mueve al revés.
 *
 * <pre>
 *   /emotesignos            -> muestra los signos actuales
 *   /emotesignos -1 1 -1    -> cambia X a -1, Y a 1, Z a -1 (al instante)
 * </pre>
 *
 * Cada número se toma como <b>1</b> o <b>-1</b> según su signo. Los valores se
 * guardan en el archivo de cliente {@code emote_signos.txt}.
 */
@Environment(EnvType.CLIENT)
public final class EmoteSignCommand {
    /**
     * The class has only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private EmoteSignCommand() {}

    /** Vive en {@code config/hubextend/}. */
    private static Path file() {
        // The path is resolved on every call. Since load() and save() both go through this method,
        // they always read and write the same file, inside a hubextend folder under the config
        // directory.
        return FabricLoader.getInstance().getConfigDir()
                .resolve("hubextend")
                .resolve("emote_signos.txt");
    }

    /** Sin mínimo: offset y rotación. */
    private static FloatArgumentType free() {
        // Unbounded float argument. It accepts zero and negative values, which offsets, angles and
        // target points need.
        return FloatArgumentType.floatArg();
    }

    /** Positivo: es un factor de escala. */
    private static FloatArgumentType positive() {
        // The lower bound of 1.0e-4 makes Brigadier reject zero and negative scales while parsing,
        // before any executor runs. So no scale typed through these commands can collapse or
        // mirror the model.
        return FloatArgumentType.floatArg(1.0e-4f);
    }

    private static float arg(CommandContext<FabricClientCommandSource> context, String name) {
        // The name must match an argument declared on the branch that matched. Brigadier throws if
        // no argument by that name was parsed.
        return FloatArgumentType.getFloat(context, name);
    }

    /** Lee el archivo de cliente y deja en consola los signos efectivos. */
    public static void load() {
        // Everything runs inside one try, so any read or parse failure drops to the catch. Values
        // already applied before the failure stay applied, and the rest keep their current values.
        try {
            Path path = file();
            // On first run there is no file. save() writes whatever the two managers hold at that
            // moment, which gives the user a complete file to edit.
            if (!Files.exists(path)) {
                save(); // crea el archivo de cliente con los de fábrica para editarlo
                log("valores de fabrica (se creo " + path.getFileName() + ")");
                return;
            }
            String text = Files.readString(path);
            // Formato viejo: solo números, sin '='.
            boolean pares = text.contains("=");
            if (pares) {
                loadPairs(text);
                log("leidos de " + path.getFileName());
            } else {
                // Every number in the file is collected in order, then applied by position. The
                // save() that follows rewrites the file in the key = value layout, so the next
                // load goes through loadPairs.
                loadLegacy(numbers(text));
                save(); // reserializa en el formato nuevo de una vez
                log("leidos de " + path.getFileName() + " (formato viejo, migrado)");
            }
        } catch (Exception e) {
            // log() still prints the signs that are in effect, so the console shows what the
            // client ended up using after the failure.
            log("archivo ilegible, sigo con los de fabrica: " + e);
        }
    }

    /** Compatibilidad con el archivo de una sola línea que escribían versiones viejas. */
    private static void loadLegacy(String[] parts) {
        // Positional layout: tokens 0 to 2 are the axis signs, 3 to 6 go to setPlacement in file
        // order, and 7 goes to setYaw. For example, "-1 1 1 0 -0.3 -0.5 1" has seven tokens, so it
        // sets the signs and the placement but not the yaw. With fewer than three tokens nothing
        // is applied, and an empty file yields a single empty token.
        if (parts.length >= 3) {
            ClientEmoteManager.setSigns(sign(Float.parseFloat(parts[0])),
                    sign(Float.parseFloat(parts[1])), sign(Float.parseFloat(parts[2])));
        }
        if (parts.length >= 7) {
            // Only the signs go through sign(). These four placement values are passed on exactly
            // as parsed.
            ClientEmoteFirstPersonArms.setPlacement(Float.parseFloat(parts[3]), Float.parseFloat(parts[4]),
                    Float.parseFloat(parts[5]), Float.parseFloat(parts[6]));
        }
        if (parts.length >= 8) {
            ClientEmoteFirstPersonArms.setYaw(Float.parseFloat(parts[7]));
        }
    }

    /** Formato nuevo: una línea por cosa, {@code clave = valor ...}. */
    private static void loadPairs(String text) {
        // The map is filled in file order. A key that appears twice keeps the value from its last
        // line, because put() overwrites.
        Map<String, String> values = new LinkedHashMap<>();
        // The \R pattern matches any line break, so files with LF or CRLF endings split into the
        // same lines.
        for (String line : text.split("\\R")) {
            String clean = line.trim();
            if (clean.isEmpty() || clean.startsWith("#")) {
                continue;
            }
            // The split happens at the first '=', so a value may itself contain '='. The check eq
            // > 0 skips lines with no '=' and lines that begin with '=' (an empty key). Keys are
            // lowercased, so "SIGNOS = ..." still matches "signos".
            int eq = clean.indexOf('=');
            if (eq > 0) {
                values.put(clean.substring(0, eq).trim().toLowerCase(Locale.ROOT), clean.substring(eq + 1).trim());
            }
        }

        // If the key is missing or malformed, triple() returns null and the current signs stay as
        // they are. Otherwise each component is snapped by sign(). For example, "signos = -0.5 0
        // 3" becomes -1 1 1.
        float[] s = triple(values.get("signos"));
        if (s != null) ClientEmoteManager.setSigns(sign(s[0]), sign(s[1]), sign(s[2]));

        // The rig offset, rotation and scale read from the file are applied exactly as written.
        // Each of the three keys is optional on its own.
        float[] pos = triple(values.get("fpv.pos"));
        if (pos != null) ClientEmoteFirstPersonArms.setOffset(pos[0], pos[1], pos[2]);
        float[] rot = triple(values.get("fpv.rot"));
        if (rot != null) ClientEmoteFirstPersonArms.setRotation(rot[0], rot[1], rot[2]);
        float[] scl = triple(values.get("fpv.escala"));
        if (scl != null) ClientEmoteFirstPersonArms.setScale(scl[0], scl[1], scl[2]);

        // The prefixes and the .pos/.rot/.escala suffixes are the same ones block() writes, so a
        // save followed by a load restores all four corrections.
        readAdjust(values, "brazo.derecho", ClientEmoteFirstPersonArms.RIGHT_ARM);
        readAdjust(values, "brazo.izquierdo", ClientEmoteFirstPersonArms.LEFT_ARM);
        readAdjust(values, "item.derecho", ClientEmoteFirstPersonArms.RIGHT_ITEM);
        readAdjust(values, "item.izquierdo", ClientEmoteFirstPersonArms.LEFT_ITEM);

        String items = values.get("dibujar.items");
        // Boolean.parseBoolean returns true only for "true", ignoring case. Any other text, such
        // as "yes" or "1", turns item drawing off.
        if (items != null) ClientEmoteFirstPersonArms.setDrawItems(Boolean.parseBoolean(items));

        String weapon = values.get("usar.hueso.arma");
        if (weapon != null) ClientEmoteFirstPersonArms.setUseWeaponBone(Boolean.parseBoolean(weapon));

        String mode = values.get("item.modo");
        // The name is uppercased with Locale.ROOT, so "fijo" becomes "FIJO" even under locales
        // with special casing rules for i. If no ItemMode constant has that name, valueOf throws
        // and the current mode is kept.
        if (mode != null) {
            try {
                ClientEmoteFirstPersonArms.setItemMode(
                        ClientEmoteFirstPersonArms.ItemMode.valueOf(mode.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // un valor raro en el archivo no tira el resto
            }
        }
    }

    /**
     * The three keys under one prefix are independent. For example, a file with only
     * "brazo.derecho.rot = 0 10 0" changes that arm's rotation and leaves its position and scale
     * as they were.
     */
    private static void readAdjust(Map<String, String> values, String prefix,
            ClientEmoteFirstPersonArms.Adjust target) {
        float[] p = triple(values.get(prefix + ".pos"));
        if (p != null) target.setPos(p[0], p[1], p[2]);
        float[] r = triple(values.get(prefix + ".rot"));
        if (r != null) target.setRot(r[0], r[1], r[2]);
        float[] s = triple(values.get(prefix + ".escala"));
        if (s != null) target.setScale(s[0], s[1], s[2]);
    }

    /** {@code "-12 0 3"} o {@code "-12, 0, 3"} -> {-12,0,3}. */
    private static float[] triple(String raw) {
        // A missing key arrives here as null from Map.get. A null result tells every caller to
        // leave that setting untouched.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // The value is split on runs of whitespace and commas, so "-12, 0, 3" and "-12 0 3" both
        // give three tokens. Tokens after the third are ignored: "1 2 3 4" yields {1, 2, 3}.
        String[] parts = raw.trim().split("[\\s,]+");
        if (parts.length < 3) {
            return null;
        }
        try {
            // If any of the first three tokens is not a float, the whole triple is dropped rather
            // than partly applied.
            return new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Prints a single console line with the effective signs and where they came from.
     */
    private static void log(String source) {
        float[] s = ClientEmoteManager.signs();
        // The flag is true only when all three signs equal the defaults. If any one differs, the
        // warning suffix is added to the line.
        boolean fabrica = s[0] == ClientEmoteManager.DEFAULT_SIGN_X && s[1] == ClientEmoteManager.DEFAULT_SIGN_Y
                && s[2] == ClientEmoteManager.DEFAULT_SIGN_Z;
        // Every path in this class stores signs through sign() or the default reset triple, so
        // each value is exactly 1 or -1 and the int cast loses nothing.
        System.out.println("[hubextend/emotes] signos de ejes X=" + (int) s[0] + " Y=" + (int) s[1]
                + " Z=" + (int) s[2] + " — " + source
                + (fabrica ? "" : "  <<< DISTINTOS DE LOS DE FABRICA: este cliente vera las animaciones con"
                        + " otra orientacion que los demas. /emotesignos reset para igualarlo."));
    }

    /** Todos los números del archivo, sin importar cuántas filas ocupen. */
    private static String[] numbers(String text) {
        // Non-comment lines are joined with spaces, so numbers spread over several rows form one
        // sequence. For example, "-1 1\n1" gives ["-1", "1", "1"].
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\\R")) {
            String clean = line.trim();
            if (clean.isEmpty() || clean.startsWith("#")) {
                continue;
            }
            out.append(clean).append(' ');
        }
        // Trimming first keeps a leading separator from producing an empty first token. An empty
        // or comment-only file still ends up as one empty token, which loadLegacy ignores.
        return out.toString().trim().split("[\\s,]+");
    }

    private static float sign(float value) {
        // Only values strictly below zero map to -1. Zero, negative zero and NaN all map to 1. For
        // example, sign(-0.3f) = -1 and sign(0f) = 1.
        return value < 0f ? -1f : 1f;
    }

    /** {@code -12.0} se guarda como {@code -12}. */
    private static String n(float v) {
        // The value is treated as whole when casting it to long and back changes nothing. So -12.0
        // prints as "-12" and 0.25 prints as "0.25". For NaN, the cast gives 0, the comparison
        // fails, and it prints "NaN".
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String line(String key, float x, float y, float z) {
        // Writes the "key = x y z" shape that loadPairs splits at the first '=' and triple()
        // splits on spaces.
        return key + " = " + n(x) + " " + n(y) + " " + n(z) + "\n";
    }

    private static String block(String prefix, ClientEmoteFirstPersonArms.Adjust adj) {
        // Reads the px..sz fields directly and writes one line for each of pos, rot and escala,
        // matching the keys readAdjust looks up.
        return line(prefix + ".pos", adj.px, adj.py, adj.pz)
                + line(prefix + ".rot", adj.rx, adj.ry, adj.rz)
                + line(prefix + ".escala", adj.sx, adj.sy, adj.sz);
    }

    /**
     * The file is rebuilt from memory every time, so hand-added comments or unknown keys are lost
     * on the next save. Every command that calls this method persists the full current state, not
     * just the value it changed.
     */
    private static void save() {
        try {
            Path path = file();
            // Creates the hubextend folder when the config directory does not have it yet. If the
            // folder already exists, the call does nothing.
            Files.createDirectories(path.getParent());
            float[] s = ClientEmoteManager.signs();
            float[] off = ClientEmoteFirstPersonArms.offset();
            float[] rot = ClientEmoteFirstPersonArms.rotation();
            float[] scl = ClientEmoteFirstPersonArms.scaleXYZ();
            // Lines starting with '#' are skipped by both parsers. The key lines below are exactly
            // the ones loadPairs reads, and they always contain '='. That keeps a saved file on
            // the pairs path.
            String out = "# HubExtend — ajustes de emotes (archivo de CLIENTE)\n"
                    + "#\n"
                    + "# ESTE ARCHIVO MANDA SOBRE EL JAR. Si lo cambias, tu cliente vera las\n"
                    + "# animaciones distinto a los demas. /emotesignos reset lo deja como nuevo.\n"
                    + "# Todo esto se puede cambiar EN VIVO con /emotesignos y se reescribe solo.\n"
                    + "#\n"
                    + "# signos          conversion de ejes Blockbench->Minecraft (1 o -1).\n"
                    + "#                 Y invertido = los giros salen espejados.\n"
                    + "# fpv.pos         origen del rig de brazos de 1a persona, en BLOQUES,\n"
                    + "#                 respecto del ojo. y negativo = mas abajo,\n"
                    + "#                 z negativo = mas al frente.\n"
                    + "# fpv.rot         giro del rig: yaw pitch roll, en GRADOS.\n"
                    + "# fpv.escala      escala del rig POR EJE.\n"
                    + "# brazo.*         correccion de cada brazo ENCIMA de la animacion:\n"
                    + "#                 pos en PIXELES, rot en GRADOS, escala multiplicativa.\n"
                    + "#                 El item de esa mano se lleva la correccion puesta.\n"
                    + "# item.*          correccion SOLO del item de esa mano.\n"
                    + "# dibujar.items   false = durante el emote no se dibuja lo que llevas.\n"
                    + "# usar.hueso.arma true = si la animacion trae un hueso 'weapon' (o\n"
                    + "#                 arma/sword/espada), el item cuelga de ESE hueso y no\n"
                    + "#                 de la mano.\n"
                    + "# item.modo       COMO se dibuja el item:\n"
                    + "#                 AUTO     bbmodel vivo si lo hay, si no el json\n"
                    + "#                 VIVO     obliga el bbmodel\n"
                    + "#                 ESTATICO obliga el json (si tu espada es 3D su json\n"
                    + "#                          suele estar VACIO y no se vera nada)\n"
                    + "#                 MANO     el bbmodel con la pose de 1a persona\n"
                    + "#                 FIJO     prueba: lo dibuja delante del ojo, sin brazo\n"
                    + "#                 CAJA     prueba: dibuja una caja de tu skin en el sitio\n"
                    + "#                          exacto del item, por el camino de los brazos\n"
                    + "#\n"
                    + "# De fabrica: signos -1 1 1 | fpv.pos " + n(ClientEmoteFirstPersonArms.DEFAULT_OFFSET_X)
                    + " " + n(ClientEmoteFirstPersonArms.DEFAULT_OFFSET_Y) + " " + n(ClientEmoteFirstPersonArms.DEFAULT_OFFSET_Z)
                    + " | fpv.rot " + n(ClientEmoteFirstPersonArms.DEFAULT_YAW) + " " + n(ClientEmoteFirstPersonArms.DEFAULT_PITCH)
                    + " " + n(ClientEmoteFirstPersonArms.DEFAULT_ROLL)
                    + " | fpv.escala " + n(ClientEmoteFirstPersonArms.DEFAULT_SCALE) + "\n"
                    + "\n"
                    + line("signos", s[0], s[1], s[2])
                    + line("fpv.pos", off[0], off[1], off[2])
                    + line("fpv.rot", rot[0], rot[1], rot[2])
                    + line("fpv.escala", scl[0], scl[1], scl[2])
                    + "\n"
                    + block("brazo.derecho", ClientEmoteFirstPersonArms.RIGHT_ARM)
                    + block("brazo.izquierdo", ClientEmoteFirstPersonArms.LEFT_ARM)
                    + "\n"
                    + block("item.derecho", ClientEmoteFirstPersonArms.RIGHT_ITEM)
                    + block("item.izquierdo", ClientEmoteFirstPersonArms.LEFT_ITEM)
                    + "\n"
                    + "dibujar.items = " + ClientEmoteFirstPersonArms.drawItems() + "\n"
                    + "usar.hueso.arma = " + ClientEmoteFirstPersonArms.useWeaponBone() + "\n"
                    + "item.modo = " + ClientEmoteFirstPersonArms.itemMode() + "\n";
            // Files.writeString and Files.readString both default to UTF-8. The non-ASCII
            // characters in the header therefore round-trip, and the existing file is truncated
            // before writing.
            Files.writeString(path, out);
        } catch (Exception ignored) {
            // Sin escritura, la sesión igual queda afinada.
        }
    }

    // ─── arboles de comandos ────────────────────────────────────────────────

    /** {@code <cual> pos <x> <y> <z>} | {@code rot <x> <y> <z>} | {@code escala <s>} | {@code reset}. */
    private static LiteralArgumentBuilder<FabricClientCommandSource> adjustBranch(String literal,
                                                                                  String label,
                                                                                  String path,
                                                                                  ClientEmoteFirstPersonArms.Adjust... targets) {
        // Builds the shared pos/rot/escala/reset subtree used for both arms and items. Every
        // change is applied to all targets, but the feedback describes only targets[0], so at
        // least one target must be passed. With "ambos", both sides receive identical values.
        return ClientCommandManager.literal(literal)
                .executes(ctx -> {
                    // The bare literal prints the first target's current correction and the usage
                    // lines. The path text is the one the user types after /emotesignos.
                    ctx.getSource().sendFeedback(class_2561.method_43470("§b[Emotes] " + label + ": §e"
                            + targets[0].describe()
                            + "\n§7pos en PIXELES, rot en GRADOS, escala multiplica."
                            + "\n§7/emotesignos " + path + " pos <x> <y> <z>"
                            + "\n§7/emotesignos " + path + " rot <x> <y> <z>"
                            + "\n§7/emotesignos " + path + " escala <s>  §8o§7 escala <x> <y> <z>"
                            + "\n§7/emotesignos " + path + " reset"));
                    return 1;
                })
                .then(ClientCommandManager.literal("pos")
                        .then(ClientCommandManager.argument("x", free())
                        .then(ClientCommandManager.argument("y", free())
                        .then(ClientCommandManager.argument("z", free())
                        .executes(ctx -> {
                            // All three coordinates are parsed before the loop, so every target
                            // receives the same values.
                            float x = arg(ctx, "x");
                            float y = arg(ctx, "y");
                            float z = arg(ctx, "z");
                            for (ClientEmoteFirstPersonArms.Adjust t : targets) t.setPos(x, y, z);
                            return done(ctx, label, targets[0]);
                        })))))
                .then(ClientCommandManager.literal("rot")
                        .then(ClientCommandManager.argument("x", free())
                        .then(ClientCommandManager.argument("y", free())
                        .then(ClientCommandManager.argument("z", free())
                        .executes(ctx -> {
                            float x = arg(ctx, "x");
                            float y = arg(ctx, "y");
                            float z = arg(ctx, "z");
                            for (ClientEmoteFirstPersonArms.Adjust t : targets) t.setRot(x, y, z);
                            return done(ctx, label, targets[0]);
                        })))))
                .then(ClientCommandManager.literal("escala")
                        .then(ClientCommandManager.argument("x", positive())
                                .executes(ctx -> {
                                    // The one-number form scales all axes evenly: "escala 2" gives
                                    // (2, 2, 2). Because y has no executor of its own, "escala 2
                                    // 1" is an incomplete command and Brigadier rejects it.
                                    float v = arg(ctx, "x");
                                    for (ClientEmoteFirstPersonArms.Adjust t : targets) t.setScale(v, v, v);
                                    return done(ctx, label, targets[0]);
                                })
                                .then(ClientCommandManager.argument("y", positive())
                                        .then(ClientCommandManager.argument("z", positive())
                                                .executes(ctx -> {
                                                    // The per-axis form requires all three values and
                                                    // reuses x as the first axis.
                                                    float x = arg(ctx, "x");
                                                    float y = arg(ctx, "y");
                                                    float z = arg(ctx, "z");
                                                    for (ClientEmoteFirstPersonArms.Adjust t : targets) {
                                                        t.setScale(x, y, z);
                                                    }
                                                    return done(ctx, label, targets[0]);
                                                })))))
                .then(ClientCommandManager.literal("reset")
                        .executes(ctx -> {
                            // Each target resets through its own reset(), and done() then saves
                            // and reports the first one.
                            for (ClientEmoteFirstPersonArms.Adjust t : targets) t.reset();
                            return done(ctx, label, targets[0]);
                        }));
    }

    /** Fija el modo de item y enciende el dibujado de items. */
    private static LiteralArgumentBuilder<FabricClientCommandSource> itemModeNode(String literal,
                                                                                  ClientEmoteFirstPersonArms.ItemMode mode) {
        // Each child of fpvitemmodo is one literal bound to one ItemMode constant.
        return ClientCommandManager.literal(literal)
                .executes(ctx -> {
                    ClientEmoteFirstPersonArms.setItemMode(mode);
                    // Sin items el modo no se vería nunca: se encienden solos.
                    ClientEmoteFirstPersonArms.setDrawItems(true);
                    // Saving happens after both setters, so the file records the new item.modo
                    // together with dibujar.items = true.
                    save();
                    ctx.getSource().sendFeedback(class_2561.method_43470(
                            "§a[Emotes] Modo de item = §e" + mode + "§a (y el dibujado de items queda ENCENDIDO)"
                                    + "\n§7Enciende §f/emotesignos fpvdebug§7 y mira que dice de cada mano."));
                    return 1;
                });
    }

    /**
     * Shared tail for adjustBranch: it persists the change, then echoes the shown target. It
     * returns 1, which Brigadier counts as one successful execution.
     */
    private static int done(CommandContext<FabricClientCommandSource> ctx, String label,
                            ClientEmoteFirstPersonArms.Adjust shown) {
        save();
        ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] " + label + " = §e" + shown.describe()
                + "§a (aplicado y guardado)"));
        return 1;
    }

    /**
     * Builds the multi-line rig report from the current offset, rotation, scale, the four
     * corrections and the three item flags. Numbers go through n() so whole values print without
     * ".0".
     */
    private static String rigState() {
        float[] off = ClientEmoteFirstPersonArms.offset();
        float[] rot = ClientEmoteFirstPersonArms.rotation();
        float[] scl = ClientEmoteFirstPersonArms.scaleXYZ();
        return "§7rig  §epos(" + n(off[0]) + " " + n(off[1]) + " " + n(off[2]) + ")"
                + " rot(" + n(rot[0]) + " " + n(rot[1]) + " " + n(rot[2]) + ")"
                + " escala(" + n(scl[0]) + " " + n(scl[1]) + " " + n(scl[2]) + ")"
                + "\n§7brazo derecho    §e" + ClientEmoteFirstPersonArms.RIGHT_ARM.describe()
                + "\n§7brazo izquierdo  §e" + ClientEmoteFirstPersonArms.LEFT_ARM.describe()
                + "\n§7item derecho     §e" + ClientEmoteFirstPersonArms.RIGHT_ITEM.describe()
                + "\n§7item izquierdo   §e" + ClientEmoteFirstPersonArms.LEFT_ITEM.describe()
                + "\n§7items=" + ClientEmoteFirstPersonArms.drawItems()
                + " hueso_arma=" + ClientEmoteFirstPersonArms.useWeaponBone()
                + " modo_item=" + ClientEmoteFirstPersonArms.itemMode();
    }

    /**
     * load() runs before the callback is registered, so the values from the file are in memory
     * before any command can run. The tree itself is built when the callback fires.
     */
    public static void register() {
        load();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("emotesignos")
                        .executes(context -> {
                            // The signs are printed as ints, which shows the ±1 values without
                            // decimals.
                            float[] s = ClientEmoteManager.signs();
                            context.getSource().sendFeedback(class_2561.method_43470(
                                    "§b[Emotes] Signos actuales: §eX=" + (int) s[0]
                                            + " Y=" + (int) s[1] + " Z=" + (int) s[2]
                                            + "\n§7Cámbialos con §e/emotesignos <x> <y> <z>§7 (1 o -1)."
                                            + "\n§7Prueba §e/emote test_ejes§7 para ver cuál está al revés."
                                            + "\n§7Brazos de 1ª persona: §e/emotesignos fpv"
                                            + "\n§7Cada brazo: §e/emotesignos brazo <derecho|izquierdo|ambos>"
                                            + "\n§7Cada item: §e/emotesignos item <derecho|izquierdo|ambos>"
                                            + "\n§7Diagnostico: §e/emotesignos fpvdebug§7 y §e/emotesignos fpvcentrar"));
                            return 1;
                        })
                        // Rig de brazos de primera persona: pos, rot, escala y reset.
                        .then(ClientCommandManager.literal("fpv")
                                .executes(ctx -> {
                                    // The bare fpv literal only reports the rig state and the
                                    // usage text; it changes nothing.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "§c[Emotes] fpv pos/rot/escala YA NO SE APLICAN: la colocacion del"
                                                    + " rig sale del marcador 'camera' de la plantilla de"
                                                    + " Blockbench (o de la camara canonica del ojo si no lo"
                                                    + " hay).\n§7Brazos 1ª persona\n" + rigState()
                                                    + "\n§7/emotesignos fpv pos <x> <y> <z>   §8(bloques)"
                                                    + "\n§7/emotesignos fpv rot <yaw> <pitch> <roll>"
                                                    + "\n§7/emotesignos fpv escala <s>  §8o§7 escala <x> <y> <z>"
                                                    + "\n§7y negativo = mas abajo, z negativo = mas al frente."));
                                    return 1;
                                })
                                .then(ClientCommandManager.literal("pos")
                                        .then(ClientCommandManager.argument("x", free())
                                        .then(ClientCommandManager.argument("y", free())
                                        .then(ClientCommandManager.argument("z", free())
                                                .executes(context -> {
                                                    // Sets all three offset components at once, then
                                                    // saves and shows the new rig state.
                                                    ClientEmoteFirstPersonArms.setOffset(
                                                            arg(context, "x"), arg(context, "y"), arg(context, "z"));
                                                    save();
                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                            "§a[Emotes] Rig movido.\n" + rigState()));
                                                    return 1;
                                                })))))
                                .then(ClientCommandManager.literal("rot")
                                        .then(ClientCommandManager.argument("yaw", free())
                                                .executes(context -> {
                                                    // Solo el giro: los otros dos quedan como están.
                                                    float[] r = ClientEmoteFirstPersonArms.rotation();
                                                    // Only the yaw argument is used; pitch and roll are
                                                    // copied from the rotation read just before. For
                                                    // example, with rotation (10, 5, 0), "fpv rot 90"
                                                    // gives (90, 5, 0).
                                                    ClientEmoteFirstPersonArms.setRotation(arg(context, "yaw"), r[1], r[2]);
                                                    save();
                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                            "§a[Emotes] Rig girado.\n" + rigState()));
                                                    return 1;
                                                })
                                                .then(ClientCommandManager.argument("pitch", free())
                                                        .then(ClientCommandManager.argument("roll", free())
                                                                .executes(context -> {
                                                                    // With pitch and roll also given, all three angles
                                                                    // are replaced.
                                                                    ClientEmoteFirstPersonArms.setRotation(
                                                                            arg(context, "yaw"), arg(context, "pitch"),
                                                                            arg(context, "roll"));
                                                                    save();
                                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                                            "§a[Emotes] Rig girado.\n" + rigState()));
                                                                    return 1;
                                                                })))))
                                .then(ClientCommandManager.literal("escala")
                                        .then(ClientCommandManager.argument("x", positive())
                                                .executes(context -> {
                                                    float v = arg(context, "x");
                                                    // One value gives an even scale on all axes, as in
                                                    // the arm branches.
                                                    ClientEmoteFirstPersonArms.setScale(v, v, v);
                                                    save();
                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                            "§a[Emotes] Rig escalado.\n" + rigState()));
                                                    return 1;
                                                })
                                                .then(ClientCommandManager.argument("y", positive())
                                                        .then(ClientCommandManager.argument("z", positive())
                                                                .executes(context -> {
                                                                    ClientEmoteFirstPersonArms.setScale(
                                                                            arg(context, "x"), arg(context, "y"), arg(context, "z"));
                                                                    save();
                                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                                            "§a[Emotes] Rig escalado.\n" + rigState()));
                                                                    return 1;
                                                                })))))
                                .then(ClientCommandManager.literal("reset")
                                        .executes(context -> {
                                            // resetAll covers the first-person settings only. The
                                            // axis signs keep their values here, unlike in the
                                            // top-level reset.
                                            ClientEmoteFirstPersonArms.resetAll();
                                            save();
                                            context.getSource().sendFeedback(class_2561.method_43470(
                                                    "§a[Emotes] Brazos de 1ª persona de fabrica.\n" + rigState()));
                                            return 1;
                                        }))
                                // Forma corta: fpv <x> <y> <z> [escala].
                                .then(ClientCommandManager.argument("fx", free())
                                        .then(ClientCommandManager.argument("fy", free())
                                                .then(ClientCommandManager.argument("fz", free())
                                                        .executes(context -> {
                                                            // Short form. The argument names fx/fy/fz differ
                                                            // from the pos branch. A literal such as "pos" is
                                                            // not a float, so it never matches here.
                                                            ClientEmoteFirstPersonArms.setOffset(
                                                                    arg(context, "fx"), arg(context, "fy"),
                                                                    arg(context, "fz"));
                                                            save();
                                                            context.getSource().sendFeedback(class_2561.method_43470(
                                                                    "§a[Emotes] Rig movido.\n" + rigState()));
                                                            return 1;
                                                        })
                                                        .then(ClientCommandManager.argument("fs", positive())
                                                                .executes(context -> {
                                                                    // The optional fourth number also sets an even
                                                                    // scale. For example, "fpv 0 -0.3 -0.5 0.8" moves
                                                                    // the rig and scales it to 0.8.
                                                                    float sc = arg(context, "fs");
                                                                    ClientEmoteFirstPersonArms.setOffset(
                                                                            arg(context, "fx"), arg(context, "fy"),
                                                                            arg(context, "fz"));
                                                                    ClientEmoteFirstPersonArms.setScale(sc, sc, sc);
                                                                    save();
                                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                                            "§a[Emotes] Rig colocado.\n" + rigState()));
                                                                    return 1;
                                                                }))))))
                        // Corrección de cada brazo encima de la animación.
                        .then(ClientCommandManager.literal("brazo")
                                .executes(ctx -> {
                                    // Lists both arm corrections. The derecho, izquierdo and ambos
                                    // children come from adjustBranch, and ambos writes the same
                                    // values to both arms.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "§b[Emotes] Correccion de brazos (encima de la animacion)"
                                                    + "\n§7brazo derecho    §e" + ClientEmoteFirstPersonArms.RIGHT_ARM.describe()
                                                    + "\n§7brazo izquierdo  §e" + ClientEmoteFirstPersonArms.LEFT_ARM.describe()
                                                    + "\n§7/emotesignos brazo <derecho|izquierdo|ambos> pos|rot|escala|reset"
                                                    + "\n§8El item de esa mano se lleva la correccion puesta."));
                                    return 1;
                                })
                                .then(adjustBranch("derecho", "brazo derecho", "brazo derecho",
                                        ClientEmoteFirstPersonArms.RIGHT_ARM))
                                .then(adjustBranch("izquierdo", "brazo izquierdo", "brazo izquierdo",
                                        ClientEmoteFirstPersonArms.LEFT_ARM))
                                .then(adjustBranch("ambos", "los dos brazos", "brazo ambos",
                                        ClientEmoteFirstPersonArms.RIGHT_ARM, ClientEmoteFirstPersonArms.LEFT_ARM)))
                        // Corrección del item DE CADA MANO, aparte.
                        .then(ClientCommandManager.literal("item")
                                .executes(ctx -> {
                                    // Same layout as the brazo branch, but the targets are the two
                                    // item corrections.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "§b[Emotes] Correccion del item en la mano"
                                                    + "\n§7item derecho    §e" + ClientEmoteFirstPersonArms.RIGHT_ITEM.describe()
                                                    + "\n§7item izquierdo  §e" + ClientEmoteFirstPersonArms.LEFT_ITEM.describe()
                                                    + "\n§7/emotesignos item <derecho|izquierdo|ambos> pos|rot|escala|reset"));
                                    return 1;
                                })
                                .then(adjustBranch("derecho", "item derecho", "item derecho",
                                        ClientEmoteFirstPersonArms.RIGHT_ITEM))
                                .then(adjustBranch("izquierdo", "item izquierdo", "item izquierdo",
                                        ClientEmoteFirstPersonArms.LEFT_ITEM))
                                .then(adjustBranch("ambos", "los dos items", "item ambos",
                                        ClientEmoteFirstPersonArms.RIGHT_ITEM, ClientEmoteFirstPersonArms.LEFT_ITEM)))
                        .then(ClientCommandManager.literal("reset")
                                .executes(context -> {
                                    // Restores the default signs and every first-person setting,
                                    // then rewrites the file. The signs are read back afterwards,
                                    // so the message shows what is actually stored.
                                    ClientEmoteManager.setSigns(ClientEmoteManager.DEFAULT_SIGN_X,
                                            ClientEmoteManager.DEFAULT_SIGN_Y, ClientEmoteManager.DEFAULT_SIGN_Z);
                                    ClientEmoteFirstPersonArms.resetAll();
                                    save();
                                    float[] s = ClientEmoteManager.signs();
                                    context.getSource().sendFeedback(class_2561.method_43470(
                                            "§a[Emotes] Vuelto a los valores de fabrica: §eX=" + (int) s[0]
                                                    + " Y=" + (int) s[1] + " Z=" + (int) s[2]
                                                    + "\n" + rigState() + "\n§7Aplicado al instante y reescrito emote_signos.txt."));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("pose")
                                .executes(ctx -> {
                                    // Only prints the report from ClientEmotePoseCheck; nothing is
                                    // changed or saved.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(ClientEmotePoseCheck.report()));
                                    return 1;
                                }))
                        // Diagnóstico de primera persona: enciende o apaga el informe de los hombros.
                        .then(ClientCommandManager.literal("fpvdebug")
                                .executes(ctx -> {
                                    // Flips the debug flag. There is no file key for it, so save()
                                    // does not record it and it lasts only for the session.
                                    boolean on = !ClientEmoteFirstPersonArms.debug();
                                    ClientEmoteFirstPersonArms.setDebug(on);
                                    ctx.getSource().sendFeedback(class_2561.method_43470(on
                                            ? "§a[Emotes] Diagnostico de 1ª persona ENCENDIDO."
                                            + "\n§7Tira un emote de 1ª persona: ahora dice la posicion §lREAL§r§7 de"
                                            + " cada hombro (leida de la matriz, no estimada), el angulo respecto"
                                            + " del centro de la pantalla y si entra en tu FOV."
                                            : "§7[Emotes] Diagnostico de 1ª persona apagado."));
                                    return 1;
                                }))
                        // Centra los brazos en el punto pedido; se usa mientras corre un emote de 1ª persona.
                        .then(ClientCommandManager.literal("fpvcentrar")
                                .executes(ctx -> center(ctx, 0f, -0.25f, -0.55f))
                                .then(ClientCommandManager.argument("x", free())
                                        .then(ClientCommandManager.argument("y", free())
                                                .then(ClientCommandManager.argument("z", free())
                                                        .executes(ctx -> center(ctx,
                                                                arg(ctx, "x"), arg(ctx, "y"), arg(ctx, "z")))))))
                        .then(ClientCommandManager.literal("fpvitem")
                                .executes(ctx -> {
                                    // Flips item drawing and saves it as dibujar.items.
                                    boolean on = !ClientEmoteFirstPersonArms.drawItems();
                                    ClientEmoteFirstPersonArms.setDrawItems(on);
                                    save();
                                    ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] Item en la mano durante el"
                                            + " emote: §e" + (on ? "SE DIBUJA" : "no se dibuja")));
                                    return 1;
                                }))
                        // Cómo se dibuja el item en la mano.
                        .then(ClientCommandManager.literal("fpvitemmodo")
                                .executes(ctx -> {
                                    // The bare literal shows the current mode and the meaning of
                                    // each option. Choosing one goes through itemModeNode, which
                                    // also turns item drawing on.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "§b[Emotes] Modo de item: §e" + ClientEmoteFirstPersonArms.itemMode()
                                                    + "\n§7auto     §8bbmodel vivo si lo hay, si no el json"
                                                    + "\n§7vivo     §8obliga el bbmodel"
                                                    + "\n§7estatico §8obliga el json §7(si tu espada es 3D su json"
                                                    + " suele estar VACIO: no veras nada, y eso YA es la respuesta)"
                                                    + "\n§7mano     §8el bbmodel con la pose de 1ª persona (fp_offset/fp_rot/fp_scale)"
                                                    + "\n§7fijo     §8lo dibuja delante del ojo sin brazo (prueba)"
                                                    + "\n§7caja     §8§lLA PRUEBA§r§8: pone una caja de tu skin en el sitio EXACTO"
                                                    + " del item, por el mismo camino que los brazos"));
                                    return 1;
                                })
                                .then(itemModeNode("auto", ClientEmoteFirstPersonArms.ItemMode.AUTO))
                                .then(itemModeNode("vivo", ClientEmoteFirstPersonArms.ItemMode.VIVO))
                                .then(itemModeNode("estatico", ClientEmoteFirstPersonArms.ItemMode.ESTATICO))
                                .then(itemModeNode("mano", ClientEmoteFirstPersonArms.ItemMode.MANO))
                                .then(itemModeNode("fijo", ClientEmoteFirstPersonArms.ItemMode.FIJO))
                                .then(itemModeNode("caja", ClientEmoteFirstPersonArms.ItemMode.CAJA)))
                        .then(ClientCommandManager.literal("fpvarma")
                                .executes(ctx -> {
                                    // Flips the weapon-bone option and saves it as
                                    // usar.hueso.arma.
                                    boolean on = !ClientEmoteFirstPersonArms.useWeaponBone();
                                    ClientEmoteFirstPersonArms.setUseWeaponBone(on);
                                    save();
                                    ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] Hueso de arma: §e"
                                            + (on ? "SE USA" : "no se usa")
                                            + "\n§7Encendido, si la animacion trae un hueso §fweapon§7 (o arma/sword/espada)"
                                            + " el item cuelga de ESE hueso en vez de la mano."));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("fpvgiro")
                                .then(ClientCommandManager.argument("grados", free())
                                        .executes(ctx -> {
                                            // Changes only the rig yaw through setYaw, then saves.
                                            // The reply prints the angle with n(), so 90.0 shows
                                            // as "90".
                                            float d = arg(ctx, "grados");
                                            ClientEmoteFirstPersonArms.setYaw(d);
                                            save();
                                            ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] Giro (yaw) del rig de"
                                                    + " 1ª persona = §e" + n(d) + "°"
                                                    + "\n§8Los tres giros: /emotesignos fpv rot <yaw> <pitch> <roll>"));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("fpvposicion")
                                .executes(ctx -> {
                                    // Flips the position-channel flag on ClientEmoteFirstPerson.
                                    // There is no save() call and no file key, so it is not
                                    // persisted.
                                    boolean use = !ClientEmoteFirstPerson.usePosition();
                                    ClientEmoteFirstPerson.setUsePosition(use);
                                    ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] Canal de posición en 1ª persona: §e"
                                            + (use ? "ACTIVADO" : "desactivado")));
                                    return 1;
                                }))
                        .then(ClientCommandManager.argument("x", FloatArgumentType.floatArg(-1f, 1f))
                                .then(ClientCommandManager.argument("y", FloatArgumentType.floatArg(-1f, 1f))
                                        .then(ClientCommandManager.argument("z", FloatArgumentType.floatArg(-1f, 1f))
                                                .executes(context -> {
                                                    // Brigadier already limits each argument to [-1, 1],
                                                    // so "2 1 1" fails while parsing. sign() then snaps
                                                    // each value: "0.2 -0.7 0" gives X=1, Y=-1, Z=1.
                                                    float x = sign(arg(context, "x"));
                                                    float y = sign(arg(context, "y"));
                                                    float z = sign(arg(context, "z"));
                                                    ClientEmoteManager.setSigns(x, y, z);
                                                    save();
                                                    context.getSource().sendFeedback(class_2561.method_43470(
                                                            "§a[Emotes] Signos = §eX=" + (int) x + " Y=" + (int) y + " Z=" + (int) z
                                                                    + "§a (aplicado al instante y guardado)"));
                                                    return 1;
                                                }))))));
    }

    /**
     * Lleva el punto medio medido de los brazos a {@code (tx, ty, tz)} y reescribe el
     * archivo. Si la plantilla trae marcador 'camera' o todavía no hay medida, no toca
     * nada y avisa.
     */
    private static int center(CommandContext<FabricClientCommandSource> ctx, float tx, float ty, float tz) {
        // Called by fpvcentrar, which targets (0, -0.25, -0.55) when no point is given. The
        // camera-marker check comes first, so a template with a marker is refused even if a
        // measurement exists.
        if (ClientEmoteFirstPersonArms.placedByCamera()) {
            ctx.getSource().sendError(class_2561.method_43470("§c[Emotes] Esta plantilla trae marcador 'camera': la"
                    + " colocacion sale del bloque de camara en Blockbench, no de fpv pos. Mueve el bloque"
                    + " (o los brazos) en la plantilla."));
            return 0;
        }
        // Centering needs a midpoint measured while a first-person emote runs. Without one, this
        // returns 0, which Brigadier treats as no success.
        if (!ClientEmoteFirstPersonArms.measured()) {
            ctx.getSource().sendError(class_2561.method_43470("§c[Emotes] Todavia no medi nada. Tira un emote de 1ª"
                    + " persona (/emotefp <animacion> 60) y usa esto MIENTRAS corre."));
            return 0;
        }
        // Se lee antes de centerOn.
        Vector3f before = ClientEmoteFirstPersonArms.measuredMidpoint();
        // centerOn returns the resulting offset as x, y, z. It is printed as the new fpv.pos, and
        // save() writes it to the file.
        float[] now = ClientEmoteFirstPersonArms.centerOn(tx, ty, tz);
        save();
        // String.format uses the default locale, so the two-decimal numbers in this message may
        // show a comma as the decimal separator.
        ctx.getSource().sendFeedback(class_2561.method_43470("§a[Emotes] Centrado."
                + "\n§7Los brazos estaban en §e(" + String.format("%.2f %.2f %.2f", before.x, before.y, before.z)
                + ")§7, los llevo a §e(" + String.format("%.2f %.2f %.2f", tx, ty, tz) + ")§7."
                + "\n§7fpv.pos = §e" + n(now[0]) + " " + n(now[1]) + " " + n(now[2])
                + "\n§8No es tanteo: el offset entra sumando en la posicion final. Hazlo PARADO"
                + " (el balanceo al caminar mete unos milimetros)."));
        // Success path: returns 1, against the 0 returned by the two refusal branches above.
        return 1;
    }
}
