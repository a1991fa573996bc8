// Stand-in for Cobblemon's CobblemonEvents: the events the project subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

public final class CobblemonEvents {
    private CobblemonEvents() {}

    /** Fired when a player catches a Pokémon. */
    public static final EventObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new EventObservable<>();
}
