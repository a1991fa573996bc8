/*
 * Receives dungeon info responses and forwards them to the open dungeon expeditions screen.
 * register hooks handle onto the packet type. handle moves the work onto the client thread,
 * decodes each image entry into a registered texture, skips entries that fail, and passes the
 * dungeon key, text lines and remaining images to the screen. If another screen is open, the
 * packet is dropped and no textures are registered.
 */
package com.ralverix.hubextend.client.dungeons.handler;

import com.ralverix.customexpeditionfabric.packet.DungeonInfoResponsePacket;
import com.ralverix.hubextend.client.dungeons.DungeonExpeditionsScreen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class DungeonClientPacketHandler {

    /**
     * Must be called during client setup, before any response can arrive.
     */
    public static void register() {
        // Dungeon info response (lines + images)
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonInfoResponsePacket.TYPE,
                DungeonClientPacketHandler::handle
        );
    }

    private static void handle(DungeonInfoResponsePacket packet, ClientPlayNetworking.Context ctx) {
        // Screen access and texture registration are deferred to the client thread instead of
        // running inside the networking callback.
        ctx.client().execute(() -> {
            class_310 mc = class_310.method_1551();
            class_437 current = mc.field_1755;
            if (current instanceof DungeonExpeditionsScreen screen) {
                List<DungeonExpeditionsScreen.ReceivedImage> images = new java.util.ArrayList<>();
                for (DungeonInfoResponsePacket.ImageEntry entry : packet.imageEntries()) {
                    // Null means decoding or registration failed, so that image is left out while
                    // the rest are still delivered.
                    class_2960 loc = tryRegisterImage(entry.name(), entry.data());
                    if (loc != null)
                        images.add(new DungeonExpeditionsScreen.ReceivedImage(entry.name(), loc));
                }
                screen.onDungeonInfoReceived(packet.dungeonKey(), packet.lines(), images);
            }
        });
    }

    /**
     * Decodes an image byte array and registers it as a dynamic texture.
     * Returns the texture id, or null on failure.
     */
    private static class_2960 tryRegisterImage(String name, byte[] data) {
        try {
            // ImageIO returns null for data in a format it cannot read; that case returns null
            // instead of throwing.
            BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(data));
            if (buffered == null) return null;

            // Convert BufferedImage to NativeImage (ARGB byte order fix)
            class_1011 nativeImage = bufferedToNative(buffered);

            // The id comes from the name, lowercased with spaces turned to underscores; for
            // example, Ice Cave becomes hubextend:dungeon_info/ice_cave. Two names that map to the
            // same id register under the same key.
            class_2960 loc = class_2960.method_43902(
                    "hubextend", "dungeon_info/" + name.toLowerCase().replace(" ", "_")
            );

            class_310.method_1551().method_1531().method_4616(
                    loc, new class_1043(nativeImage)
            );
            return loc;

        } catch (Exception e) {
            System.err.println("[HUbExtend-Client] Failed to register image '" + name + "': " + e.getMessage());
            return null;
        }
    }

    private static class_1011 bufferedToNative(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        class_1011 ni = new class_1011(w, h, true);
        // NativeImage uses ABGR pixel format — swap R and B channels
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int argb = src.getRGB(x, y);
                int a    = (argb >> 24) & 0xFF;
                int r    = (argb >> 16) & 0xFF;
                int g    = (argb >>  8) & 0xFF;
                int b    =  argb        & 0xFF;
                // Example: 0x80FF0000, which is red at half alpha, is written as 0x800000FF.
                ni.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        return ni;
    }
}
