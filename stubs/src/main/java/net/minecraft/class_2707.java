// Stand-in for Minecraft's LookAtS2CPacket (class_2707): the server turns the player towards a point.
// The stand-in server sends none.
package net.minecraft;

public class class_2707 implements class_2596<class_634> {
}
