/*
 * Builds a client-side chat command whose subcommands each put together lists of text lines and
 * send them as chat feedback, or join them into plain text for the clipboard or a file. Each
 * report reads live state from ClientEmoteManager, ClientEmoteFirstPersonArms, Armor3DModels, the
 * Fabric loader and the game client at call time, and nothing is cached between runs. Fingerprints
 * are built by sorting map keys, formatting floats with a fixed locale and three decimals, and
 * hashing the resulting text with 32-bit FNV-1a. This keeps equal state giving equal hex strings
 * regardless of map iteration order or the user's locale. report and full reuse the same section
 * builders, and full also removes the colour codes.
 */
package com.ralverix.hubextend.client.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.ralverix.hubextend.client.armor3d.Armor3DModels;
import com.ralverix.hubextend.client.emote.ClientEmoteFirstPersonArms;
import com.ralverix.hubextend.client.emote.ClientEmoteManager;
import com.ralverix.hubextend.emote.EmoteAnimation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_922;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * The client diagnostic command {@code /hubdebug}. It prints fingerprints of everything that can
 * make two clients see emotes or 3D armour differently (axis signs, armor3d registry and models,
 * resource packs, mods and the axis self-test), so two players can run it and compare.
 *
 * <p>Start with {@code /hubdebug huella}: a single line of fingerprints that does not depend on
 * the time or on other players. The report can also be copied to the clipboard
 * ({@code /hubdebug copiar}) or written to {@code config/hubextend/hubdebug.txt}
 * ({@code /hubdebug archivo}).
 */
@Environment(EnvType.CLIENT)
public final class HubDebugCommand {

    /** Mods that also mess with the player model. */
    private static final String[] POSE_MODS = {
            "emotecraft", "emotecraft-fabric", "player-animator", "playeranimator",
            "playeranimatorlib", "notenoughanimations", "firstperson", "firstpersonmod",
            "betteranimationscollection", "3dskinlayers", "skinlayers3d", "customplayermodels",
            "cpm", "figura", "epicfight", "bettercombat", "mobends", "physicsmod",
            "moreplayermodels", "animatica", "playermodel", "emotes", "mocap",
            "notenoughcrashes", "sodium", "iris", "immediatelyfast", "entityculling",
            "modelfix", "entity_model_features", "entity_texture_features", "etf", "emf"
    };

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private HubDebugCommand() {}

