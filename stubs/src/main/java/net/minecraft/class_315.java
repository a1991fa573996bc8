// Stand-in for Minecraft's GameOptions (class_315): the key bindings (with the game's default keys),
// the HUD switch, the camera perspective, FOV, gamma and sound volumes.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds default keys and settings only; unlike the game, it loads nothing from a saved options
 * file.
 */
public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement"); // forwardKey
    public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement"); // leftKey
    public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement"); // backKey
    public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement"); // rightKey
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement"); // jumpKey
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement"); // sneakKey
    public final class_304 field_1867 = new class_304("key.sprint", 341, "key.categories.movement"); // sprintKey
    public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory"); // inventoryKey
    public final class_304 field_1831 = new class_304("key.swapOffhand", 70, "key.categories.inventory"); // swapHandsKey
    public final class_304 field_1869 = new class_304("key.drop", 81, "key.categories.inventory"); // dropKey
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay"); // useKey
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay"); // attackKey
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, "key.categories.gameplay"); // pickItemKey
    public final class_304 field_1890 = new class_304("key.chat", 84, "key.categories.multiplayer"); // chatKey
    public final class_304 field_1907 = new class_304("key.playerlist", 258, "key.categories.multiplayer"); // playerListKey
    public final class_304 field_1845 = new class_304("key.command", 47, "key.categories.multiplayer"); // commandKey
    public final class_304 field_1824 = new class_304("key.togglePerspective", 294, "key.categories.misc"); // togglePerspectiveKey
    public final class_304[] field_1852 = new class_304[9]; // hotbarKeys
    public final class_304[] field_1839; // allKeys
    public boolean field_1842; // hudHidden
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Double> sensitivity = new class_7172<>(0.5);
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private class_5498 perspective = class_5498.field_26664;

    public class_315() {
        for (int i = 0; i < 9; i++) field_1852[i] = new class_304("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
        // The hotbar keys are missing from this list, while the game adds them to its list of all
        // bindings.
        field_1839 = new class_304[]{field_1886, field_1904, field_1894, field_1913, field_1881, field_1849, field_1903, field_1832,
                field_1867, field_1869, field_1822, field_1890, field_1907, field_1871, field_1845, field_1824, field_1831};
    }

    public class_7172<Integer> method_41808() { // getFov
        return fov;
    }

    public class_7172<Double> method_42473() { // getGamma
        return gamma;
    }

    public class_7172<Double> method_42453() { // getMouseSensitivity
        return sensitivity;
    }

    public class_5498 method_31044() { // getPerspective
        return perspective;
    }

    public void method_31043(class_5498 perspective) { // setPerspective
        this.perspective = perspective;
    }

    /** getSoundVolume(category). */
    public float method_1630(class_3419 category) {
        // Nothing ever fills this map, so each category gives 1.0 rather than the player's
        // setting.
        return volumes.getOrDefault(category, 1.0f);
    }

    /** getCloudRenderModeValue. */
    public class_4063 method_1632() {
        // Always the same cloud mode, unlike the game, which returns the player's chosen option.
        return class_4063.field_18164;
    }
}
