/*
 * Client-side contract for replacing or adding to an entity's set of aspect strings, implemented
 * on PokemonEntity by PokemonEntityMixin.
 */
package com.ralverix.collections.client.acess;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface PokemonEntityAccessor {

    void collections$setAspects(Set<String> aspects);

    void collections$addAspect(String aspect);
}
