// Stand-in for Cobblemon's FormData: the size of a form.
package com.cobblemon.mod.common.pokemon;

public class FormData {
    private final float height;

    public FormData(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }
}
