/*
 * Checks the profile screen against a server played by delivered payloads. Opening sends a
 * ProfileOpenRequestPacket, a ProfileDataPacket fills the screen already open, and clicks or keys
 * on it send ProfileActionPacket values whose action and argument the tests read back. One Host
 * serves the whole class, so the tests share its sent list, sounds and chat and compare against
 * sizes taken before acting. closeScreen restores a connection and clears the screen after each
 * test. Clicks are pixel positions in the window layout described below.
 */
package com.ralverix.hubextend.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.ralverix.hubextend.packets.profile.FriendStatusPacket;
import com.ralverix.hubextend.packets.profile.ProfileActionPacket;
import com.ralverix.hubextend.packets.profile.ProfileActionPacket.Action;
import com.ralverix.hubextend.packets.profile.ProfileActionResultPacket;
import com.ralverix.hubextend.packets.profile.ProfileDataPacket;
import com.ralverix.hubextend.packets.profile.ProfileDataPacket.FriendView;
import com.ralverix.hubextend.packets.profile.ProfileDataPacket.PokemonView;
import com.ralverix.hubextend.packets.profile.ProfileOpenRequestPacket;
import com.ralverix.hubextend.packets.profile.ProfileSearchPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Drawn;
import standin.Frame;
import standin.Host;

class ProfileTest {
    // The 460x310 panel centred in the 854x480 window: the right column starts at x 367, its
    // friend rows at y 159 (34 apart), its showcase slots at y 135 (95 apart).
    static final UUID ME = Host.offlineUuid(Host.PLAYER_NAME), BOB = Host.offlineUuid("Bob"), CARL = Host.offlineUuid("Carl");
    /**
     * Bob goes into the friends list and Carl into the second list, whose row carries ACCEPT and
     * deny; the search test reuses Bob's view as an already befriended result.
     */
    static final FriendView BOB_VIEW = new FriendView(BOB, "Bob", true, 0, "fishing", "", "");
    static final FriendView CARL_VIEW = new FriendView(CARL, "Carl", false, 0, "", "", "");

    @TempDir
    static Path gameDir;

