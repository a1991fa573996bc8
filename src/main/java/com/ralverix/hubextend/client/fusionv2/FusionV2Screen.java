/*
 * Shows one fusion set at a time from a FusionV2DataPacket as a fixed 256x168 logical panel with
 * four piece slots, an animated capsule, a result box and an action bar, plus a paging banner
 * above it. apply() and onResult() take server data in, and clicks, scrolls and keys go out
 * through FusionV2Client.send with code 0 to refresh a set or 1 to fuse it. A Phase field drives
 * both drawing and input: a fuse click moves it to WAITING, a result packet moves it to FUSING or
 * back to NORMAL, and the periodic update advances FUSING to DONE after FUSE_MS or times WAITING
 * out. layout() runs at init and again at the start of every frame, writing scale, unit, px0 and
 * py0. Every draw and every mouse hit-test reads those values, so click handlers use whatever the
 * last frame computed.
 */
package com.ralverix.hubextend.client.fusionv2;

import com.ralverix.customhalloween.packets.fusionv2.FusionV2DataPacket;
import com.ralverix.customhalloween.packets.fusionv2.FusionV2ResultPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Fusion Menu - the v2 fusion chamber.
 *
 * The panel renders in LOGICAL coordinates under a pose scale of
 * visualScale/guiScale: the correction cancels the GUI's own scaling so every
 * art pixel lands on whole screen pixels. Logical positions are snapped to
 * whole art-pixels ([scale] per logical unit) so nothing straddles a
 * boundary and shimmers. All hit-testing converts mouse => logical first.
 */
@Environment(EnvType.CLIENT)
public class FusionV2Screen extends class_437 {

    // ---------------- Textures ----------------
    private static class_2960 tex(String name) {
        // Builds an identifier in the "hubextend" namespace, so tex("glow") gives
        // hubextend:textures/gui/fusion_chamber/glow.png.
        return class_2960.method_60655("hubextend", "textures/gui/fusion_chamber/" + name + ".png");
    }
    /**
     * Every texture below except GLOW is also listed in the init loop that switches blur and
     * mipmaps off, so a new texture needs adding there too to get that filtering.
     */
    private static final class_2960 PANEL = tex("panel_bg");
    private static final class_2960 PATTERN = tex("pattern_tile");
    private static final class_2960 GLOW = tex("glow");
    private static final class_2960 INFO_BAR = tex("info_bar");
    private static final class_2960 SLOT_EMPTY = tex("slot_empty");
    private static final class_2960 SLOT_FILLED = tex("slot_filled");
    private static final class_2960 SLOT_HOVER = tex("slot_hover");
    private static final class_2960 RESULT_LOCKED = tex("result_locked");
    private static final class_2960 RESULT_UNLOCKED = tex("result_unlocked");
    private static final class_2960 BTN_FUSE = tex("button_fuse");
    private static final class_2960 BTN_FUSE_HOVER = tex("button_fuse_hover");
    private static final class_2960 BTN_FUSE_PRESSED = tex("button_fuse_pressed");
    private static final class_2960 BTN_FUSE_OFF = tex("button_fuse_disabled");
    private static final class_2960 BTN_RESET = tex("button_reset");
    private static final class_2960 BTN_RESET_HOVER = tex("button_reset_hover");
    private static final class_2960 PILL = tex("pill");
    private static final class_2960 PROGRESS_EMPTY = tex("progress_empty");
    private static final class_2960 PROGRESS_FULL = tex("progress_full");

    // Each capsule animation is a vertical strip of 64x114 frames; the blit picks
    // one frame out of the 64x(114*frames) texture.
    private static final int CAP_W = 64;
    /**
     * One frame's height, used both as the v step per frame and, multiplied by the frame count, as
     * the full strip height, so a 24-frame strip is 2736 pixels tall.
     */
    private static final int CAP_H = 114;
    /**
     * At 100 ms per frame the 30-frame fusing strip lasts exactly FUSE_MS, so it reaches its last
     * frame as the phase turns to DONE.
     */
    private static final int FRAME_MS = 100; // 10 fps
    /**
     * frames must match the real frame count of the texture, because it sets the texture height
     * handed to the blit and so the v scale of every frame.
     */
    @Environment(EnvType.CLIENT)
    private record Strip(class_2960 loc, int frames) {}
    private static final Strip CAP_IDLE = new Strip(tex("capsule_idle"), 24);
    /**
     * Indexed by level - 1, where drawCapsule computes a level from 1 to 3 from the fraction of
     * pieces owned.
     */
    private static final Strip[] CAP_PIECES = {
            new Strip(tex("capsule_pieces_1"), 24),
            new Strip(tex("capsule_pieces_2"), 24),
            new Strip(tex("capsule_pieces_3"), 24)};
    private static final Strip CAP_ARMED = new Strip(tex("capsule_armed"), 24);
    private static final Strip CAP_FUSING = new Strip(tex("capsule_fusing"), 30);
    private static final Strip CAP_DONE = new Strip(tex("capsule_done"), 24);
    /**
     * FUSING lasts this long from phaseStart; the update loop, the progress bar and the per-item
     * dimming all measure against it.
     */
    private static final long FUSE_MS = 3000L;

    // ---------------- Fonts ----------------
    // Pixel font style used for short ASCII labels; everything else uses the default font.
    private static final class_2583 PIXEL =
            class_2583.field_24360.method_27704(class_2960.method_60655("hubextend", "ranked"));

    // ---------------- Layout (logical units) ----------------
    private static final int PANEL_W = 256;
    /**
     * Used both as the panel blit size and as the size that layout() fits into the window.
     */
    private static final int PANEL_H = 168;
    /**
     * The banner is drawn from the screen origin, above the panel, and layout() keeps the panel
     * top below it.
     */
    private static final int BANNER_H = 26;

    // Left column: 2x2 piece-slot grid. Slot cell 45x48, gaps 2/3.
    private static final int SLOT_W = 45, SLOT_H = 48;
    /**
     * Top-left corners of the four slots in logical units, in the same order as SLOT_NAME and
     * set.pieces(); rendering reads pieces 0 to 3, so each set needs at least four entries.
     */
    private static final int[][] SLOT_POS = {{14, 24}, {61, 24}, {14, 75}, {61, 75}};
    /**
     * Shown only for defined pieces; an undefined slot shows "-" instead.
     */
    private static final String[] SLOT_NAME = {"HEAD", "CHEST", "LEGS", "BOOTS"};

    // Sockets: 16px item centred in a 25px inset box at slot+10,+9
    private static final int BOX_X = 10, BOX_Y = 9, BOX_S = 25;

    // Right column
    private static final int CAP_X = 110, CAP_Y = 18;
    /**
     * The 63x96 rectangle is both the locked tile and the tooltip hit area; the unlocked tile is
     * drawn one unit larger on each side.
     */
    private static final int RES_X = 178, RES_Y = 27; // result asset: 63x96 at scale 1
    private static final int BAR_X = 4, BAR_Y = 138; // action bar tile 248x26
    /**
     * The same 50x14 rectangle is hit-tested in render for hover and in the click handler, so
     * moving the button means changing only these constants.
     */
    private static final int BTN_X = 196, BTN_Y = 144; // action button 50x14
    private static final int PILL_X = 202, PILL_Y = 4; // pill tile 46x9

