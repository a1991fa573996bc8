/*
 * Draws the client-side visuals for a set of key-press minigames: a screen overlay each frame
 * through render, and in-world billboards through renderWorld. All input state is read from static
 * fields on PokeMiniClient. That state picks a single central HUD widget in priority order (combo,
 * then clash, then group, then the accept prompt). Edge tints, the verdict stamp, judgment marks
 * and PokeRiteHud layer on top of it independently. Some renderers also write eased display values
 * (progShown, groupShown, clashShown) back into PokeMiniClient, so those values advance once per
 * drawn frame. All drawing goes through the shared primitives at the bottom, and blitTinted resets
 * the shader color after each blit.
 */
package com.ralverix.hubextend.client.pokeattack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

/**
 * Rendering — HUD and world. Client only.
 */
@Environment(EnvType.CLIENT)
final class PokeMiniHud {
    /**
     * Static-only holder; never instantiated.
     */
    private PokeMiniHud() {}

    // ── mini UI art ──
    static final net.minecraft.class_2960 KEY = tex("key");
    private static final net.minecraft.class_2960 RING = tex("ring");
    private static final net.minecraft.class_2960 SPARK = tex("spark");
    private static final net.minecraft.class_2960 PROMPT = tex("prompt");
    /** Mouse art — body + left/right button glow layers, tinted per phase. */
    static final net.minecraft.class_2960 MOUSE = tex("mouse");
    /**
     * The button layers are drawn over MOUSE at the same rectangle, so only the button area takes
     * the glow tint.
     */
    static final net.minecraft.class_2960 MOUSE_LB = tex("mouse_lb");
    static final net.minecraft.class_2960 MOUSE_RB = tex("mouse_rb");
    private static final net.minecraft.class_2960 FANGS = tex("fangs");
    // judgment marks
    private static final net.minecraft.class_2960 MARK_STACK = tex("mark_stack");
    private static final net.minecraft.class_2960 MARK_SPREAD = tex("mark_spread");
    private static final net.minecraft.class_2960 MARK_BRAND = tex("mark_brand");
    /**
     * JRING and JDISC are only used by the flat ground zone in renderJudgmentWorld; CHAIN, RIFT
     * and FANGS bracket the cooperative header.
     */
    private static final net.minecraft.class_2960 JRING = tex("jring");
    private static final net.minecraft.class_2960 JDISC = tex("jdisc");
    private static final net.minecraft.class_2960 CHAIN = tex("chain");
    private static final net.minecraft.class_2960 RIFT = tex("rift");

    /**
     * Builds an identifier in the hubextend namespace, e.g. tex("ring") gives
     * textures/gui/pokeattack/ring.png.
     */
    private static net.minecraft.class_2960 tex(String n) {
        return net.minecraft.class_2960.method_60655("hubextend", "textures/gui/pokeattack/" + n + ".png");
    }

    // ── palette ──
    private static final int GOLD = 0xFFFFD34D, GREEN = 0xFF6CF08A, RED = 0xFFFF5A5A;
    /**
     * Colors are ARGB with a full alpha byte. withAlpha replaces that byte for fades, and
     * blitTinted ignores it in favor of its own alpha argument.
     */
    private static final int PURPLE = 0xFFC08CFF, WHITE = 0xFFFFFFFF, CYAN = 0xFF6FE3FF;
    /** per-kind accents */
    private static final int BLOOD = 0xFFFF3B3B, AMBER = 0xFFFFA43B, ROSE = 0xFFFF4A6A;
    /**
     * Accent colors; each combo kind from 2 to 8 gets one of these through accent.
     */
    private static final int BRASS = 0xFFFFC94A, VOID = 0xFFD58CFF, TEAR = 0xFFB06CFF, PEARL = 0xFFFF7AD9;
    /** Accent color for a combo of the given game. */
    static int accent(int kind) {
        // Kind 1 is CYAN and kinds 2 to 8 use the per-kind accents. Kind 0 and any unknown kind
        // fall back to GOLD, e.g. accent(6) is VOID and accent(42) is GOLD.
        return switch (kind) {
            case 1 -> CYAN;
            case 2 -> BLOOD; case 3 -> AMBER; case 4 -> ROSE;
            case 5 -> BRASS; case 6 -> VOID; case 7 -> TEAR; case 8 -> PEARL;
            default -> GOLD;
        };
    }
    /** Big label for a combo's call to action. */
    static String promptText(int kind) {
        // Only kinds 1, 3 and 5 to 8 have their own label. Kinds 0, 2, 4 and anything unknown read
        // "COMBO!", which is also what the world nameplate in renderPrompt shows for them.
        return switch (kind) {
            case 1 -> "SEAL IT!";
            case 3 -> "RESCUE!";
            case 8 -> "ENTER!";
            case 5 -> "BREAK CHAIN!";
            case 6 -> "SHATTER!";
            case 7 -> "TEAR OPEN!";
            default -> "COMBO!";
        };
    }

    // ════════════════════════════════ HUD ════════════════════════════════

