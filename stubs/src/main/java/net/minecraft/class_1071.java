// Stand-in for Minecraft's PlayerSkinProvider (class_1071): skins come from the session service,
// which the stand-in never reaches, so every profile gets its default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTextures;
import com.mojang.authlib.properties.Property;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class class_1071 {
    private final Map<class_8686, CompletableFuture<class_8685>> field_45634 = new HashMap<>(); // skin cache

    /** The skin cache's key: a profile and its packed textures. */
    record class_8686(UUID comp_2010, Property comp_2011) {}

    /** registerTextures(profileId, textures): the skin the textures name, or the default one. */
    CompletableFuture<class_8685> method_52859(UUID profileId, MinecraftProfileTextures textures) {
        if (textures.skin() == null) return CompletableFuture.completedFuture(class_8685.defaultFor(profileId));
        class_2960 id = class_2960.method_60656("skins/" + Integer.toHexString(textures.skin().getUrl().hashCode()));
        return field_45634.computeIfAbsent(new class_8686(profileId, null), k -> CompletableFuture.completedFuture(
                new class_8685(id, textures.skin().getUrl(), null, null, class_8685.class_7920.field_41123, true)));
    }

    /** getSkinTextures(profile): the skin now (the default one until a fetch completes). */
    public class_8685 method_52862(GameProfile profile) {
        return method_52863(profile).getNow(class_8685.defaultFor(profile.getId()));
    }

    /** fetchSkinTextures(profile). */
    public CompletableFuture<class_8685> method_52863(GameProfile profile) {
        return CompletableFuture.completedFuture(class_8685.defaultFor(profile.getId()));
    }
}
