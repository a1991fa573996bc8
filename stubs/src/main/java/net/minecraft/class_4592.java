// Stand-in for Minecraft's AnimalModel (class_4592): a model drawn as head parts and body parts.
package net.minecraft;

public abstract class class_4592<E extends class_1297> extends class_583<E> {
    /** render(matrices, vertices, light, overlay, color): the stand-in host draws no entity models. */
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}