    // ---------------- Text sizes ----------------
    private static final float MICRO = 0.30f;
    /**
     * Text sizes are multiples of the logical unit and pass through ts(), which rounds them to
     * whole screen pixels, so at scale 3 BODY 0.34 becomes round(1.02) = 1 pixel, that is 1/3
     * unit.
     */
    private static final float BODY = 0.34f;
    private static final float NAME = 0.42f;
    private static final float TITLE = 0.50f;
    private static final float BIG = 0.62f;
    private static final float MENU = 0.95f;

    // ---------------- Palette ----------------
    private static final int INK = 0xFF2A1512;        // panel frame / ink
    /**
     * Colours are ARGB; the palette is fully opaque and translucent colours are written inline
     * where they are drawn.
     */
    private static final int INK_LIGHT = 0xFFFFF8EC;  // title engraving highlight
    private static final int CREAM = 0xFFF4E4CC;      // primary text
    private static final int SHADOW = 0xFF12080B;
    private static final int MUTED = 0xFFA07D6E;
    private static final int DIM = 0xFF6E5058;
    private static final int ORANGE = 0xFFFFA31A;     // action-ready
    private static final int ORANGE_LIGHT = 0xFFFFD27A;
    private static final int GREEN = 0xFF9BD67E;      // complete / owned
    private static final int RED = 0xFFFF6B5B;        // errors
    private static final int LINE = 0xFF4A2129;
    private static final int EDGE = 0xFF6B2A18;

    /**
     * NORMAL goes to WAITING on a fuse click, to FUSING on a success result, to DONE after
     * FUSE_MS, and back to NORMAL on the OK click or a page switch; WAITING returns to NORMAL on a
     * failed result or after 5 s without a reply.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase { NORMAL, WAITING, FUSING, DONE }

    // ---------------- State ----------------
    private java.util.List<FusionV2DataPacket.SetEntry> sets = java.util.List.of();
    /**
     * May point past the end after a new packet arrives; current() clamps it again on every read.
     */
    private int index = 0;
    private Phase phase = Phase.NORMAL;
    /**
     * Start time of the current phase, shared by the WAITING timeout, the fusing timer, the item
     * dimming and the capsule frame.
     */
    private long phaseStart = 0;
    /**
     * The set as it was when FUSE was pressed, so a refresh packet that reorders or changes sets
     * mid-fusion does not change what is drawn; shown() uses it only in FUSING.
     */
    private FusionV2DataPacket.SetEntry fusingSnapshot = null;
    /**
     * A flashed status text that stays in the field after expiry; it is drawn only while now <
     * messageUntil.
     */
    private String message = null;
    private int messageColor = MUTED;
    private long messageUntil = 0;
    /**
     * The drawn progress value, eased toward its target outside FUSING and set straight from the
     * timer during FUSING.
     */
    private float shownProgress = 0f;
    /**
     * Zero means no frame has been drawn yet, which makes the first frame's dt 0.
     */
    private long lastFrameMs = 0;
    /**
     * Counts update calls only while in NORMAL, and a refresh is requested every 40th.
     */
    private int refreshTicks = 0;
    private long pressedUntil = 0;
    /**
     * Clock base for the pulse and the ready-button blink, so both start in phase when the screen
     * opens.
     */
    private final long openedAt = net.minecraft.class_156.method_658();

    // ---------------- Render transform ----------------
    private int scale = 0;       // art-pixels per 1 LOGICAL unit (0 => fit-to-window fallback)
    /**
     * All four values are rewritten by layout() every frame and reused by input handlers between
     * frames.
     */
    private double guiScale = 1; // GUI->physical factor
    private double unit = 1;     // logical unit -> GUI px = visualScale/guiScale
    private double px0, py0;     // GUI-space origin of the logical frame
    /**
     * Logical width of the banner, which scales with the window instead of matching the panel.
     */
    private int bannerW = 200;   // banner width in LOGICAL units

    public FusionV2Screen(FusionV2DataPacket packet) {
        super(class_2561.method_43470("Fusion Menu"));
        // sets is still empty here, so apply() finds no current id and takes the packet's own
        // selection.
        apply(packet);
    }

    /**
     * Keeps the viewed set by id across updates unless packet.open() is set; otherwise it uses
     * packet.selected() when in range, else 0. For example, viewing "b" at index 1 and receiving
     * [b, c] with open false moves index to 0.
     */
    public void apply(FusionV2DataPacket packet) {
        String currentId = current() == null ? null : current().id();
        // A null list becomes empty so later size() and get() calls need no null checks.
        this.sets = packet.sets() == null ? java.util.List.of() : packet.sets();
        int found = -1;
        if (currentId != null && !packet.open()) {
            for (int i = 0; i < sets.size(); i++) if (sets.get(i).id().equals(currentId)) { found = i; break; }
        }
        if (found < 0) found = packet.selected() >= 0 && packet.selected() < sets.size() ? packet.selected() : 0;
        // With an empty list index stays 0, and current() returns null for it.
        this.index = sets.isEmpty() ? 0 : Math.max(0, Math.min(found, sets.size() - 1));
    }

    /**
     * A success moves to FUSING from whatever phase is active. The snapshot is replaced only when
     * the currently selected set has the result's id; otherwise the one taken at click time stays.
     */
    public void onResult(FusionV2ResultPacket packet) {
        if (packet.success()) {
            FusionV2DataPacket.SetEntry cur = current();
            this.fusingSnapshot = cur != null && cur.id().equals(packet.setId()) ? cur : this.fusingSnapshot;
            this.phase = Phase.FUSING;
            this.phaseStart = net.minecraft.class_156.method_658();
            // Reset so the bar starts from zero; during FUSING renderBottom sets it from the timer
            // anyway.
            this.shownProgress = 0f;
            this.message = null;
            play(class_3417.field_14703, 1.2f);
        } else {
            // A failure drops back to NORMAL, clears the snapshot and shows the server's message
            // in red for 4 s.
            this.phase = Phase.NORMAL;
            this.fusingSnapshot = null;
            flash(packet.message(), RED, 4000L);
            play(class_3417.field_15008, 1.0f);
        }
    }

    /**
     * Returns null only when there are no sets; otherwise it clamps index into range.
     */
    private FusionV2DataPacket.SetEntry current() {
        if (sets == null || sets.isEmpty()) return null;
        return sets.get(Math.max(0, Math.min(index, sets.size() - 1)));
    }

    /**
     * Falls back to current() when FUSING has no snapshot, so drawing never sees a null set while
     * sets exist.
     */
    private FusionV2DataPacket.SetEntry shown() {
        if (phase == Phase.FUSING && fusingSnapshot != null) return fusingSnapshot;
        return current();
    }

    /**
     * Later calls replace the text, colour and expiry together, so only the newest flash is shown.
     */
    private void flash(String text, int color, long ms) {
        this.message = text;
        this.messageColor = color;
        this.messageUntil = net.minecraft.class_156.method_658() + ms;
    }