    static void render(net.minecraft.class_332 g) {
        // Entry point for the per-frame HUD pass; takes the draw context and reads the client
        // singleton.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Skips when the HUD is hidden (field_1842) or there is no local player. The player check
        // also protects renderJudgment, which looks up the player's own entity id.
        if (mc.field_1690.field_1842 || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // a failing draw must never take the whole frame down
        try {
        // edge danger layers (drawn under the widgets)
        if (PokeMiniClient.combo && PokeMiniClient.kind == 2) renderDanger(g, now, 0x8A0000);
        if (PokeMiniClient.combo && PokeMiniClient.kind == 4) renderDanger(g, now, 0x6A0018);
        if (PokeMiniClient.group) renderDanger(g, now, 0x9A4A00);
        // Exactly one central widget is chosen, in the order combo, clash, group, prompt. The
        // prompt hint is also suppressed while PokeRiteClient.lane is set.
        if (PokeMiniClient.combo) renderCombo(g, mc, now);
        else if (PokeMiniClient.clash) renderClash(g, mc, now);
        else if (PokeMiniClient.group) renderGroup(g, mc, now);
        else if (PokeMiniClient.promptActive(mc) && !PokeRiteClient.lane) renderPromptHint(g, mc, now);
        // The verdict lasts 1800 ms after endAt, which covers renderEnd's 1300 ms hold plus its
        // 500 ms fade. An endAt of 0 or less means there is no verdict to show.
        if (PokeMiniClient.endAt > 0 && now - PokeMiniClient.endAt < 1800) renderEnd(g, mc, now);
        // Judgment signboards are drawn after the central widget, and PokeRiteHud is drawn last,
        // so both appear above everything else.
        if (!PokeMiniClient.jmarks.isEmpty()) renderJudgment(g, mc, now);
        PokeRiteHud.render(g, mc, now);
        } catch (Throwable ignored) {
            // UI-art must never crash the frame
        } finally {
            // a textured pass that throws before its own restore would leave the shader color tinted
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    /** Prompt hint under the crosshair: key + pulsing call to action, or "get closer" when out of reach. */
    private static void renderPromptHint(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Anchors the hint 22 px below screen center, just under the crosshair.
        int cx = g.method_51421() / 2;
        int y = g.method_51443() / 2 + 22;
        // Opacity pulses between 0.5 and 1.0, about one cycle every 0.76 s (2π / 8.3).
        float p = 0.75f + 0.25f * net.minecraft.class_3532.method_15374(sec(now) * 8.3f);
        int kind = PokeMiniClient.promptKind;
        // "{6}" is a textKeys token, so key index 6's icon is drawn before the label; for kind 3
        // that gives the icon followed by "RESCUE!".
        String label = "{6} " + promptText(kind);
        textKeys(g, mc.field_1772, label, cx, y, 1.3f, withAlpha(accent(kind), p), accent(kind), now);
        // When the prompt entity is out of reach, the sub-line becomes "get closer!" for every
        // kind; otherwise it gives a per-kind instruction.
        boolean near = PokeMiniClient.promptInReach(mc, mc.field_1687.method_8469(PokeMiniClient.promptEntity));
        String sub = !near ? "get closer!" : switch (kind) {
            case 1 -> "look at it — break its healing";
            case 3 -> "look at it — free your ally";
            case 5 -> "look at them — break their chain";
            case 6 -> "look at the anchor — shatter it";
            case 7 -> "look at the rift — pull them out";
            case 8 -> "look at the rift — join the fight in its realm";
            default -> "look at it";
        };
        // The sub-line uses 80% of the headline's pulsing opacity.
        text(g, mc.field_1772, sub, cx, y + 18, 0.8f, withAlpha(0xFFDADAF0, p * 0.8f), true);
    }

    /**
     * Draws a running combo: the header, progress pips, then either the opening call to action or
     * the current key with its countdown ring and feedback.
     */
    private static void renderCombo(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        net.minecraft.class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        // The combo widget is centered at 64% of the screen height, well below the crosshair.
        int cx = w / 2, cy = (int) (h * 0.64);
        int kind = PokeMiniClient.kind, col = accent(kind);
        int[] keys = PokeMiniClient.keys;
        int idx = PokeMiniClient.index;
        // ---- per-game header ----
        float pop = 1f + 0.35f * (float) Math.exp(-(now - PokeMiniClient.hitAt) / 110.0);
        String head; int hc;
        // Kinds 1 and 6 show hits against the key count. The cooperative kinds 2, 3, 4, 5 and 7
        // hand the header to renderShared, 8 px higher. Any other kind shows an open "xN" hit
        // counter.
        switch (kind) {
            case 1 -> { head = "SEAL"; hc = CYAN;
                text(g, font, head, cx, cy - 78, 1.4f, hc, true);
                text(g, font, PokeMiniClient.hits + "/" + keys.length, cx, cy - 64, 2.2f * pop, WHITE, true); }
            case 6 -> { head = "⟡ ANCHOR ⟡"; hc = VOID;
                text(g, font, head, cx, cy - 78, 1.4f, hc, true);
                text(g, font, PokeMiniClient.hits + "/" + keys.length, cx, cy - 64, 2.2f * pop, WHITE, true); }
            case 7, 5, 4, 3, 2 -> renderShared(g, font, now, cx, cy - 86, kind);
            default -> { head = "COMBO"; hc = PURPLE;
                text(g, font, head, cx, cy - 78, 1.4f, hc, true);
                text(g, font, "x" + PokeMiniClient.hits, cx, cy - 64, 2.4f * pop, GOLD, true); }
        }
        // ---- progress pips (not shown for continuous combos) ----
        if (!PokeMiniClient.continuous) {
            // Pips are centered on cx; e.g. with 5 keys and a 12 px gap, x0 is cx − 24, so the
            // pips run from cx − 24 to cx + 24.
            int n = keys.length, gap = 12, x0 = cx - (n - 1) * gap / 2;
            for (int i = 0; i < n; i++) {
                // A results array shorter than the key list counts the missing entries as 0
                // (pending).
                int r = PokeMiniClient.results.length > i ? PokeMiniClient.results[i] : 0;
                int ok = kind == 1 ? CYAN : GREEN;
                // A result of 2 is gold, 1 is the success color and a negative result is red. A
                // pending pip at the current index blinks white and grey every 150 ms, and other
                // pending pips stay dark.
                int c = r == 2 ? GOLD : r == 1 ? ok : r < 0 ? RED
                        : i == idx ? ((now / 150) & 1) == 0 ? WHITE : 0xFFB0B0B0 : 0xFF505060;
                int px = x0 + i * gap;
                // Each pip is rotated 45° about its own center, drawing an 8 px dark backing and
                // then the 6 px colored fill.
                if (kind == 1) { // kind 1: diamond pips
                    g.method_51448().method_22903();
                    g.method_51448().method_46416(px, cy - 35, 0);
                    g.method_51448().method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(45));
                    g.method_25294(-4, -4, 4, 4, 0xC0000000);
                    g.method_25294(-3, -3, 3, 3, c);
                    g.method_51448().method_22909();
                } else {         // square pips
                    // A square pip is a 6 px dark frame around a 4 px colored fill.
                    g.method_25294(px - 3, cy - 38, px + 3, cy - 32, 0xC0000000);
                    g.method_25294(px - 2, cy - 37, px + 2, cy - 33, c);
                }
            }
        }
        // ---- current key ----
        if (idx < 0) {   // first key not seen yet — pulsing call to action
            float k = Math.min(1f, (now - PokeMiniClient.comboStart) / 250f);
            String big = switch (kind) {
                case 1 -> "SEAL IT!"; case 3 -> "RESCUE!";
                case 2 -> "BREAK FREE!"; case 5 -> "BREAK IT!"; case 4 -> "CHAINED!";
                case 6 -> "SHATTER IT!"; case 7 -> "TEAR IT OPEN!"; default -> "COMBO!";
            };
            String sub = switch (kind) {
                case 1 -> "Carve the runes — press the keys as they appear";
                case 3 -> "Hit the keys — you fill the same bar";
                case 2 -> "Hit the keys! Every miss = another bite";
                case 5 -> "Hit the keys — you snap the same chain";
                case 4 -> "Hit the keys to snap the links — allies can help";
                case 6 -> "Carve the keys — every anchor you break brings you closer to home";
                case 7 -> "Hit the keys — everyone fills the same bar";
                default -> "Press the keys as they appear";
            };
            text(g, font, big, cx, cy - 6, 3.0f * (0.6f + 0.4f * k), withAlpha(col, k), true);
            text(g, font, sub, cx, cy + 22, 1.0f, 0xFFDADAF0, true);
            // Returns early so no key cap, ring or feedback is drawn before the first key arrives.
            return;
        }
        int keyIdx = PokeMiniClient.curKey;
        // Between keys nothing is drawn, so the cap disappears briefly.
        if (keyIdx < 0) return; // between keys
        long el = now - PokeMiniClient.keyStart;
        // p is the fraction of the key window already used, e.g. 300 ms into a 1200 ms window
        // gives 0.25. A window of 0 or less counts as fully used, which also avoids dividing by
        // zero.
        float p = PokeMiniClient.keyWindowMs <= 0 ? 1f
                : net.minecraft.class_3532.method_15363((float) el / PokeMiniClient.keyWindowMs, 0f, 1f);
        boolean done = PokeMiniClient.keyLocked;
        int res = PokeMiniClient.curResult;
        long fb = now - PokeMiniClient.feedbackAt;
        int size = 46;
        int okTint = kind == 1 ? CYAN : GREEN;
        // The cap tint follows the result codes used for the pips. While the key is still pending
        // it stays white, or takes a pale red for kind 2.
        int tint = res == 2 ? GOLD : res == 1 ? okTint : res < 0 ? RED
                : kind == 2 ? 0xFFFFE0E0 : WHITE;
        // A failed key shakes ±4 px for 300 ms. A pending kind-2 key adds a constant ±1.2 px
        // chatter.
        float shake = res < 0 && fb < 300 ? (float) Math.sin(fb / 18.0) * 4f : 0f;
        // kind 2: the key chatters while waiting
        if (kind == 2 && res == 0) shake += (float) Math.sin(now / 23.0) * 1.2f;
        // A successful key pops up to 18% larger and eases back over 200 ms, e.g. 1.09 at 100 ms.
        float bump = res > 0 && fb < 200 ? 1f + 0.18f * (1f - fb / 200f) : 1f;
        String label = PokeMiniClient.label(keyIdx);
        // A non-negative mouseButton means the key is a mouse button: 0 lights the left layer, and
        // any other value lights the right layer.
        int mb = PokeMiniClient.mouseButton(keyIdx);
        if (mb >= 0) {              // mouse button to click
            // The mouse art is 25% larger than a key cap, i.e. 57.5 px before bump.
            float ms = size * 1.25f * bump;
            float mx = cx - ms / 2 + shake, my = cy - ms / 2f;
            blitTinted(g, MOUSE, mx, my, ms, ms, tint, 1f);
            // While the key is pending, the button glow pulses between 0.3 and 1.0 in the accent
            // color. Once a result is in, it stays solid in the result tint.
            float glow = res == 0 ? 0.65f + 0.35f * net.minecraft.class_3532.method_15374(sec(now) * 14f) : 1f;
            blitTinted(g, mb == 0 ? MOUSE_LB : MOUSE_RB, mx, my, ms, ms, res == 0 ? col : tint, glow);
            text(g, font, label, cx + (int) shake, cy + (int) (ms / 2) - 4, 0.8f, WHITE, true);
        } else {                    // the key itself, dark text on a light cap
            // The text scale is 2.2 for one character, 1.4 up to four and 1.0 beyond. The cap is
            // at least 46 px wide and widens for long labels, e.g. a 40 px label at 1.0 gives 58
            // px.
            float ts = label.length() <= 1 ? 2.2f : label.length() <= 4 ? 1.4f : 1.0f;
            int kw = (int) Math.max(size, font.method_1727(label) * ts + 18);
            blitTinted(g, KEY, cx - kw * bump / 2 + shake, cy - size * bump / 2, kw * bump, size * bump, tint, 1f);
            text(g, font, label, cx + (int) shake, cy - (int) (9 * ts / 2) + 1, ts, 0xFF1A1030, false);
        }
        // shrinking ring: time left for this key
        if (!done) {
            // The ring shrinks from 116 px at p = 0 to the 46 px cap size at p = 1, e.g. 81 px
            // halfway.
            float rs = size + 70 * (1f - p);
            // The ring is white (for kind 0) or the accent for the first half, orange up to 80%,
            // and red for the last fifth.
            int rc = p < 0.5f ? (kind == 0 ? WHITE : col) : p < 0.8f ? 0xFFFFB347 : RED;
            blitTinted(g, RING, cx - rs / 2, cy - rs / 2, rs, rs, rc, 0.95f);
            // timing bar
            int bw = 70, bx = cx - bw / 2, by = cy + size / 2 + 8;
            g.method_25294(bx - 1, by - 1, bx + bw + 1, by + 4, 0xC0000000);
            g.method_25294(bx, by, bx + (int) (bw * (1f - p)), by + 3, rc);
        }
        // feedback
        if (fb < 600 && PokeMiniClient.feedbackAt > PokeMiniClient.comboStart) {
            float a = 1f - fb / 600f;
            // The text drifts up 1 px every 25 ms, i.e. 24 px over its lifetime, while fading
            // linearly.
            int y = cy - size / 2 - 14 - (int) (fb / 25);
            String s; int c;
            // Feedback 0 means a miss. Cooperative kinds show "+1" increments toward the shared
            // bar, and the others show "PERFECT!" or "GOOD!".
            if (PokeMiniClient.feedback == 0) {
                s = kind == 2 ? "MISS — BITE!" : kind == 4 ? "MISS — IT TIGHTENS" : "MISS";
                c = RED;
            } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                s = PokeMiniClient.feedback == 2 ? "+1 PERFECT" : "+1";
                c = PokeMiniClient.feedback == 2 ? GOLD : GREEN;
            } else {
                s = PokeMiniClient.feedback == 2 ? "PERFECT!" : "GOOD!";
                c = PokeMiniClient.feedback == 2 ? GOLD : okTint;
            }
            text(g, font, s, cx, y, 1.5f, withAlpha(c, a), true);
        }
    }

    /** Shared progress bar for the cooperative kinds. */
    private static void renderShared(net.minecraft.class_332 g, net.minecraft.class_327 font, long now,
                                     int cx, int top, int kind) {
        // Draws the header, flanking icons, shared fill bar, time bar and helper count for the
        // cooperative kinds, laid out downward from top.
        int col = accent(kind);
        // Uses the combo entity's display name, or "IT" when it can't be resolved.
        String name = entityName(net.minecraft.class_310.method_1551(), PokeMiniClient.entity, "IT");
        boolean chain = kind == 4 || kind == 5, rift = kind == 7;
        // A negative comboVictim means there is no known victim, and the text falls back to "YOUR
        // ALLY".
        String victim = PokeMiniClient.comboVictim >= 0
                ? entityName(net.minecraft.class_310.method_1551(), PokeMiniClient.comboVictim, "YOUR ALLY")
                : "YOUR ALLY";
        // Kind 3 falls through to "RESCUE!". Kind 7 is the rift, and kinds 4 and 5 are the chain
        // variants.
        String head = kind == 2 ? "BREAK FREE!"
                : kind == 4 ? "BREAK THE CHAIN!"
                : kind == 5 ? "FREE " + victim + "!"
                : rift ? "TEAR THE RIFT!" : "RESCUE!";
        // Kinds 2 and 4, where the local player is the one held, get a heartbeat that is up to 6%
        // larger on the positive half of the sine.
        float beat = kind == 2 || kind == 4
                ? 1f + 0.06f * (float) Math.max(0, Math.sin(sec(now) * 7.5f)) : 1f;
        text(g, font, head, cx, top, 1.6f * beat, col, true);
        // icons bracket the header
        int hw = (int) (font.method_1727(head) * 1.6f * beat / 2f);
        float fs = 22f * beat;
        // Chain art is used for kinds 4 and 5, rift art for kind 7, and fangs for kinds 2 and 3.
        net.minecraft.class_2960 icon = chain ? CHAIN : rift ? RIFT : FANGS;
        blitTinted(g, icon, cx - hw - 8 - fs, top - 5, fs, fs, col, 1f);
        blitTinted(g, icon, cx + hw + 8, top - 5, fs, fs, col, 1f);
        String sub = kind == 2 ? name + " has you in its jaws"
                : kind == 4 ? name + " is dragging you in!"
                : kind == 5 ? "snap the chain before " + name + " slams them"
                : rift ? "pull " + victim + " out of the void"
                : "free your ally from " + name;
        text(g, font, sub, cx, top + 16, 0.85f, 0xFFE8D8D8, true);

        // need is at least 1, so the fill fraction and the segment marks never divide by zero.
        int need = Math.max(1, PokeMiniClient.progNeeded);
        // Eases the shown value 25% of the way toward progValue on every call, so the bar glides
        // instead of jumping; this writes shared state.
        PokeMiniClient.progShown += (PokeMiniClient.progValue - PokeMiniClient.progShown) * 0.25f;
        // The fill fraction is clamped to 0..1, e.g. progShown 3 with need 8 gives 0.375, i.e. 75
        // px of the 200 px bar.
        float f = net.minecraft.class_3532.method_15363(PokeMiniClient.progShown / need, 0f, 1f);
        int bw = 200, bh = 10, bx = cx - bw / 2, by = top + 30;
        // After a progress bump, a white 3 px edge flashes at the fill front until the decay drops
        // below 0.05, roughly 420 ms.
        float bump = (float) Math.exp(-(now - PokeMiniClient.progBumpAt) / 140.0);
        g.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xE0100808);
        g.method_25294(bx, by, bx + bw, by + bh, 0xFF3A1010);
        int fillW = (int) (bw * f);
        g.method_25296(bx, by, bx + fillW, by + bh, 0xFF9CFF9C, 0xFF2FAF4F);
        if (bump > 0.05f && fillW > 0)
            g.method_25294(bx + fillW - 3, by - 1, bx + fillW, by + bh + 1, withAlpha(WHITE, bump));
        // one segment mark per needed step
        for (int i = 1; i < need; i++) {
            int x = bx + bw * i / need;
            g.method_25294(x, by, x + 1, by + bh, 0x70000000);
        }
        // The label shows the real value, rounded, while the bar shows the eased value.
        text(g, font, Math.round(PokeMiniClient.progValue) + " / " + need, cx, by + 1, 0.8f, WHITE, true);

        // time left, stacked under the fill bar
        if (PokeMiniClient.progTotalTicks > 0) {
            float left = Math.max(0, PokeMiniClient.progTicksLeft * 50L
                    - (now - PokeMiniClient.progAt)) / (PokeMiniClient.progTotalTicks * 50f);
            int tc = left > 0.5f ? 0xFFE0E0F0 : left > 0.25f ? 0xFFFFB347 : RED;
            g.method_25294(bx, by + bh + 4, bx + bw, by + bh + 6, 0x80000000);
            g.method_25294(bx, by + bh + 4, bx + (int) (bw * net.minecraft.class_3532.method_15363(left, 0f, 1f)),
                    by + bh + 6, tc);
        }
        int helpers = PokeMiniClient.progHelpers;
        // For kinds 2 and 4 the helpers are allies freeing you. For the other kinds the count is
        // the number of rescuers including you, hence "the only rescuer" for 1.
        if (helpers > 0) {
            String hs = kind == 2 || kind == 4
                    ? helpers + (helpers == 1 ? " ally is helping you!" : " allies are helping you!")
                    : helpers == 1 ? "you're the only rescuer" : helpers + " rescuers";
            text(g, font, hs, cx, by + bh + 10, 0.8f,
                    kind == 2 || kind == 4 ? GREEN : 0xFFE8E8F8, true);
        }
    }

