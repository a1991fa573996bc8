// Stand-in for Cobblemon's Summary: the party summary screen.
package com.cobblemon.mod.common.client.gui.summary;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Keeps the party, editable flag and selection but draws none of them, unlike Cobblemon's summary
 * screen, which shows the selected Pokémon.
 */
public class Summary extends class_437 {
    public static final Companion Companion = new Companion();

    private final List<Pokemon> party;
    private final boolean editable;
    private final int selection;

    private Summary(Collection<Pokemon> party, boolean editable, int selection) {
        super(class_2561.method_43470("Summary"));
        this.party = new ArrayList<>(party);
        this.editable = editable;
        this.selection = selection;
    }

    public static final class Companion {
        /** Opens the summary of the party at a slot. */
        public void open(Collection<Pokemon> party, boolean editable, int selection) {
            class_310.method_1551().method_1507(new Summary(party, editable, selection));
        }
    }
}
