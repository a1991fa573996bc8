// Stand-in for Minecraft's ChatHud (class_338): the chat lines shown, drawn at the bottom left.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) { // addMessage
        messages.add(message);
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
}
