/*
 * Checks the ranked screen and the rank-change animation against a server played by delivered
 * payloads. Drawn text is clicked at its centre, and the test reads back the payloads sent and the
 * sounds played. The game starts once for the class and stops after it. deliver() always ticks
 * once, so each payload is handled before the test looks. Sent payloads pile up across tests, so
 * counts are taken by type over the whole list or compared with an earlier size.
 */
package com.ralverix.hubextend.client.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.packets.ranked.RankChangePacket;
import com.ralverix.hubextend.packets.ranked.RankedClaimPacket;
import com.ralverix.hubextend.packets.ranked.RankedDataPacket;
import com.ralverix.hubextend.packets.ranked.RankedOpenRequestPacket;
import com.ralverix.hubextend.packets.ranked.RankedQueuePacket;
import com.ralverix.hubextend.packets.ranked.RankedQueueStatePacket;
import com.ralverix.hubextend.packets.ranked.RankedTopPacket;
import com.ralverix.hubextend.packets.ranked.RankedTopRequestPacket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1113;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Frame;
import standin.Host;

/** The server's side is played by its payloads; the game (and so the payload registry) starts once. */
class RankedTest {

    static Host host;

    @BeforeAll
    static void start(@TempDir Path gameDir) {
        host = Host.client(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static void deliver(class_8710 payload) {
        host.deliver(payload);
        host.tick();
    }

    /**
     * Eight leaderboard rows numbered from..from+7, with ELO 2600 − 10·rank; rows(9) gives
     * P9..P16, a full second page.
     */
    private static List<RankedDataPacket.Row> rows(int from) {
        List<RankedDataPacket.Row> rows = new ArrayList<>();
        for (int i = from; i < from + 8; i++) rows.add(new RankedDataPacket.Row(i, "P" + i, 2600 - i * 10, 50, 10));
        return rows;
    }

    /**
     * The end lies 3 days, 5 hours and one more minute ahead, so "ENDS IN 3D 5H" still holds after
     * the test spends a few seconds. 2314 players at 8 per page make 289.25, rounded up to 290
     * pages. The 25-wins reward is unclaimed and the 10-wins one claimed; the bans split into one
     * SPECIES entry and one MOVES entry.
     */
    private static RankedDataPacket season(boolean ok) {
        return new RankedDataPacket(ok, "Season 5", System.currentTimeMillis() + 3 * 86_400_000L + 5 * 3_600_000L + 60_000,
                1842, 1900, 30, 20, 50, 3, 47, 2314, 70, rows(1),
                List.of(new RankedDataPacket.Battle(true, "Ash", 1800, 25, 60_000)),
                List.of(new RankedDataPacket.RewardEntry(25, "25 wins", false, List.of("Gold chest")),
                        new RankedDataPacket.RewardEntry(10, "10 wins", true, List.of())),
                List.of(new RankedDataPacket.RewardEntry(50, "Top 50", false, List.of())),
                500, 0, List.of("Bronze", "Silver", "Gold", "Platinum"),
                List.of(new RankedDataPacket.BanEntry("SPECIES", "Mewtwo", List.of("Legendary")),
                        new RankedDataPacket.BanEntry("MOVES", "Baton Pass", List.of())));
    }

    /**
     * Clicks the centre of the drawn text and renders again, so the frame returned shows the
     * result of the click.
     */
    private static Frame click(String text) {
        Drawn d = host.frame().text(text);
        host.click((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
        return host.frame();
    }

    /**
     * Picks every sent payload of one type, across the whole shared list.
     */
    private static <T extends class_8710> List<T> sent(Class<T> type) {
        return host.clientSent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static String lastSound() {
        List<class_1113> s = host.sounds();
        return s.get(s.size() - 1).method_4775().toString();
    }

    @Test
    void seasonDataOpensTheScreenThatPagesQueuesClaimsAndListsBans() {
        deliver(season(true));
        assertInstanceOf(RankedScreen.class, host.screen());
        // A screen opened by season data also sends a refresh queue payload straight away.
        assertEquals(RankedQueuePacket.refresh(), host.lastSent(RankedQueuePacket.class));
        Frame f = host.frame();
        assertTrue(f.hasText("RANKED — SEASON 5") && f.hasText("You are #47 of 2,314") && f.hasText("ENDS IN 3D 5H"));
        // The screen the server opened knows the leaderboard's size at once.
        assertTrue(f.hasText("PAGE 1 / 290   #1 - #8"), f.texts().toString());

        f = click("NEXT >");
        // Pages are counted from 0, so leaving the first page asks for index 1.
        assertEquals(new RankedTopRequestPacket(1), host.lastSent(RankedTopRequestPacket.class));
        assertTrue(f.hasText("LOADING"));
        click("NEXT >"); // one request at a time
        assertEquals(1, sent(RankedTopRequestPacket.class).size());
        // The reply names page index 1, 8 per page and 2314 in total, which gives #9 - #16 on page
        // 2 of 290.
        deliver(new RankedTopPacket(1, 8, 2314, rows(9)));
        f = host.frame();
        assertTrue(f.hasText("PAGE 2 / 290   #9 - #16") && f.hasText("P16") && !f.hasText("P8"));
        host.press(263); // ←
        // From page index 1, the left key asks for index 0.
        assertEquals(new RankedTopRequestPacket(0), host.lastSent(RankedTopRequestPacket.class));

        f = click("PLAY");
        assertEquals(RankedQueuePacket.join(), host.lastSent(RankedQueuePacket.class));
        assertTrue(f.hasText("SEARCHING"));
        click("SEARCHING"); // a second press waits for the answer
        assertEquals(1, sent(RankedQueuePacket.class).stream().filter(p -> p.action() == RankedQueuePacket.JOIN).count());
        // 65 000 ms is shown as 1:05; the § prefix sets the message colour and is not part of the
        // drawn text.
        deliver(new RankedQueueStatePacket(true, 65_000, 3, "§cNo rivals near your ELO"));
        f = host.frame();
        assertTrue(f.hasText("IN QUEUE  1:05") && f.hasText("3 players searching"));
        assertEquals(0xFFE0654A, f.text("No rivals near your ELO").color(), "a §c message is red");

        f = click("SEASON REWARDS");
        assertTrue(f.hasText("CLAIMED"));
        // Only the unclaimed 25-wins reward shows CLAIM!, and its click sends a claim for 25 and
        // nothing else.
        click("CLAIM!");
        assertEquals(List.of(new RankedClaimPacket(25)), sent(RankedClaimPacket.class));

        // BANS opens on the SPECIES entries, and MOVES switches to the other list.
        f = click("BANS");
        assertTrue(f.hasText("Mewtwo") && !f.hasText("Baton Pass"));
        f = click("MOVES");
        assertTrue(f.hasText("Baton Pass") && !f.hasText("Mewtwo"));

        host.press(256); // Esc: the server is told the screen closed
        assertNull(host.screen());
        assertEquals(RankedQueuePacket.close(), host.lastSent(RankedQueuePacket.class));
    }

    @Test
    void openRankedShowsTheDemoUntilTheSeasonArrives() {
        // Opening from the client asks the server for data and shows the demo meanwhile.
        RankedClient.openRanked();
        RankedScreen screen = assertInstanceOf(RankedScreen.class, host.screen());
        assertFalse(sent(RankedOpenRequestPacket.class).isEmpty());
        assertTrue(host.frame().hasText("DEMO"));
        int queue = sent(RankedQueuePacket.class).size();
        click("PLAY"); // the demo queues nothing
        assertEquals(queue, sent(RankedQueuePacket.class).size());

        deliver(season(true));
        assertSame(screen, host.screen());
        Frame f = host.frame();
        assertFalse(f.hasText("DEMO"));
        assertTrue(f.hasText("PAGE 1 / 290"));
        // Season data with its first flag false puts the same screen back into demo.
        deliver(season(false));
        assertTrue(host.frame().hasText("DEMO"));
        // Leaves no screen open for the next test.
        host.client().method_1507(null);
    }

    @Test
    void rankChangesPlayTheirAnimation() throws Exception {
        // 1450 to 1520 is +70 ELO, and rank 3 to 4 plays the animated up_1 frames.
        deliver(new RankChangePacket(1450, 1520, 3, 4, "§6Gold"));
        assertEquals("hubextend:rank_up", lastSound());
        Thread.sleep(750); // the ELO pill pops in
        Frame f = host.frame();
        assertTrue(f.of("texture").stream().anyMatch(d -> d.text().equals("hubextend:textures/gui/rankanim/up_1.png")));
        assertTrue(f.hasText("+70 ELO") && f.hasText("Gold"));

        // Within the same rank band: the static card. An ELO gain in the same rank is shown as up.
        deliver(new RankChangePacket(1520, 1545, 4, 4, "Gold"));
        assertEquals("hubextend:rank_up", lastSound());
        Thread.sleep(400);
        f = host.frame();
        assertTrue(f.hasText("RANK UP!") && f.hasText("+25 ELO"));
        // 1545 to 1490, with rank 5 to 4, plays rank_down and shows RANK DOWN at once.
        deliver(new RankChangePacket(1545, 1490, 5, 4, "Gold"));
        assertEquals("hubextend:rank_down", lastSound());
        assertTrue(host.frame().hasText("RANK DOWN"));
    }
}
