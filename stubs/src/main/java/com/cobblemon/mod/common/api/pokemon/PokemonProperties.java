// Stand-in for Cobblemon's PokemonProperties: a description of a Pokémon that creates the entity.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1937;

public class PokemonProperties {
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

    /** apply(pokemon): the species ("random": any registered one), level, shininess and aspects given. */
    public void apply(Pokemon pokemon) {
        Species s = "random".equals(species) ? PokemonSpecies.random() : PokemonSpecies.getByName(species);
        if (s != null) pokemon.setSpecies(s);
        if (level != null) pokemon.setLevel(level);
        if (shiny != null) pokemon.setShiny(shiny);
        Set<String> all = new LinkedHashSet<>(aspects);
        if (form != null) all.add(form);
        if (!all.isEmpty()) pokemon.setForcedAspects(all);
    }

    /** applyCustomProperties(entity): the stand-in has no custom properties. */
    public void applyCustomProperties(PokemonEntity entity) {
    }
}
