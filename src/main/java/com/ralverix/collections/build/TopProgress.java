/*
 * Holds one player's progress percentage along with their name and skin data; unlike TopPlayer,
 * its fields are not final and can be reassigned.
 */
package com.ralverix.collections.build;

import java.util.UUID;

public class TopProgress {
    public UUID uuid;
    public String name;
    public String skinValue;
    public String skinSignature;
    public double percent;

    /**
     * The value and sig parameters fill skinValue and skinSignature.
     */
    public TopProgress(UUID uuid,
                       String name,
                       String value,
                       String sig,
                       double percent) {
        this.uuid = uuid;
        this.name = name;
        this.skinValue = value;
        this.skinSignature = sig;
        this.percent = percent;
    }
}
