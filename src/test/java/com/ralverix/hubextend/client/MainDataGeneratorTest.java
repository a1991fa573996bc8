/*
 * Runs the host in data-generation mode and checks that exactly one pack is produced and that its
 * output path is a directory, then stops the host.
 */
package com.ralverix.hubextend.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class MainDataGeneratorTest {

    @TempDir
    Path gameDir;

    @Test
    void datagenRunCreatesOnePack() {
        Host host = Host.datagen(gameDir);
        assertEquals(1, host.datagen().packs().size());
        assertTrue(Files.isDirectory(host.datagen().packs().get(0).output()));
        host.stop();
    }
}
