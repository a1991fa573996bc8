/*
 * Loads emoji images by their hex code from a cache directory or, when not cached, over HTTP, and
 * registers each as a client texture that chat rendering looks up by emoji name. init creates the
 * cache directory and queues one background job per EmojiRegistry entry on a four-thread pool.
 * Each job reads or downloads the PNG, then hands the bytes to the client thread, where the image
 * is decoded, registered and added to the name map. Until that happens, or if any step fails, get
 * returns null for that name.
 */
package com.ralverix.hubextend.client.emojis;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Loads Twemoji PNGs from the jsdelivr CDN, caches them on disk, and
 * registers each as a texture under the hubextend namespace.
 */
@Environment(EnvType.CLIENT)
public final class EmojiTextureManager {

    /** The system property hubextend.emojiCdn, when set, replaces the URL pattern (tests point it at this machine). */
    private static final String CDN = System.getProperty("hubextend.emojiCdn", "https://cdn.jsdelivr.net/gh/twitter/twemoji@latest/assets/72x72/%s.png");
    /**
     * Resolved against a path taken from the client instance when the class loads, so the client
     * must already exist before this class is first touched.
     */
    private static final Path   CACHE_DIR = class_310.method_1551().field_1697.toPath().resolve("emoji-cache");

    private static final HttpClient    HTTP     = HttpClient.newHttpClient();
    /**
     * At most four reads or downloads run at once; the other entries wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    /** name (without colons) → registered texture id. */
    private static final Map<String, class_2960> TEXTURES = new ConcurrentHashMap<>();

    /**
     * If the directory cannot be created, nothing is queued and no emoji ever loads.
     */
    public static void init() {
        try { Files.createDirectories(CACHE_DIR); } catch (IOException e) { e.printStackTrace(); return; }
        for (var e : EmojiRegistry.EMOJIS.entrySet()) {
            EXECUTOR.submit(() -> ensureLoaded(e.getKey(), e.getValue()));
        }
    }

    /**
     * hex names both the cache file and the texture id, while name is the key that get looks up.
     */
    private static void ensureLoaded(String name, String hex) {
        try {
            Path file = CACHE_DIR.resolve(hex + ".png");
            byte[] bytes;
            if (Files.exists(file)) {
                bytes = Files.readAllBytes(file);
            } else {
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(String.format(CDN, hex)))
                        .GET().build();
                HttpResponse<byte[]> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofByteArray());
                // Any status other than 200 leaves the emoji unregistered and writes nothing to
                // the cache.
                if (resp.statusCode() != 200) return;
                bytes = resp.body();
                // Writing to a temp file in the same directory and then moving it atomically means
                // the final .png path never holds a partly written file that a later run would
                // read as cached.
                Path tmp = Files.createTempFile(CACHE_DIR, hex, ".tmp");
                Files.write(tmp, bytes);
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }

            byte[] finalBytes = bytes;
            // Decoding and registering are queued on the client thread; the bytes are copied into
            // an effectively final local so the lambda can capture them.
            class_310.method_1551().execute(() -> register(name, hex, finalBytes));
        } catch (Exception ignored) {
            // network or I/O failure — the emoji stays unregistered.
        }
    }

    private static void register(String name, String hex, byte[] bytes) {
        try (InputStream in = new ByteArrayInputStream(bytes)) {
            class_1011   img     = class_1011.method_4309(in);
            class_1043   tex     = new class_1043(img);
            // The id comes from hex, so two names with the same hex share one texture.
            class_2960   id      = class_2960.method_60655("hubextend", "emoji/" + hex);
            class_310.method_1551().method_1531().method_4616(id, tex);
            // The name is added only after registration succeeds, so get never returns an id that
            // has no texture behind it.
            TEXTURES.put(name, id);
        } catch (IOException ignored) {}
    }

    /** @return the registered texture for an emoji name (without colons), or null if not loaded. */
    public static class_2960 get(String name) { return TEXTURES.get(name); }
    public static boolean isLoaded(String name) { return TEXTURES.containsKey(name); }

    private EmojiTextureManager() {}
}
