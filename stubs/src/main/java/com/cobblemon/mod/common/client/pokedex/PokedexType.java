// Stand-in for Cobblemon's PokedexType: the Pokédex colours the GUI opens as.
package com.cobblemon.mod.common.client.pokedex;

public enum PokedexType {
    RED
}
