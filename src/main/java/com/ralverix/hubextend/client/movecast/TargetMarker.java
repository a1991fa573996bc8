package com.ralverix.hubextend.client.movecast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Client-only target marker: a small particle ring that expands from a given position over a few
 * ticks and then disappears. Purely cosmetic.
 */
@Environment(EnvType.CLIENT)
public final class TargetMarker {
    // How many ticks a marker lives, and how many points make up each ring frame.
    private static final int MAX_AGE = 6;
    private static final int POINTS = 16;

    /** An outstanding ring: where it was spawned, for how many ticks. */
    @Environment(EnvType.CLIENT)
    private static final class Marker {
        final class_243 pos;
        int age = 0;
        Marker(class_243 pos) { this.pos = pos; }
    }

    private static final List<Marker> MARKERS = new ArrayList<>();

    private TargetMarker() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(TargetMarker::tick);
    }

    /** Queue a ring at {@code pos}; it expands over a few ticks. */
    public static void spawn(class_243 pos) {
        // A null position is ignored.
        if (pos != null) MARKERS.add(new Marker(pos));
    }

    private static void tick(class_310 mc) {
        if (mc.field_1687 == null || MARKERS.isEmpty()) {
            // Without a world, pending markers are dropped so they don't replay later.
            if (mc.field_1687 == null) MARKERS.clear();
            return;
        }
        Iterator<Marker> it = MARKERS.iterator();
        while (it.hasNext()) {
            Marker m = it.next();
            ring(mc, m.pos, m.age);
            // Age goes up after drawing. Each marker draws seven frames, at ages 0 to 6, and is
            // removed once age reaches 7.
            if (++m.age > MAX_AGE) it.remove();
        }
    }

    /** One ring frame: a circle of particles at the marker's height, expanding as age grows. */
    private static void ring(class_310 mc, class_243 c, int age) {
        // The radius goes from 0.35 at age 0 to 1.19 at age 6.
        double r = 0.35 + age * 0.14;                      // expand outward over the lifetime
        for (int i = 0; i < POINTS; i++) {
            double a = 2 * Math.PI * i / POINTS;
            double x = c.field_1352 + Math.cos(a) * r;
            double z = c.field_1350 + Math.sin(a) * r;
            mc.field_1687.method_8406(class_2398.field_11207, x, c.field_1351, z, 0, 0, 0);
        }
        if (age == 0) { // extra particles at the centre on the first frame
            mc.field_1687.method_8406(class_2398.field_11205, c.field_1352, c.field_1351, c.field_1350, 0, 0.02, 0);
            mc.field_1687.method_8406(class_2398.field_17909, c.field_1352, c.field_1351, c.field_1350, 0, 0, 0);
        }
    }
}
