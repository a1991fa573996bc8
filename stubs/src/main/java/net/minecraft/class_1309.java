// Stand-in for Minecraft's LivingEntity (class_1309): health, equipment, arms, limbs and head/body yaw.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This stub does not override the alive check, so an entity at zero health still counts as alive,
 * unlike Minecraft.
 */
public class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final List<class_1293> effects = new ArrayList<>();
    public final class_8080 field_42108 = new class_8080(); // limbAnimator
    public float field_6283; // bodyYaw
    public float field_6220; // prevBodyYaw
    public float field_6241; // headYaw
    public float field_6259; // prevHeadYaw
    private float health = 20f;
    private float handSwingProgress;

    public class_1309(class_1937 world) {
        super(world);
    }

    public float method_6032() { // getHealth
        return health;
    }

    public void method_6033(float health) { // setHealth
        this.health = Math.max(0, Math.min(health, method_6063()));
    }

    /**
     * Fixed at 20 here, where Minecraft reads the max-health attribute.
     */
    public float method_6063() { // getMaxHealth
        return 20f;
    }

    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() { // getMainHandStack
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() { // getOffHandStack
        return method_6118(class_1304.field_6171);
    }

    public class_1306 method_6068() { // getMainArm
        return class_1306.field_6183;
    }

    public float method_6055(float tickDelta) { // getHandSwingProgress
        return handSwingProgress;
    }

    /** hasStatusEffect. */
    public boolean method_6059(class_6880<class_1291> effect) {
        for (class_1293 e : effects) if (e.method_5579().comp_349() == effect.comp_349()) return true;
        return false;
    }

    public Collection<class_1293> method_6026() { // getStatusEffects
        return effects;
    }

    @Override
    public float method_5791() {
        return field_6241;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    @Override
    public void method_5670() {
        super.method_5670();
        field_6220 = field_6283;
        field_6259 = field_6241;
    }
}
