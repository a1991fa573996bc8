/*
 * Animates a loot box result as an overlay, with one grid slot per won reward. The constructor
 * copies each reward's rarity into a parallel array, and LootBoxTiming turns that array into
 * per-slot start and reveal times and a total length. Each render reads the time since
 * construction and draws every slot from it. Per-slot flags make each sound fire only once across
 * frames. Clicks and keys first skip ahead by moving the start time back, then dismiss once the
 * sequence has finished.
 */
package com.ralverix.hubextend.client.lootbox;

import com.ralverix.hubextend.packets.lootbox.LootBoxOpenResultPacket;
import com.ralverix.hubextend.packets.lootbox.LootBoxRarity;
import com.ralverix.hubextend.packets.lootbox.LootBoxTiming;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

/**
 * Paints the reveal screen: every won reward gets its own slot and is revealed following the
 * {@link LootBoxTiming} sequence. Rarities without a cutscene pop in directly (item + glow + chime);
 * rarities with a cutscene play it in their slot before snapping to the static reveal.
 */
@Environment(EnvType.CLIENT)
public final class LootBoxReveal {

    private static final class_2960 TEX_PILL   = LootBoxDraw.egg("pct_pill.png");
    private static final class_2960 TEX_BUTTON = LootBoxDraw.egg("open_button.png");
    private static final class_2960 TEX_RAYS   = LootBoxDraw.slots("rays_disc.png");
    private static final class_2960 TEX_GLOW   = LootBoxDraw.slots("glow_soft.png");
    private static final class_2960 TEX_RING   = LootBoxDraw.slots("ring_glow.png");

    private final List<LootBoxOpenResultPacket.Won> rewards;
    /**
     * Kept so LootBoxTiming gets plain ids, and read again for each slot's start and reveal times.
     */
    private final int[] rarities;           // parallel to rewards
    private final int totalMs;
    /**
     * Not final because skipToEnd moves it back; the animation clock starts at construction, not
     * at the first render.
     */
    private long startMs;
    private final boolean[] startSound;     // per-slot start-cutscene SFX played?
    private final boolean[] revealSound;    // per-slot reveal SFX played?
    /**
     * skipToEnd sets it to 99, above the highest step of 2, so no ring sound can fire after a
     * skip.
     */
    private final int[] ringSound;          // last cutscene ring step whose SFX played (0..2)
    private boolean dismissed = false;

    // slot grid layout
    private static final int MAX_COLS = 5;
    private static final int SLOT_H = 92;          // painted slot height
    private static final int GAP = 6;
    private static final int BTN_W = 100, BTN_H = 28;

    public LootBoxReveal(List<LootBoxOpenResultPacket.Won> rewards) {
        // A null list becomes an empty one, so the overlay still shows a one-slot-sized layout and
        // finishes once totalMs has elapsed.
        this.rewards = rewards == null ? List.of() : rewards;
        this.rarities = new int[this.rewards.size()];
        for (int i = 0; i < rarities.length; i++) rarities[i] = this.rewards.get(i).rarity();
        // Computed once, so finished() and the COLLECT button appear at a fixed time for this
        // reveal.
        this.totalMs = LootBoxTiming.totalMs(rarities);
        this.startMs = class_156.method_658();
        this.startSound = new boolean[rarities.length];
        this.revealSound = new boolean[rarities.length];
        this.ringSound = new int[rarities.length];
    }

    public boolean isDismissed() { return dismissed; }

    private long elapsed() { return class_156.method_658() - startMs; }

    /**
     * Once this is true, the next click or accepted key dismisses instead of skipping.
     */
    public boolean finished() { return elapsed() >= (long) totalMs; }

    /** Slot width. */
    private int slotW(int width, int height) {
        int cs = LootBoxCutscene.sizeFor(width, height);
        // The slot width depends only on the cutscene size, so every slot in the grid is the same
        // width.
        return cs >= 128 ? 136 : 78; // wide tiles for large cutscenes, compact otherwise
    }

    private int cols() {
        // Clamped to 1..5, so 3 rewards give 3 columns, 7 give 5, and an empty list still gives 1.
        return Math.max(1, Math.min(MAX_COLS, rewards.size()));
    }

    private int rows() {
        // Ceiling division, for example 7 rewards give (7+4)/5 = 2 rows; never below 1.
        return Math.max(1, (rewards.size() + MAX_COLS - 1) / MAX_COLS);
    }

    private int gridX(int width, int height) {
        int c = cols();
        int total = c * slotW(width, height) + (c - 1) * GAP;
        // Centers only the used columns, for example 3 slots of 78 px make 3*78+2*6 = 246 px, so x
        // = 77 on a 400 px screen.
        return (width - total) / 2;
    }