    // ---------------- Assets/layout ----------------

    @Override
    protected void method_25426() {
        // layout() runs before drawing starts so scale and unit are valid for the first frame and
        // for any early input.
        super.method_25426();
        layout();
        // Crisp pixel art: nearest filtering and no mipmaps; only the glow is smoothed.
        net.minecraft.class_1060 tm = net.minecraft.class_310.method_1551().method_1531();
        // Each texture in this list has blur and mipmaps turned off; a failure on one is swallowed
        // so the others and the screen still load.
        for (class_2960 loc : new class_2960[]{PANEL, PATTERN, INFO_BAR, SLOT_EMPTY, SLOT_FILLED, SLOT_HOVER,
                RESULT_LOCKED, RESULT_UNLOCKED, BTN_FUSE, BTN_FUSE_HOVER, BTN_FUSE_PRESSED, BTN_FUSE_OFF, BTN_RESET,
                BTN_RESET_HOVER, PILL, PROGRESS_EMPTY, PROGRESS_FULL, CAP_IDLE.loc(),
                CAP_PIECES[0].loc(), CAP_PIECES[1].loc(), CAP_PIECES[2].loc(), CAP_ARMED.loc(),
                CAP_FUSING.loc(), CAP_DONE.loc()}) {
            try { tm.method_4619(loc).method_4527(false, false); } catch (Throwable ignored) {}
        }
        // The glow is the only texture drawn with blur on, because it is stretched far beyond its
        // 128x128 size.
        try { tm.method_4619(GLOW).method_4527(true, false); } catch (Throwable ignored) {}
    }

    /** Largest integer art-scale that fits the window at the player's GUI scale, then layout. */
    private void layout() {
        // Works from the window's physical pixel size and its GUI scale factor.
        net.minecraft.class_1041 win = net.minecraft.class_310.method_1551().method_22683();
        this.guiScale = win.method_4495();
        int physW = win.method_4489();
        int physH = win.method_4506();
        // For a 1920x1080 window: byHeight = floor(669.6/168) = 3, byWidth = floor(1382.4/256) =
        // 5, fitAll = floor(1080/206) = 5, so scale = 3.
        int byHeight = (int) Math.floor(physH * 0.62 / PANEL_H);   // panel height <= 62% of screen
        int byWidth = (int) Math.floor(physW * 0.72 / PANEL_W);    // width <= 72%
        // Adds 38 units to the panel height, so the scale also leaves room for the banner above
        // it.
        int fitAll = (int) Math.floor(physH / (double) (PANEL_H + 38)); // ALWAYS leave room for the banner
        this.scale = Math.max(0, Math.min(Math.min(byHeight, byWidth), fitAll));
        // Reached only when the limits above give 0; this yields 1 if the window still holds
        // 256x168 physical pixels, else 0. A 400x200 window gets min(1.56, 1.19) = 1.19, floored
        // to 1.
        if (scale < 1) {
            this.scale = Math.min(1, (int) Math.floor(Math.min(physW / (double) PANEL_W, physH / (double) PANEL_H)));
        }

        if (scale >= 1) {
            // scale 3 at GUI scale 2 makes one logical unit 1.5 GUI pixels, that is exactly 3
            // physical pixels.
            this.unit = scale / guiScale; // logical unit in GUI px
            // Layout in physical pixels: panel centred, kept below the banner.
            double bannerBottom = BANNER_H * scale;
            // Centres the panel, raised by 4 units: at 1080 high and scale 3, (1080 - 504)/2 - 12
            // = 276, well below the banner limit of 78 + 12 = 90.
            double top = Math.floor((physH - PANEL_H * scale) / 2.0 - 4 * scale);
            top = Math.max(top, bannerBottom + 4 * scale);               // never overlap the banner
            // Floored in physical pixels before dividing, so the origin falls on a whole physical
            // pixel; for 1920 wide at scale 3 this gives 576 physical, which is 288 GUI pixels at
            // GUI scale 2.
            this.px0 = Math.floor((physW - PANEL_W * scale) / 2.0) / guiScale;
            this.py0 = top / guiScale;
            // Aims for 39% of the window width, at least 170 units and at most the full width:
            // 1920 at scale 3 gives ceil(249.6) = 250.
            double bw = Math.min((double) physW / scale, Math.max(170.0, Math.ceil(physW * 0.39 / scale)));
            this.bannerW = (int) bw;
        } else {
            // Fallback: window smaller than the panel - fit the panel + banner to the
            // window instead, at a fractional zoom.
            this.scale = 0;
            // Fractional zoom that fits the panel plus banner into the screen's GUI width and
            // height; with scale 0 every snap helper then returns its input unchanged.
            this.unit = Math.min(field_22789 / (double) PANEL_W, field_22790 / (double) (PANEL_H + BANNER_H));
            this.px0 = (field_22789 - PANEL_W * unit) / 2.0;
            // The panel starts right under the banner, which is BANNER_H units tall at this zoom.
            this.py0 = BANNER_H * unit;
            this.bannerW = PANEL_W;
        }
    }

