/*
 * Keeps client-side custom-slot cosmetic state with the same layout as the back-slot storage: a
 * static UUID map, a map keyed by player object for cloned states, and a map from UUID to a list
 * of states. The maps are public, so other code can read or change them directly as well as
 * through the static helpers. A CosmeticState bundles stack, offset, rotation, scale and equipped
 * flag, and set rewrites them all in place. Missing keys yield null from get and getCloned and
 * false from equipped.
 */
package com.ralverix.hubextend.client.cosmetic.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_745;

@Environment(EnvType.CLIENT)
public class CustomSlotStorage {
    @Environment(EnvType.CLIENT)
    public static class CosmeticState {
        private class_1799 stack = class_1799.field_8037;
        private float offsetX = 0f;
        private float offsetY = 0f;
        private float offsetZ = 0.3f;
        private float rotX = 5f;
        private float rotY = 0f;
        private float rotZ = 180f;
        /**
         * Package-private, unlike the other fields, so the outer class's equipped helper and
         * same-package code read it directly.
         */
        boolean equipped = false;
        private float scale = 1f;

        /**
         * Sets every field, replacing the initializer values; the stack is kept as passed, not
         * copied.
         */
        public CosmeticState(boolean equipped,
                             class_1799 stack,
                             float x,
                             float y,
                             float z,
                             float rx,
                             float ry,
                             float rz, float scale) {
            this.equipped = equipped;
            this.stack = stack;
            this.offsetX  = x;
            this.offsetY  = y;
            this.offsetZ  = z;
            this.rotX     = rx;
            this.rotY     = ry;
            this.rotZ     = rz;
            this.scale    = scale;
        }

        /**
         * Overwrites in place, so anything holding this instance through STATES or STATE_CLONED
         * sees the change.
         */
        public void set(boolean equipped,
                        class_1799 stack,
                        float x,
                        float y,
                        float z,
                        float rx,
                        float ry,
                        float rz, float scale) {
            this.equipped = equipped;
            this.stack = stack;
            this.offsetX  = x;
            this.offsetY  = y;
            this.offsetZ  = z;
            this.rotX     = rx;
            this.rotY     = ry;
            this.rotZ     = rz;
            this.scale    = scale;
        }

        public class_1799 getClientStack() {
            return stack;
        }

        public float getOffsetX() { return offsetX; }
        public float getOffsetY() { return offsetY; }
        public float getOffsetZ() { return offsetZ; }
        public float getRotX() { return rotX; }
        public float getRotY() { return rotY; }
        public float getRotZ() { return rotZ; }
        public float getScale() { return scale; }
        public boolean equipped() { return equipped; }

    }

    // uuid -> cosmetic state
    public static final Map<UUID, CosmeticState> STATES = new java.util.HashMap<>();
    public static final Map<class_745, CosmeticState>
            STATE_CLONED = new HashMap<>();
    /**
     * Holds a list of states per player UUID; clear and clearClone do not remove entries from it.
     */
    public static final Map<UUID, List<CosmeticState>> COSMETICS_EQUIPPED = new HashMap<>();

    public static void setCloned(class_745 player, CustomSlotStorage.CosmeticState cosmeticState){
        STATE_CLONED.put(player, cosmeticState);
    }
    public static CustomSlotStorage.CosmeticState getCloned(class_745 player){
        return STATE_CLONED.get(player);
    }

    public static void set(UUID uuid, CosmeticState state) {
        // Replaces any prior state for this UUID.
        STATES.put(uuid, state);
    }

    public static CosmeticState get(UUID uuid) {
        return STATES.get(uuid);
    }

    public static boolean equipped(UUID uuid) {
        // A missing UUID gives false rather than dereferencing a null state.
        return STATES.containsKey(uuid) && STATES.get(uuid).equipped;
    }


    public static void clearClone(class_745 player){
        // Removes only the cloned entry; STATES keeps its UUID entry.
        STATE_CLONED.remove(player);
    }

    public static void clear(java.util.UUID uuid) {
        STATES.remove(uuid);
    }
}
