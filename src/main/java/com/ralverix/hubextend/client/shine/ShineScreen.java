/*
 * Runs a client-side menu that fuses party Pokemon of one species into a shiny result, as a
 * four-state machine: SELECT, WAIT, FUSING and REVEAL. Party data comes in through the constructor
 * or onOpenData, clicks build an ordered selection that ShineClient.sendFuse sends, and onResult
 * either rebuilds the grid or snapshots the picked models and starts the timed fusion scene, which
 * hands over to the reveal scene after 4800 ms. All drawing uses a fixed 1180x800 design space
 * that px, py and ui map to the window, and a shared shake offset moves drawing and hit-testing
 * together. Animation follows the clock read in each render call, while method_25393 ticks the
 * preview entities.
 */
package com.ralverix.hubextend.client.shine;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.client.utils.PokemonPreview;
import com.ralverix.hubextend.packets.shine.ShineOpenDataPacket;
import com.ralverix.hubextend.packets.shine.ShinePartyEntry;
import com.ralverix.hubextend.packets.shine.ShineResultPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * Shine fusion menu: pick party Pokemon of the same species, fuse them and
 * reveal the shiny result.
 *
 * Textures load from assets/hubextend/textures/gui/shine/&lt;name&gt;.png
 * (fuse frames under fuse/f00..f35, reveal frames under reveal/r00..r23).
 * Coordinates are design pixels inside a fixed 1180x800 frame; the whole frame
 * is scaled to the window. Sounds are hubextend:shine_select, shine_fuse,
 * shine_reveal and shine_claim.
 */
@Environment(EnvType.CLIENT)
public class ShineScreen extends class_437 {

    // =========================================================================
    //  FRAME & ART
    // =========================================================================
    private static class_2960 tex(String name) {
        // Builds an identifier in the hubextend namespace; for example tex("pill") points at
        // textures/gui/shine/pill.png.
        return class_2960.method_60655("hubextend", "textures/gui/shine/" + name + ".png");
    }
    private static final class_2960 TEX_PANEL     = tex("panel_shell");
    private static final class_2960 TEX_BANNER    = tex("title_banner");
    private static final class_2960 TEX_CARD      = tex("card_normal");
    private static final class_2960 TEX_CARD_SEL  = tex("card_selected");
    private static final class_2960 TEX_BADGE     = tex("badge_order");
    private static final class_2960 TEX_HUB       = tex("hub_button");
    private static final class_2960 TEX_RIBBON_OFF = tex("ribbon_off");
    private static final class_2960 TEX_PILL      = tex("pill");
    private static final class_2960 TEX_WEB       = tex("bg_web");

    // Texture dims.
    private static final int PANEL_TW = 1180, PANEL_TH = 800;
    private static final int BANNER_TW = 840, BANNER_TH = 160;
    /**
     * The texture files and their drawn sizes differ. The 400x316 card art, for example, is
     * stretched into a 216x171 design slot, because blit always maps the whole image onto the
     * given design rectangle.
     */
    private static final int CARD_TW = 400, CARD_TH = 316;
    private static final int BADGE_TW = 44, BADGE_TH = 44;
    private static final int HUB_TW = 424, HUB_TH = 484;
    private static final int RIBBON_TW = 400, RIBBON_TH = 100;
    private static final int PILL_TW = 312, PILL_TH = 80;
    private static final int WEB_TW = 800, WEB_TH = 800;

    // Ribbon source region inside the 424x484 hub art (texture px).
    private static final int RIB_U  = 14;
    /**
     * With RIB_U, RIB_UW and RIB_VH this picks out the 396x98 ribbon strip near the bottom of the
     * 424x484 hub texture; blitSub reuses that strip as the CLAIM button art in the reveal scene.
     */
    private static final int RIB_V  = 368;
    private static final int RIB_UW = 396;
    private static final int RIB_VH = 98;

    // =========================================================================
    //  SCENE FRAMES
    //  400x400 square frames, swapped by progress.
    // =========================================================================
    private static final int ANIM_TW = 400, ANIM_TH = 400;
    /**
     * The frame counts must match the file ranges built in the static block below: f00 to f35 and
     * r00 to r23.
     */
    private static final int FUSE_FRAMES = 36, REVEAL_FRAMES = 24;
    /**
     * Filled once in the static block; an index is only valid below the matching frame count.
     */
    private static final class_2960[] TEX_FUSE = new class_2960[FUSE_FRAMES];
    private static final class_2960[] TEX_REVEAL = new class_2960[REVEAL_FRAMES];
    static {
        // Locale.ROOT keeps the two-digit zero padding in plain ASCII digits whatever the default
        // locale, so frame 7 becomes fuse/f07.
        for (int i = 0; i < FUSE_FRAMES; i++)
            TEX_FUSE[i] = tex(String.format(Locale.ROOT, "fuse/f%02d", i));
        for (int i = 0; i < REVEAL_FRAMES; i++)
            TEX_REVEAL[i] = tex(String.format(Locale.ROOT, "reveal/r%02d", i));
    }

    // =========================================================================
    //  SOUND SLOTS (playback errors are swallowed in playUi)
    // =========================================================================
    private static class_3414 snd(String name) {
        // Sound ids are hubextend:shine_ plus the given suffix, so snd("fuse") refers to
        // hubextend:shine_fuse.
        return class_3414.method_47908(
                class_2960.method_60655("hubextend", "shine_" + name));
    }
    private static final class_3414 SND_SELECT = snd("select");
    private static final class_3414 SND_FUSE   = snd("fuse");
    private static final class_3414 SND_REVEAL = snd("reveal");
    private static final class_3414 SND_CLAIM  = snd("claim");

    /**
     * Design frame size. Every px/py coordinate in this class is in this 1180x800 space, and ui()
     * scales it to fit within 95% of the window on both axes.
     */
    private static final int P_W = 1180, P_H = 800;

    // Header/info.
    private static final float BANNER_X = 380f;
    /**
     * The banner's design rectangle. drawTitle shifts it by a drop of up to -70 px during the
     * intro.
     */
    private static final float BANNER_Y = 4f;
    private static final float BANNER_W = 420f;
    private static final float BANNER_H = 80f;
    // Text strip inside the banner (offset from its top, height).
    private static final float BANNER_STRIP_TOP = 24f, BANNER_STRIP_H = 56f;
    /**
     * Baseline of the subtitle prompt shown in SELECT, WAIT and FUSING.
     */
    private static final float SUB_Y = 100;

    // 2x3 grid card slots (design px).
    private static final float CARD_W = 216f, CARD_H = 171f;
    /**
     * There are only two column lefts and three row tops. Slot i uses column i % 2 and row i / 2,
     * so even slots sit on the left and odd slots on the right; slot 3, for example, is at (868,
     * 320).
     */
    private static final float[] COL_X = {96f, 868f};
    private static final float[] ROW_Y = {136f, 320f, 504f};

    // FUSE button, horizontally centered.
    private static final float HUB_S = 1.15f;
    private static final float HUB_W = 212 * HUB_S, HUB_H = 242 * HUB_S;
    /**
     * Centering gives HUB_X = 590 - 121.9 = 468.1 and HUB_Y = 296. The same rectangle is used to
     * draw the hub and to hit-test clicks on it.
     */
    private static final float HUB_X = P_W * 0.5f - HUB_W / 2f;
    private static final float HUB_Y = P_H * 0.37f;

    // Hub ribbon area (design px) and the count pill below it.
    private static final float RIB_X = 475f, RIB_Y = 505.3f, RIB_W = 227.7f, RIB_H = 56.35f;
    /**
     * The pill is centered: 492.5 + 195 / 2 = 590, the same x as ANIM_CX.
     */
    private static final float PILL_X = 492.5f, PILL_Y = 700, PILL_W = 195, PILL_H = 50;
    /**
     * The hint line sits 62 px below the pill's top, at design y 762.
     */
    private static final float HINT_Y = PILL_Y + 62;

    // Close button (top-right of the frame).
    private static final float CLOSE_X = P_W - 56, CLOSE_Y = 18, CLOSE_S = 34;

    // Fusion stage center (design px).
    private static final float ANIM_S = 1.4f;               // scene scale
    private static final float ANIM_CX = P_W * 0.5f;        // 590
    private static final float ANIM_CY = 415;
    // Scene art top-left.
    private static final float ANIM_FX = ANIM_CX - 200 * ANIM_S; // 310
    /**
     * Scene frames are drawn 400 * 1.4 = 560 px square, so they span x 310 to 870 and y 121 to 681
     * in design space.
     */
    private static final float ANIM_FY = 121f;

    // CLAIM button.
    private static final float CLAIM_W = 220, CLAIM_H = 55;
    /**
     * Centered at 590 - 110 = 480. The button is drawn and hit-tested with this same rectangle
     * once its fade-in has started.
     */
    private static final float CLAIM_X = P_W * 0.5f - CLAIM_W / 2f;
    private static final float CLAIM_Y = 664f;

    // ---- Palette ----------------------------------------------------------
    private static final int C_INK      = 0xFF2A0C0E;  // dark text
    private static final int C_INK_SOFT = 0xFF9A3A3A;
    private static final int C_RED      = 0xFFE2464A;
    private static final int C_RED_DIM  = 0xFF9E2B30;
    private static final int C_CREAM    = 0xFFF4EDE4;
    /**
     * Opaque ARGB colors; colorA replaces the alpha byte whenever text or effects fade.
     */
    private static final int C_GOLD     = 0xFFF6D06A;

