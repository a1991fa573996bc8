// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the loaded mods, the game and
// config folders and the environment, as set by the stand-in launcher (standin.Host).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private EnvType environment = EnvType.CLIENT;
    private Path gameDir = Path.of(".").toAbsolutePath().normalize();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the stand-in launcher before any entrypoint runs. */
    public void setup(EnvType environment, Path gameDir) {
        this.environment = environment;
        this.gameDir = gameDir.toAbsolutePath().normalize();
        mods.clear();
    }

    public void addMod(ModContainer mod) {
        mods.put(mod.id(), mod);
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return new ArrayList<>(mods.values());
    }
}
