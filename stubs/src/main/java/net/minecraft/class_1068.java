// Stand-in for Minecraft's DefaultSkinHelper (class_1068).
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private class_1068() {}

    public static class_8685 method_4648(UUID uuid) { // getSkinTextures
        return class_8685.defaultFor(uuid);
    }
}
