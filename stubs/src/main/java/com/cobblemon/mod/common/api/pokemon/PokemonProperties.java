// Stand-in for Cobblemon's PokemonProperties: a description of a Pokémon that creates the entity.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1937;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String species;
    private Integer level;
    private Boolean shiny;
    private String form;
    private Set<String> aspects = new LinkedHashSet<>();

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setShiny(Boolean shiny) {
        this.shiny = shiny;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = new LinkedHashSet<>(aspects);
    }

    /** createEntity: throws for an unknown species, as Cobblemon does. */
    public PokemonEntity createEntity(class_1937 world) {
        Species s = PokemonSpecies.getByName(species);
        if (s == null) throw new IllegalArgumentException("Unknown species " + species);
        Pokemon pokemon = new Pokemon(s);
        if (shiny != null) pokemon.setShiny(shiny);
        Set<String> all = new LinkedHashSet<>(aspects);
        if (form != null) all.add(form);
        pokemon.setForcedAspects(all);
        return new PokemonEntity(world, pokemon);
    }

    /** apply(pokemon): the species (when known), level, shininess and aspects these properties name. */
    public void apply(Pokemon pokemon) {
        Species s = PokemonSpecies.getByName(species);
        if (s != null) pokemon.setSpecies(s);
        if (level != null) pokemon.setLevel(level);
        if (shiny != null) pokemon.setShiny(shiny);
        Set<String> all = new LinkedHashSet<>(aspects);
        if (form != null) all.add(form);
        pokemon.setForcedAspects(all);
    }

    /** applyCustomProperties(entity): the stand-in knows no custom properties. */
    public void applyCustomProperties(PokemonEntity entity) {
    }

    public static final class Companion {
        /**
         * parse(source, delimiter, assigner): "key=value" pairs (species, level, shiny) and bare words;
         * a bare word that names a registered species is the species, any other is a flag.
         */
        public PokemonProperties parse(String source, String delimiter, String assigner) {
            PokemonProperties props = new PokemonProperties();
            for (String token : source.split(java.util.regex.Pattern.quote(delimiter))) {
                if (token.isBlank()) continue;
                int at = token.indexOf(assigner);
                String key = (at < 0 ? token : token.substring(0, at)).toLowerCase(java.util.Locale.ROOT);
                String value = at < 0 ? null : token.substring(at + assigner.length());
                switch (key) {
                    case "species" -> props.species = value;
                    case "level", "lvl" -> props.level = Integer.valueOf(value);
                    case "shiny" -> props.shiny = value == null || Boolean.parseBoolean(value);
                    default -> {
                        if (value == null && PokemonSpecies.getByName(key) != null) props.species = key;
                    }
                }
            }
            return props;
        }
    }
}
