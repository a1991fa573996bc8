package com.ralverix.hubextend.emote;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Modelos-prop para emotes propios del server.
 *
 * Se cargan desde {@code config/hubextend/emotes/models/<id>.propmodel.json}
 * y se guardan comprimidos en gzip junto a un hash corto del contenido.
 */
public final class PropModelRegistry {

    private PropModelRegistry() {}

    /** Carpeta donde el usuario deja sus *.propmodel.json. */
    public static Path modelDir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("hubextend").resolve("emotes").resolve("models");
    }

    /**
     * Modelo de prop cargado.
     * @param id   nombre del archivo sin extensión, en minúsculas
     * @param hash hash corto del contenido (primeros 8 bytes del SHA-1, en hex)
     * @param gzData el .propmodel.json en gzip
     */
    public record PropModelData(String id, String hash, byte[] gzData) {}

    /**
     * The sorted map makes names() and the load log alphabetical. Keys are always lower case,
     * matching get().
     */
    private static final Map<String, PropModelData> MODELS = new TreeMap<>();

    /** Modelo por nombre (sin distinguir mayúsculas), o null. */
    @Nullable
    public static PropModelData get(String id) { return MODELS.get(id.toLowerCase(Locale.ROOT)); }

    /**
     * This is a read-only view, so it changes when load() runs again.
     */
    public static Set<String> names() { return Collections.unmodifiableSet(MODELS.keySet()); }

    /**
     * (Re)escanea la carpeta, creándola si no existe.
     * Devuelve el número de modelos cargados.
     */
    public static synchronized int load() {
        // Clearing first drops models whose files were deleted since the last scan.
        MODELS.clear();
        Path dir = modelDir();
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            EmoteRegistry.LOGGER.warn("[HubExtend] No se pudo crear {}", dir, e);
        }
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(f -> Files.isRegularFile(f) && f.getFileName().toString()
                            .toLowerCase(Locale.ROOT).endsWith(".propmodel.json"))
                    .forEach(PropModelRegistry::loadFile);
        } catch (Exception e) {
            EmoteRegistry.LOGGER.warn("[HubExtend] No se pudo listar {}", dir, e);
        }
        if (!MODELS.isEmpty()) {
            EmoteRegistry.LOGGER.info("[HubExtend] {} modelo(s)-prop cargados: {}", MODELS.size(),
                    String.join(", ", MODELS.keySet()));
        }
        return MODELS.size();
    }

    private static void loadFile(Path file) {
        try {
            String fileName = file.getFileName().toString();
            // The suffix check ignores case and its length is fixed, so "Tree.PropModel.JSON"
            // yields id "tree". Files differing only in case collide, and the last one listed
            // wins.
            String id = fileName.substring(0, fileName.length() - ".propmodel.json".length())
                    .toLowerCase(Locale.ROOT);
            byte[] raw = Files.readAllBytes(file);
            // The hash covers the raw file bytes, not the gzip output.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(raw);
            String hash = HexFormat.of().formatHex(sha, 0, 8); // 16 caracteres hex
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(raw.length / 4);
            try (GZIPOutputStream gz = new GZIPOutputStream(buffer)) {
                gz.write(raw);
            }
            // This runs after the gzip stream is closed, so the buffer holds the complete stream
            // including its trailer.
            MODELS.put(id, new PropModelData(id, hash, buffer.toByteArray()));
        } catch (Exception e) {
            // An unreadable file is skipped. The rest of the scan continues.
            EmoteRegistry.LOGGER.warn("[HubExtend] Modelo-prop ilegible {}: {}", file.getFileName(), e.getMessage());
        }
    }
}
