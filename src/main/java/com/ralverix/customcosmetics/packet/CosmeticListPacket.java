/*
 * Server-to-client payload carrying the full cosmetic catalogue as lightweight entries. Main
 * builds it from CosmeticManager when a RequestCosmeticListPacket arrives. CODEC routes encoding
 * to write and decoding to the buffer constructor, which delegates to readEntries. The wire format
 * is an int count, then three strings, the item stack codec and six floats per entry, and write
 * and readEntries must keep that exact order. Both directions print debug lines prefixed with TAG,
 * and decode failures are logged with their position and rethrown.
 */
package com.ralverix.customcosmetics.packet;

import com.ralverix.customcosmetics.Main;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CosmeticListPacket(List<CosmeticEntry> entries) implements class_8710 {

    // Prefijo de los mensajes de debug.
    private static final String TAG = "[CustomCosmetics][DEBUG]";

    // Representa un cosmético de forma ligera para enviar al cliente
    public record CosmeticEntry(
            String nameIdentifier,
            String displayName,
            String type,       // CosmeticType name
            class_1799 item,   // item visual
            float x, float y, float z,    // offsets
            float rotX, float rotY, float rotZ
    ) {}

    /**
     * Channel id customcosmetics:cosmetic_list, formed from Main.MOD_ID.
     */
    public static final class_8710.class_9154<CosmeticListPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902(Main.MOD_ID, "cosmetic_list"));

    public static final class_9139<class_9129, CosmeticListPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    CosmeticListPacket::new
            );

    // Constructor desde buf (decodifica la lista)
    public CosmeticListPacket(class_9129 buf) {
        this(readEntries(buf));
    }

    private static List<CosmeticEntry> readEntries(class_9129 buf) {
        // The count is a fixed-width int paired with method_53002 in write, unlike the
        // method_10816/method_10804 counts of the batch packets; changing one side alone misaligns
        // every later read.
        int size = buf.readInt();
        System.out.println(TAG + " [READ] size esperado = " + size + " | bytes legibles = " + buf.readableBytes());
        List<CosmeticEntry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                // before and the later readableBytes give the bytes one entry used, e.g. 180
                // readable before and 120 after logs 60 consumed.
                int before = buf.readableBytes();
                String nameIdentifier = buf.method_19772();
                String displayName = buf.method_19772();
                String type = buf.method_19772();
                class_1799 item = class_1799.field_49268.decode(buf);
                float x = buf.readFloat();
                float y = buf.readFloat();
                float z = buf.readFloat();
                float rotX = buf.readFloat();
                float rotY = buf.readFloat();
                float rotZ = buf.readFloat();
                int consumed = before - buf.readableBytes();

                // An empty or null item is only reported; the entry is still added to the list.
                boolean empty = item == null || item.method_7960();
                class_2960 itemKey = item == null ? null : class_7923.field_41178.method_10221(item.method_7909());
                System.out.println(TAG + " [READ] entry[" + i + "] | name=" + nameIdentifier
                        + " | item=" + itemKey + " x" + (item == null ? 0 : item.method_7947())
                        + " | empty=" + empty + " | pos=(" + x + "," + y + "," + z + ")"
                        + " | rot=(" + rotX + "," + rotY + "," + rotZ + ")"
                        + " | bytes consumidos=" + consumed);
                if (empty) {
                    System.err.println(TAG + " [READ][WARN] item VACIO tras decode | name=" + nameIdentifier
                            + " (el item base no existe en el cliente o vino vacio del server)");
                }

                list.add(new CosmeticEntry(nameIdentifier, displayName, type, item,x,y,z,rotX,rotY,rotZ));
            } catch (Exception ex) {
                System.err.println(TAG + " [READ] FALLO en entry[" + i + "] de " + size + " | bytes restantes=" + buf.readableBytes());
                ex.printStackTrace();
                throw ex;
            }
        }
        // A nonzero remainder here means write and read disagree on the field layout.
        System.out.println(TAG + " [READ] terminado. entries=" + list.size() + " | bytes sobrantes=" + buf.readableBytes() + " (deberia ser 0)");
        return list;
    }

    public void write(class_9129 buf) {
        System.out.println(TAG + " [WRITE] enviando " + entries.size() + " entries");
        buf.method_53002(entries.size());
        int idx = 0;
        for (CosmeticEntry e : entries) {
            // A null item is replaced with class_1799.field_8037 before logging and encoding, so
            // neither the logs nor the codec see null.
            class_1799 item = e.item() == null ? class_1799.field_8037 : e.item();
            if (item.method_7960()) {
                System.err.println(TAG + " [WRITE] entry[" + idx + "] item VACIO/NULO | name=" + e.nameIdentifier());
            }
            System.out.println(TAG + " [WRITE] entry[" + idx + "] | name=" + e.nameIdentifier()
                    + " | item=" + class_7923.field_41178.method_10221(item.method_7909())
                    + " x" + item.method_7947() + " | components=" + item.method_57353());
            // Field order must mirror readEntries: three strings, the item, then offsets x, y, z
            // and rotations x, y, z.
            buf.method_10814(e.nameIdentifier());
            buf.method_10814(e.displayName());
            buf.method_10814(e.type());
            class_1799.field_49268.encode(buf, item);
            buf.method_52941(e.x());
            buf.method_52941(e.y());
            buf.method_52941(e.z());
            buf.method_52941(e.rotX());
            buf.method_52941(e.rotY());
            buf.method_52941(e.rotZ());
            idx++;
        }
        System.out.println(TAG + " [WRITE] total bytes escritos = " + buf.writerIndex());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    // Registro del packet
    public static void register() {
        // Registered as play server-to-client, so this id is only valid in that direction.
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }
}
