// Stand-in for Cobblemon's Pokemon: species, aspects and shininess, with a JSON codec
// ({"species": "cobblemon:name", "shiny": bool, "aspects": [...]}).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashSet;
import java.util.Set;

public class Pokemon {
    private static final Codec<Pokemon> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<Pokemon, T>> decode(DynamicOps<T> ops, T input) {
            if (ops != JsonOps.INSTANCE || !(input instanceof JsonObject json) || !json.has("species")) {
                return DataResult.error("Not a Pokemon: " + input);
            }
            String id = json.get("species").getAsString();
            Species species = PokemonSpecies.getByName(id.substring(id.indexOf(':') + 1));
            if (species == null) return DataResult.error("Unknown species " + id);
            Pokemon pokemon = new Pokemon(species);
            pokemon.shiny = json.has("shiny") && json.get("shiny").getAsBoolean();
            if (json.has("aspects")) for (JsonElement a : json.getAsJsonArray("aspects")) pokemon.aspects.add(a.getAsString());
            return DataResult.success(Pair.of(pokemon, (T) new JsonObject()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Pokemon pokemon) {
            JsonObject json = new JsonObject();
            json.addProperty("species", pokemon.species.getResourceIdentifier().toString());
            json.addProperty("shiny", pokemon.shiny);
            JsonArray aspects = new JsonArray();
            pokemon.aspects.forEach(aspects::add);
            json.add("aspects", aspects);
            return DataResult.success((T) json);
        }
    };

    private Species species;
    private final Set<String> aspects = new LinkedHashSet<>();
    private final Set<String> forcedAspects = new LinkedHashSet<>();
    private boolean shiny;

    public Pokemon(Species species) {
        this.species = species;
    }

    public static Codec<Pokemon> getCODEC() {
        return CODEC;
    }

    public Species getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        Set<String> all = new LinkedHashSet<>(aspects);
        all.addAll(forcedAspects);
        if (shiny) all.add("shiny");
        return all;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public void setForcedAspects(Set<String> aspects) {
        forcedAspects.clear();
        forcedAspects.addAll(aspects);
    }

    private int level = 1;
    private boolean isClient;

    /** A Pokémon with no species yet, to be filled in from properties. */
    public Pokemon() {
        this(null);
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** initialize: the stand-in Pokémon has no stats or moves to roll. */
    public Pokemon initialize() {
        return this;
    }

    public boolean isClient$common() {
        return isClient;
    }

    public void setClient$common(boolean client) {
        this.isClient = client;
    }
}
