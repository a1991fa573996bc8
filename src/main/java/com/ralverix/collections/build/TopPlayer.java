/*
 * Immutable ranking row with a player's UUID and name, skin value and signature, total caught, and
 * number of collections completed. Every field is final and is set once in the constructor.
 */
package com.ralverix.collections.build;

import java.util.UUID;

public class TopPlayer {
    public final UUID uuid;
    public final String name;

    public final String skinValue;
    public final String skinSignature;

    public final int totalCaught;
    public final int collectionsCompleted;

    public TopPlayer(UUID uuid,
                     String name,
                     String skinValue,
                     String skinSignature,
                     int totalCaught,
                     int collectionsCompleted) {
        this.uuid = uuid;
        this.name = name;
        this.skinValue = skinValue;
        this.skinSignature = skinSignature;
        this.totalCaught = totalCaught;
        this.collectionsCompleted = collectionsCompleted;
    }
}
