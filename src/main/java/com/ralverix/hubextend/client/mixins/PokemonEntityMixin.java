/*
 * Implements PokemonEntityAccessor on PokemonEntity by writing through to the backing Pokemon's
 * forced aspects. collections$setAspects replaces the whole set with a copy, and a null argument
 * clears it. collections$addAspect copies the current set, adds one entry and writes the copy
 * back. Both do nothing when getPokemon() returns null.
 */
package com.ralverix.hubextend.client.mixins;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(PokemonEntity.class)
public abstract class PokemonEntityMixin implements com.ralverix.collections.client.acess.PokemonEntityAccessor {

    @Override
    @Unique
    public void collections$setAspects(Set<String> aspects) {
        PokemonEntity self = (PokemonEntity) (Object) this;
        Pokemon pokemon = self.getPokemon();
        if (pokemon == null) {
            return;
        }

        // A fresh HashSet is what gets stored, not the caller's set, so later changes to the
        // caller's set do not reach the Pokemon.
        Set<String> mutable = new HashSet<>();
        if (aspects != null) {
            mutable.addAll(aspects);
        }
        pokemon.setForcedAspects(mutable);
    }

    @Override
    @Unique
    public void collections$addAspect(String aspect) {
        if (aspect == null) {
            return;
        }

        PokemonEntity self = (PokemonEntity) (Object) this;
        Pokemon pokemon = self.getPokemon();
        if (pokemon == null) {
            return;
        }

        // The copy is edited and passed back, so every change goes through setForcedAspects.
        // Adding an aspect that is already present leaves the contents unchanged.
        Set<String> current = new HashSet<>(pokemon.getForcedAspects());
        current.add(aspect);
        pokemon.setForcedAspects(current);
    }
}