    /** Pulsing screen-edge danger tint. */
    static void renderDanger(net.minecraft.class_332 g, long now, int rgb) {
        // rgb is a 24-bit color with no alpha byte; this method supplies the alpha itself.
        int w = g.method_51421(), h = g.method_51443();
        // Cubing the positive half of the sine keeps the beat near 0.55 most of the time, with
        // short spikes to 1.0. The negative half clamps to 0.55.
        float beat = 0.55f + 0.45f * (float) Math.pow(Math.max(0, Math.sin(sec(now) * 7.5f)), 3);
        // The peak alpha is 110 of 255, so the tint ranges from 60 to 110.
        int a = (int) (110 * beat);
        // The top and bottom gradients fade over 36 px from the alpha-tinted color to the bare
        // rgb, which has a zero alpha byte and so is fully transparent.
        int c = a << 24 | rgb, d = 36;
        g.method_25296(0, 0, w, d, c, rgb);
        g.method_25296(0, h - d, w, h, rgb, c);
        // There are twelve 3 px bands per side, 36 px in total, stepping alpha down linearly from
        // a to a/12 toward the center.
        for (int i = 0; i < 12; i++) {         // inward fade bands
            int al = (int) (a * (1f - i / 12f));
            int cc = al << 24 | rgb, x = i * 3;
            g.method_25294(x, 0, x + 3, h, cc);
            g.method_25294(w - x - 3, 0, w - x, h, cc);
        }
    }

