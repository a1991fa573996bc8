/*
 * Builds an in-memory catalogue of emote animations from the .bbmodel and .animation.json files in
 * the config folder, and rebuilds it from scratch on each call to load. load clears all static
 * maps, reloads prop models and the global fix config, then hands every matching file, in
 * file-name order, to loadFile. loadFile parses the file, resolves bones, sends each animation
 * down either an exact path or a legacy path of corrections, and records the animation, its source
 * file, its settings and a text card. The maps are TreeMaps keyed by animation name, so listings
 * come out sorted, and the public lookups lowercase the queried name with Locale.ROOT. Bone
 * overrides are read from a huesos subfolder, one JSON per model file, and starter templates are
 * written there.
 */
package com.ralverix.hubextend.emote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carga los .bbmodel y .animation.json de la carpeta de config y los guarda
 * indexados por nombre ordenado.
 *
 * <p>Además de cada animación se guarda de DÓNDE salió y QUÉ huesos se
 * mapearon. Con eso, /emote reload avisa de duplicados y de huesos no
 * reconocidos en vez de quedarse callado.</p>
 */
public final class EmoteRegistry {

    /**
     * Package-private logger shared by every emote-loading message, so other classes in this
     * package can log under the same name.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("hubextend-emotes");

    /**
     * Loaded animations, keyed by the name each animation reports. The TreeMap keeps names() and
     * the load summary in alphabetical order; entries are removed only by the clear in load.
     */
    private static final Map<String, EmoteAnimation> ANIMATIONS = new TreeMap<>();
    /** nombre → archivo que lo definió (para detectar duplicados). */
    private static final Map<String, String> SOURCES = new TreeMap<>();

    /**
     * Nombres que chocan con subcomandos del propio /emote; si un archivo
     * define uno con ese nombre, se ignora.
     */
    private static final java.util.Set<String> RESERVED =
            java.util.Set.of("stop", "list", "reload", "otros", "montura", "celebrar");

    /** Ajuste global leído del json general. */
    private static EmoteFixConfig fixConfig = EmoteFixConfig.DEFAULT;

    /**
     * Ajustes POR animación (ajustes/<nombre>.json). Si una animación no
     * tiene entrada, se usa el ajuste global.
     */
    private static final Map<String, EmoteFixConfig> SETTINGS = new TreeMap<>();

    /** nombre-de-archivo (de los ajustes) → nombre de la animación que lo usa. */
    private static final Map<String, String> SETTINGS_FILES = new TreeMap<>();

    /** nombre → ficha resumida (huesos, signos, duración) para /emote info. */
    private static final Map<String, String> DETAILS = new TreeMap<>();

    /** Keyframes insertados por el arreglo de caminos en la última carga. */
    private static int[] fixStats = {0};

    /**
     * No instances: all state is static and shared by every caller.
     */
    private EmoteRegistry() {
    }

    /** Carpeta donde el usuario deja sus .bbmodel / .animation.json. */
    public static Path emoteDir() {
        // Resolved on every call from the loader's config directory, giving
        // <config>/hubextend/emotes; the path is not cached here.
        return FabricLoader.getInstance().getConfigDir()
                .resolve("hubextend").resolve("emotes");
    }

