package com.ralverix.hubextend.client.emojis;

import com.ralverix.hubextend.client.mixins.ChatHudAccessor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_408;

@Environment(EnvType.CLIENT)
public final class EmojiRenderUtil {
    /**
     * Matches ":name:" where the name is lowercase letters, digits or underscores only; ":Smile:"
     * and ":a-b:" do not match.
     */
    private static final Pattern TOKEN = Pattern.compile(":([a-z0-9_]+):");

    /** Side of an emoji icon: one chat line. */
    private static final int ICON = 8;

    /**
     * Draws each loaded emoji over its ":name:" in the chat lines on screen, laid out as the chat
     * renders them (its scale, 4 px margin, a line every 9 px up from 40 px above the bottom, at the
     * default line spacing); the code's place is covered first. Lines the chat no longer shows
     * (older than 200 ticks while it is closed) get none, and names without a texture keep their text.
     */
    public static void renderChatOverlay(class_338 chat, class_332 g) {
        class_310 mc = class_310.method_1551();
        ChatHudAccessor hud = (ChatHudAccessor) chat;
        List<class_303.class_7590> lines = hud.hubextend$visibleMessages();
        if (lines.isEmpty()) return;
        boolean focused = mc.field_1755 instanceof class_408;
        int now = mc.field_1705.method_1738();
        float scale = (float) chat.method_1814();
        int bottom = class_3532.method_15357((g.method_51443() - 40) / scale);
        g.method_51448().method_22903();
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51448().method_46416(4f, 0f, 50f);
        for (int r = 0; r + hud.hubextend$scrolledLines() < lines.size() && r < chat.method_1810(); r++) {
            class_303.class_7590 line = lines.get(r + hud.hubextend$scrolledLines());
            if (line == null || (!focused && now - line.comp_895() >= 200)) continue;
            StringBuilder text = new StringBuilder();
            line.comp_896().method_30065((index, style, codePoint) -> {
                text.appendCodePoint(codePoint);
                return true;
            });
            int y = bottom - r * 9 - 8;
            Matcher m = TOKEN.matcher(text);
            while (m.find()) {
                class_2960 texture = EmojiTextureManager.get(m.group(1));
                if (texture == null) continue;
                int x = mc.field_1772.method_1727(text.substring(0, m.start()));
                g.method_25294(x, y - 1, x + mc.field_1772.method_1727(m.group()), y + ICON, 0xFF000000);
                g.method_25290(texture, x, y, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
            }
        }
        g.method_51448().method_22909();
    }

    /**
     * True if any token appears anywhere, even one whose name no emoji uses.
     */
    public static boolean hasEmoji(String text) {
        return TOKEN.matcher(text).find();
    }

    private EmojiRenderUtil() {}
}
