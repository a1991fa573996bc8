/*
 * Serializes one egg's screen data: its id and name, the ownership and pity counters with their
 * maximums, the total opened, a table of possible creatures with chances, and an image and a
 * collection name. write emits the scalars, then a count-prefixed list of PokemonData, then the
 * two trailing strings, and read consumes them in the identical sequence. Because image and
 * collection follow the variable-length list, the reader reaches them only after consuming every
 * creature entry, so any change to a PokemonData layout shifts them as well.
 */
package com.ralverix.customeggsph.packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Datos para una pantalla por egg: nombre, contadores de propiedad y pity, y la
 *  tabla de criaturas posibles con su probabilidad. */
public record EggMenuDataPacket(
        String eggId,
        String eggName,
        int ownedEggs,
        int legendaryPity,
        int mythicalPity,
        int legendaryPityMax,
        int mythicalPityMax,
        int totalOpened,
        List<PokemonData> pokemons,
        String image,
        String collection
) implements class_8710 {

    /**
     * Each entry goes on the wire as identifier, displayName, specieName, the aspect count and
     * aspects, shiny, legend and mythical, then chance.
     */
    public record PokemonData(String identifier, String displayName, String specieName,
            List<String> aspects, boolean shiny, boolean legend, boolean mythical, double chance) {}

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_menu_data");
    public static final class_8710.class_9154<EggMenuDataPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggMenuDataPacket> CODEC =
            class_9139.method_56437(EggMenuDataPacket::write, EggMenuDataPacket::read);

    private static void write(class_2540 buf, EggMenuDataPacket pkt) {
        buf.method_10814(pkt.eggId);
        buf.method_10814(pkt.eggName);
        buf.method_10804(pkt.ownedEggs);
        buf.method_10804(pkt.legendaryPity);
        buf.method_10804(pkt.mythicalPity);
        buf.method_10804(pkt.legendaryPityMax);
        buf.method_10804(pkt.mythicalPityMax);
        buf.method_10804(pkt.totalOpened);
        // The creature count tells read how many entries to loop over. A null pokemons list throws
        // NullPointerException here.
        buf.method_10804(pkt.pokemons.size());
        for (PokemonData d : pkt.pokemons) {
            buf.method_10814(d.identifier());
            buf.method_10814(d.displayName());
            buf.method_10814(d.specieName());
            buf.method_10804(d.aspects().size());
            for (String a : d.aspects()) buf.method_10814(a);
            buf.method_52964(d.shiny());
            buf.method_52964(d.legend());
            buf.method_52964(d.mythical());
            // chance is written as a double and read back with readDouble. It is the only
            // floating-point field in these payloads.
            buf.method_52940(d.chance());
        }
        buf.method_10814(pkt.image);
        buf.method_10814(pkt.collection);
    }

    private static EggMenuDataPacket read(class_2540 buf) {
        String eggId = buf.method_19772();
        String eggName = buf.method_19772();
        // The local names are shortened, but the read order matches write field for field: owned,
        // legendary pity, mythical pity, their two maximums, then totalOpened.
        int owned = buf.method_10816();
        int legPity = buf.method_10816();
        int mythPity = buf.method_10816();
        int legMax = buf.method_10816();
        int mythMax = buf.method_10816();
        int totalOpened = buf.method_10816();
        int count = buf.method_10816();
        List<PokemonData> pokemons = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String identifier = buf.method_19772();
            String displayName = buf.method_19772();
            String specie = buf.method_19772();
            int aspectCount = buf.method_10816();
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int j = 0; j < aspectCount; j++) aspects.add(buf.method_19772());
            boolean shiny = buf.readBoolean();
            boolean legend = buf.readBoolean();
            boolean mythical = buf.readBoolean();
            double chance = buf.readDouble();
            pokemons.add(new PokemonData(identifier, displayName, specie, aspects, shiny, legend, mythical, chance));
        }
        String image = buf.method_19772();
        String collection = buf.method_19772();
        return new EggMenuDataPacket(eggId, eggName, owned, legPity, mythPity, legMax, mythMax, totalOpened, pokemons, image, collection);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
