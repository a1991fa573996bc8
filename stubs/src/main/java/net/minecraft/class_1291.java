// Stand-in for Minecraft's StatusEffect (class_1291).
package net.minecraft;

public class class_1291 {
    private final boolean beneficial;

    public class_1291(boolean beneficial) {
        this.beneficial = beneficial;
    }

    public boolean method_5573() { // isBeneficial
        return beneficial;
    }
}
