/*
 * Carries a model id, a hash and a byte array to the client. A composite codec writes the three
 * fields in record order and passes them back to the canonical constructor.
 */
package com.ralverix.hubextend.packets.emote;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Record equality compares data by array reference, not contents, since records use the array's
 * own equals.
 */
public record EmoteModelPacket(String modelId, String hash, byte[] data) implements class_8710 {

    public static final class_8710.class_9154<EmoteModelPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("hubextend", "emote_model"));

    /**
     * The order of these pairs is the wire layout: modelId, then hash, then data.
     */
    public static final class_9139<class_9129, EmoteModelPacket> CODEC =
            class_9139.method_56436(
                    class_9135.field_48554, EmoteModelPacket::modelId,
                    class_9135.field_48554, EmoteModelPacket::hash,
                    class_9135.field_48987, EmoteModelPacket::data,
                    EmoteModelPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
