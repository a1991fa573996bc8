// Stand-in for Minecraft's PlayerPositionLookS2CPacket (class_2708): the server moves and turns the
// player. The stand-in server sends none.
package net.minecraft;

public class class_2708 implements class_2596<class_634> {
}
