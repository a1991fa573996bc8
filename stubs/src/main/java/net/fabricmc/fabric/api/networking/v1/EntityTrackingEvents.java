// Stand-in for Fabric API's EntityTrackingEvents: fired when a player starts tracking (seeing) an
// entity. On the stand-in server every player sees every other player of its world; the host fires
// the event for each pair when a player joins.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            listeners -> (trackedEntity, player) -> { for (StartTracking l : listeners) l.onStartTracking(trackedEntity, player); });

    @FunctionalInterface
    public interface StartTracking { void onStartTracking(class_1297 trackedEntity, class_3222 player); }
}
