// The stand-in host: does what Fabric Loader and the game do to start the mod, and no more. It
// reads each fabric.mod.json found on the class path or given with --mod, keeps the mods of this
// environment, checks their mixin configs, creates their entrypoints and calls them in Fabric's
// order, then runs the game: a dedicated server or a connected client with its loop, or a datagen
// run. Tests and tries drive the same class as a server and a player would.
//
//   java -cp ... standin.Host client|server|datagen [--gameDir DIR] [--mod PATH]... [--ticks N]
package standin;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1113;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_3264;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_743;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class Host {
    /** The name of the stand-in client's player. */
    public static final String PLAYER_NAME = "Player";

    public enum Side { CLIENT, SERVER, DATAGEN }

    private static Host current;
    private static boolean startedBefore;
    private static final List<String> GUARDS = List.of("registered", "initialized", "init");

    public final Side side;
    public final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<String> report = new ArrayList<>();
    private MinecraftServer server;
    private class_310 client;
    private FabricDataGenerator datagen;

    private Host(Side side, Path gameDir) {
        this.side = side;
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws Exception {
        Side side = Side.valueOf(args.length > 0 ? args[0].toUpperCase() : "CLIENT");
        Path gameDir = Path.of("run");
        List<String> extra = new ArrayList<>();
        int ticks = 20;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--mod" -> extra.add(args[++i]);
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Host host = start(side, gameDir, extra.toArray(new String[0]));
        host.tick(ticks);
        host.stop();
        // The game process ends when the game stops, whatever threads the mods left running.
        System.exit(0);
    }

    /** The running game, or null. */
    public static Host current() {
        return current;
    }

    public static Host client(Path gameDir, String... extraMods) {
        return start(Side.CLIENT, gameDir, extraMods);
    }

    public static Host server(Path gameDir, String... extraMods) {
        return start(Side.SERVER, gameDir, extraMods);
    }

    public static Host datagen(Path gameDir, String... extraMods) {
        return start(Side.DATAGEN, gameDir, extraMods);
    }

    /**
     * Starts a game, stopping the running one first; the stand-in registries start empty. A game
     * started again in the same JVM starts as in a fresh JVM as far as the mods' once-only guards
     * go: their static "registered"/"initialized"/"init" flags are reset (see resetOnceGuards).
     */
    public static synchronized Host start(Side side, Path gameDir, String... extraMods) {
        if (current != null) current.stop();
        if (startedBefore) resetOnceGuards();
        startedBefore = true;
        Event.clearAll();
        PayloadTypeRegistry.clearAll();
        ServerPlayNetworking.clearAll();
        ClientPlayNetworking.clearAll();
        ResourceManagerHelper.clearAll();
        KeyBindingHelper.clearAll();
        class_304.clearAll();
        CobblemonEvents.POKEMON_CAPTURED.clear();
        Host host = new Host(side, gameDir);
        current = host;
        try {
            host.boot(extraMods);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return host;
    }

    private void boot(String[] extraMods) throws IOException {
        EnvType env = side == Side.SERVER ? EnvType.SERVER : EnvType.CLIENT;
        FabricLoader.getInstance().setup(env, gameDir);
        Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        for (JsonObject meta : discover(extraMods)) {
            String wanted = meta.has("environment") ? meta.get("environment").getAsString() : "*";
            if (!wanted.equals("*") && !wanted.equals(side == Side.SERVER ? "server" : "client")) continue;
            ModContainer mod = new ModContainer(meta);
            mods.add(mod);
            FabricLoader.getInstance().addMod(mod);
            say("Loaded mod " + mod.id() + " " + mod.version());
            checkMixins(mod);
        }

        for (ModContainer mod : mods) for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
        switch (side) {
            case CLIENT -> {
                client = new class_310(new class_320(PLAYER_NAME, offlineUuid(PLAYER_NAME)), gameDir.toFile());
                for (ModContainer mod : mods) for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
                reloadResources();
                connect();
            }
            case SERVER -> {
                for (ModContainer mod : mods) for (Object e : entrypoints(mod, "server")) ((DedicatedServerModInitializer) e).onInitializeServer();
                server = new MinecraftServer();
                CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(), class_2170.class_5364.field_25420);
                ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
                ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
                say("Dedicated server started");
            }
            case DATAGEN -> {
                for (ModContainer mod : mods) {
                    for (Object e : entrypoints(mod, "fabric-datagen")) {
                        FabricDataGenerator generator = new FabricDataGenerator(mod.id(), gameDir.resolve("generated").resolve(mod.id()));
                        ((DataGeneratorEntrypoint) e).onInitializeDataGenerator(generator);
                        generator.run();
                        datagen = generator;
                        say("Data generator of " + mod.id() + " wrote " + generator.packs().size() + " pack(s)");
                    }
                }
            }
        }
    }

    /**
     * Resets the static boolean guards (named in GUARDS) of every mod class already initialised in
     * this JVM, found in the class-path folders and jars that hold a fabric.mod.json.
     */
    private static void resetOnceGuards() {
        try {
            java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            java.lang.reflect.Method needsInit = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
            Enumeration<URL> roots = Host.class.getClassLoader().getResources("fabric.mod.json");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!url.getProtocol().equals("file")) continue;
                Path root = Path.of(url.toURI()).getParent();
                List<Path> classes;
                try (var walk = Files.walk(root)) {
                    classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
                }
                for (Path file : classes) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> c;
                    try {
                        c = Class.forName(name, false, Host.class.getClassLoader());
                    } catch (Throwable t) {
                        continue;
                    }
                    if ((boolean) needsInit.invoke(unsafe, c)) continue;
                    for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (field.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(mod)
                                && !java.lang.reflect.Modifier.isFinal(mod) && GUARDS.contains(field.getName())) {
                            field.setAccessible(true);
                            field.setBoolean(null, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not reset the mods' once-only guards", e);
        }
    }

    private List<JsonObject> discover(String[] extraMods) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        Enumeration<URL> urls = Host.class.getClassLoader().getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                found.add(parse(in));
            }
        }
        for (String path : extraMods) {
            Path file = Path.of(path);
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    found.add(parse(in));
                }
                continue;
            }
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IOException("No mod metadata at " + path);
                found.add(parse(in));
            }
        }
        return found;
    }

    private static JsonObject parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Reads each mixin config the mod names and checks that the classes it lists exist. */
    private void checkMixins(ModContainer mod) throws IOException {
        if (!mod.json().has("mixins")) return;
        for (JsonElement entry : mod.json().getAsJsonArray("mixins")) {
            if (entry.isJsonObject() && entry.getAsJsonObject().has("environment")
                    && !entry.getAsJsonObject().get("environment").getAsString().equals(side == Side.SERVER ? "server" : "client")) continue;
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject config;
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
                if (in == null) throw new IOException("Mixin config " + name + " of " + mod.id() + " not found");
                config = parse(in);
            }
            String pkg = config.get("package").getAsString();
            int count = 0;
            for (String key : new String[]{"mixins", "client", "server"}) {
                if (!config.has(key)) continue;
                for (JsonElement m : config.getAsJsonArray(key)) {
                    String resource = (pkg + "." + m.getAsString()).replace('.', '/') + ".class";
                    if (Host.class.getClassLoader().getResource(resource) == null) {
                        throw new IOException("Mixin " + m.getAsString() + " listed in " + name + " does not exist");
                    }
                    count++;
                }
            }
            if (config.has("plugin")) entrypointClass(config.get("plugin").getAsString());
            say("Mixin config " + name + ": " + count + " mixin(s) (not applied by the stand-in host)");
        }
    }

    private List<Object> entrypoints(ModContainer mod, String key) {
        List<Object> list = new ArrayList<>();
        JsonObject eps = mod.json().has("entrypoints") ? mod.json().getAsJsonObject("entrypoints") : new JsonObject();
        if (!eps.has(key)) return list;
        for (JsonElement e : eps.getAsJsonArray(key)) {
            String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                list.add(entrypointClass(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Could not create entrypoint " + className, ex);
            }
            say("Entrypoint " + key + " of " + mod.id() + ": " + className);
        }
        return list;
    }

    private static Class<?> entrypointClass(String name) {
        try {
            return Class.forName(name, true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class " + name + " not found", e);
        }
    }

    private void say(String line) {
        report.add(line);
        System.out.println("[Host] " + line);
    }

    /** What the host printed: the mods, entrypoints and mixin configs it loaded. */
    public List<String> report() {
        return report;
    }

    public List<ModContainer> mods() {
        return mods;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_310 client() {
        return client;
    }

    public FabricDataGenerator datagen() {
        return datagen;
    }

    // ---- the game loop ----

    public void tick(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    public void tick() {
        if (server != null) {
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            server.runTasksAndTick();
            server.method_30002().tickTime();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
        if (client != null) {
            client.runTasks();
            if (client.field_1687 != null) client.field_1687.tickTime();
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            if (client.field_1755 != null) client.field_1755.method_25393();
            if (client.field_1724 != null) client.field_1724.field_3913.method_3129(false, 0f); // the player's movement tick
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    public void stop() {
        if (client != null) disconnect();
        if (server != null) {
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) leave(p);
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
        if (current == this) current = null;
    }

    // ---- the client ----

    private Frame lastFrame = new Frame();
    private int mouseX;
    private int mouseY;

    /** Connects the client: a world and the local player appear, then the join events fire. */
    public void connect() {
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(client.field_1687, new GameProfile(offlineUuid(PLAYER_NAME), PLAYER_NAME));
        client.connection = new class_634();
        client.field_1724.field_3944 = client.connection;
        client.field_1724.field_3913 = new class_743(client.field_1690);
        client.field_1687.method_53875(client.field_1724);
        client.connection.addListed(new class_640(client.field_1724.method_7334()));
        ClientCommandRegistrationCallback.EVENT.invoker().register(ClientCommandManager.newDispatcher(), new class_7157());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.connection, ClientPlayNetworking::send, client);
        say("Client connected");
    }

    /** Disconnects the client: the disconnect events fire, then the world and player go. */
    public void disconnect() {
        if (client.connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
        client.connection = null;
        client.method_1507(null);
        client.field_1724 = null;
        client.field_1687 = null;
    }

    /** The server sends the client a payload: carried over the wire to its receiver. */
    public boolean deliver(class_8710 payload) {
        return ClientPlayNetworking.receive(payload);
    }

    /** The payloads the client sent since it connected. */
    public List<class_8710> clientSent() {
        return client.connection == null ? List.of() : client.connection.sent();
    }

    /** The last payload of a type the client sent, or null. */
    public <T extends class_8710> T lastSent(Class<T> type) {
        List<class_8710> sent = clientSent();
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    public class_437 screen() {
        return client.field_1755;
    }

    /** Reloads the client resources from the class path and the given pack folders; the reload listeners run. */
    public void reloadResources(Path... packs) {
        Packs manager = new Packs(List.of(packs));
        client.setResourceManager(manager);
        ResourceManagerHelper.reload(class_3264.field_14188, manager);
    }

    /** Runs a client command (without the slash); a failure shows in the chat, in red. */
    public void clientCommand(String line) {
        FabricClientCommandSource source = FabricClientCommandSource.of(client);
        try {
            ClientCommandManager.getActiveDispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
        }
    }

    /** Renders a frame: the world-render events (when in a world), the HUD, then the open screen. */
    public Frame frame() {
        Frame frame = Frame.begin();
        class_332 context = new class_332(client, frame);
        if (client.field_1687 != null && client.field_1724 != null) {
            class_4184 camera = client.field_1773.method_19418();
            camera.method_19321(client.field_1687, client.method_1560(), !client.field_1690.method_31044().method_31034(), false, 1.0f);
            WorldRenderContext world = new WorldRenderContext() {
                private final class_4587 matrices = new class_4587();
                private final class_4597 consumers = new class_4597.class_4598();

                @Override
                public class_4184 camera() {
                    return camera;
                }

                @Override
                public class_4587 matrixStack() {
                    return matrices;
                }

                @Override
                public class_4597 consumers() {
                    return consumers;
                }

                @Override
                public class_9779 tickCounter() {
                    return client.method_60646();
                }
            };
            WorldRenderEvents.START.invoker().onStart(world);
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(world);
            WorldRenderEvents.LAST.invoker().onLast(world);
            if (!client.field_1690.field_1842) {
                client.field_1705.method_1753(context, client.method_60646());
                CobblemonClient.INSTANCE.beforeChatRender(context, client.method_60646().method_60637(false));
                HudRenderCallback.EVENT.invoker().onHudRender(context, client.method_60646());
            }
        }
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, 0f);
        lastFrame = frame;
        return frame;
    }

    public Frame lastFrame() {
        return lastFrame;
    }

    /** A key goes down: the open screen gets it, or else the key bindings on that key. */
    public void press(int keyCode) {
        class_3675.class_306 key = class_3675.class_307.field_1668.method_1447(keyCode);
        Keys.down.add(keyCode);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(keyCode, 0, 0);
        } else {
            class_304.method_1416(key, true);
            class_304.method_1420(key);
        }
    }

    /** A key comes up. */
    public void release(int keyCode) {
        class_3675.class_306 key = class_3675.class_307.field_1668.method_1447(keyCode);
        class_304.method_1416(key, false);
        Keys.down.remove(keyCode);
        if (client.field_1755 != null) client.field_1755.method_16803(keyCode, 0, 0);
    }

    /** A mouse button goes down with no screen open: the key bindings on that button (attack, use). */
    public void pressMouse(int button) {
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(key, true);
        class_304.method_1420(key);
    }

    /** A mouse button comes up. */
    public void releaseMouse(int button) {
        class_304.method_1416(class_3675.class_307.field_1672.method_1447(button), false);
    }

    /** Types text into the open screen, one character at a time. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
    }

    /** Moves the mouse (scaled screen coordinates). */
    public void move(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Renders a frame and clicks the middle of the first thing drawn (text, texture, item) that names the given string; false when none is. */
    public boolean clickOn(String text) {
        Drawn d = frame().find(text);
        if (d == null) return false;
        move((int) (d.x() + d.w() / 2), (int) (d.y() + d.h() / 2));
        frame();
        click(mouseX, mouseY);
        return true;
    }

    /** A left click (press and release) on the open screen. */
    public void click(int x, int y) {
        click(x, y, 0);
    }

    public void click(int x, int y, int button) {
        move(x, y);
        if (client.field_1755 != null) client.field_1755.method_25402(x, y, button);
        if (client.field_1755 != null) client.field_1755.method_25406(x, y, button);
    }

    /** Presses the left button at one point, drags to another and releases it there. */
    public void drag(int fromX, int fromY, int toX, int toY) {
        move(fromX, fromY);
        class_437 screen = client.field_1755;
        if (screen == null) return;
        screen.method_25402(fromX, fromY, 0);
        screen.method_25403(toX, toY, 0, toX - fromX, toY - fromY);
        move(toX, toY);
        screen.method_25406(toX, toY, 0);
    }

    /** Scrolls the wheel over a point of the open screen (positive is up). */
    public void scroll(int x, int y, double amount) {
        move(x, y);
        if (client.field_1755 != null) client.field_1755.method_25401(x, y, 0, amount);
    }

    /** The sounds the client played. */
    public List<class_1113> sounds() {
        return client.method_1483().played();
    }

    /** The chat lines the local player was shown. */
    public List<class_2561> chat() {
        return client.field_1724.chat();
    }

    // ---- the server ----

    /** A player joins with a client that announces every registered server-to-client channel. */
    public class_3222 join(String name) {
        return join(name, null);
    }

    /** A player joins announcing the given channels (null: all registered ones). */
    public class_3222 join(String name, Set<class_2960> channels) {
        UUID id = offlineUuid(name);
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(id, name));
        class_3244 handler = new class_3244(player, channels != null ? channels : allS2C());
        server.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        // Everyone on the stand-in server is in view of everyone: the joiner and each other player
        // start tracking one another.
        for (class_3222 other : List.copyOf(server.method_3760().method_14571())) {
            if (other == player) continue;
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(player, other);
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
        }
        return player;
    }

    /** The UUID the game gives an offline player of that name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Set<class_2960> allS2C() {
        Set<class_2960> all = new HashSet<>();
        PayloadTypeRegistry.playS2C().ids().forEach(all::add);
        return all;
    }

    /** A player disconnects. */
    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.field_13987.markDisconnected();
        server.method_3760().method_14571().remove(player);
        ServerPlayerEvents.LEAVE.invoker().onLeave(player);
    }

    /** A player runs a server command (without the slash). */
    public void command(class_3222 player, String line) {
        server.method_3734().method_44252(new class_2168(server, player, 0), line);
    }

    /** The console runs a server command. */
    public void console(String line) {
        server.method_3734().method_44252(server.method_3739(), line);
    }

    /** The completions the server offers a player for a partly typed command. */
    public List<String> suggest(class_3222 player, String partial) {
        return server.method_3734().method_9235().suggest(partial, new class_2168(server, player, 0));
    }

    /** A player catches a Pokémon of that species with those aspects: Cobblemon fires its capture event. */
    public void capture(class_3222 player, String species, String... aspects) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.register(species, 1.0f));
        pokemon.setForcedAspects(Set.of(aspects));
        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon, player));
    }

    /** A player's client sends a payload to the server. false when nothing receives it. */
    public boolean send(class_3222 player, class_8710 payload) {
        return ServerPlayNetworking.receive(player, payload);
    }

    /** The payloads the server sent to a player. */
    public List<class_8710> sentTo(class_3222 player) {
        return player.field_13987.sent();
    }
}
