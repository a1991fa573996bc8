// Stand-in for Minecraft's StatusEffectInstance (class_1293).
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration;

    public class_1293(class_6880<class_1291> type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    public class_6880<class_1291> method_5579() { // getEffectType
        return type;
    }

    public boolean method_5592() { // shouldShowIcon
        // This is fixed true here, whereas the game returns the instance's own showIcon flag.
        return true;
    }

    public int method_5584() { // getDuration
        return duration;
    }
}
