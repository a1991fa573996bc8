/*
 * Loads egg images as textures on demand. get returns a loaded image or sends a single request per
 * name, and onImageData decodes the server's bytes and registers them as a texture. retryMissing
 * lets names that never loaded be requested again. Both collections use the normalized form from
 * key.
 */
package com.ralverix.hubextend.client.eggs;

import com.ralverix.customeggsph.packets.EggImageDataPacket;
import com.ralverix.customeggsph.packets.EggImageRequestPacket;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class EggImageCache {

    @Environment(EnvType.CLIENT)
    public record Img(class_2960 loc, int width, int height) {
    }

    private static final Map<String, Img> LOADED = new HashMap<>();

    /**
     * Holds keys that have already been requested. A key stays here, and is not sent again, until
     * retryMissing removes it.
     */
    private static final Set<String> REQUESTED = new HashSet<>();

    private EggImageCache() {
    }

    /**
     * The name is trimmed and lowercased with the root locale, so " Gold Egg " becomes "gold egg".
     */
    private static String key(String image) {
        return image.trim().toLowerCase(Locale.ROOT);
    }

    public static Img get(String image) {
        if (image == null || image.isEmpty()) {
            return null;
        }
        String k = key(image);
        Img img = LOADED.get(k);
        if (img != null) {
            return img;
        }
        // A miss returns null, and the image only shows up on a later get after the reply has been
        // decoded.
        request(k);
        return null;
    }

    private static void request(String k) {
        // The key is marked before the connection check, so a call made with no connection still
        // blocks later sends for that key.
        if (!REQUESTED.add(k)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) {
            return;
        }
        ClientPlayNetworking.send(new EggImageRequestPacket(k));
    }

    public static void retryMissing() {
        // Only keys with a loaded image are kept, so the next get for any other key sends a fresh
        // request.
        REQUESTED.removeIf(k -> !LOADED.containsKey(k));
    }

    public static void onImageData(EggImageDataPacket packet) {
        String k = key(packet.image());
        // A duplicate reply for a key that is already loaded is ignored, so the first texture is
        // kept.
        if (k.isEmpty() || LOADED.containsKey(k)) {
            return;
        }
        byte[] data = packet.data();
        if (data == null || data.length == 0) {
            return;
        }
        try {
            class_1011 nativeImage = class_1011.method_4309(new ByteArrayInputStream(data));
            // For example, "gold egg" is registered as "hubextend:egg_image/gold_egg".
            class_2960 loc = class_2960.method_60655("hubextend", "egg_image/" + rlSafe(k));
            class_1043 texture = new class_1043(nativeImage);
            texture.method_4527(true, false);
            class_310.method_1551().method_1531().method_4616(loc, texture);
            LOADED.put(k, new Img(loc, nativeImage.method_4307(), nativeImage.method_4323()));
        } catch (Exception e) {
            // Nothing is stored when decoding fails, and the key stays in REQUESTED until
            // retryMissing.
            System.err.println("[HubExtend] No pude decodificar la imagen de egg '" + k + "': " + e.getMessage());
        }
    }

    private static String rlSafe(String s) {
        return s.replaceAll("[^a-z0-9._-]", "_");
    }
}
