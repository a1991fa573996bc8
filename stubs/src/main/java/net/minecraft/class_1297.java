// Stand-in for Minecraft's Entity (class_1297): identity, world, position and the riding links.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private final class_2945 dataTracker = new class_2945();
    private double x;
    private double y;
    private double z;
    public int field_6012; // age
    private float yaw;
    private float pitch;
    private boolean customNameVisible;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public int method_5628() { // getId
        return id;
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

    public class_2338 method_24515() { // getBlockPos
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_1923 method_31476() { // getChunkPos
        return new class_1923(method_24515());
    }

    /** getHeight: the entity's bounding box height. */
    public float method_17682() {
        return 0.6f;
    }

    /** calculateDimensions: the stand-in's sizes are fixed. */
    public void method_18382() {
    }

    /** tick. */
    public void method_5773() {
        method_5670();
    }

    /** baseTick. */
    public void method_5670() {
        field_6012++;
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

    public void method_5880(boolean visible) { // setCustomNameVisible
        this.customNameVisible = visible;
    }

    public class_2561 method_5477() { // getName
        return class_2561.method_43470(getClass().getSimpleName());
    }

    public class_1937 method_37908() { // getWorld
        return world;
    }

    /** sendMessage(Text): entities other than players ignore it. */
    public void method_43496(class_2561 message) {
    }

    // ---- riding ----

    /** startRiding(vehicle): refused for itself, a vehicle that rides this entity, or a full vehicle. */
    public boolean method_5804(class_1297 vehicle) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (class_1297 v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!vehicle.passengers.isEmpty()) return false;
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
}
