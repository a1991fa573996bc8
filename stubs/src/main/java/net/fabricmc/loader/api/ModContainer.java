// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: one loaded mod and its metadata.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

public final class ModContainer {
    private final JsonObject metadata;

    public ModContainer(JsonObject metadata) {
        this.metadata = metadata;
    }

    public String id() {
        return metadata.get("id").getAsString();
    }

    public String version() {
        return metadata.has("version") ? metadata.get("version").getAsString() : "0";
    }

    public JsonObject json() {
        return metadata;
    }
}
