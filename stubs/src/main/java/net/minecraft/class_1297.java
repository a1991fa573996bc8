// Stand-in for Minecraft's Entity (class_1297): identity, world, position, rotation, tags, pose,
// tracked data and the riding links.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private final class_2945 dataTracker = new class_2945();
    private final Set<String> commandTags = new HashSet<>();
    private double x;
    private double y;
    private double z;
    public double field_6014; // prevX
    public double field_6036; // prevY
    public double field_5969; // prevZ
    public double field_6038; // lastRenderX
    public double field_5971; // lastRenderY
    public double field_5989; // lastRenderZ
    public float field_5982; // prevYaw
    public float field_6004; // prevPitch
    public int field_6012; // age
    public float field_6017; // fallDistance
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    /**
     * These flags and the custom name are plain fields in this stub, not entries in the data
     * tracker as in Minecraft, so the tracker carries none of them.
     */
    private boolean sprinting;
    private boolean sneaking;
    private boolean invisible;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean customNameVisible;
    private class_2561 customName;
    private class_4050 pose = class_4050.field_18076;
    private class_5529 removalReason;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public int method_5628() { // getId
        return id;
    }

    public void method_5838(int id) { // setId
        this.id = id;
    }

    public UUID method_5667() { // getUuid
        return uuid;
    }

    public void method_5826(UUID uuid) { // setUuid
        this.uuid = uuid;
    }

    public class_2945 method_5841() { // getDataTracker
        return dataTracker;
    }

    public class_2561 method_5477() { // getName
        // With no custom name this stub falls back to the Java class's simple name, whereas
        // Minecraft uses the entity type's name.
        return customName != null ? customName : class_2561.method_43470(getClass().getSimpleName());
    }

    /**
     * Returns the bare name here, without the team decoration and hover text that Minecraft adds.
     */
    public class_2561 method_5476() { // getDisplayName
        return method_5477();
    }

    public String method_5820() { // getNameForScoreboard
        return method_5667().toString();
    }

    public class_2561 method_5797() { // getCustomName
        return customName;
    }

    public void method_5665(class_2561 name) { // setCustomName
        this.customName = name;
    }

    public void method_5880(boolean visible) { // setCustomNameVisible
        this.customNameVisible = visible;
    }

    public class_1937 method_37908() { // getWorld
        return world;
    }

    /** sendMessage(Text): entities other than players ignore it. */
    public void method_43496(class_2561 message) {
    }

    // ---- position and rotation ----

    public class_243 method_19538() { // getPos
        return new class_243(x, y, z);
    }

    public double method_23317() { // getX
        return x;
    }

    public double method_23318() { // getY
        return y;
    }

    public double method_23321() { // getZ
        return z;
    }

    public void method_5814(double x, double y, double z) { // setPosition
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_23327(double x, double y, double z) { // setPos
        method_5814(x, y, z);
    }

    /** refreshPositionAndAngles: the previous position and rotation follow too. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        this.yaw = field_5982 = yaw;
        this.pitch = field_6004 = pitch;
    }

    /** getLerpedPos(tickDelta). */
    public class_243 method_30950(float tickDelta) {
        return new class_243(class_3532.method_16436(tickDelta, field_6014, x), class_3532.method_16436(tickDelta, field_6036, y),
                class_3532.method_16436(tickDelta, field_5969, z));
    }

    public class_2338 method_24515() { // getBlockPos
        return class_2338.method_49637(x, y, z);
    }

    public class_1923 method_31476() { // getChunkPos
        return new class_1923(method_24515());
    }

    public float method_36454() { // getYaw
        return yaw;
    }

    public float method_36455() { // getPitch
        return pitch;
    }

    public void method_36456(float yaw) { // setYaw
        this.yaw = yaw;
    }

    public void method_36457(float pitch) { // setPitch
        this.pitch = pitch;
    }

    public float method_5705(float tickDelta) { // getYaw(tickDelta)
        return class_3532.method_16439(tickDelta, field_5982, yaw);
    }

    public float method_5695(float tickDelta) { // getPitch(tickDelta)
        return class_3532.method_16439(tickDelta, field_6004, pitch);
    }

    /**
     * Returns the entity's yaw here, while Minecraft's base entity returns 0 until a living entity
     * overrides it.
     */
    public float method_5791() { // getHeadYaw
        return yaw;
    }

    public void method_5847(float headYaw) { // setHeadYaw
    }

    /** updateTrackedPositionAndAngles(x, y, z, yaw, pitch, interpolationSteps): the client moves there. */
    public void method_5759(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** updateTrackedHeadRotation(yaw, interpolationSteps). */
    public void method_5683(float yaw, int interpolationSteps) {
        method_5847(yaw);
    }

    /** changeLookDirection(cursorDeltaX, cursorDeltaY): the mouse turns the entity, the pitch held within ±90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float dPitch = (float) cursorDeltaY * 0.15F;
        float dYaw = (float) cursorDeltaX * 0.15F;
        pitch = class_3532.method_15363(pitch + dPitch, -90.0F, 90.0F);
        yaw += dYaw;
        field_6004 = class_3532.method_15363(field_6004 + dPitch, -90.0F, 90.0F);
        field_5982 += dYaw;
    }

    public void method_5636(float bodyYaw) { // setBodyYaw
    }

    /** getRotationVec(tickDelta). */
    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(method_5695(tickDelta), method_5705(tickDelta));
    }

    /** getCameraPosVec(tickDelta): the eyes. */
    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0, method_5751(), 0);
    }

    public class_243 method_33571() { // getEyePos
        return method_19538().method_1031(0, method_5751(), 0);
    }

    public double method_43078() { // getBodyYaw-free yaw used for rendering
        return yaw;
    }

    public class_243 method_18798() { // getVelocity
        return velocity;
    }

    public void method_18800(double x, double y, double z) { // setVelocity
        this.velocity = new class_243(x, y, z);
    }

    // ---- size ----

    /** getHeight. */
    public float method_17682() {
        // Width and height are fixed here, while Minecraft takes them from the entity type's
        // dimensions and pose.
        return 0.6f;
    }

    /** getWidth. */
    public float method_17681() {
        return 0.6f;
    }

    /** getStandingEyeHeight. */
    public float method_5751() {
        return method_17682() * 0.85f;
    }

    /** getBoundingBox. */
    public class_238 method_5829() {
        double w = method_17681() / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
    }

    /** calculateDimensions: the stand-in's sizes are fixed. */
    public void method_18382() {
    }

    public double method_5739(class_1297 other) { // distanceTo
        return Math.sqrt(method_5858(other));
    }

    public double method_5858(class_1297 other) { // squaredDistanceTo
        return method_19538().method_1025(other.method_19538());
    }

    // ---- flags ----

    public boolean method_7325() { // isSpectator
        return false;
    }

    /**
     * True for any entity that is not removed, whereas Minecraft's base entity returns false and
     * leaves hitting to subclasses such as living entities.
     */
    public boolean method_5863() { // canHit
        return !method_31481();
    }

    public boolean method_5805() { // isAlive
        return removalReason == null;
    }

    public boolean method_31481() { // isRemoved
        return removalReason != null;
    }

    public void method_31472() { // discard
        method_5650(class_5529.field_26999);
    }

    public void method_5650(class_5529 reason) { // remove
        this.removalReason = reason;
        method_5772();
        method_5848();
    }

    public boolean method_24828() { // isOnGround
        return onGround;
    }

    public void method_24830(boolean onGround) { // setOnGround
        this.onGround = onGround;
    }

    public boolean method_5624() { // isSprinting
        return sprinting;
    }

    public void method_5728(boolean sprinting) { // setSprinting
        this.sprinting = sprinting;
    }

    public boolean method_5715() { // isSneaking
        return sneaking;
    }

    public void method_5660(boolean sneaking) { // setSneaking
        this.sneaking = sneaking;
    }

    public boolean method_18276() { // isInSneakingPose
        return pose == class_4050.field_18081;
    }

    public boolean method_5767() { // isInvisible
        return invisible;
    }

    /** isInvisibleTo(player): a spectator sees invisible entities. */
    public boolean method_5756(class_1657 player) {
        // Only spectators are checked here, while Minecraft also lets teammates see invisible
        // members when their team allows it.
        return !player.method_7325() && method_5767();
    }

    public void method_5648(boolean invisible) { // setInvisible
        this.invisible = invisible;
    }

    public void method_5803(boolean silent) { // setSilent
        this.silent = silent;
    }

    public void method_5875(boolean noGravity) { // setNoGravity
        this.noGravity = noGravity;
    }

    public void method_5684(boolean invulnerable) { // setInvulnerable
        this.invulnerable = invulnerable;
    }

    public boolean method_41328(class_4050 pose) { // isInPose
        return this.pose == pose;
    }

    public class_4050 method_18376() { // getPose
        return pose;
    }

    public void method_18380(class_4050 pose) { // setPose
        this.pose = pose;
    }

    public Set<String> method_5752() { // getCommandTags
        return commandTags;
    }

    public boolean method_5780(String tag) { // addCommandTag
        // No cap on the tag count here, unlike Minecraft, which refuses new tags past its limit.
        return commandTags.add(tag);
    }

    // ---- ticking ----

    /** tick. */
    public void method_5773() {
        method_5670();
    }

    /** baseTick: the previous position and rotation catch up. */
    public void method_5670() {
        // Only this bookkeeping happens here; the fire, water and portal handling in Minecraft's
        // base tick is absent.
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }

    // ---- riding ----

    /** startRiding(vehicle): refused for itself, a vehicle that rides this entity, or a full vehicle. */
    public boolean method_5804(class_1297 vehicle) {
        return method_5873(vehicle, false);
    }

    /** startRiding(vehicle, force). */
    public boolean method_5873(class_1297 vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (class_1297 v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && !vehicle.passengers.isEmpty()) return false;
        if (this.vehicle != null) method_5848();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    /** stopRiding. */
    public void method_5848() {
        if (vehicle == null) return;
        class_1297 old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
    }

    /** getVehicle. */
    public class_1297 method_5854() {
        return vehicle;
    }

    /** hasVehicle. */
    public boolean method_5765() {
        return vehicle != null;
    }

    /** getPassengerList. */
    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    /** hasPassengers. */
    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    /** removeAllPassengers. */
    public void method_5772() {
        for (class_1297 passenger : new ArrayList<>(passengers)) passenger.method_5848();
    }

    /** RemovalReason. */
    public enum class_5529 {
        field_26998, // KILLED
        field_26999, // DISCARDED
        field_27000, // UNLOADED_TO_CHUNK
        field_27001, // UNLOADED_WITH_PLAYER
        field_27002  // CHANGED_DIMENSION
    }

    /** shouldRenderName. */
    public boolean method_5733() {
        return customNameVisible;
    }

    /** getVisibilityBoundingBox: the box used for frustum culling. */
    public class_238 method_5830() {
        return method_5829();
    }
}
