/*
 * Carries what a reward display shows (species, aspect, forms, info lines and a display name) and
 * sends it over a buffer. Reads and writes follow the same order: specie, aspect, forms, info,
 * displayName. PokeCollection sends two of these as optional values after its Pokémon list.
 */
package com.ralverix.collections.build;

import com.ralverix.collections.utils.PacketBufferUtil;

import java.util.List;

import net.minecraft.class_2540;

public class PokeRewardDisplay {
    public String specie;
    public String aspect;
    public List<String> forms;

    public List<String> info;

    public String displayName;

    public PokeRewardDisplay(String specie, String aspect, List<String> forms, List<String> info, String displayName) {
        this.specie = specie;
        this.aspect = aspect;
        this.forms = forms;
        this.info = info;
        this.displayName = displayName;
    }

    public PokeRewardDisplay(net.minecraft.class_2540 buf) {
        this.specie = PacketBufferUtil.readString(buf);
        this.aspect = PacketBufferUtil.readString(buf);
        this.forms = PacketBufferUtil.readStringList(buf);
        this.info = PacketBufferUtil.readStringList(buf);

        // displayName is last on the wire, so this must stay the final read to match encode.
        this.displayName = PacketBufferUtil.readString(buf);
    }


    public void encode(class_2540 buf) {
        PacketBufferUtil.writeString(buf, specie);
        PacketBufferUtil.writeString(buf, aspect);
        PacketBufferUtil.writeStringList(buf, forms);


        PacketBufferUtil.writeStringList(buf, info);

        PacketBufferUtil.writeString(buf, this.displayName);

    }

}
