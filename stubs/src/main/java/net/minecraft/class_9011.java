// Stand-in for Minecraft's ScoreboardEntry (class_9011).
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128, boolean hidden) {
    public boolean method_55385() { // hidden
        return hidden;
    }
}
