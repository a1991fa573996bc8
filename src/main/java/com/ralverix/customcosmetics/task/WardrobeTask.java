package com.ralverix.customcosmetics.task;

import com.ralverix.collections.utils.FabricRunnable;
import com.ralverix.customcosmetics.Main;
import com.ralverix.customcosmetics.handler.RequestEquippedCosmeticsHandler;

import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Every tick: sends everyone what each online player whose cosmetics changed wears now.
 */
public class WardrobeTask extends FabricRunnable {

    @Override
    public void run() {
        for (UUID uuid : Main.instance.wardrobeManager.takeChanged()) {
            class_3222 player = Main.instance.server.method_3760().method_14602(uuid);
            if (player != null) RequestEquippedCosmeticsHandler.refresh(player);
        }
    }
}
