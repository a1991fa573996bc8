// Stand-in for Cobblemon's Pokemon: its species and its aspects (the stand-in's aspects are the
// forced ones; it computes none of its own).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class Pokemon {
    private Species species;
    private Set<String> forcedAspects = Set.of();

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public Set<String> getAspects() {
        return forcedAspects;
    }

    public void setForcedAspects(Set<String> aspects) {
        this.forcedAspects = aspects;
    }
}
