// Part of the stand-in host: the modifier keys held (the game reads them from the window).
package standin;

public final class Keys {
    private Keys() {}

    public static boolean shift;
    public static boolean control;
    /** The key codes held down. */
    public static final java.util.Set<Integer> down = new java.util.HashSet<>();
}
