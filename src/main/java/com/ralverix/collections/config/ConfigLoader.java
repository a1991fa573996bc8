package com.ralverix.collections.config;

import com.ralverix.collections.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Locates the mod's files under config/customcollections: config.yml and the collections folder,
 * one YAML file per collection. Missing ones are written from the defaults the mod ships.
 */
public class ConfigLoader {

    private static final String DEFAULTS = "/companions/customcollections/";
    private static final String[] DEFAULT_COLLECTIONS = {"kanto_starters.yml", "shiny_eeveelutions.yml"};

    private final Path folder = FabricLoader.getInstance().getConfigDir().resolve(Main.MOD_ID);

    /**
     * The default collections are written only when the folder itself is absent, so collections a
     * server owner deleted stay deleted.
     */
    public void createConfigIfNotExists() {
        try {
            Files.createDirectories(folder);
            if (Files.notExists(getConfigPath())) copy("config.yml", getConfigPath());
            if (Files.notExists(getCollectionDir())) {
                Files.createDirectories(getCollectionDir());
                for (String name : DEFAULT_COLLECTIONS) copy("collections/" + name, getCollectionDir().resolve(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo crear la configuración en " + folder, e);
        }
    }

    private static void copy(String resource, Path target) throws IOException {
        try (InputStream in = ConfigLoader.class.getResourceAsStream(DEFAULTS + resource)) {
            Files.copy(in, target);
        }
    }

    public Path getConfigPath() {
        return folder.resolve("config.yml");
    }

    public Path getCollectionDir() {
        return folder.resolve("collections");
    }
}
