// Stand-in for Minecraft's EntityType (class_1299): the type an entity is created as, by its id.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
