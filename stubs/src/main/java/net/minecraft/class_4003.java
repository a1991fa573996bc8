// Stand-in for Minecraft's SpriteBillboardParticle (class_4003): a billboard particle with its sprite.
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    protected class_1058 field_17886; // sprite

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
