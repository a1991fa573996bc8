// Stand-in for Minecraft's Frustum (class_4604): the stand-in host culls nothing.
package net.minecraft;

public class class_4604 {
}
