/*
 * Describes one Pokémon that a collection asks for (its species, one aspect, its forms and a list
 * of aspects to show) and writes or reads those four fields on a buffer. The buffer constructor
 * and encode use the same order: specie, aspect, forms, then aspectsView.
 */
package com.ralverix.collections.build;

import com.ralverix.collections.utils.PacketBufferUtil;

import java.util.List;

import net.minecraft.class_2540;

public class PokeRequest {
    public String specie;
    public String aspect;
    public List<String> aspectsView;
    public List<String> forms;

    /**
     * The parameters put forms before aspectsView, which is also their order on the wire.
     */
    public PokeRequest(String specie, String aspect, List<String> forms, List<String> aspectsView) {
        this.specie = specie;
        this.aspect = aspect;
        this.forms = forms;
        this.aspectsView = aspectsView;
    }

    public PokeRequest(net.minecraft.class_2540 buf) {
        this.specie = PacketBufferUtil.readString(buf);
        this.aspect = PacketBufferUtil.readString(buf);
        this.forms = PacketBufferUtil.readStringList(buf);
        this.aspectsView = PacketBufferUtil.readStringList(buf);
    }

    public void encode(class_2540 buf) {
        PacketBufferUtil.writeString(buf, specie);
        PacketBufferUtil.writeString(buf, aspect);
        PacketBufferUtil.writeStringList(buf, forms);

        // Prints the aspects list to standard output on every encode, just before it is written.
        System.out.println("Encode Aspects View "+aspectsView);
        PacketBufferUtil.writeStringList(buf, aspectsView);


    }

    public void setAspectsView(List<String> aspectsView) {
        this.aspectsView = aspectsView;
    }
}
