// Part of the stand-in host: the client resources, read from the "assets" folders on the class
// path and from the pack folders given (a later pack wins, as in the game's pack list).
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class Packs implements class_3300 {
    private final List<Path> packs;

    public Packs(List<Path> packs) {
        this.packs = packs;
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(path);
            if (Files.isRegularFile(file)) return Optional.of(new class_3298(() -> Files.newInputStream(file)));
        }
        if (Packs.class.getClassLoader().getResource(path) == null) return Optional.empty();
        return Optional.of(new class_3298(() -> Packs.class.getClassLoader().getResourceAsStream(path)));
    }
}
