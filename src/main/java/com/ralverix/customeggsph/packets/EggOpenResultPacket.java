/*
 * Reports the outcome of opening an egg: a success flag and message, an optional reward, and the
 * counters after the opening. The layout is fixed, so write emits every field, the reward fields
 * included, even when hasReward is false, and read always consumes all of them in that order. The
 * fail and counters factories fill the unused reward fields with empty strings, an empty list and
 * false, which keeps every field populated for the writer.
 */
package com.ralverix.customeggsph.packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Resultado de abrir un egg. Los campos de recompensa solo cuentan si
 *  {@code hasReward}; los contadores van siempre. */
public record EggOpenResultPacket(
        boolean success,
        String message,
        // Recompensa (cuando hasReward == true)
        boolean hasReward,
        String displayName,
        String specieName,
        List<String> aspects,
        boolean shiny,
        boolean legend,
        boolean mythical,
        // Contadores/pity tras la apertura
        int ownedEggs,
        int legendaryPity,
        int mythicalPity,
        int totalOpened
) implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_open_result");
    public static final class_8710.class_9154<EggOpenResultPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggOpenResultPacket> CODEC =
            class_9139.method_56437(EggOpenResultPacket::write, EggOpenResultPacket::read);

    /**
     * Builds a failure with success false, the given message, no reward and all four counters at
     * 0, so a receiver that reads counters from a failure gets zeros.
     */
    public static EggOpenResultPacket fail(String message) {
        return new EggOpenResultPacket(false, message, false, "", "", List.of(),
                false, false, false, 0, 0, 0, 0);
    }

    /**
     * Builds a success with no reward that carries only the counters: the message is empty and
     * hasReward is false. For example, counters(3, 10, 2, 7) sends 3 owned eggs, legendary pity
     * 10, mythical pity 2 and 7 opened.
     */
    public static EggOpenResultPacket counters(int owned, int legPity, int mythPity, int totalOpened) {
        return new EggOpenResultPacket(true, "", false, "", "", List.of(),
                false, false, false, owned, legPity, mythPity, totalOpened);
    }

    private static void write(class_2540 buf, EggOpenResultPacket pkt) {
        buf.method_52964(pkt.success);
        buf.method_10814(pkt.message);
        buf.method_52964(pkt.hasReward);
        buf.method_10814(pkt.displayName);
        buf.method_10814(pkt.specieName);
        // Aspects are length-prefixed, so the List.of() from the factories writes 0 and nothing
        // more.
        buf.method_10804(pkt.aspects.size());
        for (String a : pkt.aspects) buf.method_10814(a);
        buf.method_52964(pkt.shiny);
        buf.method_52964(pkt.legend);
        buf.method_52964(pkt.mythical);
        buf.method_10804(pkt.ownedEggs);
        buf.method_10804(pkt.legendaryPity);
        buf.method_10804(pkt.mythicalPity);
        buf.method_10804(pkt.totalOpened);
    }

    private static EggOpenResultPacket read(class_2540 buf) {
        boolean success = buf.readBoolean();
        String message = buf.method_19772();
        boolean hasReward = buf.readBoolean();
        String displayName = buf.method_19772();
        String specie = buf.method_19772();
        int aspectCount = buf.method_10816();
        // The rebuilt list is a mutable ArrayList, even when the sender used the immutable
        // List.of().
        List<String> aspects = new ArrayList<>(aspectCount);
        for (int i = 0; i < aspectCount; i++) aspects.add(buf.method_19772());
        boolean shiny = buf.readBoolean();
        boolean legend = buf.readBoolean();
        boolean mythical = buf.readBoolean();
        int owned = buf.method_10816();
        int legPity = buf.method_10816();
        int mythPity = buf.method_10816();
        int totalOpened = buf.method_10816();
        return new EggOpenResultPacket(success, message, hasReward, displayName, specie, aspects,
                shiny, legend, mythical, owned, legPity, mythPity, totalOpened);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
