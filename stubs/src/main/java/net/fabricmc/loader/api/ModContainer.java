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
        // A missing version gives "0" here, whereas Fabric Loader rejects a mod file without one.
        return metadata.has("version") ? metadata.get("version").getAsString() : "0";
    }

    public net.fabricmc.loader.api.metadata.ModMetadata getMetadata() {
        return new net.fabricmc.loader.api.metadata.ModMetadata() {
            @Override
            public String getId() {
                return id();
            }

            @Override
            public Version getVersion() {
                return ModContainer.this::version;
            }
        };
    }

    public JsonObject json() {
        return metadata;
    }
}
