/*
 * Holds the open, closing and closed state of a paged rewards overlay and draws it over the slots
 * screen. The owner calls open with the symbol list, a win chance and a per-index stack lookup. It
 * then calls tick each frame, which ends a close once the exit time has passed and records the
 * clock used for the limited pulse. render draws from the shared page and symbols, and click and
 * scrolled change the page or report when the panel should close. The static smoothAll switches
 * the four shared textures to linear filtering.
 */
package com.ralverix.hubextend.client.slots;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.slots.SlotsRarity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Rewards overlay for the slots machine: a paged panel listing every possible
 * reward with its icon, name, rarity/limited line and chance.
 *
 * <p>2×4 rows per page, arrows on the panel bottom edge, animated open and close.
 * Limited and sold-out rewards get their own line and frame.
 */
@Environment(EnvType.CLIENT)
public final class SlotsRewardsList {

	/**
	 * Static because the four textures are shared by every instance.
	 */
	public static void smoothAll() {
		TEX_ROW.smooth();
		TEX_FRAME.smooth();
		TEX_GLOW.smooth();
		TEX_SHADOW.smooth();
	}

	private static final SlotsTex TEX_ROW    = SlotsTex.of("panel_round", 96, 96);
	private static final SlotsTex TEX_FRAME  = SlotsTex.of("cell_glow", 96, 96);
	private static final SlotsTex TEX_GLOW   = SlotsTex.of("glow_soft", 128, 128);
	private static final SlotsTex TEX_SHADOW = SlotsTex.of("shadow_soft", 128, 128);

	// ---- panel layout ----
	private static final float W = 264, H = 188;
	/**
	 * Centres the panel horizontally in a 340-wide area.
	 */
	private static final float X = (SlotsScreen.DW - W) / 2f; // 38
	/**
	 * Vertical counterpart of X, using the same centring.
	 */
	private static final float Y = (SlotsScreen.DH - H) / 2f; // 22

	private static final float ROW_W = 120f;
	private static final float ROW_H = 30f;
	/**
	 * The step is 2 more than the row height, leaving a 2 px gap; likewise 11 + 120 = 131 leaves 2
	 * px before the second column at 133.
	 */
	private static final float ROW_STEP = 32f;
	private static final float COL_X0 = 11f;
	private static final float COL_X1 = 133f;
	private static final float ROWS_Y = 36f;
	private static final int VISIBLE_ROWS = 4;
	private static final int COLS = 2;
	/**
	 * 4 rows × 2 columns = 8 rewards per page.
	 */
	private static final int PER_PAGE = VISIBLE_ROWS * COLS;

	private static final float ARROW_W = 16f;
	private static final float ARROW_H = 14f;
	/**
	 * These are absolute coordinates, not offsets from Y; the hit band runs from ARROW_Y - 3 = 189
	 * to 206.
	 */
	private static final float ARROW_Y = 189f + 3f;
	private static final float PREV_X  = 118f;
	private static final float NEXT_X  = 206f;

	private static final float CLOSE_S = 13f;
	private static final float CLOSE_X = 285f;
	private static final float CLOSE_Y = Y + 4f;

	/**
	 * EXIT_MS drives both the fade-out in render and the final state change in tick, so the fade
	 * ends just as open is cleared.
	 */
	private static final float ENTER_MS = 320f;
	private static final float EXIT_MS = 180f;

	private static final int CARD_BG     = 0xFF232A5E;
	private static final int CARD_EDGE   = 0xFF3E4894;
	private static final int ROW_BG      = 0xFF1A2049;
	private static final int WHITE       = 0xFFF2F1FA;
	private static final int MUTED       = 0xFF8E93C4;
	private static final int GOLD        = 0xFFF5C842;
	private static final int LIMITED     = 0xFFFF9A3C;

	private boolean open = false;
	/**
	 * open and closing both true means the exit animation is running; open false means nothing is
	 * drawn or handled.
	 */
	private boolean closing = false;
	private long startMs = 0L;
	private long closeMs = 0L;

	private int page = 0;
	private java.util.List<SlotsScreen.Symbol> symbols = java.util.List.of();
	private float winChance = 1f;
	private java.util.function.IntFunction<class_1799> stacks = i -> class_1799.field_8037;

	public boolean isOpen() { return open; }

