// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public float field_6283; // bodyYaw
    public float field_6220; // prevBodyYaw
    public float field_6241; // headYaw
    public float field_6259; // prevHeadYaw

    public class_1309(class_1937 world) {
        super(world);
    }

    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        equipment.put(slot, stack);
    }
}
