/*
 * Writes animation files into the emotes config folder, starts a server with two players joined,
 * and runs the emote commands to check the play and stop packets sent to the player and to those
 * tracking them, the chat replies, suggestions, and the mount flight. Reloads are also checked: a
 * player cannot run one, and a console reload logs a warning when two files hold the same
 * animation. Chat text is compared with colour codes removed.
 */
package com.ralverix.hubextend.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.ralverix.hubextend.packets.emote.EmotePlayPacket;
import com.ralverix.hubextend.packets.emote.EmoteStopPacket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class EmoteServerTest {

    @TempDir
    Path gameDir;

    Host server;
    class_3222 alex;
    class_3222 steve;

    /** A Bedrock animation file with one animation on one bone. */
    static String animation(String name, String extra, String bone) {
        // Produces one animation named animation.player.<name>, 2 s long, with one bone rotating
        // from 0 to -90 degrees at 1 s. The extra text is spliced in just before the length, so it
        // must end with a comma, as in "\"loop\":true,".
        return "{\"animations\":{\"animation.player." + name + "\":{" + extra + "\"animation_length\":2,\"bones\":{\""
                + bone + "\":{\"rotation\":{\"0\":[0,0,0],\"1\":[-90,0,0]}}}}}}";
    }

    void write(String file, String text) throws Exception {
        // Files go under config/hubextend/emotes, and parent folders such as ajustes are created
        // as needed.
        Path path = gameDir.resolve("config/hubextend/emotes").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    @BeforeEach
    void start() throws Exception {
        // The files are written before the server starts so they are loaded at startup: wave
        // loops, bow does not, and ajustes/bow.json marks bow with blockbench_exacto.
        write("wave.animation.json", animation("wave", "\"loop\":true,", "right_arm"));
        write("bow.animation.json", animation("bow", "", "body"));
        write("ajustes/bow.json", "{\"blockbench_exacto\": true}");
        server = Host.server(gameDir);
        alex = server.join("Alex");
        steve = server.join("Steve");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    static <T extends class_8710> T last(List<class_8710> sent, Class<T> type) {
        // Scans from the end and returns the most recent packet of the given type, or null if
        // there is none.
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    static String last(List<class_2561> chat) {
        return chat.get(chat.size() - 1).getString().replaceAll("\u00a7.", "");
    }

    @Test
    void anEmoteGoesToThePlayerAndThoseTrackingThemUntilStopped() {
        server.command(alex, "emote wave");
        EmotePlayPacket play = last(server.sentTo(alex), EmotePlayPacket.class);
        // A 2 s loop plays for at least 120 ticks.
        assertEquals(List.of(alex.method_5667(), "wave", 120, false),
                List.of(play.playerId(), play.animation(), play.durationTicks(), play.firstPerson()));
        assertEquals("wave", EmoteAnimation.fromWire(play.data()).name());
        // Steve tracks Alex and receives an equal play packet.
        assertEquals(play, last(server.sentTo(steve), EmotePlayPacket.class));

        // A player who starts tracking Alex later sees the rest of it.
        server.tick(20);
        // After 20 of the 120 ticks have passed, a new joiner gets the remaining 120 − 20 = 100.
        assertEquals(100, last(server.sentTo(server.join("Late")), EmotePlayPacket.class).durationTicks());

        server.command(alex, "emote stop");
        assertEquals(new EmoteStopPacket(alex.method_5667()), last(server.sentTo(steve), EmoteStopPacket.class));
        // Once the emote is stopped, a later joiner receives no play packet at all.
        assertNull(last(server.sentTo(server.join("Later")), EmotePlayPacket.class));

        // The duration argument 3 becomes 3 × 20 = 60 ticks, and the emote plays in first person.
        server.command(alex, "emotefp bow 3");
        EmotePlayPacket fp = last(server.sentTo(alex), EmotePlayPacket.class);
        assertEquals(List.of("bow", 60, true), List.of(fp.animation(), fp.durationTicks(), fp.firstPerson()));
        // Steve's newest play packet is still the earlier wave, so he did not receive the
        // first-person one.
        assertEquals(play, last(server.sentTo(steve), EmotePlayPacket.class));
    }

    @Test
    void unknownNamesAreRefusedAndInfoPrintsTheCard() {
        server.command(alex, "emote nope");
        assertEquals("[Emotes] No existe el emote 'nope'. Mira /emote list.", last(alex.chat()));
        assertNull(last(server.sentTo(alex), EmotePlayPacket.class));
        server.command(alex, "emote info nope");
        assertEquals("[Emotes] No existe el emote 'nope'. Mira /emote list.", last(alex.chat()));

        server.command(alex, "emote list");
        // Both loaded emotes appear in the list, with bow marked EXACTA because of its ajustes
        // file.
        assertEquals("[Emotes] 2 emote(s):\nbow EXACTA Blockbench 5\nwave legada (orden_rotacion_mc)", last(alex.chat()));
        assertEquals(List.of("bow"), server.suggest(alex, "emote info b"));

        // Bedrock files use the keyframes of Blockbench before 5: the card says it was converted.
        server.command(alex, "emote info bow");
        String card = last(alex.chat());
        assertTrue(card.startsWith("[Emotes] bow (bow.animation.json)\nEXACTA Blockbench 5 (blockbench_exacto en ajustes)"), card);
        assertTrue(card.contains("\nformato: Blockbench < 5 (convertido)\n"), card);
    }

    @Test
    void aNameWithASpaceIsSuggestedQuotedAndPlaysAndDescribesQuoted() throws Exception {
        // The bbmodel format holds the animation in an array, under a name that contains a space.
        write("baile.bbmodel", "{\"animations\":[{\"name\":\"Baile Uno\",\"length\":2,\"animators\":{\"a\":{\"name\":\"right_arm\","
                + "\"keyframes\":[{\"channel\":\"rotation\",\"time\":1,\"data_points\":[{\"x\":-90,\"y\":0,\"z\":0}]}]}}}]}");
        server.console("emote reload");
        // The name is lowercased and, because it contains a space, suggested in quotes.
        assertEquals(List.of("\"baile uno\""), server.suggest(alex, "emote info \"b"));

        server.command(alex, "emote \"baile uno\" 3");
        EmotePlayPacket play = last(server.sentTo(steve), EmotePlayPacket.class);
        assertEquals(List.of("baile uno", 60, false), List.of(play.animation(), play.durationTicks(), play.firstPerson()));
        server.command(alex, "emotefp \"baile uno\"");
        EmotePlayPacket fp = last(server.sentTo(alex), EmotePlayPacket.class);
        assertEquals(List.of("baile uno", true), List.of(fp.animation(), fp.firstPerson()));
        server.command(alex, "emote info \"baile uno\"");
        assertTrue(last(alex.chat()).startsWith("[Emotes] baile uno (baile.bbmodel)\n"), last(alex.chat()));
    }

    @Test
    void reloadIsForOperatorsAndReportsDuplicates() throws Exception {
        write("wave_copy.animation.json", animation("wave", "", "left_arm"));
        Files.delete(gameDir.resolve("config/hubextend/emotes/bow.animation.json"));
        server.command(alex, "emote reload");
        // A player's "reload" is read as an emote name and refused.
        assertEquals("[Emotes] No existe el emote 'reload'. Mira /emote list.", last(alex.chat()));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured so the duplicate warning can be checked, and the finally
        // block restores it even if the reload throws.
        System.setErr(new PrintStream(log, true));
        try {
            server.console("emote reload");
        } finally {
            System.setErr(err);
        }
        // The last line of the server log holds the console's reload reply.
        String said = server.server().log().get(server.server().log().size() - 1);
        assertTrue(said.startsWith("§a[Emotes] 1 emote(s) cargados: wave"), said);
        assertTrue(log.toString().contains("La animación 'wave' está en DOS archivos: 'wave.animation.json' y 'wave_copy.animation.json'"),
                log.toString());
        // With two files holding wave, the name maps to wave_copy.animation.json.
        assertEquals("wave_copy.animation.json", EmoteRegistry.source("wave"));
    }

    @Test
    void mountFlightSpawnsTheMountAndKeepsItsCooldown() {
        PokemonSpecies.register("charizard", 1.7f);
        server.command(alex, "emote montura nadie");
        assertEquals("Especie desconocida: 'nadie'", last(alex.chat()));

        server.command(alex, "emote montura charizard");
        class_1297 mount = null;
        // Finds the spawned mount as the entity whose method_5752 contains the hubextend_montura
        // tag.
        for (class_1297 e : alex.method_51469().method_27909()) if (e.method_5752().contains("hubextend_montura")) mount = e;
        // The mount's position is 16 from the point 8 above the player, within 1e-6.
        assertEquals(16.0, mount.method_19538().method_1022(alex.method_19538().method_1031(0, 8, 0)), 1e-6);
        // After 71 ticks, the player's method_5854 returns that mount.
        server.tick(71);
        assertSame(mount, alex.method_5854());

        server.command(alex, "emote montura charizard");
        // A second flight right away is refused, with 26 s still to wait.
        assertTrue(last(alex.chat()).startsWith("Espera 26 s para otra montura."), last(alex.chat()));
    }
}