	public void open(java.util.List<SlotsScreen.Symbol> symbols, float winChance,
						 java.util.function.IntFunction<class_1799> stacks, long now) {
		// A null list becomes empty, so pages() returns 1 and no rows are drawn.
		this.symbols = symbols == null ? java.util.List.of() : symbols;
		// A non-positive win chance is replaced by 1, so the shown percentages become the plain
		// weight shares.
		this.winChance = winChance <= 0f ? 1f : winChance;
		this.stacks = stacks;
		this.open = true;
		this.closing = false;
		this.startMs = now;
		this.closeMs = 0L;
		// Reopening restarts the enter animation on the first page, and clearing closing cancels
		// any close in progress.
		this.page = 0;
	}

	/**
	 * Last time passed to tick; drawRow reads it for the limited pulse because it is not given the
	 * current time.
	 */
	private long clock = 0L;

	public void close(long now) {
		// Repeat calls are ignored so closeMs keeps the first close time.
		if (!open || closing) return;
		closing = true;
		closeMs = now;
	}

	public void tick(long now) {
		clock = now;
		if (open && closing) {
			// Without tick the panel stays open, although render still stops drawing once master
			// fades below 0.005.
			if (now - closeMs >= EXIT_MS) {
				open = false;
				closing = false;
			}
		}
	}

	public int pages() {
		// Ceiling division with a floor of one page: 9 symbols give (9 + 7) / 8 = 2 pages, and 0
		// symbols give 1 page.
		return Math.max(1, (symbols.size() + PER_PAGE - 1) / PER_PAGE);
	}

	private int lastPage() { return pages() - 1; }

	private void goTo(int target) {
		page = Math.max(0, Math.min(lastPage(), target));
	}

	public boolean scrolled(double dy) {
		if (!open || closing) return false;
		// A negative dy advances a page. The page is clamped, and the scroll is reported as
		// handled even at either end.
		goTo(page + (dy < 0 ? 1 : -1));
		return true;
	}

	/** @return true when the click should close the panel (close button or outside the panel) */
	public boolean click(float mx, float my) {
		if (!open || closing) return false;
		// The close button is tested first, so it closes the panel even though it lies inside the
		// panel bounds.
		if (mx >= CLOSE_X && mx < CLOSE_X + CLOSE_S && my >= CLOSE_Y && my < CLOSE_Y + CLOSE_S) return true;
		if (my >= ARROW_Y - 3f && my < ARROW_Y + ARROW_H) {
			// A disabled arrow falls through to the bounds test and returns false, so the panel
			// stays open.
			if (page > 0 && mx >= PREV_X && mx < PREV_X + ARROW_W) { goTo(page - 1); return false; }
			if (page < lastPage() && mx >= NEXT_X && mx < NEXT_X + ARROW_W) { goTo(page + 1); return false; }
		}
		// Reports true only for clicks outside the unscaled panel rectangle.
		return !(mx >= X && mx < X + W && my >= Y && my < Y + H);
	}

	// ---- render ----

