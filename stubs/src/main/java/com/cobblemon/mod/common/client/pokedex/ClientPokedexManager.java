// Stand-in for Cobblemon's ClientPokedexManager: the Pokédex records the client knows.
package com.cobblemon.mod.common.client.pokedex;

public class ClientPokedexManager {
}
