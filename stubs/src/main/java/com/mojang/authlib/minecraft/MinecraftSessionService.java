// Stand-in for authlib's MinecraftSessionService. The session servers are a sign-in service and are
// not rebuilt: no profile is ever found, and texture properties unpack to their decoded skin URL.
package com.mojang.authlib.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class MinecraftSessionService {
    /** fetchProfile: the stand-in reaches no session server, so there is no result. */
    public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) {
        return null;
    }

    /** Decodes a "textures" property (base64 JSON) into its skin URL. */
    public MinecraftProfileTextures unpackTextures(Property property) {
        try {
            JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject textures = json.getAsJsonObject("textures");
            if (textures == null || !textures.has("SKIN")) return MinecraftProfileTextures.EMPTY;
            return new MinecraftProfileTextures(new MinecraftProfileTexture(textures.getAsJsonObject("SKIN").get("url").getAsString()), null, null);
        } catch (RuntimeException e) {
            return MinecraftProfileTextures.EMPTY;
        }
    }
}