    /**
     * Returns null when nothing was stored under that name. The query is lowercased with
     * Locale.ROOT so default-locale casing rules cannot change it, while keys are stored exactly
     * as an.name() returned them.
     */
    @Nullable
    public static EmoteAnimation get(String name) {
        return ANIMATIONS.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Unmodifiable view backed by the live key set: it reflects later reloads rather than being a
     * snapshot, and callers cannot add or remove names through it.
     */
    public static Set<String> names() {
        return Collections.unmodifiableSet(ANIMATIONS.keySet());
    }

    /** Ajustes que aplican a una animación: los suyos, o los globales. */
    public static EmoteFixConfig settings(String name) {
        // Falls back to the global fixConfig when the name has no entry, which includes unknown
        // names. loadFile fills SETTINGS for every non-reserved parsed animation, even one later
        // dropped as a duplicate.
        return SETTINGS.getOrDefault(name.toLowerCase(Locale.ROOT), fixConfig);
    }

    public static String source(String name) {
        // "?" marks a name with no recorded source file, for example an unknown name.
        return SOURCES.getOrDefault(name.toLowerCase(Locale.ROOT), "?");
    }

    public static String details(String name) {
        // Card text built in loadFile; "(sin ficha)" is returned for names that have no card.
        return DETAILS.getOrDefault(name.toLowerCase(Locale.ROOT), "(sin ficha)");
    }

    /** "EXACTA Blockbench 5" o "legada (orden_rotacion_mc)" para listados. */
    public static String modeLabel(EmoteAnimation animation) {
        // Reads the flag that loadFile sets through withExact(true) on the exact path.
        return animation.exact()
                ? "EXACTA Blockbench 5"
                : "legada (orden_rotacion_mc)";
    }

    /**
     * Recarga todo desde la carpeta, borrando lo cargado antes.
     *
     * @return cantidad de animaciones cargadas
     */
    public static synchronized int load() {
        // Every map is emptied first, so files deleted since the last load disappear; a failed
        // listing below therefore leaves the registry empty rather than stale.
        ANIMATIONS.clear();
        SOURCES.clear();
        SETTINGS.clear();
        SETTINGS_FILES.clear();
        DETAILS.clear();
        // Los modelos de props se recargan junto con las animaciones.
        PropModelRegistry.load();
        // The global config is reloaded before any file, because loadFile and settings() fall back
        // to fixConfig.
        fixConfig = EmoteFixConfig.load();
        // A fresh counter array is published through fixStats. loadFile, which only sees the
        // static field, adds into this same array, and the local alias is what gets reported after
        // the loop.
        int[] stats = {0};
        fixStats = stats;

        Path dir = emoteDir();
        try {
            // Creating the folder gives a first run an empty place for files. A failure is only
            // logged, and the listing below is still attempted.
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.warn("[HubExtend] No se pudo crear {}", dir, e);
        }

        // Files.list is not recursive, so the huesos subfolder and its contents are never treated
        // as emotes; try-with-resources closes the stream.
        try (Stream<Path> stream = Files.list(dir)) {
            // Sorting by the raw file name fixes the processing order, and that order decides
            // duplicates. If a.bbmodel and b.bbmodel both define wave, b comes last and normally
            // wins. The comparison is case-sensitive, so uppercase names sort first.
            stream.filter(f -> {
                        // Only regular files whose lowercased name ends in one of the two
                        // extensions pass. For example, Baile.BBMODEL is kept, while a directory
                        // named x.bbmodel is not.
                        if (!Files.isRegularFile(f)) return false;
                        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
                        return n.endsWith(".bbmodel") || n.endsWith(".animation.json");
                    })
                    .sorted(Comparator.comparing(f -> f.getFileName().toString()))
                    .forEach(EmoteRegistry::loadFile);
        } catch (IOException e) {
            LOGGER.warn("[HubExtend] No se pudo listar {}", dir, e);
        }

        // An empty registry only produces a hint in the log; the caller still gets 0 back.
        if (ANIMATIONS.isEmpty()) {
            LOGGER.warn("[HubExtend] Sin emotes: coloca archivos .bbmodel o " +
                    ".animation.json en {} y ejecuta /emote reload", dir);
        } else {
            LOGGER.info("[HubExtend] {} emote(s) cargados: {}",
                    ANIMATIONS.size(),
                    String.join(", ", ANIMATIONS.keySet()));
            // stats[0] holds what loadFile added through fixStats. Only the legacy path adds to
            // it, because the exact path never calls EmoteRotationFixer.apply.
            if (stats[0] > 0) {
                LOGGER.info("[HubExtend] Arreglo de caminos: {} keyframes " +
                                "insertados. Ajustes por animación en {}",
                        stats[0], EmoteFixConfig.settingsDir());
            }
        }
        // Counts distinct stored names after duplicates have collapsed, not files or parsed
        // animations.
        return ANIMATIONS.size();
    }

    /**
     * Handles one file completely. The catch at the end contains any failure, so one unreadable
     * file never stops load from reading the rest.
     */
    private static void loadFile(Path file) {
        try {
            String fileName = file.getFileName().toString();
            // getAsJsonObject throws when the top level is not a JSON object; that error lands in
            // the catch below, as do read and syntax errors.
            JsonObject root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();

            // Huesos: primero el mapa manual si lo hay, después autodetección.
            Map<String, String> manual = readBoneOverrides(fileName);
            // Un .animation.json ya usa nombres de hueso de Bedrock: no se mapea.
            boolean isBedrock = fileName.toLowerCase(Locale.ROOT)
                    .endsWith(".animation.json");
            // Bedrock files skip bone resolution and use NONE. For .bbmodel files, the manual
            // overrides go into EmoteBoneMapper.resolve together with the parsed root.
            EmoteBoneMapper.Mapping mapping = isBedrock
                    ? EmoteBoneMapper.NONE
                    : EmoteBoneMapper.resolve(root, manual);

            if (!isBedrock) {
                // Bone reporting, which may also write a starter overrides file, applies only to
                // .bbmodel files.
                reportBones(fileName, mapping, manual);
            }
            // Computed once per file and reused in every card built from it.
            String bonesText = isBedrock
                    ? "huesos por nombre (Bedrock)" : mappingText(mapping, manual);

            List<EmoteAnimation> parsed;
            if (isBedrock) {
                // Collects the bone names that parseBedrock leaves out, so they can be logged
                // together in a single warning.
                List<String> ignored = new java.util.ArrayList<>();
                parsed = EmoteAnimation.parseBedrock(root, manual, ignored);
                // An empty result only triggers a warning; the loop below then does nothing for
                // this file.
                if (parsed.isEmpty()) {
                    LOGGER.warn("[HubExtend] '{}' no tiene animaciones usables. " +
                            "¿Es un .animation.json de Bedrock con un objeto " +
                            "\"animations\" adentro?", fileName);
                }
                if (!ignored.isEmpty()) {
                    LOGGER.warn("[HubExtend] '{}': el modelo de jugador no " +
                            "tiene estos huesos, se ignoran: {}. Solo se " +
                            "animan head, body, right_arm, left_arm, " +
                            "right_leg, left_leg (+ root y prop). Si " +
                            "alguno de esos es en realidad un brazo o una " +
                            "pierna, renombralo dentro del json.",
                            fileName, String.join(", ", ignored));
                }
            } else {
                // Only the rename table of the mapping reaches the parser; the mapping's other
                // parts serve the log and the card.
                parsed = EmoteAnimation.parseBbmodel(root, mapping.rename());
            }

            // Each animation in a file is handled on its own. If an exception escapes midway, the
            // animations already stored from this file stay registered.
            for (EmoteAnimation an : parsed) {
                // Case-sensitive check of the parsed name against the six subcommand names; a
                // rejected animation leaves no entry in any map.
                if (RESERVED.contains(an.name())) {
                    LOGGER.warn("[HubExtend] Emote '{}' ignorado: nombre " +
                            "reservado del comando /emote", an.name());
                    continue;
                }

                // Settings are recorded before the exact/legacy split and before duplicate
                // handling, so even an animation later discarded keeps its entry in SETTINGS.
                EmoteFixConfig settings = EmoteFixConfig.forAnimation(an.name(), fixConfig);
                SETTINGS.put(an.name(), settings);
                // Derives the settings file stem: the name is lowercased, then any character
                // outside a-z, 0-9, underscore, dot and hyphen becomes an underscore. "Baile Dos"
                // and "baile_dos" both yield baile_dos, which is the clash reported just below.
                String settingsFile = an.name().toLowerCase(Locale.ROOT)
                        .replaceAll("[^a-z0-9_.-]", "_");
                // putIfAbsent keeps the first owner. When the same name comes back, for example
                // from a second file, putIfAbsent returns that same name, so it is not reported as
                // a clash.
                String owner = SETTINGS_FILES.putIfAbsent(settingsFile, an.name());
                if (owner != null && !owner.equals(an.name())) {
                    LOGGER.warn("[HubExtend] '{}' y '{}' comparten el archivo " +
                                    "de ajustes '{}.json': lo que cambies afecta " +
                                    "a las dos. Renombra una dentro del bbmodel.",
                            owner, an.name(), settingsFile);
                }

                // Con marcador exact/camera (o blockbench_exacto en ajustes)
                // se muestra EXACTA como Blockbench 5: sin orden_rotacion_mc,
                // sin suavizado y sin límite de torsión de miembros.
                boolean exactMarker = an.hasExactMarker();
                // Both markers reach exactFor as one combined boolean; how a blockbench_exacto
                // value in the settings overrides it is decided inside exactFor.
                boolean exact = settings.exactFor(
                        an.hasCameraMarker() || exactMarker);

                String releasedNote = "";
                // Exact path: format conversion, mirroring, limb adjustment, flat pivot alignment
                // and release run here. The legacy twist limit, rotation-order fix and path fix
                // are skipped.
                if (exact) {
                    an.withExact(true);
                    // Los .bbmodel anteriores a Blockbench 5 se pasan a la
                    // convención de Blockbench 5. Both flags are read before the
                    // conversions clear them, for the details card below.
                    boolean legacy = an.legacyKeyframes();
                    if (legacy) {
                        an.toBlockbench5();
                        LOGGER.info("[HubExtend] '{}': .bbmodel de Blockbench " +
                                        "< 5.0: keyframes pasados a la " +
                                        "convención de Blockbench 5 (X de " +
                                        "posición y X/Y de rotación invertidos).",
                                an.name());
                    }
                    // Rig espejado (brazo derecho en X negativa de Blockbench):
                    // se refleja en X.
                    boolean mirrored = an.looksMirrored();
                    if (mirrored) {
                        an.mirrorX();
                        LOGGER.info("[HubExtend] '{}': el rig está ESPEJADO " +
                                        "(brazo derecho en X negativa de " +
                                        "Blockbench): se refleja en X para " +
                                        "que derecha sea derecha.",
                                an.name());
                    }
                    // Grupos que NO son parte del jugador: no se dibujan,
                    // solo encadenan a los miembros.
                    List<String> extras = new java.util.ArrayList<>();
                    // A bone counts as an extra when it is not a player slot, not a marker, not
                    // root, and not prefixed fx_ or prop. For example, a group named Cape is
                    // listed, while prop_sword is not.
                    for (String bone : an.bones().keySet()) {
                        if (!EmoteBoneMapper.SLOTS.contains(bone)
                                && !EmoteBoneMapper.isMarker(bone)
                                && !bone.equals("root")
                                && !bone.startsWith("fx_")
                                && !bone.startsWith("prop")) {
                            extras.add(bone);
                        }
                    }
                    // The log line is suppressed for camera-marker animations, but the card below
                    // still lists their extras.
                    if (!extras.isEmpty() && !an.hasCameraMarker()) {
                        LOGGER.info("[HubExtend] '{}': grupos que NO son " +
                                "parte del jugador (no se dibujan; si " +
                                "alguno es un brazo/pierna, renómbralo): {}",
                                an.name(), extras);
                    }
                    // ajuste_miembros definido en los ajustes de la animación.
                    List<String> adjustedExact = EmoteOrderFix.adjustLimbs(
                            an.bones(), settings.limbAdjust());
                    // adjustLimbs returns one description per change. An empty list means nothing
                    // was applied, so nothing is logged or added to the card.
                    if (!adjustedExact.isEmpty()) {
                        LOGGER.info("[HubExtend] '{}': ajuste_miembros " +
                                "aplicado -> {}",
                                an.name(), String.join("; ", adjustedExact));
                    }

                    // Alinea los pivotes de miembros sueltos con los del jugador.
                    float movedExact =
                            com.ralverix.hubextend.emote.EmoteOrderFix
                                    .alignFlatPivots(an.bones());
                    // Shifts of 0.05 px or less are neither logged nor added to the card; the card
                    // repeats this same threshold.
                    if (movedExact > 0.05f) {
                        LOGGER.info("[HubExtend] '{}': pivotes de miembros " +
                                        "sueltos corridos hasta {} px al del " +
                                        "jugador (compensado en posición).",
                                an.name(),
                                String.format("%.2f", movedExact));
                    }

                    // Hands come from the settings on both paths; later uses check an.hands() for
                    // null before calling describe.
                    an.withHands(settings.hands());
                    // Con marcador camera no se sueltan huesos a vanilla.
                    if (!an.hasCameraMarker()) {
                        // This call passes true as an extra argument, unlike the legacy call. Its
                        // result is kept in releasedNote so the card, built later, can include it.
                        List<String> releasedExact =
                                com.ralverix.hubextend.emote.EmoteRotationFixer
                                        .release(an.bones(),
                                                settings, true);
                        if (!releasedExact.isEmpty()) {
                            LOGGER.info("[HubExtend] '{}': {} lo mueve " +
                                            "Minecraft, no el emote " +
                                            "(huesos_a_vanilla / " +
                                            "soltar_huesos_quietos en " +
                                            "ajustes/{}.json)",
                                    an.name(),
                                    String.join(", ", releasedExact),
                                    settingsFile);
                            releasedNote
                                    = "§ehuesos sueltos a vanilla:§r "
                                    + String.join(", ", releasedExact) + "\n";
                        }
                    }

                    // Reason precedence: any blockbench_exacto value in the settings first, then
                    // the exact marker, and otherwise the camera text.
                    String why = settings.blockbenchExact() != null
                            ? "blockbench_exacto en ajustes"
                            : exactMarker
                            ? "trae marcador exact"
                            : "trae marcador camera";
                    LOGGER.info("[HubExtend] '{}': EXACTA como Blockbench 5 " +
                            "({}): sin orden_rotacion_mc, sin suavizado, sin " +
                            "torsión; /emotesignos no le afecta.", an.name(), why);

                    // The card uses Minecraft § formatting codes, each reset with §r. The duration
                    // is formatted with %.2f in the default locale, so 1.5 prints as 1.50, or 1,50
                    // where the locale uses a comma.
                    StringBuilder ficha = new StringBuilder();
                    ficha.append("§aEXACTA Blockbench 5§r (").append(why)
                            .append(")\n")
                            .append("archivo: ").append(file.getFileName())
                            .append("\n")
                            .append("formato: ").append(legacy
                                    ? "Blockbench < 5 (convertido)"
                                    : "Blockbench 5").append(
                                    mirrored ? ", rig espejado (reflejado en X)" : "")
                            .append("\n")
                            .append("huesos: ").append(bonesText).append("\n")
                            .append("extras (no se dibujan, solo encadenan): ")
                            .append(extras.isEmpty()
                                    ? "ninguno" : String.join(", ", extras))
                            .append("\n")
                            .append("duracion: ").append(String.format("%.2f",
                                    an.length())).append(" s")
                            .append(an.loop() ? " en bucle" : "").append("\n");
                    if (!adjustedExact.isEmpty()) {
                        ficha.append("§eajuste_miembros:§r ").append(
                                String.join("; ", adjustedExact)).append("\n");
                    }
                    if (movedExact > 0.05f) {
                        ficha.append("pivotes sueltos corridos hasta ").append(
                                        String.format("%.2f", movedExact))
                                .append(" px\n");
                    }
                    if (an.hands() != null) {
                        ficha.append("items_en_mano: ").append(
                                an.hands().describe()).append("\n");
                    }
                    ficha.append(releasedNote);
                    DETAILS.put(an.name(), ficha.toString());

                    // An exact animation always replaces whatever is already stored under its
                    // name, exact or legacy; the warning fires only when the previous source is a
                    // different file.
                    String previousExact = SOURCES.get(an.name());
                    if (previousExact != null
                            && !previousExact.equals(file.getFileName().toString())) {
                        LOGGER.warn("[HubExtend] ¡OJO! La animación '{}' está " +
                                        "en DOS archivos: '{}' y '{}'. Se usa '{}'. " +
                                        "Borra el que no quieras o renombra la " +
                                        "animación dentro del bbmodel.",
                                an.name(), previousExact, file.getFileName(),
                                file.getFileName());
                    }
                    SOURCES.put(an.name(), file.getFileName().toString());
                    ANIMATIONS.put(an.name(), an);
                    // Skips all legacy corrections; the exact entry has already been stored at
                    // this point.
                    continue;
                }

                // Acota la torsión de los miembros sobre su propio eje
                // (max_torsion_miembros).
                float twist = EmoteOrderFix.limitTwist(
                        an.bones(), settings.maxLimbTwist());
                // Logged only when the twist exceeds 60° and maxLimbTwist is negative. For
                // example, a twist of 75.4 with a limit of -1 prints as 75°, while any
                // non-negative limit hides the hint.
                if (twist > 60f && settings.maxLimbTwist() < 0f) {
                    LOGGER.info("[HubExtend] '{}': algún miembro llega a " +
                                    "{}° de TORSIÓN sobre su propio eje. El " +
                                    "brazo del jugador es una caja lisa: esa " +
                                    "torsión no orienta ninguna mano, pero se " +
                                    "ve — el miembro parece puesto del revés. " +
                                    "Prueba \"max_torsion_miembros\": 25 en " +
                                    "ajustes/{}.json",
                            an.name(), String.format("%.0f", twist),
                            settingsFile);
                }

                // ajuste_miembros definido en los ajustes de la animación.
                List<String> adjusted =
                        EmoteOrderFix.adjustLimbs(an.bones(),
                                settings.limbAdjust());
                // One log line lists every adjustment, joined with "; ".
                if (!adjusted.isEmpty()) {
                    LOGGER.info("[HubExtend] '{}': ajuste_miembros aplicado " +
                                    "-> {}",
                            an.name(), String.join("; ", adjusted));
                }

                an.withHands(settings.hands());
                // Unlike the exact path, the legacy path logs the hands here as well as putting
                // them on the card.
                if (an.hands() != null) {
                    LOGGER.info("[HubExtend] '{}': items_en_mano -> {}",
                            an.name(), an.hands().describe());
                }

                // orderFixed chooses this block and is also passed to EmoteRotationFixer.apply
                // below.
                boolean orderFixed = settings.fixRotationOrder();
                if (orderFixed) {
                    // Antes de adaptar el orden se alinean los pivotes con
                    // los del jugador.
                    float moved = EmoteOrderFix.alignPivots(an.bones());
                    if (moved > 0.05f) {
                        LOGGER.info("[HubExtend] '{}': los pivotes del " +
                                        "modelo no son los del jugador; se " +
                                        "corrigen hasta {} px para que el " +
                                        "miembro gire donde dice el archivo.",
                                an.name(),
                                String.format("%.2f", moved));
                    }
                    // apply receives the loop flag and returns a residual deviation, logged in
                    // degrees with one decimal; only values above 2° are warned about.
                    float residual = EmoteOrderFix.apply(an.bones(), an.loop());
                    if (residual > 2f) {
                        LOGGER.warn("[HubExtend] '{}': tras adaptar el " +
                                        "orden de rotación queda un desvío de " +
                                        "{}° en algún tramo (poses muy " +
                                        "cerradas). Si se ve mal, prueba " +
                                        "\"orden_rotacion_mc\": false en " +
                                        "ajustes/{}.json",
                                an.name(), String.format("%.1f", residual),
                                settingsFile);
                    }
                }

                // Se sueltan a vanilla los huesos indicados en los ajustes,
                // antes del arreglo de caminos.
                List<String> released =
                        com.ralverix.hubextend.emote.EmoteRotationFixer
                                .release(an.bones(), settings);
                // Released bones are reported by name together with the settings file the user
                // would edit.
                if (!released.isEmpty()) {
                    LOGGER.info("[HubExtend] '{}': {} lo mueve Minecraft, " +
                                    "no el emote (huesos_a_vanilla / " +
                                    "soltar_huesos_quietos en ajustes/{}.json)",
                            an.name(), String.join(", ", released),
                            settingsFile);
                }

                // Arreglo de caminos: suma los keyframes insertados.
                fixStats[0] += EmoteRotationFixer.apply(an.bones(),
                        settings, orderFixed);

                // Avisa de miembros que la animación deja quietos en una
                // pose cerrada.
                List<String> frozen =
                        EmoteRotationFixer.reportFrozen(an.bones());
                // The suggested huesos_a_vanilla value is the text before the first space of the
                // first frozen entry; an entry "right_arm quieto" would suggest right_arm.
                if (!frozen.isEmpty()) {
                    LOGGER.info("[HubExtend] '{}': {} — la animación lo " +
                                    "deja quieto en una pose cerrada " +
                                    "(suele ser porque el modelo sujeta " +
                                    "algo ahí). En el jugador se verá " +
                                    "tieso. Si prefieres que lo mueva " +
                                    "Minecraft, pon \"huesos_a_vanilla\": " +
                                    "[\"{}\"] en ajustes/{}.json",
                            an.name(), String.join(", ", frozen),
                            frozen.get(0).split(" ")[0],
                            settingsFile);
                }

                // Legacy duplicate rule: when the name came from another file, a stored exact
                // animation is kept and this one dropped; otherwise this later file replaces the
                // earlier one.
                String previous = SOURCES.get(an.name());
                if (previous != null
                        && !previous.equals(file.getFileName().toString())) {
                    EmoteAnimation existing = ANIMATIONS.get(an.name());
                    boolean existingExact = existing != null && existing.exact();
                    if (existingExact) {
                        // Una EXACTA ya cargada gana a una legada.
                        LOGGER.warn("[HubExtend] ¡OJO! La animación '{}' está " +
                                        "en DOS archivos: '{}' (EXACTA, con " +
                                        "marcador) y '{}' (legada). Se " +
                                        "mantiene la EXACTA de '{}'. Borra " +
                                        "el archivo viejo para que no " +
                                        "confunda.",
                                an.name(), previous, file.getFileName(),
                                previous);
                        // Skips storing only: SETTINGS and SETTINGS_FILES already hold the entries
                        // made above for this animation.
                        continue;
                    }
                    LOGGER.warn("[HubExtend] ¡OJO! La animación '{}' está " +
                                    "en DOS archivos: '{}' y '{}'. Se usa '{}'. " +
                                    "Borra el que no quieras o renombra la " +
                                    "animación dentro del bbmodel.",
                            an.name(), previous, file.getFileName(),
                            file.getFileName());
                }

                StringBuilder ficha = new StringBuilder();
                ficha.append("§6legada§r (orden_rotacion_mc ")
                        .append(orderFixed ? "activo" : "apagado")
                        .append(", signos de /emotesignos)");
                // A configured blockbench_exacto value takes priority as the reason. A Bedrock
                // file with no such value gets no reason suffix.
                if (settings.blockbenchExact() != null) {
                    ficha.append(" — blockbench_exacto: false en ajustes");
                } else if (!isBedrock) {
                    ficha.append(" — sin marcador exact/camera");
                }
                ficha.append("\n")
                        .append("archivo: ").append(file.getFileName())
                        .append("\n")
                        .append("huesos: ").append(bonesText).append("\n")
                        .append("duracion: ").append(String.format("%.2f",
                                an.length())).append(" s")
                        .append(an.loop() ? " en bucle" : "").append("\n");
                // Same condition as the twist log above, so the card and the log agree.
                if (twist > 60f && settings.maxLimbTwist() < 0f) {
                    ficha.append("torsion de miembro hasta ")
                            .append(String.format("%.0f", twist)).append("°\n");
                }
                if (!adjusted.isEmpty()) {
                    ficha.append("§eajuste_miembros:§r ").append(
                            String.join("; ", adjusted)).append("\n");
                }
                if (!released.isEmpty()) {
                    ficha.append("§ehuesos sueltos a vanilla:§r ").append(
                            String.join(", ", released)).append("\n");
                }
                if (!frozen.isEmpty()) {
                    ficha.append("quietos en pose cerrada: ").append(
                            String.join(", ", frozen)).append("\n");
                }
                if (an.hands() != null) {
                    ficha.append("items_en_mano: ").append(
                            an.hands().describe()).append("\n");
                }
                // Card, source and animation are written together only after every check has
                // passed; a same-named animation from the same file is simply overwritten.
                DETAILS.put(an.name(), ficha.toString());
                SOURCES.put(an.name(), file.getFileName().toString());
                ANIMATIONS.put(an.name(), an);
            }
        } catch (Exception e) {
            LOGGER.warn("[HubExtend] Emote ilegible {}: {}",
                    file.getFileName(), e.getMessage());
        }
    }

    // --- Mapa manual de huesos por animación ---------------------------

    public static Path bonesDir() {
        return emoteDir().resolve("huesos");
    }

    /**
     * Applies the same sanitising as the settings stem and appends .json, so "Baile Final.bbmodel"
     * becomes baile_final.bbmodel.json. "a b.bbmodel" and "a_b.bbmodel" therefore share one
     * overrides file.
     */
    private static String bonesFileName(String fileName) {
        return fileName.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_.-]", "_") + ".json";
    }

