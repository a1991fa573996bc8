// Stand-in for Minecraft's ChatHudLine (class_303) and its Visible line (class_7590): one line the
// chat shows, with the HUD tick it was added at.
package net.minecraft;

public final class class_303 {
    private class_303() {}

    /** Visible(addedTime, content): a line on screen. */
    public record class_7590(int comp_895, class_5481 comp_896) {
    }
}
