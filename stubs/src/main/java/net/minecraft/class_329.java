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

    // The parts of render(context, tickCounter) the game draws one by one; the stand-in has no
    // hotbar, status bars, held-item name, scoreboard, title or effect icons to draw.

    /** renderMainHud(context, tickCounter): hotbar, health and hunger. */
    private void method_55805(class_332 context, class_9779 tickCounter) {
    }

    /** renderHeldItemTooltip(context). */
    private void method_1749(class_332 context) {
    }

    /** renderScoreboardSidebar(context, tickCounter). */
    private void method_55803(class_332 context, class_9779 tickCounter) {
    }

    /** renderScoreboardSidebar(context, objective). */
    private void method_1757(class_332 context, class_266 objective) {
    }

    /** renderExperienceBar(context, x). */
    public void method_1754(class_332 context, int x) {
    }

    /** renderExperienceLevel(context, tickCounter). */
    private void method_56136(class_332 context, class_9779 tickCounter) {
    }

    /** renderChat(context, tickCounter). */
    private void method_55802(class_332 context, class_9779 tickCounter) {
        chatHud.method_1805(context, 0, 0, 0, false);
    }

    /** renderOverlayMessage(context, tickCounter). */
    private void method_55800(class_332 context, class_9779 tickCounter) {
        if (overlayMessage != null) {
            context.method_27534(class_310.method_1551().field_1772, overlayMessage, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFFFF);
        }
    }

    /** renderTitleAndSubtitle(context, tickCounter). */
    private void method_55801(class_332 context, class_9779 tickCounter) {
    }

    /** renderStatusEffectOverlay(context, tickCounter). */
    protected void method_1765(class_332 context, class_9779 tickCounter) {
    }

    /** getTicks: the client ticks so far. */
    public int method_1738() {
        return (int) class_310.method_1551().ticks();
    }
}