    private int gridY(int width, int height) {
        int r = rows();
        int total = r * SLOT_H + (r - 1) * GAP;
        // Lifted 10 px above center and clamped to 30, which keeps the title (drawn 16 px above)
        // on screen; two rows on a 240 px screen give 15, clamped to 30.
        return Math.max(30, (height - total) / 2 - 10);
    }

    /** Slot center X. */
    private int slotCX(int i, int width, int height) {
        int sw = slotW(width, height);
        // Column is i % MAX_COLS, so rewards 5 to 9 wrap to the second row, whose slotTop comes
        // from i / MAX_COLS.
        return gridX(width, height) + (i % MAX_COLS) * (sw + GAP) + sw / 2;
    }

    /** Slot top Y. */
    private int slotTop(int i, int width, int height) {
        return gridY(width, height) + (i / MAX_COLS) * (SLOT_H + GAP);
    }

    private int buttonX(int width) { return (width - BTN_W) / 2; }

    private int buttonY(int width, int height) {
        int r = rows();
        // Places the button 10 px under the bottom edge of the last row.
        return gridY(width, height) + r * SLOT_H + (r - 1) * GAP + 10;
    }

    public void render(class_332 g, class_327 font, int width, int height, int mouseX, int mouseY) {
        if (dismissed) return;
        long t = elapsed();

        // draw the overlay above everything else
        var pose = g.method_51448();
        // The two pose pushes (overlay and button) are each matched by a pop; an unbalanced pair
        // would skew later drawing.
        pose.method_22903();
        pose.method_46416(0f, 0f, 400f);

        // dim the background
        float veil = LootBoxDraw.clamp01(t / 250.0f);
        g.method_25294(0, 0, width, height, LootBoxDraw.withAlpha(0x000000, 0.72f * veil));
        // The title fades in between 150 ms and 450 ms.
        float titleA = LootBoxDraw.clamp01((t - 150) / 300.0f);
        if (titleA > 0.05f) {
            String title = rewards.size() == 1
                    ? "YOU GOT"
                    : "YOU GOT " + rewards.size() + " REWARDS";
            LootBoxDraw.tsC(g, font, title, width / 2f, gridY(width, height) - 16, 0.9f,
                    LootBoxDraw.withAlpha(0xF2F4FF, titleA), true, true);
        }

        int cs = LootBoxCutscene.sizeFor(width, height);
        for (int i = 0; i < rewards.size(); i++) renderSlot(g, font, i, t, cs, width, height);

        // The button grows from its own center by translating there, scaling, and translating
        // back, with an overshooting ease over 300 ms.
        if (t >= totalMs) {
            int bx = buttonX(width), by = buttonY(width, height);
            float bp = LootBoxDraw.easeOutBack(LootBoxDraw.clamp01((t - totalMs) / 300.0f));
            pose.method_22903();
            pose.method_46416(bx + BTN_W / 2f, by + BTN_H / 2f, 0f);
            pose.method_22905(bp, bp, 1f);
            pose.method_46416(-(bx + BTN_W / 2f), -(by + BTN_H / 2f), 0f);
            LootBoxDraw.part(g, TEX_BUTTON, bx, by, BTN_W, BTN_H);
            if (LootBoxDraw.in(mouseX, mouseY, bx, by, BTN_W, BTN_H)) {
                g.method_25294(bx + 2, by + 2, bx + BTN_W - 2, by + BTN_H - 2, 0x22FFFFFF);
            }
            LootBoxDraw.tsC(g, font, "COLLECT", bx + BTN_W / 2f, by + 7, 1.0f, 0xFF17400F, false, true);
            LootBoxDraw.tsC(g, font, "click to continue", bx + BTN_W / 2f, by + 18, 0.5f, 0xFF2C5E1D, false, false);
            pose.method_22909();
        } else if (t > 600) {
            LootBoxDraw.tsC(g, font, "click to skip",
                    width / 2f, buttonY(width, height) + 10, 0.5f, 0x88FFFFFF, false, false);
        }

        pose.method_22909();
    }