    /**
     * Called repeatedly by the screen system; drives all time-based phase changes and the periodic
     * refresh.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        long now = net.minecraft.class_156.method_658();
        // No result within 5 s of the click returns to NORMAL with a 3 s red notice.
        if (phase == Phase.WAITING && now - phaseStart > 5000L) {
            phase = Phase.NORMAL;
            flash("No response from the server.", RED, 3000L);
        }
        // phaseStart is reset on entering DONE; its capsule strip loops on absolute time, so the
        // reset only matters to later phases.
        if (phase == Phase.FUSING && now - phaseStart >= FUSE_MS) {
            phase = Phase.DONE;
            phaseStart = now;
            play(class_3417.field_15195, 1.0f);
        }
        // The counter increments only in NORMAL, and with no sets it still sends a refresh, with
        // an empty id.
        if (phase == Phase.NORMAL && ++refreshTicks >= 40) {
            refreshTicks = 0;
            FusionV2DataPacket.SetEntry cur = current();
            FusionV2Client.send(0, cur == null ? "" : cur.id()); // 0 = refresh
        }
    }

    /**
     * Returning false means the screen does not ask the game to pause while open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Blurs the world, then covers the whole screen with a dark fill at alpha 0xE0.
        method_57734(delta); // blur the world behind the panel
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xE0170A0E);
    }

    // ================================================================
    // RENDER (logical, scaled to the window)
    // ================================================================

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // super draws first, so everything below lands on top of it.
        super.method_25394(g, mouseX, mouseY, delta);
        // Re-run every frame so a window resize takes effect at once; input handlers then use
        // these fresh values.
        layout();
        long now = net.minecraft.class_156.method_658();
        // Frame time in seconds, capped at 0.1 s so a stall does not make the progress easing
        // jump.
        float dt = lastFrameMs == 0 ? 0f : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        // A 0 to 1 sine with a period of 2π·520 ≈ 3.27 s, shared by every glow and the title
        // pulse.
        float pulse = 0.5f + 0.5f * (float) Math.sin((now - openedAt) / 520.0);

        // Atmosphere behind the panel: one big soft glow (scales with the UI).
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Centres the backdrop glow on the panel centre in GUI coordinates, sized to 1.1 times the
        // larger screen side.
        pose.method_46416((float) (px0 + PANEL_W * unit / 2), (float) (py0 + PANEL_H * unit / 2), 0);
        float bgSize = (float) (Math.max(field_22789, field_22790) * 1.1);
        glow(g, -bgSize / 2f, -bgSize / 2f, bgSize, bgSize, 0.10f + 0.03f * pulse, 0.55f);
        pose.method_22909();

        // Banner, scaled to the logical unit from the screen origin.
        pose.method_22903();
        // The banner is scaled but not translated, so the mouse converts to banner units by
        // dividing by unit alone, which the click handler repeats.
        pose.method_22905((float) unit, (float) unit, 1f);
        double bx = mouseX / unit, by = mouseY / unit;
        int hoveredPage = renderBanner(g, bx, by);
        pose.method_22909();
        // Mouse in panel units: mouse (400, 300) with px0 288, py0 138 and unit 1.5 gives (74.7,
        // 108), inside the fourth slot at (61, 75).
        double lx = (mouseX - px0) / unit, ly = (mouseY - py0) / unit;
        // Uses the snapshot during FUSING, so the drawn set can differ from current() while index
        // changes.
        FusionV2DataPacket.SetEntry set = shown();

        pose.method_22903();
        pose.method_46416((float) px0, (float) py0, 0);
        pose.method_22905((float) unit, (float) unit, 1f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        blit(g, PANEL, 0, 0, PANEL_W, PANEL_H);
        // Engraved panel title and the pieces pill.
        engraved(g, "FUSION CHAMBER", 8, 8.5f, TITLE, INK, INK_LIGHT, 1);
        // With no set both counts are 0 and the pill reads 0/0.
        int owned = set == null ? 0 : set.owned();
        int required = set == null ? 0 : set.required();
        blit(g, PILL, PILL_X, PILL_Y, 46, 9);
        // Takes the longest label that fits 40 units at MICRO and falls back to the bare count.
        String pill = fitFirst(40, MICRO, "PIECES PLACED " + owned + "/" + required, "PLACED " + owned + "/" + required, owned + "/" + required);
        mcCentered(g, pill, PILL_X + 23f, PILL_Y + 4.5f, MICRO, CREAM, false);

        // Without a set only the empty-state text and the bottom bar are drawn; the pose is popped
        // before this early return.
        if (set == null) {
            pixelCentered(g, "NO FUSION SETS", PANEL_W / 2f, 70, TITLE, CREAM, true, 1);
            mcCentered(g, "Ask an admin to create one with /fusionv2 create", PANEL_W / 2f, 84, BODY, MUTED, false);
            renderBottom(g, null, now, dt, false, false);
            pose.method_22909();
            return;
        }

        // ---- LEFT: piece-slot grid (the tile brings border/tag/divider) ----
        int hoveredSlot = -1;
        // Reads pieces 0 to 3 by index, matching SLOT_POS.
        for (int i = 0; i < 4; i++) {
            FusionV2DataPacket.PieceEntry p = set.pieces().get(i);
            int sx = SLOT_POS[i][0], sy = SLOT_POS[i][1];
            // Only defined pieces react to hover, so undefined slots never show a tooltip.
            boolean hover = p.defined() && in(lx, ly, sx, sy, SLOT_W, SLOT_H);
            if (hover) hoveredSlot = i;
            class_2960 bg = hover ? SLOT_HOVER : (p.defined() && p.owned()) ? SLOT_FILLED : SLOT_EMPTY;
            // The tint is set before this one blit and reset right after, so only the slot tile is
            // dimmed, not its text.
            if (!p.defined()) g.method_51422(0.55f, 0.5f, 0.5f, 1f); // "not used" = dimmed whole slot
            blit(g, bg, sx, sy, SLOT_W, SLOT_H);
            g.method_51422(1f, 1f, 1f, 1f);
            // slot tag, piece name and status line
            float cx = sx + SLOT_W / 2f;
            mcCentered(g, "SLOT " + (i + 1), cx, sy + 5, MICRO, p.defined() ? MUTED : DIM, false);
            pixelCentered(g, p.defined() ? SLOT_NAME[i] : "-", cx, sy + SLOT_H - 10.5f, NAME, p.defined() ? CREAM : DIM, p.defined(), 0);
            String sub = !p.defined() ? "not used" : (p.owned() ? "x1 \u00b7 detected" : "x1 \u00b7 missing");
            // Narrows the status to one word, or to nothing, when the full text exceeds the slot
            // width minus 3.
            mcCentered(g, fitFirst(SLOT_W - 3, MICRO, sub, p.owned() ? "detected" : "missing", ""), cx, sy + SLOT_H - 5, MICRO, !p.defined() ? DIM : (p.owned() ? GREEN : MUTED), false);
        }

        // Items snapped to the socket, so each one is a pixel-perfect square.
        float itemScale = snapItem(1.5f);
        // Item size is snapped first: at scale 3, 1.5 becomes 4/3, a 64-pixel square, and the (25
        // - 21.3)/2 = 1.83 offset snaps to 2 units.
        for (int i = 0; i < 4; i++) {
            FusionV2DataPacket.PieceEntry p = set.pieces().get(i);
            // Undefined pieces and empty display stacks leave the socket bare.
            if (!p.defined() || p.display().method_7960()) continue;
            float size = 16 * itemScale;
            float ix = SLOT_POS[i][0] + BOX_X + snapPos((BOX_S - size) / 2f), iy = SLOT_POS[i][1] + BOX_Y + snapPos((BOX_S - size) / 2f);
            // Items dim one after another as fusion runs: slot 1 at 360 ms up to slot 4 at 1440
            // ms, all inside FUSE_MS.
            boolean consumed = phase == Phase.FUSING && now - phaseStart > 360L * (i + 1);
            item(g, p.display(), ix, iy, itemScale);
            if (!p.owned() || consumed) {
                pose.method_22903(); // draw the dim above the item
                // Moves forward in z so the dimming fill lands over the item rather than behind
                // it.
                pose.method_46416(0, 0, 400);
                // Consumed pieces get a darker overlay (alpha 0xD8) than missing ones (0xB0).
                fillF(g, ix, iy, size, size, consumed ? 0xD82E1820 : 0xB02E1820);
                pose.method_22909();
            }
        }
        com.mojang.blaze3d.systems.RenderSystem.enableBlend(); // re-enable blending after item rendering

        // ---- RIGHT: capsule column ----
        float glowA = phase == Phase.FUSING ? 0.75f + 0.25f * pulse : (set.complete() || phase == Phase.DONE ? 0.45f + 0.25f * pulse : 0.22f + 0.12f * pulse);
        // Glow strength rises with state: 0.75 to 1.0 while fusing, 0.45 to 0.70 when complete or
        // done, otherwise 0.22 to 0.34.
        glow(g, 88, 22, 108, 118, glowA, 1.0f); // glow behind the capsule
        drawCapsule(g, set, now);

        // Result box: locked or unlocked tile, reward icon centred in it.
        boolean revealed = phase == Phase.DONE || (phase != Phase.FUSING && set.complete());
        // Hover is tested on the same rectangle whether the result is locked or not.
        boolean resultHover = in(lx, ly, RES_X, RES_Y, 63, 96);
        float rcx = RES_X + 31.5f; // 209.5
        if (revealed) {
            // The result shows in DONE, or in NORMAL and WAITING once the set is complete; during
            // FUSING it stays locked even for a complete set.
            blit(g, RESULT_UNLOCKED, RES_X - 1, RES_Y - 1, 65, 98);
            // icon backdrop
            g.method_25294(RES_X + 5, RES_Y + 8, RES_X + 58, RES_Y + 73, 0xFF1D0D12);
            glow(g, RES_X + 5, RES_Y + 12, 53, 57, 0.35f + 0.35f * pulse, 1.0f);
        } else {
            blit(g, RESULT_LOCKED, RES_X, RES_Y, 63, 96);
        }
        mcCentered(g, "RESULT", rcx, RES_Y + 4.5f, MICRO, MUTED, false);
        if (revealed) {
            String rt = set.rewardTitle().toUpperCase(java.util.Locale.ROOT);
            // Uses TITLE only if the whole title fits 56 units; otherwise it drops to NAME and
            // fitPixel truncates at that size.
            float rsz = pixelWidth(rt, TITLE, 1) <= 56 ? TITLE : NAME; // big only if it fits
            pixelCentered(g, fitPixel(rt, 56, rsz), rcx, RES_Y + 79, rsz, CREAM, true, 1);
            mcCentered(g, phase == Phase.DONE ? "Fusion complete!" : "Ready to fuse", rcx, RES_Y + 86.5f, MICRO, phase == Phase.DONE ? GREEN : ORANGE, false);
            if (!set.rewardIcon().method_7960()) {
                float rs = snapItem(2.5f), size = 16 * rs;
                // The icon bobs up one unit on alternate 600 ms windows.
                int bob = (now / 600L) % 2 == 0 ? 0 : -1;
                // Centres the snapped icon in the 53x65 backdrop: at scale 3 the scale 2.5 becomes
                // 7/3, a 37.3-unit square.
                item(g, set.rewardIcon(), RES_X + 5 + snapPos((53 - size) / 2f), RES_Y + 8 + snapPos((65 - size) / 2f) + bob, rs);
                // Blending is turned on again after the item draw, ahead of the texture draws that
                // follow.
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            }
        } else {
            pixelCentered(g, "???", rcx, RES_Y + 79, TITLE, MUTED, true, 1);
            mcCentered(g, "Result locked", rcx, RES_Y + 86.5f, MICRO, MUTED, false);
        }

        // ---- BOTTOM (action bar + button tile) ----
        boolean btnHover = in(lx, ly, BTN_X, BTN_Y, 50, 14);
        // Passing hasSet true lets renderBottom draw the piece counter and the action button.
        renderBottom(g, set, now, dt, btnHover, true);

        // Everything after this draws in unscaled screen coordinates.
        pose.method_22909(); // end the logical frame

        // Tooltips are drawn outside the scaled frame, in screen coordinates.
        if (hoveredSlot >= 0) {
            // Tooltips are exclusive in this order: a hovered slot first, then the result box,
            // then a banner page.
            FusionV2DataPacket.PieceEntry p = set.pieces().get(hoveredSlot);
            java.util.List<class_2561> lines = new java.util.ArrayList<>();
            // Starts from the display item's own tooltip lines, then adds a coloured ownership
            // line.
            if (!p.display().method_7960()) lines.addAll(class_437.method_25408(net.minecraft.class_310.method_1551(), p.display()));
            lines.add(class_2561.method_43470(p.owned() ? "\u00a7a\u2714 In your inventory" : "\u00a7c\u2718 Missing"));
            g.method_51434(field_22793, lines, mouseX, mouseY);
        } else if (resultHover) {
            java.util.List<class_2561> lines = new java.util.ArrayList<>();
            lines.add(class_2561.method_43470("\u00a7d" + set.rewardTitle()));
            // Wording follows set.complete(), so a complete set shows "Fusion reward" even while
            // locked in FUSING.
            lines.add(class_2561.method_43470(set.complete() || phase == Phase.DONE ? "\u00a77Fusion reward" : "\u00a77Collect all " + required + " pieces to fuse"));
            g.method_51434(field_22793, lines, mouseX, mouseY);
        } else if (hoveredPage >= 0 && hoveredPage < sets.size()) {
            // Banner pages sit above the logical frame, so their tooltip runs unscaled.
            g.method_51434(field_22793, java.util.List.of(
                    class_2561.method_43470("\u00a7f" + sets.get(hoveredPage).title()),
                    class_2561.method_43470("\u00a77" + sets.get(hoveredPage).owned() + "/" + sets.get(hoveredPage).required() + " pieces")),
                    mouseX, mouseY);
        }
    }

    /** Banner with the menu title and the page pills, tiled with the pattern.
     *  Returns the page under the cursor or -1. */
    private int renderBanner(class_332 g, double mx, double my) {
        int w = this.bannerW;
        // Tiles the 64x64 pattern over the banner, cropping the last column and row; with w 250
        // the tiles sit at x 0, 64, 128 and 192, the last 58 wide, and each is cut to 26 high.
        for (int x = 0; x < w; x += 64)
            for (int y = 0; y < BANNER_H; y += 64) {
                int tw = Math.min(64, w - x), th = Math.min(64, BANNER_H - y);
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                g.method_25290(PATTERN, x, y, 0, 0, tw, th, 64, 64);
            }
        g.method_25294(0, BANNER_H - 1, w, BANNER_H, EDGE);                // edge line under the bar
        g.method_25294(w - 1, 0, w, BANNER_H - 1, LINE);                   // right edge
        g.method_25294(0, BANNER_H - 2, w - 1, BANNER_H - 1, 0x40000000);  // soft shadow above the bottom edge
        pixel(g, "FUSION MENU", 8, 9, MENU, CREAM, true, 1);
        // Page pills: the active page is a wider orange pill.
        int hovered = -1;
        int x = 8, y = 18;
        // Draws at least one pill, so with no sets the single pill at index 0 shows as active.
        int count = Math.max(1, sets.size());
        for (int i = 0; i < count; i++) {
            // The active pill is 12 wide and the rest 5, with a 3-unit gap; for the middle of
            // three sets the pills start at x 8, 16 and 31.
            boolean active = i == index;
            int pw = active ? 12 : 5;
            // Pills react to hover only when there is more than one set; the hit box adds 1 unit
            // on each side and runs from 2 above the pill for 8 units.
            boolean hov = sets.size() > 1 && in(mx, my, x - 1, y - 2, pw + 2, 8);
            if (hov) hovered = i;
            pillShape(g, x, y, pw, 4, active ? ORANGE : (hov ? 0xFF8A4A2A : 0xFF4E2A2E), active ? ORANGE_LIGHT : 0xFF6A3A3A);
            x += pw + 3;
        }
        // The rail starts just after the last pill, so its length depends on the pill count.
        g.method_25294(x + 1, y + 1, w - 8, y + 2, LINE); // rail continues to the right edge
        // Returned in banner units; the click handler repeats this same geometry.
        return hovered;
    }

