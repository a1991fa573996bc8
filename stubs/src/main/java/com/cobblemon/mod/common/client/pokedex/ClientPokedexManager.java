// Stand-in for Cobblemon's ClientPokedexManager: the Pokédex records the server synced.
package com.cobblemon.mod.common.client.pokedex;

public class ClientPokedexManager {
}
