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

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public int method_5628() { // getId
        return id;
    }

    public UUID method_5667() { // getUuid
        return uuid;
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
