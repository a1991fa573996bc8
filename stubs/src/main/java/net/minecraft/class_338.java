// Stand-in for Minecraft's ChatHud (class_338): the chat lines shown, drawn at the bottom left.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) { // addMessage
        messages.add(message);
        String line = message.getString();
        field_2064.add(0, new class_303.class_7590(class_310.method_1551().field_1705.method_1738(), () -> line));
    }

    public List<class_2561> messages() {
        return messages;
    }

    /** render(context, currentTick, mouseX, mouseY, focused): the last ten lines. */
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        int y = context.method_51443() - 40;
        for (int i = messages.size() - 1; i >= 0 && i >= messages.size() - 10; i--, y -= 9) {
            context.method_51439(class_310.method_1551().field_1772, messages.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }

    /** visibleMessages: the lines on screen, the newest first (the stand-in does not wrap long lines). */
    final List<class_303.class_7590> field_2064 = new ArrayList<>();
    /** scrolledLines. */
    int field_2066;

    /** getChatScale. */
    public double method_1814() {
        return 1.0;
    }

    /** getVisibleLineCount: the ten lines render draws. */
    public int method_1810() {
        return 10;
    }
}
