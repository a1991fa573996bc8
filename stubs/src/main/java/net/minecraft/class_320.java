// Stand-in for Minecraft's Session (class_320): the signed-in account.
package net.minecraft;

import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    public String method_1676() { // getUsername
        return username;
    }

    public UUID method_44717() { // getUuidOrNull
        return uuid;
    }
}