    private void renderSlot(class_332 g, class_327 font, int i, long t, int cs, int width, int height) {
        LootBoxOpenResultPacket.Won won = rewards.get(i);
        LootBoxRarity rarity = LootBoxRarity.byId(won.rarity());
        boolean big = rarity.hasCutscene();
        int cx = slotCX(i, width, height);
        int slotTop = slotTop(i, width, height);
        // Large cutscenes (size at least 128) push the item center down to 60 px into the slot,
        // otherwise 34 px.
        int cy = slotTop + (cs >= 128 ? 60 : 34); // item/orb center

        int start = LootBoxTiming.startMs(rarities, i);
        int reveal = LootBoxTiming.revealMs(rarities, i);

        // not started yet -> sealed placeholder
        if (t < start) {
            // A 44 px square with a "?" marks a slot whose time has not come yet.
            int ph = 22;
            g.method_25294(cx - ph, cy - ph, cx + ph, cy + ph, 0x18FFFFFF);
            LootBoxDraw.tsC(g, font, "?", cx, cy - 5, 1.2f, 0x55FFFFFF, false, true);
            return;
        }

        // cutscene phase: in its window and not yet revealed
        if (big) {
            // ct is the time since this slot started, which drives both the cutscene frame and the
            // bloom.
            long ct = t - start;
            if (!startSound[i]) {
                startSound[i] = true;
                LootBoxDraw.sound(net.minecraft.class_3417.field_26980,
                        rarity == LootBoxRarity.MYTHICAL ? 1.1f : 0.85f, 1.0f);
            }
            // ring SFX -- play once per ring step; step 1 starts at frame 8, step 2 at frame 16.
            int frame = LootBoxCutscene.frameAt(ct);
            // ringStep rises 0 to 1 to 2, and comparing it with ringSound[i] plays each step once
            // even though render runs every frame.
            int ringStep = frame >= 16 ? 2
                    : frame >= 8 ? 1 : 0;
            if (ringStep > ringSound[i] && t < reveal) {
                ringSound[i] = ringStep;
                LootBoxDraw.sound(net.minecraft.class_3417.field_26980, 1.0f + 0.2f * ringStep, 0.8f);
            }
            // While still before its reveal time, a cutscene slot draws only the bloom and the
            // cutscene, then returns.
            if (t < reveal) {
                // pulsing tinted bloom behind the cutscene
                float pulse = 0.35f + 0.25f * (float) Math.sin(ct / 120.0);
                // The bloom grows from 1.4x to 1.9x the cutscene size over the first 1600 ms.
                float gs = cs * (1.4f + 0.5f * LootBoxDraw.clamp01(ct / 1600.0f));
                LootBoxDraw.pfTintCentered(g, TEX_GLOW, cx, cy, gs, gs, 128, 128,
                        LootBoxDraw.withAlpha(rarity.color, pulse), 0);
                LootBoxCutscene.draw(g, rarity, cx, cy, cs, ct, false);
                return;
            }
        }

        // reveal phase
        long rt = t - reveal;
        // Rewards without a cutscene reach here directly at their reveal time, so both kinds share
        // the entry animation.
        float p = LootBoxDraw.clamp01(rt / 450.0f);          // 0 -> 1 entry
        float pop = LootBoxDraw.easeOutBack(p);              // overshoot pop
        if (!revealSound[i]) {
            revealSound[i] = true;
            if (big) {
                LootBoxDraw.sound(net.minecraft.class_3417.field_15195,
                        rarity == LootBoxRarity.MYTHICAL ? 1.15f : 1.0f, 1.0f);
            } else {
                // Pitch rises with the rarity id, for example id 2 gives 1.4 + 0.2 = 1.6.
                LootBoxDraw.sound(net.minecraft.class_3417.field_14709, 1.4f + 0.1f * rarity.id(), 0.6f);
            }
        }

        float itemScale = (cs >= 128 ? 4.0f : 3.0f) * pop;

        if (big) {
            // the final cutscene frame fades out over 300ms while the reveal glow blooms in
            float fade = 1.0f - LootBoxDraw.clamp01(rt / 300.0f);
            if (fade > 0f) LootBoxCutscene.draw(g, rarity, cx, cy, cs, 1599, false, fade);

            // spinning rays + expanding ring tinted with the rarity color
            float rays = cs * 2.4f * (0.6f + 0.4f * pop);
            // At rt/40 degrees the rays make one full turn every 14.4 s.
            float spin = (rt / 40.0f) % 360;
            LootBoxDraw.pfTintCentered(g, TEX_RAYS, cx, cy, rays, rays, 600, 600,
                    LootBoxDraw.withAlpha(rarity.color, 0.45f * pop), spin);

            // The ring grows from 0.6x to 2.2x the cutscene size over 700 ms while fading out, and
            // is skipped after that.
            float ringP = LootBoxDraw.clamp01(rt / 700.0f);
            if (ringP < 1f) {
                float rs = cs * (0.6f + 1.6f * LootBoxDraw.easeOutCubic(ringP));
                LootBoxDraw.pfTintCentered(g, TEX_RING, cx, cy, rs, rs, 256, 256,
                        LootBoxDraw.withAlpha(rarity.color, 0.8f * (1f - ringP)), 0);
            }
        }

        // steady aura under the item
        float glowA = big ? 0.55f : 0.35f;
        float glowS = cs * (big ? 1.7f : 1.3f) * (0.5f + 0.5f * pop);
        LootBoxDraw.pfTintCentered(g, TEX_GLOW, cx, cy, glowS, glowS, 128, 128,
                LootBoxDraw.withAlpha(rarity.color, glowA * pop), 0);

        // the item itself -- pops up, then a gentle independent idle bob
        float bob = (float) Math.sin((t + i * 300) / 260.0) * 1.5f * pop;
        // fall back to a "?" when there is no item to show
        var stack = won.stack();
        if (stack != null && !stack.method_7960()) {
            LootBoxDraw.itemWithCount(g, font, stack, cx, cy + bob, itemScale);
        } else {
            LootBoxDraw.tsC(g, font, "?", cx, cy - 6, 1.6f * pop, 0xFFA8ACD2, false, true);
        }

        // name (trimmed when too wide for the slot), then a pill with rarity and chance
        float ta = LootBoxDraw.clamp01((rt - 150) / 250.0f);
        if (ta > 0.05f) {
            int maxW = slotW(width, height) - 6;
            String plainName = won.name() == null ? "" : won.name().getString();
            // A name that fits is drawn as the component, keeping its styling; otherwise only its
            // plain text is trimmed to the slot width minus 6 px.
            if (LootBoxDraw.w(font, plainName, 0.62f) <= maxW) {
                LootBoxDraw.tsCompC(g, font, won.name(), cx, cy + (cs >= 128 ? 42 : 30), 0.62f,
                        LootBoxDraw.withAlpha(0xF2F4FF, ta), true, true);
            } else {
                LootBoxDraw.tsC(g, font, LootBoxDraw.trim(font, plainName, 0.62f, maxW), cx, cy + (cs >= 128 ? 42 : 30), 0.62f,
                        LootBoxDraw.withAlpha(0xF2F4FF, ta), true, true);
            }
            int py = cy + (cs >= 128 ? 54 : 41);
            // The shader color must be reset to opaque afterwards, or every later draw would
            // inherit the fade.
            g.method_51422(1f, 1f, 1f, ta);
            LootBoxDraw.part(g, TEX_PILL, cx - 22, py, 44, 10);
            g.method_51422(1f, 1f, 1f, 1f);
            // chance + rarity in rarity color on a pill.
            String chip = rarity.label.toUpperCase(Locale.ROOT) + "  " + fmtPct(won.chance());
            LootBoxDraw.tsC(g, font, chip, cx, py + 2, 0.5f,
                    LootBoxDraw.withAlpha(rarity.color & 0xFFFFFF, ta), false, false);
        }
    }

