/*
 * Carries a list of PokeCollection values from server to client as one payload under the
 * collection_list id. CODEC writes the list size and then each collection's own encode output. The
 * buf constructor reads the size back and rebuilds that many collections in the same order, so
 * both sides must agree on PokeCollection's encoding.
 */
package com.ralverix.collections.packet;

import com.ralverix.collections.Main;
import com.ralverix.collections.build.PokeCollection;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CollectionListPacket(List<PokeCollection> collections) implements class_8710 {

    public static final class_8710.class_9154<CollectionListPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "collection_list"));

    public static final class_9139<class_2540, CollectionListPacket> CODEC =
            class_9139.method_56438(CollectionListPacket::encode, CollectionListPacket::new);

    public CollectionListPacket(class_2540 buf) {
        this(readCollections(buf));
    }

    // Constructor normal
    public CollectionListPacket {
        // A null list becomes empty and any other list is copied with List.copyOf, so the record
        // always holds an unmodifiable list; List.copyOf also throws on null elements.
        collections = collections == null ? List.of() : List.copyOf(collections);
    }

    private void encode(class_2540 buf) {
        buf.method_10804(collections.size());
        for (PokeCollection collection : collections) {
            collection.encode(buf);
        }
    }

    private static List<PokeCollection> readCollections(class_2540 buf) {
        // The count written by encode comes first; a size of zero yields an empty list and reads
        // nothing more.
        int size = buf.method_10816();
        List<PokeCollection> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new PokeCollection(buf));
        }
        return list;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
