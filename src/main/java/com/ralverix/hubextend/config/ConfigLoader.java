package com.ralverix.hubextend.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Locates the mod's YAML config under the game's config folder and writes the default file when
 * there is none.
 */
public class ConfigLoader {

    private static final String DEFAULT_CONFIG = "# HubExtend configuration\n";

    private final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("hubextend").resolve("config.yml");

    public void createConfigIfNotExists() {
        if (Files.exists(configPath)) return;
        try {
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, DEFAULT_CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo crear " + configPath, e);
        }
    }

    public Path getConfigPath() {
        return configPath;
    }
}
