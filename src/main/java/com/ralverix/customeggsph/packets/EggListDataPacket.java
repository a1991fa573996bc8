/*
 * Serializes a total owned count and a list of egg entries into a flat payload. write emits
 * totalOwned, then the entry count, then each entry's fields with the aspect list prefixed by its
 * own size. read walks the buffer in exactly that sequence to rebuild the records, so a field
 * added to EggEntry must sit at the same position in both methods, or every later field is read
 * from the wrong bytes.
 */
package com.ralverix.customeggsph.packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Lista de huevos con propiedad/novedad. Payload plano y compacto. */
public record EggListDataPacket(int totalOwned, List<EggEntry> eggs) implements class_8710 {

    /**
     * The wire order follows this component order, but write and read spell it out by hand rather
     * than deriving it from the record.
     */
    public record EggEntry(String eggId, String eggName, String category, String description,
            boolean isNew, int owned, int creatures, String sampleSpecie, List<String> sampleAspects,
            boolean sampleShiny, String image) {}

    public static final class_2960 ID = class_2960.method_60655("customeggsph", "egg_list_data");
    public static final class_8710.class_9154<EggListDataPacket> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_2540, EggListDataPacket> CODEC =
            class_9139.method_56437(EggListDataPacket::write, EggListDataPacket::read);

    private static void write(class_2540 buf, EggListDataPacket pkt) {
        buf.method_10804(pkt.totalOwned);
        // The entry count comes before the entries so that read knows how many times to loop; two
        // eggs, for example, write 2 here and then two full field runs. A null eggs list throws
        // NullPointerException at size().
        buf.method_10804(pkt.eggs.size());
        for (EggEntry e : pkt.eggs) {
            buf.method_10814(e.eggId());
            buf.method_10814(e.eggName());
            buf.method_10814(e.category());
            buf.method_10814(e.description());
            buf.method_52964(e.isNew());
            buf.method_10804(e.owned());
            buf.method_10804(e.creatures());
            buf.method_10814(e.sampleSpecie());
            // Aspects are length-prefixed as well: an entry with aspects ["a", "b"] writes 2, then
            // "a", then "b", before the shiny flag.
            buf.method_10804(e.sampleAspects().size());
            for (String a : e.sampleAspects()) buf.method_10814(a);
            buf.method_52964(e.sampleShiny());
            buf.method_10814(e.image());
        }
    }

    private static EggListDataPacket read(class_2540 buf) {
        int totalOwned = buf.method_10816();
        int count = buf.method_10816();
        List<EggEntry> eggs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String eggId = buf.method_19772();
            String eggName = buf.method_19772();
            String category = buf.method_19772();
            String description = buf.method_19772();
            boolean isNew = buf.readBoolean();
            int owned = buf.method_10816();
            int creatures = buf.method_10816();
            String sampleSpecie = buf.method_19772();
            int ac = buf.method_10816();
            // Read lists are fresh ArrayLists, so receivers get mutable lists whatever the sender
            // held.
            List<String> aspects = new ArrayList<>(ac);
            for (int j = 0; j < ac; j++) aspects.add(buf.method_19772());
            boolean shiny = buf.readBoolean();
            String image = buf.method_19772();
            eggs.add(new EggEntry(eggId, eggName, category, description, isNew, owned, creatures,
                    sampleSpecie, aspects, shiny, image));
        }
        return new EggListDataPacket(totalOwned, eggs);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
