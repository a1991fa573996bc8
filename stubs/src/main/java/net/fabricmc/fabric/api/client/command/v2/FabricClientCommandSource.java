// Stand-in for Fabric API's FabricClientCommandSource: feedback goes to the local player's chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);

    class_310 getClient();

    class_746 getPlayer();

    /** The source the stand-in client runs its commands with. */
    static FabricClientCommandSource of(class_310 client) {
        return new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                // Feedback is sent here as a non-overlay player message, whereas Fabric adds it
                // straight to the chat HUD.
                client.field_1724.method_7353(message, false);
            }

            @Override
            public void sendError(class_2561 message) {
                client.field_1724.method_7353(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061), false);
            }

            @Override
            public class_310 getClient() {
                return client;
            }

            @Override
            public class_746 getPlayer() {
                return client.field_1724;
            }
        };
    }
}
