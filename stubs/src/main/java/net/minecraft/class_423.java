// Stand-in for Minecraft's SleepingChatScreen (class_423): the chat screen shown while in a bed.
package net.minecraft;

public class class_423 extends class_408 {
    public class_423() {
        super("");
    }
}
