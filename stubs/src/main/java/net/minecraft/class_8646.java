// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646).
package net.minecraft;

public enum class_8646 {
    field_45157, // LIST
    field_45158, // SIDEBAR
    field_45159; // BELOW_NAME

    /** fromFormatting: the team-coloured sidebar slot; the stand-in has only the plain sidebar. */
    public static class_8646 method_52622(class_124 formatting) {
        return null;
    }
}
