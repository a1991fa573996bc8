/*
 * Draws two HUD panels on every HUD render callback, both skipped while field_1842 of field_1690
 * is set. A top-centre panel shows the entity locked by TargetLockRenderer, with its name, health
 * rounded up and a fill bar. A bottom-right panel lists up to four moves from MoveCastClient's
 * menu: each row has a key label and a name coloured by type, plus a bar and seconds left while
 * that slot cools down. Both panels only read state from those classes and change none.
 */
package com.ralverix.hubextend.client.movecast;

import com.ralverix.hubextend.packets.movecast.MoveMenuDataPacket;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Move-cast HUD panel: a bottom-right list of the four cast slots with slot key,
 * move name (type-colored), and a sweeping cooldown bar with a seconds readout.
 */
@Environment(EnvType.CLIENT)
public final class MoveCastHud {

    private static final int PANEL_W = 148;
    private static final int ROW_H = 17;
    /**
     * Labels are indexed by slot and are fixed text, so they match the registered default keys but
     * do not follow a rebind.
     */
    private static final String[] KEYS = {"Ctrl+C", "Ctrl+V", "Ctrl+X", "Ctrl+B"};

    private MoveCastHud() {}

    public static void register() {
        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) ->
                render(drawContext));
    }

    private static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1690.field_1842) return;

        renderTarget(g, mc);   // locked-target panel (top-center)
        renderMoves(g, mc);    // move list (bottom-right)
    }

    /** Top-center target panel: diamond + name + HP bar. */
    private static void renderTarget(class_332 g, class_310 mc) {
        if (!TargetLockRenderer.hasTarget() || mc.field_1687 == null) return;
        class_1297 ent = mc.field_1687.method_8469(TargetLockRenderer.targetId());
        // Draws only when the entity is a class_1309 and method_5805 holds; otherwise the panel is
        // hidden.
        if (!(ent instanceof class_1309 le) || !ent.method_5805()) return;

        class_327 tr = mc.field_1772;
        int sw = g.method_51421();

        // Accent colour depends on the lock kind: 1 = gold, otherwise red.
        int accent = TargetLockRenderer.kind() == 1 ? 0xFFF5C842 : 0xFFE0654A;

        String name = trim(tr, le.method_5476().getString(), 150);
        // Max health is floored at 1 so the ratio never divides by zero, and the ratio is clamped
        // to 0..1.
        float maxH = Math.max(1f, le.method_6063());
        float hp = le.method_6032() / maxH;
        if (hp < 0f) hp = 0f;
        if (hp > 1f) hp = 1f;
        // Both values round up, so 0.4 of 20 shows as 1/20 rather than 0/20.
        String hpTxt = ((int) Math.ceil(le.method_6032())) + "/" + ((int) Math.ceil(maxH));

        // Width grows with name width plus HP width plus 34 px for marker and gaps, never below
        // 124 px, and the panel is centred.
        int pw = Math.max(124, tr.method_1727(name) + tr.method_1727(hpTxt) + 34);
        int px = sw / 2 - pw / 2;
        int py = 6;
        int ph = 26;

        // Glass panel + accent top rail.
        g.method_25294(px, py, px + pw, py + ph, 0xB4000000);
        g.method_25294(px, py, px + pw, py + 1, accent);
        g.method_25294(px, py + ph - 1, px + pw, py + ph, 0x30FFFFFF);

        // Diamond marker + name + right-aligned HP readout.
        g.method_51433(tr, "\u25c8", px + 5, py + 4, accent, true);
        g.method_51433(tr, name, px + 18, py + 4, 0xFFFFFFFF, true);
        int hw = tr.method_1727(hpTxt);
        g.method_51433(tr, hpTxt, px + pw - 6 - hw, py + 4, 0xFFC8CCD6, true);

        // HP bar, filled in the accent colour.
        int bx = px + 6, bw = pw - 12, by = py + 16, bh = 4;
        g.method_25294(bx, by, bx + bw, by + bh, 0x66101014);
        // At least 1 px of fill is drawn even at zero health.
        int fillw = Math.max(1, (int) (bw * hp));
        g.method_25294(bx, by, bx + fillw, by + bh, accent);
        g.method_25294(bx, by, bx + bw, by + 1, 0x22FFFFFF);
    }

    private static void renderMoves(class_332 g, class_310 mc) {
        if (!MoveCastClient.hasMenu()) return;
        List<MoveMenuDataPacket.MoveInfo> moves = MoveCastClient.moves();
        if (moves == null || moves.isEmpty()) return;
        class_327 tr = mc.field_1772;

        // At most four rows, one per key label; a longer list is cut off.
        int rows = Math.min(4, moves.size());
        int sw = g.method_51421();
        int sh = g.method_51443();
        int panelH = ROW_H * rows + 8;
        int x = sw - PANEL_W - 6;
        // Anchored 6 px from the right and 44 px above the bottom, growing upward with the rows;
        // four rows make it 17 * 4 + 8 = 76 px tall.
        int y = sh - panelH - 44;

        // Panel backdrop + top rail.
        g.method_25294(x, y, x + PANEL_W, y + panelH, 0xA6000000);
        g.method_25294(x, y, x + PANEL_W, y + 1, 0x40FFFFFF);
        g.method_25294(x, y, x + 1, y + panelH, 0x30FFFFFF);

        for (int i = 0; i < rows; i++) {
            MoveMenuDataPacket.MoveInfo m = moves.get(i);
            int ry = y + 4 + i * ROW_H;
            float frac = MoveCastClient.cooldownFraction(i);

            // Sweeping cooldown bar underneath the row.
            if (frac > 0f) {
                // The bar is 140 px times the remaining fraction, pinned to the right edge so it
                // shrinks rightward; at 0.5 it is 70 px, from x + 74 to x + 144.
                int bw = (int) (140 * frac);
                g.method_25294(x + 4 + (140 - bw), ry - 1, x + PANEL_W - 4, ry + 13, 0x553A6ADF);
            }

            // Slot key
            g.method_51433(tr, KEYS[i], x + 6, ry + 2, frac > 0f ? 0xFF6A6E86 : 0xFFF5C842, true);
            // Move name — type-colored until it's cooling down.
            int color = frac > 0f ? 0xFF7A7E96 : typeColor(m.type());
            // Names are cut to 74 px so they end before the right-hand readout.
            g.method_51433(tr, trim(tr, m.name(), 74), x + 52, ry + 2, color, true);

            if (frac > 0f) {
                // The root locale keeps the decimal point a dot whatever the system locale is.
                String cd = String.format(Locale.ROOT, "%.1fs", MoveCastClient.cooldownSeconds(i));
                int cw = tr.method_1727(cd);
                g.method_51433(tr, cd, x + PANEL_W - 6 - cw, ry + 2, 0xFFE0654A, true);
            } else {
                // Ready indicator
                g.method_51433(tr, "\u25b6", x + PANEL_W - 14, ry + 2, 0xFF8BE04A, true);
            }
        }
    }

    private static String trim(class_327 tr, String s, int maxW) {
        if (s == null) return "";
        // Text that fits is returned as is; otherwise characters drop from the end until text plus
        // ellipsis fits, stopping at one character, so a very narrow limit can still overflow.
        if (tr.method_1727(s) <= maxW) return s;
        while (s.length() > 1 && tr.method_1727(s + "\u2026") > maxW) s = s.substring(0, s.length() - 1);
        return s + "\u2026";
    }

    /** Per-element color (e.g. "fire", "water") → move name text color. */
    private static int typeColor(String type) {
        // Matching is exact and case-sensitive, so "Fire" gets the same default colour as null and
        // unknown types.
        if (type == null) return 0xFFF2F1FA;
        return switch (type) {
            case "fire" -> 0xFFF5A742;
            case "water" -> 0xFF5AD1E6;
            case "electric" -> 0xFFF5C842;
            case "grass" -> 0xFF8BE04A;
            case "ice" -> 0xFF9FE6FF;
            case "fighting" -> 0xFFE0654A;
            case "poison" -> 0xFFB07DFF;
            case "ground", "rock" -> 0xFFC9A24C;
            case "flying" -> 0xFFB7C7FF;
            case "psychic" -> 0xFFC77DFF;
            case "bug" -> 0xFFB6D94A;
            case "ghost" -> 0xFF9A7DD8;
            case "dragon" -> 0xFF7A7DFF;
            case "dark" -> 0xFF9C8AB0;
            case "steel" -> 0xFFC8CEDC;
            case "fairy" -> 0xFFFF9FE0;
            default -> 0xFFF2F1FA;
        };
    }
}
