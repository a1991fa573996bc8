package com.ralverix.customcosmetics.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The players whose worn cosmetics changed since the last tick. WardrobeTask takes them and sends
 * everyone their new state; changes may come from the database thread, as on join.
 */
public class WardrobeManager {

    private final Set<UUID> changed = ConcurrentHashMap.newKeySet();

    public void changed(UUID uuid) {
        changed.add(uuid);
    }

    public List<UUID> takeChanged() {
        List<UUID> list = new ArrayList<>(changed);
        changed.removeAll(list);
        return list;
    }
}
