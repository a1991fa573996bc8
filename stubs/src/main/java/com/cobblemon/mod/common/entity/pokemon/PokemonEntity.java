// Stand-in for Cobblemon's PokemonEntity: a Pokémon in a world, with its tracked species, aspects
// and spawn direction.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2940;

public class PokemonEntity extends class_1308 {
    public static final Companion Companion = new Companion();

    private final Pokemon pokemon;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
        method_5841().method_12778(Companion.getSPECIES(), pokemon.getSpecies().getResourceIdentifier().toString());
        method_5841().method_12778(Companion.getASPECTS(), pokemon.getAspects());
    }

    /**
     * The entity type is ignored here, while Cobblemon passes it to the base entity constructor.
     */
    public PokemonEntity(class_1937 world, Pokemon pokemon, net.minecraft.class_1299<PokemonEntity> type) {
        this(world, pokemon);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /**
     * Always the species' standard form here; Cobblemon returns the Pokémon's current form.
     */
    public FormData getForm() {
        return pokemon.getSpecies().getStandardForm();
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(pokemon.getSpecies().getName());
    }

    public static final class Companion {
        private static final class_2940<String> SPECIES = new class_2940<>(100);
        private static final class_2940<Set<String>> ASPECTS = new class_2940<>(101);
        private static final class_2940<Float> SPAWN_DIRECTION = new class_2940<>(102);

        public class_2940<String> getSPECIES() {
            return SPECIES;
        }

        public class_2940<Set<String>> getASPECTS() {
            return ASPECTS;
        }

        public class_2940<Float> getSPAWN_DIRECTION() {
            return SPAWN_DIRECTION;
        }
    }
}
