// Stand-in for Cobblemon's Summary: the party summary screen, opened through its companion.
package com.cobblemon.mod.common.client.gui.summary;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class Summary extends class_437 {
    public static final Companion Companion = new Companion();

    public final List<Pokemon> party;
    public final int selection;

    private Summary(Collection<Pokemon> party, int selection) {
        super(class_2561.method_43470("Summary"));
        this.party = List.copyOf(party.stream().filter(java.util.Objects::nonNull).toList());
        this.selection = selection;
    }

    public static final class Companion {
        public void open(Collection<Pokemon> party, boolean editable, int selection) {
            class_310.method_1551().method_1507(new Summary(party, selection));
        }
    }
}