	public void render(class_332 graphics, class_327 font, long now, float mx, float my) {
		if (!open) return;

		long t = now - startMs;
		float in = SlotsDraw.clamp01(t / ENTER_MS);
		float out = closing ? SlotsDraw.clamp01((now - closeMs) / EXIT_MS) : 0f;
		// The alpha fades in over 112 ms, faster than the 320 ms motion, and is multiplied by 1 -
		// out while closing. For example, t = 56 gives 0.5.
		float master = SlotsDraw.clamp01(t / 112f) * (1f - out);
		if (master <= 0.005f) return;

		class_4587 root = graphics.method_51448();
		root.method_22903();
		root.method_46416(0f, 0f, 320f);
		RenderSystem.enableBlend();
		// Only the alpha bits are set, so this is a black dim of up to 153/255 opacity covering
		// far past the panel.
		graphics.method_25294(-2000, -2000, 2340, 2232, ((int) (153f * master) << 24));

		float scale; float ty;
		// Ease-out growth and rise over the first 62% of entry, overshooting to scale 1.03 and ty
		// -2, then easing back to 1 and 0. At q = 0.5, e = 0.75, which gives scale 0.9275 and ty
		// 3.
		if (in < 0.62f) {
			float q = in / 0.62f; float e = q * (2f - q);
			scale = 0.62f + 0.41f * e; ty = 18f - 20f * e;
		} else {
			float e = SlotsDraw.easeInOut((in - 0.62f) / 0.38f);
			scale = 1.03f - 0.03f * e; ty = -2f + 2f * e;
		}
		if (closing) {
			// While closing, the panel shrinks by up to 10% and sinks by up to 5 px.
			scale *= 1f - 0.10f * SlotsDraw.easeOutCubic(out);
			ty += 5f * SlotsDraw.easeOutCubic(out);
		}

		class_4587 pose = graphics.method_51448();
		pose.method_22903();
		float cx = X + W / 2f, cy = Y + H / 2f;
		// The translate, scale and translate-back steps keep the scaling centred on the panel
		// middle.
		pose.method_46416(cx, cy + ty, 0f);
		pose.method_22905(scale, scale, 1f);
		pose.method_46416(-cx, -cy, 0f);

		TEX_SHADOW.draw9(graphics, X - 8f, Y + 6f, W + 16f, H + 12f, 34, 14f, SlotsDraw.withAlpha(0xFF000000, 0.45f * master));
		TEX_ROW.draw9(graphics, X, Y, W, H, 30, 9f, SlotsDraw.withAlpha(CARD_BG, master));
		TEX_FRAME.draw9(graphics, X, Y, W, H, 30, 9f, SlotsDraw.withAlpha(CARD_EDGE, 0.85f * master));

		SlotsDraw.textCentered(graphics, font, SlotsDraw.pixel("REWARDS"), cx, Y + 9f, 1.00f, SlotsDraw.withAlpha(GOLD, master), false, true);

		// each symbol's share of the total weight; equal shares when no weights are set
		float totalChance = 0f;
		// Negative chances count as zero weight.
		for (SlotsScreen.Symbol s : symbols) totalChance += Math.max(0f, s.chance());
		boolean uniform = totalChance <= 0f;
		// When every weight is zero or negative the display falls back to equal shares; drawRow
		// then divides by the symbol count instead.
		if (uniform) totalChance = Math.max(1, symbols.size());

		goTo(page);
		int first = page * PER_PAGE;
		for (int i = 0; i < PER_PAGE; i++) {
			int idx = first + i;
			// A partly filled last page stops early.
			if (idx >= symbols.size()) break;
			float rx = X + (i % COLS == 0 ? COL_X0 : COL_X1);
			// Slots fill left to right, then top to bottom: i = 5 is column 1 at X + 133, row 2 at
			// Y + 36 + 64.
			float ry = Y + ROWS_Y + (i / COLS) * ROW_STEP;
			drawRow(graphics, font, symbols.get(idx), rx, ry, totalChance, uniform, master, mx, my);
		}

		// Arrows and the page counter appear only when there is more than one page.
		if (pages() > 1) {
			boolean prevOn = page > 0;
			boolean nextOn = page < lastPage();
			boolean prevHover = prevOn && mx >= PREV_X && mx < PREV_X + ARROW_W && my >= ARROW_Y - 3f && my < ARROW_Y + ARROW_H;
			boolean nextHover = nextOn && mx >= NEXT_X && mx < NEXT_X + ARROW_W && my >= ARROW_Y - 3f && my < ARROW_Y + ARROW_H;
			arrow(graphics, font, "<", PREV_X, prevOn, prevHover, master);
			arrow(graphics, font, ">", NEXT_X, nextOn, nextHover, master);
			SlotsDraw.textCentered(graphics, font, SlotsDraw.pixel((page + 1) + "/" + pages()),
				cx, ARROW_Y + 1f, 0.72f, SlotsDraw.withAlpha(GOLD, master), false, true);
		}

		boolean closeHover = mx >= CLOSE_X && mx < CLOSE_X + CLOSE_S && my >= CLOSE_Y && my < CLOSE_Y + CLOSE_S;
		if (closeHover) TEX_GLOW.drawCentered(graphics, CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f, 20f, 20f, SlotsDraw.withAlpha(0xFFFFFFFF, 0.25f * master));
		SlotsDraw.textCentered(graphics, font, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f - 3f, 0.62f, SlotsDraw.withAlpha(closeHover ? WHITE : MUTED, master), true, false);

		// Pops in reverse order of the pushes.
		pose.method_22909();
		root.method_22909();
	}

