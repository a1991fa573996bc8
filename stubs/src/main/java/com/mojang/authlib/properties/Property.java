// Stand-in for authlib's Property: one named, optionally signed value of a game profile (the skin's
// "textures", for one).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