    /**
     * Looks the id up in the client world, removes "Clone of " and uppercases the name. Any
     * failure, including a null world, returns the fallback.
     */
    private static String entityName(net.minecraft.class_310 mc, int id, String fallback) {
        try {
            net.minecraft.class_1297 e = mc.field_1687.method_8469(id);
            if (e == null) return fallback;
            return e.method_5477().getString().replace("Clone of ", "").toUpperCase(java.util.Locale.ROOT);
        } catch (Throwable ignored) { return fallback; }
    }

    /** Shared group gauge: meter + clock + everyone-mash prompt. */
    private static void renderGroup(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Draws the group gauge: a growing sun for the clock, a shared meter with a spark, a timer
        // bar and the mash prompt.
        net.minecraft.class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        // Centered at 66% of the screen height.
        int cx = w / 2, cy = (int) (h * 0.66);

        // meter eases toward its target
        PokeMiniClient.groupShown += (PokeMiniClient.groupTarget - PokeMiniClient.groupShown) * 0.3f;
        float v = net.minecraft.class_3532.method_15363(PokeMiniClient.groupShown, 0f, 1f);
        // jolt is 1 right after the local player's press and decays with a 90 ms time constant.
        float jolt = (float) Math.exp(-(now - PokeMiniClient.lastPress) / 90.0);

        // the sun swells as the clock runs down
        long elapsed = now - PokeMiniClient.groupAt;
        // Uses the same tick-to-ms conversion as renderShared, measured from groupAt against
        // groupMaxTicks.
        float left = Math.max(0, PokeMiniClient.groupTicksLeft * 50L - elapsed) / (PokeMiniClient.groupMaxTicks * 50f);
        // The sun grows from 26 px when the clock is full to 60 px when it runs out, with a ±4 px
        // wobble.
        float sun = 26 + 34 * (1f - left) + 4 * net.minecraft.class_3532.method_15374(sec(now) * 12f);
        blitTinted(g, SPARK, cx - sun / 2, cy - 92 - sun / 2, sun, sun, 0xFFFF6A20, 0.9f);
        // A dark ring at 80% of the sun's size is laid over it.
        blitTinted(g, RING, cx - sun * 0.4f, cy - 92 - sun * 0.4f, sun * 0.8f, sun * 0.8f, 0xFF400010, 0.9f);
        text(g, font, "HOLD BACK THE NOVA!", cx, cy - 56, 1.6f, 0xFFFFB03A, true);
        int np = PokeMiniClient.groupPlayers;
        text(g, font, np == 1 ? "you alone against it" : np + " players pushing together",
                cx, cy - 40, 0.85f, 0xFFE8D8C8, true);

        // bar: jolts on your own press
        int bw = 240, bh = 14, bx = cx - bw / 2, by = cy - bh / 2;
        // Random offsets of up to ±1.5 px scaled by jolt, recomputed every frame; they are
        // truncated to whole pixels, so the shake fades out quickly.
        int sx = (int) ((Math.random() - 0.5) * 3 * jolt), sy = (int) ((Math.random() - 0.5) * 3 * jolt);
        g.method_25294(bx - 2 + sx, by - 2 + sy, bx + bw + 2 + sx, by + bh + 2 + sy, 0xE0180808);
        g.method_25296(bx + sx, by + sy, bx + bw + sx, by + bh + sy, 0xFF5A0A0A, 0xFF2A0404);
        int fw = (int) (bw * v);
        g.method_25296(bx + sx, by + sy, bx + fw + sx, by + bh + sy, 0xFFFFF0A0, 0xFFE09A1E);
        // A white 2 px marker stands 3 px above and below the bar at the fill front.
        if (fw > 0) g.method_25294(bx + fw - 1 + sx, by - 3 + sy, bx + fw + 1 + sx, by + bh + 3 + sy, WHITE);
        // spark riding the front edge
        float sp = 24 + 8 * jolt;
        if (fw > 0) blitTinted(g, SPARK, bx + fw - sp / 2 + sx, cy - sp / 2 + sy, sp, sp, WHITE, 1f);
        // The percentage is drawn inside the bar, e.g. v = 0.427 shows "43%".
        text(g, font, Math.round(v * 100) + "%", cx, by + 3, 0.8f, 0xFF201010, false);

        // clock under the bar
        int tc = left > 0.5f ? 0xFFE0E0F0 : left > 0.25f ? 0xFFFFB347 : RED;
        g.method_25294(bx, by + bh + 6, bx + bw, by + bh + 8, 0x80000000);
        g.method_25294(bx, by + bh + 6, bx + (int) (bw * left), by + bh + 8, tc);

        // The prompt color flips every 280 ms.
        boolean blink = (now / 280 & 1) == 0;
        textKeys(g, font, "MASH {4} or {5}!", cx, by + bh + 14, 1.1f,
                blink ? WHITE : 0xFFFFE17A, GOLD, now);
    }

    /** Power clash: tug-of-war bar + a mash timer. */
    private static void renderClash(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        net.minecraft.class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        int cx = w / 2, cy = (int) (h * 0.68);

        // Eases 25% per call toward clashTarget, range −1..1: +1 fills the whole bar in the local
        // player's color, −1 fills it in the foe's color.
        PokeMiniClient.clashShown += (PokeMiniClient.clashTarget - PokeMiniClient.clashShown) * 0.25f;
        float v = net.minecraft.class_3532.method_15363(PokeMiniClient.clashShown, -1f, 1f);
        float jolt = (float) Math.exp(-(now - PokeMiniClient.lastPress) / 90.0);

        // The title shakes up to ±2 px after each press.
        int sx = (int) ((Math.random() - 0.5) * 4 * jolt), sy = (int) ((Math.random() - 0.5) * 4 * jolt);
        text(g, font, "POWER CLASH!", cx + sx, cy - 46 + sy, 1.6f, GOLD, true);

        int bw = 240, bh = 14, bx = cx - bw / 2, by = cy - bh / 2;
        // The contested line sits v × 120 px from center, e.g. v = 0.25 puts it 30 px right of cx.
        int mx = cx + (int) (v * bw / 2);   // the contested line
        g.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xE0100818);
        g.method_25296(bx, by, mx, by + bh, 0xFFFFE17A, 0xFFE09A1E);   // you ←
        g.method_25296(mx, by, bx + bw, by + bh, 0xFFB67CFF, 0xFF6A2FC0); // → them
        g.method_25294(cx, by - 4, cx + 1, by + bh + 4, 0x80FFFFFF);       // center mark
        g.method_25294(mx - 1, by - 3, mx + 1, by + bh + 3, WHITE);
        float sp = 30 + 8 * jolt + 3 * net.minecraft.class_3532.method_15374(sec(now) * 16.7f);
        blitTinted(g, SPARK, mx - sp / 2, cy - sp / 2, sp, sp, WHITE, 1f);
        text(g, font, "YOU", bx - 16, cy - 4, 1.2f, GOLD, true);
        String name = "FOE";
        try {
            net.minecraft.class_1297 e = mc.field_1687.method_8469(PokeMiniClient.entity);
            if (e != null) name = e.method_5477().getString().replace("Clone of ", "").toUpperCase(java.util.Locale.ROOT);
        } catch (Throwable ignored) {}
        // The name is centered half its width past the bar, so its left edge starts 8 px after the
        // bar's end.
        text(g, font, name, bx + bw + 8 + font.method_1727(name) / 2 * 1, cy - 4, 1.0f, PURPLE, true);

