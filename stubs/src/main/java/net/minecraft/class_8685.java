// Stand-in for Minecraft's SkinTextures (class_8685).
package net.minecraft;

import java.util.UUID;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628, class_8685.class_7920 comp_1629, boolean comp_1630) {
    /** The default skin (wide or slim by the UUID, as the game picks it). */
    static class_8685 defaultFor(UUID id) {
        boolean slim = (id.hashCode() & 1) == 1;
        return new class_8685(class_2960.method_60656(slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"),
                null, null, null, slim ? class_7920.field_41122 : class_7920.field_41123, false);
    }

    /** Model. */
    public enum class_7920 {
        field_41122, // SLIM
        field_41123  // WIDE
    }
}
