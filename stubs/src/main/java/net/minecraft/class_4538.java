// Stand-in for Minecraft's WorldView (class_4538).
package net.minecraft;

public interface class_4538 extends class_1922 {
    boolean method_22340(class_2338 pos); // isChunkLoaded
}
