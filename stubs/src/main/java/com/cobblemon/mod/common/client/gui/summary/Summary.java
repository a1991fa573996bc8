// Stand-in for Cobblemon's Summary: the party summary screen.
package com.cobblemon.mod.common.client.gui.summary;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class Summary extends class_437 {
    public static final Companion Companion = new Companion();

    private final List<Pokemon> party;
    private final int selected;

    private Summary(List<Pokemon> party, int selected) {
        super(class_2561.method_43470("Summary"));
        this.party = party;
        this.selected = selected;
    }

    public List<Pokemon> getParty() {
        return party;
    }

    public int getSelected() {
        return selected;
    }

    public static final class Companion {
        public void open(List<Pokemon> party, boolean editable, int selection) {
            class_310.method_1551().method_1507(new Summary(party, selection));
        }
    }
}
