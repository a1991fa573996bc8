/*
 * Holds one YAML file as nested maps. load replaces them, and each getter walks them by its dotted
 * key. Before the first load, or after a failed one, reads come from the previous map, which
 * starts empty.
 */
package com.ralverix.collections.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The mod's YAML config. Keys are dotted paths into the nested sections, so "database.host" reads
 * host under database. A missing key reads as null, 0 or the given default.
 */
public class YamlConfig {

    private final Path path;
    private Map<String, Object> values = new LinkedHashMap<>();

    public YamlConfig(Path path) {
        this.path = path;
    }

    public void load() {
        try (Reader reader = Files.newBufferedReader(path)) {
            Map<String, Object> loaded = new Yaml().load(reader);
            // An empty file parses to null, so it becomes an empty map and lookups stay valid.
            values = loaded == null ? new LinkedHashMap<>() : loaded;
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo leer " + path, e);
        }
    }

    private Object get(String key) {
        Object node = values;
        for (String part : key.split("\\.")) {
            // A path that reaches a scalar stops with null: with database: 5, "database.host"
            // reads null.
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    public String getString(String key) {
        Object value = get(key);
        // Any scalar reads as its text, so port: 3306 gives "3306".
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        // Only YAML numbers count: a quoted "3306" gives 0, and 3306.9 truncates to 3306.
        return get(key) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String key, boolean def) {
        // A quoted "true" is a string, so it falls back to def.
        return get(key) instanceof Boolean value ? value : def;
    }
}
