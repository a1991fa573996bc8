// Stand-in for Minecraft's Mouse (class_312). The stand-in window has no mouse movement to turn
// into the player's look, so a frame's update has nothing to apply.
package net.minecraft;

public class class_312 {
    /** cursorDeltaX, cursorDeltaY: the movement an update turns into look, then clears. */
    private double field_1789;
    private double field_1787;

    /** updateMouse(timeDelta). */
    public void method_1606(double timeDelta) {
    }
}