    /**
     * All durations are milliseconds of the clock read by class_156.method_658. They are compared
     * against openedAt, waitStart, fuseStart and revealStart.
     */
    private static final long INTRO_MS = 620;     // eased menu assembly
    private static final float FUSE_FPS = 7.5f;
    /**
     * 36 frames at 7.5 fps. renderFusing maps elapsed time onto a frame index and switches to
     * REVEAL once this many ms have passed.
     */
    private static final long FUSE_MS = (long) (FUSE_FRAMES / FUSE_FPS * 1000); // 4800
    private static final float REVEAL_FPS = 12f;  // opening frames + idle loop
    /**
     * Ten opening frames at 12 fps, truncated to 833 ms; after that renderReveal loops frames 10
     * to 23.
     */
    private static final long REVEAL_OPEN_MS = (long) (10 / REVEAL_FPS * 1000);  // 833
    /**
     * How long WAIT waits for onResult before the render falls back to SELECT with a toast. The
     * check only runs while the screen is being drawn.
     */
    private static final long WAIT_TIMEOUT_MS = 8000;

    // Fuse frames (of 36) that trigger a shake burst, and their strength.
    private static final int[] SHAKE_FRAMES = {11, 13, 21, 28, 32};
    /**
     * Parallel to SHAKE_FRAMES by index; the last entry is the strongest hit and also gets the
     * larger flash in renderFusing. Frame 11 is reached at 11/36 of 4800 ms, about 1467 ms into
     * the scene.
     */
    private static final float[] SHAKE_POWER = {5f, 7f, 7f, 7f, 14f};

    // ---- State --------------------------------------------------------------
    private static final int ST_SELECT = 0, ST_WAIT = 1, ST_FUSING = 2, ST_REVEAL = 3;
    /**
     * Transitions: SELECT goes to WAIT when a fuse is sent, WAIT to FUSING on an accepted result,
     * FUSING to REVEAL after FUSE_MS, and REVEAL to SELECT on claim. A denial, a timeout, or
     * onOpenData arriving during WAIT returns to SELECT.
     */
    private int state = ST_SELECT;

    /**
     * Indexed by party slot 0-5 and rebuilt by applyParty. A slot is marked valid only when it is
     * also present.
     */
    private final boolean[] present = new boolean[6];
    private final boolean[] valid = new boolean[6];
    private final String[] species = new String[6];
    /**
     * onCardClick compares cleanName to decide whether two slots count as the same species;
     * species itself is only used to build the preview model.
     */
    private final String[] cleanName = new String[6];
    private final String[] name = new String[6];
    private final int[] level = new int[6];
    /**
     * Preview models; null for empty slots and whenever createEntity cannot build one.
     */
    private final PokemonEntity[] entity = new PokemonEntity[6];

    /**
     * Number of picks required; applyOpenData never lets it drop below 2.
     */
    private int needed = 3;
    private String infoTitle = "";
    private List<String> infoLines = List.of();

    /**
     * Slot indexes in pick order, at most needed long. A slot's position plus one is the number on
     * its badge, and the first entry names the species in the hint line.
     */
    private final List<Integer> selection = new ArrayList<>();
    /**
     * Eased 0-1 values per slot, moved toward their targets by approach on every render call.
     */
    private final float[] hoverAnim = new float[6];
    private final float[] selAnim = new float[6];
    /**
     * Clock time of each slot's pick, which drives the badge pop and spark burst; it is reset to 0
     * on unpick and on every party rebuild.
     */
    private final long[] pickedAt = new long[6];

    /**
     * Set when a fuse request is sent; renderer uses it for the dot animation and the
     * WAIT_TIMEOUT_MS check.
     */
    private long waitStart = 0;
    private long fuseStart = 0;
    // Snapshots of the selected slots taken when the result arrives, so the
    // fusion animation starts from the card positions/models.
    private final PokemonEntity[] fusingEntity = new PokemonEntity[3];
    private final float[] fuseStartX = new float[3];
    private final float[] fuseStartY = new float[3];
    /**
     * Index into SHAKE_FRAMES of the last burst already fired, or -1 before the first, so each
     * burst fires once per fusion.
     */
    private int lastShakeIdx = -1;
    /**
     * Strength (0-1) of the full-screen white overlay; updateShake decays it every render.
     */
    private float flash = 0f;

    private long revealStart = 0;
    private PokemonEntity revealEntity = null;
    /**
     * Display name for the result; onResult falls back to ??? when the server sends none.
     */
    private String revealName = "???";

    // Entrance clock + transient toast (deny/error messages).
    private long openedAt = class_156.method_658();
    /**
     * Message that may start with a color code. It is shown until toastUntil, tinted by
     * legacyColor and stripped of codes by stripCodes.
     */
    private String toast = null;
    private long toastUntil = 0;

    /**
     * Makes the setup in method_25426 run only on the first init call, not on any later one.
     */
    private boolean smoothed = false;
    /**
     * shakeX and shakeY are in screen px and are added to the panel origin, so a shake moves
     * drawing and hit-tests together.
     */
    private float shakeX = 0f, shakeY = 0f, shakeAmp = 0f;
    /**
     * A 0-1 sine set at the start of every render with a period of about 2 * pi * 520 = 3267 ms,
     * shared by several glows and pulsing texts.
     */
    private float hubPulse = 0f;

    /**
     * The screen is built straight from the opening packet, so the grid is ready before the first
     * render.
     */
    public ShineScreen(ShineOpenDataPacket data) {
        super(class_2561.method_43470("Shine"));
        applyOpenData(data);
    }

    /** Server refreshed the data. Applies state; leaves the waiting state in
     *  case a refresh arrived before the fusion result. */
    public void onOpenData(ShineOpenDataPacket data) {
        // During FUSING or REVEAL only the grid data changes; the scene keeps running on its
        // snapshots.
        applyOpenData(data);
        if (state == ST_WAIT) state = ST_SELECT;
    }

    private void applyOpenData(ShineOpenDataPacket data) {
        applyParty(data.party());
        // Clamp: a server value of 0 or 1 still asks for 2 picks.
        this.needed = Math.max(2, data.needed());
        this.infoTitle = data.infoTitle() == null ? "" : data.infoTitle();
        // Stored as given; renderSelect draws at most its first two lines.
        this.infoLines = data.infoLines();
    }

    private void applyParty(List<ShinePartyEntry> entries) {
        // A rebuild may change which Pokemon sits in which slot, so old picks are dropped rather
        // than remapped.
        selection.clear();
        for (int i = 0; i < 6; i++) {
            // Short lists are padded with ShinePartyEntry.EMPTY and entries past the sixth are
            // ignored, so all six slots are rewritten on every call.
            ShinePartyEntry e = i < entries.size() ? entries.get(i) : ShinePartyEntry.EMPTY;
            present[i] = e.present();
            valid[i] = e.present() && e.valid();
            species[i] = e.species();
            cleanName[i] = e.clean();
            name[i] = e.present() ? e.name() : "";
            level[i] = e.level();
            // A fresh preview entity is built for each present slot on every rebuild, from a new
            // set made out of the entry's aspects.
            entity[i] = e.present() ? createEntity(e.species(), e.shiny(), new HashSet<>(e.aspects()), e.level()) : null;
            // The selection animation and pick time restart; hoverAnim is left unchanged.
            selAnim[i] = 0f;
            pickedAt[i] = 0;
        }
    }

    /** Server answered the FUSION button (success or deny). Rebuild the party
     *  in all cases; run the scene on success. */
    public void onResult(ShineResultPacket result) {
        // A denial always rebuilds the grid and returns to SELECT, whatever the current state, and
        // plays a lowered select sound.
        if (!result.accepted()) {
            applyParty(result.party());
            showToast(result.error());
            state = ST_SELECT;
            playUi(SND_SELECT, 0.7f);
            return;
        }
        if (state != ST_WAIT) {      // late/stale result — just refresh the grid
            applyParty(result.party());
            return;
        }
        // The snapshot must come before applyParty below, which clears selection and replaces
        // entity[]. After that, the picked models remain only in fusingEntity.
        for (int k = 0; k < 3; k++) {
            // Only the first three picks are animated. With needed = 2 the third spot stays null,
            // and renderFusing skips it.
            int slot = k < selection.size() ? selection.get(k) : -1;
            // Start from the selected card; missing slots start at the stage center.
            fusingEntity[k] = slot >= 0 ? entity[slot] : null;
            // The start point is 50% across and 42% down the card; slot 0, for example, starts at
            // (96 + 108, 136 + 71.82) = (204, 207.82).
            fuseStartX[k] = slot >= 0 ? cardX(slot) + CARD_W * 0.5f : ANIM_CX;
            fuseStartY[k] = slot >= 0 ? cardY(slot) + CARD_H * 0.42f : ANIM_CY;
        }
        // A null or empty name shows as ??? on the reveal screen.
        revealName = (result.name() == null || result.name().isEmpty()) ? "???" : result.name();
        // Level 50 shiny preview of the result.
        revealEntity = createEntity(result.species(), true,
                new HashSet<>(result.aspects()), 50);
        // The grid is rebuilt from the post-fusion party, so it is current once the reveal is
        // claimed.
        applyParty(result.party());
        state = ST_FUSING;
        // Starts the 4800 ms scene clock; clearing lastShakeIdx and flash lets every shake burst
        // fire again.
        fuseStart = class_156.method_658();
        lastShakeIdx = -1;
        flash = 0f;
        playUi(SND_FUSE, 1.0f);
    }

