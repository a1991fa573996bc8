/*
 * Draws and drives a modal confirmation popup for one warp entry: a dimmed backdrop, a shell
 * texture that scales and slides in around its centre, the warp name and icon, a five-star rating
 * row, a metadata line and CANCEL/TELEPORT buttons. A caller opens it with an entry, advances it
 * each frame with tick, draws it with render and forwards clicks to mouseClicked, which returns an
 * Action. mouseClicked recomputes the same scale and slide from anim that render uses, so hit
 * tests match what is on screen. refresh swaps in newer data only when it describes the same warp
 * name.
 */
package com.ralverix.hubextend.client.playerwarps;

import com.ralverix.hubextend.packets.playerwarps.PlayerWarpsDataPacket;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public class WarpConfirmPopup {

    /**
     * Sizes are the native PNG sizes; the 800x638 shell is drawn at exactly half size, W by H.
     */
    static final WarpsTex TEX_SHELL = WarpsTex.of("popup_shell_empty", 800, 638);
    static final WarpsTex TEX_STAR_FULL = WarpsTex.of("star_full", 56, 56);
    static final WarpsTex TEX_STAR_EMPTY = WarpsTex.of("star_empty", 56, 56);
    /** Texturas a suavizar en smoothAll(). */
    static final WarpsTex[] ALL_TEX = { TEX_SHELL, TEX_STAR_FULL, TEX_STAR_EMPTY };

    public static final float W = 400;
    public static final float H = 319;
    /**
     * Centres the popup on an 860-wide canvas: (860 - 400) / 2 = 230. The layout constants below
     * are in unscaled popup-local space, measured from the shell's top-left.
     */
    public static final float X = (860 - W) / 2f;
    public static final float Y = 176f;
    private static final float BANNER_X = 80, BANNER_Y = 20, BANNER_W = 240, BANNER_H = 38;
    private static final float FRAME_X = 148, FRAME_Y = 76, FRAME_S = 104;
    private static final float STAR_S = 24, STAR_STEP = 30, STAR_Y = 182, STAR_X0 = 128;
    private static final float HINT_Y = 215;
    private static final float META_Y = 230;
    private static final float CANCEL_X = 20, BTN_Y = 245, CANCEL_W = 148, BTN_H = 50;
    private static final float TP_X = 174, TP_W = 208;

    /**
     * anim reaches 1 after 300 ms of ticks, the backdrop fades in over 150 ms counted from
     * openedAt, and the teleport sheen repeats every 1800 ms.
     */
    private static final float IN_MS = 300f;
    private static final float DIM_MS = 150f;
    private static final float SHEEN_PERIOD_MS = 1800f;

    private PlayerWarpsDataPacket.Entry warp;
    private boolean open;
    private float anim;
    private long openedAt;

    /**
     * previewRating is the user's own rating, shown in place of the average; hoverStar is the
     * hovered star from 1 to 5, or 0 when none is hovered.
     */
    private int previewRating;
    private boolean canRate;
    private int hoverStar;

    public void open(PlayerWarpsDataPacket.Entry entry, boolean canRate, long now) {
        this.warp = entry;
        this.canRate = canRate;
        // A null entry leaves previewRating at 0, and render and mouseClicked do nothing while
        // warp is null.
        this.previewRating = entry == null ? 0 : entry.myRating();
        this.open = true;
        this.anim = 0f;
        this.openedAt = now;
        this.hoverStar = 0;
    }

    public void close() {
        open = false;
        warp = null;
        anim = 0f;
    }

    public boolean isOpen() {
        return open;
    }

    public PlayerWarpsDataPacket.Entry warp() {
        return warp;
    }

    public void refresh(PlayerWarpsDataPacket.Entry fresh, boolean canRate) {
        // Data for a different warp is ignored, so the popup stays on the warp that was picked.
        if (!open || fresh == null || warp == null) return;
        if (!fresh.name().equals(warp.name())) return;
        this.warp = fresh;
        this.canRate = canRate;
        this.previewRating = fresh.myRating();
    }

    // ------------------------------------------------------------------
    // Animacion de apertura
    // ------------------------------------------------------------------

    public void tick(float dtMs) {
        if (!open) return;
        // A 16 ms frame adds 16 / 300, about 0.053, so the opening takes about 19 frames to
        // finish.
        anim = WarpsDraw.clamp01(anim + dtMs / IN_MS);
    }

    // ------------------------------------------------------------------
    // Render
    // ------------------------------------------------------------------

    public void render(class_332 g, class_327 font, long now, float mx, float my) {
        if (!open || warp == null) return;

        // The dim is driven by elapsed time, not by anim, so the backdrop fades even if tick is
        // not being called.
        float dimT = WarpsDraw.clamp01((now - openedAt) / DIM_MS);
        WarpsDraw.fill(g, 0, 0, 860, 700, WarpsDraw.withAlpha(0xB8080A18, dimT));

        // easeBack overshoots 1 near the end, so the shell briefly grows past full size and slide
        // turns slightly negative before settling at scale 1 and slide 0.
        float e = WarpsDraw.easeBack(anim);
        float shellScale = 0.6f + 0.4f * e;
        float slide = 26f * (1f - e);

        float pivotLX = W / 2f;
        float pivotLY = H / 2f;
        float pcx = X + W / 2f;
        float pcy = Y + H / 2f + slide;

        // Translate to the centre, scale, then translate back by half the size: this scales around
        // the popup centre, and everything drawn afterwards uses local coordinates 0..W by 0..H.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(pcx, pcy, 0f);
        pose.method_22905(shellScale, shellScale, 1f);
        pose.method_46416(-pivotLX, -pivotLY, 0f);

        int fade = WarpsDraw.white(anim);

        TEX_SHELL.draw(g, 0, 0, W, H, fade);

        String name = WarpsDraw.fit(font, warp.name(), BANNER_W - 24, 1.0f);
        WarpsDraw.centeredFlat(g, font, name, BANNER_X + BANNER_W / 2f, BANNER_Y + BANNER_H / 2f,
                1.0f, WarpsDraw.ON_GOLD);

        WarpsDraw.item(g, warp.icon(), FRAME_X + FRAME_S / 2f, FRAME_Y + FRAME_S / 2f, 3.0f);

        // Raises depth by 240 so the stars, text and buttons draw in front of earlier layers such
        // as the item icon.
        pose.method_22903();
        pose.method_46416(0f, 0f, 240f);
        renderStars(g, font, mx, my, shellScale, slide);
        renderMeta(g, font);
        renderButtons(g, font, now, mx, my, shellScale, slide);
        pose.method_22909();

        pose.method_22909();
    }

    private void renderStars(class_332 g, class_327 font, float mx, float my, float scale, float slide) {
        // Stars accept input only when rating is allowed and the warp is not the user's own.
        boolean interactive = canRate && !warp.mine();

        hoverStar = 0;
        if (interactive) {
            for (int i = 0; i < 5; i++) {
                if (hitStar(mx, my, i, scale, slide)) hoverStar = i + 1;
            }
        }

        // Priority is hover, then the user's own rating, then the rounded average; an average of
        // 3.6 gives 4 filled stars.
        int filled;
        if (hoverStar > 0) {
            filled = hoverStar;
        } else if (previewRating > 0) {
            filled = previewRating;
        } else {
            filled = Math.round(warp.rating());
        }

        for (int i = 0; i < 5; i++) {
            float sx = STAR_X0 + i * STAR_STEP;
            WarpsTex tex = (i < filled) ? TEX_STAR_FULL : TEX_STAR_EMPTY;
            float endSize = STAR_S;
            float endY = STAR_Y;
            if (interactive && hoverStar == i + 1) {
                endSize = STAR_S + 5f;
                endY -= 2.5f;
            }
            // A hovered star grows by 5 px and moves up 2.5 px; shifting x left by 2.5 px keeps it
            // centred on its slot.
            float ex = sx - (endSize - STAR_S) / 2f;
            tex.draw(g, ex, endY, endSize, endSize, WarpsDraw.white(anim));
        }

        String hint;
        int color;
        if (!interactive) {
            hint = warp.mine() ? "Your own warp" : "";
            color = WarpsDraw.DIMMER;
        } else if (hoverStar > 0) {
            hint = "Click to rate " + hoverStar + "/5";
            color = WarpsDraw.GOLD;
        } else if (previewRating > 0) {
            hint = "You rated this " + previewRating + "/5";
            color = WarpsDraw.DIM;
        } else {
            hint = "Click a star to rate";
            color = WarpsDraw.DIMMER;
        }
        WarpsDraw.centered(g, font, hint, W / 2f, HINT_Y, 0.75f, color);
    }

    private void renderMeta(class_332 g, class_327 font) {
        String votes = warp.ratingCount() == 1 ? "1 vote" : warp.ratingCount() + " votes";
        StringBuilder meta = new StringBuilder();
        // The §f and §7 codes switch the owner name to white and the rest back to grey; fit keeps
        // such codes intact when it truncates.
        meta.append("by §f").append(warp.owner()).append("§7");
        meta.append("  ·  ").append(pretty(warp.category()));
        meta.append("  ·  ").append(String.format(Locale.ROOT, "%.1f", warp.rating())).append("/5  ·  ").append(votes);
        if (!warp.server().isEmpty()) meta.append("  ·  ").append(warp.server());
        String line = WarpsDraw.fit(font, meta.toString(), W - 40f, 0.8f);
        WarpsDraw.centered(g, font, line, W / 2f, META_Y, 0.8f, WarpsDraw.DIM);
    }

    private void renderButtons(class_332 g, class_327 font, long now, float mx, float my, float scale, float slide) {
        boolean blocked = warp.blocked();

        WarpsDraw.centered(g, font, "CANCEL", CANCEL_X + CANCEL_W / 2f, BTN_Y + BTN_H / 2f, 1.0f,
                WarpsDraw.ON_NAVY);

        if (blocked) {
            // Covers the teleport button inset by 4 px on every side (174 + 4, 245 + 4, 208 - 8,
            // 50 - 8), and blocked warps get no sheen.
            WarpsDraw.fill(g, 178, 249, 200, 42, 0x99101426);
            WarpsDraw.centered(g, font, "BLOCKED", TP_X + TP_W / 2f, BTN_Y + BTN_H / 2f, 1.0f,
                    WarpsDraw.RED);
            return;
        }

        WarpsDraw.centered(g, font, "TELEPORT", TP_X + TP_W / 2f, BTN_Y + BTN_H / 2f, 1.0f,
                0xFF1C2B08);

        // The sheen starts only once the opening animation has fully finished.
        if (anim >= 1f) sheen(g, now);
    }

    private void sheen(class_332 g, long now) {
        // The band starts one band-width left of the button and moves 208 + 2 * 62.4 = 332.8 px
        // per period, so it enters and leaves completely; strips outside the button are skipped
        // and the rest are clipped 3 px inside its edges.
        float phase = (now % (long) SHEEN_PERIOD_MS) / SHEEN_PERIOD_MS;
        float band = 62.4f;
        float travel = TP_W + 2 * band;
        float head = TP_X - band + phase * travel;
        int strips = 14;
        float stripW = band / strips;
        for (int i = 0; i < strips; i++) {
            float sx = head + i * stripW;
            if (sx + stripW <= TP_X || sx >= TP_X + TP_W) continue;
            float d = i / (float) (strips - 1);
            // Alpha is a triangle peaking at 0.18 mid-band and 0 at both ends; strip 6 has d =
            // 6/13, about 0.46, so alpha is about 0.166.
            float a = (1f - Math.abs(d * 2f - 1f)) * 0.18f;
            float cx1 = Math.max(sx, TP_X + 3);
            float cx2 = Math.min(sx + stripW + 0.5f, TP_X + TP_W - 3);
            if (cx2 <= cx1) continue;
            WarpsDraw.fill(g, cx1, BTN_Y + 6, cx2 - cx1, BTN_H - 12, WarpsDraw.white(a));
        }
    }

    /**
     * Lower-cases, turns underscores into spaces and capitalises the first letter, so "MOB_FARM"
     * becomes "Mob farm".
     */
    private static String pretty(String category) {
        if (category == null || category.isEmpty()) return "";
        String s = category.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public enum Action {
        NONE,
        CONSUMED,
        CANCEL,
        TELEPORT
    }

    @Environment(EnvType.CLIENT)
    public interface RateCallback {
        void rate(String warpName, int rating);
    }

    public Action mouseClicked(float mx, float my, RateCallback onRate) {
        if (!open || warp == null) return Action.NONE;
        // Before anim reaches 0.55, clicks are swallowed so a click during the scale-in cannot
        // land on a button that is still moving.
        if (anim < 0.55f) return Action.CONSUMED;

        float scale = 0.6f + 0.4f * WarpsDraw.easeBack(anim);
        float slide = 26f * (1f - WarpsDraw.easeBack(anim));

        if (canRate && !warp.mine()) {
            for (int i = 0; i < 5; i++) {
                // A star click stores the rating locally at once and passes the warp name and a
                // value from 1 to 5 to the callback; a later refresh may replace it.
                if (hitStar(mx, my, i, scale, slide)) {
                    previewRating = i + 1;
                    if (onRate != null) onRate.rate(warp.name(), i + 1);
                    return Action.CONSUMED;
                }
            }
        }

        if (hit(mx, my, CANCEL_X, BTN_Y, CANCEL_W, BTN_H, scale, slide)) return Action.CANCEL;
        // On a blocked warp the teleport area falls through and, being inside the shell, ends as
        // CONSUMED.
        if (!warp.blocked() && hit(mx, my, TP_X, BTN_Y, TP_W, BTN_H, scale, slide)) return Action.TELEPORT;

        // A click anywhere outside the shell is treated as CANCEL.
        if (!hit(mx, my, 0, 0, W, H, scale, slide)) return Action.CANCEL;
        return Action.CONSUMED;
    }

    private boolean hitStar(float mx, float my, int index, float scale, float slide) {
        return hit(mx, my, STAR_X0 + index * STAR_STEP, STAR_Y, STAR_S, STAR_S, scale, slide);
    }

    /**
     * Inverts the render transform: subtract the centre, divide by scale, add half the size. At
     * scale 0.8 with slide 0, pcx is 430, so mx = 470 maps to 40 / 0.8 + 200 = 250.
     */
    private boolean hit(float mx, float my, float x, float y, float w, float h, float scale, float slide) {
        float pcx = X + W / 2f;
        float pcy = Y + H / 2f + slide;
        float lx = (mx - pcx) / scale + W / 2f;
        float ly = (my - pcy) / scale + H / 2f;
        return WarpsDraw.inRect(lx, ly, x, y, w, h);
    }

    /**
     * Applies linear filtering to the three popup textures listed in ALL_TEX.
     */
    public static void smoothAll() {
        for (WarpsTex t : ALL_TEX) t.smooth();
    }
}
