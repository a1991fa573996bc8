/*
 * Runs a client-side panel where the player picks one tradeable legendary from a six-slot party,
 * confirms the sacrifice and watches a reel spin to the server's result. Open-data and result
 * packets reach the screen through the constructor, onOpenData and onResult. They fill the party
 * arrays, stats, cooldown and pool that the render methods read every frame. A small state machine
 * (party, confirm, wait, reel, reveal) picks both which render path the draw override takes and
 * which click regions are live. All layout is written in a fixed 760x640 design space, which
 * px/py/ui map to screen pixels on every call.
 */
package com.ralverix.hubextend.client.tradelegendary;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.client.utils.PokemonPreview;
import com.ralverix.hubextend.packets.tradelegendary.TradeOpenDataPacket;
import com.ralverix.hubextend.packets.tradelegendary.TradePartyEntry;
import com.ralverix.hubextend.packets.tradelegendary.TradeResultPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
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

// The player's party is shown as six slots; only tradeable legendaries can be
// picked, the rest are grayed out with a red X. Confirming sacrifices the picked
// legendary, a reel spins through the pool and stops on the server's result.
//
// Assets live in the mod's own namespace (hubextend:textures/gui/tradelegendary/
// and the hubextend:tradelegendary_* sounds).
@Environment(EnvType.CLIENT)
public class TradeLegendaryScreen extends class_437 {

    /**
     * Builds a texture id in the hubextend namespace under the GUI folder; for example,
     * tex("fx/glow") yields hubextend:textures/gui/tradelegendary/fx/glow.png.
     */
    private static class_2960 tex(String n) {
        return class_2960.method_60655("hubextend", "textures/gui/tradelegendary/" + n + ".png");
    }

    // PNGs authored at 2x, blitted at half size.
    private static final class_2960 TEX_PANEL         = tex("panel_shell");
    private static final class_2960 TEX_SLOT_NORMAL   = tex("party_slot_normal");
    private static final class_2960 TEX_SLOT_HOVER    = tex("party_slot_hover");
    private static final class_2960 TEX_SLOT_SELECTED = tex("party_slot_selected");
    private static final class_2960 TEX_BTN_TRADE     = tex("btn_trade_active");
    private static final class_2960 TEX_BTN_TRADE_OFF = tex("btn_trade_disabled");
    private static final class_2960 TEX_BTN_CLAIM     = tex("btn_claim");
    private static final class_2960 TEX_CHIP_OFFER    = tex("chip_offer");
    private static final class_2960 TEX_BANNER        = tex("banner_gold");
    private static final class_2960 TEX_REEL_HOUSING  = tex("reel_housing");
    private static final class_2960 TEX_REEL_CELL     = tex("reel_cell");
    private static final class_2960 TEX_WIN_FRAME     = tex("win_frame");
    // Reveal FX sheets.
    private static final class_2960 TEX_GLOW  = tex("fx/glow");
    private static final class_2960 TEX_RING  = tex("fx/ring");
    private static final class_2960 TEX_SPARK = tex("fx/spark");

    /**
     * Builds a sound event from an id in the hubextend namespace; for example, snd("select")
     * resolves to hubextend:tradelegendary_select.
     */
    private static class_3414 snd(String name) {
        return class_3414.method_47908(class_2960.method_60655("hubextend", "tradelegendary_" + name));
    }

    private static final class_3414 SND_SELECT    = snd("select");
    private static final class_3414 SND_WHOOSH    = snd("whoosh");
    private static final class_3414 SND_TICK      = snd("spin_tick");
    private static final class_3414 SND_TICK_LOW  = snd("spin_tick_low");
    private static final class_3414 SND_REVEAL    = snd("reveal");
    private static final class_3414 SND_CLAIM     = snd("claim");

    // Design space of the panel, in design units.
    private static final int P_W = 760;
    private static final int P_H = 640;
    private static final int BANNER_Y = 18;
    /**
     * Slot i sits at column i % 3 and row i / 3. Slot 4 lands at x = 32 + 236 = 268 and y = 172 +
     * 140 = 312. The third column ends at 32 + 2*236 + 224 = 728, which mirrors the 32-unit left
     * margin inside the 760-wide panel.
     */
    private static final int GRID_X = 32, GRID_Y = 172, SLOT_W = 224, SLOT_H = 128, SLOT_GAP = 12;
    private static final int TRADE_X = 250, TRADE_Y = 556, TRADE_W = 260, TRADE_H = 54;
    private static final int HOUSING_X = 80, HOUSING_Y = 245, HOUSING_W = 600, HOUSING_H = 150;
    private static final int CELL_W = 120, CELL_ART = 104;
    private static final int CLOSE_X = 714, CLOSE_Y = 14, CLOSE_S = 32;

    /**
     * The strip has 34 cells. At offset 0, cell START_CENTER (2) sits under the pointer, and the
     * reel scrolls until WINNER_INDEX (29) reaches the pointer.
     */
    private static final int STRIP_CELLS = 34;
    private static final int WINNER_INDEX = 29;   // lands near the end of the strip
    private static final int START_CENTER = 2;
    /**
     * Spin timeline: the strip holds still for 250 ms, then decelerates for 4200 ms and stops at
     * 4450 ms with a whoosh. The reveal begins 450 ms later, at 4900 ms.
     */
    private static final long REEL_DELAY_MS = 250;
    private static final long REEL_MS = 4200;
    private static final long REEL_WAIT_MS = 450;

    /**
     * Scrolling 27 cell widths moves the winner cell from 27 cells right of center to exactly the
     * center: 120 * (29 - 2) = 3240.
     */
    private static final float SCROLL_TOTAL = CELL_W * (WINNER_INDEX - START_CENTER); // 3240
    private static final float FLOAT_PERIOD_MS = 2800f;
    private static final long RING_PERIOD_MS = 2000;
    /**
     * Each of the three reveal rings starts 650 ms after the previous one, then loops on a 2000 ms
     * period.
     */
    private static final long RING_SPAWN_MS = 650;
    private static final int SPARKS = 9;

    /**
     * Party and confirm are the picking states. Wait is entered from sendSacrifice; reel is
     * entered from onResult via startReel; reveal is entered when the reel's timeline ends.
     * tryAgain, a rejection or a timeout returns to party.
     */
    private static final int ST_PARTY = 0, ST_CONFIRM = 1, ST_WAIT = 2, ST_REEL = 3, ST_REVEAL = 4;
    /**
     * The wait screen gives up after 8 s without a result, shows a toast and returns to the party
     * state.
     */
    private static final long WAIT_TIMEOUT_MS = 8000L;

    private int state = ST_PARTY;

    // Six party slots: presence, whether it is a tradeable legendary, and
    // display data. partyAllowed gates both trade and rendering a model.
    private final boolean[] partyPresent = new boolean[6];
    private final boolean[] partyAllowed = new boolean[6];
    private final String[] partySpecies = new String[6];
    private final PokemonEntity[] partyEntity = new PokemonEntity[6];
    private final String[] partyName = new String[6];
    private final int[] partyLevel = new int[6];

    /**
     * -1 means no slot is picked. Every applyParty call resets it, and clicking the picked slot
     * again clears it.
     */
    private int selectedSlot = -1;                       // player's full party slot
    private String infoTitle = "";
    private List<String> infoLines = List.of();
    private List<String> statsLines = List.of();
    private int wins = 0, totals = 0;
    /**
     * Remaining cooldown is counted from cooldownSetAt, the local time the last packet arrived,
     * not from the server's clock.
     */
    private long cooldownSeconds = 0, cooldownSetAt = 0;
    private List<String> pool = List.of();
    /**
     * This percentage is shown on the confirm card and also sets how densely the reel strip is
     * filled with legendaries.
     */
    private int chance = 30;

    // Stats popover, and the transient error toast (cooldown / eligibility).
    private boolean statsOpen = false;
    private String toast = null;
    /**
     * The toast is drawn only while the current time is below toastUntil. It stays non-null after
     * expiring and is never cleared.
     */
    private long toastUntil = 0;

    private long waitStart = 0;
    /**
     * Captured in sendSacrifice so the wait and miss screens can name the legendary after the
     * party data is replaced.
     */
    private String sacrificedName = "???";

    // Pending result, set when the roll packet lands, revealed when the reel ends.
    private boolean resultWon = false;
    private String resultName = "???";
    private int resultLevel = 0;
    private boolean resultShiny = false;

