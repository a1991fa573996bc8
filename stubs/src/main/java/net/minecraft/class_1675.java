// Stand-in for Minecraft's ProjectileUtil (class_1675).
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /** raycast(entity, min, max, box, predicate, maxDistanceSquared): the nearest entity the segment crosses. */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box, Predicate<class_1297> predicate, double maxDistance) {
        class_3966 best = null;
        double bestDist = maxDistance;
        for (class_1297 e : entity.method_37908().method_8333(entity, box, predicate)) {
            class_238 b = e.method_5829();
            class_243 d = max.method_1020(min);
            // Samples points along the segment in steps of a hundredth instead of Minecraft's
            // exact box intersection, so hits are approximate and thin boxes can be missed.
            for (double t = 0; t <= 1.0; t += 0.01) {
                class_243 p = min.method_1019(d.method_1021(t));
                if (p.field_1352 >= b.field_1323 && p.field_1352 <= b.field_1320 && p.field_1351 >= b.field_1322 && p.field_1351 <= b.field_1325
                        && p.field_1350 >= b.field_1321 && p.field_1350 <= b.field_1324) {
                    double dist = min.method_1025(p);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = new class_3966(e, p);
                    }
                    break;
                }
            }
        }
        return best;
    }
}
