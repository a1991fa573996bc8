/*
 * Drives the collections UI through a Host client: each test reconnects, registers ten species,
 * delivers one "kanto" collection with empty progress, and ticks so the client applies it. Tests
 * open the menu with an OpenCollectionsMenuPacket, then click into the detail screen at fixed
 * window coordinates. They check the query packets the client sent and the text, fills and
 * entities drawn in the last frame. The client is static and shared, so every test relies on
 * start() reconnecting and delivering the list again.
 */
package com.ralverix.hubextend.client.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.build.PokeRewardDisplay;
import com.ralverix.collections.packet.CollectionListPacket;
import com.ralverix.collections.packet.OpenCollectionsMenuPacket;
import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.collections.packet.querys.CollectionResponsePacket;
import com.ralverix.hubextend.client.collections.screen.CollectionDetailScreen;
import com.ralverix.hubextend.client.collections.screen.CollectionsMenuScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Frame;
import standin.Host;

class CollectionsScreensTest {

    /**
     * The ten names become both the registered species and the collection's requests, in this
     * order; the scroll test relies on bulbasaur showing in the drawn list.
     */
    static final String[] SPECIES = {"bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "vaporeon", "jolteon", "flareon",
            "mew", "snorlax"};
    // The detail screen's 420x260 panel in the 854x480 window.
    static final int LEFT = 217, TOP = 110;

    @TempDir
    static Path gameDir;

    static Host client;

    @BeforeAll
    static void startOnce() {
        // The game starts once per test class (its payload types register once per JVM).
        client = Host.client(gameDir);
    }

    @BeforeEach
    void start() {
        // Disconnect then connect gives each test a new connection on the one started game before
        // the collection data is sent again.
        client.disconnect();
        client.connect();
        List<PokeRequest> requests = new ArrayList<>();
        for (String s : SPECIES) {
            PokemonSpecies.register(s, 1.0f);
            requests.add(new PokeRequest(s, "", List.of(), List.of()));
        }
        PokeCollection kanto = new PokeCollection("kanto", false, true, "minecraft:chest", "Kanto", List.of("Catch them"),
                List.of("25%: %status_25.0%"), Map.of(), Map.of(1, List.of("say hi")), Map.of(25.0, List.of("say 25")), requests);
        kanto.setPokeRewardDisplay(new PokeRewardDisplay("pikachu", "", List.of(), List.of(), "Pika"));
        client.deliver(new CollectionListPacket(List.of(kanto)));
        // Empty progress is delivered so the detail screen has progress data with nothing caught;
        // the second test checks that this draws no stub.
        client.deliver(CollectionResponsePacket.getProgress("kanto", List.of()));
        // Delivered packets are applied only when the client ticks.
        client.tick();
    }

    private void openDetail() {
        client.deliver(new OpenCollectionsMenuPacket());
        client.tick();
        // The first click, on the menu, leaves the menu screen open; the second, at an offset
        // inside the 420x260 panel measured from LEFT and TOP, must open the detail screen.
        client.click(287 + 32 + 50, 160 + 50 + 40);
        assertInstanceOf(CollectionsMenuScreen.class, client.screen());
        client.click(LEFT + 12 + 90, TOP + 48 + 29);
        assertInstanceOf(CollectionDetailScreen.class, client.screen());
    }

    /**
     * Compares the full query string, so a query naming another collection or carrying other
     * fields does not count.
     */
    private static boolean sent(Host client, String query) {
        return client.clientSent().stream().anyMatch(p -> p instanceof CollectionQueryPacket q && q.query().equals(query));
    }

    @Test
    void menusShowTheCollectionWithProgressAndClaimedRewards() {
        // The expected progress query has the form getProgress:<uuid>:kanto: with a trailing empty
        // field after the collection id.
        String uuid = client.client().method_1548().method_44717().toString();
        assertTrue(sent(client, "getProgress:" + uuid + ":kanto:"));
        client.deliver(CollectionResponsePacket.getProgress("kanto", List.of("bulbasaur", "charmander")));
        client.tick();

        client.deliver(new OpenCollectionsMenuPacket());
        client.tick();
        // Opening the menu also asks the server for the collection list.
        assertTrue(client.lastSent(RequestCollectionListPacket.class) != null);
        assertTrue(client.frame().hasText("1 sets"));
        // One background, drawn under the panel, not over it.
        assertEquals(1, client.frame().of("background").size());
        openDetail();
        // Opening the detail sends both the top and the percentages query for kanto.
        assertTrue(sent(client, "getTop:kanto") && sent(client, "getPercentages:kanto"));
        assertTrue(client.frame().hasText("Kanto"));

        // A response of the form percent:<id>:<percentage> marks the 25.0 reward; the click that
        // follows is at the same point the second test uses to reach the reward details.
        client.deliver(new CollectionResponsePacket("percent:kanto:25.0"));
        client.tick();
        client.click(LEFT + 72 + 10, TOP + 48 + 8);
        assertTrue(client.frame().hasText("25%: \u2714 Claimed"));
    }

    @Test
    void emptyProgressDrawsNoStubAndARewardWithoutAspectShowsADash() {
        openDetail();
        Frame frame = client.frame();
        // With nothing caught, no fill in the frame uses this colour.
        assertTrue(frame.of("fill").stream().noneMatch(d -> d.color() == 0xFFFF4C4C));
        client.click(LEFT + 72 + 10, TOP + 48 + 8);
        List<String> texts = client.frame().texts();
        // The text drawn right after the "Aspect:" label is its value; the reward display was
        // built with an empty aspect, which must show as "-".
        assertEquals("-", texts.get(texts.indexOf("Aspect:") + 1));
    }

    @Test
    void theWheelZoomsOverTheDrawnPreviewAndScrollsOverTheDrawnList() {
        openDetail();
        // Height of the first drawn entity before scrolling; a wheel step of +1 over the preview
        // must make it taller.
        float before = client.frame().of("entity").get(0).h();
        // The bottom of the drawn preview box (y 196..341).
        client.scroll(550, 330, 1);
        assertTrue(client.frame().of("entity").get(0).h() > before);

        // bulbasaur is drawn twice before the list scroll and once after, so a -1 wheel step over
        // the list moves one occurrence out of view.
        assertEquals(2, client.frame().texts().stream().filter("bulbasaur"::equals).count());
        // The bottom of the drawn list (y 196..326).
        client.scroll(LEFT + 30, TOP + 210, -1);
        assertEquals(1, client.frame().texts().stream().filter("bulbasaur"::equals).count());
    }
}
