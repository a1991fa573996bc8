/*
 * Integration tests for the collections companion mod, run against a real database. Before each
 * test a server boots in a temporary game directory, the four collection tables are emptied, and
 * Alex joins. Tests drive the mod through packets, simulated captures, console input and commands.
 * They then read what the server sent to a player, what reached chat, or which reward commands
 * were run. ask() sends a query packet and waits for a reply, because the ranked top is built on
 * another thread.
 */
package com.ralverix.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.TopPlayer;
import com.ralverix.collections.manager.PlayerCollectionManager;
import com.ralverix.collections.packet.CollectionListPacket;
import com.ralverix.collections.packet.OpenCollectionsMenuPacket;
import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.collections.packet.querys.CollectionResponsePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Needs the MariaDB server of .ci/run (the default config points at it). */
class CollectionsTest {

    @TempDir
    Path gameDir;

    Host server;
    class_3222 alex;

    @BeforeEach
    void start() throws Exception {
        server = Host.server(gameDir, "companions/customcollections/fabric.mod.json");
        // The database outlives each temporary game directory, so rows from earlier tests would
        // otherwise carry over as progress and completions. The tables are emptied before anyone
        // joins.
        try (Connection c = Main.INSTANCE.getDatabaseManager().getConnection(); Statement st = c.createStatement()) {
            for (String table : List.of("players", "caught", "claimed", "completions")) st.execute("DELETE FROM collections_" + table);
        }
        alex = server.join("Alex");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a test that expected a packet and got
     * none fails there.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Alex's query and the reply it gets; the ranked top comes from another thread. */
    private String ask(String query) throws InterruptedException {
        // The size is taken before sending, so a reply shows up as growth of the list.
        int before = server.sentTo(alex).size();
        server.send(alex, new CollectionQueryPacket(query));
        // Polls up to 300 times at 10 ms, about three seconds. Whatever packet is last afterwards
        // is cast and read.
        for (int i = 0; i < 300 && server.sentTo(alex).size() == before; i++) Thread.sleep(10);
        return ((CollectionResponsePacket) last(server.sentTo(alex))).response();
    }

    @Test
    void listRequestGetsTheCollectionsOfTheFiles() throws Exception {
        // Starting the server writes the default collection files into the config folder of the
        // temporary directory.
        assertTrue(Files.exists(gameDir.resolve("config/customcollections/collections/shiny_eeveelutions.yml")));
        server.send(alex, new RequestCollectionListPacket());
        List<PokeCollection> list = ((CollectionListPacket) last(server.sentTo(alex))).collections();
        // Collections arrive in identifier order, and only the second one is flagged shiny.
        assertEquals(List.of("kanto_starters", "shiny_eeveelutions"), list.stream().map(c -> c.identifier).toList());
        assertEquals(List.of(false, true), list.stream().map(c -> c.shiny).toList());
        assertEquals(List.of("give %player% cobblemon:master_ball 1"), list.get(0).positionRewards.get(1));
        assertEquals("shiny", list.get(1).pokemonList.get(3).aspect);
        assertEquals("charizard", list.get(0).pokeRewardFirstPlace.specie);

        // A collection file deleted by the owner is not written again on the next start.
        Files.delete(gameDir.resolve("config/customcollections/collections/shiny_eeveelutions.yml"));
        server = Host.server(gameDir, "companions/customcollections/fabric.mod.json");
        alex = server.join("Alex");
        server.send(alex, new RequestCollectionListPacket());
        // Only kanto_starters is left after the restart.
        assertEquals(1, ((CollectionListPacket) last(server.sentTo(alex))).collections().size());
    }

    @Test
    void queriesAnswerProgressCaughtPercentagesAndTop() throws Exception {
        // The capture uses "Bulbasaur" but the reply lists "bulbasaur", so species names are
        // compared without regard to case.
        server.capture(alex, "Bulbasaur");
        String uuid = alex.method_5667().toString();
        // The reply echoes the query kind and the collection, then lists the caught species, each
        // followed by a colon.
        assertEquals("getProgress:kanto_starters:bulbasaur:", ask("getProgress:" + uuid + ":kanto_starters:"));
        assertEquals("isCaught:kanto_starters:bulbasaur:true:null", ask("isCaught:" + uuid + ":kanto_starters:bulbasaur:"));
        // An unknown player id still gets an answer, simply false.
        assertEquals("isCaught:kanto_starters:squirtle:false:null", ask("isCaught:x:kanto_starters:squirtle:"));
        // One of the four kanto_starters species is caught: 1 / 4 = 25.0 percent.
        assertEquals("percent:kanto_starters:25.0", ask("getPercentages:kanto_starters"));
        assertEquals("percent::", ask("getPercentages:"));
        // Nobody has completed the collection yet, so each of the three ranks reads N/A.
        assertEquals("top:kanto_starters:§7#1 N/A|§7#2 N/A|§7#3 N/A", ask("getTop:kanto_starters"));

        int sent = server.sentTo(alex).size();
        // Each of these queries lacks a field or has an unknown kind. The size comparison below
        // shows none of them got a reply.
        for (String q : List.of("getTop", "isCaught:" + uuid + ":kanto_starters:bulbasaur", "getProgress:" + uuid, "fly:away")) {
            server.send(alex, new CollectionQueryPacket(q));
        }
        assertEquals(sent, server.sentTo(alex).size());
    }

    @Test
    void catchesPayEachPartialRewardOnceAndCompletionByPosition() throws Exception {
        List<String> ran = new ArrayList<>();
        // Registers a give command that takes the rest of the input as one string. It records each
        // call, labelled "console" when the source's method_9228 returns null. The reward commands
        // can then be observed instead of run.
        server.server().method_3734().method_9235().register(LiteralArgumentBuilder.<class_2168>literal("give")
                .then(RequiredArgumentBuilder.<class_2168, String>argument("what", r -> {
                    String rest = r.getRemaining();
                    // Moving the cursor to the end marks the whole remainder as consumed, so the
                    // parser reports no trailing input.
                    r.setCursor(r.getString().length());
                    return rest;
                }).executes(ctx -> {
                    ran.add((ctx.getSource().method_9228() == null ? "console: " : "player: ") + ctx.getInput());
                    return 1;
                })));
        // Gives Alex a textures property (value "skin", signature "sig") and stores it through
        // updatePlayerProfile. These two values reappear in the top reply checked at the end.
        alex.method_7334().getProperties().put("textures", new Property("textures", "skin", "sig"));
        PlayerCollectionManager.get().updatePlayerProfile(alex);

        server.capture(alex, "bulbasaur");
        server.capture(alex, "bulbasaur");
        // The second bulbasaur capture pays nothing more: only one reward command has run.
        assertEquals(List.of("console: give Alex cobblemon:poke_ball 5"), ran);
        assertEquals("§aKanto Starters: 25% done!", last(alex.chat()).getString());

        for (String s : List.of("charmander", "squirtle", "pikachu")) server.capture(alex, s);
        // Charmander and squirtle bring the partial rewards at 50 and 75 percent. Pikachu
        // completes the collection and adds the two completion commands; master_ball is the
        // position-1 entry checked in the list test.
        assertEquals(List.of("console: give Alex cobblemon:poke_ball 5", "console: give Alex cobblemon:great_ball 5",
                "console: give Alex cobblemon:ultra_ball 5", "console: give Alex cobblemon:master_ball 1",
                "console: give Alex cobblemon:rare_candy 1"), ran);
        assertEquals("§6You completed Kanto Starters!", last(alex.chat()).getString());

        class_3222 steve = server.join("Steve");
        ran.clear();
        for (String s : List.of("Bulbasaur", "charmander", "squirtle", "pikachu")) server.capture(steve, s);
        // Steve's three partial rewards fill indexes 0 to 2. Index 3 is his completion reward for
        // finishing second.
        assertEquals("console: give Steve cobblemon:ultra_ball 10", ran.get(3));

        TopPlayer stats = PlayerCollectionManager.get().getPlayerStatsAsync(alex.method_5667()).get().orElseThrow();
        // The duplicate bulbasaur is not counted again: 4 species caught and 1 collection
        // completed.
        assertEquals(List.of("Alex", 4, 1), List.of(stats.name, stats.totalCaught, stats.collectionsCompleted));
        // After the ranks come one "uuid,name,value,signature" group per ranked player, separated
        // by semicolons. Steve has no textures property, so his last two fields are empty.
        assertEquals("topWithSkins:kanto_starters:§7#1 Alex|§7#2 Steve|§7#3 N/A:" + alex.method_5667() + ",Alex,skin,sig;"
                + steve.method_5667() + ",Steve,,;null", ask("getTop:kanto_starters"));
    }

    @Test
    void onlyMatchingCatchesOfEnabledCollectionsCount() throws Exception {
        // Non-shiny eevee does not count toward the shiny collection, and shiny mewtwo belongs to
        // no collection.
        server.capture(alex, "eevee");
        server.capture(alex, "Vaporeon", "shiny");
        server.capture(alex, "mewtwo", "shiny");
        // The list copy only allows indexing. The flag is set on the collection object itself,
        // which the empty kanto_starters progress below shows is the one disabled.
        List.copyOf(Main.INSTANCE.collectionManager.getAll()).get(0).enabled = false;
        server.capture(alex, "pikachu");
        assertEquals("getProgress:shiny_eeveelutions:vaporeon:", ask("getProgress:x:shiny_eeveelutions"));
        // With an aspect given, isCaught echoes it back in its last field.
        assertEquals("isCaught:shiny_eeveelutions:vaporeon:true:shiny", ask("isCaught:x:shiny_eeveelutions:vaporeon:shiny"));
        assertEquals("getProgress:kanto_starters::", ask("getProgress:x:kanto_starters"));
    }

    @Test
    void commandOpensTheMenuOfThePlayerWhoRunsIt() {
        server.command(alex, "collections");
        assertInstanceOf(OpenCollectionsMenuPacket.class, last(server.sentTo(alex)));
        server.console("collections");
        // Run from the console, where there is no player, the command logs this message instead of
        // sending a packet.
        assertEquals("A player is required to run this command here", last(server.server().log()));
    }
}
