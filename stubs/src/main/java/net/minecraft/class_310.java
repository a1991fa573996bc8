// Stand-in for Minecraft's MinecraftClient (class_310): the one client instance with its player,
// world, open screen, window, font, sounds and textures, and its task queue. standin.Host runs its
// loop (ticks and frames).
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public class class_310 extends class_1255 {
    private static class_310 instance;

    public class_746 field_1724; // player
    public class_638 field_1687; // world
    public class_437 field_1755; // currentScreen
    public final class_327 field_1772 = new class_327(); // textRenderer
    public final class_315 field_1690 = new class_315(); // options
    public final class_757 field_1773 = new class_757(); // gameRenderer
    public final class_329 field_1705 = new class_329(); // inGameHud
    public final class_309 field_1774 = new class_309(); // keyboard
    public final java.io.File field_1697; // runDirectory
    public class_1297 field_1692; // targetedEntity
    private class_1297 cameraEntity;
    private class_3300 resourceManager = id -> java.util.Optional.empty();
    private final class_9779 tickCounter = class_9779.of(1.0f);
    private final Thread thread = Thread.currentThread();
    private boolean stopping;
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_918 itemRenderer = new class_918();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_1071 skinProvider = new class_1071();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final class_320 session;
    public class_634 connection;
    private long ticks;

    public class_310(class_320 session, java.io.File runDirectory) {
        this.session = session;
        this.field_1697 = runDirectory;
        instance = this;
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: the old screen is told it was removed, the new one is initialised. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    private final class_4599 bufferBuilders = new class_4599();
    private final class_276 framebuffer = new class_276();
    private final class_1142 musicTracker = new class_1142();
    private final class_776 blockRenderManager = new class_776();
    private final class_3283 resourcePackManager = new class_3283();

    public class_4599 method_22940() { // getBufferBuilders
        return bufferBuilders;
    }

    public class_276 method_1522() { // getFramebuffer
        return framebuffer;
    }

    public class_1142 method_1538() { // getMusicTracker
        return musicTracker;
    }

    public class_776 method_1541() { // getBlockRenderManager
        return blockRenderManager;
    }

    public class_3283 method_1520() { // getResourcePackManager
        return resourcePackManager;
    }

    /** openGameMenu(pauseOnly). */
    public void method_20539(boolean pauseOnly) {
        if (field_1755 == null) method_1507(new class_433(!pauseOnly));
    }

    public class_9779 method_60646() { // getRenderTickCounter
        return tickCounter;
    }

    /** getCameraEntity: the player unless another entity was set. */
    public class_1297 method_1560() {
        return cameraEntity != null ? cameraEntity : field_1724;
    }

    public void method_1504(class_1297 entity) { // setCameraEntity
        this.cameraEntity = entity;
        field_1773.method_3167(entity);
    }

    public boolean method_18854() { // isOnThread
        return Thread.currentThread() == thread;
    }

    public class_3300 method_1478() { // getResourceManager
        return resourceManager;
    }

    /** Sets the resources (stand-in host use, on a resource reload). */
    public void setResourceManager(class_3300 manager) {
        this.resourceManager = manager;
    }

    /** scheduleStop. */
    public void method_1592() {
        stopping = true;
    }

    public boolean stopping() {
        return stopping;
    }

    public class_634 method_1562() { // getNetworkHandler
        return connection;
    }

    public class_1041 method_22683() { // getWindow
        return window;
    }

    public class_1144 method_1483() { // getSoundManager
        return soundManager;
    }

    public class_1060 method_1531() { // getTextureManager
        return textureManager;
    }

    public class_918 method_1480() { // getItemRenderer
        return itemRenderer;
    }

    public class_898 method_1561() { // getEntityRenderDispatcher
        return entityRenderDispatcher;
    }

    public class_1071 method_1582() { // getSkinProvider
        return skinProvider;
    }

    public MinecraftSessionService method_1495() { // getSessionService
        return sessionService;
    }

    public class_320 method_1548() { // getSession
        return session;
    }

    /** Runs the queued tasks (the stand-in host fires the tick events around it). */
    public void runTasks() {
        runQueuedTasks();
        ticks++;
    }

    public long ticks() {
        return ticks;
    }

    /** handleInputEvents: the stand-in's keys reach their bindings through the host, nothing is left to handle. */
    private void method_1508() {
    }
}
