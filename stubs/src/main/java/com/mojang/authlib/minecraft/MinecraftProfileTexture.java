// Stand-in for authlib's MinecraftProfileTexture: one texture of a profile (its URL).
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    private final String url;

    public MinecraftProfileTexture(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
