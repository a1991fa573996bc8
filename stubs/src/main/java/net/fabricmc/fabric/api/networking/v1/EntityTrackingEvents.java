// Stand-in for Fabric API's EntityTrackingEvents: START_TRACKING fires when a player starts tracking
// (seeing) an entity; the stand-in host fires it when a player joins near another.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            listeners -> (entity, player) -> { for (StartTracking l : listeners) l.onStartTracking(entity, player); });

    @FunctionalInterface
    public interface StartTracking { void onStartTracking(class_1297 trackedEntity, class_3222 player); }
}