    /** Lee <config>/hubextend/emotes/huesos/<archivo>.json si existe. */
    private static Map<String, String> readBoneOverrides(String fileName) {
        // A missing file is the normal case and yields an empty immutable map.
        Path path = bonesDir().resolve(bonesFileName(fileName));
        if (!Files.exists(path)) {
            return Map.of();
        }
        try {
            JsonObject json = JsonParser.parseString(
                    Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // LinkedHashMap keeps the key order of the JSON file.
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : json.keySet()) {
                // "_ayuda" y similares son notas, no asignaciones.
                if (key.startsWith("_")) continue;

                JsonElement value = json.get(key);
                // Arrays, objects and JSON null are skipped; other primitives such as numbers are
                // read in their string form.
                if (value == null || !value.isJsonPrimitive()) continue;
                String name = value.getAsString().trim();
                // Blank values mean automatic detection and are dropped; the empty strings in the
                // generated template rely on this.
                if (!name.isEmpty()) {
                    map.put(key, name);
                }
            }
            return map;
        } catch (Exception e) {
            LOGGER.warn("[HubExtend] Mapa de huesos ilegible {}: {}",
                    path.getFileName(), e.getMessage());
            return Map.of();
        }
    }

    /** Una línea con todo lo mapeado, para la ficha de la animación. */
    private static String mappingText(EmoteBoneMapper.Mapping mapping, Map<String, String> manual) {
        StringBuilder text = new StringBuilder();
        // Walks SLOTS in its fixed order, so the output follows the slot list rather than the
        // file. For example, head chosen as Cabeza by method m gives "head=Cabeza (m)", and "?"
        // stands in when no method is recorded.
        for (String slot : EmoteBoneMapper.SLOTS) {
            String group = mapping.chosen().get(slot);
            if (group == null) continue;
            if (text.length() > 0) text.append(", ");
            text.append(slot).append('=').append(group)
                    .append(" (").append(mapping.how().getOrDefault(slot, "?"))
                    .append(')');
        }
        // Unidentified slots are appended in red, after a semicolon only when something was chosen
        // before them.
        if (!mapping.missing().isEmpty()) {
            text.append(text.length() > 0 ? "; " : "")
                    .append("§cSIN identificar: ")
                    .append(String.join(", ", mapping.missing())).append("§r");
        }
        if (!manual.isEmpty()) {
            text.append(" [huesos/<archivo>.json]");
        }
        // Only an empty builder yields the fallback; a manual map alone still produces the bracket
        // note.
        return text.length() == 0 ? "ninguno reconocido" : text.toString();
    }