    // One client for the class: the game registers its payload types once per run.
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.client(gameDir);
        PokemonSpecies.register("pikachu", 0.4f);
        PokemonSpecies.register("eevee", 0.3f);
    }

    @AfterEach
    void closeScreen() {
        // The demo-mode test disconnects. Reconnecting here lets the later tests receive delivered
        // payloads whatever order JUnit runs them in.
        if (host.client().connection == null) host.connect();
        host.client().method_1507(null);
    }

    /**
     * Every generated profile has one eevee at party slot 2, Bob as friend and Carl as request;
     * the trailing numbers include 812, which the own-profile test finds drawn.
     */
    static ProfileDataPacket profile(UUID uuid, String name, boolean self, List<PokemonView> showcase) {
        return new ProfileDataPacket(uuid, name, "", "", "", "aurora", 0, true, self, showcase,
                List.of(new PokemonView(2, "cobblemon:eevee", List.of(), 10)), List.of(BOB_VIEW), List.of(CARL_VIEW),
                List.of(), 812, 46, 137, 128, 24, 342, 57);
    }

    static ProfileDataPacket own() {
        // Own profile: self is true, and the showcase holds one pikachu in slot 0 at level 50,
        // shown on the showcase tab as "Lv. 50".
        return profile(ME, Host.PLAYER_NAME, true, List.of(new PokemonView(0, "cobblemon:pikachu", List.of("shiny"), 50)));
    }

    /** Opens the own profile as the main menu does, and answers its request as the server does. */
    static ProfileScreen openOwn() {
        // Exactly one payload must go out when the screen opens, and it carries no target.
        int before = host.clientSent().size();
        host.client().method_1507(new ProfileScreen());
        assertEquals(before + 1, host.clientSent().size());
        assertFalse(host.lastSent(ProfileOpenRequestPacket.class).hasTarget());
        class_437 screen = host.screen();
        host.deliver(own());
        host.tick();
        assertSame(screen, host.screen(), "the reply fills the open screen");
        return (ProfileScreen) screen;
    }

    static ProfileActionPacket lastAction() {
        return host.lastSent(ProfileActionPacket.class);
    }

    /**
     * Clicks 2 pixels inside the top-left of where the text was drawn, which works for text of any
     * width.
     */
    static void clickText(Frame f, String text) {
        Drawn d = f.text(text);
        host.click(Math.round(d.x() + 2), Math.round(d.y() + 2));
    }

    @Test
    void ownProfileShowsTheServersDataAndSavesTheStatus() {
        openOwn();
        Frame f = host.frame();
        assertTrue(f.hasText("FRIENDS (1)"));
        assertTrue(f.hasText("812"));
        assertTrue(f.hasText("Carl"));

        host.click(267, 194); // the status strip
        host.type("  gone fishing ");
        // The key press 257 commits the status, and the string sent has the typed text's outer
        // spaces trimmed.
        host.press(257);
        assertEquals(Action.SET_STATUS, lastAction().action());
        assertEquals("gone fishing", lastAction().stringArg());
    }

    @Test
    void showcaseAddsFromThePartyAndRemoves() {
        openOwn();
        host.click(372, 104); // POKEMON SHOWCASE tab
        assertTrue(host.frame().hasText("Lv. 50"));
        host.click(447, 145); // the first card's X
        assertEquals(Action.SHOWCASE_REMOVE, lastAction().action());
        // The X on the first card removes slot 0, the pikachu's slot in own().
        assertEquals(0, lastAction().intArg());

        host.click(500, 180); // the empty "add" card
        assertTrue(host.frame().hasText("ADD FROM YOUR PARTY"));
        host.click(420, 247); // the party row
        assertEquals(Action.SHOWCASE_ADD, lastAction().action());
        // The party row is the eevee whose PokemonView slot is 2, and SHOWCASE_ADD carries that
        // slot.
        assertEquals(2, lastAction().intArg());
        assertFalse(host.frame().hasText("ADD FROM YOUR PARTY"));

        // The close button is clicked where it is drawn (x + 180 .. 192 of the 200-wide popup).
        host.click(500, 180);
        host.click(508, 220);
        assertFalse(host.frame().hasText("ADD FROM YOUR PARTY"));
    }

    @Test
    void friendRequestsAndFriendsAnswerTheirButtons() {
        openOwn();
        // Carl's request row starts at y 159, so ACCEPT at 174 and deny at 173 both hit it, and
        // each action carries Carl's uuid.
        host.click(620, 174); // Carl's ACCEPT
        assertEquals(Action.FRIEND_ACCEPT, lastAction().action());
        assertEquals(CARL, lastAction().uuidArg());
        host.click(592, 173); // Carl's deny
        assertEquals(Action.FRIEND_DENY, lastAction().action());
        host.click(562, 207); // Bob's remove
        assertEquals(Action.FRIEND_REMOVE, lastAction().action());
        assertEquals(BOB, lastAction().uuidArg());

        // VISIT asks the server for Bob's profile, so the open request names Bob as its target.
        host.click(624, 208); // Bob's VISIT
        assertEquals(BOB, host.lastSent(ProfileOpenRequestPacket.class).target());
        assertTrue(host.lastSent(ProfileOpenRequestPacket.class).hasTarget());

        // MSG replaces the profile with a class_408 screen whose drawn text holds "/msg Bob ".
        host.click(588, 208); // Bob's MSG
        assertInstanceOf(class_408.class, host.screen());
        assertTrue(host.frame().hasText("/msg Bob "));
    }

    @Test
    void searchSendsTheQueryShowsFreshResultsAndAddsAFriend() {
        openOwn();
        host.click(500, 131); // the search box
        // Typing sends SEARCH actions, and the last one carries the whole query "an".
        host.type("an");
        assertEquals(Action.SEARCH, lastAction().action());
        assertEquals("an", lastAction().stringArg());

        FriendView anna = new FriendView(Host.offlineUuid("Anna"), "Anna", true, 0, "", "", "");
        host.deliver(new ProfileSearchPacket("a", List.of(anna)));
        host.tick();
        assertFalse(host.frame().hasText("Anna"), "a stale reply is dropped");
        host.deliver(new ProfileSearchPacket("an", List.of(anna)));
        host.tick();
        Frame f = host.frame();
        assertTrue(f.hasText("Anna"));
        // Counts the ADD buttons for the "an" reply; adding Bob, already a friend, must leave that
        // count unchanged.
        long offers = f.texts().stream().filter("ADD"::equals).count();
        host.deliver(new ProfileSearchPacket("an", List.of(anna, BOB_VIEW)));
        host.tick();
        assertEquals(offers, host.frame().texts().stream().filter("ADD"::equals).count(), "friends are not offered again");

        // With the query still "an", pressing 257 sends FRIEND_REQUEST carrying the query text.
        host.press(257);
        assertEquals(Action.FRIEND_REQUEST, lastAction().action());
        assertEquals("an", lastAction().stringArg());
    }

    @Test
    void anotherPlayersProfileOpenedByTheServerStaysAndLeadsBack() {
        int before = host.clientSent().size();
        UUID zed = Host.offlineUuid("Zed");
        // The data arrives with no screen open; the client opens a ProfileScreen for it and, since
        // it is not the own profile, sends no request.
        host.deliver(profile(zed, "Zed", false, List.of()));
        host.tick();
        assertInstanceOf(ProfileScreen.class, host.screen());
        assertEquals(before, host.clientSent().size(), "no request for the own profile");
        Frame f = host.frame();
        assertTrue(f.hasText("Zed"));
        // Another player's profile has no "FRIENDS (" header.
        assertFalse(f.hasText("FRIENDS ("));

        clickText(f, "< My Profile");
        assertFalse(host.lastSent(ProfileOpenRequestPacket.class).hasTarget());
    }

    @Test
    void friendStatusToastsRefreshTheOpenProfileAndResultsGoToChat() {
        // With no screen open, the status shows as a toast with Bob's name and "Online"; coming
        // online plays at pitch 1.5, going offline at 0.65.
        host.deliver(new FriendStatusPacket(BOB, "Bob", "", "", true));
        host.tick();
        Frame f = host.frame();
        assertTrue(f.hasText("Bob"));
        assertTrue(f.hasText("Online"));
        assertEquals(1.5f, ((class_1109) host.sounds().get(host.sounds().size() - 1)).pitch());

        openOwn();
        int before = host.clientSent().size();
        host.deliver(new FriendStatusPacket(BOB, "Bob", "", "", false));
        host.tick();
        // With the own profile open, a friend's status change sends one fresh own-profile request.
        assertEquals(before + 1, host.clientSent().size());
        assertFalse(host.lastSent(ProfileOpenRequestPacket.class).hasTarget());
        assertEquals(0.65f, ((class_1109) host.sounds().get(host.sounds().size() - 1)).pitch());

        int lines = host.chat().size();
        host.deliver(new ProfileActionResultPacket(true, "Friend request sent"));
        // Of these two results, only the first, successful one with its message, adds a chat line.
        host.deliver(new ProfileActionResultPacket(false, ""));
        host.tick();
        assertEquals(lines + 1, host.chat().size());
        assertEquals("Friend request sent", host.chat().get(lines).getString());
    }

    @Test
    void withoutAConnectionTheProfileOpensInDemoMode() {
        host.disconnect();
        // With no connection, openOwnProfile still opens a screen, showing the player's own
        // profile.
        ProfileClientNetwork.openOwnProfile();
        assertInstanceOf(ProfileScreen.class, host.screen());
        assertTrue(((ProfileScreen) host.screen()).showingSelf());
    }
}