    /** Bottom bar: set name, status or progress, piece counter and the action button. */
    private void renderBottom(class_332 g, FusionV2DataPacket.SetEntry set, long now, float dt, boolean btnHover, boolean hasSet) {
        blit(g, INFO_BAR, BAR_X, BAR_Y, 248, 26); // one tile = the whole action bar

        int owned = set == null ? 0 : set.owned();
        int required = set == null ? 0 : set.required();
        String name = set == null ? "FUSION CHAMBER" : set.title().toUpperCase(java.util.Locale.ROOT);
        // Long set titles are cut with "..." to 150 units.
        pixel(g, fitPixel(name, 150, TITLE), 12, BAR_Y + 7, TITLE, CREAM, true, 1);

        // Each phase picks a status text and a progress target; a null text means the progress bar
        // is drawn instead.
        String sub; int subColor = MUTED; float target;
        if (set == null) { sub = "No sets configured."; target = 0f; }
        else switch (phase) {
            case WAITING -> { sub = "Connecting to the chamber..."; target = 1f; }
            // While fusing, progress follows the timer directly: 1500 ms of 3000 gives 0.5.
            case FUSING -> { sub = null; target = Math.min(1f, (now - phaseStart) / (float) FUSE_MS); shownProgress = target; }
            case DONE -> { sub = "Fusion complete! Reward: " + set.rewardTitle(); subColor = GREEN; target = 1f; }
            default -> {
                // In NORMAL the target is owned/required, so 3 of 4 gives 0.75, and 0 when nothing
                // is required.
                target = required == 0 ? 0f : owned / (float) required;
                if (owned >= required && required > 0) { sub = "All pieces detected. Press FUSE to start the fusion."; subColor = ORANGE; }
                else sub = "Collect all " + required + " pieces to start the fusion.";
            }
        }
        // A flashed message replaces the status line, and since the text is then non-null it also
        // hides the progress bar.
        if (message != null && now < messageUntil) { sub = message; subColor = messageColor; }

        if (phase != Phase.FUSING) {
            // Moves a dt·8 share of the remaining gap each frame, so at 16 ms about 12.8%, then
            // snaps to the target within 0.002.
            shownProgress += (target - shownProgress) * Math.min(1f, dt * 8f);
            if (Math.abs(target - shownProgress) < 0.002f) shownProgress = target;
        }
        if (sub != null) { // status line
            mc(g, fitMc(sub, 150, BODY), 12, BAR_Y + 15.5f, BODY, subColor, false);
        } else {
            // Progress bar: the full texture cropped to the current progress.
            int bx = 12, by = BAR_Y + 16;
            blit(g, PROGRESS_EMPTY, bx, by, 54, 5);
            // The filled width is 0 to 54 units, for example round(54 · 0.5) = 27.
            int fill = Math.round(54 * Math.max(0f, Math.min(1f, shownProgress)));
            // Crops the full texture to the filled width instead of stretching it.
            if (fill > 0) g.method_25290(PROGRESS_FULL, bx, by, 0, 0, fill, 5, 54, 5);
            mc(g, "FUSING " + Math.round(shownProgress * 100) + "%", bx + 58, by + 0.5f, MICRO, ORANGE, false);
        }

        // ---- Piece counter + action button ----
        boolean started = phase == Phase.WAITING || phase == Phase.FUSING;
        // With no set this returns after the status line, so the counter and button are skipped.
        if (!hasSet || set == null) return;
        float pcx = BAR_X + 172; // 176
        mcCentered(g, "PIECES", pcx, BAR_Y + 5.5f, MICRO, MUTED, false);
        pixelCentered(g, owned + "/" + required, pcx, BAR_Y + 10.5f, BIG, set.complete() || phase == Phase.DONE ? GREEN : CREAM, true, 0);

        float bcx = BTN_X + 50 / 2f; // 221
        // In DONE the button reads OK, and the click handler treats it as a return to NORMAL.
        if (phase == Phase.DONE) {
            blit(g, btnHover ? BTN_RESET_HOVER : BTN_RESET, BTN_X, BTN_Y, 50, 14);
            engravedCentered(g, "OK", bcx, BTN_Y + 4.5f, TITLE, INK, 0x80FFFFFF);
            mcCentered(g, fitFirst(46, MICRO, "Back to the chamber", "Back", ""), bcx, BTN_Y + 10.5f, MICRO, 0xFF5A4038, false);
        } else {
            // Enabled exactly when a click would send a fuse: NORMAL with a complete set.
            boolean enabled = phase == Phase.NORMAL && set.complete();
            class_2960 btn;
            // WAITING and FUSING show the pressed tile, other disabled states the off tile; an
            // enabled idle button alternates tiles every 450 ms.
            if (!enabled) btn = (phase == Phase.WAITING || phase == Phase.FUSING) ? BTN_FUSE_PRESSED : BTN_FUSE_OFF;
            else if (now < pressedUntil) btn = BTN_FUSE_PRESSED;
            else if (btnHover) btn = BTN_FUSE_HOVER;
            else btn = ((now - openedAt) / 450L) % 2 == 0 ? BTN_FUSE : BTN_FUSE_HOVER; // ready glow
            blit(g, btn, BTN_X, BTN_Y, 50, 14);
            // engraved caption, dimmed when the button is off
            boolean lit = enabled || started;
            // The caption stays lit while the button is disabled only because the fusion has
            // started.
            engravedCentered(g, phase == Phase.FUSING ? "FUSING" : "FUSE", bcx, BTN_Y + 4.5f, TITLE, lit ? INK : 0xFF2E201C, lit ? 0x90FFE2A8 : 0x40FFFFFF);
            // Falls back to a shorter text or to nothing when it exceeds 46 units.
            mcCentered(g, fitFirst(46, MICRO, "Consumes all " + required + " pieces", "Uses " + required + " pieces", ""), bcx, BTN_Y + 10.5f, MICRO, lit ? 0xFF5A2A0A : 0xFF3A2A26, false);
        }
    }

