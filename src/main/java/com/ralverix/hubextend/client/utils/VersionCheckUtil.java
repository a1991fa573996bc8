package com.ralverix.hubextend.client.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Version check of the mod: what the update notice shows.
 */
@Environment(EnvType.CLIENT)
public final class VersionCheckUtil {
    private VersionCheckUtil() {}

    /**
     * The latest published version and its changelog ("|" or a literal "\n" between lines).
     */
    @Environment(EnvType.CLIENT)
    public static final class VersionInfo {
        public final String version;
        public final String changelog;

        public VersionInfo(String version, String changelog) {
            this.version = version;
            this.changelog = changelog;
        }
    }
}