    private void showToast(String message) {
        // A null or empty message still shows a generic red text. Each call replaces the current
        // toast and restarts its 3.5 s lifetime.
        this.toast = (message == null || message.isEmpty()) ? "§cSomething went wrong." : message;
        this.toastUntil = class_156.method_658() + 3500;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // init can be called more than once for the same screen; this guard stops later calls from
        // restarting the intro by resetting openedAt.
        if (smoothed) return;
        smoothed = true;
        openedAt = class_156.method_658();
        class_310 mc = class_310.method_1551();
        for (class_2960 t : new class_2960[]{
                TEX_PANEL, TEX_BANNER, TEX_CARD, TEX_CARD_SEL, TEX_BADGE,
                TEX_HUB, TEX_RIBBON_OFF, TEX_PILL, TEX_WEB}) {
            // Applies method_4527(true, false) to each menu texture; a failure on any one texture
            // is ignored and the loop moves on.
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
    }

    // ---- Layout ------------------------------------------------------------
    private float ui() {
        // Uniform scale from design px to screen px. Example: a 640x360 GUI gives min(608/1180,
        // 342/800) = min(0.515, 0.4275) = 0.4275, so the frame is about 504 by 342 screen px.
        return Math.min(field_22789 * 0.95f / (float) P_W, field_22790 * 0.95f / (float) P_H);
    }
    /**
     * Centers the scaled frame. With the example above the left edge is at (640 - 504.45) / 2 =
     * 67.8, plus the current shake.
     */
    private float panelLeft() { return (field_22789 - P_W * ui()) / 2f + shakeX; }
    private float panelTop() { return (field_22790 - P_H * ui()) / 2f + shakeY; }
    private float px(float x) { return panelLeft() + x * ui(); }
    private float py(float y) { return panelTop() + y * ui(); }
    /**
     * Half-open rectangle test in screen px against a design rectangle, so two adjoining
     * rectangles never both claim the shared edge pixel.
     */
    private boolean over(double mx, double my, float dx, float dy, float dw, float dh) {
        float x = px(dx), y = py(dy), u = ui();
        return mx >= x && mx < x + dw * u && my >= y && my < y + dh * u;
    }
    /**
     * Slot layout helpers; both return design px of the resting card corner, without intro slide
     * or hover lift.
     */
    private static float cardX(int i) { return COL_X[i % 2]; }
    private static float cardY(int i) { return ROW_Y[i / 2]; }

    // ===== RENDER ===============================================================
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The background is drawn first; every later layer draws over it in order.
        method_25420(g, mouseX, mouseY, delta);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        long now = class_156.method_658();
        // Shake and flash are updated before any drawing, so this frame's px/py already include
        // the new offset.
        updateShake(now);
        hubPulse = 0.5f + 0.5f * (float) Math.sin(now / 520.0);

        // The 620 ms intro eases the panel, banner and subtitle in; cards, hub and pill run their
        // own delayed clocks from openedAt.
        float intro = clamp01((now - openedAt) / (float) INTRO_MS); // frame assembly
        float introEase = easeOut(intro);

        try {
            blit(g, TEX_PANEL, 0, 0, P_W, P_H, PANEL_TW, PANEL_TH, introEase);

            // Only one backdrop is drawn per frame: the web in REVEAL, the dust in SELECT and
            // WAIT, and in FUSING neither, since renderFusing draws a veil.
            if (state == ST_REVEAL) {             // turning web behind the reveal scene
                drawWebBackground(g, now);
            } else if (state != ST_FUSING) {      // FUSING draws its own veil instead
                drawDust(g, now, introEase);
            }

            switch (state) {
                case ST_SELECT -> renderSelect(g, mouseX, mouseY, delta, 1f, introEase, now);
                case ST_WAIT -> {
                    renderSelect(g, mouseX, mouseY, delta, 0.35f, introEase, now);
                    long w = now - waitStart;
                    // One to three dots cycle every 320 ms; at w = 1000, (1000 / 320) % 4 = 3
                    // dots.
                    letterspaced(g, "FUSING DATA" + ".".repeat((int) ((w / 320) % 4)),
                            ANIM_CX, ANIM_FY + 7, 0.95f, C_RED, 0.55f + 0.45f * hubPulse);
                    // The timeout is checked only here, so it fires on the first render after 8 s
                    // without an answer.
                    if (w > WAIT_TIMEOUT_MS) {
                        showToast("§cThe server did not answer. Try again.");
                        state = ST_SELECT;
                    }
                }
                case ST_FUSING -> renderFusing(g, delta, now);
                case ST_REVEAL -> renderReveal(g, mouseX, mouseY, delta, now);
            }

            // The banner is drawn after the state content so it stays on top of cards and scenes.
            drawTitle(g, introEase, now);

            drawScanlines(g); // inside the panel bounds

            if (flash > 0.01f) { // full-screen impact flash
                // flash 0.9 gives alpha (int)(0.9 * 235) = 211 over a warm white; the overlay
                // covers the whole screen, not just the panel.
                int a = (int) (flash * 235) << 24;
                g.method_25294(0, 0, field_22789, field_22790, a | 0xFFF2EC);
            }
            if (toast != null && now < toastUntil) {
                // The toast fades over its last 500 ms: 250 ms before toastUntil it is at half
                // alpha.
                float fade = clamp01((toastUntil - now) / 500f);
                ts(g, stripCodes(toast), ANIM_CX, 772, 0.85f,
                        legacyColor(toast, 0xFFFF8080), true, fade);
            }
            // The close button is always drawn but only highlights in SELECT and REVEAL, matching
            // where method_25402 reacts to it.
            drawClose(g, mouseX, mouseY, state == ST_SELECT || state == ST_REVEAL);
        } finally {
            // Restores the shader color and blend state even if a draw call throws, so later
            // rendering is not left tinted.
            g.method_51422(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    }

    // ---- Title banner --------------------------------------------------------
    private void drawTitle(class_332 g, float intro, long now) {
        // The banner falls from 70 px above its spot to its place as intro goes from 0 to 1.
        float drop = (1f - intro) * -70f;
        blit(g, TEX_BANNER, BANNER_X, BANNER_Y + drop, BANNER_W, BANNER_H, BANNER_TW, BANNER_TH, intro);
        // Title text vertically centered in the banner strip (cap height of the scaled font).
        float capH = 9.2575f;
        // With these constants the text top lands at 4 + 24 + (56 - 9.2575) / 2 - 1.3225 ≈ 50.05
        // design px once drop reaches 0.
        float top = BANNER_Y + drop + BANNER_STRIP_TOP + (BANNER_STRIP_H - capH) / 2f - 1.3225f;
        letterspaced(g, "SHINE MENU", ANIM_CX, top, 1.15f, 0xFF23090B, intro);
    }

    // ---- SELECT state --------------------------------------------------------
    private void renderSelect(class_332 g, int mouseX, int mouseY, float delta,
                              float dim, float intro, long now) {
        // live is false in WAIT (dim 0.35), which disables hover, the hub hover and the card
        // models.
        boolean live = dim >= 1f;
        // In WAIT the subtitle is drawn dimmed, without the intro fade or the pulse.
        if (state != ST_WAIT) {
            letterspaced(g, "CHOOSE " + needed + " POKEMON TO SHINE",
                    ANIM_CX, SUB_Y, 0.8f, C_RED, dim * intro * (0.75f + 0.25f * hubPulse));
        } else {
            letterspaced(g, "CHOOSE " + needed + " POKEMON TO SHINE", ANIM_CX, SUB_Y, 0.8f, C_RED_DIM, 0.35f);
        }

        // All six slots are drawn, including empty and invalid ones, each with its own staggered
        // intro.
        for (int i = 0; i < 6; i++)
            renderCard(g, i, mouseX, mouseY, delta, dim, intro, now, live);

        renderHub(g, mouseX, mouseY, dim, intro, now, live);
        renderPill(g, dim, intro, now);

        // With picks made, the hint names the first picked slot, which onCardClick keeps as the
        // reference species.
        String hint = selection.isEmpty() ? "PICK " + needed + " OF THE SAME SPECIES"
                : "FUSING: " + name[selection.get(0)].toUpperCase(Locale.ROOT);
        letterspaced(g, hint, ANIM_CX, HINT_Y, 0.7f, C_RED_DIM, dim * intro);
        if (state != ST_WAIT) {
            // Server info text is drawn only while selecting, with its color taken from its first
            // color code.
            if (!infoTitle.isEmpty()) {
                ts(g, stripCodes(infoTitle), ANIM_CX, 118, 0.8f,
                        legacyColor(infoTitle, C_GOLD), true, dim * intro * 0.9f);
            }
            // At most the first two info lines are shown, at y 133 and 148 below the title at 118.
            for (int i = 0; i < infoLines.size() && i < 2; i++) {
                String line = infoLines.get(i);
                ts(g, stripCodes(line), ANIM_CX, 118 + 15 * (i + 1), 0.7f,
                        legacyColor(line, 0xFFC98A8A), false, dim * intro * 0.8f);
            }
        }
    }

    private void renderCard(class_332 g, int i, int mouseX, int mouseY,
                            float delta, float dim, float intro, long now, boolean live) {
        float bx = cardX(i), by = cardY(i);
        boolean selectable = valid[i];
        // order is -1 for unpicked slots; otherwise it is the pick position that sets the badge
        // number.
        int order = selection.indexOf(i);
        boolean isSel = order >= 0;

        // Staggered intro (card i pops in slightly after card i-1).
        float in = clamp01((now - openedAt - 120 - i * 65) / 260f);
        // Card 0 starts 120 ms after opening and card 5 at 120 + 5 * 65 = 445 ms; each takes 260
        // ms, and a card that has not started is skipped entirely.
        if (in <= 0.001f) return;
        // popScale overshoots by about 10% near in = 0.6 before settling at 1.
        float pop = popScale(in);
        // Left-column cards slide in from 60 px left and right-column cards from 60 px right.
        float slide = (1f - easeOut(in)) * ((i % 2 == 0) ? -60f : 60f);

        // Only valid slots react to hover, and only while live.
        boolean hover = live && selectable && over(mouseX, mouseY, bx, by, CARD_W, CARD_H);
        // approach moves 22% of the remaining gap per render call, so the lift eases in and out
        // instead of snapping.
        hoverAnim[i] = approach(hoverAnim[i], hover ? 1f : 0f, 0.22f);
        selAnim[i] = approach(selAnim[i], isSel ? 1f : 0f, 0.2f);
        // Hover and selection lift the card; selected cards gently breathe.
        float lift = hoverAnim[i] * 6f + selAnim[i] * 4f;
        float breathe = isSel ? (float) Math.sin(now / 380.0 + i) * 1.6f : 0f;

        float w = CARD_W * pop, h = CARD_H * pop;
        // Scales around the slot center: as w shrinks, (CARD_W - w) / 2 shifts x so the card grows
        // from its middle.
        float x = bx + slide + (CARD_W - w) / 2f;
        float y = by - lift + breathe + (CARD_H - h) / 2f;
        // Invalid slots draw at 55% alpha on top of the dim and intro factors.
        float a = dim * in * (selectable ? 1f : 0.55f);

        // Selected glow — enlarged faint copies of the selected card.
        if (selAnim[i] > 0.01f) {
            float glow = selAnim[i] * (0.35f + 0.25f * hubPulse);
            // The three copies grow by 18, 12 and 6 px in each dimension, drawn largest first at
            // low alpha to form a soft halo.
            for (int r = 3; r >= 1; r--)
                blit(g, TEX_CARD_SEL, x - r * 3, y - r * 3, w + r * 6, h + r * 6,
                        CARD_TW, CARD_TH, glow * 0.16f);
        }

        // The selected art replaces the normal art at once; only the glow and lift ease.
        blit(g, isSel ? TEX_CARD_SEL : TEX_CARD, x, y, w, h, CARD_TW, CARD_TH, a);

        // Empty slots show a label and stop here: no model, name or badge.
        if (!present[i]) {
            letterspaced(g, "EMPTY", x + w / 2f, y + h / 2f - 5, 0.8f, 0x66A06A6A, a);
            return;
        }
        // Invalid slots show the name with a red cross but no model and no level.
        if (!selectable) {
            ts(g, "X", x + w / 2f, y + 40, 2.4f, C_RED, true, a);
            ts(g, name[i], x + w / 2f, y + h - 56, 0.9f, 0xFF7A5A5A, false, a);
            letterspaced(g, "NO VALID ASPECT", x + w / 2f, y + h - 34, 0.6f, C_RED_DIM, a);
            return;
        }

        // Model in the upper part of the card, name and level below it.
        if (live && entity[i] != null)
            renderEntityInBox(g, entity[i], x + 14, y + 8, w - 28, h * 0.58f, i, delta);

        // The picked name is drawn in a darker red so the picked cards stand out from the rest.
        ts(g, name[i].toUpperCase(Locale.ROOT), x + w / 2f, y + h - 58, 0.95f,
                isSel ? 0xFF7A1418 : C_INK, true, a);       // name just below the model
        ts(g, "LV. " + level[i], x + w / 2f, y + h - 38, 0.8f, C_INK_SOFT, false, a);
        // The pick prompt fades with hover and is hidden on cards already picked.
        if (hoverAnim[i] > 0.02f && !isSel)
            letterspaced(g, "CLICK TO PICK", x + w / 2f, y + h - 20, 0.55f, C_RED,
                    hoverAnim[i] * a);

        if (isSel) {
            // Order badge with a click pop.
            float bp = popScale(clamp01((now - pickedAt[i]) / 220f));
            // The badge is 26 design px at rest; subtracting (bs - 26) / 2 keeps its center fixed
            // while the pop scales it, so at bp = 0 it is a point at the center of the resting
            // square.
            float bs = 26 * bp;
            float bxx = x + w - 34 - (bs - 26) / 2f;
            float byy = y + 8 - (bs - 26) / 2f;
            blit(g, TEX_BADGE, bxx, byy, bs, bs, BADGE_TW, BADGE_TH, a);
            ts(g, String.valueOf(order + 1), bxx + bs / 2f, byy + bs / 2f - 5, 0.8f, C_CREAM, true, a);
            // Pick burst: expanding red ring sparkles.
            float ring = clamp01((now - pickedAt[i]) / 420f);
            // The burst ends 420 ms after the pick, growing from radius 30 to 120 as it fades.
            if (ring < 1f)
                sparkRing(g, x + w / 2f, y + h / 2f, 30 + ring * 90, 8, spin(now, 900), C_RED, (1f - ring) * 0.9f);
        }
    }

    // ---- FUSE button ---------------------------------------------------------
    private void renderHub(class_332 g, int mouseX, int mouseY, float dim, float intro, long now, boolean live) {
        // Ready means at least needed picks. onCardClick caps the list at needed, so in practice
        // this means exactly needed picks.
        boolean ready = selection.size() >= needed;
        // The hub only highlights when ready, although a click on it is handled either way.
        boolean hover = live && ready && over(mouseX, mouseY, HUB_X, HUB_Y, HUB_W, HUB_H);

        // The hub starts appearing 320 ms after opening and finishes popping in 320 ms later.
        float in = clamp01((now - openedAt - 320) / 320f);
        if (in <= 0.001f) return;
        float pop = popScale(in);
        // Once ready, the hub throbs by ±3.5% on a roughly 1.9 s sine.
        float beat = ready ? 1f + 0.035f * (float) Math.sin(now / 300.0) : 1f;
        float sc = pop * beat * (hover ? 1.045f : 1f);

        float w = HUB_W * sc, h = HUB_H * sc;
        float x = HUB_X + (HUB_W - w) / 2f, y = HUB_Y + (HUB_H - h) / 2f;
        float a = dim * in;

        // Expanding spark rings once enough Pokemon are selected.
        if (ready) {
            float ringCx = x + w / 2f;
            // Rings are centered 107 scaled px below the hub's top edge rather than at its middle.
            float ringCy = y + 107 * sc;
            for (int k = 0; k < 2; k++) {
                // Two rings half a cycle apart; at cycle 0.7 they sit at t = 0.7 and 0.2, radii
                // 123 and 78.
                float t = (cycle(now, 1400) + k * 0.5f) % 1f;
                sparkRing(g, ringCx, ringCy, 60 + t * 90, 16, spin(now, 1400),
                        C_RED, (1f - t) * 0.55f * dim);
            }
        }

        blit(g, TEX_HUB, x, y, w, h, HUB_TW, HUB_TH, a);

        // Ribbon over the hub art: "off" ribbon until ready, then READY text.
        float rx = x + (RIB_X - HUB_X) * sc, ry = y + (RIB_Y - HUB_Y) * sc, rw = RIB_W * sc, rh = RIB_H * sc;
        // When ready, no ribbon texture is drawn; the READY text sits directly on the hub art.
        if (!ready) {
            blit(g, TEX_RIBBON_OFF, rx, ry, rw, rh, RIBBON_TW, RIBBON_TH, a);
        }
        // Text is raised 1 px on hover, matching the 4.5% hover enlargement.
        float textY = ry + rh / 2f - 5 * sc - (hover ? 1 : 0);
        letterspaced(g, ready ? "READY" : selection.size() + "/" + needed,
                x + w / 2f, textY, 0.95f * sc, ready ? C_CREAM : 0xFF6E5A5A, a);
    }

    // ---- Count pill ----------------------------------------------------------
    private void renderPill(class_332 g, float dim, float intro, long now) {
        // The pill appears last, 420 ms after opening, and rises 26 px into place over 300 ms.
        float in = clamp01((now - openedAt - 420) / 300f);
        if (in <= 0.001f) return;
        float rise = (1f - easeOut(in)) * 26f;
        blit(g, TEX_PILL, PILL_X, PILL_Y + rise, PILL_W, PILL_H, PILL_TW, PILL_TH, dim * in);
        letterspaced(g, selection.size() + "/" + needed + " SELECTIONS",
                ANIM_CX, PILL_Y + rise + PILL_H / 2f - 5, 0.72f, C_CREAM, dim * in);
    }

    // ---- FUSING state --------------------------------------------------------
    private void renderFusing(class_332 g, float delta, long now) {
        // Elapsed scene time; every effect below is keyed to it, not to frame counts.
        long t = now - fuseStart;
        float tn = clamp01(t / (float) FUSE_MS);

        // Dark veil fading in over the menu.
        float veil = clamp01(t / 280f);
        // The veil covers the panel inset by 14 px; colorA scales its 0xE6 alpha by veil, with a
        // minimum of 5.
        fillDesign(g, 14, 14, P_W - 14, P_H - 14, colorA(0xE6120204, veil));

        // The dimmed subtitle stays visible through the veil as context.
        letterspaced(g, "CHOOSE " + needed + " POKEMON TO SHINE", ANIM_CX, SUB_Y, 0.8f, C_RED_DIM, 0.3f);
        letterspaced(g, "FUSING DATA" + ".".repeat((int) ((t / 320) % 4)),
                ANIM_CX, ANIM_FY + 7, 0.95f, C_RED, 0.6f + 0.4f * hubPulse);

        // Example: t = 2400 gives tn = 0.5 and frame 18. The min keeps t at or past FUSE_MS from
        // reaching index 36.
        int frame = Math.min(FUSE_FRAMES - 1, (int) (tn * FUSE_FRAMES));
        // Shake + flash + SFX when the animation reaches a shake frame.
        for (int k = 0; k < SHAKE_FRAMES.length; k++) {
            // If a slow frame jumps past several shake frames, each missed burst fires in the same
            // call, in order. kick keeps the largest amplitude, and the last flash value wins.
            if (frame >= SHAKE_FRAMES[k] && k > lastShakeIdx) {
                lastShakeIdx = k;
                kick(SHAKE_POWER[k]);
                // The final burst gets a near-white 0.85 flash; earlier ones only 0.22.
                flash = (k == SHAKE_FRAMES.length - 1) ? 0.85f : 0.22f;
                // The select sound is pitched up for the light bursts and down for the final hit.
                playUi(SND_SELECT, k == SHAKE_FRAMES.length - 1 ? 0.6f : 1.4f);
            }
        }
        blit(g, TEX_FUSE[frame], ANIM_FX, ANIM_FY, ANIM_TW * ANIM_S, ANIM_TH * ANIM_S,
                ANIM_TW, ANIM_TH, 1f);

        // Selected Pokemon spiral into the center during the first ~1.5s.
        float sp = clamp01((t - 340) / 1210f);
        // The spiral runs from 340 ms to 1550 ms; this check stops drawing the models just after
        // they reach the center.
        if (t < 1560) {
            // Ease-out with exponent 2.2: at sp = 0.5 ease is 1 - 0.5^2.2 ≈ 0.78, so a model has
            // already covered 78% of its path.
            float ease = 1f - (float) Math.pow(1f - sp, 2.2);
            for (int k = 0; k < 3; k++) {
                PokemonEntity e = fusingEntity[k];
                if (e == null) continue;
                float dx = fuseStartX[k] - ANIM_CX, dy = fuseStartY[k] - ANIM_CY;
                // The start point is turned into polar form around the stage center so the spiral
                // can sweep angle and radius separately.
                float r0 = (float) Math.sqrt(dx * dx + dy * dy);
                double a0 = Math.atan2(dy, dx);
                // Spiral inward: angle sweeps while radius shrinks.
                double angle = a0 + ease * 11.5;
                // Across the spiral the angle advances 11.5 radians, just under two turns, while
                // the radius falls linearly in ease down to zero.
                float radius = r0 * (1f - ease);
                float ex = ANIM_CX + (float) Math.cos(angle) * radius;
                float ey = ANIM_CY + (float) Math.sin(angle) * radius;
                // The model box shrinks from 115 to 20 design px; at ease 0.78 it is about 41.
                float box = (1.15f - 0.95f * ease) * 100f;
                if (box > 6) renderEntityInBox(g, e, ex - box / 2f, ey - box / 2f, box, box, k, delta);
                // Orbit trail sparkles.
                if (ease > 0.15f)
                    sparkRing(g, ex, ey, 10 + 14 * (1f - ease), 5,
                            (float) Math.toDegrees(angle), C_GOLD, 0.55f);
            }
        }
        // Expanding flare ring as the spiral finishes.
        float ab = (t - 1470) / 520f;
        if (ab > 0 && ab < 1)
            sparkRing(g, ANIM_CX, ANIM_CY, 30 + ab * 220, 22, spin(now, 1000),
                    C_GOLD, (1f - ab) * 0.85f);

        // The switch happens inside rendering, so revealStart is the first render time at or after
        // 4800 ms, and the reveal sound plays once.
        if (t >= FUSE_MS) {
            state = ST_REVEAL;
            revealStart = now;
            flash = 0.9f;
            playUi(SND_REVEAL, 1.0f);
        }
    }

    // ---- Fusion web backdrop (the bg_web layer) --------------------------------
    /** Slowly rotating web backdrop, scissored to the panel interior. */
    private void drawWebBackground(class_332 g, long now) {
        // An opaque fill hides the menu behind the reveal before the web is drawn over it.
        fillDesign(g, 14, 14, P_W - 14, P_H - 14, 0xFF050002);
        // Scissor bounds are the panel interior in screen px, so the rotated art cannot spill past
        // the frame.
        int sx = (int) px(14), sy = (int) py(14);
        int sx2 = (int) px(P_W - 14), sy2 = (int) py(P_H - 14);
        // The scissor is paired with method_44380 in the finally block, so it is cleared even if a
        // draw throws.
        g.method_44379(sx, sy, sx2, sy2);
        try {
            // A breathing scale of ±5% with a period of about 2 * pi * 1700 ≈ 10.7 s.
            float grow = 1f + 0.05f * (float) Math.sin(now / 1700.0);
            // The base size is 1160 design px square, larger than the panel is tall, so the
            // turning corners are cut off by the scissor.
            float size = (P_W - 20) * grow;
            // The outer layer turns once every 26 s; the inner layer, at 62% size, turns the other
            // way every 17 s.
            blitRot(g, TEX_WEB, P_W * 0.5f, 355, size, size, WEB_TW, WEB_TH,
                    spinRad(now, 26000), 0.85f);
            blitRot(g, TEX_WEB, P_W * 0.5f, 355, size * 0.62f, size * 0.62f,
                    WEB_TW, WEB_TH, -spinRad(now, 17000), 0.45f); // counter-turn depth
        } finally {
            g.method_44380();
        }
    }

    // ---- REVEAL state --------------------------------------------------------
    private void renderReveal(class_332 g, int mouseX, int mouseY, float delta, long now) {
        // Elapsed reveal time; the frame index, effects and button timings all derive from it.
        long r = now - revealStart;

        // Opening frames 0-9 play once, then frames 10-23 loop.
        int frame;
        // Example: r = 500 gives 500 / 83.3 = 6. The min keeps the opening phase within frames 0
        // to 9.
        if (r < REVEAL_OPEN_MS) frame = Math.min(9, (int) (r / (1000f / REVEAL_FPS)));
        else {
            long loop = r - REVEAL_OPEN_MS;
            // Integer 1000 / 12 = 83 ms per looped frame; r = 1000 gives loop 167, and 167 / 83 =
            // 2, so frame 12.
            frame = 10 + (int) ((loop / (1000 / 12)) % 14);
        }

        // Rays begin at 500 ms and reach full length and alpha at 1200 ms.
        float rays = clamp01((r - 500) / 700f);
        if (rays > 0) {
            lightRays(g, ANIM_CX, ANIM_CY - 30, 34, spin(now, 8000),
                    300 * rays, C_GOLD, 0.16f * rays);
        }
        blit(g, TEX_REVEAL[frame], ANIM_FX, ANIM_FY, ANIM_TW * ANIM_S, ANIM_TH * ANIM_S,
                ANIM_TW, ANIM_TH, 1f);

        // Result Pokemon pops in, then bobs gently.
        if (r > 320 && revealEntity != null) {
            // The result model pops in from 320 ms over 380 ms, overshooting slightly.
            float pop = popScale(clamp01((r - 320) / 380f));
            // Bobs ±5 design px with a 2.4 s period.
            float floatY = 5f * (float) Math.sin(Math.PI * 2 * (r / 2400.0));
            // The feet line is at 415 + 62 = 477. The box is placed above it so the model stands
            // on that line.
            float feet = ANIM_CY + 62 + floatY;
            float bw = 150 * pop, bh = 134 * pop;
            // Seed 9 gives the result model its own idle-turn phase, apart from the card slots' 0
            // to 5.
            renderEntityInBox(g, revealEntity, ANIM_CX - bw / 2f, feet - bh, bw, bh, 9, delta);
        }

        // Upward sparkle column.
        sparkColumn(g, ANIM_CX, ANIM_CY, now, clamp01((r - 400) / 600f));

        // Title, name and claim button fade/float in, staggered.
        float a0 = stagger(r, 250), a1 = stagger(r, 620), a2 = stagger(r, 950);
        // Each element fades in over 260 ms, starting at 250, 620 and 950 ms, and rises 14 px into
        // place as it does.
        if (a0 > 0) shimmer(g, "SHINY BORN", ANIM_CX, 150 + rise(a0), 1.15f, now, a0);
        // The name is drawn larger than the title and upper-cased, at design y 588 below the
        // model.
        if (a1 > 0) ts(g, revealName.toUpperCase(Locale.ROOT), ANIM_CX, 588 + rise(a1),
                1.45f, C_CREAM, true, a1);
        // The button is drawn from 950 ms, while clicks count from 900 ms, so a click can land
        // just before it shows.
        if (a2 > 0) {
            // CLAIM button drawn from the hub art's ribbon region.
            boolean hoverClaim = over(mouseX, mouseY, CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H);
            // Hover raises the button 3 px on top of a constant ±1.5 px float.
            float lift = (hoverClaim ? 3f : 0f) + 1.5f * (float) Math.sin(now / 340.0);
            float cy = CLAIM_Y + rise(a2) - lift;
            // Only the ribbon region of the hub texture is sampled, stretched to the 220x55
            // button.
            blitSub(g, TEX_HUB, CLAIM_X, cy, CLAIM_W, CLAIM_H,
                    RIB_U, RIB_V, RIB_UW, RIB_VH, HUB_TW, HUB_TH, a2);
            letterspaced(g, "CLAIM", ANIM_CX, cy + CLAIM_H / 2f - 5, 1.0f, C_CREAM, a2);
        }
    }

    // =====================================================================
    //  AMBIENT / FX LAYERS
    // =====================================================================

    /** Faint scanlines plus a sweeping beam, confined to the panel. */
    private void drawScanlines(class_332 g) {
        // Scanline bounds are the panel interior converted once to integer screen px.
        int x0 = (int) px(14), x1 = (int) px(P_W - 14);
        int y0 = (int) py(14), y1 = (int) py(P_H - 14);
        // One 1 px dark line every 3 screen px, at alpha 0x14, so the density does not change with
        // ui.
        for (int y = y0; y < y1; y += 3) g.method_25294(x0, y, x1, y + 1, 0x14000000);
        // Beam: one soft bright band sweeping down every 5.2s.
        float t = (class_156.method_658() % 5200) / 5200f;
        // The beam's top moves linearly from the interior's top to its bottom over 5.2 s, then
        // jumps back.
        int by = y0 + (int) ((y1 - y0) * t);
        // The band is 10 design px tall but never under 2 screen px.
        int bh = Math.max(2, (int) (10f * ui()));
        for (int k = 0; k < bh; k++) {
            int alpha = (int) (16 * (1f - k / (float) bh));
            // Rows past the interior bottom are skipped, so the band shrinks as it leaves instead
            // of overflowing.
            if (by + k < y1) g.method_25294(x0, by + k, x1, by + k + 1, (alpha << 24) | 0xFF6060);
        }
    }

    /** Ambient dust motes rising through the frame. */
    private void drawDust(class_332 g, long now, float alpha) {
        // Dust is skipped while the intro is almost invisible; its alpha follows introEase.
        if (alpha <= 0.05f) return;
        for (int i = 0; i < 42; i++) {
            float seed = i * 127.1f;
            // Each mote gets a fixed x: bx = 30 + (i * 127.1 * 43.7) % 1120, so mote 0 sits at x
            // 30 and every mote keeps its column from frame to frame.
            float bx = 30 + (seed * 43.7f) % (P_W - 60);
            // Speeds run from 9 to 30 design px per second in seven steps of 3.5.
            float speed = 9 + (i % 7) * 3.5f;
            // by wraps at 760 px, and the i * 37 offset spreads the motes so they do not rise in
            // step.
            float by = (float) ((now / 1000.0 * speed + i * 37) % (P_H - 40));
            float dy = P_H - 20 - by;                                 // rise upward
            // Twinkle varies brightness between 35% and 100% with a per-mote phase.
            float tw = 0.35f + 0.65f * Math.abs((float) Math.sin(now / 700.0 + i));
            // Every third mote is two design px wide, the rest one, and none is smaller than one
            // screen px.
            int s = Math.max(1, (int) (ui() * (i % 3 == 0 ? 2 : 1)));
            int x = (int) px(bx), y = (int) py(dy);
            g.method_25294(x, y, x + s, y + s, colorA(0x55FFD9D9, tw * alpha));
        }
    }

    /** Ring of `count` small sparkles around a center, rotated by phaseDeg. */
    private void sparkRing(class_332 g, float dcx, float dcy, float radius, int count,
                           float phaseDeg, int color, float alpha) {
        // Calls below 0.02 alpha draw nothing; above it colorA keeps alpha at 5 or more.
        if (alpha <= 0.02f) return;
        float u = ui();
        // Sparkle size is 2 design px but never less than one screen px.
        int s = Math.max(1, (int) (2f * u));
        for (int i = 0; i < count; i++) {
            // Sparkles are evenly spaced: count 8 puts them 45 degrees apart, offset by phaseDeg.
            double ang = Math.toRadians(phaseDeg + i * 360.0 / count);
            float x = px(dcx + (float) Math.cos(ang) * radius);
            float y = py(dcy + (float) Math.sin(ang) * radius);
            g.method_25294((int) x, (int) y, (int) x + s, (int) y + s, colorA(color, alpha));
        }
    }

    /**
     * Draws count rays as dotted lines of sparkles, one every 9 design px from radius 40 out to
     * len, each fading linearly toward the tip; with len 300 each ray has 29 dots.
     */
    private void lightRays(class_332 g, float dcx, float dcy, int count,
                           float phaseDeg, float len, int color, float alpha) {
        if (alpha <= 0.02f) return;
        int s = Math.max(1, (int) (2f * ui()));
        for (int i = 0; i < count; i++) {
            double ang = Math.toRadians(phaseDeg + i * 360.0 / count);
            float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
            // The loop starts at 40, so nothing is drawn while len is 40 or less, and a small
            // clear disc stays around the center.
            for (float d = 40; d < len; d += 9) {
                float f = 1f - d / len;
                float x = px(dcx + ca * d), y = py(dcy + sa * d);
                g.method_25294((int) x, (int) y, (int) x + s, (int) y + s, colorA(color, alpha * f));
            }
        }
    }

    /**
     * Twenty-two gold dots each loop a 0-1 life at 0.35 to 0.67 cycles per second, rising 200
     * design px above dcy - 10 while swaying sideways and fading out.
     */
    private void sparkColumn(class_332 g, float dcx, float dcy, long now, float alpha) {
        if (alpha <= 0.02f) return;
        int s = Math.max(1, (int) (2f * ui()));
        for (int i = 0; i < 22; i++) {
            // i * 0.13 staggers the starting phases so the dots do not rise in step.
            float life = (float) ((now / 1000.0 * (0.35f + (i % 5) * 0.08f) + i * 0.13) % 1.0);
            // The sway widens from 18 to 64 px as a dot rises.
            float spread = (float) Math.sin(i * 2.7 + now / 900.0) * (18 + life * 46);
            float x = px(dcx + spread), y = py(dcy - 10 - life * 200);
            float f = (1f - life) * alpha;
            g.method_25294((int) x, (int) y, (int) x + s, (int) y + s, colorA(C_GOLD, f));
        }
    }

    /**
     * Called once per render, so decay is per frame: an amplitude of 14 drops below 0.05 after
     * about 38 frames (14 * 0.86^38 ≈ 0.045).
     */
    private void updateShake(long now) {
        shakeAmp *= 0.86f;
        if (shakeAmp < 0.05f) { shakeAmp = 0; shakeX = 0; shakeY = 0; }
        else {
            // The two axes use different periods so the shake does not trace a straight line; the
            // vertical part is 70% as strong.
            shakeX = (float) Math.sin(now / 17.0) * shakeAmp * ui();
            shakeY = (float) Math.cos(now / 13.0) * shakeAmp * ui() * 0.7f;
        }
        // A flash of 0.9 drops below 0.01 after about 36 frames at 0.88 per frame.
        flash *= 0.88f;
        if (flash < 0.01f) flash = 0;
    }
    /**
     * A new kick never lowers a stronger shake already in progress.
     */
    private void kick(float amp) { shakeAmp = Math.max(shakeAmp, amp); }

    /**
     * Draws the close button; interactive only controls the hover highlight.
     */
    private void drawClose(class_332 g, int mouseX, int mouseY, boolean interactive) {
        boolean hover = interactive && over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);
        int bg = hover ? 0xEEE2464A : 0xAA3A0A0D;
        fillDesign(g, CLOSE_X, CLOSE_Y, CLOSE_X + CLOSE_S, CLOSE_Y + CLOSE_S, bg);
        // A 2 px red strip along the top edge of the close button.
        fillDesign(g, CLOSE_X, CLOSE_Y, CLOSE_X + CLOSE_S, CLOSE_Y + 2, C_RED);
        ts(g, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f - 5, 1.0f,
                hover ? 0xFFFFFFFF : 0xFFE8B4B4, true, 1f);
    }

    // =====================================================================
    //  INPUT
    // =====================================================================
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks are handled; other buttons go straight to the base class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        switch (state) {
            // Cards are tested first, then the hub, then close. Hit-tests use the resting card
            // rectangles, not the animated ones.
            case ST_SELECT -> {
                for (int i = 0; i < 6; i++) {
                    if (over(mouseX, mouseY, cardX(i), cardY(i), CARD_W, CARD_H)) {
                        onCardClick(i);
                        return true;
                    }
                }
                if (over(mouseX, mouseY, HUB_X, HUB_Y, HUB_W, HUB_H)) {
                    // A click on an unready hub only shows a hint and never sends anything.
                    if (selection.size() < needed) {
                        showToast("§ePick " + needed + " Pokemon of the SAME species first.");
                        playUi(SND_SELECT, 0.6f);
                        return true;
                    }
                    // A copy of the selection is passed and the live list stays as it is for the
                    // snapshot onResult takes. A false return keeps the screen in SELECT.
                    if (!ShineClient.sendFuse(new ArrayList<>(selection))) {
                        showToast("§cThe server does not have the PHShine mod.");
                        return true;
                    }
                    // The WAIT timer starts here, and render checks it against WAIT_TIMEOUT_MS.
                    state = ST_WAIT;
                    waitStart = class_156.method_658();
                    kick(4f);
                    playUi(SND_SELECT, 1.0f);
                    return true;
                }
                if (over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
                    method_25419();
                    return true;
                }
            }
            // Only CLAIM and close react in REVEAL; other clicks fall through to the base class.
            case ST_REVEAL -> {
                long r = class_156.method_658() - revealStart;
                // Clicks are ignored for the first 900 ms; after that CLAIM and the close button
                // both end the reveal the same way.
                if (r > 900 && (over(mouseX, mouseY, CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H)
                        || over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S))) {
                    playUi(SND_CLAIM, 1.0f);
                    state = ST_SELECT;
                    // Resetting the intro clock replays the card, hub and pill entrance animations
                    // for the refreshed grid.
                    openedAt = class_156.method_658();
                    ShineClient.requestRefresh();   // server-authoritative rebuild
                    return true;
                }
            }
            // WAIT and FUSING react to no left click here; the click still reaches the base class
            // below.
            default -> { }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Handles a click on slot i: empty slots are ignored, invalid slots get a toast, and a picked
     * slot is toggled off.
     */
    private void onCardClick(int i) {
        if (!present[i]) return;
        if (!valid[i]) {
            showToast("§c" + name[i] + " has no valid aspect for the fusion.");
            playUi(SND_SELECT, 0.6f);
            return;
        }
        // Clicking a picked card removes it, and the later picks move up one badge number.
        int idx = selection.indexOf(i);
        if (idx >= 0) {
            selection.remove(idx);      // corner badge drops out
            pickedAt[i] = 0;
            playUi(SND_SELECT, 0.85f);
            return;
        }
        // Example with needed 3: slots 0 and 2 are picked, then slot 1 with another cleanName is
        // clicked. The list is cleared, the toast is shown, and slot 1 becomes the only pick.
        if (!selection.isEmpty() && !cleanName[i].equals(cleanName[selection.get(0)])) {
            selection.clear();
            showToast("§eThe " + needed + " must be the SAME species — selection reset.");
        }
        // Once needed picks exist, clicks on other matching cards do nothing and play no sound.
        if (selection.size() < needed) {
            selection.add(i);
            pickedAt[i] = class_156.method_658();
            playUi(SND_SELECT, 1.0f);
        }
    }

    // =====================================================================
    //  MODEL RENDERING
    // =====================================================================
    private PokemonEntity createEntity(String speciesId, boolean shiny, Set<String> aspects, int lvl) {
        // Returns null when no client world is loaded, when the species id is null or empty, or
        // when building the preview fails; callers treat null as no model.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || speciesId == null || speciesId.isEmpty()) return null;
        PokemonEntity e = null;
        try {
            var props = new PokemonProperties();
            // Species ids are lower-cased before lookup.
            props.setSpecies(speciesId.toLowerCase(Locale.ROOT));
            props.setShiny(shiny);
            // Aspects are copied into a new set before being handed over, and an empty set leaves
            // the default aspects unset.
            if (aspects != null && !aspects.isEmpty()) props.setAspects(new HashSet<>(aspects));
            props.setLevel(lvl);
            e = PokemonPreview.create(props, mc.field_1687);
        } catch (Throwable ignored) { }
        if (e == null) return null;

        // Yaw 180 with pitch 0 faces the model toward the viewer; the previous-tick fields match
        // so the first frame does not interpolate from another angle.
        e.method_36456(180f); e.field_5982 = 180f;
        e.method_36457(0f);   e.field_6004 = 0f;
        try {
            // Data-tracker writes are wrapped so a failure there still returns the built entity.
            e.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
            if (aspects != null && !aspects.isEmpty()) {
                Set<String> all = new HashSet<>(aspects);
                // "shiny" is added to the tracked aspects only when aspects were given; otherwise
                // this block is skipped.
                if (shiny) all.add("shiny");
                e.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), all);
            }
        } catch (Throwable ignored) { }
        // Runs method_18382, then the same update pair (method_5773, method_5670) that
        // method_25393 calls every tick, once before the entity is first drawn.
        e.method_18382(); e.method_5773(); e.method_5670();
        return e;
    }

    /**
     * Fits a model into a design rectangle, clipped to it, with its feet near the bottom edge.
     */
    private void renderEntityInBox(class_332 g, PokemonEntity e, float bx, float by,
                                   float bw, float bh, int seed, float delta) {
        if (e == null) return;
        float u = ui();
        int sx = (int) px(bx), sy = (int) py(by);
        int sx2 = (int) px(bx + bw), sy2 = (int) py(by + bh);
        // A box that rounds to zero or negative screen size draws nothing.
        if (sx2 <= sx || sy2 <= sy) return;
        // Bounding sizes are floored at 0.5 so a tiny or zero hitbox cannot blow up the scale.
        float bbW = Math.max(0.5f, e.method_17681());
        float bbH = Math.max(0.5f, e.method_17682());
        float boxW = bw * u, boxH = bh * u;
        // Example in a card at ui 0.5: a 94 x 49.6 screen-px box and a 0.6 x 0.8 hitbox give
        // min(49.6 * 0.69 / 0.8, 94 * 0.81 / 0.6) = min(42.8, 126.9) = 42.8, which the next line
        // clamps to at most 49.6 * 0.247 ≈ 12.25.
        float scale = Math.min(boxH * 0.69f / bbH, boxW * 0.81f / bbW);
        // Both bounds are fractions of the box height, so the scale stays between 6.2% and 24.7%
        // of it whatever the hitbox.
        scale = Math.max(boxH * 0.062f, Math.min(boxH * 0.247f, scale));
        // Gentle idle turn so models read as 3D.
        float yaw = 180f + (float) Math.sin(class_156.method_658() / 1200.0 + seed * 0.9) * 14f;

        // Clip the model to its box.
        g.method_44379(sx, sy, sx2, sy2);
        try {
            // The anchor is the bottom center of the box, lifted by 2 design px.
            renderEntity(g, e, (int) px(bx + bw / 2f), (int) py(by + bh) - (int) (2 * u),
                    scale, yaw, 0f, delta);
        } finally {
            g.method_44380();
        }
    }

    /**
     * Draws a single entity through the entity render dispatcher, full-bright, at a screen point
     * with the given scale and rotation.
     */
    private void renderEntity(class_332 g, class_1297 e, int centerX, int centerY,
                              float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        // Everything from here to method_22909 happens in a pushed pose, so the GUI transform is
        // restored afterward.
        pose.method_22903();
        // z = 100 lifts the model in front of the card art drawn at the same spot.
        pose.method_46416(centerX, centerY, 100.0f);
        // Negative z scale mirrors depth to match the flip applied by the rotation below.
        pose.method_22905(scale, scale, -scale);
        // Rotating Z by pi turns the model upright in GUI space, where y grows downward; pitch and
        // then yaw are applied after it.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));
        // The camera orientation is the inverse of the model rotation, turned a half turn, and is
        // handed to the dispatcher before drawing.
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        pose.method_22907(rotation);
        // One lighting setup is applied for the model and the other is restored at the end.
        class_308.method_34742();
        class_310 mc = class_310.method_1551();
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(cameraOrientation);
        // A dispatcher flag is turned off for this draw and turned back on after the flush below.
        dispatcher.method_3948(false);
        // The entity's own yaw and pitch are overwritten every draw with the idle turn, replacing
        // the values set in createEntity.
        e.method_36456(yaw); e.field_5982 = yaw;
        e.method_36457(pitch); e.field_6004 = pitch;
        // 15728880 = full-bright packed light.
        dispatcher.method_3954(e, 0.0, 0.0, 0.0, 0.0f, delta, pose, g.method_51450(), 15728880);
        // Buffered geometry is drawn here, before the dispatcher flag and the pose are restored.
        g.method_51452();
        dispatcher.method_3948(true);
        pose.method_22909();
        class_308.method_24211();
    }

    /**
     * Every preview model is ticked, including the fusion snapshots and the reveal result, so idle
     * animations keep going even when a model is not shown.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        for (PokemonEntity e : entity) { if (e != null) { e.method_5773(); e.method_5670(); } }
        for (PokemonEntity e : fusingEntity) { if (e != null) { e.method_5773(); e.method_5670(); } }
        if (revealEntity != null) { revealEntity.method_5773(); revealEntity.method_5670(); }
    }

    // =====================================================================
    //  GUI PRIMITIVES
    // =====================================================================

    private void blit(class_332 g, class_2960 texture, float dx, float dy,
                      float dw, float dh, int texW, int texH, float alpha) {
        // A full-texture blit: UV starts at 0,0 and the region equals the texture size.
        blitSub(g, texture, dx, dy, dw, dh, 0, 0, texW, texH, texW, texH, alpha);
    }

    private void blitSub(
            class_332 g,
            class_2960 texture,
            float dx,
            float dy,
            float dw,
            float dh,
            float u0,
            float v0,
            int uw,
            int vh,
            int texW,
            int texH,
            float alpha
    ) {
        // Nearly invisible or zero-size draws are skipped entirely.
        if (alpha <= 0.02f || dw <= 0 || dh <= 0) return;
        float u = ui();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha is applied through the shader color and is clamped to 0-1.
        g.method_51422(1f, 1f, 1f, clamp01(alpha));
        g.method_25293(
                texture,
                (int) px(dx),
                (int) py(dy),
                Math.max(1, (int) (dw * u)),
                Math.max(1, (int) (dh * u)),
                u0,
                v0,
                uw,
                vh,
                texW,
                texH
        );
        // The shader color is reset to opaque white so later draws are not faded.
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /** Rotated blit (turning web backdrop) around a design-space center. */
    private void blitRot(class_332 g, class_2960 texture, float dcx, float dcy,
                         float dw, float dh, int texW, int texH, float angleRad, float alpha) {
        // Draws a texture rotated by angleRad around a design-space center.
        if (alpha <= 0.02f) return;
        float u = ui();
        float w = dw * u, h = dh * u;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The order matters: move to the center, rotate, then shift back by half the size so the
        // texture spins around its middle.
        pose.method_46416(px(dcx), py(dcy), 0f);
        pose.method_22907(new Quaternionf().rotateZ(angleRad));
        pose.method_46416(-w / 2f, -h / 2f, 0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(1f, 1f, 1f, clamp01(alpha));
        g.method_25293(texture, 0, 0, (int) w, (int) h, 0f, 0f, texW, texH, texW, texH);
        g.method_51422(1f, 1f, 1f, 1f);
        pose.method_22909();
    }

    /**
     * Converts both corners to screen px and truncates them, so shake and scale apply as in every
     * other layer.
     */
    private void fillDesign(class_332 g, float x0, float y0, float x1, float y1, int argb) {
        g.method_25294((int) px(x0), (int) py(y0), (int) px(x1), (int) py(y1), argb);
    }

    /**
     * Draws a scaled, centered string with a drop shadow. The x and y are computed in the scaled
     * space so the text's center lands on dcx.
     */
    private void ts(class_332 g, String s, float dcx, float dy, float sc, int color, boolean bold, float alpha) {
        if (alpha <= 0.02f || s == null || s.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        // The extra 1.15 enlarges all text in this screen; sc 1 at ui 0.5 gives 0.575.
        float finalScale = sc * ui() * 1.15f;
        if (finalScale <= 0) return;
        float cxScreen = px(dcx), yScreen = py(dy);
        float w = mc.field_1772.method_1727(s) * finalScale;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(finalScale, finalScale, 1f);
        // Divides by finalScale because the pose is already scaled; the position is rounded to
        // whole font pixels.
        int x = Math.round((cxScreen - w / 2f) / finalScale);
        int y = Math.round(yScreen / finalScale);
        // The shadow is drawn one font pixel down-right in translucent black.
        g.method_51433(mc.field_1772, s, x + 1, y + 1, colorA(0x77000000, alpha), false);
        g.method_51433(mc.field_1772, s, x, y, colorA(color, alpha), false);
        // Bold is simulated by drawing the text again one font pixel to the right.
        if (bold) g.method_51433(mc.field_1772, s, x + 1, y, colorA(color, alpha), false);
        pose.method_22909();
    }

    /**
     * Draws s with a space between letters, always bold, so "READY" is drawn as "R E A D Y".
     */
    private void letterspaced(class_332 g, String s, float dcx, float dy, float sc, int color, float alpha) {
        ts(g, space(s), dcx, dy, sc, color, true, alpha);
    }

    /** Shimmering text: letterspaced gold text with a bright white highlight
     *  sweeping left to right (reveal title). */
    private void shimmer(class_332 g, String s, float dcx, float dy, float sc, long now, float alpha) {
        // The gold base text is drawn first; white copies of a few characters are laid over it.
        String spaced = space(s);
        ts(g, spaced, dcx, dy, sc, C_GOLD, true, alpha);
        class_310 mc = class_310.method_1551();
        float finalScale = sc * ui() * 1.15f;
        if (finalScale <= 0) return;
        float w = mc.field_1772.method_1727(spaced) * finalScale;
        int baseX = Math.round((px(dcx) - w / 2f) / finalScale);
        int baseY = Math.round(py(dy) / finalScale);
        // Walk characters, draw the ones near the shimmer head in white.
        float head = (float) (((now / 900.0) % 1.7) * spaced.length());
        // The cursor starts at the same x ts used, so the highlight lines up with the base text.
        int cursor = baseX;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(finalScale, finalScale, 1f);
        for (int i = 0; i < spaced.length(); i++) {
            String ch = String.valueOf(spaced.charAt(i));
            // head sweeps from 0 to 1.7 times the length every 1530 ms, so the highlight crosses
            // the text and then pauses while head is past the end.
            float d = Math.abs(i - head);
            // Characters within 1.6 of head are lit, brightest at the head; spaces are skipped.
            if (d < 1.6f && ch.charAt(0) != ' ') {
                float f = (1f - d / 1.6f) * alpha;
                g.method_51433(mc.field_1772, ch, cursor, baseY, colorA(0xFFFFFFFF, f), false);
                g.method_51433(mc.field_1772, ch, cursor + 1, baseY, colorA(0xFFFFFFFF, f), false);
            }
            // The cursor advances by each character's unscaled width, matching the scaled pose.
            cursor += mc.field_1772.method_1727(ch);
        }
        pose.method_22909();
    }

    /**
     * Inserts one space between characters, with none at either end; an empty string stays empty.
     */
    private static String space(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            sb.append(s.charAt(i));
            if (i < s.length() - 1) sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Plays a UI sound at the given pitch; any failure is ignored.
     */
    private void playUi(class_3414 sound, float pitch) {
        try {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4758(sound, pitch));
        } catch (Throwable ignored) { }
    }

    // ---- Math / color helpers -------------------------------------------------
    private float stagger(long r, long start) { return clamp01((r - start) / 260f); }
    /**
     * Offset that makes a fading element rise into place: 14 px at alpha 0, 0 at alpha 1.
     */
    private float rise(float a) { return 14f * (1f - a); }
    /**
     * Moves cur toward target by a fixed share of the gap per call.
     */
    private static float approach(float cur, float target, float rate) { return cur + (target - cur) * rate; }
    /**
     * Cubic ease-out: t = 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOut(float t) { float s = 1f - clamp01(t); return 1f - s * s * s; }
    /**
     * Position within a repeating period as 0-1; spin and spinRad turn it into degrees and
     * radians.
     */
    private static float cycle(long now, long periodMs) { return (float) (now % periodMs) / periodMs; }
    private static float spin(long now, long periodMs) { return cycle(now, periodMs) * 360f; }
    private static float spinRad(long now, long periodMs) { return cycle(now, periodMs) * (float) (Math.PI * 2); }
    /**
     * At in = 0 this returns 0 (1 - 2.70158 + 1.70158), at in = 1 it returns 1, and it peaks near
     * 1.1 around in = 0.6.
     */
    private static float popScale(float in) { // easeOutBack pop
        float c1 = 1.70158f, c3 = c1 + 1f;
        float t = clamp01(in) - 1f;
        return 1f + c3 * t * t * t + c1 * t * t;
    }
    /**
     * Clamps to 0-1.
     */
    private static float clamp01(float f) { return f < 0f ? 0f : Math.min(f, 1f); }

    /**
     * Scales the color's own alpha byte by alpha: 0xE6 (230) at 0.5 becomes 115.
     */
    private static int colorA(int argb, float alpha) {
        int a = (int) (((argb >>> 24) & 0xFF) * clamp01(alpha));
        // Alpha never drops below 5.
        if (a < 5) a = 5;
        // The RGB part is kept as is; only the alpha byte is replaced.
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Color of the first §/& color code (or &#RRGGBB) in the text, else fallback. */
    private static int legacyColor(String line, int fallback) {
        // Scans left to right and returns the first code that yields a color.
        if (line == null) return fallback;
        for (int i = 0; i < line.length() - 1; i++) {
            char c = line.charAt(i);
            // A hex code needs all six digits present; invalid digits fall through, and '#' itself
            // is no legacy code, so scanning goes on.
            if ((c == '&' || c == '§') && line.charAt(i + 1) == '#' && i + 7 < line.length()) {
                try { return 0xFF000000 | Integer.parseInt(line.substring(i + 2, i + 8), 16); }
                catch (NumberFormatException ignored) { }
            }
            // Legacy codes are matched case-insensitively, so §C and §c both give 0xFFFF5555.
            if (c == '&' || c == '§') {
                int color = switch (Character.toLowerCase(line.charAt(i + 1))) {
                    case '0' -> 0xFF000000; case '1' -> 0xFF0000AA; case '2' -> 0xFF00AA00;
                    case '3' -> 0xFF00AAAA; case '4' -> 0xFFAA0000; case '5' -> 0xFFAA00AA;
                    case '6' -> 0xFFFFAA00; case '7' -> 0xFFAAAAAA; case '8' -> 0xFF555555;
                    case '9' -> 0xFF5555FF; case 'a' -> 0xFF55FF55; case 'b' -> 0xFF55FFFF;
                    case 'c' -> 0xFFFF5555; case 'd' -> 0xFFFF55FF; case 'e' -> 0xFFFFFF55;
                    case 'f' -> 0xFFFFFFFF; default -> 0;
                };
                // Format codes such as l or r map to 0 and are skipped, so "§l§eText" still
                // returns the yellow of §e.
                if (color != 0) return color;
            }
        }
        return fallback;
    }

    /**
     * Removes color and format codes and trims the result; null becomes an empty string.
     */
    private static String stripCodes(String line) {
        if (line == null) return "";
        StringBuilder out = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if ((c == '&' || c == '§') && i + 1 < line.length()) {
                // Skips the whole 8-character hex code: i += 7 plus the loop's i++, so
                // "&#A1B2C3Hi" becomes "Hi".
                if (line.charAt(i + 1) == '#' && i + 7 < line.length()) { i += 7; continue; }
                // Legacy and format codes drop two characters; a marker followed by any other
                // character is kept as text.
                if ("0123456789abcdefklmnorABCDEFKLMNOR".indexOf(line.charAt(i + 1)) >= 0) { i++; continue; }
            }
            out.append(c);
        }
        // The result is trimmed, so codes followed by spaces leave no leading gap: "§c Hi" becomes
        // "Hi".
        return out.toString().trim();
    }

    @Override
    public boolean method_25421() { return false; }
}
