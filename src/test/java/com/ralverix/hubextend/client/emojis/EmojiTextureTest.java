package com.ralverix.hubextend.client.emojis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class EmojiTextureTest {

    @TempDir
    Path gameDir;

    /** Ticks the client until the server was asked that many times (the loads run on their own threads). */
    static void await(Host client, List<String> asked, int count) throws InterruptedException {
        for (int i = 0; i < 500 && asked.size() < count; i++) Thread.sleep(20);
        Thread.sleep(100);
        client.tick();
    }

    @Test
    void emojiTexturesAreFetchedFromTheSettingOnceThenReadFromTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            boolean smile = exchange.getRequestURI().getPath().equals("/twemoji/1f604.png");
            exchange.sendResponseHeaders(smile ? 200 : 404, smile ? png.size() : -1);
            if (smile) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        System.setProperty("hubextend.emojiCdn", "http://127.0.0.1:" + http.getAddress().getPort() + "/twemoji/%s.png");
        try {
            int all = EmojiRegistry.EMOJIS.size();
            Host client = Host.client(gameDir);
            await(client, asked, all);
            class_2960 smile = EmojiTextureManager.get("smile");
            assertEquals("hubextend:emoji/1f604", String.valueOf(smile));
            assertNotNull(client.client().method_1531().method_4619(smile));
            assertTrue(Files.exists(gameDir.resolve("emoji-cache/1f604.png")));
            assertFalse(EmojiTextureManager.isLoaded("joy"));

            // The next start reads smile from the cache; the missing ones are asked for again.
            client = Host.client(gameDir);
            await(client, asked, 2 * all - 1);
            assertEquals(1, asked.stream().filter(p -> p.equals("/twemoji/1f604.png")).count());
            assertEquals(2 * all - 1, asked.size());
            assertNotNull(client.client().method_1531().method_4619(smile));
            client.stop();
        } finally {
            http.stop(0);
        }
    }
}
