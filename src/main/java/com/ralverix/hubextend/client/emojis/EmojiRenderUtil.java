package com.ralverix.hubextend.client.emojis;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_338;

@Environment(EnvType.CLIENT)
public final class EmojiRenderUtil {
    /**
     * Matches ":name:" where the name is lowercase letters, digits or underscores only; ":Smile:"
     * and ":a-b:" do not match.
     */
    private static final Pattern TOKEN = Pattern.compile(":([a-z0-9_]+):");

    /** No-op. */
    public static void renderChatOverlay(class_338 chat, class_332 g) {}

    /**
     * True if any token appears anywhere, even one whose name no emoji uses.
     */
    public static boolean hasEmoji(String text) {
        return TOKEN.matcher(text).find();
    }

    private EmojiRenderUtil() {}
}
