/*
 * Checks SpinBuyServer's handling of BuyRequest packets on a headless host. The test registers
 * catch-all "tellraw" and "spins" commands that log their input, joins two players and sends
 * requests as each. It checks that the first request writes a default config and runs its single
 * tellraw for that player. It also checks that edited buy_commands lose a leading slash, skip
 * blank entries and get %player% replaced. Repeats within one second per player are dropped, each
 * request restarts that second, and unparseable JSON runs nothing.
 */
package com.ralverix.hubextend.spins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class SpinBuyServerTest {

    @TempDir
    Path gameDir;

    Host server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void buyRunsTheConfiguredCommandsForThePlayerAtMostOnceASecond() throws Exception {
        server = Host.server(gameDir);
        List<String> ran = new ArrayList<>();
        for (String name : List.of("tellraw", "spins")) {
            server.server().method_3734().method_9235().register(LiteralArgumentBuilder.<class_2168>literal(name)
                    .then(RequiredArgumentBuilder.<class_2168, String>argument("rest", r -> {
                        String rest = r.getRemaining();
                        r.setCursor(r.getString().length());
                        return rest;
                    }).executes(ctx -> {
                        // "server: " marks a source that passes method_9259(4) with a null
                        // method_9228(); any other source logs "?: ", so the assertions also check
                        // who ran each command.
                        ran.add((ctx.getSource().method_9259(4) && ctx.getSource().method_9228() == null ? "server: " : "?: ") + ctx.getInput());
                        return 1;
                    })));
        }
        class_3222 alex = server.join("Alex");
        class_3222 steve = server.join("Steve");
        Path file = gameDir.resolve("config/hubextend/spins.json");

        assertTrue(server.send(alex, new SpinBuyServer.BuyRequest()));
        assertTrue(Files.exists(file)); // the default is written on first use
        assertEquals(List.of("server: tellraw Alex {\"text\":\"Compra spins en la tienda del servidor.\",\"color\":\"aqua\"}"), ran);

        ran.clear();
        // Exercises three rules at once: the leading slash is dropped, the blank " " entry is
        // skipped and %player% is replaced at both places.
        Files.writeString(file, "{\"buy_commands\": [\"/spins add %player% 5 %player%\", \" \", \"spins log\"]}");
        server.send(alex, new SpinBuyServer.BuyRequest()); // within a second: swallowed
        server.send(steve, new SpinBuyServer.BuyRequest()); // each player has his own second
        assertEquals(List.of("server: spins add Steve 5 Steve", "server: spins log"), ran);
        // Alex ran at about 0 s, then clicks at 0.6 s and 1.2 s; each comes under a second after
        // the previous click, so both are dropped.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600);
            server.send(alex, new SpinBuyServer.BuyRequest()); // the second time 1.2 s after the run, but every click restarts the second
        }
        assertEquals(2, ran.size());
        // 1.05 s after Alex's last click the window has passed, so this request runs.
        Thread.sleep(1050);
        server.send(alex, new SpinBuyServer.BuyRequest());
        assertEquals(List.of("server: spins add Alex 5 Alex", "server: spins log"), ran.subList(2, 4));

        Files.writeString(file, "not json");
        // Waits out Steve's window so that only the bad JSON can stop the run.
        Thread.sleep(1050);
        server.send(steve, new SpinBuyServer.BuyRequest()); // unreadable: nothing runs
        assertEquals(4, ran.size());
    }
}
