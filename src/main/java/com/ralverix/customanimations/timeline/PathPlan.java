package com.ralverix.customanimations.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable path through a list of points, optionally smoothed with centripetal Catmull-Rom, with
 * arc-length lookup by binary search and the total length known when the plan is built.
 */
public final class PathPlan {
    private final double[] xs;
    private final double[] ys;
    private final double[] zs;
    private final double[] cum;
    private final double length;

    private PathPlan(double[] xs, double[] ys, double[] zs) {
        this.xs = xs;
        this.ys = ys;
        this.zs = zs;
        // cum[0] stays 0 and cum never decreases, which the binary search in at() depends on.
        this.cum = new double[xs.length];
        double acc = 0.0;
        for (int i = 1; i < xs.length; i++) {
            double dx = xs[i] - xs[i - 1];
            double dy = ys[i] - ys[i - 1];
            double dz = zs[i] - zs[i - 1];
            acc += Math.sqrt(dx * dx + dy * dy + dz * dz);
            cum[i] = acc;
        }
        this.length = acc;
    }

    public static PathPlan still(double[] p) {
        return new PathPlan(new double[]{p[0]}, new double[]{p[1]}, new double[]{p[2]});
    }

    /**
     * Build the path through {@code pts}. Curved mode tessellates each segment centripetally
     * (alpha .5); two points or a non-curved request stay straight. Consecutive duplicates collapse.
     */
    public static PathPlan of(List<double[]> pts, boolean curve) {
        // Dedupe against the last KEPT point: a long run of near-duplicates must not survive
        // just because each one is within epsilon of its immediate predecessor.
        List<double[]> clean = new ArrayList<>();
        for (double[] p : pts) {
            if (p == null || p.length < 3 || !MathX.finite(p[0], p[1], p[2])) {
                // Skip malformed or non-finite points so the plan never stores NaN.
                continue;
            }
            if (clean.isEmpty() || !(MathX.dist(clean.get(clean.size() - 1), p) < 1e-4)) {
                clean.add(p);
            }
        }
        // An empty or fully malformed input yields a still plan at the origin.
        if (clean.isEmpty()) return still(new double[]{0, 0, 0});
        if (clean.size() == 1) return still(clean.get(0));
        if (!curve || clean.size() == 2) {
            return straight(clean);
        }

        // Centripetal Catmull-Rom (alpha = .5): passes exactly through every point and, unlike
        // the uniform spline, has no cusp or self-intersection when the points are unevenly spaced.
        List<double[]> dense = new ArrayList<>();
        int n = clean.size();
        for (int i = 0; i < n - 1; i++) {
            // The first and last segments have no outer neighbour, so a point mirrored through the
            // endpoint stands in for it.
            double[] p0 = i > 0 ? clean.get(i - 1) : reflect(clean.get(1), clean.get(0));
            double[] p1 = clean.get(i);
            double[] p2 = clean.get(i + 1);
            double[] p3 = i + 2 < n ? clean.get(i + 2) : reflect(clean.get(n - 2), clean.get(n - 1));
            double seg = MathX.dist(p1, p2);
            // Tessellation density is about three samples per unit, held between 6 and 80. For
            // example, a 2.5 long segment gets ceil(7.5) = 8 samples and a 40 long one gets 80.
            int steps = (int) Math.max(6, Math.min(80, Math.ceil(seg * 3)));
            for (int k = 0; k < steps; k++) {
                // u never reaches 1, so no point is written twice: each segment's end is the next
                // segment's u = 0 sample. The final point is added after the loop.
                double u = k / (double) steps;
                dense.add(centripetal(p0, p1, p2, p3, u));
            }
        }
        dense.add(clean.get(n - 1));
        int m = dense.size();
        double[] xs = new double[m];
        double[] ys = new double[m];
        double[] zs = new double[m];
        for (int i = 0; i < m; i++) {
            xs[i] = dense.get(i)[0];
            ys[i] = dense.get(i)[1];
            zs[i] = dense.get(i)[2];
        }
        return new PathPlan(xs, ys, zs);
    }

