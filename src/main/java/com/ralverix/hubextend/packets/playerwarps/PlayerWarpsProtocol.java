/*
 * Builds every player-warp channel id under the customplayerwarps namespace, so id("pw_tp") gives
 * customplayerwarps:pw_tp.
 */
package com.ralverix.hubextend.packets.playerwarps;

import net.minecraft.class_2960;

public final class PlayerWarpsProtocol {
    public static final String NAMESPACE = "customplayerwarps";
    public static final int VERSION = 1;

    private PlayerWarpsProtocol() {
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(NAMESPACE, path);
    }
}
