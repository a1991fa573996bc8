// Stand-in for Cobblemon's PokemonSpecies: the species registry (the stand-in host registers the
// species a world has, as Cobblemon loads them from its data).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PokemonSpecies {
    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {}

    /** getByName: null for an unknown species. */
    public static Species getByName(String name) {
        return name == null ? null : SPECIES.get(name.toLowerCase(Locale.ROOT));
    }

    /** Registers a species (stand-in host use). */
    public static Species register(String name, float height) {
        return SPECIES.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new Species(n, height));
    }

    /** random: one of the registered species, or null when there is none. */
    public static Species random() {
        if (SPECIES.isEmpty()) return null;
        return new java.util.ArrayList<>(SPECIES.values()).get(new java.util.Random().nextInt(SPECIES.size()));
    }
}
