package com.ralverix.hubextend.client.slots;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.slots.SlotsRarity;
import com.ralverix.hubextend.slots.SlotsTiming;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * The reward card shown after a spin: three slots that reveal left to right with rarity-colored
 * particle bursts, then a collect button.
 *
 * <p>Looks are the artist's PNGs at their own sizes ({@link SlotsTex}); items and text are drawn
 * through {@link SlotsDraw}.</p>
 *
 * <p>Lifecycle is driven by {@link SlotsScreen}: {@link #open} loads the outcome and starts the popup
 * animation; {@link #tick} reveals slots at {@link SlotsTiming#REVEAL_AT}; {@link #render} draws it.</p>
 */
@Environment(EnvType.CLIENT)
public final class SlotsRewardPopup {
    // The artist's PNGs at their own pixel sizes (see SlotsTex).
    private static final SlotsTex TEX_CARD = SlotsTex.of("popup_card_empty", 1280, 832);
    private static final SlotsTex TEX_RAYS = SlotsTex.of("rays_disc", 600, 600);
    private static final SlotsTex TEX_RING = SlotsTex.of("ring_glow", 256, 256);
    private static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);
    private static final SlotsTex TEX_SHADOW = SlotsTex.of("shadow_soft", 128, 128);
    private static final SlotsTex[] PEDESTALS = {
        SlotsTex.of("pedestal_common", 380, 380), SlotsTex.of("pedestal_uncommon", 380, 380),
        SlotsTex.of("pedestal_rare", 380, 380), SlotsTex.of("pedestal_epic", 380, 380),
        SlotsTex.of("pedestal_legendary", 380, 380), SlotsTex.of("pedestal_mythic", 380, 380),
    };
    private static final SlotsTex[] CHIPS = {
        SlotsTex.of("chip_common", 351, 84), SlotsTex.of("chip_uncommon", 438, 84),
        SlotsTex.of("chip_rare", 252, 84), SlotsTex.of("chip_epic", 237, 84),
        SlotsTex.of("chip_legendary", 453, 84), SlotsTex.of("chip_mythical", 402, 84),
    };
    private static final int GOLD = 0xFFF5C842;
    private static final int LIMITED = 0xFFFF9A3C;
    private static final int MUTED = 0xFF8E93C4;

    /** Particle sprites used by the reveal bursts. */
    private static final SlotsTex[] PARTICLES = {
        SlotsTex.of("particles/particle_gold_dot", 56, 56),
        SlotsTex.of("particles/particle_cream_square", 56, 56),
        SlotsTex.of("particles/particle_pink_dot", 56, 56),
        SlotsTex.of("particles/particle_lime_square", 56, 56),
    };

    /** Number of reward slots a spin always reveals. */
    public static final int SLOTS = 3;

    private static final float W = 292, H = 190;          // card size (artboard px)
    private static final float X = 24, Y = 21;            // card top-left

    /** Switches every popup texture to smooth filtering. */
    public static void smoothAll() {
        TEX_CARD.smooth();
        TEX_RAYS.smooth();
        TEX_RING.smooth();
        TEX_GLOW.smooth();
        TEX_SHADOW.smooth();
        for (SlotsTex t : PEDESTALS) t.smooth();
        for (SlotsTex t : CHIPS) t.smooth();
        for (SlotsTex t : PARTICLES) t.smooth();
    }

    // Slot art geometry (artboard px).
    /** Slot circle centers. */
    private static final float[] SLOT_CX = {90.5f, 169.9f, 249.3f};
    private static final float SLOT_CY = 94.4f;
    private static final float CIRCLE_D = 66.4f;   // outer rarity ring diameter
    private static final float PEDESTAL_D = 76.0f; // rarity pedestal diameter
    private static final float COL_W = 76.0f;      // max width of a slot's name
    private static final float NAME_Y = 130.0f;    // reward title position
    private static final float CHIP_CY = 143.0f;   // rarity chip center
    private static final float CHIP_H = 11.0f;     // target rarity chip height
    private static final float COLLECT_X = 36.8f;  // collect button top-left
    private static final float COLLECT_Y = 169;
    private static final float COLLECT_W = 266, COLLECT_H = 27;
    private static final float ENTER_MS = 420, EXIT_MS = 220, RING_MS = 780;

    private boolean open = false, closing = false;
    private long startMs = 0L, closeMs = 0L;
    /**
     * These arrays are sized by SLOTS, but bursts, allRevealed, SLOT_CX and REVEAL_AT each assume
     * exactly three slots.
     */
    private final SlotsScreen.Symbol[] rewards = new SlotsScreen.Symbol[SLOTS];
    private final class_1799[] stacks = new class_1799[SLOTS];
    private final float[] percents = new float[SLOTS];
    private final boolean[] revealed = new boolean[SLOTS];
    /** Per-slot confetti bursts. */
    private final SlotsParticles[] bursts = {new SlotsParticles(), new SlotsParticles(), new SlotsParticles()};
    private IntConsumer onReveal = i -> {};

    public boolean isOpen() { return open; }

    /** True once every slot has popped in (the collect button is only live then). */
    public boolean allRevealed() { return revealed[0] && revealed[1] && revealed[2]; }

    /**
     * Open the popup for a spin outcome. Each slot pops in after {@link SlotsTiming#REVEAL_AT} ms.
     * {@code onReveal(slot)} fires the instant each slot pops in.
     */
    public void open(SlotsScreen.Symbol[] syms, class_1799[] itemStacks, float[] chancePercents, long now,
                     IntConsumer onReveal) {
        this.open = true;
        this.closing = false;
        this.startMs = now;
        this.closeMs = 0L;
        // A null callback becomes a no-op so tick can call it unconditionally.
        this.onReveal = onReveal == null ? i -> {} : onReveal;
        for (int i = 0; i < SLOTS; i++) {
            // Missing or short input arrays pad each slot with a null symbol, an empty stack and a
            // 0 % chance.
            rewards[i] = syms != null && i < syms.length ? syms[i] : null;
            stacks[i] = itemStacks != null && i < itemStacks.length && itemStacks[i] != null
                ? itemStacks[i] : class_1799.field_8037;
            percents[i] = chancePercents != null && i < chancePercents.length ? chancePercents[i] : 0f;
            revealed[i] = false;
            bursts[i].clear();
        }
    }

    /** Begin the dismiss animation. */
    public void close(long now) {
        // Repeat calls while already dismissing do not restart the exit animation.
        if (!open || closing) return;
        closing = true;
        closeMs = now;
    }

    /** Advance the reveal + particles. {@code dtMs} is the frame delta, {@code now} the clock (ms). */
    public void tick(float dtMs, long now) {
        if (!open) return;
        long t = now - startMs;
        for (int i = 0; i < SLOTS; i++) {
            // A slot flips to revealed exactly once per open. If one frame jumps past several
            // REVEAL_AT times, those slots all reveal in the same tick and onReveal fires for
            // each, in slot order.
            if (!revealed[i] && t >= SlotsTiming.REVEAL_AT[i]) {
                revealed[i] = true;
                // The seed comes from the open time plus a per-slot offset, so each slot gets a
                // different burst pattern and reopening at a new time changes all three.
                bursts[i].burst(SLOT_CX[i], SLOT_CY, startMs + i * 7919L);
                onReveal.accept(i);
            }
            // Bursts are ticked even before their slot reveals. open() clears them, so there is
            // nothing to advance until burst() seeds one.
            bursts[i].tick(dtMs);
        }
        // After EXIT_MS the popup shuts fully, so render and click stop reacting until the next
        // open().
        if (closing && now - closeMs >= EXIT_MS) {
            open = false;
            closing = false;
            for (var b : bursts) b.clear();
        }
    }

    /**
     * Hit-test a click in artboard px. Clicks on the collect button or outside the card dismiss,
     * but only once every slot is revealed and not while the dismiss animation is playing.
     * Returns true if the click should dismiss.
     */
    public boolean click(float mx, float my) {
        // Clicks do nothing until all slots have popped and while the exit plays; this mirrors the
        // hover rule in confirmButton.
        if (!open || closing || !allRevealed()) return false;
        if (mx >= COLLECT_X && mx < COLLECT_X + COLLECT_W && my >= COLLECT_Y && my < COLLECT_Y + COLLECT_H) {
            return true;
        }
        // Click outside the card dismisses too.
        return !(mx >= X && mx < X + W && my >= Y && my < Y + H);
    }

    /** Render the popup (backdrop + card + slots + button). {@code mx,my} are artboard px for hovers. */
    public void render(class_332 g, class_327 font, long now, float mx, float my) {
        if (!open) return;
        long t = now - startMs;
        float in = SlotsDraw.clamp01(t / ENTER_MS);
        float out = closing ? SlotsDraw.clamp01((now - closeMs) / EXIT_MS) : 0f;
        // This fades in over 0.3 × ENTER_MS = 126 ms, faster than the 420 ms scale-in; at t = 63
        // ms master is 0.5. The exit fade multiplies it down to 0 at EXIT_MS.
        float master = SlotsDraw.clamp01(t / (0.3f * ENTER_MS)) * (1f - out);
        // Skips drawing when the popup is nearly invisible, such as the very first frame or the
        // end of the exit fade.
        if (master <= 0.005f) return;

        class_4587 root = g.method_51448();
        root.method_22903();
        root.method_46416(0f, 0f, 320f); // over the whole screen
        RenderSystem.enableBlend();

        // ---- backdrop dim ----
        int dim = (int) (158.1f * master);
        // dim peaks at 158 and sits in the alpha byte of a black color. The oversized rectangle
        // covers the screen beyond the artboard at any scale.
        g.method_25294(-2000, -2000, 2340, 2232, dim << 24);

        // ---- popup spring scale (two-segment overshoot: 0.5→1.05→1) ----
        float sc, ty;
        // The two segments meet at in = 0.6 with sc = 1.05 and ty = -2.2, so the overshoot has no
        // jump. The second segment settles at sc = 1 and ty = 0.
        if (in < 0.6f) {
            float p = in / 0.6f, e = p * (2f - p);
            sc = 0.5f + 0.55f * e;
            ty = 22f - 24.2f * e;
        } else {
            float p = (in - 0.6f) / 0.4f, e = SlotsDraw.easeInOut(p);
            sc = 1.05f - 0.05f * e;
            ty = -2.2f + 2.2f * e;
        }
        // Dismissing shrinks the panel to 0.88 of its size and drops it 6 px while it fades.
        if (closing) { sc *= 1f - 0.12f * SlotsDraw.easeOutCubic(out); ty += 6f * SlotsDraw.easeOutCubic(out); }

        // Scale the panel around the card center (pop in/out).
        float cx = X + W / 2f, cy = Y + H / 2f;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translate, scale, then translate back scales around the card center instead of the
        // artboard origin. ty is applied outside the scale so it moves the card in unscaled px.
        pose.method_46416(cx, cy + ty, 0f);
        pose.method_22905(sc, sc, 1f);
        pose.method_46416(-cx, -cy, 0f);

        int bestColor = bestColor();
        // soft drop shadow
        TEX_SHADOW.draw9(g, X - 8, Y + 6, W + 16, H + 12, 34, 14, SlotsDraw.withAlpha(0xFF000000, 0.45f * master));
        // rarity aura behind the card
        TEX_GLOW.drawCentered(g, X + W / 2f, Y + H / 2f, W * 1.35f, H * 1.5f, SlotsDraw.withAlpha(bestColor, 0.16f * master));

        // the card itself: background and frame only; slots and button glow are drawn on top.
        TEX_CARD.draw(g, X, Y, W, H, SlotsDraw.withAlpha(0xFFFFFFFF, master));

        // ---- three reward slots ----
        for (int i = 0; i < SLOTS; i++) renderSlot(g, font, i, t, master);

        confirmButton(g, font, mx, my, master);

        // Popped before the confetti, so bursts draw in artboard px and are not scaled by the
        // panel.
        pose.method_22909();

        // ---- confetti on top, unscaled by the panel ----
        for (var b : bursts) b.render(g, PARTICLES, master);
        root.method_22909();
    }

    /**
     * The collect button's glow: a dim plate while slots are still hidden, a soft white glow on hover.
     * Coordinates are artboard px.
     */
    private void confirmButton(class_332 g, class_327 font, float mx, float my, float master) {
        float bx = COLLECT_X, by = COLLECT_Y, bw = COLLECT_W, bh = COLLECT_H;
        boolean ready = allRevealed();
        boolean hot = ready && !closing && mx >= bx && mx < bx + bw && my >= by && my < by + bh;

        if (!ready) {
            // still waiting on slots: a quiet dim plate — reads as "not yet".
            TEX_GLOW.drawCentered(g, bx + bw / 2f, by + bh / 2f, bw * 1.05f, bh * 2.2f,
                SlotsDraw.withAlpha(0xFF0B0F26, 0.45f * master));
            return;
        }

        if (hot) TEX_GLOW.drawCentered(g, bx + bw / 2f, by + bh / 2f, bw * 0.95f, bh * 2.4f,
            SlotsDraw.withAlpha(0xFFFFFFFF, 0.20f * master));
    }

    private void renderSlot(class_332 g, class_327 font, int i, long t, float master) {
        long at = SlotsTiming.REVEAL_AT[i];
        if (t < at) return; // still hidden
        SlotsScreen.Symbol s = rewards[i];
        SlotsRarity rarity = s == null ? SlotsRarity.COMMON : s.rarity();
        int color = rarity.color();

        // The pop lasts 550 ms. At p = 0.62 the slot reaches 1.12 scale with no rise, then eases
        // back to 1.0. Alpha fades in over the first 0.22 × 550 = 121 ms.
        float p = SlotsDraw.clamp01((t - at) / 550f);
        float sc, rise;
        if (p < 0.62f) {
            float q = p / 0.62f, e = q * (2f - q);
            sc = 0.15f + 0.97f * e;   // 0.15 → 1.12
            rise = 14f - 14f * e;
        } else {
            float e = SlotsDraw.easeInOut((p - 0.62f) / 0.38f);
            sc = 1.12f - 0.12f * e;
            rise = 0f;
        }
        float a = master * SlotsDraw.clamp01(p / 0.22f);

        float ccx = SLOT_CX[i], ccy = SLOT_CY + rise;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(ccx, ccy, 0f);
        pose.method_22905(sc, sc, 1f);
        pose.method_46416(-ccx, -ccy, 0f);

        pedestalOf(rarity).drawCentered(g, ccx, ccy, PEDESTAL_D, PEDESTAL_D, SlotsDraw.withAlpha(0xFFFFFFFF, a));
        // slowly-turning burst rays + a warm inner glow behind the item
        float spin = (t - at) * 0.024f + i * 37f;
        TEX_RAYS.drawRotated(g, ccx, ccy, CIRCLE_D * 0.92f, CIRCLE_D * 0.92f, spin,
            SlotsDraw.withAlpha(color, 0.55f * a));
        TEX_GLOW.drawCentered(g, ccx, ccy, CIRCLE_D * 0.88f, CIRCLE_D * 0.88f,
            SlotsDraw.withAlpha(color, 0.35f * a));
        // gentle idle bob
        float bob = (float) Math.sin((t - at) / 420.0) * 1.4f;
        SlotsDraw.itemWithCount(g, font, stacks[i], ccx, ccy + bob, 3.1f);
        pose.method_22909();

        // an expanding reveal ring just after the pop-in
        float rp = (t - at) / RING_MS;
        if (rp < 1f) {
            float size = CIRCLE_D * (0.20f + 1.65f * SlotsDraw.easeOutCubic(rp));
            float ra = (1f - rp) * (1f - rp) * 0.9f * master;
            TEX_RING.drawCentered(g, SLOT_CX[i], SLOT_CY, size, size, SlotsDraw.withAlpha(color, ra));
        }

        // name (centered, shrunk to fit the column width)
        class_2561 name = s == null ? class_2561.method_43470("Reward") : s.label();
        float ns = 0.60f;
        float wpx = SlotsDraw.width(font, name, ns);
        // Names wider than the column get their scale cut in proportion. For example, 95 px at
        // 0.60 becomes 0.60 × 76 / 95 = 0.48.
        if (wpx > COL_W) ns *= COL_W / wpx;
        SlotsDraw.textCentered(g, font, name, SLOT_CX[i], NAME_Y, ns, SlotsDraw.withAlpha(0xFFFFFFFF, a), true, true);

        // rarity chip + chance/limited line
        SlotsTex chip = chipOf(rarity);
        // The chip keeps its PNG aspect ratio: chip_common gives 11 × 351 / 84 ≈ 46 px wide.
        float chipW = CHIP_H * chip.w / chip.h;
        chip.drawCentered(g, SLOT_CX[i], CHIP_CY, chipW, CHIP_H, SlotsDraw.withAlpha(0xFFFFFFFF, a));
        // A limited reward shows its stock instead of the chance line; the chance line also needs
        // a percent above 0.
        if (s != null && s.limited()) {
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel("LIMITED EDITION"), SLOT_CX[i], 151.5f, 0.46f,
                SlotsDraw.withAlpha(LIMITED, 0.95f * a), false, true);
            // remaining is clamped so the line never shows a negative count.
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel(Math.max(0, s.remaining()) + " of " + s.limit() + " left"), SLOT_CX[i], 159.5f, 0.44f,
                SlotsDraw.withAlpha(MUTED, 0.90f * a), false, false);
        } else if (percents[i] > 0f) {
            String pct = SlotsDraw.percent(percents[i]);
            SlotsDraw.textCentered(g, font, SlotsDraw.pixel(pct), SLOT_CX[i], 151.5f, 0.50f,
                SlotsDraw.withAlpha(color, 0.90f * a), false, false);
        }
    }

    /** Color of the best (rarest) reward among the three — drives the card aura. */
    private int bestColor() {
        int best = -1;
        for (SlotsScreen.Symbol s : rewards) {
            if (s != null && s.rarity().ordinal() > best) best = s.rarity().ordinal();
        }
        // With no rewards at all the aura falls back to GOLD.
        return best < 0 ? GOLD : SlotsRarity.byOrdinal(best).color();
    }

    private static SlotsTex pedestalOf(SlotsRarity r) {
        // The ordinal is clamped so a rarity beyond the table reuses the last pedestal instead of
        // throwing.
        return PEDESTALS[Math.max(0, Math.min(PEDESTALS.length - 1, r.ordinal()))];
    }

    private static SlotsTex chipOf(SlotsRarity r) {
        return CHIPS[Math.max(0, Math.min(CHIPS.length - 1, r.ordinal()))];
    }
}
