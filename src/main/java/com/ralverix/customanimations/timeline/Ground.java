package com.ralverix.customanimations.timeline;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_4538;

/**
 * Finds a standable top surface beneath a point. It samples block collision
 * shapes so slabs, stairs and other partial blocks are handled. On any failure
 * the original height is kept.
 */
public final class Ground {
    private Ground() {
    }

    /**
     * Scans the column from y+1.2 down to y-3.0 and returns the highest box top containing (x, z)
     * in the first block offering one no higher than y+1.25. Otherwise returns y. A null world or
     * non-finite input also returns y.
     */
    public static double snap(class_1922 w, double x, double y, double z) {
        if (w == null || !MathX.finite(x, y, z)) return y;
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        // Offsets within the column, matched against box extents with a 0.001 margin so edges
        // count.
        double fx = x - bx, fz = z - bz;
        int top = class_3532.method_15357(y + 1.2), bot = class_3532.method_15357(y - 3.0);
        class_2338.class_2339 mp = new class_2338.class_2339();
        // Chunk not loaded: keep the height as it is.
        if (w instanceof class_4538 r
                && !r.method_22340(mp.method_10103(bx, class_3532.method_15357(y), bz))) {
            return y;
        }
        for (int by = top; by >= bot; by--) {
            mp.method_10103(bx, by, bz);
            class_2680 st;
            try {
                st = w.method_8320(mp);
            } catch (Throwable ignored) {
                return y;
            }
            if (st.method_26215()) continue;
            class_265 shape = st.method_26220(w, mp);
            if (shape.method_1110()) continue;
            double best = Double.NaN;
            for (class_238 b : shape.method_1090()) {
                if (fx >= b.field_1323 - .001 && fx <= b.field_1320 + .001
                        && fz >= b.field_1321 - .001 && fz <= b.field_1324 + .001) {
                    // Box heights are relative to the block, so by is added.
                    double h = by + b.field_1325;
                    if (Double.isNaN(best) || h > best) best = h;
                }
            }
            // Tops more than 1.25 above y are skipped and the scan continues lower.
            if (!Double.isNaN(best) && best <= y + 1.25) return best;
        }
        return y;
    }

}
