/*
 * Checks two emoji features on a Host client: textures fetched over HTTP into a cache on disk, and
 * the chat picker that ChatScreenEmojiMixin adds. The texture test serves one PNG from a local
 * HttpServer, answers every other path with 404 and records each path asked for. It then starts a
 * second client on the same game directory to show that the cached file replaces the network
 * fetch. The picker test builds the mixin by hand and points its shadow field at the chat screen's
 * own input. It then calls the mixin's render and key handlers by reflection, checking what each
 * draw shows and whether each key was cancelled.
 */
package com.ralverix.hubextend.client.emojis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralverix.hubextend.client.mixins.ChatScreenEmojiMixin;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Frame;
import standin.Host;

// The texture test runs first: the CDN setting is read once per JVM, when a client first starts.
@TestMethodOrder(MethodOrderer.MethodName.class)
class EmojiTextureTest {

    /**
     * Both clients in the texture test share this directory, which is how the second client finds
     * the first one's cache.
     */
    @TempDir
    Path gameDir;

    /** Ticks the client until the server was asked that many times (the loads run on their own threads). */
    static void await(Host client, List<String> asked, int count) throws InterruptedException {
        // Polls for at most 500 × 20 ms, about ten seconds, so a slow load cannot hang the test.
        // Any shortfall is left for the asserts that follow to report.
        for (int i = 0; i < 500 && asked.size() < count; i++) Thread.sleep(20);
        // A path is recorded before its response is written, so this pause lets the last answers
        // finish before the tick collects the loaded textures.
        Thread.sleep(100);
        client.tick();
    }

    @Test
    void emojiTexturesAreFetchedFromTheSettingOnceThenReadFromTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Synchronized because the server's handler threads add paths while the test reads them.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the setting is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Only the smile code succeeds. Every other path gets 404 with a length of -1, which
            // means no body.
            boolean smile = exchange.getRequestURI().getPath().equals("/twemoji/1f604.png");
            exchange.sendResponseHeaders(smile ? 200 : 404, smile ? png.size() : -1);
            if (smile) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        // Set before the first client starts, because the setting is read only once per JVM. The
        // %s is filled with each emoji's code.
        System.setProperty("hubextend.emojiCdn", "http://127.0.0.1:" + http.getAddress().getPort() + "/twemoji/%s.png");
        try {
            // On the first start, each registered emoji is asked for once.
            int all = EmojiRegistry.EMOJIS.size();
            Host client = Host.client(gameDir);
            await(client, asked, all);
            class_2960 smile = EmojiTextureManager.get("smile");
            assertEquals("hubextend:emoji/1f604", String.valueOf(smile));
            assertNotNull(client.client().method_1531().method_4619(smile));
            // The fetched PNG is written to emoji-cache under its code.
            assertTrue(Files.exists(gameDir.resolve("emoji-cache/1f604.png")));
            // An emoji that got 404 stays unloaded.
            assertFalse(EmojiTextureManager.isLoaded("joy"));

            // The next start reads smile from the cache; the missing ones are asked for again.
            client = Host.client(gameDir);
            // On the second start every emoji except smile is fetched again, so the total becomes
            // 2 × all − 1. With 100 emojis, that is 199 requests.
            await(client, asked, 2 * all - 1);
            assertEquals(1, asked.stream().filter(p -> p.equals("/twemoji/1f604.png")).count());
            assertEquals(2 * all - 1, asked.size());
            assertNotNull(client.client().method_1531().method_4619(smile));
            client.stop();
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion has failed.
            http.stop(0);
        }
    }

    // ChatScreenEmojiMixin's handlers, which the mixin runs at the tail of the chat screen's render
    // and at the head of its key handling.
    @Test
    void thePickerFollowsTheChatInputAndTabPutsTheSelectedName() throws Exception {
        Host client = Host.client(gameDir);
        class_408 chat = new class_408("");
        client.client().method_1507(chat);
        client.type("hi :grin");
        // The input field is private and is read by reflection. The mixin's shadow field is set to
        // the same object, so the mixin and the screen see one text.
        Field field = class_408.class.getDeclaredField("field_2382");
        field.setAccessible(true);
        class_342 input = (class_342) field.get(chat);
        ChatScreenEmojiMixin mixin = new ChatScreenEmojiMixin();
        Field shadow = ChatScreenEmojiMixin.class.getDeclaredField("field_2382");
        shadow.setAccessible(true);
        shadow.set(mixin, input);
        Method render = ChatScreenEmojiMixin.class.getDeclaredMethod("hubextend$renderPicker", class_332.class, int.class, int.class, float.class, CallbackInfo.class);
        Method keys = ChatScreenEmojiMixin.class.getDeclaredMethod("hubextend$pickerKeys", int.class, int.class, int.class, CallbackInfoReturnable.class);
        render.setAccessible(true);
        keys.setAccessible(true);

        // ":grin" matches grinning and grin; the first is selected, its name drawn above the input line.
        Frame frame = client.frame();
        // Each render call draws into a fresh frame, so the texts checked belong to that one draw.
        render.invoke(mixin, new class_332(client.client(), frame), 0, 0, 0f, new CallbackInfo("method_25394", false));
        // The picker sits above the input line: the name's y is smaller than the input's
        // method_46427().
        assertTrue(frame.text(":grinning:").y() < input.method_46427());
        CallbackInfoReturnable<Boolean> down = new CallbackInfoReturnable<>("method_25404", true);
        // The handler cancels down, which shows the picker used the key. The selection moves from
        // grinning to grin, as the next render shows.
        keys.invoke(mixin, 264, 0, 0, down);
        assertTrue(down.isCancelled());
        frame = client.frame();
        render.invoke(mixin, new class_332(client.client(), frame), 0, 0, 0f, new CallbackInfo("method_25394", false));
        assertTrue(frame.texts().contains(":grin:"));
        assertFalse(frame.texts().contains(":grinning:"));

        CallbackInfoReturnable<Boolean> tab = new CallbackInfoReturnable<>("method_25404", true);
        // Tab closes the token with the selected name and a colon, so "hi :grin" becomes "hi
        // :grin:".
        keys.invoke(mixin, 258, 0, 0, tab);
        assertTrue(tab.isCancelled());
        assertEquals("hi :grin:", input.method_1882());
        // The closed name hides the picker: Up is the chat's again.
        CallbackInfoReturnable<Boolean> up = new CallbackInfoReturnable<>("method_25404", true);
        keys.invoke(mixin, 265, 0, 0, up);
        assertFalse(up.isCancelled());

        // A new ":gr" shows it again, and a space hides it.
        client.type(" :gr");
        frame = client.frame();
        render.invoke(mixin, new class_332(client.client(), frame), 0, 0, 0f, new CallbackInfo("method_25394", false));
        assertTrue(frame.texts().contains(":grinning:"));
        client.type(" ");
        frame = client.frame();
        render.invoke(mixin, new class_332(client.client(), frame), 0, 0, 0f, new CallbackInfo("method_25394", false));
        assertFalse(frame.texts().contains(":grinning:"));
        client.stop();
    }
}