	private void drawRow(class_332 graphics, class_327 font, SlotsScreen.Symbol s,
						 float rx, float ry, float totalChance, boolean uniform,
						 float master, float mx, float my) {
		SlotsRarity rarity = s.rarity();
		boolean hover = mx >= rx && mx < rx + ROW_W && my >= ry && my < ry + ROW_H;
		boolean out = s.soldOut();
		// Sold-out rows dim the glow and name to 45%.
		float dim = out ? 0.45f : 1f;

		TEX_ROW.draw9(graphics, rx, ry, ROW_W, ROW_H, 30, 8f, SlotsDraw.withAlpha(ROW_BG, (hover ? 1f : 0.85f) * master));
		TEX_FRAME.draw9(graphics, rx, ry, ROW_W, ROW_H, 30, 8f,
			SlotsDraw.withAlpha(out ? MUTED : rarity.color(), (hover ? 0.55f : 0.28f) * master));
		if (s.limited() && !out) {
			// The alpha swings between 0.10 and 0.60, with a period of about 2π × 140 ≈ 880 ms.
			float pulse = 0.35f + 0.25f * (float) Math.sin(clock / 140f);
			TEX_FRAME.draw9(graphics, rx - 1f, ry - 1f, ROW_W + 2f, ROW_H + 2f, 30, 8f,
				SlotsDraw.withAlpha(LIMITED, pulse * master));
		}

		// item model over a rarity-tinted glow
		float icx = rx + 17f, icy = ry + 15f;
		TEX_GLOW.drawCentered(graphics, icx, icy, 30f, 30f, SlotsDraw.withAlpha(rarity.color(), 0.30f * dim * master));
		// Finds the symbol's list position to ask the stack lookup for its item.
		SlotsDraw.item(graphics, stacks.apply(indexOf(s)), icx, icy, 1.6f);

		// name, shrunk to fit its column so it never runs into the chance
		float textW = 58f;
		drawFitted(graphics, font, s.label(), rx + 32f, ry + 5f, 0.58f, textW, SlotsDraw.withAlpha(WHITE, dim * master), true);
		String line2 = rarity.label();
		int line2Color = rarity.color();
		// Sold out takes precedence over limited.
		if (out) {
			line2 = "SOLD OUT";
			line2Color = MUTED;
		} else if (s.limited()) {
			line2 = "LIMITED " + s.remaining() + "/" + s.limit();
			line2Color = LIMITED;
		}
		SlotsDraw.text(graphics, font, SlotsDraw.pixel(line2), rx + 32f, ry + 17f, 0.50f, SlotsDraw.withAlpha(line2Color, master), false, false);

		// The win chance is multiplied by this symbol's share. With winChance 0.5 and weight 3 of
		// 12 this gives 12.5%; in uniform mode with 4 symbols it is 0.5 × 100 / 4 = 12.5%.
		float pct = uniform ? winChance * 100f / Math.max(1, symbols.size())
							 : winChance * Math.max(0f, s.chance()) / totalChance * 100f;
		SlotsDraw.textRight(graphics, font, SlotsDraw.percent(pct), rx + ROW_W - 7f, ry + 11f, 0.62f,
			SlotsDraw.withAlpha(out ? MUTED : GOLD, master), false, true);
	}

	/** Shrinks text to fit its column instead of letting it run into the chance. */
	private static void drawFitted(class_332 graphics, class_327 font, class_2561 text,
									   float x, float y, float scale, float maxWidth, int color, boolean bold) {
		if (text == null) return;
		float width = SlotsDraw.width(font, text, scale);
		// The scale is reduced in proportion to the overflow: width 80 at scale 0.58 with a 58 px
		// limit gives 0.58 × 58 / 80 ≈ 0.42.
		float used = width > maxWidth && width > 0f ? scale * (maxWidth / width) : scale;
		SlotsDraw.text(graphics, font, text, x, y, used, color, bold, false);
	}

	private static void arrow(class_332 graphics, class_327 font, String glyph,
								  float x, boolean enabled, boolean hover, float master) {
		if (hover) TEX_GLOW.drawCentered(graphics, x + ARROW_W / 2f, ARROW_Y + 5f, 26f, 22f,
			SlotsDraw.withAlpha(GOLD, 0.30f * master));
		// Disabled arrows draw muted at 35% alpha and never show the hover glow, since callers
		// pass hover only when enabled.
		int color = !enabled ? SlotsDraw.withAlpha(MUTED, 0.35f * master)
				: SlotsDraw.withAlpha(hover ? WHITE : GOLD, master);
		SlotsDraw.textCentered(graphics, font, SlotsDraw.pixel(glyph), x + ARROW_W / 2f,
			ARROW_Y + 1f, 0.80f, color, false, true);
	}

	private int indexOf(SlotsScreen.Symbol s) {
		// Matches by reference, and falls back to index 0 when the symbol is not found.
		for (int i = 0; i < symbols.size(); i++) if (symbols.get(i) == s) return i;
		return 0;
	}
}
