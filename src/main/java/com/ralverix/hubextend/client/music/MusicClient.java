package com.ralverix.hubextend.client.music;

import com.ralverix.hubextend.packets.music.MusicPackets;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1101;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5862;

/**
 * Cliente de la música del servidor: recibe la lista de pistas, las baja (de su
 * URL o del servidor por trozos) a la carpeta <game>/hubextend/music y las toca
 * en streaming con fade de entrada y salida. /musica muestra el estado.
 */
@Environment(EnvType.CLIENT)
public final class MusicClient {
    // prefijo de la ruta de sonido de las pistas (hubextend:hubmusic/<clave>)
    public static final String PREFIX = "hubmusic/";

    // id -> datos de pista por id lógico
    private static final Map<String, Entry> manifest = new HashMap<>();
    // pistas siendo bajadas/copiadas
    private static final Set<String> downloading = ConcurrentHashMap.newKeySet();
    // pistas que fallaron (para no reintentar en bucle)
    private static final Set<String> failed = new HashSet<>();
    /**
     * Id of the track the server wants; an empty string means silence.
     */
    private static String want = "";
    private static float wantVolume = 1f;
    private static int wantFade = 2000;
    private static Track current;
    // cliente HTTP para las bajadas desde URL
    private static HttpClient http;
    // por qué falló cada pista (se muestra en /musica)
    private static final Map<String, String> lastError = new ConcurrentHashMap<>();

    private MusicClient() {}

