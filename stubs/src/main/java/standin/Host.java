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
import com.cobblemon.mod.common.pokemon.Species;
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
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public enum Side { CLIENT, SERVER, DATAGEN }

    private static Host current;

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

    /** Starts a game, stopping the running one first; the stand-in registries start empty. */
    public static synchronized Host start(Side side, Path gameDir, String... extraMods) {
        if (current != null) current.stop();
        Event.clearAll();
        PayloadTypeRegistry.clearAll();
        ServerPlayNetworking.clearAll();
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
                for (ModContainer mod : mods) for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
                client = new class_310();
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
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
        if (client != null) client.runTasks();
    }

    public void stop() {
        if (client != null && client.connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
            client.connection = null;
        }
        if (server != null) {
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) leave(p);
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
        if (current == this) current = null;
    }

    // ---- the client ----

    private void connect() {
        client.connection = new class_634();
        class_634 connection = client.connection;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> sendFromClient(payload), client);
        say("Client connected");
    }

    /** A payload the client sends to the server: carried over the wire and recorded. */
    public void sendFromClient(class_8710 payload) {
        if (client.connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        client.connection.sent().add(Wire.roundTrip(PayloadTypeRegistry.playC2S(), payload));
    }

    /** The payloads the client sent since it connected. */
    public List<class_8710> clientSent() {
        return client.connection == null ? List.of() : client.connection.sent();
    }

    // ---- the server ----

    /** A player joins with a client that announces every registered server-to-client channel. */
    public class_3222 join(String name) {
        return join(name, null);
    }

    /** A player joins announcing the given channels (null: all registered ones). */
    public class_3222 join(String name, Set<class_2960> channels) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(id, name));
        class_3244 handler = new class_3244(player, channels != null ? channels : allS2C());
        server.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        return player;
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
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(new Species(species));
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
