// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired when the stand-in client
// connects and builds its command dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_7157;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess) -> { for (ClientCommandRegistrationCallback l : listeners) l.register(dispatcher, registryAccess); });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
