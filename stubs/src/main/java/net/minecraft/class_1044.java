// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    protected boolean field_5204; // bilinear
    protected boolean field_5203; // mipmap

    /** setFilter(bilinear, mipmap). */
    public void method_4527(boolean bilinear, boolean mipmap) {
        this.field_5204 = bilinear;
        this.field_5203 = mipmap;
    }

    @Override
    public void close() {
    }
}
