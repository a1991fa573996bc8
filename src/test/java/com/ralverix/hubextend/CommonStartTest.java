/*
 * Starts the server host twice in one game directory. The first start must write
 * config/hubextend/config.yml and point the config loader at it. The second start must load a
 * hand-edited file without rewriting it.
 */
package com.ralverix.hubextend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class CommonStartTest {

    @TempDir
    Path gameDir;

    @Test
    void firstStartWritesTheConfigAndASecondStartLoadsItUnchanged() throws Exception {
        Host.server(gameDir);
        Path config = gameDir.resolve("config/hubextend/config.yml");
        assertTrue(Files.exists(config));
        assertEquals(config, Main.INSTANCE.getConfigLoader().getConfigPath());
        assertNotNull(Main.INSTANCE.getConfig());

        // A custom file replaces the generated one, so the byte-for-byte check below fails if the
        // second start writes defaults over it.
        Files.writeString(config, "server:\n  name: hub\n");
        Host.server(gameDir);
        assertEquals("server:\n  name: hub\n", Files.readString(config));
        assertNotNull(Main.INSTANCE.getConfig());
        // Host.current() is the host from the second start, so this stops the one still running.
        Host.current().stop();
    }
}
