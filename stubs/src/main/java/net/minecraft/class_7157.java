// Stand-in for Minecraft's CommandRegistryAccess (class_7157); the stand-in needs nothing from it.
package net.minecraft;

public final class class_7157 {
}
