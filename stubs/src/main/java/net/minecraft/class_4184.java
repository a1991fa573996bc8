// Stand-in for Minecraft's Camera (class_4184): position, rotation and the focused entity.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private class_1297 focusedEntity;
    private boolean field_18719; // thirdPerson
    private final Quaternionf field_21518 = new Quaternionf(); // rotation
    private final Vector3f field_18714 = new Vector3f(0, 0, -1); // horizontalPlane
    private final Vector3f field_18715 = new Vector3f(0, 1, 0); // verticalPlane
    private final Vector3f field_18716 = new Vector3f(-1, 0, 0); // diagonalPlane
    private float pitch;
    private float yaw;

    /** update(area, focusedEntity, thirdPerson, inverseView, tickDelta): follows the entity's eyes. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.focusedEntity = focusedEntity;
        this.field_18719 = thirdPerson;
        method_19325(focusedEntity.method_5705(tickDelta), focusedEntity.method_5695(tickDelta));
        // inverseView is ignored and a third-person camera stays at the eyes in this stub, while
        // Minecraft turns the view round and pulls the camera back, clipped against blocks.
        class_243 eye = focusedEntity.method_5836(tickDelta);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    protected void method_19325(float yaw, float pitch) { // setRotation
        this.yaw = yaw;
        this.pitch = pitch;
        field_21518.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
        field_18714.set(0.0F, 0.0F, -1.0F).rotate(field_21518);
        field_18715.set(0.0F, 1.0F, 0.0F).rotate(field_21518);
        field_18716.set(-1.0F, 0.0F, 0.0F).rotate(field_21518);
    }

    protected void method_19327(double x, double y, double z) { // setPos
        this.pos = new class_243(x, y, z);
    }

    public class_243 method_19326() { // getPos
        return pos;
    }

    public class_2338 method_19328() { // getBlockPos
        return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public float method_19329() { // getPitch
        return pitch;
    }

    public float method_19330() { // getYaw
        return yaw;
    }

    public Quaternionf method_23767() { // getRotation
        return field_21518;
    }

    public Vector3f method_35689() { // getHorizontalPlane
        return field_18714;
    }

    public Vector3f method_19336() { // getVerticalPlane
        return field_18715;
    }

    public class_1297 method_19331() { // getFocusedEntity
        return focusedEntity;
    }

    public boolean method_19333() { // isThirdPerson
        return field_18719;
    }

    public class_5636 method_19334() { // getSubmersionType
        // A fixed value here, while Minecraft checks the fluid or powder snow at the camera.
        return class_5636.field_27888;
    }
}
