/*
 * Server-to-client payload whose single string, limited to 4096 characters, encodes a reply as
 * action:collection:data with optional further segments. Factories build each reply form, and the
 * accessors parse it back by splitting on colons with a limit of five, then by commas, bars or
 * semicolons inside a segment. Each accessor assumes the response has the form it reads; for
 * example, isCaughtResult only fits an isCaught reply.
 */
package com.ralverix.collections.packet.querys;

import com.ralverix.collections.Main;
import com.ralverix.collections.build.TopPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CollectionResponsePacket(String response) implements class_8710 {
    public static final class_8710.class_9154<CollectionResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902(Main.MOD_ID, "collection_response"));

    public static final class_9139<class_2540, CollectionResponsePacket> CODEC =
            class_8710.method_56484(CollectionResponsePacket::write, CollectionResponsePacket::new);

    public CollectionResponsePacket(class_2540 buf) {
        this(buf.method_10800(4096));
    }

    public void write(class_2540 buf) {
        buf.method_10788(response, 4096);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static CollectionResponsePacket isCaught(String collectionId, String specie, boolean caught, String aspect) {
        return new CollectionResponsePacket("isCaught:" + collectionId + ":" + specie + ":" + caught + ":" + aspect);
    }

    public static CollectionResponsePacket getProgress(String collectionId, List<String> species) {
        String joined = String.join(",", species);
        // Species a and b produce getProgress:gen1:a,b: and the trailing colon leaves the list
        // alone in segment 2, which getCaughtList splits on commas.
        return new CollectionResponsePacket("getProgress:" + collectionId + ":" + joined + ":");
    }

    public static CollectionResponsePacket top(String collectionId, List<String> top) {
        String joined = String.join("|", top);
        return new CollectionResponsePacket("top:" + collectionId + ":" + joined);
    }

    public static CollectionResponsePacket topWithSkins(String collectionId, List<String> table, TopPlayer p1, TopPlayer p2, TopPlayer p3) {
        String tableStr = String.join("|", table);
        // The three player records follow the table as segment 3, separated by semicolons, as in
        // topWithSkins:gen1:r1|r2|r3:<p1>;<p2>;<p3>.
        String playerStr = encodePlayer(p1) + ";" + encodePlayer(p2) + ";" + encodePlayer(p3);
        return new CollectionResponsePacket("topWithSkins:" + collectionId + ":" + tableStr + ":" + playerStr);
    }

    private static String encodePlayer(TopPlayer p) {
        // An absent player is written as the literal null so the three semicolon slots stay in
        // place. Missing name or skin fields become empty strings, which keeps four comma fields
        // per player.
        if (p == null) return "null";
        return String.join(",",
                p.uuid.toString(),
                p.name != null ? p.name : "",
                p.skinValue != null ? p.skinValue : "",
                p.skinSignature != null ? p.skinSignature : ""
        );
    }

    public static CollectionResponsePacket percentages(String collectionId, List<Double> list) {
        // Values are joined with bars, so [0.5, 1.0] gives percentages:gen1:0.5|1.0, which
        // getPercentages parses back into doubles.
        String joined = list.stream().map(String::valueOf).collect(Collectors.joining("|"));
        return new CollectionResponsePacket("percentages:" + collectionId + ":" + joined);
    }

    public String action() {
        return split()[0];
    }

    public String collectionId() {
        return split()[1];
    }

    public String data() {
        return split()[2];
    }

    public boolean isCaughtResult() {
        return Boolean.parseBoolean(split()[3]);
    }

    public List<String> getCaughtList() {
        String raw = split()[2];
        // A blank segment yields an empty list instead of a list holding one empty string.
        return (raw == null || raw.isBlank()) ? List.of() : List.of(raw.split(","));
    }

    public List<String> getTopList() {
        String raw = split()[2];
        return (raw == null || raw.isBlank()) ? List.of() : List.of(raw.split("\\|"));
    }

    public boolean isTopWithSkin() {
        return action().equals("topWithSkins");
    }

    public UUID getTopUUID() {
        // Only the first player, before the first semicolon, is read; the -1 limit keeps empty
        // trailing fields, so index 3 exists even with no signature. If that slot holds the null
        // placeholder, fromString throws IllegalArgumentException and the other getters throw
        // ArrayIndexOutOfBoundsException.
        return UUID.fromString(split()[3].split(";")[0].split(",", -1)[0]);
    }

    public String getTopName() {
        return split()[3].split(";")[0].split(",", -1)[1];
    }

    public String getSkinValue() {
        return split()[3].split(";")[0].split(",", -1)[2];
    }

    public String getSkinSignature() {
        return split()[3].split(";")[0].split(",", -1)[3];
    }

    public List<Double> getPercentages() {
        String raw = split()[2];
        return (raw == null || raw.isBlank()) ? List.of() : Arrays.stream(raw.split("\\|")).map(Double::parseDouble).toList();
    }

    public String[] split() {
        return response.split(":", 5);
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
