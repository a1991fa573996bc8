// Stand-in for Minecraft's MobEntity (class_1308): a living entity with an AI that can be switched
// off, and a persistence flag (never despawns).
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;

    public class_1308(class_1937 world) {
        super(world);
    }

    /** setAiDisabled. */
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    /** setPersistent. */
    public void method_5971() {
        persistent = true;
    }
}