    /**
     * These are parallel per-cell arrays for the reel strip, rebuilt by startReel. Index
     * WINNER_INDEX always holds the server's result.
     */
    private final String[] stripSpecies = new String[STRIP_CELLS];
    private final PokemonEntity[] stripEntity = new PokemonEntity[STRIP_CELLS];
    private final String[] stripName = new String[STRIP_CELLS];
    /**
     * Marks cells whose entity creation has already been attempted, so a species that fails to
     * build is not retried every frame.
     */
    private final boolean[] stripTried = new boolean[STRIP_CELLS];
    private final boolean[] stripShiny = new boolean[STRIP_CELLS];

    private long reelStart = 0;
    /**
     * The last cell boundary that triggered a tick sound. startReel resets it to 0 so each spin
     * ticks from the start.
     */
    private int lastCrossing = 0;
    /**
     * Guards the landing whoosh so it plays once per spin, not once per frame after the stop.
     */
    private boolean preHitPlayed = false;
    private long revealStart = 0;

    private final Random random = new Random();
    /**
     * Set once texture filtering has been applied, so a repeat of the init override does not redo
     * it.
     */
    private boolean smoothed = false;

    // ----- stats button and popup geometry (modal, centered; design space) -----
    private static final int STATS_X = 14, STATS_Y = 14, STATS_W = 96, STATS_H = 32;

    /**
     * Both the confirm card and the stats modal use this card rectangle. The stats CLOSE button
     * reuses CF_BTN_Y/W/H, centered horizontally.
     */
    private static final int CF_X = 110, CF_Y = 180, CF_W = 540, CF_H = 290;
    private static final int CF_OK_X = 140, CF_NO_X = 400, CF_BTN_Y = 396, CF_BTN_W = 220, CF_BTN_H = 52;

    public TradeLegendaryScreen(TradeOpenDataPacket data) {
        super(class_2561.method_43470("Trade Legendary"));
        // Fills all panel state before the first frame; the state machine starts in ST_PARTY.
        applyOpenData(data);
    }

    // Fed while the panel is open: applies fresh data (e.g. cooldown after a
    // failed trade) and backs out of the confirm popup.
    public void onOpenData(TradeOpenDataPacket data) {
        applyOpenData(data);
        // Only the picking states are reverted. A wait, spin or reveal in progress keeps running
        // on the new data. Any selection is already cleared, because applyParty resets
        // selectedSlot.
        if (state == ST_PARTY || state == ST_CONFIRM) state = ST_PARTY;
    }

    private void applyOpenData(TradeOpenDataPacket data) {
        applyParty(data.party());
        // A null title is stored as "", since renderParty calls isEmpty() on it every frame.
        this.infoTitle = data.infoTitle() == null ? "" : data.infoTitle();
        this.infoLines = data.infoLines();
        this.statsLines = data.statsLines();
        this.wins = data.wins();
        this.totals = data.totals();
        this.cooldownSeconds = data.cooldownSeconds();
        // Stamping the arrival time here lets cooldownRemaining count down locally between
        // packets.
        this.cooldownSetAt = class_156.method_658();
        this.pool = data.pool();
        this.chance = data.chance();
    }

    private void applyParty(List<TradePartyEntry> party) {
        // Clearing the selection keeps an index from the previous party from pointing at a
        // different member of the new one.
        selectedSlot = -1;
        for (int i = 0; i < 6; i++) {
            // A party list shorter than six is padded with EMPTY entries; entries past the sixth
            // are ignored.
            TradePartyEntry e = i < party.size() ? party.get(i) : TradePartyEntry.EMPTY;
            partyPresent[i] = e.present();
            // A slot is only tradeable if it is also present, so an absent entry can never be
            // selected even if flagged allowed.
            partyAllowed[i] = e.present() && e.allowed();
            partySpecies[i] = e.species();
            partyName[i] = e.present() ? e.name() : "";
            partyLevel[i] = e.level();
            // Only render models for tradeable legendaries; gray slots show an X.
            partyEntity[i] = (e.present() && e.allowed())
                    ? createEntity(e.species(), e.shiny(), new HashSet<>(e.aspects()), e.level())
                    : null;
        }
    }

    // Result of a roll request: applies fresh data and, if accepted, starts the spin.
    public void onResult(TradeResultPacket r) {
        // Party, stats and cooldown are applied before the accept and stale checks, so even a
        // rejected or late result refreshes the panel.
        applyParty(r.party());
        this.statsLines = r.statsLines();
        this.wins = r.wins();
        this.totals = r.totals();
        this.cooldownSeconds = r.cooldownSeconds();
        this.cooldownSetAt = class_156.method_658();

        // Rejected: no spin, just show the error and let them try again.
        if (!r.accepted()) {
            // A rejection drops back to the party view from any state, not only from wait.
            showToast(r.error());
            state = ST_PARTY;
            playUi(SND_SELECT, 0.7f);
            return;
        }

        // An accepted result that arrives after the wait timed out (or after the player left the
        // wait state) updates data but starts no spin.
        if (state != ST_WAIT) return;   // stale, already moved on

        this.resultWon = r.won();
        // A loss is labeled "NOTHING"; the reveal prints resultName in upper case.
        this.resultName = r.won() ? r.speciesName() : "NOTHING";
        this.resultLevel = r.level();
        this.resultShiny = r.shiny();
        // On a loss the winner species is null, so the winner cell draws a red X like any empty
        // strip cell.
        startReel(r.won() ? r.species() : null, r.shiny());
    }

    private void showToast(String error) {
        // A null or empty error falls back to a generic red message. Each call restarts the 3.5 s
        // display window.
        this.toast = (error == null || error.isEmpty()) ? "§cSomething went wrong." : error;
        this.toastUntil = class_156.method_658() + 3500;
    }

    private long cooldownRemaining() {
        // Elapsed time is truncated to whole seconds. With 60 s set 12.5 s ago, elapsed is 12 and
        // 48 remains. The result never goes below 0.
        long elapsed = (class_156.method_658() - cooldownSetAt) / 1000L;
        return Math.max(0L, cooldownSeconds - elapsed);
    }

    // ----- scaling helpers -----

