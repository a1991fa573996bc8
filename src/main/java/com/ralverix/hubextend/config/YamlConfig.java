/*
 * Reads a YAML file into a map keyed by strings. The constructor only stores the path, and each
 * load() call replaces the whole map with what the file holds at that moment.
 */
package com.ralverix.hubextend.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The mod's YAML config. load() reads the file; an empty file gives an empty config.
 */
public class YamlConfig {

    private final Path path;
    /**
     * Starts empty, so a config never loaded has no entries rather than a null map.
     */
    private Map<String, Object> values = new LinkedHashMap<>();

    public YamlConfig(Path path) {
        this.path = path;
    }

    public void load() {
        try (Reader reader = Files.newBufferedReader(path)) {
            Map<String, Object> loaded = new Yaml().load(reader);
            values = loaded == null ? new LinkedHashMap<>() : loaded;
        } catch (IOException e) {
            // A read failure leaves the earlier values in place, because the field is assigned
            // only after parsing succeeds.
            throw new UncheckedIOException("No se pudo leer " + path, e);
        }
    }
}
