// Stand-in for Minecraft's Random (class_5819): a seeded java.util.Random.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    private class_5819(long seed) {
        this.random = new java.util.Random(seed);
    }

    public static class_5819 method_43047() { // create
        return new class_5819(System.nanoTime());
    }

    public static class_5819 method_43049(long seed) { // create(seed)
        return new class_5819(seed);
    }

    public double method_43058() { // nextDouble
        return random.nextDouble();
    }

    public float method_43057() { // nextFloat
        return random.nextFloat();
    }

    public int method_43048(int bound) { // nextInt
        return random.nextInt(bound);
    }
}
