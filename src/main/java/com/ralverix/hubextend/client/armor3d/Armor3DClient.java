/*
 * Hooks the 3D armor system into the client. Each resource reload re-resolves the models through
 * Armor3DModels, each client tick advances the animated armor textures, and two command sets are
 * registered.
 */
package com.ralverix.hubextend.client.armor3d;

import com.ralverix.hubextend.client.debug.HubDebugCommand;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/**
 * {@code Armor3DClient} — init del sistema de armaduras 3D: listener de recarga para
 * resolver los modelos, tick de las texturas animadas y registro de los comandos.
 */
@Environment(EnvType.CLIENT)
public final class Armor3DClient {

    private Armor3DClient() {}

    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                @Override public class_2960 getFabricId() { return class_2960.method_60655("hubextend", "armor3d"); }
                // This runs synchronously on every reload, so the models are rebuilt from the new
                // resource manager.
                @Override public void method_14491(class_3300 manager) {
                    Armor3DModels.reload(manager);
                }
            });
        // The animation clock counts these end-of-tick calls, so frame_time is measured in client
        // ticks. The call returns at once when no animated texture is registered.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            AnimatedBBTexture.tick();
        });
        HubDebugCommand.register();
        Armor3DCommand.register();
    }
}
