// Stand-in for Cobblemon's CobblemonEntities: the entity types Cobblemon registers.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1299;

public final class CobblemonEntities {
    private CobblemonEntities() {}

    public static final class_1299<PokemonEntity> POKEMON = new class_1299<>();
}
