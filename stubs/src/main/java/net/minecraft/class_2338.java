// Stand-in for Minecraft's BlockPos (class_2338): integer coordinates, packed into a long as the game does.
package net.minecraft;

/**
 * Keeps only coordinates, flooring, the long packing and equality; unlike vanilla BlockPos it does
 * not extend Vec3i and has none of the offset or neighbour methods.
 */
public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN

    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** ofFloored(x, y, z). */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    /** asLong: 26 bits x, 26 bits z, 12 bits y. */
    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** fromLong. */
    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 0 >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new class_2338(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.method_10263() == method_10263() && p.method_10264() == method_10264() && p.method_10260() == method_10260();
    }

    @Override
    public int hashCode() {
        return (method_10264() + method_10260() * 31) * 31 + method_10263();
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }

    /** Mutable. */
    public static class class_2339 extends class_2338 {
        private int mx;
        private int my;
        private int mz;

        public class_2339() {
            super(0, 0, 0);
        }

        /** set(x, y, z). */
        public class_2339 method_10103(int x, int y, int z) {
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        @Override
        public int method_10263() {
            return mx;
        }

        @Override
        public int method_10264() {
            return my;
        }

        @Override
        public int method_10260() {
            return mz;
        }

        @Override
        public long method_10063() {
            return new class_2338(mx, my, mz).method_10063();
        }
    }
}
