/*
 * Client-to-server payload that carries one colon-separated query string, limited to 256
 * characters on both write and read. The static factories build the isCaught and getProgress
 * forms. Each accessor re-splits the string on every call with a limit of five, so the aspect
 * segment keeps any further colons.
 */
package com.ralverix.collections.packet.querys;

import com.ralverix.collections.Main;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CollectionQueryPacket(String query) implements class_8710 {
    public static final class_8710.class_9154<CollectionQueryPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "collection_query"));

    public static final class_9139<class_2540, CollectionQueryPacket> CODEC =
            class_8710.method_56484(CollectionQueryPacket::write, CollectionQueryPacket::new);

    public CollectionQueryPacket(class_2540 buf) {
        this(buf.method_10800(256));
    }

    public void write(class_2540 buf) {
        buf.method_10788(query, 256);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static CollectionQueryPacket isCaught(String uuid, String collectionId, String specie, String aspect) {
        // A null aspect is concatenated as the text null, not as an empty segment.
        return new CollectionQueryPacket("isCaught:" + uuid + ":" + collectionId + ":" + specie + ":" + aspect);
    }

    public static CollectionQueryPacket getProgress(String uuid, String collectionId) {
        return new CollectionQueryPacket("getProgress:" + uuid + ":" + collectionId + ":");
    }

    public String action() {
        return split()[0];
    }

    public String uuid() {
        return split()[1];
    }

    public String collectionId() {
        return split()[2];
    }

    public String specie() {
        return split()[3];
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the query has fewer than five parts;
     * getProgress:u:c: splits into only four.
     */
    public String aspect() {
        return split()[4];
    }

    private String[] split() {
        return query.split(":", 5); // permite hasta 5 secciones
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    }

}