    /**
     * Registration goes through ClientCommandRegistrationCallback, so the command tree is added
     * when Fabric fires that event, not at the moment this method runs.
     */
    public static void register() {
        // Suggests the names of the players loaded in the client world.
        SuggestionProvider<FabricClientCommandSource> players = (ctx, builder) -> {
            class_310 mc = class_310.method_1551();
            List<String> names = new ArrayList<>();
            // The list is rebuilt on every suggestion request from the players loaded at that
            // moment; with field_1687 null it stays empty and no names are offered.
            if (mc.field_1687 != null) {
                for (class_742 p : mc.field_1687.method_18456()) {
                    names.add(p.method_7334().getName());
                }
            }
            return class_2172.method_9265(names, builder);
        };

        // Every branch ends in say, which returns 1, so the command counts as successful even when
        // a report holds only an error line.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) ->
                dispatcher.register(ClientCommandManager.literal("hubdebug")

                        // The summary: fingerprints + emotes + armour, in a single paste.
                        .executes(ctx -> say(ctx.getSource(), report(null)))

                        // Only the fingerprint line, for a quick comparison of conditions.
                        .then(ClientCommandManager.literal("huella")
                                .executes(ctx -> say(ctx.getSource(), fingerprint())))

                        .then(ClientCommandManager.literal("emotes")
                                .executes(ctx -> say(ctx.getSource(), emotesReport())))

                        .then(ClientCommandManager.literal("armor3d")
                                .executes(ctx -> say(ctx.getSource(), armorReport())))

                        .then(ClientCommandManager.literal("packs")
                                .executes(ctx -> say(ctx.getSource(), packsReport())))

                        .then(ClientCommandManager.literal("mods")
                                .executes(ctx -> say(ctx.getSource(), modsReport())))

                        // Output of the axis conversion self-test.
                        .then(ClientCommandManager.literal("ejes")
                                .executes(ctx -> say(ctx.getSource(), axesReport())))

                        // Snapshot of a named player: skin, armour slots, emote and part transforms.
                        .then(ClientCommandManager.literal("jugador")
                                .then(ClientCommandManager.argument("nombre", StringArgumentType.word())
                                        .suggests(players)
                                        .executes(ctx -> say(ctx.getSource(),
                                                playerReport(StringArgumentType.getString(ctx, "nombre"))))))

                        // Copies the plain-text report to the clipboard.
                        .then(ClientCommandManager.literal("copiar")
                                .executes(ctx -> {
                                    // The report is built once and reused for both the clipboard
                                    // and the line count; two calls to full() could differ, since
                                    // live values such as emote times change between calls.
                                    String text = full();
                                    class_310.method_1551().field_1774.method_1455(text);
                                    // split drops only trailing empty strings, and full() ends on
                                    // a non-empty line, so the count includes the blank separator
                                    // lines between sections.
                                    return say(ctx.getSource(), List.of(
                                            "§a[HubDebug] Informe copiado al portapapeles ("
                                                    + text.split("\n").length + " lineas).",
                                            "§7Pegalo en Discord y que tu amigo haga lo mismo."));
                                }))

                        // Writes the plain-text report to config/hubextend/hubdebug.txt.
                        .then(ClientCommandManager.literal("archivo")
                                .executes(ctx -> {
                                    // The file sits in the same hubextend config folder that
                                    // emotesReport checks for emote_signos.txt.
                                    Path path = FabricLoader.getInstance()
                                            .getConfigDir().resolve("hubextend").resolve("hubdebug.txt");
                                    try {
                                        // The folder may not exist yet, and createDirectories does
                                        // nothing when it does; writeString then creates or
                                        // truncates the file, so each run replaces the previous
                                        // report.
                                        Files.createDirectories(path.getParent());
                                        Files.writeString(path, full());
                                        return say(ctx.getSource(),
                                                List.of("§a[HubDebug] Guardado en §e" + path));
                                    } catch (Exception e) {
                                        // Any exception from creating or writing is shown in chat
                                        // with its text instead of escaping the command handler.
                                        return say(ctx.getSource(),
                                                List.of("§c[HubDebug] No pude escribirlo: " + e));
                                    }
                                }))));
    }

    /** Sends each line as chat feedback; returns 1 as the command result. */
    private static int say(FabricClientCommandSource source, List<String> lines) {
        for (String line : lines) {
            source.sendFeedback(class_2561.method_43470(line));
        }
        // 1 is the success count returned to the Brigadier dispatcher; no subcommand reports
        // failure through this value.
        return 1;
    }

    /**
     * Wraps a single line such as the fingerprint into a one-element list.
     */
    private static int say(FabricClientCommandSource source, String line) {
        return say(source, List.of(line));
    }

    /** The whole state collapsed into one comparable line of fingerprints. */
    public static String fingerprint() {
        // signs() is read as at least three values, each reduced to '+' or '-'; factory signs
        // -1,1,1 show as "SIG -++". The line then adds registry and model counts, the registry and
        // model hashes, pack and mod counts with their hashes, and the hash of the self-test text,
        // still with § colour codes.
        float[] s = ClientEmoteManager.signs();
        return "§b[HubDebug] §fHUELLA §7» §fHE " + modVersion()
                + " §7|§f SIG " + sig(s[0]) + sig(s[1]) + sig(s[2])
                + " §7|§f REG " + Armor3DModels.registryView().size() + "/"
                + Armor3DModels.modelsView().size() + " " + registryHash()
                + " §7|§f MDL " + modelsHash()
                + " §7|§f PKS " + selectedPacks().size() + " " + packsHash()
                + " §7|§f MODS " + FabricLoader.getInstance().getAllMods().size() + " " + modsHash()
                + " §7|§f EJES " + hash(ClientEmoteManager.selfTest());
    }

    /** '-' for a negative sign, '+' otherwise. */
    private static String sig(float v) {
        // Only the sign survives: -0.5 and -1 both give "-", while -0.0 and NaN fail the
        // comparison and give "+".
        return v < 0 ? "-" : "+";
    }

    /** The report: everything that can make two players see different things. */
    private static List<String> report(String ignored) {
        // Built from the same helpers as the huella, emotes and armor3d subcommands, so the
        // summary matches what they print separately; axes, packs, mods and player details are
        // left to their own subcommands and to full().
        List<String> out = new ArrayList<>();
        out.add("§8§m                                                    ");
        // First the fingerprints: the two players only compare this line.
        out.add(fingerprint());
        out.add("§7Los dos jugadores escriben §e/hubdebug§7 y comparan esa linea.");
        out.add("§7Lo que cambie dice donde mirar: §fSIG/EJES§7=emote_signos.txt, §fREG/MDL§7=texturepack, §fPKS§7=packs, §fMODS§7=mods.");
        out.add("§8§m                                                    ");
        out.addAll(emotesReport());
        out.addAll(armorReport());
        out.add("§7Detalle: §e/hubdebug ejes §7· §e/hubdebug packs §7· §e/hubdebug mods §7· §e/hubdebug jugador <nombre>");
        out.add("§7Para pasarlo: §e/hubdebug copiar §7o §e/hubdebug archivo");
        return out;
    }

    /**
     * All the reports without chat colours, so that what is pasted in Discord or into a file can
     * be read. It includes the local player's report, if there is one.
     */
    public static String full() {
        // Each section is followed by an empty string, which becomes a blank line once everything
        // is joined with "\n".
        List<String> all = new ArrayList<>();
        all.add("===== HubDebug " + modVersion() + " =====");
        all.add(strip(fingerprint()));
        all.add("");
        all.addAll(strip(emotesReport()));
        all.add("");
        all.addAll(strip(armorReport()));
        all.add("");
        all.addAll(strip(axesReport()));
        all.add("");
        all.addAll(strip(packsReport()));
        all.add("");
        all.addAll(strip(modsReport()));

        class_310 mc = class_310.method_1551();
        // The local player's report is added only when field_1724 is set; playerReport searches
        // the loaded players again by name, so if that search misses, the section is its one
        // not-found line.
        if (mc.field_1724 != null) {
            all.add("");
            all.addAll(strip(playerReport(mc.field_1724.method_7334().getName())));
        }
        // Lines are joined without a trailing newline.
        return String.join("\n", all);
    }

    // --- Emotes ------------------------------------------------------------------------

    private static List<String> emotesReport() {
        List<String> out = new ArrayList<>();
        float[] s = ClientEmoteManager.signs();
        // The factory default is exactly -1, 1, 1 by float equality; any other value, such as a
        // magnitude of 2 or a flipped sign, marks the signs as changed and adds the warning lines
        // below.
        boolean def = s[0] == -1f && s[1] == 1f && s[2] == 1f;

        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("hubextend").resolve("emote_signos.txt");
        // The override file is only tested for existence here; when it exists, read() folds its
        // non-comment lines into one string for display.
        boolean exists = Files.exists(file);

        out.add("§6▸ EMOTES");
        out.add("  §7signos ejes: §f" + fmt(s[0]) + " " + fmt(s[1]) + " " + fmt(s[2])
                + (def ? " §a(de fabrica)" : " §c(CAMBIADOS)"));
        out.add("  §7de fabrica:  §f" + fmt(-1f) + " " + fmt(1f) + " " + fmt(1f));
        out.add("  §7emote_signos.txt: " + (exists ? "§eEXISTE" : "§cNO EXISTE")
                + (exists ? " §7(" + read(file) + ")" : ""));
        if (!def) {
            out.add("  §c¡OJO! Tus signos NO son los de fabrica: los esta pisando");
            out.add("  §cconfig/hubextend/emote_signos.txt, que es SOLO de tu cliente y no");
            out.add("  §cviaja en el jar. Este cliente vera las animaciones con otra");
            out.add("  §corientacion que los demas. Arreglo: §e/emotesignos reset§c.");
        }

        // placement() is read as at least five values: three position components, then the value
        // printed as escala and the one printed as giro.
        float[] p = ClientEmoteFirstPersonArms.placement();
        out.add("  §7brazos 1a persona: §f" + fmt(p[0]) + " " + fmt(p[1]) + " " + fmt(p[2])
                + " escala " + fmt(p[3]) + " giro " + fmt(p[4]));

        class_310 mc = class_310.method_1551();
        // n counts only players with a non-null snapshot, so loaded players who are not emoting
        // are skipped, and the fallback line appears when none are.
        int n = 0;
        if (mc.field_1687 != null) {
            for (class_742 p2 : mc.field_1687.method_18456()) {
                // Snapshots are keyed by each player's method_5667(); t is the current time within
                // the animation and changes between runs, while datos# and pose# print snap.hash()
                // and snap.pose().
                ClientEmoteManager.Snapshot snap = ClientEmoteManager.snapshot(p2.method_5667());
                if (snap == null) {
                    continue;
                }
                n++;
                out.add("  §7emotando: §f" + p2.method_7334().getName() + " §7» §e" + snap.name()
                        + " §7t=" + fmt(snap.time()) + "/" + fmt(snap.length())
                        + (snap.loop() ? " bucle" : " una vez")
                        + " peso=" + fmt(snap.weight())
                        + " huesos=" + snap.bones()
                        + " §8datos#" + snap.hash() + " pose#" + snap.pose());
            }
        }
        if (n == 0) {
            out.add("  §7nadie esta emotando ahora mismo.");
        }
        return out;
    }

    // --- Armour 3D -----------------------------------------------------------

    private static List<String> armorReport() {
        List<String> out = new ArrayList<>();
        Map<String, Armor3DModels.Entry> reg = Armor3DModels.registryView();
        Map<String, Armor3DModels.Model> models = Armor3DModels.modelsView();

        // DRAWN and FAILED are read with get() when the line is built, so they show their values
        // at that instant.
        out.add("§6▸ ARMOR3D  §7(" + reg.size() + " registros, " + models.size() + " modelos"
                + ", dibujados=" + Armor3DModels.DRAWN.get()
                + " fallos=" + Armor3DModels.FAILED.get() + ")");

        // With no registry entries the per-model listing is skipped even if models are loaded, and
        // the section ends after the two explanation lines.
        if (reg.isEmpty()) {
            out.add("  §cSin registros: el texturepack activo NO trae armor3d/registry2.json.");
            out.add("  §7Si tu amigo tampoco ve armaduras 3D, es esto: le falta el pack.");
            return out;
        }

        // Copying into a TreeMap lists models sorted by key, so two clients print them in the same
        // order whatever the source map's iteration order.
        for (Map.Entry<String, Armor3DModels.Model> e : new TreeMap<>(models).entrySet()) {
            Armor3DModels.Model m = e.getValue();
            // quads is the sum of the quad list sizes over every bone in byName.
            int quads = 0;
            for (Armor3DModels.Bone b : m.byName.values()) {
                quads += b.quads.size();
            }
            // The "armor3d_idle_" prefix is dropped for display; an idle named
            // "armor3d_idle_wings" prints as "wings".
            String anim = m.idle == null ? "§8sin animacion"
                    : "§f" + m.idle.name().replace("armor3d_idle_", "") + " " + fmt(m.idle.length()) + "s "
                    + (m.idle.loop() ? "§a" + "bucle" : "§c" + "una vez") + " §7" + m.idle.bones().size() + " huesos";

            out.add("  §e" + e.getKey() + " §8#" + modelHash(m) + " §7huesos=" + m.byName.size()
                    + " raices=" + m.roots.size() + " quads=" + quads + " uv=" + m.uvMode
                    + " §7» " + anim);

            // Each non-looping idle adds three warning lines directly under its own model entry.
            if (m.idle != null && !m.idle.loop()) {
                out.add("    §cEsta idle NO es en bucle: cada cliente la ve en un punto");
                out.add("    §cdistinto (depende de cuando cargo al jugador). Ponla en bucle");
                out.add("    §cen Blockbench si quieres que todos vean lo mismo.");
            }
        }
        return out;
    }

    // --- Axis self-test ---------------------------------------------------------------------

    /** Output of {@code ClientEmoteManager.selfTest()}: fixed data run through the real conversion. */
    private static List<String> axesReport() {
        List<String> out = new ArrayList<>();
        // selfTest() runs once per call, and both the printed hash and the printed lines come from
        // that same text.
        String raw = ClientEmoteManager.selfTest();
        out.add("§6▸ PRUEBA DE EJES §8#" + hash(raw));
        out.add("  §7Datos fijos por la conversion real. NO depende de la hora ni del");
        out.add("  §7jugador: los dos podeis ejecutarlo cuando querais y tiene que salir");
        out.add("  §7identico. Si cambia una sola linea, la conversion no es la misma.");
        // Lines keep the self-test's own order; trailing empty lines are dropped by split.
        for (String line : raw.split("\n")) {
            out.add("  §f" + line);
        }
        out.add("  §7Si sale distinto: §e/emotesignos reset§7 en los dos y repetid.");
        return out;
    }

    // --- Packs ------------------------------------------------------------------------------

    private static List<String> packsReport() {
        List<String> out = new ArrayList<>();
        List<String> packs = selectedPacks();
        // packsHash joins the ids in list order without sorting, so the same packs in a different
        // order give a different fingerprint.
        out.add("§6▸ PACKS DE RECURSOS §7(" + packs.size() + ", huella " + packsHash() + ")");
        for (String id : packs) {
            out.add("  §f" + id);
        }
        out.add("  §7El orden importa: el ultimo pisa a los anteriores.");
        return out;
    }

    private static List<String> selectedPacks() {
        try {
            // The result of method_29210() is copied into a new ArrayList, which keeps its order
            // and gives each caller its own list.
            return new ArrayList<>(class_310.method_1551().method_1520().method_29210());
        } catch (Throwable t) {
            // On any Throwable the list holds one placeholder entry, so PKS then shows a count of
            // 1 and hashes that placeholder text.
            return List.<String>of("(no disponible)");
        }
    }

    // --- Mods ------------------------------------------------------------------------------

    private static List<String> modsReport() {
        List<String> out = new ArrayList<>();
        // modIds returns a TreeSet, so ids are sorted and unique, which keeps the count, the hash
        // and the order of the flagged list stable.
        TreeSet<String> ids = modIds();
        out.add("§6▸ MODS §7(" + ids.size() + ", huella " + modsHash() + ")");

        List<String> risky = new ArrayList<>();
        for (String id : ids) {
            for (String bad : POSE_MODS) {
                // The test is exact or substring on the lower-cased id, so short entries such as
                // "cpm" or "emf" also flag any id containing them; break stops at the first hit,
                // so each id is added at most once.
                if (id.equalsIgnoreCase(bad) || id.toLowerCase(Locale.ROOT).contains(bad)) {
                    risky.add(id);
                    break;
                }
            }
        }
        if (risky.isEmpty()) {
            out.add("  §aNingun mod conocido de poses/animaciones del jugador.");
        } else {
            out.add("  §eMods que tambien tocan el modelo del jugador:");
            for (String id : risky) {
                out.add("    §e- " + id + " §7" + version(id));
            }
            out.add("  §7Si tu amigo tiene alguno que tu no (o al reves), ahi esta la");
            out.add("  §7diferencia: el ultimo en posar el modelo manda.");
        }
        return out;
    }

    private static TreeSet<String> modIds() {
        // Ids come from each container's metadata; a TreeSet collapses duplicates and sorts them
        // alphabetically.
        TreeSet<String> ids = new TreeSet<>();
        for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
            ids.add(c.getMetadata().getId());
        }
        return ids;
    }

    private static String version(String id) {
        // getModContainer gives an Optional, so an id with no container prints "?" instead of
        // throwing; modVersion relies on this when "hubextend" is not found.
        return FabricLoader.getInstance().getModContainer(id)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }

    /** The installed hubextend version. */
    private static String modVersion() {
        return version("hubextend");
    }

    // --- Player ----------------------------------------------------------------------------

    /**
     * Snapshot of a player loaded on this client: skin, armour 3D slots, emote and the angles of
     * the posed model's parts.
     */
    private static List<String> playerReport(String name) {
        List<String> out = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        class_742 target = null;
        if (mc.field_1687 != null) {
            for (class_742 p : mc.field_1687.method_18456()) {
                // The match ignores case and takes the first loaded player whose name matches; the
                // argument is a single word, as declared in register.
                if (p.method_7334().getName().equalsIgnoreCase(name)) {
                    target = p;
                    break;
                }
            }
        }
        // A name not found among loaded players returns just one error line, with none of the
        // other sections.
        if (target == null) {
            return List.of("§c[HubDebug] No veo a §e" + name + "§c en este cliente.");
        }

        out.add("§6▸ JUGADOR §f" + target.method_7334().getName());
        // tickCount and gameTime are live counters that differ between runs; gameTime falls back
        // to -1 when field_1687 is null.
        out.add("  §7skin: §f" + skinModel(target)
                + " §7· tickCount=§f" + target.field_6012
                + " §7· gameTime=§f" + (mc.field_1687 != null ? mc.field_1687.method_8510() : -1L));

        // Armour 3D: the registry lookup for each equipped armour slot.
        boolean any = false;
        // Four class_1304 slots are checked in this fixed order, and the printed slot lines follow
        // it.
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = target.method_6118(slot);
            // Empty stacks, and stacks without the class_9280 value stored under
            // class_9334.field_49637, are skipped with no output line.
            if (stack.method_7960()) {
                continue;
            }
            class_9280 cmd = stack.method_57824(class_9334.field_49637);
            if (cmd == null) {
                continue;
            }
            String item = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            // The lookup key is the item id string from class_7923.field_41178, the comp_2382()
            // value and the slot; the first two are printed as item#value.
            Armor3DModels.Entry entry = Armor3DModels.lookup(item, cmd.comp_2382(), slot);
            // A stack without an entry is still listed but leaves any false, so a player wearing
            // only such pieces also gets the "no lleva" line.
            if (entry == null) {
                out.add("  §7" + slot.method_5923() + ": §f" + item + "#" + cmd.comp_2382()
                        + " §8(sin entrada armor3d -> se dibuja vanilla)");
                continue;
            }
            any = true;
            // The model is resolved separately through entry.model(); a null result prints
            // SIN-MODELO in place of a model hash.
            Armor3DModels.Model m = Armor3DModels.model(entry.model());
            out.add("  §7" + slot.method_5923() + ": §f" + item + "#" + cmd.comp_2382()
                    + " §7» §e" + entry.model() + "/" + entry.piece()
                    + " §8#" + (m == null ? "SIN-MODELO" : modelHash(m))
                    + " §7" + (entry.replace() ? "replace" : "add")
                    + (entry.hideSkin() ? " hide_skin" : "")
                    + (entry.hideLayer() ? " hide_layer" : ""));
        }
        if (!any) {
            out.add("  §7no lleva ninguna pieza armor3d equipada.");
        }

        // The emote snapshot comes from the same source as in emotesReport, keyed by
        // method_5667().
        ClientEmoteManager.Snapshot snap = ClientEmoteManager.snapshot(target.method_5667());
        if (snap == null) {
            out.add("  §7emote: §8ninguno");
        } else {
            out.add("  §7emote: §e" + snap.name()
                    + " §7t=§f" + fmt(snap.time()) + "§7/" + fmt(snap.length())
                    + (snap.loop() ? " bucle" : " una vez")
                    + " peso=§f" + fmt(snap.weight())
                    + " §7huesos=§f" + snap.bones());
            out.add("  §7  datos de la animacion §8#" + snap.hash()
                    + "   §7pose convertida §8#" + snap.pose()
                    + "  §7(estas DOS no dependen de la hora)");
        }

        // Poses the renderer's model for this player to read the rotation of each part.
        class_591<class_742> model = poseModel(target);
        // poseModel returns null on any failure; the angle listing is then skipped and the report
        // ends with one error line.
        if (model == null) {
            out.add("  §cNo pude leer el modelo de este jugador.");
            return out;
        }
        // Live readings in degrees: they change from one moment to the next.
        out.add("  §7ANGULOS (grados) y posicion de cada parte:");
        // The six parts are read right after poseModel has set them, so the numbers belong to the
        // pose computed during this call.
        out.add("    " + part("cabeza", model.field_3398));
        out.add("    " + part("torso ", model.field_3391));
        out.add("    " + part("brazoD", model.field_3401));
        out.add("    " + part("brazoI", model.field_27433));
        out.add("    " + part("piernD", model.field_3392));
        out.add("    " + part("piernI", model.field_3397));
        out.add("  §cLos angulos de arriba SOLO valen si los dos mirais AL MISMO JUGADOR");
        out.add("  §cy en el MISMO INSTANTE: medio segundo de diferencia ya los cambia.");
        out.add("  §7Lo que SI se puede comparar cuando quieras: las huellas §8#§7 de arriba");
        out.add("  §7y la linea de §e/hubdebug§7. Esas no dependen de la hora.");
        return out;
    }

    private static String part(String label, class_630 p) {
        // Rotations go through deg with one decimal and positions through fmt with three; the
        // scale triple is added only when a component is not exactly 1, e.g. 1, 1.2, 1 adds "esc
        // 1.000,1.200,1.000".
        return "§7" + label
                + " §fx=" + deg(p.field_3654) + " y=" + deg(p.field_3675) + " z=" + deg(p.field_3674)
                + " §7pos §f" + fmt(p.field_3657) + "," + fmt(p.field_3656) + "," + fmt(p.field_3655)
                + (p.field_37938 != 1f || p.field_37939 != 1f || p.field_37940 != 1f
                        ? " §7esc §f" + fmt(p.field_37938) + "," + fmt(p.field_37939) + "," + fmt(p.field_37940)
                        : "");
    }

    /** Forces the model to the current pose without drawing it. */
    @SuppressWarnings("unchecked")
    private static class_591<class_742> poseModel(class_742 player) {
        try {
            class_310 mc = class_310.method_1551();
            // The renderer comes from method_1561().method_3953(player); a renderer that is not a
            // class_922, or a model that is not a class_591, gives null.
            class_897<?> renderer = mc.method_1561().method_3953(player);
            if (!(renderer instanceof class_922<?, ?> living)) {
                return null;
            }
            Object raw = living.method_4038();
            if (!(raw instanceof class_591<?> m)) {
                return null;
            }
            // The unchecked cast is needed because the pattern match only proves class_591<?>, and
            // the caller reads the part fields through the typed model.
            class_591<class_742> model = (class_591<class_742>) m;

            // Every value below is interpolated with this one partial value from method_60646(),
            // so limb, age, yaw and pitch describe the same instant between ticks.
            float partial = mc.method_60646().method_60637(false);
            float limbSwing = player.field_42108.method_48572(partial);
            float limbAmount = player.field_42108.method_48570(partial);
            // age is the tick counter plus the partial fraction: 120 ticks with partial 0.25 gives
            // 120.25.
            float age = player.field_6012 + partial;
            float bodyYaw = class_3532.method_17821(partial, player.field_6220, player.field_6283);
            float headYaw = class_3532.method_17821(partial, player.field_6259, player.field_6241);
            // netHeadYaw is the head yaw relative to the body yaw, passed through
            // class_3532.method_15393 before it reaches method_17087.
            float netHeadYaw = class_3532.method_15393(headYaw - bodyYaw);
            float headPitch = class_3532.method_16439(partial, player.field_6004, player.method_36455());

            model.field_3447 = player.method_6055(partial);
            model.field_3449 = player.method_5765();
            model.field_3448 = false;
            model.field_3400 = player.method_18276();
            model.method_17087(player, limbSwing, limbAmount, age, netHeadYaw, headPitch);
            return model;
        } catch (Throwable t) {
            return null;
        }
    }

    private static String skinModel(class_742 player) {
        try {
            // Only an exact match with class_8685.class_7920.field_41122 prints slim; every other
            // value prints classic, and any exception prints "?".
            return player.method_52814().comp_1629() == class_8685.class_7920.field_41122
                    ? "slim (Alex)" : "classic (Steve)";
        } catch (Throwable t) {
            return "?";
        }
    }

    // --- Fingerprints ----------------------------------------------------------------------

    private static String registryHash() {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy makes the text independent of registry iteration order; each entry
        // writes key=model/piece, R or A, the optional L and S flags, then the float arrays and
        // optional scalars.
        for (Map.Entry<String, Armor3DModels.Entry> e : new TreeMap<>(Armor3DModels.registryView()).entrySet()) {
            Armor3DModels.Entry v = e.getValue();
            sb.append(e.getKey()).append('=').append(v.model()).append('/').append(v.piece())
                    .append(v.replace() ? 'R' : 'A')
                    .append(v.hideLayer() ? 'L' : "").append(v.hideSkin() ? 'S' : "")
                    .append(arr(v.grip())).append(arr(v.rot())).append(arr(v.handOffset()))
                    .append(v.tilt() == null ? "" : fmt(v.tilt()))
                    .append(arr(v.fpOffset())).append(arr(v.fpRot()))
                    .append(v.fpScale() == null ? "" : fmt(v.fpScale()));
            // Non-identity transforms are folded into the hash as well.
            Armor3DModels.Transform t = v.transform();
            // An identity transform adds nothing, so an entry with an explicit identity transform
            // fingerprints the same as one with no transform.
            if (t != null && !t.isIdentity()) {
                sb.append('T').append(arr(t.offset())).append(arr(t.rotation()))
                        .append(arr(t.scale())).append(arr(t.pivot()));
            }
            sb.append(';');
        }
        return hash(sb.toString());
    }

    private static String modelsHash() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Armor3DModels.Model> e : new TreeMap<>(Armor3DModels.modelsView()).entrySet()) {
            // Each model enters through its own modelHash, so this value changes whenever any
            // single model's fingerprint does.
            sb.append(e.getKey()).append('=').append(modelHash(e.getValue())).append(';');
        }
        return hash(sb.toString());
    }

    /** Fingerprint of a model's bones, sampled geometry, idle animation, offset and uv mode. */
    public static String modelHash(Armor3DModels.Model m) {
        StringBuilder sb = new StringBuilder();
        // Bone names are sorted so the text does not depend on the order of byName.
        List<String> names = new ArrayList<>(m.byName.keySet());
        Collections.sort(names);
        for (String name : names) {
            Armor3DModels.Bone b = m.byName.get(name);
            // A bone without a parent is written as "-", keeping the fields separated by '|' in
            // the same positions for every bone.
            sb.append(name).append('|').append(b.anchor).append('|').append(b.piece).append('|')
                    .append(b.parentBone == null ? "-" : b.parentBone).append('|')
                    .append(arr(b.pivot)).append(arr(b.rest)).append('|').append(b.quads.size());
            // Only the positions of the first and last quad are sampled.
            if (!b.quads.isEmpty()) {
                // Because only the first and last quads are sampled, a change to a middle quad
                // that keeps the quad count leaves the fingerprint unchanged.
                sb.append(arr(b.quads.get(0).pos()))
                        .append(arr(b.quads.get(b.quads.size() - 1).pos()));
            }
            sb.append(';');
        }
        // A model without an idle animation adds nothing here; with one, its name, length, loop
        // flag and track hash are appended.
        if (m.idle != null) {
            sb.append("anim:").append(m.idle.name()).append('|').append(fmt(m.idle.length()))
                    .append('|').append(m.idle.loop()).append('|').append(animHash(m.idle));
        }
        // arr turns a null offset into "-", so models without one still hash without failing.
        sb.append("off").append(arr(m.offset));
        sb.append("uv").append(m.uvMode);
        return hash(sb.toString());
    }

    /** Fingerprint of an animation's tracks: keyframes, parent and origin of each bone. */
    public static String animHash(EmoteAnimation anim) {
        StringBuilder sb = new StringBuilder();
        // Bone names are sorted so two clients build the same text from tracks stored in any
        // order.
        List<String> bones = new ArrayList<>(anim.bones().keySet());
        Collections.sort(bones);
        for (String bone : bones) {
            EmoteAnimation.Track t = anim.bones().get(bone);
            sb.append(bone).append('|');
            // Each keyframe list ends with '/', so rotation, position and scale stay separated
            // even when one is empty, and a key moved from rotation to position changes the text.
            frames(sb, t.rotation);
            frames(sb, t.position);
            frames(sb, t.scale);
            sb.append(t.parent == null ? "-" : t.parent).append(arr(t.origin)).append(';');
        }
        return hash(sb.toString());
    }

    private static void frames(StringBuilder sb, List<EmoteAnimation.Keyframe> list) {
        // Each keyframe is written as time,x,y,z,interp followed by a space; keys at times 0 and 1
        // give "0.000,…,… 1.000,…,… " before the closing '/'.
        for (EmoteAnimation.Keyframe k : list) {
            sb.append(fmt(k.time())).append(',').append(fmt(k.x())).append(',')
                    .append(fmt(k.y())).append(',').append(fmt(k.z())).append(',')
                    .append(k.interp()).append(' ');
        }
        sb.append('/');
    }

    private static String packsHash() {
        // The pack ids are joined in their listed order, so order is part of the fingerprint.
        return hash(String.join(",", selectedPacks()));
    }

    private static String modsHash() {
        // modIds is sorted, so the same set of mods always gives the same joined text.
        return hash(String.join(",", modIds()));
    }

    /** 32-bit FNV-1a hash of the text, as 8 hex digits. */
    public static String hash(String text) {
        // h starts at the 32-bit FNV-1a offset basis; each char is XORed in and then multiplied by
        // the FNV prime, with int overflow wrapping modulo 2^32. Chars are UTF-16 units, not UTF-8
        // bytes, so non-ASCII text hashes differently from a byte-based FNV-1a.
        int h = 0x811c9dc5;
        for (int i = 0; i < text.length(); i++) {
            h ^= text.charAt(i);
            h *= 0x01000193;
        }
        // %08x prints the int as its unsigned two's-complement value, so a negative h still gives
        // exactly 8 hex digits, zero-padded.
        return String.format(Locale.ROOT, "%08x", h);
    }

    // --- Formatting ------------------------------------------------------------------------

    private static String fmt(float v) {
        // Locale.ROOT fixes '.' as the decimal separator, so clients in comma-decimal locales
        // produce the same fingerprint text; -1f prints as "-1.000".
        return String.format(Locale.ROOT, "%.3f", v);
    }

    private static String deg(float radians) {
        // The radians are converted to degrees and printed with one decimal: 1.5708 prints as
        // "90.0".
        return String.format(Locale.ROOT, "%.1f", (float) Math.toDegrees(radians));
    }

    private static String arr(float[] values) {
        // A null array prints "-" and an empty one prints "[]"; every value is followed by a
        // comma, so {1, 2} becomes "[1.000,2.000,]".
        if (values == null) {
            return "-";
        }
        StringBuilder sb = new StringBuilder("[");
        for (float v : values) {
            sb.append(fmt(v)).append(',');
        }
        return sb.append(']').toString();
    }

    private static String read(Path path) {
        try {
            StringBuilder out = new StringBuilder();
            // \R splits on any line break; trimmed lines that are empty or start with '#' are
            // dropped, so "# signs\n-1 1 1\n" gives "-1 1 1".
            for (String line : Files.readString(path).split("\\R")) {
                String clean = line.trim();
                if (!clean.isEmpty() && !clean.startsWith("#")) {
                    out.append(clean).append(' ');
                }
            }
            return out.toString().trim();
        } catch (Exception e) {
            // Any read failure becomes the fixed word shown next to the file name.
            return "ilegible";
        }
    }

    /** The version without {@code §} codes, for when it has to be pasted somewhere else. */
    private static List<String> strip(List<String> lines) {
        // Order and count are kept; only each line's content changes.
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            out.add(strip(line));
        }
        return out;
    }

    private static String strip(String line) {
        // The regex removes each § together with the single character after it, so "§b[HubDebug]
        // §fHUELLA" becomes "[HubDebug] HUELLA"; a § at the very end of a line has nothing to pair
        // with and stays.
        return line.replaceAll("\u00A7.", "");
    }
}
