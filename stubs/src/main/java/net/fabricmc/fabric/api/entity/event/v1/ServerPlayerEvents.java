// Stand-in for Fabric API's ServerPlayerEvents (fabric-entity-events-v1): JOIN and LEAVE of a player.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> player -> { for (Join l : listeners) l.onJoin(player); });
    public static final Event<Leave> LEAVE = EventFactory.createArrayBacked(Leave.class,
            listeners -> player -> { for (Leave l : listeners) l.onLeave(player); });

    @FunctionalInterface
    public interface Join { void onJoin(class_3222 player); }

    @FunctionalInterface
    public interface Leave { void onLeave(class_3222 player); }
}