    /** Cycle the capsule strip for the current phase/state. */
    private void drawCapsule(class_332 g, FusionV2DataPacket.SetEntry set, long now) {
        Strip strip; int frame;
        if (phase == Phase.FUSING) {
            strip = CAP_FUSING;
            // Plays once: the frame index stops at 29 even though the update loop may switch to
            // DONE slightly after 3000 ms.
            frame = (int) Math.min(strip.frames() - 1, (now - phaseStart) / FRAME_MS); // play once
        } else {
            // WAITING already shows the armed strip even for a set that is not complete.
            if (phase == Phase.DONE) strip = CAP_DONE;
            else if (set.complete() || phase == Phase.WAITING) strip = CAP_ARMED;
            else { // collecting
                int owned = set.owned();
                // At least 1, so a set needing no pieces does not divide by zero.
                int required = Math.max(1, set.required());
                // Any owned piece gives at least level 1, and the level is clamped to 3: with 4
                // required, 1, 2 and 3 owned give levels 1, 2 and 3; with 3 required, 2 owned
                // gives round(2.67) = 3.
                int level = owned <= 0 ? 0 : Math.max(1, Math.min(3, Math.round(owned * 4f / required)));
                strip = level == 0 ? CAP_IDLE : CAP_PIECES[level - 1];
            }
            // Looping strips index from absolute time, so switching strips does not restart at
            // frame 0.
            frame = (int) ((now / FRAME_MS) % strip.frames()); // loop
        }
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // Picks frame f by v offset f·114 inside a texture declared 114·frames high.
        g.method_25290(strip.loc(), CAP_X, CAP_Y, 0, frame * CAP_H, CAP_W, CAP_H, CAP_W, CAP_H * strip.frames());
    }

