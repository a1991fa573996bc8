/*
 * Loads the cosmetics YAML into a map once, in the constructor. If no file is there, it first
 * copies the default bundled in the mod's resources into the config folder. getConfig then hands
 * out that same map, and CosmeticManager reads its "cosmetics" section from it.
 */
package com.ralverix.customcosmetics.config;

import com.ralverix.customcosmetics.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import org.yaml.snakeyaml.Yaml;

/**
 * The cosmetics config, config/customcosmetics/cosmetics.yml: written from the default the mod
 * ships when absent, then loaded.
 */
public class ConfigLoader {

    private final Path configPath = FabricLoader.getInstance().getConfigDir().resolve(Main.MOD_ID).resolve("cosmetics.yml");
    private Map<String, Object> config;

    public ConfigLoader() {
        try {
            // Only a missing file is replaced, so an existing config file is never overwritten.
            if (Files.notExists(configPath)) {
                Files.createDirectories(configPath.getParent());
                try (InputStream in = ConfigLoader.class.getResourceAsStream("/companions/customcosmetics/cosmetics.yml")) {
                    Files.copy(in, configPath);
                }
            }
            try (Reader reader = Files.newBufferedReader(configPath)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                // SnakeYAML returns null for an empty file, so that case becomes an empty map and
                // getConfig does not return null after a successful load.
                config = loaded == null ? new LinkedHashMap<>() : loaded;
            }
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo cargar " + configPath, e);
        }
    }

    public Map<String, Object> getConfig() {
        return config;
    }
}
