/*
 * Feeds emote packets for the local player into a Host client and checks what each frame draws:
 * prop blocks, model geometry and end rod particles. It also checks the emotesignos client
 * command's chat replies and the file it saves. A new client starts in an empty game directory
 * before each test, and every packet targets the local player through me. Emotes travel as JSON
 * strings, and the tests build their variants from SIT by replacing text.
 */
package com.ralverix.hubextend.client.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.emote.EmoteModelPacket;
import com.ralverix.hubextend.packets.emote.EmotePlayPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopScopePacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Host;

class EmoteClientTest {

    /** A 2 s loop: an oak log carried 16 px up, and an end rod locator 20 px above the feet. */
    static final String SIT = "{\"n\":\"sit\",\"l\":2,\"o\":true,\"pb\":\"minecraft:oak_log\",\"b\":{"
            + "\"prop\":{\"p\":[[0,0,0,-8,0],[2,0,16,-8,0]]},\"fx_minecraft.end_rod\":{\"p\":[[0,0,20,0,0]]}}}";

    @TempDir
    Path gameDir;

    Host client;
    UUID me;

    @BeforeEach
    void start() {
        client = Host.client(gameDir);
        // The local player's UUID, read after the client has started.
        me = client.client().field_1724.method_5667();
    }

    @AfterEach
    void stop() {
        client.stop();
    }

    List<String> blocks() {
        // The ids of the blocks drawn in the current frame, in draw order.
        return client.frame().of("block").stream().map(Drawn::text).toList();
    }

    String lastChat() {
        List<class_2561> chat = client.chat();
        // Strips § codes (§ and the one character after it), so "§a[Emotes]" compares as
        // "[Emotes]". If chat is empty, get(-1) throws.
        return chat.get(chat.size() - 1).getString().replaceAll("\u00a7.", "");
    }

    @Test
    void aPlayedEmoteShowsItsPropAndParticlesUntilStopped() {
        client.deliver(new EmotePlayPacket(me, "sit", SIT, 60, false));
        client.tick();
        assertEquals(List.of("minecraft:oak_log"), blocks());
        List<String> particles = client.client().field_1687.particles();
        // After the first tick there are two particles, and the first one is an end rod.
        assertEquals(2, particles.size());
        assertTrue(particles.get(0).startsWith("minecraft:end_rod "), particles.get(0));

        // The first-person stop leaves the third-person emote; the scoped third-person stop ends it.
        client.deliver(new EmoteStopScopePacket(me, true));
        client.tick();
        assertEquals(List.of("minecraft:oak_log"), blocks());
        client.deliver(new EmoteStopScopePacket(me, false));
        client.tick();
        assertEquals(List.of(), blocks());

        client.deliver(new EmotePlayPacket(me, "sit", SIT, 60, false));
        // A stop delivered before the tick cancels the play within that same tick, so nothing is
        // drawn.
        client.deliver(new EmoteStopPacket(me));
        client.tick();
        assertEquals(List.of(), blocks());

        // It ends by itself after its duration, and a disconnect drops everything.
        client.deliver(new EmotePlayPacket(me, "sit", SIT.replace("oak_log", "nothing_here"), 3, false));
        client.tick();
        assertEquals(List.of("minecraft:smooth_stone"), blocks());
        client.tick(3);
        assertEquals(List.of(), blocks());
        client.deliver(new EmotePlayPacket(me, "sit", SIT, 60, false));
        client.tick();
        // A disconnect followed by a connect drops every emote, so no prop is left.
        client.disconnect();
        client.connect();
        assertEquals(List.of(), blocks());
    }

    @Test
    void aModelPropIsBakedFromItsPacket() throws Exception {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String json = "{\"quads\":[[0,0,0,0,0,1,0,0,1,0,1,1,0,1,1,0,1,0,0,1]],\"texture\":\""
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String wire = SIT.replace("\"pb\":\"minecraft:oak_log\"", "\"pm\":\"chair\"");

        // These bytes are not gzip JSON, so the model cannot be baked and nothing is drawn as
        // geometry.
        client.deliver(new EmoteModelPacket("chair", "h1", new byte[] {1, 2, 3}));
        client.deliver(new EmotePlayPacket(me, "sit", wire, 60, false));
        client.tick();
        assertEquals(0, client.frame().of("geometry").size());

        // Same name and h1, now gzipped JSON with one quad and a 1×1 PNG in Base64. The next tick
        // bakes it into one geometry draw named with hubextend_prop_chair, and no block is drawn
        // in its place.
        client.deliver(new EmoteModelPacket("chair", "h1", gz.toByteArray()));
        client.tick();
        List<Drawn> drawn = client.frame().of("geometry");
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0).text().contains("hubextend_prop_chair"), drawn.get(0).text());
        assertEquals(List.of(), blocks());
    }

    @Test
    void emoteSignosAnswersAndSavesTheSigns() throws Exception {
        // With no arguments the command reports the current signs, which start as X=-1 Y=1 Z=1.
        client.clientCommand("emotesignos");
        assertTrue(lastChat().startsWith("[Emotes] Signos actuales: X=-1 Y=1 Z=1"), lastChat());
        // Each argument is reduced to its sign: 0.5 becomes 1, -1 stays -1 and -0.2 becomes -1.
        // The result is saved as "signos = 1 -1 -1".
        client.clientCommand("emotesignos 0.5 -1 -0.2");
        assertEquals("[Emotes] Signos = X=1 Y=-1 Z=-1 (aplicado al instante y guardado)", lastChat());
        String file = Files.readString(gameDir.resolve("config/hubextend/emote_signos.txt"));
        assertTrue(file.contains("signos = 1 -1 -1"), file);

        client.clientCommand("emotesignos 2 0 0");
        // Values above 1.0 are refused by the float argument itself, with its own message.
        assertEquals("Float must not be more than 1.0, found 2.0", lastChat());
        client.clientCommand("emotesignos pose");
        // pose with nothing captured answers "Sin captura".
        assertTrue(lastChat().startsWith("[Emotes] Sin captura"), lastChat());
        client.clientCommand("emotesignos reset");
        assertTrue(lastChat().startsWith("[Emotes] Vuelto a los valores de fabrica: X=-1 Y=1 Z=1"), lastChat());
    }
}
