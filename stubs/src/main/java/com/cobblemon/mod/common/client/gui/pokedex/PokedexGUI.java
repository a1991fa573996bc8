// Stand-in for Cobblemon's PokedexGUI: the Pokédex screen.
package com.cobblemon.mod.common.client.gui.pokedex;

import com.cobblemon.mod.common.client.pokedex.ClientPokedexManager;
import com.cobblemon.mod.common.client.pokedex.PokedexType;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class PokedexGUI extends class_437 {
    public static final Companion Companion = new Companion();

    private final PokedexType type;

    /**
     * Keeps only the type; Pokédex data, starting species and position are ignored, unlike
     * Cobblemon's screen.
     */
    private PokedexGUI(ClientPokedexManager pokedex, PokedexType type, class_2960 initSpecies, class_2338 blockPos) {
        super(class_2561.method_43470("Pokédex"));
        this.type = type;
    }

    public PokedexType getType() {
        return type;
    }

    public static final class Companion {
        /** Opens the Pokédex. */
        public void open(ClientPokedexManager pokedex, PokedexType type, class_2960 initSpecies, class_2338 blockPos) {
            class_310.method_1551().method_1507(new PokedexGUI(pokedex, type, initSpecies, blockPos));
        }
    }
}
