// Stand-in for Minecraft's InGameHud (class_329): the overlay message, the chat and the boss bars,
// drawn each frame before the HUD callbacks.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud = new class_338();
    private final class_337 bossBarHud = new class_337();
    private class_2561 overlayMessage;

    public class_338 method_1743() { // getChatHud
        return chatHud;
    }

    public class_337 method_1740() { // getBossBarHud
        return bossBarHud;
    }

    /** setOverlayMessage(message, tinted). */
    public void method_1758(class_2561 message, boolean tinted) {
        this.overlayMessage = message;
    }

    public class_2561 overlayMessage() {
        return overlayMessage;
    }

    /** render(context, tickCounter). */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (overlayMessage != null) {
            context.method_27534(class_310.method_1551().field_1772, overlayMessage, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFFFF);
        }
        bossBarHud.method_1796(context);
        chatHud.method_1805(context, 0, 0, 0, false);
    }

    /** getTicks: the client ticks so far. */
    public int method_1738() {
        return (int) class_310.method_1551().ticks();
    }
}