    public static void register() {
        MusicPackets.registerTypes();

        // Packets are handled on the client thread. Exceptions are logged so a bad packet does not
        // break the receiver.
        ClientPlayNetworking.registerGlobalReceiver(MusicPackets.S2C.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            try { apply(payload); } catch (Throwable t) { System.err.println("[HubExtend] música: " + t); }
        }));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> tick());

        ClientCommandRegistrationCallback.EVENT.register((d, ra) -> d.register(ClientCommandManager.literal("musica")
                .executes(ctx -> {
                    ctx.getSource().sendFeedback(class_2561.method_43470(status()));
                    return 1;
                })));

        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> mc.execute(() -> {
            stopNow();
            manifest.clear();
            failed.clear();
            downloading.clear();
            got.clear();
            lastPos.clear();
            want = "";
        }));
    }

    /** True mientras se esté tocando una pista del servidor (sin contar la que se está apagando). */
    public static boolean active() {
        return current != null && !current.method_4793() && !current.fadingOut;
    }

    // Carpeta de caché local de música: <game_dir>/hubextend/music.
    public static Path dir() {
        return FabricLoader.getInstance().getGameDir().resolve("hubextend").resolve("music");
    }

    /** Archivo de una pista por su sha1 en la carpeta de caché (null si el sha1 no es válido). */
    public static Path fileOf(String sha1) {
        // Only exactly 40 lowercase hex characters are accepted; uppercase gives null.
        if (sha1 == null || !sha1.matches("[0-9a-f]{40}")) return null;
        return dir().resolve(sha1 + ".ogg");
    }

    private static void log(String s) {
        System.out.println("[HubExtend] música: " + s);
    }

    /** Muestra (en la barra de acción) el progreso de descarga de una pista. */
    private static void bar(String s) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(s), true);
    }

    private static String status() {
        StringBuilder sb = new StringBuilder("§6♪ Música del servidor §7(carpeta: " + dir() + ")");
        if (manifest.isEmpty()) sb.append("\n §cEl servidor no mandó ninguna canción (¿HubExtend del servidor sin actualizar?).");
        for (Entry e : manifest.values()) {
            String st = ready(e) ? "§alista" : downloading.contains(e.id) ? "§ebajando " + progress(e)
                    : failed.contains(e.id) ? "§cfalló" : "§7sin bajar";
            sb.append("\n §8• §f").append(e.id).append(" ").append(st);
            String err = lastError.get(e.id);
            if (err != null && !ready(e)) sb.append(" §8(").append(err).append(")");
        }
        sb.append("\n §7Pedida: §f").append(want.isEmpty() ? "-" : want)
                .append(" §7· sonando: §f").append(current == null ? "-"
                        : current.id + (current.fadingOut ? " (saliendo)" : "") + " · " + (current.position() / 1000) + "s")
                .append(current != null && !class_310.method_1551().method_1483().method_4877(current) ? " §c(el motor no la tiene)" : "");
        sb.append("\n §7Volumen Música: §f").append(Math.round(class_310.method_1551().field_1690.method_1630(class_3419.field_15253) * 100)).append("%");
        return sb.toString();
    }

    /** Progreso de descarga de una pista desde el servidor (0-100%). */
    private static String progress(Entry e) {
        Long g = got.get(e.id);
        // Multiplies before dividing so integer division does not give 0. Example: 5242880 of
        // 10485760 is 50%. Gives an empty string when the size is unknown.
        return g != null && e.size > 0 ? (int) (g * 100 / e.size) + "%" : "";
    }

    private static void apply(MusicPackets.S2C p) {
        switch (p.op()) {
            case 1 -> {
                // Op 1 replaces the whole list, and clearing failed lets earlier failures be
                // retried.
                manifest.clear();
                failed.clear();
                got.clear();
                for (String line : p.list()) {
                    // The limit of 7 keeps any '|' inside the URL as part of the last field. Lines
                    // with fewer fields are skipped. If size fails to parse, volume is not parsed
                    // either and both keep their defaults (0 and 1).
                    String[] f = line.split("\\|", 7); // id|sha1|tamaño|volumen|bucle|loopStartMs|url (url vacía = fallback)
                    if (f.length < 7) continue;
                    Entry e = new Entry();
                    e.id = f[0]; e.sha1 = f[1];
                    try { e.size = Long.parseLong(f[2]); e.volume = Float.parseFloat(f[3]); } catch (NumberFormatException ignored) {}
                    e.loop = "1".equals(f[4]);
                    try { e.loopStartMs = Long.parseLong(f[5]); } catch (NumberFormatException ignored) {}
                    e.url = f[6];
                    manifest.put(e.id, e);
                }
                downloading.retainAll(manifest.keySet());
                log("" + manifest.size() + " canción(es) en el servidor " + manifest.keySet());
                // a == 1: bajar todas las pistas de entrada.
                if (p.a() == 1) for (Entry e : manifest.values()) ensure(e);
                // Si la que estaba sonando ya no figura en la lista del servidor, apagarla.
                if (current != null && !manifest.containsKey(current.id)) fadeOut(1000);
            }
            case 2 -> chunk(p);
            case 3 -> {
                want = p.id();
                log("el servidor pide " + want + (manifest.containsKey(want) ? "" : " (¡no está en la lista que mandó!)"));
                // A volume of 0 or less means full volume (1).
                wantVolume = p.volume() <= 0f ? 1f : p.volume();
                wantFade = (int) p.a();
                Entry e = manifest.get(want);
                if (e == null) return;
                // Asking for the track that is already playing, and not fading, does not restart
                // it.
                if (current != null && current.id.equals(want) && !current.fadingOut) return;
                if (ready(e)) {
                    start(e);
                } else {
                    // Cambio de canción con la nueva sin bajar: callar lo viejo ya; si por
                    // un momento no suena nada es mejor que un loop equivocado mucho rato.
                    if (current != null) {
                        // Saves the position before fading, so start() can resume from there.
                        if (!current.fadingOut) lastPos.put(current.id, new long[] { current.position(), System.currentTimeMillis() });
                        current.fadeOut(wantFade);
                    }
                    ensure(e);
                }
            }
            case 4 -> {
                // Silencio pedido: guardar por dónde iba y apagar con fade.
                want = "";
                if (current != null && !current.fadingOut) lastPos.put(current.id, new long[] { current.position(), System.currentTimeMillis() });
                fadeOut((int) p.a());
            }
            case 5 -> {
                // el servidor no tiene el archivo: desistir de esa pista
                downloading.remove(p.id());
                failed.add(p.id());
                lastError.put(p.id(), "el servidor no tiene el archivo");
                log(p.id() + ": el servidor no tiene el archivo");
            }
            default -> { }
        }
    }

    // ---- cache en disco ----

    private static boolean ready(Entry e) {
        Path f = local(e);
        // A size of 0 or less (unknown) means any existing file counts as ready.
        try { return f != null && Files.isRegularFile(f) && (e.size <= 0 || Files.size(f) == e.size); } catch (Exception x) { return false; }
    }

    /** Archivo local de la pista: por hash si viene del servidor, por id si es fallback. */
    private static Path local(Entry e) {
        // Without a sha1, the file name comes from the id, keeping only a-z, 0-9, '_' and '-'. For
        // example "hub-1" becomes url_hub-1.ogg. pathFor accepts at most 48 such characters.
        if (!e.sha1.isEmpty()) return fileOf(e.sha1);
        String safe = e.id.replaceAll("[^a-z0-9_\\-]", "");
        if (safe.length() > 48) safe = safe.substring(0, 48);
        return safe.isEmpty() ? null : dir().resolve("url_" + safe + ".ogg");
    }

    // ---- descarga: URL primero, servidor como fallback ----

    private static void ensure(Entry e) {
        // These guards prevent duplicate downloads. A failed track stays failed until the next
        // list arrives.
        if (ready(e) || downloading.contains(e.id) || failed.contains(e.id)) return;
        downloading.add(e.id);
        if (!e.url.isEmpty()) {
            // The download runs off the client thread, and its result is handled back on the
            // client thread through execute.
            Thread t = new Thread(() -> {
                boolean ok = fromUrl(e);
                class_310.method_1551().execute(() -> {
                    if (ok) done(e);
                    else if (!e.sha1.isEmpty() && e.size > 0) request(e); // fallback: pedirla por red al servidor
                    else { downloading.remove(e.id); failed.add(e.id); }
                });
            }, "HubExtend music download");
            t.setDaemon(true);
            t.start();
        } else {
            request(e);
        }
    }

    private static void request(Entry e) {
        log("pidiendo " + e.id + " al servidor (" + (e.size / 1024) + " KB)");
        try {
            // canSend is false when the server did not register the music channel.
            if (ClientPlayNetworking.canSend(MusicPackets.C2S.TYPE)) {
                ClientPlayNetworking.send(new MusicPackets.C2S(1, e.id));
            } else {
                downloading.remove(e.id);
                lastError.put(e.id, "el servidor no acepta pedidos de música");
                log("el servidor no acepta pedidos de música (¿HubExtend del servidor sin actualizar?)");
            }
        } catch (Throwable t) { downloading.remove(e.id); }
    }

    /** Baja la pista desde su URL, verifica sha1 y el tamaño máximo. Va a un .part para no dejar archivos a medias. */
    private static boolean fromUrl(Entry e) {
        Path out = local(e);
        if (out == null) return false;
        Path part = out.resolveSibling(out.getFileName() + ".part");
        try {
            Files.createDirectories(dir());
            // Built lazily on first use and then shared by all later downloads.
            if (http == null) http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(java.time.Duration.ofSeconds(10)).build();
            HttpRequest req = HttpRequest.newBuilder(URI.create(e.url)).timeout(java.time.Duration.ofSeconds(120)).GET().build();
            HttpResponse<InputStream> res = http.send(req, HttpResponse.BodyHandlers.ofInputStream());
            // Any non-2xx status counts as failure.
            if (res.statusCode() / 100 != 2) { res.body().close(); return false; }
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            // The limit is 200 MiB = 209715200 bytes, the same cap chunk() applies to server
            // transfers.
            long total = 0, max = 200L * 1024 * 1024;
            try (InputStream in = res.body(); OutputStream os = Files.newOutputStream(part)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    total += n;
                    if (total > max) return false;
                    md.update(buf, 0, n);
                    os.write(buf, 0, n);
                }
            }
            String actualSha1 = java.util.HexFormat.of().formatHex(md.digest());
            // Without a sha1 from the server, the download is accepted unchecked.
            if (!e.sha1.isEmpty() && !e.sha1.equals(actualSha1)) {
                System.err.println("[HubExtend] música: " + e.id + " bajada de su url no coincide con la del servidor: se pide al servidor.");
                Files.deleteIfExists(part);
                return false;
            }
            // The .part sits in the same folder, and the atomic move means a reader never sees a
            // half-written .ogg.
            Files.move(part, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // Records the size for URL-only tracks, so later ready() checks also compare the size.
            if (e.size <= 0) e.size = total;
            return true;
        } catch (Exception ex) {
            System.err.println("[HubExtend] música: no se pudo bajar " + e.id + " de " + e.url + ": " + ex.getMessage());
            try { Files.deleteIfExists(part); } catch (Exception ignored) {}
            return false;
        }
    }

    // progreso de descarga por pista (bytes recibidos desde el servidor)
    private static final Map<String, Long> got = new ConcurrentHashMap<>();

    private static void chunk(MusicPackets.S2C p) {
        Entry e = manifest.get(p.id());
        if (e == null || !e.sha1.equals(p.sha1())) return;
        Path out = fileOf(e.sha1);
        // a is the offset of this chunk and b the total size. Chunks with no total, a total over
        // 200 MiB, a negative offset, or data running past the total are dropped.
        if (out == null || p.b() <= 0 || p.b() > 200L * 1024 * 1024 || p.a() < 0 || p.a() + p.data().length > p.b()) return;
        Path part = out.resolveSibling(out.getFileName() + ".part");
        try {
            Files.createDirectories(dir());
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(part.toFile(), "rw")) {
                // A chunk at offset 0 truncates any leftover .part from an earlier attempt.
                if (p.a() == 0) raf.setLength(0);
                raf.seek(p.a());
                raf.write(p.data());
            }
            got.put(e.id, p.a() + p.data().length);
            // Assuming 64 KiB chunks, the bar refreshes every 8 chunks (offsets 0, 524288, …), and
            // only for the wanted track.
            if (e.id.equals(want) && (p.a() / 65536) % 8 == 0) bar("§6♪ §7Bajando música §f" + e.id + " §e" + progress(e));
            // Completion is detected only when a chunk ends exactly at b, so the final chunk has
            // to arrive last.
            if (p.a() + p.data().length < p.b()) return; // faltan trozos

            // completo: verificar hash y mover a la caché
            byte[] all = Files.readAllBytes(part);
            // The whole file is read into memory for the hash, up to 200 MiB.
            String actualSha1 = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(all));
            if (actualSha1.equals(e.sha1)) {
                Files.move(part, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                done(e);
            } else {
                System.err.println("[HubExtend] música: " + e.id + " llegó dañada, se descarta.");
                lastError.put(e.id, "llegó dañada");
                Files.deleteIfExists(part);
                downloading.remove(e.id);
                failed.add(e.id);
            }
        } catch (Exception ex) {
            System.err.println("[HubExtend] música: no se pudo guardar " + e.id + ": " + ex.getMessage());
            lastError.put(e.id, "no se pudo guardar: " + ex.getMessage());
            downloading.remove(e.id);
            failed.add(e.id);
        }
    }

    /** Pista ya en el disco: si es la pedida y no está sonando, arrancarla. */
    private static void done(Entry e) {
        downloading.remove(e.id);
        log(e.id + " lista en el disco");
        // Starts only if this is the wanted track and it is not already playing without fading.
        if (e.id.equals(want) && (current == null || !current.id.equals(want) || current.fadingOut)) start(e);
    }

    /**
     * Ruta en disco del .ogg que el motor pide como hubextend:sounds/hubmusic/<clave>.ogg;
     * null si no es nuestro o la clave no es válida.
     */
    public static Path pathFor(class_2960 loc) {
        if (loc == null || !"hubextend".equals(loc.method_12836())) return null;
        String p = loc.method_12832();
        String head = "sounds/" + PREFIX;
        if (!p.startsWith(head) || !p.endsWith(".ogg")) return null;
        // The key is the text between "sounds/hubmusic/" and ".ogg".
        String key = p.substring(head.length(), p.length() - 4);
        // whitelist ESTRICTA: solo los ids que el pipeline puede generar (40 hex / url_+alfanum).
        // Afloja esto y se abre ../ (traversal) -> leer OGG arbitrarios del disco.
        if (!key.matches("[0-9a-f]{40}|url_[a-z0-9_\\-]{1,48}")) return null;
        return dir().resolve(key + ".ogg");
    }

    /** Posiciones por id + cuándo se escucharon (para retomar al reconectar/re-seleccionar). */
    private static final Map<String, long[]> lastPos = new HashMap<>(); // id -> {posMs, tMs}

    /** Parámetros por clave de sonido para el descodificador: {desde ms, inicio del bucle ms, repetir 1/0}; se consumen una vez. */
    private static final Map<String, long[]> streamParams = new ConcurrentHashMap<>();
    public static long[] takeParams(String key) {
        long[] p = streamParams.remove(key);
        // Without stored parameters it plays from 0, with the loop start at 0 and repeat on.
        return p == null ? new long[] { 0, 0, 1 } : p;
    }

    /**
     * Canción que suena: su .ogg de la CARPETA se lee en streaming; el fade es
     * el volumen vivo.
     */
    @Environment(EnvType.CLIENT)
    public static final class Track extends class_1101 {
        final String id;
        // descripción del sonido (hubextend:hubmusic/<clave>), leída en streaming
        private final class_1111 sound;
        private final float target;
        private final int fadeInTicks;
        private final long fromMs;   // por dónde arrancó (el decoder busca ahí y los ticks suman desde acá, no desde 0)
        int age;
        int seen; // ticks vistos desde que se creó: guarda de vida sin voz
        boolean fadingOut;
        private int outTicks;
        private int outLeft;

        Track(String id, String key, boolean loop, float volume, int fadeMs, long fromMs) {
            super(class_3414.method_47908(class_2960.method_60655("hubextend", PREFIX + key)),
                    class_3419.field_15253,
                    class_1113.method_43221());
            this.id = id;
            this.target = volume;
            this.fromMs = fromMs;
            this.field_5446 = false;          // el loop GAPLESS lo maneja el HubStream en disco
            this.field_18936 = true;          // música de UI: sin atenuación por distancia
            this.field_5440 = class_1113.class_1114.field_5478;
            // Example: 2000 ms gives 40 ticks. The minimum of 1 avoids dividing by zero in
            // method_16896.
            this.fadeInTicks = Math.max(1, fadeMs / 50);
            // Starts almost silent; 0.001 is also the floor used while fading.
            this.field_5442 = 0.001f;
            // stream = true: se lee del disco a medida que suena
            this.sound = new class_1111(
                    class_2960.method_60655("hubextend", PREFIX + key),
                    class_5862.method_33908(1.0f), class_5862.method_33908(1.0f), 1,
                    class_1111.class_1112.field_5474,
                    true, false, 16);
        }

        /** Posición actual en ms de la canción (desde el principio), no desde el trozo elegido. */
        long position() { return fromMs + age * 50L; }

        /** Da al motor un conjunto de sonidos con nuestra única entrada de streaming. */
        @Override
        public class_1146 method_4783(class_1144 manager) {
            class_1146 wave = new class_1146(method_4775(), null);
            wave.method_4885(sound);
            this.field_5444 = sound;
            return wave;
        }
        @Override public boolean method_4785() { return true; }

        void fadeOut(int ms) {
            // Repeated calls are ignored, so the first duration wins.
            if (fadingOut) return;
            fadingOut = true;
            // Example: 1000 ms gives 20 ticks.
            outTicks = Math.max(1, ms / 50);
            outLeft = outTicks;
        }

        @Override
        public void method_16896() {
            age++;
            float in = Math.min(1f, (float) age / fadeInTicks);
            float out = 1f;
            if (fadingOut) {
                outLeft--;
                out = Math.max(0f, (float) outLeft / outTicks);
                // Once the fade-out runs out, the volume is not updated again.
                if (outLeft <= 0) { this.method_24876(); return; }
            }
            // Volume is the target times both fades. Example: target 0.8 at tick 20 of a 40-tick
            // fade-in gives 0.4.
            this.field_5442 = Math.max(0.001f, target * in * out);
        }
    }

    // ---- reproducción: una sola pista, la del servidor, con fade ----

    /** Envolver por el bucle para que posiciones GRANDES caigan dentro de la canción; -1 si una pista sin bucle ya terminó. */
    private static long wrap(Entry e, long ms) {
        // Example: duration 180000, loopStartMs 30000, ms 200000. That is past 179700, so ls =
        // 30000, body = 150000, and the result is 30000 + 170000 % 150000 = 50000. With an unknown
        // duration (0), the only effect is clamping to at least 0.
        if (ms > 0 && e.durationMs > 0) {
            if (ms < e.durationMs - 300) return ms; // tramo lineal: respetar la posición EXACTA
            if (!e.loop) return -1;                 // sin bucle y llegó al fin: NO repetirlo
            // Caps the loop start at duration - 1000, so the loop body is never shorter than 1000
            // ms and the modulo never divides by zero.
            long ls = Math.min(e.loopStartMs, Math.max(0, e.durationMs - 1000));
            long body = Math.max(1000, e.durationMs - ls); // cuerpo = desde loopStart hasta el final
            return ls + (ms - ls) % body;           // posición estable en el cuerpo del bucle
        }
        return Math.max(0, ms);
    }

    private static void start(Entry e) {
        // Reconectar/re-seleccionar a volver a ENTRAR a una canción en bucle: seguir donde iba si fue reciente.
        long[] lp = lastPos.remove(e.id);
        // Resumes only for looping tracks, and only if they were last heard less than 180 s (3
        // min) ago; otherwise it starts from 0.
        long ms = e.loop && lp != null && System.currentTimeMillis() - lp[1] < 180_000 ? lp[0] : 0;
        start(e, ms);
    }

    private static void start(Entry e, long fromMs) {
        Path f = local(e);
        if (f == null) return;
        if (current != null && current.id.equals(e.id) && !current.fadingOut) return;
        // lo que esté sonando sale con fade mientras entra esta (cada pista cuelga de su propio key)
        if (current != null) {
            if (!current.fadingOut) lastPos.put(current.id, new long[] { current.position(), System.currentTimeMillis() });
            current.fadeOut(wantFade);
        }
        // callar la música propia del juego
        class_310 mc = class_310.method_1551();
        mc.method_1538().method_4859();
        // The key must satisfy the pathFor whitelist: either the 40-hex sha1 or the url_<id> file
        // name without ".ogg".
        String key = e.sha1.isEmpty() ? f.getFileName().toString().replace(".ogg", "") : e.sha1;
        if (e.durationMs == 0) e.durationMs = HubStream.durationMs(f);
        long from = wrap(e, fromMs);
        if (from < 0) return; // tramo lineal ya pasó todo: NO sonar (no repetir una pista lineal)
        // The decoder takes these parameters once, by key, so they must be stored before the track
        // reaches the engine in method_4873.
        streamParams.put(key, new long[] { from, e.loop ? e.loopStartMs : 0, e.loop ? 1 : 0 });
        // The product is kept at 0.01 or more.
        current = new Track(e.id, key, e.loop, Math.max(0.01f, e.volume * wantVolume),
                fromMs > 0 ? 1200 : wantFade, from); // reconectar: fade corto de re-entrada
        log("sonando " + e.id + (from > 0 ? " desde " + (from / 1000) + " s" : ""));
        // Directo al motor de sonido.
        mc.method_1483().method_4873(current);
    }

    private static void fadeOut(int ms) {
        if (current != null) current.fadeOut(ms);
    }

    /**
     * Removes the track at once, with no fade.
     */
    private static void stopNow() {
        if (current != null) {
            class_310.method_1551().method_1483().method_4870(current);
            current = null;
        }
    }

    // ¿hay que callar la música del motor? Mientras el servidor quiera música o
    // nosotros sigamos sonando (también durante el fade de salida).
    public static boolean suppressVanilla() {
        return !want.isEmpty() || (current != null && !current.method_4793());
    }

    private static void tick() {
        class_310 mc = class_310.method_1551();
        // Sin mundo no se hace nada.
        if (mc.field_1687 == null) return;
        // Mientras suene (o se pida) la del servidor, callar la música del juego.
        if (suppressVanilla()) mc.method_1538().method_4859();

        // el motor soltó la canción: si es la pedida, volver a arrancarla por donde iba.
        if (current != null && current.method_4793()) {
            current = null;
        } else if (current != null && ++current.seen > 10 && !mc.method_1483().method_4877(current)) {
            Track t = current;
            current = null; // la instancia ya no está en el motor y no se puede revivir
            Entry e = manifest.get(t.id);
            if (e != null && t.id.equals(want)) {
                long pos = wrap(e, t.position());
                if (pos < 0) { want = ""; } else start(e, pos);
            }
        }
        // Sin pista sonando pero con una pedida ya lista -> sonar.
        if (current == null && !want.isEmpty()) {
            Entry e = manifest.get(want);
            if (e != null && ready(e)) start(e);
        }
    }

    /** Una pista sabida: id, sha1, url de descarga directa, tamaño, volumen, bucle e inicio del bucle, duración. */
    @Environment(EnvType.CLIENT)
    private static final class Entry {
        /**
         * Defaults are volume 1 and loop true; size, loopStartMs and durationMs start at 0, which
         * means unknown.
         */
        String id, sha1, url; long size, loopStartMs, durationMs; float volume = 1f; boolean loop = true;
    }
}
