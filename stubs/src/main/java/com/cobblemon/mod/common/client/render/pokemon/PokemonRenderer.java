// Stand-in for Cobblemon's PokemonRenderer: the renderer of Pokémon entities and their name label.
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public class PokemonRenderer {
    /** shouldRenderLabel(entity): a Pokémon shows its name when it has a visible custom name. */
    protected boolean shouldRenderLabel(PokemonEntity entity) {
        return entity.method_5733();
    }
}