    /** Loguea qué se resolvió y, si no hay mapa manual, deja el json base para llenar. */
    private static void reportBones(String fileName, EmoteBoneMapper.Mapping mapping,
                                    Map<String, String> manual) {
        StringBuilder detected = new StringBuilder();
        // Same slot=group (how) format as mappingText, logged without colour codes.
        for (String slot : EmoteBoneMapper.SLOTS) {
            String group = mapping.chosen().get(slot);
            if (group == null) continue;
            if (detected.length() > 0) detected.append(", ");
            detected.append(slot).append('=').append(group)
                    .append(" (").append(mapping.how().getOrDefault(slot, "?"))
                    .append(')');
        }
        if (detected.length() > 0) {
            LOGGER.info("[HubExtend] '{}': huesos -> {}", fileName, detected);
        }

        // The warning gives the exact overrides path the user should edit.
        if (!mapping.missing().isEmpty()) {
            LOGGER.warn("[HubExtend] '{}': NO se pudo identificar {}. Esas " +
                            "partes no se van a mover. Poné el nombre del " +
                            "grupo en {}",
                    fileName, String.join(", ", mapping.missing()),
                    bonesDir().resolve(bonesFileName(fileName)));
        }

        // Deja un json base con lo detectado si no existe, para que el
        // usuario solo complete lo que falte. Si ya existe, no se toca.
        if (!manual.isEmpty()) return;
        Path path = bonesDir().resolve(bonesFileName(fileName));
        // Also returns when the file exists but held no usable entries, so a file the user has
        // edited is never overwritten.
        if (Files.exists(path)) return;

        try {
            Files.createDirectories(bonesDir());
            StringBuilder json = new StringBuilder();
            json.append("{\n");
            json.append("  \"_ayuda\": \"Parte del jugador -> nombre del grupo del bbmodel. ")
                    .append("Vacio = detectar solo. Se aplica al recargar con /emote reload.\",\n");
            // Every slot is written, with an empty string for unresolved ones, so the user sees
            // every key that can be filled.
            for (int i = 0; i < EmoteBoneMapper.SLOTS.size(); i++) {
                String slot = EmoteBoneMapper.SLOTS.get(i);
                String group = mapping.chosen().getOrDefault(slot, "");
                // Backslashes are escaped before quotes; in the other order, the backslashes added
                // for quotes would be doubled again.
                json.append("  \"").append(slot).append("\": \"")
                        .append(group.replace("\\", "\\\\").replace("\"", "\\\""))
                        .append('"');
                // A comma follows each slot except the last, which keeps the JSON valid; the
                // _ayuda line always ends with a comma.
                json.append(i + 1 < EmoteBoneMapper.SLOTS.size() ? ",\n" : "\n");
            }
            json.append("}\n");
            Files.writeString(path, json.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A write failure is only logged; the mapping already resolved for this file is still
            // used.
            LOGGER.warn("[HubExtend] No se pudo escribir {}: {}", path, e.getMessage());
        }
    }
}
