// Part of the stand-in host: one thing a frame drew (a fill, a text, a texture, an item, an entity,
// a mesh), at its on-screen position after the pose transform.
package standin;

public record Drawn(String kind, float x, float y, float w, float h, int color, String text) {
    @Override
    public String toString() {
        return kind + "(" + x + "," + y + " " + w + "x" + h + " #" + Integer.toHexString(color) + (text == null ? "" : " " + text) + ")";
    }
}