    @Override
    protected void method_25426() {
        super.method_25426();
        // Turns on texture filtering once the screen is initialized, so the 2x art renders
        // smoothly when scaled down.
        enableSmoothing();
    }

    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        class_310 mc = class_310.method_1551();
        List<class_2960> smooth = new ArrayList<>(List.of(
                TEX_PANEL, TEX_SLOT_NORMAL, TEX_SLOT_HOVER, TEX_SLOT_SELECTED,
                TEX_BTN_TRADE, TEX_BTN_TRADE_OFF, TEX_BTN_CLAIM, TEX_CHIP_OFFER,
                TEX_BANNER, TEX_REEL_HOUSING, TEX_REEL_CELL, TEX_WIN_FRAME,
                TEX_GLOW, TEX_RING, TEX_SPARK));
        for (class_2960 t : smooth) {
            try {
                // Sets filtering on each GUI texture. A failure on one texture is swallowed so the
                // others are still processed.
                mc.method_1531().method_4619(t).method_4527(true, false);
            } catch (Throwable ignored) {
            }
        }
    }

    private float ui() {
        // The panel fills at most 95% of either axis. On a 1280x720 window: 1216/760 = 1.6 and
        // 684/640 = 1.06875, so the height wins and the scale is 1.06875.
        return Math.min((field_22789 * 0.95f) / P_W, (field_22790 * 0.95f) / P_H);
    }

    private float panelLeft() {
        // Centers the scaled panel; with the 1280x720 example, (1280 - 812.25)/2 = 233.875.
        // panelTop gives (720 - 684)/2 = 18.
        return (field_22789 - P_W * ui()) / 2f;
    }

    private float panelTop() {
        return (field_22790 - P_H * ui()) / 2f;
    }

    private float px(float dx) {
        // Maps a design-space x to screen pixels. ui() is recomputed on each call, so a window
        // resize takes effect on the next frame.
        return panelLeft() + dx * ui();
    }

    private float py(float dy) {
        return panelTop() + dy * ui();
    }

    private boolean over(double mx, double my, float dx, float dy, float dw, float dh) {
        float x = px(dx), y = py(dy), u = ui();
        // Hit test in design space; the rectangle includes its left/top edge and excludes its
        // right/bottom edge.
        return mx >= x && mx < x + dw * u && my >= y && my < y + dh * u;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draws the background first, then enables blending for the translucent textures and text
        // that follow.
        method_25420(g, mouseX, mouseY, delta);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            blitD(g, TEX_PANEL, 0, 0, P_W, P_H, 1f);

            // Gold banner title.
            ts(g, "TRADE LEGENDARY", P_W / 2f, BANNER_Y + 15, 1.35f, 0xFF3A2506, true, 1f);

            // Exactly one view is drawn per frame, chosen by state. The panel and title are shared
            // across all of them.
            switch (state) {
                case ST_PARTY -> {
                    if (statsOpen) {
                        // Stats open: show the grid faint underneath the modal.
                        renderParty(g, mouseX, mouseY, delta, 0.45f);
                        renderStats(g, mouseX, mouseY);
                    } else {
                        renderParty(g, mouseX, mouseY, delta, 1f);
                    }
                }
                case ST_CONFIRM -> {
                    renderParty(g, mouseX, mouseY, delta, 0.45f);
                    renderConfirm(g, mouseX, mouseY, delta);
                }
                case ST_WAIT -> renderWait(g, mouseX, mouseY, delta);
                case ST_REEL -> renderReel(g, delta);
                case ST_REVEAL -> renderReveal(g, mouseX, mouseY, delta);
            }

            // Transient error toast (cooldown / not eligible), bottom-center.
            if (toast != null && class_156.method_658() < toastUntil) {
                // At y 618 the toast sits below the trade button, which ends at 556 + 54 = 610.
                // Its color comes from the first color code in the message, and the codes are
                // stripped from the drawn text.
                ts(g, stripCodes(toast), P_W / 2f, 618, 0.85f, legacyColor(toast, 0xFFFF8080), true, 1f);
            }
        } finally {
            // Resetting the tint and blending in finally means an exception mid-frame does not
            // leave the shader color or blend state changed for later drawing.
            g.method_51422(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    }

    // ----- party view (six pressable slots on one panel) -----

    private void renderParty(class_332 g, int mouseX, int mouseY, float delta, float dim) {
        for (int i = 0; i < 6; i++) {
            // This slot layout math is repeated in the click handler, so the two must stay in
            // step.
            int col = i % 3, row = i / 3;
            float sx = GRID_X + col * (SLOT_W + SLOT_GAP), sy = GRID_Y + row * (SLOT_H + SLOT_GAP);
            boolean selectable = partyAllowed[i];
            // Hover highlights are suppressed whenever the grid is dimmed behind a modal, matching
            // the click handler, which ignores the grid while a modal is open.
            boolean hover = dim >= 1f && selectable && over(mouseX, mouseY, sx, sy, SLOT_W, SLOT_H);
            boolean isSelected = selectedSlot == i;
            class_2960 slotTex = isSelected ? TEX_SLOT_SELECTED : (hover ? TEX_SLOT_HOVER : TEX_SLOT_NORMAL);
            // Untradeable and empty slots are drawn at 55% of the current dim, so they stay
            // visibly grayer than tradeable ones.
            blitD(g, slotTex, sx, sy, SLOT_W, SLOT_H, selectable ? dim : dim * 0.55f);

            if (!partyPresent[i]) {
                ts(g, "EMPTY", sx + SLOT_W / 2f, sy + SLOT_H / 2f - 6, 0.9f, col(0x5580889F, dim), false, dim);
            } else if (!selectable) {
                // Not a tradeable legendary — big red X + why it can't be traded.
                ts(g, "X", sx + SLOT_W / 2f, sy + 22, 2.4f, col(0xFFE0455A, dim), true, dim);
                ts(g, partyName[i], sx + SLOT_W / 2f, sy + SLOT_H - 56, 0.8f, col(0xFF8A94B8, dim), false, dim);
                ts(g, "NOT AVAILABLE", sx + SLOT_W / 2f, sy + SLOT_H - 40, 0.72f, col(0xFFE0455A, dim), true, dim);
                ts(g, "NO LEGEND", sx + SLOT_W / 2f, sy + SLOT_H - 25, 0.62f, col(0xFFB05563, dim), false, dim);
            } else {
                // Models are drawn only at full brightness, so under the confirm, stats or wait
                // overlays only the text and slot art show through.
                if (dim >= 1f) {
                    if (partyEntity[i] != null) {
                        renderEntityInBox(g, partyEntity[i], sx + 8, sy + 4, CELL_ART * 2f, CELL_ART * 0.75f, i, delta);
                    } else {
                        ts(g, "?", sx + SLOT_W / 2f, sy + 30, 2.2f, 0x66FFFFFF, true, dim);
                    }
                }
                // The name and level are drawn for tradeable slots even when dimmed; "?" appears
                // only when a tradeable slot has no model.
                ts(g, partyName[i] == null ? "???" : partyName[i], sx + SLOT_W / 2f, sy + SLOT_H - 40, 0.95f, col(0xFFF2F4FA, dim), false, dim);
                ts(g, "Lv " + partyLevel[i], sx + SLOT_W / 2f, sy + SLOT_H - 24, 0.8f, col(0xFF9BA6C8, dim), false, dim);
                if (isSelected) {
                    // The OFFER chip sits in the slot's top-right corner: 72 units in from the
                    // right edge, 8 down.
                    float chx = sx + SLOT_W - 72, chy = sy + 8;
                    blitD(g, TEX_CHIP_OFFER, chx, chy, 64, 24, dim);
                    ts(g, "OFFER", chx + 32, chy + 8, 0.62f, col(0xFF33131C, dim), true, dim);
                }
            }
        }

        // Info lines under the grid.
        float infoY = 462f;
        // An empty title is skipped entirely, and the info lines move up 17 units to take its
        // place.
        if (!infoTitle.isEmpty()) {
            ts(g, stripCodes(infoTitle), P_W / 2f, infoY, 0.78f, col(legacyColor(infoTitle, 0xFF8FD98A), dim), true, dim);
            infoY += 17;
        }
        // At most three info lines are shown, 15 units apart; further lines are dropped.
        for (int i = 0; i < infoLines.size() && i < 3; i++) {
            String line = infoLines.get(i);
            ts(g, stripCodes(line), P_W / 2f, infoY, 0.72f, col(legacyColor(line, 0xFFB9C2DE), dim), false, dim);
            infoY += 15;
        }

        // Selection prompt (or remaining cooldown) just above the trade button.
        long cdLeft = cooldownRemaining();
        // A running cooldown takes priority over the selection prompt and is drawn in bold red.
        String hint = cdLeft > 0
                ? "COOLDOWN: " + formatTime(cdLeft)
                : (selectedSlot < 0
                ? "Select the LEGENDARY you will sacrifice"
                : "Sacrificing: " + (partyName[selectedSlot] == null ? "???" : partyName[selectedSlot]));
        ts(g, hint, P_W / 2f, TRADE_Y - 26, 0.8f,
                col(cdLeft > 0 ? 0xFFE0455A : 0xFFB9C2DE, dim), cdLeft > 0, dim);

        // The button looks active only with a selection and no cooldown. Clicks during a cooldown
        // still reach the handler, which shows a toast.
        boolean ready = selectedSlot >= 0 && cdLeft <= 0;
        boolean hoverTrade = dim >= 1f && ready && over(mouseX, mouseY, TRADE_X, TRADE_Y, TRADE_W, TRADE_H);
        // On hover the button and its label rise 2 design units together.
        blitD(g, ready ? TEX_BTN_TRADE : TEX_BTN_TRADE_OFF, TRADE_X, TRADE_Y - (hoverTrade ? 2 : 0), TRADE_W, TRADE_H, dim);
        ts(g, "TRADE", P_W / 2f, TRADE_Y + TRADE_H / 2f - 8 - (hoverTrade ? 2 : 0), 1.2f, col(ready ? 0xFFFFF3F7 : 0xFF6B7695, dim), true, dim);

        drawStatsButton(g, mouseX, mouseY, dim);
        drawClose(g, mouseX, mouseY, dim >= 1f);
    }

    private void drawStatsButton(class_332 g, int mouseX, int mouseY, float dim) {
        // The stats button does not highlight while the modal it opens is showing.
        boolean hover = dim >= 1f && !statsOpen && over(mouseX, mouseY, STATS_X, STATS_Y, STATS_W, STATS_H);
        int bg = hover ? 0xE637415F : 0xC61E2438;
        fillD(g, STATS_X, STATS_Y, STATS_W, STATS_H, bg);
        ts(g, "STATS", STATS_X + STATS_W / 2f, STATS_Y + STATS_H / 2f - 6, 0.95f, col(hover ? 0xFFFFFFFF : 0xFFCBD3EA, dim), true, dim);
    }

    private void renderStats(class_332 g, int mouseX, int mouseY) {
        // Dimmer over the UI.
        g.method_25294((int) px(0), (int) py(0), (int) px(P_W), (int) py(P_H), 0xB8060913);

        // Draws the card as layered fills: border, body, inset and header strip, with the banner
        // art over the header.
        fillD(g, CF_X - 3, CF_Y - 3, CF_W + 6, CF_H + 6, 0xFF8A5A1E);
        fillD(g, CF_X, CF_Y, CF_W, CF_H, 0xFF11162A);
        fillD(g, CF_X + 4, CF_Y + 4, CF_W - 8, CF_H - 8, 0xFF1A2138);
        fillD(g, CF_X + 4, CF_Y + 4, CF_W - 8, 56, 0xFF232B4A);
        blitD(g, TEX_BANNER, P_W / 2f - 125, CF_Y + 12, 250, 40, 1f);
        ts(g, "YOUR STATS", P_W / 2f, CF_Y + 25, 1.05f, 0xFF3A2506, true, 1f);

        // Losses are derived as totals - wins and clamped at 0, so inconsistent counts never show
        // a negative number.
        int losses = Math.max(0, totals - wins);
        ts(g, "WINS " + wins + "   ·   LOSSES " + losses + "   ·   TOTAL " + totals,
                P_W / 2f, 260, 1.0f, 0xFFF6D97A, true, 1f);

        float y = 292;
        // Up to six server-supplied stat lines are shown, each colored by its first code.
        for (int i = 0; i < statsLines.size() && i < 6; i++) {
            String line = statsLines.get(i);
            ts(g, stripCodes(line), P_W / 2f, y, 0.85f, legacyColor(line, 0xFFDDE3F5), false, 1f);
            y += 18;
        }

        // Same rectangle that the click handler treats as the stats CLOSE button.
        boolean hoverOk = over(mouseX, mouseY, P_W / 2f - CF_BTN_W / 2f, CF_BTN_Y, CF_BTN_W, CF_BTN_H);
        blitD(g, TEX_BTN_TRADE_OFF, P_W / 2f - CF_BTN_W / 2f, CF_BTN_Y - (hoverOk ? 2 : 0), CF_BTN_W, CF_BTN_H, 1f);
        ts(g, "CLOSE", P_W / 2f, CF_BTN_Y + CF_BTN_H / 2f - 8 - (hoverOk ? 2 : 0), 1.05f, 0xFFDDE3F5, true, 1f);
    }

    // ----- waiting on the server (result comes back over the network) -----

    private void renderWait(class_332 g, int mouseX, int mouseY, float delta) {
        // The grid is drawn even dimmer than under the confirm card, with a further scrim on top.
        renderParty(g, mouseX, mouseY, delta, 0.35f);
        g.method_25294((int) px(0), (int) py(0), (int) px(P_W), (int) py(P_H), 0x90060913);
        long w = class_156.method_658() - waitStart;
        // The dot count cycles 0 to 3, advancing every 350 ms.
        int dots = (int) ((w / 350) % 4);
        // Brightness oscillates between 0.5 and 1.0 with an 1100 ms period.
        float pulse = 0.75f + 0.25f * (float) Math.sin(2 * Math.PI * (w / 1100.0));
        ts(g, "Contacting the server" + ".".repeat(dots), P_W / 2f, 300, 1.0f, col(0xFFB9C2DE, pulse), true, 1f);
        ts(g, "Sacrificing " + sacrificedName + "...", P_W / 2f, 326, 0.8f, col(0xFF8A94B8, pulse), false, 1f);

        // Server never answered (mod missing / dropped packet) — back out.
        if (w > WAIT_TIMEOUT_MS) {
            // The timeout is checked from the render pass, so it fires only while the screen is
            // being drawn.
            showToast("§cThe server did not answer. Try again.");
            state = ST_PARTY;
        }
    }

    private static String formatTime(long seconds) {
        // Example: 3725 s gives 1h 2m 5s, and 125 s gives 2m 5s. Zero-valued leading units are
        // omitted, but zero inner units are kept (3605 gives 1h 0m 5s).
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        if (h > 0) return h + "h " + m + "m " + s + "s";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    // ----- in-panel confirmation popup -----

    private void renderConfirm(class_332 g, int mouseX, int mouseY, float delta) {
        // The scrim covers the whole panel, so the grid under the card reads as inactive.
        g.method_25294((int) px(0), (int) py(0), (int) px(P_W), (int) py(P_H), 0xB8060913);

        fillD(g, CF_X - 3, CF_Y - 3, CF_W + 6, CF_H + 6, 0xFF8A5A1E);
        fillD(g, CF_X, CF_Y, CF_W, CF_H, 0xFF11162A);
        fillD(g, CF_X + 4, CF_Y + 4, CF_W - 8, CF_H - 8, 0xFF1A2138);
        fillD(g, CF_X + 4, CF_Y + 4, CF_W - 8, 56, 0xFF232B4A);
        blitD(g, TEX_BANNER, P_W / 2f - 125, CF_Y + 12, 250, 40, 1f);
        ts(g, "CONFIRM TRADE", P_W / 2f, CF_Y + 25, 1.05f, 0xFF3A2506, true, 1f);

        // The legendary being sacrificed.
        if (selectedSlot >= 0 && partyEntity[selectedSlot] != null) {
            // Without a model, the card shows only the name and warning text.
            renderEntityInBox(g, partyEntity[selectedSlot], P_W / 2f - 60, CF_Y + 66, 120, 86, selectedSlot, delta);
        }
        String name = (selectedSlot >= 0 && partyName[selectedSlot] != null) ? partyName[selectedSlot] : "???";
        // The selectedSlot >= 0 guards keep this from indexing -1 if the confirm state is reached
        // with no selection.
        ts(g, name + "  (Lv " + (selectedSlot >= 0 ? partyLevel[selectedSlot] : 0) + ")",
                P_W / 2f, CF_Y + 158, 1.0f, 0xFFF6D97A, true, 1f);
        ts(g, "will be SACRIFICED forever. This cannot be undone.", P_W / 2f, CF_Y + 180, 0.9f, 0xFFF2F4FA, false, 1f);
        // Shows the server-supplied chance from the last open-data packet.
        ts(g, chance + "% chance of a new legendary — otherwise you get NOTHING.", P_W / 2f, CF_Y + 198, 0.7f, 0xFFE0455A, false, 1f);

        // These two rectangles are the only ones the confirm-state click handler accepts.
        boolean hoverOk = over(mouseX, mouseY, CF_OK_X, CF_BTN_Y, CF_BTN_W, CF_BTN_H);
        boolean hoverNo = over(mouseX, mouseY, CF_NO_X, CF_BTN_Y, CF_BTN_W, CF_BTN_H);
        blitD(g, TEX_BTN_TRADE, CF_OK_X, CF_BTN_Y - (hoverOk ? 2 : 0), CF_BTN_W, CF_BTN_H, 1f);
        ts(g, "SACRIFICE", CF_OK_X + CF_BTN_W / 2f, CF_BTN_Y + CF_BTN_H / 2f - 8 - (hoverOk ? 2 : 0), 1.05f, 0xFFFFF3F7, true, 1f);
        blitD(g, TEX_BTN_TRADE_OFF, CF_NO_X, CF_BTN_Y - (hoverNo ? 2 : 0), CF_BTN_W, CF_BTN_H, 1f);
        ts(g, "CANCEL", CF_NO_X + CF_BTN_W / 2f, CF_BTN_Y + CF_BTN_H / 2f - 8 - (hoverNo ? 2 : 0), 1.05f, 0xFFDDE3F5, true, 1f);
    }

    private void fillD(class_332 g, float dx, float dy, float dw, float dh, int color) {
        // Both corners are converted separately, so adjacent fills meet exactly after rounding
        // instead of drifting by a pixel.
        g.method_25294((int) px(dx), (int) py(dy), (int) px(dx + dw), (int) py(dy + dh), color);
    }

    // ----- reel -----

    private void renderReel(class_332 g, float delta) {
        // All reel motion is derived from elapsed wall-clock time, so frame rate changes
        // smoothness but not the duration.
        long t = class_156.method_658() - reelStart;
        float off = reelOffset(t);

        // Cell index whose center is straddling the pointer; tick on each change.
        int crossing = (int) (off / CELL_W);
        // Plays one tick per boundary crossed. A slow frame can cross several cells, and the loop
        // catches up on each of them.
        while (lastCrossing < crossing) {
            lastCrossing++;
            // Crossing runs from 0 up to 3240/120 = 27; crossings 24 to 27 play the lower tick as
            // the reel slows near the winner.
            playUi(lastCrossing > WINNER_INDEX - 6 ? SND_TICK_LOW : SND_TICK, 1f);
        }

        ts(g, "Rolling your new legendary...", P_W / 2f, 210, 0.9f, 0xFFB9C2DE, false, 1f);

        // Clip the spinning strip to the housing's glass window.
        int scX = (int) px(HOUSING_X + 8), scY = (int) py(HOUSING_Y + 6);
        int scX2 = (int) px(HOUSING_X + HOUSING_W - 8), scY2 = (int) py(HOUSING_Y + HOUSING_H - 6);
        // Clips to the housing's inner window, inset 8 units horizontally and 6 vertically; the
        // matching pop in finally restores the earlier clip.
        g.method_44379(scX, scY, scX2, scY2);
        try {
            float centerY = HOUSING_Y + 75;
            for (int i = 0; i < STRIP_CELLS; i++) {
                // Example: at the final offset 3240, cell 29 sits at 380 + 27*120 - 3240 = 380,
                // the panel center under the pointer.
                float cellCenter = P_W / 2f + (i - START_CENTER) * CELL_W - off;
                // Cells more than 40 units outside the panel are skipped, so entity creation
                // happens only for cells that come near the view.
                if (cellCenter < -40 || cellCenter > P_W + 40) continue;
                // Models are built lazily the first time a cell nears the window, which spreads
                // creation over the spin.
                ensureStripEntity(i);
                float cx = cellCenter - CELL_ART / 2f, cy = centerY - CELL_ART / 2f;
                blitD(g, TEX_REEL_CELL, cx, cy, CELL_ART, CELL_ART, 1f);
                // A null species is a miss cell, drawn as a red X with the "NOTHING" label in
                // gray.
                if (stripSpecies[i] == null) {
                    ts(g, "X", cellCenter, cy + CELL_ART / 2f - 28, 1.9f, 0xFFE0455A, true, 1f);
                } else if (stripEntity[i] != null) {
                    renderEntityInBox(g, stripEntity[i], cx + 12, cy + 8, 80, 68, i, delta);
                }
                String nm = stripName[i] == null ? "" : stripName[i];
                ts(g, nm, cellCenter, cy + CELL_ART - 16, 0.62f,
                        stripSpecies[i] == null ? 0xFF8A94B8 : 0xFFE8EAF0, false, 1f);
            }
        } finally {
            g.method_44380();
        }

        // Housing artwork drawn over the strip.
        blitD(g, TEX_REEL_HOUSING, HOUSING_X, HOUSING_Y, HOUSING_W, HOUSING_H, 1f);

        // The whoosh fires on the first frame after the reel stops, at 4450 ms.
        if (t >= REEL_DELAY_MS + REEL_MS && !preHitPlayed) {
            preHitPlayed = true;
            playUi(SND_WHOOSH, 1f);
        }
        // The reveal starts at 4900 ms; a win plays the reveal sound, a loss plays the low tick at
        // a lower pitch.
        if (t >= REEL_DELAY_MS + REEL_MS + REEL_WAIT_MS) {
            state = ST_REVEAL;
            revealStart = class_156.method_658();
            playUi(resultWon ? SND_REVEAL : SND_TICK_LOW, resultWon ? 1f : 0.9f);
        }
    }

    private float reelOffset(long t) {
        // Example: 2350 ms after start, u = 2100/4200 = 0.5, e = 1 - 0.125 = 0.875, so the offset
        // is 2835. Before the 250 ms delay u is held at 0, and after the spin it is held at 1.
        float u = (t - REEL_DELAY_MS) / (float) REEL_MS;
        u = u < 0 ? 0 : Math.min(u, 1f);
        // Ease-out cubic: fast at first, then slowing to a stop at exactly SCROLL_TOTAL.
        float e = 1f - (float) Math.pow(1f - u, 3.0);
        return SCROLL_TOTAL * e;
    }

    // ----- reveal -----

    private void renderReveal(class_332 g, int mouseX, int mouseY, float delta) {
        long r = class_156.method_658() - revealStart;
        float cx = P_W / 2f, cy = 296f;
        boolean won = resultWon;

        // Ensures the winner model exists even if the reel never drew that cell.
        if (won) ensureStripEntity(WINNER_INDEX);

        // Scrim behind the reveal.
        g.method_25294((int) px(0), (int) py(0), (int) px(P_W), (int) py(P_H), 0xFA0A0E1C);

        // Mood glow (gentle pulse).
        float in = easeOutCubic(clamp01(r / 420f));
        // The glow fades in over 300 ms to about 0.4 alpha, then wobbles by 0.04 on a 2.4 s
        // period.
        float glowA = clamp01(r / 300f) * (0.4f + 0.04f * (float) Math.sin(2 * Math.PI * (r / 2400.0)));
        float pulse = 0.75f + 0.25f * in;
        pulse *= 1f + 0.03f * (float) Math.sin(2 * Math.PI * (r / 2600.0));
        if (won) drawFx(g, TEX_GLOW, cx, cy, 240 * pulse, 0.42f, 0.34f, 0.95f, glowA);
        else drawFx(g, TEX_GLOW, cx, cy, 220 * pulse, 0.8f, 0.16f, 0.20f, glowA * 0.75f);

        // Rings expanding + fading.
        for (int i = 0; i < 3; i++) {
            // Ring i waits i*650 ms before starting, then repeats every 2000 ms.
            long local = r - i * RING_SPAWN_MS;
            if (local < 0) continue;
            float p = (local % RING_PERIOD_MS) / (float) RING_PERIOD_MS;
            float size = 400f * (0.38f + 0.82f * easeOutCubic(p));
            // Alpha ramps up over the first 12% of the cycle, then fades linearly to 0 at the end.
            float alpha = p < 0.12f ? (p / 0.12f) : (1f - (p - 0.12f) / 0.88f);
            if (!won) {
                drawFx(g, TEX_RING, cx, cy, size, 0.85f, 0.28f, 0.32f, alpha * 0.18f);
            } else if (i % 2 == 0) {
                drawFx(g, TEX_RING, cx, cy, size, 0.96f, 0.85f, 0.48f, alpha * 0.30f);
            } else {
                drawFx(g, TEX_RING, cx, cy, size, 0.78f, 0.62f, 1.0f, alpha * 0.16f);
            }
        }

        // Sparks drifting up (only on a win).
        if (won) {
            for (int i = 0; i < SPARKS; i++) {
                // Cycle lengths are 2200, 2650, 3100 or 3550 ms by i % 4, so the sparks fall out
                // of step with each other.
                long cycle = 2200 + (i % 4) * 450;
                // Offsetting each spark's phase by i*577 ms starts them at different heights
                // instead of in a line.
                float p = ((r + i * 577L) % cycle) / (float) cycle;
                float sx = cx - 168 + (i % 3) * 14 + 9 * (float) Math.sin(2 * Math.PI * (p * 2 + i));
                // Each spark rises 200 design units per cycle, starting 78 below the center, while
                // swaying up to 9 units sideways.
                float sy = cy + 78 - p * 200;
                // Alpha follows sin(pi*p), peaking at 0.85 mid-flight and reaching 0 at both ends
                // of the cycle.
                float sa = (float) Math.sin(Math.PI * p) * 0.85f;
                float size = 7 + (i % 3) * 4;
                if (i % 3 == 0) drawFx(g, TEX_SPARK, sx, sy, size, 0.96f, 0.85f, 0.48f, sa);
                else drawFx(g, TEX_SPARK, sx, sy, size, 0.8f, 0.67f, 1.0f, sa);
            }
        }

        // Headline glyph (popped + bobbing) — the model on a win, a red X on a miss.
        if (r > 200) {
            // The headline appears after 200 ms and pops in over 320 ms, overshooting 1 before
            // settling.
            float pop = popScale(clamp01((r - 200) / 320f));
            // A gentle vertical bob of up to 8 units on a 2.8 s period.
            float bob = 8f * (float) Math.sin(2 * Math.PI * (r / FLOAT_PERIOD_MS));
            if (won) {
                PokemonEntity en = stripEntity[WINNER_INDEX];
                if (en != null) {
                    float hw = 85f * pop, hh = 78f * pop;
                    renderEntityInBox(g, en, cx - hw, cy - hh + bob, hw * 2, hh * 2, WINNER_INDEX, delta);
                }
            } else {
                // On a miss, the X scales with the pop and its offset, so it grows from the
                // center.
                ts(g, "X", cx, cy - 34 * pop + bob, 4.6f * pop, 0xFFE0455A, true, 1f);
            }
        }

        // Fading flash.
        if (r < 350) {
            // A bright flash fades linearly from full to zero over the first 350 ms.
            float fa = 1f - r / 350f;
            if (won) drawFx(g, TEX_GLOW, cx, cy, 340, 0.85f, 0.78f, 1f, fa * 0.45f);
            else drawFx(g, TEX_GLOW, cx, cy, 300, 0.9f, 0.3f, 0.32f, fa * 0.4f);
        }

        // Staggered text.
        float a0 = stagger(r, 350), a1 = stagger(r, 480), a2 = stagger(r, 590), a3 = stagger(r, 700);
        // The four text rows fade in at 350, 480, 590 and 700 ms, each rising into place as it
        // fades.
        if (a0 > 0) ts(g, won ? "L E G E N D A R Y   R E C E I V E D" : "T R A D E   F A I L E D",
                cx, 132 + rise(a0), 0.82f, col(won ? 0xFF9B8AC9 : 0xFFC96A76, a0), false, a0);
        if (a1 > 0) ts(g, resultName.toUpperCase(Locale.ROOT), cx, 408 + rise(a1), 1.5f,
                col(won ? 0xFFF4F6FC : 0xFFE0455A, a1), true, a1);
        if (a2 > 0) {
            // A win shows the level and, if shiny, a shiny tag; a loss names the sacrificed
            // legendary.
            String meta = won
                    ? "LEGENDARY  ·  LV " + resultLevel + (resultShiny ? "  ·  SHINY" : "")
                    : sacrificedName + " is gone forever...";
            ts(g, meta, cx, 436 + rise(a2), 0.78f, col(won ? 0xFF8F7CC0 : 0xFF8A94B8, a2), false, a2);
        }

        // Button (claim vs continue) + close.
        if (a3 > 0) {
            // Same rectangle as the reveal click handler's claim/continue hit test.
            boolean hoverClaim = over(mouseX, mouseY, P_W / 2f - 110, 486, 220, 50);
            blitD(g, won ? TEX_BTN_CLAIM : TEX_BTN_TRADE_OFF, P_W / 2f - 110, 486 + rise(a3) - (hoverClaim ? 2 : 0), 220, 50, a3);
            ts(g, won ? "CLAIM" : "CONTINUE", cx, 503 + rise(a3) - (hoverClaim ? 2 : 0), 1.1f,
                    col(won ? 0xFF10300F : 0xFFDDE3F5, a3), true, a3);
            drawClose(g, mouseX, mouseY, true);
            // Labels the close box: in the reveal state it resets to the party view instead of
            // closing.
            ts(g, "try again", CLOSE_X + CLOSE_S / 2, 52, 0.6f, col(0xFF8A94B8, a3), false, a3);
        }
    }

    private void drawFx(class_332 g, class_2960 texture, float dcx, float dcy, float sizeD,
                        float r, float gr, float b, float a) {
        // Near-invisible effects are skipped entirely, which avoids a draw call for rings and
        // sparks at the ends of their cycles.
        if (a <= 0.01f) return;
        float u = ui();
        float half = sizeD * u / 2f;
        // SPARK is 128px; the big FX sheets are 1024px.
        int texSize = (texture == TEX_SPARK) ? 128 : 1024;
        int x = Math.round(px(dcx) - half);
        int y = Math.round(py(dcy) - half);
        // At least 1 pixel, so a tiny spark still draws at small window scales.
        int size = Math.max(1, Math.round(half * 2));
        RenderSystem.enableBlend();
        // Additive glow: src alpha + ONE, so the art adds light over the UI.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        g.method_51422(r, gr, b, clamp01(a));
        g.method_25293(texture, x, y, size, size, 0f, 0f, texSize, texSize, texSize, texSize);
        g.method_51422(1f, 1f, 1f, 1f);
        // Restores the default blend function so later blits are not drawn additively.
        RenderSystem.defaultBlendFunc();
    }

    private static float easeOutCubic(float u) {
        // Input is clamped first: 0 gives 0, 1 gives 1, and 0.5 gives 0.875.
        float e = 1f - clamp01(u);
        return 1f - e * e * e;
    }

    private static float popScale(float in) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float e = clamp01(in) - 1f;
        // Ease-out with overshoot: 0 maps to 0 and 1 maps to 1, while 0.5 gives 1 - 0.3377 +
        // 0.4254 ≈ 1.088, which is the pop past full size.
        return 1f + c3 * e * e * e + c1 * e * e;
    }

    private float stagger(long r, long start) {
        // Each fade lasts 240 ms from its start. For example, r = 470 with start 350 gives 0.5.
        return clamp01((r - start) / 240f);
    }

    private float rise(float a) {
        // Text sits up to 14 units lower while fading in; at alpha 0.5 it is offset by 7.
        return 14f * (1f - a);
    }

    private void drawClose(class_332 g, int mouseX, int mouseY, boolean interactive) {
        // When interactive is false (the grid is dimmed), the close box never highlights.
        boolean hover = interactive && over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);
        int bg = hover ? 0xE637415F : 0xC61E2438;
        g.method_25294((int) px(CLOSE_X), (int) py(CLOSE_Y), (int) px(CLOSE_X + CLOSE_S), (int) py(CLOSE_Y + CLOSE_S), bg);
        ts(g, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f - 6, 1.0f,
                hover ? 0xFFFFFFFF : 0xFFCBD3EA, true, 1f);
    }

    // ----- input -----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        switch (state) {
            case ST_PARTY -> {
                // Stats popover: CLOSE button or a click outside the card dismisses it.
                if (statsOpen) {
                    // While the stats modal is open it consumes every click: CLOSE or any click
                    // outside the card dismisses it, and clicks inside do nothing.
                    if (over(mouseX, mouseY, P_W / 2f - CF_BTN_W / 2f, CF_BTN_Y, CF_BTN_W, CF_BTN_H)
                            || !over(mouseX, mouseY, CF_X, CF_Y, CF_W, CF_H)) {
                        statsOpen = false;
                        playUi(SND_SELECT, 0.8f);
                    }
                    return true;
                }
                // The stats button is tested before the slots.
                if (over(mouseX, mouseY, STATS_X, STATS_Y, STATS_W, STATS_H)) {
                    statsOpen = true;
                    playUi(SND_SELECT, 1f);
                    return true;
                }
                for (int i = 0; i < 6; i++) {
                    int col = i % 3, row = i / 3;
                    float sx = GRID_X + col * (SLOT_W + SLOT_GAP), sy = GRID_Y + row * (SLOT_H + SLOT_GAP);
                    if (over(mouseX, mouseY, sx, sy, SLOT_W, SLOT_H)) {
                        if (!partyAllowed[i]) {
                            // Clicking a gray slot shows a toast naming the Pokémon; clicking an
                            // empty slot only plays the muted sound.
                            if (partyPresent[i]) showToast("§c" + partyName[i] + " is not a tradeable legendary.");
                            playUi(SND_SELECT, 0.6f);
                            return true;
                        }
                        // Clicking the selected slot deselects it, and the lower pitch signals the
                        // deselect.
                        selectedSlot = selectedSlot == i ? -1 : i;
                        playUi(SND_SELECT, selectedSlot >= 0 ? 1f : 0.85f);
                        return true;
                    }
                }
                // The trade button only responds with a selection; with a cooldown still running
                // it shows a toast instead of opening the confirm card.
                if (selectedSlot >= 0 && over(mouseX, mouseY, TRADE_X, TRADE_Y, TRADE_W, TRADE_H)) {
                    if (cooldownRemaining() > 0) {
                        showToast("§cYou must wait §e" + formatTime(cooldownRemaining()) + " §cto trade again.");
                        return true;
                    }
                    state = ST_CONFIRM;
                    playUi(SND_SELECT, 1f);
                    return true;
                }
                // In the party state the close box closes the screen; in the reveal state the same
                // box leads to tryAgain instead.
                if (over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
                    method_25419();
                    return true;
                }
            }
            case ST_CONFIRM -> {
                // Confirming sends the roll immediately, and sendSacrifice decides whether to move
                // on to the wait state.
                if (over(mouseX, mouseY, CF_OK_X, CF_BTN_Y, CF_BTN_W, CF_BTN_H)) {
                    sendSacrifice();
                    return true;
                }
                if (over(mouseX, mouseY, CF_NO_X, CF_BTN_Y, CF_BTN_W, CF_BTN_H)) {
                    state = ST_PARTY;
                    playUi(SND_SELECT, 0.8f);
                    return true;
                }
            }
            case ST_REVEAL -> {
                // Reveal buttons ignore clicks for the first 650 ms, so a click left over from the
                // spin cannot skip the result.
                long r = class_156.method_658() - revealStart;
                if (r > 650) {
                    if (over(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
                        tryAgain();
                        return true;
                    }
                    if (over(mouseX, mouseY, P_W / 2f - 110, 486, 220, 50)) {
                        // Only the main button plays a sound here, the claim sound on a win and a
                        // plain click otherwise; both buttons end in tryAgain.
                        playUi(resultWon ? SND_CLAIM : SND_SELECT, 1f);
                        tryAgain();
                        return true;
                    }
                }
            }
        }
        // Clicks not handled above, including any click during wait or reel, are passed to the
        // superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    private void sendSacrifice() {
        // With no selection there is nothing to send, so the screen returns to the party view.
        if (selectedSlot < 0) { state = ST_PARTY; return; }
        // The name is captured before the result's party replaces the arrays, since the reveal
        // still needs it.
        sacrificedName = partyName[selectedSlot] == null ? "???" : partyName[selectedSlot];
        // A false return from sendRoll is treated as the server lacking the mod: the screen shows
        // a toast and stays on the party view without waiting.
        if (!TradeLegendaryClient.sendRoll(selectedSlot)) {
            showToast("§cThe server does not have the TradeLegendary mod.");
            state = ST_PARTY;
            return;
        }
        playUi(SND_WHOOSH, 1f);
        // Starting the wait clock here drives both the dot animation and the 8 s timeout.
        state = ST_WAIT;
        waitStart = class_156.method_658();
    }

    // Builds the scrolling strip and puts the result (or NOTHING) in the winner cell.
    private void startReel(String winnerSpecies, boolean winnerShiny) {
        playUi(SND_WHOOSH, 1f);
        // The pool is copied before shuffling, so the list received from the packet is not
        // reordered.
        List<String> reelPool = new ArrayList<>(pool);
        Collections.shuffle(reelPool, random);
        for (int i = 0; i < STRIP_CELLS; i++) {
            String s = null;
            // Each cell shows a random pool legendary with probability max(5, chance)%, otherwise
            // a miss. With chance 30 about 30% of cells are legendaries, and even chance 0 gives
            // 5%. An empty pool makes every cell NOTHING.
            if (!reelPool.isEmpty() && random.nextInt(100) < Math.max(5, chance)) {
                s = reelPool.get(random.nextInt(reelPool.size()));
            }
            stripSpecies[i] = s;
            stripEntity[i] = null;
            // Filler cells are labeled with the capitalized pool id until ensureStripEntity
            // replaces it with the species name from the built entity.
            stripName[i] = s == null ? "NOTHING" : capitalize(s);
            stripTried[i] = false;
            stripShiny[i] = false;
        }
        // The winner cell is overwritten after filling, so the reel always stops on the server's
        // result whatever the random fill chose.
        stripSpecies[WINNER_INDEX] = winnerSpecies;
        stripName[WINNER_INDEX] = winnerSpecies == null ? "NOTHING" : resultName;
        stripShiny[WINNER_INDEX] = winnerShiny;
        state = ST_REEL;
        reelStart = class_156.method_658();
        // Resetting the spin bookkeeping here, just before the state change, lets a second spin
        // tick and whoosh again.
        lastCrossing = 0;
        preHitPlayed = false;
    }

    private void tryAgain() {
        // Returns to the grid with no selection; the reel and result fields are left as they are
        // until the next spin.
        state = ST_PARTY;
        selectedSlot = -1;
        // The stats and cooldown on screen stay as they are until new data is applied.
        TradeLegendaryClient.requestRefresh();   // ask the server for fresh panel data
    }

    private void ensureStripEntity(int i) {
        // Creation is attempted once per cell per spin; startReel clears stripTried.
        if (stripTried[i]) return;
        stripTried[i] = true;
        if (stripSpecies[i] == null) return;
        // Strip models are built with no extra aspects at level 50. Only the winner cell can be
        // shiny, since startReel sets shiny false for every other cell.
        stripEntity[i] = createEntity(stripSpecies[i], stripShiny[i], Set.of(), 50);
        if (stripEntity[i] != null) {
            try {
                // Replaces the label with the name the built entity reports. Any failure leaves
                // the previous label in place.
                stripName[i] = stripEntity[i].getPokemon().getSpecies().getName();
            } catch (Throwable ignored) {
            }
        }
    }

    // Shared entity factory for the party slots and the reel strip. Builds a
    // standalone preview entity through PokemonPreview, then sets the facing and
    // aspects through the SPAWN_DIRECTION/ASPECTS tracked data.
    private PokemonEntity createEntity(String species, boolean shiny, Set<String> aspects, int level) {
        class_310 mc = class_310.method_1551();
        // Without field_1687 there is nothing to pass to PokemonPreview.create, so no model is
        // built and callers fall back to text.
        if (mc.field_1687 == null) return null;
        PokemonEntity entity = null;
        try {
            // Any exception while building the properties or preview entity is swallowed, and the
            // slot or cell then shows no model.
            PokemonProperties props = new PokemonProperties();
            props.setSpecies(species.toLowerCase(Locale.ROOT));
            props.setShiny(shiny);
            if (aspects != null && !aspects.isEmpty()) {
                props.setAspects(new HashSet<>(aspects));
            }
            props.setLevel(level);
            entity = PokemonPreview.create(props, mc.field_1687);
        } catch (Throwable ignored) {
        }
        if (entity == null) return null;
        // Yaw 180 is set on both the current and previous rotation fields, so the first frame does
        // not interpolate from another angle.
        float yaw = 180f;
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_36457(0f);
        entity.field_6004 = 0f;
        // Face the camera (same facing for every slot) and bake the aspects.
        try {
            // Aspects are set on tracked data only when non-empty. Shiny is added to that set
            // because this write replaces the aspect set as a whole.
            entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), yaw);
            if (aspects != null && !aspects.isEmpty()) {
                Set<String> all = new HashSet<>(aspects);
                if (shiny) all.add("shiny");
                entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), all);
            }
        } catch (Throwable ignored) {
        }
        entity.method_18382();
        // Runs the same two calls method_25393 makes every tick, once up front, so the entity has
        // been advanced before its first draw.
        entity.method_5773();
        entity.method_5670();
        return entity;
    }

    // Renders an entity fit to a design-space box (bx..bx+bw, by..by+bh).
    private void renderEntityInBox(class_332 g, PokemonEntity entity,
                                   float bx, float by, float bw, float bh, int seed, float delta) {
        float u = ui();
        int sx = (int) px(bx), sy = (int) py(by);
        int sx2 = (int) px(bx + bw), sy2 = (int) py(by + bh);
        float bbW = Math.max(0.5f, entity.method_17681());
        float bbH = Math.max(0.5f, entity.method_17682());
        float hPx = bw * u, vPx = bh * u;
        // The model fills 69% of the box height or 81% of its width, whichever is smaller, clamped
        // between 6.2% and 24.7% of the box height in pixels. Example: a 120x86 box at scale 1
        // with a 1x2 bounding box gives min(29.7, 97.2) = 29.7, clamped to 21.2. Bounding sizes
        // below 0.5 count as 0.5.
        float fitScale = Math.min(vPx * 0.69f / bbH, hPx * 0.81f / bbW);
        float maxScale = vPx * 0.247f, minScale = vPx * 0.062f;
        fitScale = Math.max(minScale, Math.min(maxScale, fitScale));
        // Each model sways about 14 degrees around facing front; the seed shifts the phase so
        // neighboring slots do not move in unison.
        float yaw = 180f + (float) Math.sin(class_156.method_658() / 1200.0 + seed * 0.9) * 14f;
        g.method_44379(sx, sy, sx2, sy2);
        try {
            // The model is anchored at the bottom center of the box, 2 scaled units up, and
            // clipped to the box.
            renderEntity(g, entity, (int) px(bx + bw / 2f), (int) py(by + bh) - (int) (2 * u),
                    fitScale, yaw, 0f, delta);
        } finally {
            g.method_44380();
        }
    }

    // Like the inventory entity drawing: full affine matrix + camera toggles.
    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY,
                              float scale, float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The z offset of 100 lifts the model in front of the flat GUI drawn at depth 0.
        pose.method_46416(centerX, centerY, 100.0f);
        // The negative z scale mirrors depth to match the rotated model.
        pose.method_22905(scale, scale, -scale);
        // Builds the model rotation as a 180-degree roll, then pitch, then yaw.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        rotation.mul(new Quaternionf().rotateX((float) Math.toRadians(pitch)));
        rotation.mul(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
        // The camera orientation is the inverse of the model rotation turned 180 degrees, and is
        // handed to the dispatcher for the draw.
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf());
        cameraOrientation.rotateY((float) Math.PI);
        pose.method_22907(rotation);
        class_308.method_34742();
        class_898 dispatcher = class_310.method_1551().method_1561();
        dispatcher.method_24196(cameraOrientation);
        // The dispatcher flag is turned off only for this draw and set back to true right after.
        dispatcher.method_3948(false);
        // The entity's own yaw and pitch, current and previous, are overwritten every frame to
        // match the sway, so interpolation shows no jump.
        entity.method_36456(yaw); entity.field_5982 = yaw;
        entity.method_36457(pitch); entity.field_6004 = pitch;
        dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, delta, pose, g.method_51450(), 15728880);
        // Flushes the buffered model draw before the dispatcher flag and pose are restored.
        g.method_51452();
        dispatcher.method_3948(true);
        pose.method_22909();
        class_308.method_24211();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Advances every live party and strip entity each tick so their animations keep moving
        // while the screen is open.
        for (PokemonEntity e : partyEntity) if (e != null) { e.method_5773(); e.method_5670(); }
        for (PokemonEntity e : stripEntity) if (e != null) { e.method_5773(); e.method_5670(); }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ----- helpers -----

    // Blits a texture authored at 2x scale into a dest-space rect.
    private void blitD(class_332 g, class_2960 texture, float dx, float dy, float dw, float dh, float alpha) {
        // Textures are authored at twice the design size, so the full texture region is sampled;
        // for example the 760x640 panel reads a 1520x1280 image.
        blitTex(g, texture, dx, dy, dw, dh, (int) (dw * 2), (int) (dh * 2), alpha);
    }

    private void blitTex(class_332 g, class_2960 texture, float dx, float dy, float dw, float dh,
                         int texW, int texH, float alpha) {
        float u = ui();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(1f, 1f, 1f, clamp01(alpha));
        // Positions are truncated to whole pixels, so neighboring blits can differ by up to one
        // pixel after scaling.
        g.method_25293(texture, (int) px(dx), (int) py(dy), (int) (dw * u), (int) (dh * u), 0f, 0f, texW, texH, texW, texH);
        g.method_51422(1f, 1f, 1f, 1f);
    }

    private void ts(class_332 g, String s, float dcx, float dy, float sc, int color,
                    boolean bold, float alpha) {
        // Text at 2% alpha or less is not drawn at all.
        if (alpha <= 0.02f) return;

        class_310 mc = class_310.method_1551();

        // Scales text by the panel scale plus 15%; the centering width is measured at this same
        // scale.
        float finalScale = sc * ui() * 1.15f;
        float cxScreen = px(dcx);
        float yScreen = py(dy);
        float w = mc.field_1772.method_1727(s) * finalScale;

        class_4587 matrices = g.method_51448();
        matrices.method_22903();
        matrices.method_22905(finalScale, finalScale, 1f);

        // Screen coordinates are divided by the scale because the matrix is already scaled, which
        // keeps dcx the visual center.
        int x = Math.round((cxScreen - w / 2f) / finalScale);
        int y = Math.round(yScreen / finalScale);
        int shadow = col(0x66000000, alpha);
        // The shadow is drawn 1 pixel down-right at 40% black times the text alpha.
        g.method_51433(mc.field_1772, s, x + 1, y + 1, shadow, false);
        g.method_51433(mc.field_1772, s, x, y, col(color, alpha), false);
        // Bold is faked by drawing the text a second time 1 pixel to the right.
        if (bold) g.method_51433(mc.field_1772, s, x + 1, y, col(color, alpha), false);

        matrices.method_22909();
    }

    private void playUi(class_3414 sound, float pitch) {
        // Any failure to play a UI sound is swallowed, so a missing sound never interrupts the
        // screen.
        try {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4758(sound, pitch));
        } catch (Throwable ignored) {
        }
    }

    private static float clamp01(float f) {
        return f < 0 ? 0 : Math.min(f, 1f);
    }

    private static int col(int argb, float alpha) {
        // Scales only the alpha byte. For example, 0x66 (102) at alpha 0.5 becomes 51, and the RGB
        // bits are kept.
        int a = (int) (((argb >>> 24) & 0xFF) * clamp01(alpha));
        // The floor of 5 keeps faded elements barely present rather than fully transparent; fully
        // hidden text is handled by the checks in ts and drawFx.
        if (a < 5) a = 5;   // never fully vanish
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return "???";
        // Upper-cases only the first character. Null or empty input gives "???".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // Parses &#RRGGBB and legacy §/& color codes into an ARGB int; falls back
    // when the string carries none.
    private static int legacyColor(String s, int fallback) {
        if (s == null) return fallback;
        // Stops one short of the end because every code needs a following character.
        for (int i = 0; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c != '&' && c != '§') continue;
            // A hex code needs the marker, '#' and six digits, so at least eight characters from
            // i. Shorter input falls through to the single-letter lookup.
            if (s.charAt(i + 1) == '#' && i + 7 < s.length()) {
                try {
                    return 0xFF000000 | Integer.parseInt(s.substring(i + 2, i + 8), 16);
                } catch (NumberFormatException ignored) {
                }
                // An unparseable hex code is skipped and scanning resumes at the next character.
                continue;
            }
            int color = switch (Character.toLowerCase(s.charAt(i + 1))) {
                case '0' -> 0xFF000000;   case '1' -> 0xFF0000AA;
                case '2' -> 0xFF00AA00;   case '3' -> 0xFF00AAAA;
                case '4' -> 0xFFAA0000;   case '5' -> 0xFFAA00AA;
                case '6' -> 0xFFFFAA00;   case '7' -> 0xFFAAAAAA;
                case '8' -> 0xFF555555;   case '9' -> 0xFF5555FF;
                case 'a' -> 0xFF55FF55;   case 'b' -> 0xFF55FFFF;
                case 'c' -> 0xFFFF5555;   case 'd' -> 0xFFFF55FF;
                case 'e' -> 0xFFFFFF55;   case 'f' -> 0xFFFFFFFF;
                default -> 0;
            };
            // Codes outside the table, such as formatting letters, yield 0 and are passed over. In
            // "&l&a" the color from &a is returned.
            if (color != 0) return color;
        }
        return fallback;
    }

    private static String stripCodes(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c == '&' || c == '§') && i + 1 < s.length()) {
                // A hex code removes eight characters: i += 7 plus the loop's own increment.
                if (s.charAt(i + 1) == '#' && i + 7 < s.length()) { i += 7; continue; }
                // A single-letter color or formatting code removes two characters; any other
                // character after a marker is kept as text.
                if ("0123456789abcdefklmnorABCDEFKLMNOR".indexOf(s.charAt(i + 1)) >= 0) {
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        // Trimming drops spaces left at either end once codes are removed.
        return out.toString().trim();
    }
}
