// Stand-in for Minecraft's DrawContext (class_332): records what a frame draws (fills, texts,
// textures, items) into standin.Frame, at positions transformed by its matrix stack.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import standin.Drawn;
import standin.Frame;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final Frame frame;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client, Frame frame) {
        this.client = client;
        this.frame = frame;
    }

    public class_4597.class_4598 method_51450() { // getVertexConsumers
        return vertexConsumers;
    }

    /** setShaderColor(r, g, b, a). */
    public void method_51422(float r, float g, float b, float a) {
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, a);
    }

    public class_4587 method_51448() { // getMatrices
        return matrices;
    }

    public int method_51421() { // getScaledWindowWidth
        return client.method_22683().method_4486();
    }

    public int method_51443() { // getScaledWindowHeight
        return client.method_22683().method_4502();
    }

    private void record(String kind, float x, float y, float w, float h, int color, String text) {
        Vector3f a = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = matrices.method_23760().method_23761().transformPosition(new Vector3f(x + w, y + h, 0));
        if (!scissors.isEmpty()) {
            int[] s = scissors.peek();
            if (Math.max(a.x, b.x) <= s[0] || Math.min(a.x, b.x) >= s[2] || Math.max(a.y, b.y) <= s[1] || Math.min(a.y, b.y) >= s[3]) return;
        }
        frame.add(new Drawn(kind, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y), color, text));
    }

    // ---- fills ----

    /** fill(x1, y1, x2, y2, color). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null);
    }

    /** fillGradient(x1, y1, x2, y2, colorStart, colorEnd). */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), colorStart, null);
    }

    /** drawBorder(x, y, width, height, color). */
    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** drawHorizontalLine(x1, x2, y, color). */
    public void method_25292(int x1, int x2, int y, int color) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** drawVerticalLine(x, y1, y2, color). */
    public void method_25301(int x, int y1, int y2, int color) {
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    // ---- texts ----

    /** drawText(renderer, string, x, y, color, shadow): returns the x after the text. */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        record("text", x, y, renderer.method_1727(text), renderer.field_2000, color, text);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawText(renderer, text, x, y, color, shadow). */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        class_5251 own = text.method_10866().method_10973();
        record("text", x, y, renderer.method_27525(text), renderer.field_2000, own != null ? 0xFF000000 | own.method_27716() : color, text.getString());
        return x + renderer.method_27525(text) + (shadow ? 1 : 0);
    }

    /** drawText(renderer, orderedText, x, y, color, shadow). */
    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.string(), x, y, color, shadow);
    }

    /** drawTextWithShadow(renderer, string, x, y, color). */
    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        return method_51433(renderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(renderer, text, x, y, color). */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_51439(renderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(renderer, string, centerX, y, color). */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow(renderer, text, centerX, y, color). */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    /** drawTooltip(renderer, lines, x, y). */
    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        int line = 0;
        for (class_2561 text : lines) method_51439(renderer, text, x + 12, y - 12 + 10 * line++, 0xFFFFFFFF, true);
    }

    /** drawTooltip(renderer, text, x, y). */
    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        method_51434(renderer, List.of(text), x, y);
    }

    // ---- textures ----

    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", x, y, width, height, 0xFFFFFFFF, texture.toString());
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight). */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", x, y, width, height, 0xFFFFFFFF, texture.toString());
    }

    /** drawTexture(id, x, y, u, v, width, height): a 256x256 texture. */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        record("texture", x, y, width, height, 0xFFFFFFFF, texture.toString());
    }

    /** drawTexture(id, x, y, z, u, v, width, height, textureWidth, textureHeight). */
    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", x, y, width, height, 0xFFFFFFFF, texture.toString());
    }

    /** drawGuiTexture(id, x, y, width, height). */
    public void method_52706(class_2960 texture, int x, int y, int width, int height) {
        record("texture", x, y, width, height, 0xFFFFFFFF, texture.toString());
    }

    // ---- items ----

    /** drawItem(stack, x, y). */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("item", x, y, 16, 16, 0xFFFFFFFF, stack.toString());
    }

    /** drawItemWithoutEntity(stack, x, y). */
    public void method_51445(class_1799 stack, int x, int y) {
        method_51427(stack, x, y);
    }

    /** drawItemInSlot(renderer, stack, x, y): the count when above one. */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        if (stack.method_7947() > 1) {
            String count = String.valueOf(stack.method_7947());
            method_51433(renderer, count, x + 17 - renderer.method_1727(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    // ---- scissor ----

    /** enableScissor(x1, y1, x2, y2): later draws outside the box are dropped. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector3f a = matrices.method_23760().method_23761().transformPosition(new Vector3f(x1, y1, 0));
        Vector3f b = matrices.method_23760().method_23761().transformPosition(new Vector3f(x2, y2, 0));
        scissors.push(new int[]{(int) a.x, (int) a.y, (int) b.x, (int) b.y});
    }

    /** disableScissor. */
    public void method_44380() {
        scissors.pop();
    }

    /** draw(): flushes the buffered geometry (nothing is buffered here). */
    public void method_51452() {
    }

    /** The frame this context records into (stand-in host use). */
    public Frame frame() {
        return frame;
    }
}
