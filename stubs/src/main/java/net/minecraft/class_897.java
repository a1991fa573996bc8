// Stand-in for Minecraft's EntityRenderer (class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** getPositionOffset(entity, tickDelta). */
    public class_243 method_23169(T entity, float tickDelta) {
        return class_243.field_1353;
    }

    /** getLight(entity, tickDelta): the stand-in world is fully lit. */
    public final int method_24088(T entity, float tickDelta) {
        return class_765.method_23687(15, 15);
    }
}
