/*
 * Holds one collection's definition and moves it between server and client: the Pokémon it asks
 * for, its display text, and its rewards keyed by integer or by double. The buffer constructor
 * reads fields in exactly the order encode writes them, so adding, removing or reordering a field
 * means changing both sides together. The two reward displays travel as nullable values through
 * PacketBufferUtil, while the position map and the Pokémon list each use their own count-prefixed
 * helpers below.
 */
package com.ralverix.collections.build;

import com.ralverix.collections.utils.PacketBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PokeCollection {
    public String identifier;

    public boolean shiny;


    public String itemID;

    public String displayName;
    public List<String> displayLore;
    public List<String> rewardDisplayLore;

    public Map<Integer, String> nextRewardMessages;

    /**
     * Integer keys map to lists of strings; writePositionRewards sends the entries key by key.
     */
    public Map<Integer, List<String>> positionRewards;

    /**
     * Double keys map to string lists and are sent through PacketBufferUtil's double-keyed list
     * map.
     */
    public Map<Double, List<String>> percentageReward;


    public List<PokeRequest> pokemonList;

    /**
     * Neither constructor taking plain values sets the two reward displays, so they stay null
     * until their setters run; encode sends them as nullable.
     */
    public PokeRewardDisplay pokeRewardDisplay;

    public PokeRewardDisplay pokeRewardFirstPlace;

    public boolean enabled;

    /**
     * Leaves pokeRewardDisplay and pokeRewardFirstPlace null; set them afterwards through the
     * setters.
     */
    public PokeCollection(
            String identifier,
            boolean shiny,
            boolean enabled,
            String itemID,
            String displayName,
            List<String> displayLore,
            List<String> rewardDisplayLore,
            Map<Integer, String> nextRewardMessages,
            Map<Integer, List<String>> positionRewards,
            Map<Double, List<String>> percentageReward,
            List<PokeRequest> pokemonList
    ) {
        this.identifier = identifier;
        this.shiny = shiny;
        this.enabled = enabled;
        this.itemID = itemID;
        this.displayName = displayName;
        this.displayLore = displayLore;
        this.rewardDisplayLore = rewardDisplayLore;
        this.nextRewardMessages = nextRewardMessages;
        this.positionRewards = positionRewards;
        this.percentageReward = percentageReward;
        this.pokemonList = pokemonList;
    }

    /* =========================
       NETWORK READ
       ========================= */

    public PokeCollection(net.minecraft.class_2540 buf) {
        // Reads in the order encode writes: identifier, shiny, enabled, item, name, both lore
        // lists, the three maps, the Pokémon list, then the two optional displays.
        this.identifier = PacketBufferUtil.readString(buf);
        this.shiny = buf.readBoolean();
        this.enabled = buf.readBoolean();

        this.itemID = PacketBufferUtil.readString(buf);
        this.displayName = PacketBufferUtil.readString(buf);

        this.displayLore = PacketBufferUtil.readStringList(buf);
        this.rewardDisplayLore = PacketBufferUtil.readStringList(buf);

        this.nextRewardMessages =
                PacketBufferUtil.readIntStringMap(buf);

        this.positionRewards =
                readPositionRewards(buf);

        this.percentageReward =
                PacketBufferUtil.readDoubleStringListMap(buf);

        this.pokemonList =
                readPokemonList(buf);

        // Both displays can come back null, to match the nullable writes at the end of encode.
        this.pokeRewardDisplay =
                PacketBufferUtil.readNullable(buf, PokeRewardDisplay::new);

        this.pokeRewardFirstPlace =
                PacketBufferUtil.readNullable(buf, PokeRewardDisplay::new);
    }

    /* =========================
       NETWORK WRITE
       ========================= */

    public void encode(net.minecraft.class_2540 buf) {
        // The order of steps here is the wire format and must match the buffer constructor step
        // for step.
        PacketBufferUtil.writeString(buf, identifier);
        // Writes shiny and then enabled, matching the two readBoolean calls in the same order.
        buf.method_52964(shiny);
        buf.method_52964(enabled);

        PacketBufferUtil.writeString(buf, itemID);
        PacketBufferUtil.writeString(buf, displayName);

        PacketBufferUtil.writeStringList(buf, displayLore);
        PacketBufferUtil.writeStringList(buf, rewardDisplayLore);

        PacketBufferUtil.writeIntStringMap(buf, nextRewardMessages);

        writePositionRewards(buf, positionRewards);

        PacketBufferUtil.writeDoubleStringListMap(buf, percentageReward);

        writePokemonList(buf, pokemonList);

        PacketBufferUtil.writeNullable(
                buf,
                pokeRewardDisplay,
                (b, v) -> v.encode(b)
        );

        PacketBufferUtil.writeNullable(
                buf,
                pokeRewardFirstPlace,
                (b, v) -> v.encode(b)
        );
    }

    /* =========================
       POSITION REWARDS
       ========================= */

    private static void writePositionRewards(
            net.minecraft.class_2540 buf,
            Map<Integer, List<String>> map
    ) {
        // A null map is sent as a count of 0, so the reader rebuilds it as an empty HashMap, not
        // null. For example, {1:[a], 3:[b,c]} writes the count 2, then each key followed by its
        // string list.
        buf.method_10804(map == null ? 0 : map.size());
        if (map == null) return;

        for (Map.Entry<Integer, List<String>> e : map.entrySet()) {
            buf.method_53002(e.getKey());
            PacketBufferUtil.writeStringList(buf, e.getValue());
        }
    }

    private static Map<Integer, List<String>> readPositionRewards(
            net.minecraft.class_2540 buf
    ) {
        // This count sizes both the map and the loop; a count of 0 gives an empty map.
        int size = buf.method_10816();
        Map<Integer, List<String>> map = new HashMap<>(size);

        for (int i = 0; i < size; i++) {
            // Keys are read as plain ints, matching the key writes in writePositionRewards.
            int key = buf.readInt();
            List<String> value =
                    PacketBufferUtil.readStringList(buf);
            map.put(key, value);
        }

        return map;
    }

    /* =========================
       POKEMON LIST
       ========================= */

    private static void writePokemonList(
            net.minecraft.class_2540 buf,
            List<PokeRequest> list
    ) {
        // Follows the same null rule as the position map: null is sent as a count of 0 and arrives
        // as an empty list.
        buf.method_10804(list == null ? 0 : list.size());
        if (list == null) return;

        for (PokeRequest p : list) {
            // Each request writes its own fields, and readPokemonList rebuilds each one with the
            // buffer constructor in the same order.
            p.encode(buf);
        }
    }

    private static List<PokeRequest> readPokemonList(
            net.minecraft.class_2540 buf
    ) {
        int size = buf.method_10816();
        List<PokeRequest> list = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            list.add(new PokeRequest(buf));
        }

        return list;
    }

    /**
     * Set after construction, because the constructor taking plain values has no display
     * parameters.
     */
    public void setPokeRewardDisplay(PokeRewardDisplay pokeRewardDisplay) {
        this.pokeRewardDisplay = pokeRewardDisplay;
    }

    public void setPokeRewardFirstPlace(PokeRewardDisplay pokeRewardFirstPlace) {
        this.pokeRewardFirstPlace = pokeRewardFirstPlace;
    }
}
