/*
 * Tests the hub music client with one Host and one local HTTP server shared by all tests, both
 * started once and stopped after the last. The server answers /lobby.ogg with LOBBY, /gone.ogg
 * with status 404, and every other path with 200 and other bytes, so theme.ogg fails its hash.
 * Tracks are listed by op 1 as pipe-separated lines, started by op 3, stopped by op 4, sent in
 * chunks by op 2 and reported absent by op 5. The musica client command writes the state to chat,
 * and cached files are named by their SHA-1 hex plus .ogg.
 */
package com.ralverix.hubextend.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.music.MusicPackets;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1113;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The server's side is played by its payloads; the track files come from an HTTP server on this machine. */
class MusicTest {

    static Host host;
    static Path cache;
    static HttpServer web;

    /**
     * Plain text stands for the tracks: the tests only compare bytes and hashes.
     */
    static final byte[] LOBBY = "lobby music, not really an ogg".getBytes(StandardCharsets.UTF_8);
    static final byte[] THEME = "the theme as the server has it".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        host = Host.client(gameDir);
        cache = gameDir.resolve("hubextend/music");
        // Port 0 lets the system choose a free port on the loopback address, read back in url.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().equals("/lobby.ogg") ? LOBBY : "a different file".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body, the 404 included.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone.ogg") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
    }

    @AfterAll
    static void stop() {
        web.stop(0);
        host.stop();
    }

    private static String url(String file) {
        return "http://127.0.0.1:" + web.getAddress().getPort() + "/" + file;
    }

    private static String sha1(byte[] data) throws Exception {
        // Lower-case hex of the SHA-1, 40 characters, the form used in cache file names and sound
        // ids.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    /**
     * Sends one S2C with the varargs as its track list, then ticks once.
     */
    private static void deliver(int op, String id, String sha1, long a, long b, float volume, byte[] data, String... list) {
        host.deliver(new MusicPackets.S2C(op, id, sha1, a, b, volume, data, List.of(list)));
        host.tick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, sleeping 10 ms and ticking each time, about three seconds in all,
        // then asserts once more so a timeout fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.tick();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String musica() {
        host.clientCommand("musica");
        // Reads the last chat line and strips each § together with the character after it.
        return host.chat().get(host.chat().size() - 1).getString().replaceAll("§.", "");
    }

    private static String lastSound() {
        List<class_1113> s = host.sounds();
        return s.get(s.size() - 1).method_4775().toString();
    }

    @Test
    void aTrackWithAUrlDownloadsToTheCacheAndPlays() throws Exception {
        String sha = sha1(LOBBY);
        // A line holds the id, SHA-1 and byte length, three further values, then the URL to
        // download from.
        deliver(1, "", "", 1, 0, 0, new byte[0], "lobby|" + sha + "|" + LOBBY.length + "|0.8|1|0|" + url("lobby.ogg"));
        Path file = cache.resolve(sha + ".ogg");
        await(() -> Files.exists(file) && musica().contains("lobby lista"));
        assertTrue(Arrays.equals(LOBBY, Files.readAllBytes(file)));

        // Op 3 starts lobby, and its sound id is the hash under hubextend:hubmusic.
        deliver(3, "lobby", "", 2000, 0, 0.5f, new byte[0]);
        assertEquals("hubextend:hubmusic/" + sha, lastSound());
        assertTrue(musica().contains("Pedida: lobby · sonando: lobby · 0s"));
        deliver(3, "lobby", "", 2000, 0, 0.5f, new byte[0]); // already playing: not again
        // Exactly one sound with that hash was played.
        assertEquals(1, host.sounds().stream().filter(s -> s.method_4775().toString().endsWith(sha)).count());
        // Op 4 with no id clears the wanted track while lobby fades out.
        deliver(4, "", "", 1000, 0, 0, new byte[0]);
        assertTrue(musica().contains("Pedida: - · sonando: lobby (saliendo)"));
    }

    @Test
    void aDownloadThatFailsItsHashFallsBackToTheServersChunks() throws Exception {
        String sha = sha1(THEME);
        deliver(1, "", "", 0, 0, 0, new byte[0], "theme|" + sha + "|" + THEME.length + "|1|0|0|" + url("theme.ogg"));
        deliver(3, "theme", "", 500, 0, 1, new byte[0]);
        // Once the download fails its hash check, the client asks for chunks with C2S op 1 naming
        // theme, and nothing is kept in the cache.
        await(() -> new MusicPackets.C2S(1, "theme").equals(host.lastSent(MusicPackets.C2S.class)));
        assertFalse(Files.exists(cache.resolve(sha + ".ogg")));

        // THEME is 30 bytes long, so first holds 10 bytes and rest the other 20.
        byte[] first = Arrays.copyOf(THEME, 10), rest = Arrays.copyOfRange(THEME, 10, THEME.length);
        // Forty zeros is not the listed hash, so this chunk is dropped.
        deliver(2, "theme", "0".repeat(40), 0, THEME.length, 0, first); // another file's chunk: dropped
        deliver(2, "theme", sha, 0, THEME.length, 0, first);
        // 10 of 30 bytes shows as 33%.
        assertTrue(musica().contains("theme bajando 33%"));
        deliver(2, "theme", sha, 10, THEME.length, 0, rest);
        assertTrue(Arrays.equals(THEME, Files.readAllBytes(cache.resolve(sha + ".ogg"))));
        // It was wanted, so it plays as soon as it is whole.
        assertEquals("hubextend:hubmusic/" + sha, lastSound());
    }

    @Test
    void failedTracksAreReportedByMusica() throws Exception {
        // An op 1 with an empty list gives the report that the server sent no song.
        deliver(1, "", "", 0, 0, 0, new byte[0]);
        assertTrue(musica().contains("El servidor no mandó ninguna canción"));

        String sha = sha1("x".repeat(30).getBytes(StandardCharsets.UTF_8));
        // gone has no hash, broken has a hash but no URL, missing has a hash and no URL, and short
        // line has too few fields so it never appears in the report.
        deliver(1, "", "", 1, 0, 0, new byte[0], "gone|||1|1|0|" + url("gone.ogg"), "broken|" + sha + "|30|1|1|0|",
                "missing|" + sha1("missing".getBytes(StandardCharsets.UTF_8)) + "|7|1|1|0|", "short|line");
        // No hash to fall back on: a URL that fails is the end of it.
        await(() -> musica().contains("gone falló"));
        // These 30 bytes do not match broken's hash, so it is reported as damaged and leaves no
        // .part file.
        deliver(2, "broken", sha, 0, 30, 0, "thirty bytes that are not it!!".getBytes(StandardCharsets.UTF_8));
        // Op 5 marks missing as a file the server does not have.
        deliver(5, "missing", "", 0, 0, 0, new byte[0]);
        String report = musica();
        assertTrue(report.contains("broken falló (llegó dañada)"), report);
        assertTrue(report.contains("missing falló (el servidor no tiene el archivo)"), report);
        assertFalse(report.contains("short"));
        assertFalse(Files.exists(cache.resolve(sha + ".ogg.part")));
    }
}