        // mash timer under the bar
        float tl = (float) PokeMiniClient.clashTicksLeft / PokeMiniClient.clashMaxTicks;
        g.method_25294(bx, by + bh + 6, bx + bw, by + bh + 8, 0x80000000);
        g.method_25294(bx, by + bh + 6, bx + (int) (bw * tl), by + bh + 8, 0xFFE0E0F0);
        boolean blink = (now / 280 & 1) == 0;
        textKeys(g, font, "MASH {4} or {5}!", cx, by + bh + 14, 1.1f,
                blink ? WHITE : 0xFFFFE17A, GOLD, now);
    }

    /** Verdict: big stamp, holds ~1.3s then fades. */
    private static void renderEnd(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Shows the end-of-game stamp: a title and a sub-line whose wording depends on endKind and
        // endGame.
        long el = now - PokeMiniClient.endAt;
        // Alpha holds at 1 for 1300 ms and then falls linearly to 0 at 1800 ms, e.g. 0.5 at 1550
        // ms.
        float a = el < 1300 ? 1f : 1f - (el - 1300) / 500f;
        // The stamp starts at 1.4× size and settles with a 120 ms time constant.
        float s = 1f + 0.4f * (float) Math.exp(-el / 120.0);
        int cx = g.method_51421() / 2, y = (int) (g.method_51443() * 0.33);
        boolean win = PokeMiniClient.endResult == 1;
        String title, sub; int col;
        // endKind 1 is a combo verdict keyed by endGame (the combo kind), 3 is the group verdict,
        // and any other value is a clash verdict.
        if (PokeMiniClient.endKind == 1) {
            int hits = PokeMiniClient.endHits;
            // per-game verdict language
            switch (PokeMiniClient.endGame) {
                case 2 -> {
                    title = win ? "BROKE FREE!" : "DEVOURED";
                    // For game 2, endValue carries the helper count. For the default game it
                    // carries damage dealt.
                    int helpers = Math.round(PokeMiniClient.endValue);
                    sub = win ? (helpers > 0
                            ? "with the help of " + helpers + (helpers == 1 ? " ally" : " allies") + " — COMBO it!"
                            : "it's exhausted — COMBO it!") : hits + " keys hit";
                }
                case 3 -> { title = win ? "RESCUED!" : "TOO LATE";
                    sub = win ? "you landed " + hits + " keys" : "your ally was devoured"; }
                case 1 -> { title = win ? "SEALED!" : "SEAL BROKEN";
                    sub = win ? "your runes hold its healing" : "focus and try again"; }
                case 6 -> { title = win ? "ANCHOR SHATTERED!" : "IT REPELS YOU";
                    sub = win ? "the void weakens" : "try again in a moment"; }
                case 5 -> { title = win ? "CHAIN BROKEN!" : "TOO LATE";
                    sub = win ? "you landed " + hits + " keys" : "your ally was slammed"; }
                case 4 -> { title = win ? "BROKE FREE!" : "SLAMMED";
                    sub = win ? "your chain shattered" : hits + " links broken — not enough"; }
                case 7 -> { title = win ? "RIFT TORN OPEN!" : "THE RIFT CLOSED";
                    sub = win ? "your ally is back — " + hits + " keys" : "your ally was spat out"; }
                default -> { title = win ? "PERFECT COMBO!" : "FAILED";
                    sub = win ? hits + " hits · " + Math.round(PokeMiniClient.endValue) + " damage"
                              : hits + " hits — it broke free"; }
            }
            // A win is cyan for game 1, gold for game 0 and green for the other games; a loss is
            // always red.
            col = win ? (PokeMiniClient.endGame == 1 ? CYAN : PokeMiniClient.endGame == 0 ? GOLD : GREEN) : RED;
        } else if (PokeMiniClient.endKind == 3) {    // group verdict
            title = win ? "NOVA CONTAINED!" : "THE NOVA EXPLODED";
            sub = win ? "you pushed " + PokeMiniClient.endHits + " times · it's exhausted — COMBO!"
                      : "push harder, all together";
            col = win ? GOLD : RED;
        } else {
            title = win ? "YOU WON THE CLASH!" : "YOU LOST THE CLASH";
            sub = win ? "It's stunned — COMBO!" : entityName(mc, PokeMiniClient.entity, "IT") + " was stronger";
            col = win ? GOLD : RED;
        }
        text(g, mc.field_1772, title, cx, y, 2.4f * s, withAlpha(col, a), true);
        text(g, mc.field_1772, sub, cx, y + 26, 1.1f, withAlpha(0xFFE8E8F8, a), true);
    }

    // ════════════════════════════════ WORLD ════════════════════════════════

    static void renderWorld(WorldRenderContext ctx) {
        // Each world layer is isolated in its own try, so one failing layer cannot stop the
        // others. renderPrompt catches inside its own pose block instead.
        try { renderMark(ctx); } catch (Throwable ignored) {}
        try { if (!PokeMiniClient.jmarks.isEmpty()) renderJudgmentWorld(ctx); }
        catch (Throwable ignored) {}
        try { PokeRiteHud.renderWorld(ctx); } catch (Throwable ignored) {}
        renderPrompt(ctx);
    }

    /** Fangs floating over the marked entity + "HELP!". Not shown to the marked player. */
    private static void renderMark(WorldRenderContext ctx) {
        // Draws the fangs, "HELP!" and the marked entity's name above a marked entity.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Needs a mark id that is not negative, a world and a player, a markUntil still in the
        // future, and a marked entity that is not the local player.
        if (PokeMiniClient.markEntity < 0 || mc.field_1687 == null || mc.field_1724 == null) return;
        if (System.currentTimeMillis() > PokeMiniClient.markUntil) return;
        if (mc.field_1724.method_5628() == PokeMiniClient.markEntity) return;  // not your problem
        net.minecraft.class_1297 e = mc.field_1687.method_8469(PokeMiniClient.markEntity);
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (e == null || pose == null || cons == null) return;
        // The partial tick interpolates between last-tick and current positions, so the mark moves
        // smoothly between ticks.
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        double x = net.minecraft.class_3532.method_16436(partial, e.field_6038, e.method_23317()) - cam.field_1352;
        // The mark sits 0.7 blocks above the entity's height and bobs ±0.08.
        double y = net.minecraft.class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682() + 0.7
                + 0.08 * net.minecraft.class_3532.method_15374(sec(now) * 5f) - cam.field_1351;
        double z = net.minecraft.class_3532.method_16436(partial, e.field_5989, e.method_23321()) - cam.field_1350;
        // the mark snaps bigger in short bites
        float bite = (float) Math.pow(Math.abs(net.minecraft.class_3532.method_15374(sec(now) * 4.2f)), 6);
        float sc = 0.03f * (1f + 0.18f * bite);
        int light = 0xF000F0;
        net.minecraft.class_327 font = mc.field_1772;

        // Push and pop are paired in try/finally, so a throw inside still leaves the matrix stack
        // balanced.
        pose.method_22903();
        try {
            // Translates to the camera-relative position, turns to face the camera, and flips y so
            // text and texture read upright.
            pose.method_22904(x, y, z);
            pose.method_22907(ctx.camera().method_23767());
            pose.method_22905(sc, -sc, sc);
            org.joml.Matrix4f m = pose.method_23760().method_23761();
            int a = 200 + (int) (55 * bite);
            quad(m, cons.getBuffer(net.minecraft.class_1921.method_23030(FANGS)),
                    -14, -14, 14, 14, (a << 24) | 0xFF3030, light);
            // Flushing the fangs before the text keeps their batch from being drawn after the
            // labels.
            flush(cons, net.minecraft.class_1921.method_23030(FANGS));
            String t = "HELP!";
            font.method_27521(t, -font.method_1727(t) / 2f, 16, 0xFFFF5050, true,
                    m, cons, net.minecraft.class_327.class_6415.field_33994, 0x60000000, light);
            String n = e.method_5477().getString();
            font.method_27521(n, -font.method_1727(n) / 2f, 26, 0xFFE8E8E8, true,
                    m, cons, net.minecraft.class_327.class_6415.field_33994, 0, light);
        } finally {
            pose.method_22909();
        }
    }

    /** Float the accept-key above the prompt entity so you read it IN THE WORLD, not just the corner. */
    private static void renderPrompt(WorldRenderContext ctx) {
        // Draws a camera-facing key cap, a spinning halo and the action name above the prompt
        // entity.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (!PokeMiniClient.promptActive(mc) || PokeMiniClient.combo || PokeMiniClient.clash
                || PokeMiniClient.group || PokeRiteClient.lane) return;   // an active minigame owns the screen
        net.minecraft.class_1297 e = mc.field_1687.method_8469(PokeMiniClient.promptEntity);
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (e == null || pose == null || cons == null) return;
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        double x = net.minecraft.class_3532.method_16436(partial, e.field_6038, e.method_23317()) - cam.field_1352;
        // The cap floats 0.85 blocks above the entity's height, plus a ±0.06 bob applied below.
        double y = net.minecraft.class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682() + 0.85
                - cam.field_1351;
        double z = net.minecraft.class_3532.method_16436(partial, e.field_5989, e.method_23321()) - cam.field_1350;
        long now = System.currentTimeMillis();
        // The pulse scales the cap by ±8% in x and y only.
        float pulse = 1f + 0.08f * net.minecraft.class_3532.method_15374(sec(now) * 9.1f);
        int light = 0xF000F0;
        net.minecraft.class_327 font = mc.field_1772;
        int kind = PokeMiniClient.promptKind;
        String key = PokeMiniClient.acceptLabel();

        pose.method_22903();
        try {
            pose.method_22904(x, y + 0.06 * net.minecraft.class_3532.method_15374(sec(now) * 3.3f), z);
            pose.method_22907(ctx.camera().method_23767());       // billboard
            pose.method_22905(0.028f * pulse, -0.028f * pulse, 0.028f);
            // Snapshot of the billboard matrix before any halo rotation, so the button layer and
            // nameplate stay still.
            org.joml.Matrix4f base = new org.joml.Matrix4f(pose.method_23760().method_23761());

            // accent halo — slow-spinning quad
            pose.method_22903();
            try {
                // The halo turns 1° every 8 ms, a full turn every 2880 ms; the modulo keeps the
                // angle wrapping.
                pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((now % 2880) / 8f));
                // Kind 0 gets a white halo; other kinds get their accent at 0xE0 alpha.
                int halo = kind == 0 ? 0xE0FFFFFF : (0xE0000000 | (accent(kind) & 0xFFFFFF));
                net.minecraft.class_4588 hv = cons.getBuffer(net.minecraft.class_1921.method_23028(PROMPT));
                org.joml.Matrix4f m = pose.method_23760().method_23761();
                quad(m, hv, -22, -22, 22, 22, halo, light);
                flush(cons, net.minecraft.class_1921.method_23028(PROMPT));
            } finally { pose.method_22909(); }

            // the key cap
            int mb = PokeMiniClient.mouseButton(PokeMiniClient.USE_KEY);
            if (mb >= 0) {                        // mouse button to click
                net.minecraft.class_4588 mv = cons.getBuffer(net.minecraft.class_1921.method_23028(MOUSE));
                org.joml.Matrix4f m = pose.method_23760().method_23761();
                quad(m, mv, -15, -15, 15, 15, WHITE, light);
                flush(cons, net.minecraft.class_1921.method_23028(MOUSE));
                float glow = 0.6f + 0.4f * net.minecraft.class_3532.method_15374(sec(now) * 10f);
                // The button glow alpha pulses from 0.2 to 1.0 over the accent color.
                int bc = ((int) (glow * 255) << 24) | (accent(kind) & 0xFFFFFF);
                net.minecraft.class_2960 btn = mb == 0 ? MOUSE_LB : MOUSE_RB;
                net.minecraft.class_4588 bv = cons.getBuffer(net.minecraft.class_1921.method_23028(btn));
                // Nudged 0.05 toward the viewer, so the button layer sits in front of the mouse
                // body instead of sharing its depth.
                org.joml.Matrix4f bm = new org.joml.Matrix4f(base).translate(0, 0, 0.05f);
                quad(bm, bv, -15, -15, 15, 15, bc, light);
                flush(cons, net.minecraft.class_1921.method_23028(btn));
            } else {
            // Key text scales to 1.6 for one character, 0.62 up to seven and 0.5 beyond. kw is the
            // cap's half-width and is at least 12.
            float ks = key.length() <= 1 ? 1.6f : key.length() <= 7 ? 0.62f : 0.5f;
            float kw = Math.max(12, font.method_1727(key) * ks / 2f + 5);
            net.minecraft.class_4588 kv = cons.getBuffer(net.minecraft.class_1921.method_23028(KEY));
            org.joml.Matrix4f m = pose.method_23760().method_23761();
            quad(m, kv, -kw, -12, kw, 12, WHITE, light);
            flush(cons, net.minecraft.class_1921.method_23028(KEY));
            pose.method_22903();
            try {
                // Scales only the text and pushes it 0.1 forward so it draws in front of the cap.
                pose.method_22905(ks, ks, 1f);
                pose.method_46416(0, 0, 0.1f);
                font.method_27521(key, -font.method_1727(key) / 2f, -9 / 2f + 0.5f, 0xFF1A1030, false,
                        pose.method_23760().method_23761(), cons,
                        net.minecraft.class_327.class_6415.field_33993, 0, light);
            } finally { pose.method_22909(); }
            }

            // action nameplate
            String t = promptText(kind);
            // The nameplate is drawn with the unrotated base matrix, 16 units below the cap.
            font.method_27521(t, -font.method_1727(t) / 2f, 16, accent(kind), true,
                    base, cons, net.minecraft.class_327.class_6415.field_33993, 0x60000000, light);
        } catch (Throwable ignored) {
            // UI safety: never crash the frame over a prompt
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Type 2 (stack) is gold, type 3 (spread) is red, and every other type (brand) is orange.
     */
    private static int markColor(int type) {
        return type == 2 ? GOLD : type == 3 ? RED : 0xFFFF7A1E;   // stack / spread / brand
    }

    /**
     * Uses the same type mapping as markColor.
     */
    private static net.minecraft.class_2960 markTex(int type) {
        return type == 2 ? MARK_STACK : type == 3 ? MARK_SPREAD : MARK_BRAND;
    }

    /** Your own signboard + one label line per other marked player. */
    private static void renderJudgment(net.minecraft.class_332 g, net.minecraft.class_310 mc, long now) {
        // Draws the local player's own mark as a large signboard, then one line for each other
        // marked player.
        net.minecraft.class_327 font = mc.field_1772;
        int w = g.method_51421(), h = g.method_51443();
        int cx = w / 2, top = (int) (h * 0.20);

        // The jmarks map is keyed by entity id; the local player's entry drives the signboard.
        PokeMiniClient.JMark mine = PokeMiniClient.jmarks.get(mc.field_1724.method_5628());
        if (mine != null) {
            int col = markColor(mine.type);
            // edge tint by type
            int tint = mine.type == 2 ? 0x8A6400 : mine.type == 3 ? 0x8A0000 : 0x8A3000;
            renderDanger(g, now, tint);

            // The signboard starts at 1.7× scale and settles to 1 over 220 ms with a quadratic
            // ease, e.g. 1.175 at 110 ms.
            float pop = Math.min(1f, (now - mine.start) / 220f);
            float sc = 1f + 0.7f * (1f - pop) * (1f - pop);
            float pulse = 0.8f + 0.2f * net.minecraft.class_3532.method_15374(sec(now) * 9f);
            // The countdown ends 200 ms before until, matching the ground disc, which is full at
            // until − 200. For example, 3700 ms left reads "3.5".
            float secs = Math.max(0, (mine.until - now - 0) - 200) / 1000f;

            // count other players inside the mark's radius
            int n = 0;
            // Counts living, non-spectator players other than yourself whose distance to you is
            // within the mark radius.
            for (net.minecraft.class_1657 p : mc.field_1687.method_18456())
                if (p != mc.field_1724 && !p.method_7325() && p.method_5805()
                        && p.method_5739(mc.field_1724) <= mine.radius) n++;

            String title, sub;
            if (mine.type == 2) {
                title = "STACK WITH YOUR ALLIES!";
                // "§a" and "§c" are Minecraft color codes for green and red. The stack count is n
                // + 1 because it includes you.
                sub = n > 0 ? "§a" + (n + 1) + " in the circle — the blast is split"
                            : "§cnobody with you — you'd take it ALL";
            } else if (mine.type == 3) {
                title = "SPREAD OUT!";
                sub = n == 0 ? "§anobody near you — keep it that way"
                             : "§c" + n + " too close — get away from them!";
            } else if (!mine.locked) {
                title = "BRANDED!";
                sub = "§7it follows you… then §6locks to the ground";
            } else {
                title = "GET OUT OF THE CIRCLE!";
                // Distance to the locked spot is horizontal only (x and z). With no lockPos the
                // distance is 0, which reads as standing in the center.
                double d = mine.lockPos == null ? 0
                        : Math.sqrt(Math.pow(mc.field_1724.method_23317() - mine.lockPos.field_1352, 2)
                        + Math.pow(mc.field_1724.method_23321() - mine.lockPos.field_1350, 2));
                // You count as safe beyond radius + 0.4; otherwise the text shows radius − d +
                // 0.5, e.g. radius 3 and d 1.2 gives "2.3 m to go!".
                sub = d > mine.radius + 0.4 ? "§asafe ✔"
                        : "§c" + String.format(java.util.Locale.ROOT, "%.1f", mine.radius - d + 0.5) + " m to go!";
            }
            // icon + title (scaled) + big live countdown
            blitTinted(g, markTex(mine.type), 64, cx - 22 * sc, top - 22 * sc + 18, 44 * sc, 44 * sc, 0xFFFFFF, 1f);
            text(g, font, title, cx, top + 44, 1.9f * sc, withAlpha(col, pulse), true);
            text(g, font, sub, cx, top + 64, 1.0f, WHITE, true);
            text(g, font, String.format(java.util.Locale.ROOT, "%.1f", secs), cx, top + 78, 1.5f, withAlpha(col, 1f), true);
            // Moves the other players' lines below the signboard.
            top += 100;
        }

        // everyone else's marks
        for (java.util.Map.Entry<Integer, PokeMiniClient.JMark> e : PokeMiniClient.jmarks.entrySet()) {
            if (e.getKey() == mc.field_1724.method_5628()) continue;
            net.minecraft.class_1297 ent = mc.field_1687.method_8469(e.getKey());
            if (ent == null) continue;
            PokeMiniClient.JMark m = e.getValue();
            double d = ent.method_5739(mc.field_1724);
            String name = ent.method_5477().getString();
            // For stack marks outside the radius, the gap is rounded up, e.g. d 5.3 with radius 3
            // shows "(3 m)". Spread marks warn when you are within the radius.
            String line = m.type == 2 ? "⬇ STACK ON " + name + (d <= m.radius ? "  ✔" : "  (" + (int) Math.ceil(d - m.radius) + " m)")
                    : m.type == 3 ? "✖ STAY AWAY FROM " + name + (d <= m.radius ? "  — TOO CLOSE!" : "  ✔")
                    :              "🔥 " + name + " is branded";
            text(g, font, line, cx, top, 1.1f, withAlpha(markColor(m.type), 0.95f), true);
            top += 13;
        }
    }

    /** The 3D side: a zone ring with a filling disc, plus a billboard over other players' heads. */
    private static void renderJudgmentWorld(WorldRenderContext ctx) {
        // Draws every mark's ground zone, including your own, and a billboard only over other
        // players.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_4587 pose = ctx.matrixStack();
        net.minecraft.class_4597 cons = ctx.consumers();
        if (mc.field_1687 == null || mc.field_1724 == null || pose == null || cons == null) return;
        float partial = mc.method_60646().method_60637(false);
        net.minecraft.class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        int light = 0xF000F0;
        net.minecraft.class_327 font = mc.field_1772;

        for (java.util.Map.Entry<Integer, PokeMiniClient.JMark> en : PokeMiniClient.jmarks.entrySet()) {
            net.minecraft.class_1297 e = mc.field_1687.method_8469(en.getKey());
            if (e == null) continue;
            PokeMiniClient.JMark m = en.getValue();
            int col = markColor(m.type);
            boolean me = e == mc.field_1724;

            double ex = net.minecraft.class_3532.method_16436(partial, e.field_6038, e.method_23317());
            double ey = net.minecraft.class_3532.method_16436(partial, e.field_5971, e.method_23318());
            double ez = net.minecraft.class_3532.method_16436(partial, e.field_5989, e.method_23321());
            // A locked mark stays at lockPos instead of following the entity.
            if (m.locked && m.lockPos != null) { ex = m.lockPos.field_1352; ey = m.lockPos.field_1351; ez = m.lockPos.field_1350; }

            // zone ring at the entity's feet (or at the locked position)
            float prog = net.minecraft.class_3532.method_15363((float) (now - m.start)
                    / Math.max(1, (m.until - 200) - m.start), 0f, 1f);
            // The zone is drawn with a radius of at least half a block.
            float r = Math.max(0.5f, m.radius);
            pose.method_22903();
            try {
                // Lifts 0.06 above the feet, lays the quad flat with a 90° X rotation, and spins
                // it 1° every 20 ms.
                pose.method_22904(ex - cam.field_1352, ey + 0.06 - cam.field_1351, ez - cam.field_1350);
                pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(90));
                pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees((now % 7200) / 20f));
                // The ring's beat speeds up from 6 to 16 radians per second as the zone fills.
                float beat = 0.75f + 0.25f * net.minecraft.class_3532.method_15374(sec(now) * (6f + 10f * prog));
                int ringA = (int) (0.9f * beat * 255);
                // both faces get the ring
                for (int side = 0; side < 2; side++) {
                    org.joml.Matrix4f mm = new org.joml.Matrix4f(pose.method_23760().method_23761());
                    if (side == 1) mm.rotate(net.minecraft.class_7833.field_40714.rotationDegrees(180));
                    net.minecraft.class_4588 rv = cons.getBuffer(net.minecraft.class_1921.method_23028(JRING));
                    quad(mm, rv, -r, -r, r, r, (ringA << 24) | (col & 0xFFFFFF), light);
                    // The disc radius is r × prog and is skipped while it is under 0.05.
                    float pr = r * prog;                       // progress disc grows toward the ring
                    if (pr > 0.05f) {
                        net.minecraft.class_4588 dv = cons.getBuffer(net.minecraft.class_1921.method_23028(JDISC));
                        quad(mm, dv, -pr, -pr, pr, pr, (0x8C << 24) | (col & 0xFFFFFF), light);
                    }
                }
                // Both batches are flushed once after the two passes.
                flush(cons, net.minecraft.class_1921.method_23028(JRING));
                flush(cons, net.minecraft.class_1921.method_23028(JDISC));
            } finally { pose.method_22909(); }

            // Your own mark gets a ground ring but no head billboard.
            if (me) continue;   // your own mark lives in the signboard, not over your head
            // billboard over their head
            double hx = net.minecraft.class_3532.method_16436(partial, e.field_6038, e.method_23317()) - cam.field_1352;
            double hy = net.minecraft.class_3532.method_16436(partial, e.field_5971, e.method_23318()) + e.method_17682() + 0.75
                    + 0.07 * net.minecraft.class_3532.method_15374(sec(now) * 4f) - cam.field_1351;
            double hz = net.minecraft.class_3532.method_16436(partial, e.field_5989, e.method_23321()) - cam.field_1350;
            // The billboard scale breathes by ±12%.
            float sc = 0.03f * (1f + 0.12f * net.minecraft.class_3532.method_15374(sec(now) * 8f));
            pose.method_22903();
            try {
                pose.method_22904(hx, hy, hz);
                pose.method_22907(ctx.camera().method_23767());
                pose.method_22905(sc, -sc, sc);
                org.joml.Matrix4f mm = pose.method_23760().method_23761();
                net.minecraft.class_2960 t = markTex(m.type);
                net.minecraft.class_4588 v = cons.getBuffer(net.minecraft.class_1921.method_23030(t));
                quad(mm, v, -13, -13, 13, 13, 0xF0FFFFFF, light);
                flush(cons, net.minecraft.class_1921.method_23030(t));
                String label = m.type == 2 ? "STACK" : m.type == 3 ? "SPREAD" : "MOVE!";
                font.method_27521(label, -font.method_1727(label) / 2f, 15, col, true,
                        mm, cons, net.minecraft.class_327.class_6415.field_33994, 0x60000000, light);
            } finally { pose.method_22909(); }
        }
    }

    /** Draws the pending batch of a render type now when the consumers are an immediate buffer. */
    static void flush(net.minecraft.class_4597 cons, net.minecraft.class_1921 rt) {
        // Only an immediate provider can draw its batch early; any other provider leaves the
        // vertices for its owner to draw. Callers flush right after each textured quad, so
        // layering follows call order.
        if (cons instanceof net.minecraft.class_4597.class_4598 buffers) buffers.method_22994(rt);
    }

    /**
     * Emits a camera-local quad at z = 0 with UVs covering the whole texture, going (x0,y0),
     * (x0,y1), (x1,y1), (x1,y0).
     */
    static void quad(org.joml.Matrix4f m, net.minecraft.class_4588 vc, float x0, float y0, float x1, float y1,
                             int argb, int light) {
        // Unpacks ARGB into separate channels for the vertex color.
        int a = argb >>> 24 & 0xFF, r = argb >> 16 & 0xFF, gn = argb >> 8 & 0xFF, b = argb & 0xFF;
        vc.method_22918(m, x0, y0, 0).method_1336(r, gn, b, a).method_22913(0, 0).method_60803(light);
        vc.method_22918(m, x0, y1, 0).method_1336(r, gn, b, a).method_22913(0, 1).method_60803(light);
        vc.method_22918(m, x1, y1, 0).method_1336(r, gn, b, a).method_22913(1, 1).method_60803(light);
        vc.method_22918(m, x1, y0, 0).method_1336(r, gn, b, a).method_22913(1, 0).method_60803(light);
    }

    // ═══════════════════════════ widget primitives ═════════════════════════

    static void blitTinted(net.minecraft.class_332 g, net.minecraft.class_2960 t, float x, float y, float w, float h,
                           int argb, float alpha) {
        // The ring art is sampled as a 128 px source; every other texture as 64 px.
        blitTinted(g, t, t == RING ? 128 : 64, x, y, w, h, argb, alpha);
    }

    /** Tinted blit of a `ts`px-source texture into a `w`×`h` slot. */
    static void blitTinted(net.minecraft.class_332 g, net.minecraft.class_2960 t, int ts, float x, float y, float w, float h,
                           int argb, float alpha) {
        // The shader color multiplies the texture. Its RGB comes from argb, but its alpha comes
        // from the alpha argument, not argb's top byte.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f, alpha);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        // Scales so the ts × ts source fills w × h, e.g. a 64 px source in a 46 px slot uses
        // 0.71875.
        g.method_51448().method_22905(w / ts, h / ts, 1f);
        g.method_25293(t, 0, 0, ts, ts, 0f, 0f, ts, ts, ts, ts);
        g.method_51448().method_22909();
        // Restores the default color so later draws are not tinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Text with embedded key icons: {n} renders key n's art scaled to the text. Icons are
     * centered on the glyph middle line (y is the text top).
     */
    static void textKeys(net.minecraft.class_332 g, net.minecraft.class_327 font, String s, int cx, int y,
                         float scale, int color, int accent, long now) {
        // tokenize first so key icons count toward the centered width
        java.util.List<Object> parts = new java.util.ArrayList<>();
        // Splits the string into text runs and integer key tokens, e.g. "MASH {4} or {5}!" becomes
        // "MASH ", 4, " or ", 5, "!".
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int close = c == '{' ? s.indexOf('}', i) : -1;
            // A token needs at least one character between the braces, and it must parse as an
            // int. Otherwise the brace is kept as literal text.
            if (close > i + 1) {
                try {
                    int k = Integer.parseInt(s.substring(i + 1, close));
                    if (cur.length() > 0) { parts.add(cur.toString()); cur.setLength(0); }
                    parts.add(k); i = close; continue;
                } catch (NumberFormatException ignored) {}
            }
            cur.append(c);
        }
        if (cur.length() > 0) parts.add(cur.toString());

        // Key icons are 1.75 times the scaled line height.
        float icon = font.field_2000 * scale * 1.75f;
        float total = 0;
        for (Object o : parts)
            total += o instanceof Integer k ? keyIconWidth(font, k, icon) : font.method_1727((String) o) * scale;
        // The alpha for icons comes from the text color. A zero alpha byte counts as opaque, so
        // 24-bit colors still show their icons.
        float a = ((color >>> 24) & 0xFF) / 255f; if (a <= 0) a = 1f;
        float x = cx - total / 2;
        // Icons are centered on the middle of the glyph line, not its top.
        float mid = y + font.field_2000 * scale / 2f - scale * 0.5f;  // glyph-center → keycap center
        for (Object o : parts) {
            if (o instanceof Integer k) {
                float kw = keyIconWidth(font, k, icon);
                keyIcon(g, font, k, x + kw / 2, mid, icon, accent, a, now);
                x += kw;
            } else {
                String t = (String) o;
                g.method_51448().method_22903();
                g.method_51448().method_46416(x, y, 0);
                g.method_51448().method_22905(scale, scale, 1f);
                g.method_51433(font, t, 0, 0, color, true);
                g.method_51448().method_22909();
                x += font.method_1727(t) * scale;
            }
        }
    }

    /** Rendered width of a key icon at icon height `size`. */
    static float keyIconWidth(net.minecraft.class_327 font, int k, float size) {
        // Must stay in step with keyIcon's drawn width: a mouse icon counts 0.66 × size, and a key
        // counts its cap width. Each adds 4 px of spacing.
        if (PokeMiniClient.mouseButton(k) >= 0) return size * 0.66f + 4;
        String label = PokeMiniClient.label(k);
        // Same label scale rule as keyIcon, e.g. size 28 with a one-character label gives 1.6625.
        float ts = size / 16f * (label.length() <= 1 ? 0.95f : label.length() <= 5 ? 0.62f : 0.5f);
        return Math.max(size, font.method_1727(label) * ts + 8) + 4;
    }

    /** Draw a key icon centered at (cx, cy). */
    static void keyIcon(net.minecraft.class_332 g, net.minecraft.class_327 font, int k, float cx, float cy,
                         float size, int accent, float alpha, long now) {
        // Draws a mouse icon with a pulsing button glow, or a key cap with its label centered
        // inside.
        int mb = PokeMiniClient.mouseButton(k);
        if (mb >= 0) {
            blitTinted(g, MOUSE, cx - size / 2, cy - size / 2, size, size, WHITE, alpha);
            // The glow pulse is multiplied by the caller's alpha, so icons fade together with
            // their text.
            float glow = (0.6f + 0.4f * net.minecraft.class_3532.method_15374(sec(now) * 10f)) * alpha;
            blitTinted(g, mb == 0 ? MOUSE_LB : MOUSE_RB, cx - size / 2, cy - size / 2,
                    size, size, accent, glow);
            return;
        }
        String label = PokeMiniClient.label(k);
        float ts = size / 16f * (label.length() <= 1 ? 0.95f : label.length() <= 5 ? 0.62f : 0.5f);
        float kw = Math.max(size, font.method_1727(label) * ts + 8);
        blitTinted(g, KEY, cx - kw / 2, cy - size / 2, kw, size, WHITE, alpha);
        g.method_51448().method_22903();
        // Vertically centers the scaled label on cy.
        g.method_51448().method_46416(cx, cy - font.field_2000 * ts / 2f + ts * 0.5f, 0);
        g.method_51448().method_22905(ts, ts, 1f);
        g.method_51433(font, label, -font.method_1727(label) / 2, 0, withAlpha(0xFF1A1030, alpha), false);
        g.method_51448().method_22909();
    }

    /** Scaled, centered text. */
    static void text(net.minecraft.class_332 g, net.minecraft.class_327 font, String s, int cx, int y, float scale, int color, boolean shadow) {
        // Centers horizontally on cx, with y as the text's top edge; half the width is
        // integer-divided before scaling.
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y, 0);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51433(font, s, -font.method_1727(s) / 2, 0, color, shadow);
        g.method_51448().method_22909();
    }

    /** Wall-clock seconds, wrapped every 10 minutes to keep the float small for animation phases. */
    static float sec(long now) { return (now % 600000L) / 1000f; }

    static int withAlpha(int argb, float a) {
        // Alpha is clamped to 4..255, e.g. 0.5 gives 127. The font renderer treats alpha bytes
        // below 4 as fully opaque, so the floor keeps a fully faded label nearly invisible rather
        // than solid.
        int al = net.minecraft.class_3532.method_15340((int) (a * 255), 4, 255);
        return (al << 24) | (argb & 0xFFFFFF);
    }

}
