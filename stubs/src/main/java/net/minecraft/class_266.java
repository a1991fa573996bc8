// Stand-in for Minecraft's ScoreboardObjective (class_266).
package net.minecraft;

public class class_266 {
    private final String name;

    public class_266(String name) {
        this.name = name;
    }

    public String method_1113() { // getName
        return name;
    }
}