    private static PathPlan straight(List<double[]> clean) {
        int n = clean.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        double[] zs = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = clean.get(i)[0];
            ys[i] = clean.get(i)[1];
            zs[i] = clean.get(i)[2];
        }
        return new PathPlan(xs, ys, zs);
    }

    /** Reflection of {@code a} about the pivot {@code b} (virtual control point at an endpoint). */
    private static double[] reflect(double[] a, double[] b) {
        return new double[]{2 * b[0] - a[0], 2 * b[1] - a[1], 2 * b[2] - a[2]};
    }

    /** Centripetal Catmull-Rom (alpha .5) blend of the segment p1-p2 at u in [0,1]. */
    static double[] centripetal(double[] p0, double[] p1, double[] p2, double[] p3, double u) {
        double t0 = 0;
        // The 1e-6 floor keeps the knots strictly increasing, so none of the divisions below can
        // be by zero.
        double t1 = t0 + Math.pow(Math.max(1e-6, MathX.dist(p0, p1)), 0.5);
        double t2 = t1 + Math.pow(Math.max(1e-6, MathX.dist(p1, p2)), 0.5);
        double t3 = t2 + Math.pow(Math.max(1e-6, MathX.dist(p2, p3)), 0.5);
        // u = 0 maps to knot t1 and returns p1, and u = 1 maps to t2 and returns p2, so the curve
        // passes through every kept point.
        double t = t1 + (t2 - t1) * u;
        double[] r = new double[3];
        for (int c = 0; c < 3; c++) {
            double a1 = (t1 - t) / (t1 - t0) * p0[c] + (t - t0) / (t1 - t0) * p1[c];
            double a2 = (t2 - t) / (t2 - t1) * p1[c] + (t - t1) / (t2 - t1) * p2[c];
            double a3 = (t3 - t) / (t3 - t2) * p2[c] + (t - t2) / (t3 - t2) * p3[c];
            double b1 = (t2 - t) / (t2 - t0) * a1 + (t - t0) / (t2 - t0) * a2;
            double b2 = (t3 - t) / (t3 - t1) * a2 + (t - t1) / (t3 - t1) * a3;
            r[c] = (t2 - t) / (t2 - t1) * b1 + (t - t1) / (t2 - t1) * b2;
        }
        return r;
    }

    /** Total arc length. */
    public double length() {
        return length;
    }

    public double[] start() {
        // Fresh arrays are returned, so callers may modify them.
        return new double[]{xs[0], ys[0], zs[0]};
    }

    public double[] end() {
        int n = xs.length - 1;
        return new double[]{xs[n], ys[n], zs[n]};
    }

    /** Writes the point at arc distance {@code s} (clamped) into {@code out}. */
    public void at(double s, double[] out) {
        int n = xs.length;
        if (n == 1 || s <= 0) {
            out[0] = xs[0];
            out[1] = ys[0];
            out[2] = zs[0];
            return;
        }
        if (s >= length) {
            out[0] = xs[n - 1];
            out[1] = ys[n - 1];
            out[2] = zs[n - 1];
            return;
        }
        int lo = 0;
        int hi = n - 1;
        // Here 0 < s < length, so the loop keeps cum[lo] <= s < cum[hi] and ends on the span that
        // contains s.
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (cum[mid] <= s) lo = mid;
            else hi = mid;
        }
        double seg = cum[hi] - cum[lo];
        // This guards a zero-length span, which curve sampling can produce.
        double f = seg <= 1e-9 ? 0.0 : (s - cum[lo]) / seg;
        out[0] = xs[lo] + (xs[hi] - xs[lo]) * f;
        out[1] = ys[lo] + (ys[hi] - ys[lo]) * f;
        out[2] = zs[lo] + (zs[hi] - zs[lo]) * f;
    }

    /**
     * Yaw of the path direction near arc distance {@code s}, sampled slightly ahead; toward the
     * end it uses the last stretch of the path instead. NaN for degenerate (still/too-short) paths.
     */
    public double headingAt(double s) {
        if (length < 1e-4) return Double.NaN;
        // The window runs from 0.15 behind s to 0.6 ahead of it, clamped to the path.
        double a = MathX.clamp(s - 0.15, 0.0, length);
        double b = MathX.clamp(s + 0.6, 0.0, length);
        // The window collapses only when s lies outside the path. For example, with length 10 and
        // s = 12, a = b = 10, so the last 0.6 (9.4 to 10) is used.
        if (b - a < 0.05) {
            a = Math.max(0.0, length - 0.6);
            b = length;
        }
        double[] pa = new double[3];
        double[] pb = new double[3];
        at(a, pa);
        at(b, pb);
        double dx = pb[0] - pa[0];
        double dz = pb[2] - pa[2];
        // Movement that is purely vertical has no horizontal direction, so the result is NaN.
        if (dx * dx + dz * dz < 1e-8) return Double.NaN;
        return MathX.yawOf(dx, dz);
    }

    public int size() {
        return xs.length;
    }

    public double x(int i) {
        return xs[i];
    }

    public double y(int i) {
        return ys[i];
    }

    public double z(int i) {
        return zs[i];
    }
}
