// Stand-in for Fabric API's FabricDataGenerator: each pack created is written out (its output
// folder) when the stand-in launcher runs the generator.
package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
    private final String modId;
    private final Path output;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(String modId, Path output) {
        this.modId = modId;
        this.output = output;
    }

    public Pack createPack() {
        Pack pack = new Pack(output);
        packs.add(pack);
        return pack;
    }

    public String getModId() {
        return modId;
    }

    public List<Pack> packs() {
        return packs;
    }

    /** Writes every pack out. */
    public void run() throws IOException {
        for (Pack pack : packs) Files.createDirectories(pack.output());
    }

    public record Pack(Path output) {}
}
