// Stand-in for Cobblemon's PokedexType: the look of the Pokédex screen.
package com.cobblemon.mod.common.client.pokedex;

public enum PokedexType {
    BLACK, BLUE, GREEN, PINK, RED, WHITE, YELLOW
}