    // ================================================================
    // INPUT
    // ================================================================

    private boolean locked() {
        // Set switching is blocked only while a fuse is in flight or playing; DONE still allows
        // it.
        return phase == Phase.WAITING || phase == Phase.FUSING;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; others go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // Page pills in the banner.
        if (sets.size() > 1 && !locked()) {
            // Repeats renderBanner's pill geometry in banner units, so the two must change
            // together.
            double bx = mouseX / unit, by = mouseY / unit;
            int x = 8, y = 18; // mirror renderBanner
            for (int i = 0; i < sets.size(); i++) {
                int pw = i == index ? 12 : 5;
                if (in(bx, by, x - 1, y - 2, pw + 2, 8)) {
                    // Clicking the active pill consumes the click without switching.
                    if (i != index) switchTo(i);
                    return true;
                }
                x += pw + 3;
            }
        }
        // Panel coordinates, using px0, py0 and unit from the last layout().
        double lx = (mouseX - px0) / unit, ly = (mouseY - py0) / unit;
        // Uses current(), not the snapshot; in WAITING and FUSING neither branch below matches, so
        // the button does nothing there.
        FusionV2DataPacket.SetEntry set = current();
        if (set != null && in(lx, ly, BTN_X, BTN_Y, 50, 14)) {
            // The OK click returns to NORMAL, drops the snapshot and asks for fresh counts for the
            // viewed set.
            if (phase == Phase.DONE) {
                click();
                phase = Phase.NORMAL;
                fusingSnapshot = null;
                FusionV2Client.send(0, set.id()); // 0 = refresh
                return true;
            }
            // Same condition the button uses to show as enabled.
            if (phase == Phase.NORMAL && set.complete()) {
                click();
                pressedUntil = net.minecraft.class_156.method_658() + 150L;
                // Snapshot taken before sending, so the fusion display is fixed even if refreshes
                // arrive before the result.
                fusingSnapshot = set;
                phase = Phase.WAITING;
                // Starts the 5 s timeout checked in the update loop.
                phaseStart = net.minecraft.class_156.method_658();
                FusionV2Client.send(1, set.id()); // 1 = fuse
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up moves to the previous set and down to the next, wrapping: up from index 0
        // of 3 gives floorMod(-1, 3) = 2.
        if (sets.size() > 1 && !locked() && scrollY != 0) {
            switchTo(Math.floorMod(index + (scrollY > 0 ? -1 : 1), sets.size()));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Left/A and Right/D page through the sets with wrap-around; they are ignored while locked
        // or with one set.
        if (!locked() && sets.size() > 1) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_A) {
                switchTo(Math.floorMod(index - 1, sets.size()));
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_D) {
                switchTo(Math.floorMod(index + 1, sets.size()));
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Callers check locked() first, so this runs only outside WAITING and FUSING; with no sets it
     * does nothing.
     */
    private void switchTo(int newIndex) {
        if (sets.isEmpty()) return;
        click();
        // Leaving a finished fusion by paging clears DONE, so the new set does not show a reward
        // it has not earned.
        if (phase == Phase.DONE) {
            phase = Phase.NORMAL;
            fusingSnapshot = null;
        }
        index = Math.max(0, Math.min(newIndex, sets.size() - 1));
        message = null;
        // Progress restarts from 0 and eases toward the new set's ratio over the next frames.
        shownProgress = 0f;
        // current() is non-null here because sets was checked non-empty above.
        FusionV2Client.send(0, current().id()); // request fresh counts for the new set
    }

    // ================================================================
    // Drawing primitives
    // ================================================================

    private static boolean in(double x, double y, double rx, double ry, double rw, double rh) {
        // Half-open: the left and top edges count as inside, the right and bottom edges do not.
        return x >= rx && y >= ry && x < rx + rw && y < ry + rh;
    }

    private static void blit(class_332 g, class_2960 loc, int x, int y, int w, int h) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // Declaring the texture size equal to the draw size draws the whole texture once, with no
        // tiling or cropping.
        g.method_25290(loc, x, y, 0, 0, w, h, w, h);
    }

    /** Soft glow texture, tinted and scaled to the given rectangle. */
    private static void glow(class_332 g, float x, float y, float w, float h, float alpha, float bright) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        // The glow texture is treated as 128x128 and scaled to the requested rectangle.
        pose.method_22905(w / 128f, h / 128f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // A warm tint (green 0.9, blue 0.85 of the red) with alpha clamped to 0 to 1.
        g.method_51422(bright, bright * 0.9f, bright * 0.85f, Math.max(0f, Math.min(1f, alpha)));
        g.method_25290(GLOW, 0, 0, 0, 0, 128, 128, 128, 128);
        // The colour is reset so later draws are not tinted.
        g.method_51422(1f, 1f, 1f, 1f);
        pose.method_22909();
    }

    /** Small pill with cut corners and a lit top edge. */
    private static void pillShape(class_332 g, int x, int y, int w, int h, int color, int light) {
        // Two overlapping rectangles, one inset horizontally and one vertically, leave the four
        // corner pixels empty.
        g.method_25294(x + 1, y, x + w - 1, y + h, color);
        g.method_25294(x, y + 1, x + w, y + h - 1, color);
        // The lit top row spans the same inset width as the first rectangle.
        g.method_25294(x + 1, y, x + w - 1, y + 1, light);
    }

    /** Axis-aligned fill with fractional position AND size (pose-scaled 1x1 pixel). */
    private static void fillF(class_332 g, float x, float y, float w, float h, int color) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        pose.method_22905(w, h, 1f);
        // A 1x1 fill scaled by w and h, so fractional sizes work even though the fill takes whole
        // numbers.
        g.method_25294(0, 0, 1, 1, color);
        pose.method_22909();
    }

    /** Item drawn at a logical position and scale. */
    private void item(class_332 g, class_1799 stack, float x, float y, float s) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        pose.method_22905(s, s, 1f);
        // Draws the 16x16 item at the pose origin, so its on-screen size is 16·s units.
        g.method_51427(stack, 0, 0);
        pose.method_22909();
    }

    /** Snap an item scale so the on-screen square is whole pixels (prevents texture shimmer). */
    private float snapItem(float desired) {
        // In the fractional fallback there is no pixel grid, so the size is returned as asked.
        if (scale <= 0) return desired;
        // At least one physical pixel per item pixel: 1.5 at scale 3 gives floor(4.5) = 4, so 4/3.
        int px = Math.max(1, (int) Math.floor(desired * scale));
        return px / (float) scale;
    }

    /** Snap a LOGICAL position to the art-pixel grid (logical * scale = real pixel). */
    private float snapPos(float v) {
        if (scale <= 0) return v;
        // Rounds to the nearest physical pixel: 1.83 at scale 3 gives round(5.5) = 6, so 2.0.
        return Math.round(v * scale) / (float) scale;
    }

    /** Snap a text scale to whole real pixels (at least one). */
    private float ts(float desired) {
        // The fallback only puts a floor of 0.2 under the size.
        if (scale <= 0) return Math.max(0.2f, desired); // fallback: smooth, unit-relative
        // MICRO 0.30 at scale 2 gives round(0.6) = 1, so 0.5; at scale 4, round(1.2) = 1, so 0.25,
        // and texts then differ in relative size between scales.
        int px = Math.max(1, Math.round(desired * scale));
        return px / (float) scale;
    }

    // ---------------- Dual-font text ----------------
    // The pixel font (PIXEL style) is applied to printable ASCII only; other
    // characters fall back to the default font so they never render as
    // missing-glyph boxes.

    private static boolean ascii(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Printable ASCII is space through '~'; any other character sends the whole string to
            // the default font.
            if (c < ' ' || c > '~') return false;
        }
        return true;
    }

