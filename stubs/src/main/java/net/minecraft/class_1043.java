// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture made from an image; it
// counts its uploads.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1043(int width, int height, boolean useStb) {
        this(new class_1011(width, height, useStb));
    }

    public class_1011 method_4525() { // getImage
        return image;
    }

    public void method_4524() { // upload
        uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        image = null;
    }
}
