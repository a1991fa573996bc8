// Stand-in for Minecraft's NativeImage (class_1011): an RGBA image in memory (colours are ABGR, as
// the game's). PNG files are decoded for real.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        // Pixels sit in a Java array and useStb is ignored, whereas the game's NativeImage
        // allocates native memory with the allocator that flag chooses.
        this.pixels = new int[width * height];
    }

    /** read(stream): decodes a PNG. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Bad PNG file");
        class_1011 out = new class_1011(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = image.getRGB(x, y);
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
            }
        }
        return out;
    }

    public int method_4307() { // getWidth
        return width;
    }

    public int method_4323() { // getHeight
        return height;
    }

    /** setColor(x, y, abgr). */
    public void method_4305(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        pixels[y * width + x] = abgr;
    }

    /** getColor(x, y): ABGR. */
    public int method_4315(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return pixels[y * width + x];
    }

    /**
     * This close does nothing, whereas the game's NativeImage frees its native memory here.
     */
    @Override
    public void close() {
    }
}