    private static String fmtPct(float chance) {
        // Values under 1 keep two decimals and others one, for example 0.5 gives "0.50%" and 12.34
        // gives "12.3%"; Locale.US keeps the decimal point fixed.
        return String.format(java.util.Locale.US, chance < 1f ? "%.2f%%" : "%.1f%%", chance);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, int width, int height) {
        if (dismissed) return false;
        // Other mouse buttons are consumed without doing anything.
        if (button != 0) return true;
        if (finished()) {
            // So an unfinished reveal needs two clicks: the first skips to the end, and the second
            // collects.
            dismissed = true;
            LootBoxDraw.sound(net.minecraft.class_3417.field_15015.comp_349());
        } else {
            // click to skip: jump straight to the end of the reveal
            skipToEnd();
        }
        return true;
    }

    /** Keyboard shortcut to skip / close the reveal. */
    public boolean keyPressed(int keyCode) {
        if (dismissed) return false;
        if (keyCode == 256 || keyCode == 32 || keyCode == 257) { // esc / space / enter
            if (finished()) dismissed = true; else skipToEnd();
            return true;
        }
        // Every other key is also reported as handled, so the overlay swallows input until
        // dismissed.
        return true;
    }

    /** Jump to the end of the reveal (all rewards static) without replaying sounds. */
    private void skipToEnd() {
        for (int i = 0; i < rarities.length; i++) {
            startSound[i] = true;
            revealSound[i] = true;
            ringSound[i] = 99;
        }
        // Moving the start back by totalMs makes elapsed() equal totalMs, so every slot draws in
        // its settled state and the button shows at once.
        startMs = class_156.method_658() - totalMs;
    }
}
