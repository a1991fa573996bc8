// Part of the stand-in host: what one rendered frame drew, in order. Renderers that have no draw
// context (entities, meshes, the world) add to the frame being rendered.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class Frame {
    private static Frame current = new Frame();

    private final List<Drawn> drawn = new ArrayList<>();

    public static Frame current() {
        return current;
    }

    static Frame begin() {
        current = new Frame();
        return current;
    }

    public void add(Drawn d) {
        drawn.add(d);
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The texts drawn, in order, with their formatting codes removed. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(d -> d.text().replaceAll("\u00a7.", "")).collect(Collectors.toList());
    }

    /** true when some drawn text contains the given string (formatting codes removed). */
    public boolean hasText(String part) {
        return texts().stream().anyMatch(t -> t.contains(part));
    }

    /** The first text drawn that contains the given string, or null. */
    public Drawn text(String part) {
        for (Drawn d : drawn) if (d.kind().equals("text") && d.text().replaceAll("\u00a7.", "").contains(part)) return d;
        return null;
    }

    /** The first thing drawn (of any kind) whose text, texture or item contains the given string, or null. */
    public Drawn find(String part) {
        for (Drawn d : drawn) if (d.text() != null && d.text().contains(part)) return d;
        return null;
    }

    public List<Drawn> of(String kind) {
        return drawn.stream().filter(d -> d.kind().equals(kind)).collect(Collectors.toList());
    }
}
