package com.ralverix.customcosmetics.task;

import com.ralverix.collections.utils.FabricRunnable;
import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.utils.CosmeticDisplay;
import com.ralverix.customcosmetics.utils.MapUtils;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Every tick: sends every online player the back items put on or taken off since the last one.
 */
public class CosmeticTask extends FabricRunnable {

    @Override
    public void run() {
        CosmeticDisplay display;
        while ((display = MapUtils.CHANGED.poll()) != null) {
            for (class_3222 player : Main.instance.server.method_3760().method_14571()) {
                ServerPlayNetworking.send(player, display.syncPacket());
            }
        }
    }
}
