// Stand-in for Minecraft's ResourceType (class_3264).
package net.minecraft;

public enum class_3264 {
    field_14188, // CLIENT_RESOURCES
    field_14190  // SERVER_DATA
}