    private static class_2561 pixelComp(String s) {
        // Works per string: pixel() and pixelWidth() call it one character at a time, so each
        // character picks its own font.
        return ascii(s) ? class_2561.method_43470(s).method_10862(PIXEL) : class_2561.method_43470(s);
    }

    /**
     * Measures char by char with spacing between neighbours, exactly as pixel() advances, so
     * centring and truncation match what is drawn.
     */
    private float pixelWidth(String s, float size, int spacing) {
        float w = 0;
        for (int i = 0; i < s.length(); i++)
            w += field_22793.method_27525(pixelComp(String.valueOf(s.charAt(i))))
                    + (i < s.length() - 1 ? spacing : 0);
        return w * ts(size);
    }

    /** Pixel-font label with an optional 1px shadow; x/yCenter are logical. */
    private void pixel(class_332 g, String s, float x, float yCenter, float size, int color, boolean shadow, int spacing) {
        float sc = ts(size);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Lifts the text 3.5 text pixels above yCenter and snaps both coordinates to the pixel
        // grid.
        pose.method_46416(snapPos(x), snapPos(yCenter - 3.5f * sc), 0);
        pose.method_22905(sc, sc, 1f);
        int cx = 0;
        for (int i = 0; i < s.length(); i++) {
            class_2561 ch = pixelComp(String.valueOf(s.charAt(i)));
            // The shadow is drawn one text pixel right and down before the main copy, so the copy
            // covers it.
            if (shadow) g.method_51439(field_22793, ch, cx + 1, 1, SHADOW, false);
            g.method_51439(field_22793, ch, cx, 0, color, false);
            // Advances by each character's own width plus spacing, in text pixels before scaling.
            cx += field_22793.method_27525(ch) + spacing;
        }
        pose.method_22909();
    }

    private void pixelCentered(class_332 g, String s, float cx, float yCenter, float size, int color, boolean shadow, int spacing) {
        // Centres on the measured width at the same size and spacing the draw will use.
        pixel(g, s, cx - pixelWidth(s, size, spacing) / 2f, yCenter, size, color, shadow, spacing);
    }

    /** Engraved text: a light copy one text pixel lower, the ink copy on top. */
    private void engraved(class_332 g, String s, float x, float yCenter, float size, int ink, int light, int spacing) {
        float sc = ts(size);
        // The light copy sits one text pixel (sc units) lower and is drawn first, so the ink copy
        // covers all but its lower edge.
        pixel(g, s, x, yCenter + sc, size, light, false, spacing);
        pixel(g, s, x, yCenter, size, ink, false, spacing);
    }

    private void engravedCentered(class_332 g, String s, float cx, float yCenter, float size, int ink, int light) {
        // Spacing is fixed at 1 for both measuring and drawing.
        engraved(g, s, cx - pixelWidth(s, size, 1) / 2f, yCenter, size, ink, light, 1);
    }

    /** Default-font label with an optional 1px shadow; x/yCenter are logical. */
    private void mc(class_332 g, String s, float x, float yCenter, float size, int color, boolean shadow) {
        float sc = ts(size);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Default-font text is lifted 3 text pixels, not 3.5 as in pixel().
        pose.method_46416(snapPos(x), snapPos(yCenter - 3.0f * sc), 0);
        pose.method_22905(sc, sc, 1f);
        // The shadow copy is drawn first at +1,+1 text pixels, under the main text.
        if (shadow) g.method_51433(field_22793, s, 1, 1, SHADOW, false);
        g.method_51433(field_22793, s, 0, 0, color, false);
        pose.method_22909();
    }

    private void mcCentered(class_332 g, String s, float cx, float yCenter, float size, int color, boolean shadow) {
        // Width is the font's string width times the snapped size, so centring uses the same scale
        // as drawing.
        mc(g, s, cx - (field_22793.method_1727(s) * ts(size)) / 2f, yCenter, size, color, shadow);
    }

    /** Width clamp for the default font: truncate with "...". */
    private String fitMc(String s, float maxW, float size) {
        // A null string gives an empty label.
        if (s == null) return "";
        float sc = ts(size);
        if (field_22793.method_1727(s) * sc <= maxW) return s;
        String out = s;
        // Drops one character at a time until the text plus "..." fits; if none fits, the result
        // is "..." alone.
        while (!out.isEmpty() && field_22793.method_1727(out + "...") * sc > maxW)
            out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    /** Width clamp for the pixel font: truncate with "...". */
    private String fitPixel(String s, float maxW, float size) {
        if (s == null) return "";
        // Checks and trims at spacing 1, matching every pixel-font call that uses this clamp.
        if (pixelWidth(s, size, 1) <= maxW) return s;
        String out = s;
        while (!out.isEmpty() && pixelWidth(out + "...", size, 1) > maxW)
            out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    /** First variant of a line that fits; falls back to the last variant. */
    private String fitFirst(float maxW, float size, String... options) {
        float sc = ts(size);
        // Returns the first option that fits, so options go from longest to shortest.
        for (String o : options) if (field_22793.method_1727(o) * sc <= maxW) return o;
        // The last option is used even if it does not fit, so callers end with "" when nothing
        // should show.
        return options[options.length - 1];
    }

    private void click() {
        // Every UI click plays the same sound at pitch 1.
        net.minecraft.class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    /** Vanilla sound at [pitch]; sound errors are ignored. */
    private void play(class_3414 event, float pitch) {
        // Errors from the sound system are swallowed so a failed sound does not break the state
        // change that triggered it.
        try {
            net.minecraft.class_310.method_1551().method_1483().method_4873(class_1109.method_4758(event, pitch));
        } catch (Throwable ignored) {}
    }
}
