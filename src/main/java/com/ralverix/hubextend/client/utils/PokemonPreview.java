/*
 * Builds a display-only PokemonEntity from a set of properties in a given level, or returns null
 * when either argument is null. The Pokemon is flagged client-side first, then filled from the
 * properties and initialized, and only then wrapped in an entity so entity-level custom properties
 * can be applied.
 */
package com.ralverix.hubextend.client.utils;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;

@Environment(EnvType.CLIENT)
public final class PokemonPreview {
    private PokemonPreview() {}

    public static PokemonEntity create(PokemonProperties props, class_1937 level) {
        if (props == null || level == null) {
            return null;
        }

        Pokemon pokemon = new Pokemon();
        // Done first, so apply and initialize already see the flag.
        markAsClient(pokemon);

        props.apply(pokemon);
        pokemon.initialize();

        PokemonEntity entity = new PokemonEntity(level, pokemon, CobblemonEntities.POKEMON);
        // Custom properties need the entity, so they can only be applied after it is constructed.
        props.applyCustomProperties(entity);

        return entity;
    }

    /**
     * Tries the direct setter, then falls back to setting the isClient field by reflection; if
     * both throw, the errors are swallowed and the Pokemon stays unflagged.
     */
    private static void markAsClient(Pokemon pokemon) {
        try {
            pokemon.setClient$common(true);
            return;
        } catch (Throwable ignored) {
        }

        try {
            Field f = Pokemon.class.getDeclaredField("isClient");
            f.setAccessible(true);
            f.setBoolean(pokemon, true);
        } catch (Throwable ignored) {
        }
    }
}
