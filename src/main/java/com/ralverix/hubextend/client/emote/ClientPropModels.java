package com.ralverix.hubextend.client.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.hubextend.packets.emote.EmoteModelPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * (Client) Caché de quads bakeados de los props de modelo. Cada {@code EmoteModelPacket} trae el modelo
 * comprimido con GZIP; si su hash coincide con el de la caché no se vuelve a bakear.
 */
@Environment(EnvType.CLIENT)
public final class ClientPropModels {

    /** Quads bakeados + tipo de render con su textura. Cada quad: 4 vértices × (X, Y, Z, U, V). */
    @Environment(EnvType.CLIENT)
    public record Baked(String hash, float[][] quads, class_1921 renderType) {}

    private static final Map<String, Baked> CACHE = new HashMap<>();
    private static final Map<String, class_2960> TEXTURES = new HashMap<>();

    private ClientPropModels() {}

    /** El bake del modelo, o {@code null} si todavía no ha llegado o no se pudo bakear. */
    @Nullable
    public static Baked get(String modelId) {
        return CACHE.get(modelId.toLowerCase(Locale.ROOT));
    }

    /** Recepción del paquete: si el {@code hash} es nuevo, bakea el modelo y lo guarda en caché. Los errores de datos se ignoran. */
    public static void receive(EmoteModelPacket packet) {
        String id = packet.modelId().toLowerCase(Locale.ROOT);
        Baked existing = CACHE.get(id);
        if (existing != null && existing.hash().equals(packet.hash())) return; // mismo hash, sin rebakear
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(packet.data().length * 5);
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(packet.data()))) {
                gz.transferTo(out);
            }
            JsonObject root = JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray quadsJson = root.getAsJsonArray("quads");
            float[][] quads = new float[quadsJson.size()][];
            for (int i = 0; i < quadsJson.size(); i++) {
                JsonArray q = quadsJson.get(i).getAsJsonArray();
                float[] bake = new float[20];
                for (int j = 0; j < 20; j++) bake[j] = q.get(j).getAsFloat();
                quads[i] = bake;
            }
            byte[] png = Base64.getDecoder().decode(root.get("texture").getAsString());
            class_1011 texture = class_1011.method_4309(new ByteArrayInputStream(png));
            class_2960 textureId = class_310.method_1551().method_1531()
                    .method_4617("hubextend_prop_" + id.replaceAll("[^a-z0-9_]", "_"),
                            new class_1043(texture));
            CACHE.put(id, new Baked(packet.hash(), quads, class_1921.method_23578(textureId)));
            class_2960 previous = TEXTURES.put(id, textureId);
            if (previous != null) class_310.method_1551().method_1531().method_4615(previous);
        } catch (Exception ignored) {
            // datos corruptos o mal formados: queda sin caché y el emote no muestra el prop.
        }
    }
}
