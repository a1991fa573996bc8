// Stand-in for Minecraft's Particle (class_703).
package net.minecraft;

public abstract class class_703 {
    protected final class_638 field_3851; // world
    protected double field_3874; // x
    protected double field_3854; // y
    protected double field_3871; // z
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /**
     * A 0.2 cube centred on the position; real Particle keeps a stored box.
     */
    public class_238 method_3064() { // getBoundingBox
        return new class_238(field_3874 - 0.1, field_3854 - 0.1, field_3871 - 0.1, field_3874 + 0.1, field_3854 + 0.1, field_3871 + 0.1);
    }

    public void method_3085() { // markDead
        dead = true;
    }

    public boolean method_3086() { // isAlive
        return !dead;
    }

    /** tick. */
    public void method_3070() {
    }
}
