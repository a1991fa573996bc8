package com.ralverix.hubextend.client.minigames;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.client.jobs.JobsPlayers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class MinigamesScreen extends class_437 {
    public static final int DW = 1040;
    public static final int DH = 640;

    private static final int WHITE = 0xFFFFFFFF, INK = 0xFF1D1B33, INK_SOFT = 0xFF6B6A8F, LAVENDER = 0xFFB9B6FF,
            MUTED = 0xFF8D8BC9, GREEN = 0xFF7ED43A, GREEN_TEXT = 0xFF8BE36B, YELLOW = 0xFFF5D33F, RED = 0xFFE86A6A,
            BLUE = 0xFF7FD6FF, DARK_GREEN = 0xFF2E5A12, EVENT_TEXT = 0xFF4A3A00, ONLINE_TEXT = 0xFF3B7A22,
            LINE = 0x335D5CA0;

    private static final float HEADER_H = 66, SUB_Y = 66, SUB_H = 36, FOOT_Y = 552, FOOT_H = 88;
    private static final float CARD_Y = 114, CARD_W = 236, CARD_H = 292, CARD_GAP = 16, MARGIN = 24;
    private static final int PER_PAGE = 4;
    private static final float INFO_Y = 418, INFO_H = 130;
    private static final float SLOT_W = 130, SLOT_H = 80, SLOT_GAP = 8;
    private static final int SLOT_COLS = 5, SLOT_ROWS = 4;
    private static final float SIDE_X = 722, SIDE_W = 294;

    private static final float ITEM_OVER_Z = 260f;
    private static final long ICON_CYCLE_MS = 1600L;

    private float uiScale = 1f, originX, originY;
    private final long openedAt = class_156.method_658();
    private long lastFrame;

    private Tab tab;
    private long tabAt;
    private int tabDir = 1;
    private String selectedType = "";
    private int page;
    private final Map<String, Float> lift = new HashMap<>();
    private float progressShown;
    private int slotScroll;
    private final StringBuilder input = new StringBuilder();
    /**
     * Rebuilt from scratch on every frame, in draw order, so it only ever holds the regions that
     * were drawn on the last frame.
     */
    private boolean inputFocused;
    private int chatScroll;
    private boolean closedByServer;

    private final List<Hit> hits = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    private record Hit(float x, float y, float w, float h, Runnable action) {
        boolean in(float mx, float my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public MinigamesScreen() {
        super(class_2561.method_43470("Minigames"));
        this.tab = MinigamesClient.room != null ? Tab.ROOM : Tab.GAMES;
        if (MinigamesClient.room != null)
            selectedType = MinigamesClient.str(MinigamesClient.room, "type");
        else if (MinigamesClient.searching)
            selectedType = MinigamesClient.searchType;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // notify the server that the menu was closed
        if (!closedByServer)
            MinigamesClient.send(2, "");
        // Pending toasts are dropped with the screen, so they don't reappear on the next open.
        MinigamesClient.toasts.clear();
    }

    /**
     * The flag must be set before closing so that method_25432 doesn't send the close message back
     * to the server.
     */
    void closeFromServer() {
        closedByServer = true;
        method_25419();
    }

    /**
     * Entering a room (null before, non-null after) selects its mode and shows it. Leaving only
     * changes tabs if the ROOM tab was open, and it also drops chat focus.
     */
    void onRoom(JsonObject before, JsonObject after) {
        if (before == null && after != null) {
            selectedType = MinigamesClient.str(after, "type");
            switchTab(Tab.ROOM);
        } else if (after == null && tab == Tab.ROOM) {
            switchTab(Tab.GAMES);
            inputFocused = false;
        }
    }

    void onChat() {
        chatScroll = 0;
    }

    private void switchTab(Tab t) {
        // Switching to the current tab is a no-op, so the slide animation doesn't restart.
        if (t == tab)
            return;
        tabDir = t == Tab.ROOM ? 1 : -1;
        tab = t;
        tabAt = class_156.method_658();
        // Slot scroll belongs to the room view and starts at the top every time the tab changes.
        slotScroll = 0;
    }

    private void layout() {
        // Fits the design area plus a 10 unit margin on each side, capped at 1.25. For example, at
        // 960x540 the scale is min(0.906, 0.818) = 0.818, so originX = (960 - 850.9) / 2 = 54.5
        // and originY = 8.2.
        float s = Math.min(this.field_22789 / (float) (DW + 20), this.field_22790 / (float) (DH + 20));
        uiScale = Math.min(s, 1.25f);
        originX = (this.field_22789 - DW * uiScale) / 2f;
        originY = (this.field_22790 - DH * uiScale) / 2f;
    }

    /**
     * Inverts only the origin and uiScale transform, not the opening zoom or the tab slide. During
     * those short animations, clicks resolve against the resting layout.
     */
    private float dx(double mouseX) {
        return (float) ((mouseX - originX) / uiScale);
    }

    private float dy(double mouseY) {
        return (float) ((mouseY - originY) / uiScale);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        float t = ease(Math.min(1f, (class_156.method_658() - openedAt) / 220f));
        // The backdrop fades to 0x88 alpha over the same 220 ms as the window.
        int alpha = (int) (0x88 * t);
        g.method_25294(0, 0, this.field_22789, this.field_22790, alpha << 24);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        layout();
        long now = class_156.method_658();
        // Frame time in ms. It is 16 on the first frame and capped at 90, so a stall doesn't make
        // the eased values jump.
        float dt = lastFrame == 0 ? 16f : Math.min(90f, now - lastFrame);
        lastFrame = now;

        hits.clear();

        // The room can vanish between frames without onRoom being called, so the ROOM tab is
        // dropped here as well.
        if (MinigamesClient.room == null && tab == Tab.ROOM)
            switchTab(Tab.GAMES);
        List<JsonObject> modes = modes();
        if (selectedType.isEmpty() && !modes.isEmpty())
            selectedType = MinigamesClient.str(modes.get(0), "type");

        float mx = dx(mouseX), my = dy(mouseY);
        float open = ease(Math.min(1f, (now - openedAt) / 220f));

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(originX, originY, 0f);
        pose.method_22905(uiScale, uiScale, 1f);
        // Scales from 0.965 to 1 about the design centre while sliding up from 14 units below,
        // over the first 220 ms.
        pose.method_46416(DW / 2f, DH / 2f + (1f - open) * 14f, 0f);
        float sc = 0.965f + 0.035f * open;
        pose.method_22905(sc, sc, 1f);
        pose.method_46416(-DW / 2f, -DH / 2f, 0f);

        RenderSystem.enableBlend();
        MgTex.WINDOW.nine(g, 0, 0, DW, DH, 12);

        renderHeader(g);
        renderSubBar(g, mx, my);

        float tt = ease(Math.min(1f, (now - tabAt) / 180f));
        pose.method_22903();
        // A positive tabDir (towards ROOM) slides the content in from the right and a negative one
        // from the left, 26 units over 180 ms.
        pose.method_46416((1f - tt) * 26f * tabDir, 0, 0);
        if (tab == Tab.GAMES)
            renderGames(g, mx, my, modes, dt, now);
        else
            renderRoom(g, mx, my, dt, now);
        pose.method_22909();

        renderFooter(g, mx, my, modes, now);
        renderToasts(g, now);

        pose.method_22909();
    }

    private void renderHeader(class_332 g) {
        JsonObject m = MinigamesClient.modes;
        JsonObject header = MinigamesClient.obj(m, "header");
        JsonObject profile = MinigamesClient.obj(m, "profile");

        MgTex.HEADER.nine(g, 0, 0, DW, HEADER_H, 12);

        String title = MinigamesClient.str(header, "title");
        spaced(g, (title.isEmpty() ? "MINIGAMES" : title).toUpperCase(Locale.ROOT), MARGIN, 14, 2.1f, INK, true, 2.4f);
        text(g, MinigamesClient.str(header, "subtitle"), MARGIN, 43, 0.85f, INK_SOFT, false);

        float right = MARGIN + DW - 2 * MARGIN;
        String name = MinigamesClient.str(profile, "name");
        String line = MinigamesClient.str(profile, "line");
        float pw = Math.max(120, 44 + Math.max(width(name, 0.85f, true), width(line, 0.7f, false)) + 16);
        float px = right - pw;
        MgTex.PILL_PROFILE.nine(g, px, 15, pw, 36, 16);
        UUID me = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_5667() : null;
        face(g, me, name, px + 5, 19, 28);
        text(g, name, px + 40, 21, 0.85f, WHITE, true);
        text(g, line, px + 40, 33, 0.7f, YELLOW, false);
        right = px - 8;

        String online = "● " + MinigamesClient.num(header, "online") + " online";
        float ow = Math.max(110, width(online, 0.85f, true) + 28);
        MgTex.PILL_ONLINE.nine(g, right - ow, 16, ow, 34, 16);
        textCenter(g, online, right - ow / 2f, 29, 0.85f, ONLINE_TEXT, true);
        right -= ow + 8;

        String event = MinigamesClient.str(header, "event");
        if (!event.isEmpty()) {
            float ew = Math.max(150, width(event, 0.85f, true) + 28);
            MgTex.PILL_EVENT.nine(g, right - ew, 16, ew, 34, 16);
            textCenter(g, event, right - ew / 2f, 29, 0.85f, EVENT_TEXT, true);
        }
    }

    private void renderSubBar(class_332 g, float mx, float my) {
        MgTex.SUB.draw(g, 0, SUB_Y, DW, SUB_H);
        String where = tab == Tab.GAMES ? "CHOOSE A MODE"
                : MinigamesClient.str(MinigamesClient.room, "title").toUpperCase(Locale.ROOT);
        float x = MARGIN;
        x += spaced(g, "MINIGAMES", x, SUB_Y + 14, 0.7f, MUTED, false, 1.6f);
        x += spaced(g, "  ›  ", x, SUB_Y + 14, 0.7f, MUTED, false, 0);
        spaced(g, where, x, SUB_Y + 14, 0.7f, WHITE, true, 1.6f);

        boolean inRoom = MinigamesClient.room != null;
        float tw = 112, th = 26, ty = SUB_Y + 5;
        float rx = MARGIN + DW - 2 * MARGIN - tw;
        // The GAMES button moves left to make room for ROOM only while in a room.
        float gx = inRoom ? rx - tw - 6 : rx;
        tabButton(g, "GAMES", gx, ty, tw, th, tab == Tab.GAMES, mx, my, () -> switchTab(Tab.GAMES));
        if (inRoom) {
            tabButton(g, "ROOM", rx, ty, tw, th, tab == Tab.ROOM, mx, my, () -> switchTab(Tab.ROOM));
        }
    }

    private void tabButton(class_332 g, String label, float x, float y, float w, float h, boolean active,
            float mx, float my, Runnable action) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        if (active)
            MgTex.TAB_ACTIVE.nine(g, x, y, w, h, 8);
        else if (hov)
            MgTex.TAB_ACTIVE.nine(g, x, y, w, h, 8, 0.45f);
        float lw = spacedWidth(label, 0.7f, true, 1.8f);
        float dotW = active ? 16 : 6;
        float cx = x + (w - (lw + dotW + 8)) / 2f;
        if (active)
            MgTex.TAB_DOT_ON.draw(g, cx, y + h / 2f - 2.5f, 16, 5);
        else
            MgTex.TAB_DOT_OFF.draw(g, cx, y + h / 2f - 3, 6, 6);
        spaced(g, label, cx + dotW + 8, y + h / 2f - 3, 0.7f, active ? GREEN : MUTED, true, 1.8f);
        hits.add(new Hit(x, y, w, h, () -> {
            click();
            action.run();
        }));
    }

    private List<JsonObject> modes() {
        return MinigamesClient.objects(MinigamesClient.modes, "modes");
    }

    private JsonObject selected(List<JsonObject> modes) {
        for (JsonObject m : modes)
            if (MinigamesClient.str(m, "type").equals(selectedType))
                return m;
        // Falls back to the first mode when the selected type is no longer listed, and returns
        // null only when there are no modes.
        return modes.isEmpty() ? null : modes.get(0);
    }

    private void renderGames(class_332 g, float mx, float my, List<JsonObject> modes, float dt, long now) {
        // There is always at least one page. The page is clamped again every frame because the
        // mode list can shrink while the screen is open.
        int pages = Math.max(1, (modes.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.max(0, Math.min(page, pages - 1));

        if (modes.isEmpty()) {
            textCenter(g, "No minigames are open right now.", DW / 2f, CARD_Y + 120, 1.1f, LAVENDER, false);
        }

        int from = page * PER_PAGE;
        int to = Math.min(modes.size(), from + PER_PAGE);
        int count = to - from;
        float total = count * CARD_W + Math.max(0, count - 1) * CARD_GAP;
        float x0 = (DW - total) / 2f;
        for (int i = from; i < to; i++) {
            float x = x0 + (i - from) * (CARD_W + CARD_GAP);
            renderCard(g, modes.get(i), i, x, CARD_Y, mx, my, dt, now);
        }

        if (pages > 1) {
            float dotsW = pages * 14;
            float sx = DW / 2f - dotsW / 2f;
            for (int p = 0; p < pages; p++) {
                float px = sx + p * 14;
                if (p == page)
                    MgTex.TAB_DOT_ON.draw(g, px - 4, 411, 14, 4);
                else
                    MgTex.TAB_DOT_OFF.draw(g, px, 410, 6, 6);
                int pg = p;
                hits.add(new Hit(px - 5, 406, 16, 14, () -> {
                    click();
                    page = pg;
                }));
            }
        }

        JsonObject info = selected(modes);
        if (info != null)
            renderInfo(g, info);
    }

    private void renderCard(class_332 g, JsonObject m, int index, float x, float y, float mx, float my, float dt,
            long now) {
        String type = MinigamesClient.str(m, "type");
        boolean open = MinigamesClient.bool(m, "open");
        boolean sel = type.equals(selectedType);
        boolean hov = mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H;

        float l = lift.getOrDefault(type, 0f);
        // Moves the per-mode hover lift towards 1 or 0 at a rate scaled by frame time, about 90 ms
        // to close the gap. It is keyed by type so the animation survives paging.
        l += ((hov ? 1f : 0f) - l) * Math.min(1f, dt / 90f);
        lift.put(type, l);
        y -= 5f * ease(l);

        (sel ? MgTex.CARD_SEL : MgTex.CARD).nine(g, x, y, CARD_W, CARD_H, 10);

        String t = type;
        // While this mode is being searched, the overlay replaces the card contents. A click on
        // the card then goes through play, which cancels the search.
        if (MinigamesClient.searching && MinigamesClient.searchType.equals(type)) {
            renderSearchOverlay(g, x, y, now);
            hits.add(new Hit(x, y, CARD_W, CARD_H, () -> {
                selectedType = t;
                play(t);
            }));
            return;
        }

        float cx = x + CARD_W / 2f;
        float pulse = 0.55f + 0.45f * (float) Math.sin(now / 420.0);
        float glow = sel ? (0.55f + 0.35f * pulse) : 0.35f * l;
        MgTex.CARD_GLOW.draw(g, cx - 75, y + 4, 150, 150, glow);

        String badge = MinigamesClient.str(m, "badge").toUpperCase(Locale.ROOT);
        if (!badge.isEmpty()) {
            float bw = spacedWidth(badge, 0.55f, true, 1.6f) + 16;
            MgTex.CHIP.nine(g, x + CARD_W - 12 - bw, y + 10, bw, 18, 6);
            spaced(g, badge, x + CARD_W - 12 - bw + 8, y + 16, 0.55f,
                    "EVENT".equals(badge) ? YELLOW : GREEN, true, 1.6f);
        }

        float bob = sel ? (float) Math.sin(now / 300.0) * 2f : 0f;
        modeIcon(g, m, cx, y + 74 + bob, 64f * (1f + 0.07f * ease(l)), open, now, true);

        String name = MinigamesClient.str(m, "name").toUpperCase(Locale.ROOT);
        List<String> lines = wrapSpaced(name, CARD_W - 28, 1.15f, 2.2f);
        float ny = y + (lines.size() > 1 ? 120 : 128);
        for (String s : lines) {
            spacedCenter(g, s, cx, ny, 1.15f, WHITE, true, 2.2f);
            ny += 15;
        }

        String playing = MinigamesClient.num(m, "playing") + " playing";
        float pwid = width(playing, 0.8f, false) + 10;
        MgTex.DOT_ONLINE.draw(g, cx - pwid / 2 - 0, y + 157, 6, 6);
        text(g, playing, cx - pwid / 2 + 10, y + 156, 0.8f, GREEN_TEXT, false);

        int minP = MinigamesClient.num(m, "minPlayers");
        int maxP = MinigamesClient.num(m, "maxPlayers");
        // A minPlayers of 0 or less shows "-" instead of a range.
        String c1 = (minP > 0 ? minP + "-" + maxP : "-") + " players";
        String c2 = MinigamesClient.num(m, "minutes") + " min";
        float w1 = width(c1, 0.72f, false) + 14, w2 = width(c2, 0.72f, false) + 14;
        float chx = cx - (w1 + w2 + 6) / 2;
        MgTex.CHIP.nine(g, chx, y + 172, w1, 18, 6);
        textCenter(g, c1, chx + w1 / 2, y + 178, 0.72f, WHITE, false);
        MgTex.CHIP.nine(g, chx + w1 + 6, y + 172, w2, 18, 6);
        textCenter(g, c2, chx + w1 + 6 + w2 / 2, y + 178, 0.72f, WHITE, false);

        text(g, "Difficulty", x + 14, y + 204, 0.65f, MUTED, false);
        String dl = MinigamesClient.str(m, "difficultyLabel");
        text(g, dl, x + CARD_W - 14 - width(dl, 0.65f, false), y + 204, 0.65f, MUTED, false);
        int diff = MinigamesClient.num(m, "difficulty");
        // Five bars. A difficulty of 0 or less lights none and 5 or more lights all.
        float bw = (CARD_W - 28 - 16) / 5f;
        for (int b = 0; b < 5; b++)
            (b < diff ? MgTex.DIFF_ON : MgTex.DIFF_OFF).draw(g, x + 14 + b * (bw + 4), y + 215, bw, 5);

        float bx = x + 12, by = y + 236, bwid = CARD_W - 24, bh = 34;
        boolean playHov = mx >= bx && mx < bx + bwid && my >= by && my < by + bh;
        (sel || playHov ? MgTex.PLAY_ON : MgTex.PLAY_OFF).nine(g, bx, by, bwid, bh, 6, open ? 1f : 0.5f);
        String label = open ? "▶ PLAY" : "CLOSED";
        spacedCenter(g, label, bx + bwid / 2, by + 13, 0.8f, sel || playHov ? DARK_GREEN : LAVENDER, true, 2f);

        // The dim layer is drawn at ITEM_OVER_Z so it also covers item icons rendered at raised
        // depth.
        if (!open) {
            class_4587 pose = g.method_51448();
            pose.method_22903();
            pose.method_46416(0, 0, ITEM_OVER_Z);
            g.method_25294((int) x, (int) y, (int) (x + CARD_W), (int) (y + CARD_H), 0x55101024);
            pose.method_22909();
        }

        hits.add(new Hit(x, y, CARD_W, CARD_H, () -> {
            if (!t.equals(selectedType))
                click();
            selectedType = t;
        }));
        // Closed modes get no play region, so a click on the button only selects the card.
        if (open)
            hits.add(new Hit(bx, by, bwid, bh, () -> {
                selectedType = t;
                play(t);
            }));
    }

    /**
     * Tries the mode's custom texture first, then cycles its items, and draws the placeholder only
     * when asked to. The return value tells callers whether to indent their text past the icon.
     */
    private boolean modeIcon(class_332 g, JsonObject m, float cx, float cy, float size, boolean open, long now,
            boolean placeholder) {
        if (m == null)
            return false;
        MgTex png = MgTex.custom(MinigamesClient.str(m, "icon"));
        if (png != null) {
            png.draw(g, cx - size / 2, cy - size / 2, size, size, open ? 1f : 0.45f);
            return true;
        }
        java.util.List<class_1799> items = MinigamesClient.icons(MinigamesClient.str(m, "type"));
        if (items.isEmpty()) {
            if (!placeholder)
                return false;
            MgTex.ICON_PLACEHOLDER.draw(g, cx - size / 2, cy - size / 2, size, size, open ? 1f : 0.45f);
            return true;
        }
        // Switches item every 1600 ms. At now = 5000 with 3 items, 5000 / 1600 = 3 and 3 % 3 = 0,
        // so the first item shows. Each switch pops from 80% to full size over 180 ms.
        int i = (int) ((now / ICON_CYCLE_MS) % items.size());
        float pop = items.size() > 1 ? ease(Math.min(1f, (now % ICON_CYCLE_MS) / 180f)) : 1f;
        MgItems.drawCentered(g, items.get(i), cx, cy, size * (0.8f + 0.2f * pop));
        return true;
    }

    private JsonObject modeOf(String type) {
        for (JsonObject m : modes())
            if (MinigamesClient.str(m, "type").equals(type))
                return m;
        return null;
    }

    private void renderSearchOverlay(class_332 g, float x, float y, long now) {
        int frame = (int) ((now / 260L) % MgTex.SEARCH.length);
        MgTex.SEARCH[frame].nine(g, x + 2, y + 2, CARD_W - 4, CARD_H - 4, 10);
        float cx = x + CARD_W / 2f;
        spacedCenter(g, "SEARCHING", cx, y + 104, 1f, WHITE, true, 2.2f);
        String t = MinigamesClient.searchText.isEmpty() ? "Looking for a room..." : MinigamesClient.searchText;
        List<String> lines = wrap(t, CARD_W - 30, 0.75f);
        float ly = y + 176;
        for (String s : lines) {
            textCenter(g, s, cx, ly, 0.75f, LAVENDER, false);
            ly += 10;
        }
        float pw = CARD_W - 48;
        MgTex.PROGRESS_BG.draw(g, x + 24, y + 200, pw, 6);
        // searchPct is a percentage. The bar keeps at least 4% so it stays visible at zero.
        float pct = Math.max(0.04f, Math.min(1f, MinigamesClient.searchPct / 100f));
        MgTex.PROGRESS_FILL.draw(g, x + 24, y + 200, pw * pct, 6);
        textCenter(g, "Click to cancel", cx, y + 262, 0.62f, MUTED, false);
    }

    private void renderInfo(class_332 g, JsonObject m) {
        float x = MARGIN, w = DW - 2 * MARGIN, y = INFO_Y;
        MgTex.INFO.nine(g, x, y, w, INFO_H, 10);
        float col = w / 3f;
        g.method_25294((int) (x + col), (int) (y + 8), (int) (x + col) + 1, (int) (y + INFO_H - 8), LINE);
        g.method_25294((int) (x + 2 * col), (int) (y + 8), (int) (x + 2 * col) + 1, (int) (y + INFO_H - 8), LINE);

        String name = MinigamesClient.str(m, "name").toUpperCase(Locale.ROOT);
        float cx = x + 14;
        float t = spaced(g, "HOW TO PLAY  ·  ", cx, y + 12, 0.6f, MUTED, false, 1.6f);
        spaced(g, name, cx + t, y + 12, 0.6f, WHITE, true, 1.6f);
        float sy = y + 30;
        int n = 1;
        // Shows at most three steps, each cut to two lines.
        for (String step : MinigamesClient.strings(m, "steps")) {
            if (n > 3)
                break;
            MgTex.STEP.draw(g, cx, sy, 16, 16);
            textCenter(g, String.valueOf(n), cx + 8, sy + 4.5f, 0.75f, INK, true);
            List<String> lines = wrap(step, col - 52, 0.75f);
            float ly = sy + (lines.size() > 1 ? 0 : 4);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                text(g, lines.get(i), cx + 24, ly, 0.75f, WHITE, false);
                ly += 10;
            }
            sy += 32;
            n++;
        }

        float rx = x + col + 14;
        float rw = col - 28;
        spaced(g, MinigamesClient.str(m, "rewardsTitle").toUpperCase(Locale.ROOT), rx, y + 12, 0.6f, MUTED, false,
                1.6f);
        float ry = y + 30;
        for (JsonObject r : MinigamesClient.objects(m, "rewards")) {
            // Stops before a reward row would spill past the bottom of the panel.
            if (ry > y + INFO_H - 18)
                break;
            String label = MinigamesClient.str(r, "label");
            String value = MinigamesClient.str(r, "value");
            int color = switch (MinigamesClient.str(r, "color")) {
                case "green" -> GREEN;
                case "red" -> RED;
                case "blue" -> BLUE;
                default -> YELLOW;
            };
            text(g, label, rx, ry, 0.78f, WHITE, false);
            float vw = width(value, 0.78f, true);
            text(g, value, rx + rw - vw, ry, 0.78f, color, true);
            class_1799 ri = MgItems.byId(MinigamesClient.str(r, "item"));
            if (!ri.method_7960())
                MgItems.draw(g, ri, rx + rw - vw - 16, ry - 3.5f, 13);
            else
                text(g, "●", rx + rw - vw - 9, ry, 0.6f, color, false);
            g.method_25294((int) rx, (int) (ry + 13), (int) (rx + rw), (int) (ry + 14), LINE);
            ry += 22;
        }

        float stx = x + 2 * col + 14;
        float stw = col - 28;
        spaced(g, "YOUR STATS", stx, y + 12, 0.6f, MUTED, false, 1.6f);
        List<JsonObject> stats = MinigamesClient.objects(m, "stats");
        float bw = (stw - 8) / 2, bh = 42;
        // Up to four stats in a 2x2 grid, with the rest ignored.
        for (int i = 0; i < Math.min(4, stats.size()); i++) {
            float bx = stx + (i % 2) * (bw + 8);
            float by = y + 28 + (i / 2) * (bh + 8);
            MgTex.STAT.nine(g, bx, by, bw, bh, 8);
            text(g, MinigamesClient.str(stats.get(i), "label"), bx + 8, by + 7, 0.62f, MUTED, false);
            text(g, MinigamesClient.str(stats.get(i), "value"), bx + 8, by + 20, 1.35f, WHITE, true);
            class_1799 si = MgItems.byId(MinigamesClient.str(stats.get(i), "item"));
            if (!si.method_7960())
                MgItems.draw(g, si, bx + bw - 30, by + (bh - 22) / 2, 22);
        }
    }

    /**
     * Order matters. A room of this mode only reopens the ROOM tab, and an active search for it is
     * cancelled. Only otherwise is a new room requested, so repeated clicks toggle the search
     * instead of stacking requests.
     */
    private void play(String type) {
        click();
        if (MinigamesClient.room != null && MinigamesClient.str(MinigamesClient.room, "type").equals(type)) {
            switchTab(Tab.ROOM);
            return;
        }
        // cancel the running search
        if (MinigamesClient.searching && MinigamesClient.searchType.equals(type)) {
            MinigamesClient.send(8, "");
            return;
        }
        // request a room for this mode
        MinigamesClient.send(3, type);
    }

    private void renderRoom(class_332 g, float mx, float my, float dt, long now) {
        JsonObject r = MinigamesClient.room;
        if (r == null)
            return;

        float x = MARGIN;
        float tx = modeIcon(g, modeOf(MinigamesClient.str(r, "type")), x + 19, 135, 38f, true, now, false) ? x + 48 : x;
        spaced(g, MinigamesClient.str(r, "title").toUpperCase(Locale.ROOT),
                tx, SUB_Y + 50, 1.45f, WHITE, true, 2.6f);
        float cx = tx;
        cx += chip(g, MinigamesClient.str(r, "mode").toUpperCase(Locale.ROOT), cx, 136, GREEN, true) + 5;
        cx += chip(g, MinigamesClient.str(r, "map"), cx, 136, BLUE, false) + 5;
        chip(g, MinigamesClient.num(r, "minutes") + " min", cx, 136, WHITE, false);

        float lx = 626;
        float ox = lx - 8 - 124;
        // ask for a different room
        if (!MinigamesClient.bool(r, "youPlaying"))
            button(g, MgTex.BTN_OUTLINE, "↻ OTHER ROOM", ox, SUB_Y + 48, 124, 28, LAVENDER, mx, my, 0.62f,
                    () -> MinigamesClient.send(6, ""));

        // leave the room
        button(g, MgTex.BTN_OUTLINE_RED, "LEAVE", lx, SUB_Y + 48, 80, 28, RED, mx, my, 0.62f,
                () -> MinigamesClient.send(5, ""));

        float gy = SUB_Y + 100;

        // only the first group is shown
        for (JsonObject group : MinigamesClient.objects(r, "groups")) {
            List<JsonObject> players = MinigamesClient.objects(group, "players");
            int max = Math.max(players.size(), MinigamesClient.num(group, "max"));
            int color = parseColor(MinigamesClient.str(group, "color"), BLUE);
            g.method_25294((int) x, (int) gy, (int) x + 6, (int) gy + 6, color);
            spaced(g, MinigamesClient.str(group, "name").toUpperCase(Locale.ROOT) + "  " + players.size() + "/" + max, x + 12, gy, 0.6f, MUTED, true, 1.8f);
            gy += 14;

            int visible = SLOT_COLS * SLOT_ROWS;
            // Since max is at least the player count, this shows every slot when max is 20 or
            // less. Otherwise it shows 20 slots, or one per player if more than 20 have joined.
            // For example, max 32 with 26 players gives 26 slots, 6 rows and maxScroll 2.
            int shown = Math.min(max, Math.max(players.size(), Math.min(max, visible)));
            int rows = (shown + SLOT_COLS - 1) / SLOT_COLS;
            int maxScroll = Math.max(0, rows - SLOT_ROWS);
            // The scroll handler only clamps at zero, so the upper bound is applied here on the
            // next frame.
            slotScroll = Math.max(0, Math.min(slotScroll, maxScroll));
            int start = slotScroll * SLOT_COLS;

            for (int i = start; i < Math.min(shown, start + visible); i++) {
                int k = i - start;
                float sx = x + (k % SLOT_COLS) * (SLOT_W + SLOT_GAP);
                float sy = gy + (k / SLOT_COLS) * (SLOT_H + SLOT_GAP);
                renderSlot(g, i < players.size() ? players.get(i) : null, sx, sy);
            }
            if (maxScroll > 0)
                textCenter(g, "Scroll for more  (" + (slotScroll + 1) + "/" + (maxScroll + 1) + ")",
                        x + 345, gy + SLOT_ROWS * (SLOT_H + SLOT_GAP) - 4, 0.6f, MUTED, false);
            // Only the first group is ever laid out.
            break;
        }

        renderStatus(g, r, dt);
        renderChat(g, mx, my, now);
    }

    private void renderSlot(class_332 g, JsonObject p, float x, float y) {
        if (p == null) {
            MgTex.SLOT_EMPTY.nine(g, x, y, SLOT_W, SLOT_H, 8);
            spacedCenter(g, "OPEN", x + SLOT_W / 2, y + SLOT_H / 2 - 3, 0.6f, MUTED, false, 2.4f);
            return;
        }
        boolean you = MinigamesClient.bool(p, "you");
        (you ? MgTex.SLOT_YOU : MgTex.SLOT_PLAYER).nine(g, x, y, SLOT_W, SLOT_H, 8);
        String name = MinigamesClient.str(p, "name");
        UUID id = null;
        // A missing or malformed uuid leaves id null, and face then works from the name alone.
        try {
            id = UUID.fromString(MinigamesClient.str(p, "uuid"));
        } catch (Exception ignored) {
        }
        face(g, id, name, x + 10, y + 10, 22);
        String shownName = fit(name + (you ? " (you)" : ""), SLOT_W - 46, 0.8f, true);
        text(g, shownName, x + 38, y + 11, 0.8f, WHITE, true);
        text(g, MinigamesClient.str(p, "line"), x + 38, y + 23, 0.65f, MUTED, false);

        boolean ready = MinigamesClient.bool(p, "ready"), playing = MinigamesClient.bool(p, "playing");
        if (playing) {
            MgTex.BADGE_READY.nine(g, x + 10, y + 52, 62, 16, 4);
            spaced(g, "PLAYING", x + 15, y + 57, 0.5f, DARK_GREEN, true, 1.6f);
        } else if (ready) {
            MgTex.BADGE_READY.nine(g, x + 10, y + 52, 52, 16, 4);
            spaced(g, "READY", x + 15, y + 57, 0.5f, DARK_GREEN, true, 1.8f);
        } else {
            MgTex.BADGE_WAITING.nine(g, x + 10, y + 52, 64, 16, 4);
            spaced(g, "WAITING", x + 15, y + 57, 0.5f, LAVENDER, true, 1.8f);
        }
    }

    private void renderStatus(class_332 g, JsonObject r, float dt) {
        float x = SIDE_X, y = SUB_Y + 46, w = SIDE_W, h = 84;
        MgTex.STATUS.nine(g, x, y, w, h, 8);
        spaced(g, "MATCH STATUS", x + 12, y + 12, 0.58f, MUTED, false, 1.8f);
        int ready = MinigamesClient.num(r, "ready");
        int total = MinigamesClient.num(r, "total");
        String phase = MinigamesClient.str(r, "phase");
        String right = switch (phase) {
            case "COUNTDOWN" -> MinigamesClient.num(r, "seconds") + "S";
            case "PLAYING" -> "IN GAME";
            case "ENDING" -> "ENDING";
            default -> ready + "/" + total + " READY";
        };
        float rw = spacedWidth(right, 0.58f, true, 1.8f);
        spaced(g, right, x + w - 12 - rw, y + 12, 0.58f, GREEN, true, 1.8f);

        // A total of zero or less gives an empty bar instead of dividing by zero. A countdown
        // always shows it full.
        float target = total <= 0 ? 0 : (float) ready / total;
        if ("COUNTDOWN".equals(phase))
            target = 1f;
        // The bar eases towards its target over about 140 ms.
        progressShown += (target - progressShown) * Math.min(1f, dt / 140f);
        float pw = w - 24;
        MgTex.PROGRESS_BG.draw(g, x + 12, y + 28, pw, 7);
        if (progressShown > 0.005f)
            MgTex.PROGRESS_FILL.draw(g, x + 12, y + 28, pw * progressShown, 7);

        List<String> lines = wrap(MinigamesClient.str(r, "status"), w - 24, 0.78f);
        float ly = y + 44;
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            text(g, lines.get(i), x + 12, ly, 0.78f, WHITE, false);
            ly += 11;
        }
    }

    private void renderChat(class_332 g, float mx, float my, long now) {
        float x = SIDE_X, y = SUB_Y + 140, w = SIDE_W, h = 548 - y;
        MgTex.CHAT.nine(g, x, y, w, h, 10);
        spaced(g, "ROOM CHAT", x + 12, y + 12, 0.58f, MUTED, false, 1.8f);
        g.method_25294((int) x + 1, (int) (y + 28), (int) (x + w - 1), (int) (y + 29), LINE);

        float inputY = y + h - 38;
        float top = y + 34, bottom = inputY - 6;
        // each row: text, color, and "n<len>" when it starts with a sender name
        List<String[]> rendered = new ArrayList<>();
        for (MinigamesClient.ChatLine l : MinigamesClient.chat) {
            if (l.system()) {
                for (String s : wrap("· " + l.text(), w - 24, 0.72f))
                    rendered.add(new String[] { s, String.valueOf(MUTED), "0" });
            } else {
                List<String> parts = wrap(l.name() + ": " + l.text(), w - 24, 0.72f);
                for (int i = 0; i < parts.size(); i++)
                    rendered.add(new String[] { parts.get(i), String.valueOf(WHITE), i == 0 ? "n" + l.name().length()
                            : "0" });
            }
        }
        float lineH = 11;
        int fit = (int) ((bottom - top) / lineH);
        // chatScroll counts rows back from the newest, where 0 means the bottom. It is clamped
        // here because the row count changes as messages arrive.
        int maxScroll = Math.max(0, rendered.size() - fit);
        chatScroll = Math.max(0, Math.min(chatScroll, maxScroll));
        int end = rendered.size() - chatScroll;
        int begin = Math.max(0, end - fit);
        // Bottom-aligned. With 30 rows, 20 that fit and chatScroll 0, rows 10 to 29 are drawn and
        // the last ends at bottom. Fewer rows leave the gap at the top.
        float ly = bottom - (end - begin) * lineH;
        for (int i = begin; i < end; i++) {
            String[] row = rendered.get(i);
            int color = Integer.parseInt(row[1]);
            if (row[2].startsWith("n")) {
                // Adds one so the colon after the name is coloured too. For name "Al" the marker
                // is "n2", so "Al:" is blue and " hello" keeps the row colour. The min guards
                // against a wrap break inside the name.
                int nameLen = Math.min(row[0].length(), Integer.parseInt(row[2].substring(1)) + 1);
                String name = row[0].substring(0, nameLen);
                String rest = row[0].substring(nameLen);
                text(g, name, x + 12, ly, 0.72f, BLUE, true);
                text(g, rest, x + 12 + width(name, 0.72f, true), ly, 0.72f, color, false);
            } else {
                text(g, row[0], x + 12, ly, 0.72f, color, false);
            }
            ly += lineH;
        }

        float iw = w - 24 - 58;
        MgTex.CHAT_INPUT.nine(g, x + 10, inputY, iw, 28, 6);
        String shown = input.toString();
        boolean caret = inputFocused && (now / 500) % 2 == 0;
        if (shown.isEmpty() && !inputFocused) {
            text(g, "Type and press Enter...", x + 18, inputY + 10, 0.72f, MUTED, false);
        } else {
            String tail = shown;
            // Drops leading characters until the text plus a caret fits, so the end being typed
            // stays visible.
            while (width(tail + "_", 0.72f, false) > iw - 16 && tail.length() > 1)
                tail = tail.substring(1);
            text(g, tail + (caret ? "_" : ""), x + 18, inputY + 10, 0.72f, WHITE, false);
        }
        hits.add(new Hit(x + 10, inputY, iw, 28, () -> inputFocused = true));
        button(g, MgTex.BTN_SEND, "SEND", x + w - 10 - 54, inputY, 54, 28, DARK_GREEN, mx, my, 0.58f,
                this::sendChat);
    }

    private void sendChat() {
        String s = input.toString().trim();
        if (s.isEmpty())
            return;
        MinigamesClient.send(7, s);
        input.setLength(0);
    }

    private void renderFooter(class_332 g, float mx, float my, List<JsonObject> modes, long now) {
        MgTex.FOOTER.nine(g, 0, FOOT_Y, DW, FOOT_H, 10);
        JsonObject r = MinigamesClient.room;
        float bx = DW - 274, by = FOOT_Y + 16;

        if (tab == Tab.ROOM && r != null) {
            float tx = footIcon(g, modeOf(MinigamesClient.str(r, "type")), true, now);
            spaced(g, MinigamesClient.str(r, "title").toUpperCase(Locale.ROOT), tx, FOOT_Y + 24, 1.2f, WHITE, true, 2.4f);
            text(g, fit(MinigamesClient.str(r, "footer"), 480 - (tx - MARGIN), 0.82f, false), tx, FOOT_Y + 48, 0.82f,
                    LAVENDER, false);
            int ready = MinigamesClient.num(r, "ready");
            int total = MinigamesClient.num(r, "total");
            float lx = bx - 136 - 70;
            spacedCenter(g, "READY", lx + 30, FOOT_Y + 24, 0.5f, MUTED, false, 2f);
            spacedCenter(g, ready + "/" + total, lx + 30, FOOT_Y + 36, 1.6f, WHITE, true, 1.5f);
            bigButton(g, MgTex.BTN_SECONDARY, "LEAVE", "", bx - 136, by, 130, 56, INK, INK_SOFT, mx, my,
                    () -> MinigamesClient.send(5, ""));
            // When readying isn't allowed, the button has no action, so it is drawn disabled.
            // Otherwise the same message toggles the ready state either way.
            boolean can = MinigamesClient.bool(r, "canReady");
            boolean you = MinigamesClient.bool(r, "youReady");
            if (!can) {
                String phase = MinigamesClient.str(r, "phase");
                bigButton(g, MgTex.BTN_DISABLED,
                        "PLAYING".equals(phase) ? "IN GAME" : "WAIT",
                        "Round in progress", bx, by, 250, 56, LAVENDER, MUTED, mx, my, null);
            } else if (you) {
                // toggles the ready state
                bigButton(g, MgTex.BTN_YELLOW, "READY ✔", "Click to cancel", bx, by, 250, 56, INK, EVENT_TEXT, mx, my,
                        () -> MinigamesClient.send(4, ""));
            } else {
                bigButton(g, MgTex.BTN_GREEN, "I'M READY", "Match starts when all are ready", bx, by, 250, 56, WHITE,
                        DARK_GREEN, mx, my, () -> MinigamesClient.send(4, ""));
            }
            return;
        }

        JsonObject m = selected(modes);
        if (m == null)
            return;
        String type = MinigamesClient.str(m, "type");
        float tx = footIcon(g, m, MinigamesClient.bool(m, "open"), now);
        spaced(g, MinigamesClient.str(m, "name").toUpperCase(Locale.ROOT), tx, FOOT_Y + 24, 1.2f, WHITE, true, 2.4f);
        text(g, fit(MinigamesClient.str(m, "desc"), 600 - (tx - MARGIN), 0.82f, false), tx, FOOT_Y + 48, 0.82f,
                LAVENDER, false);
        int minP = MinigamesClient.num(m, "minPlayers"), maxP = MinigamesClient.num(m, "maxPlayers");
        float lx = bx - 110;
        spacedCenter(g, "PLAYERS", lx + 40, FOOT_Y + 24, 0.5f, MUTED, false, 2f);
        spacedCenter(g, minP > 0 ? minP + "-" + maxP : "-", lx + 40, FOOT_Y + 36, 1.6f, WHITE, true, 1.5f);

        boolean open = MinigamesClient.bool(m, "open");
        boolean inRoom = r != null;
        boolean searchingThis = MinigamesClient.searching && MinigamesClient.searchType.equals(type);
        if (inRoom) {
            bigButton(g, MgTex.BTN_GREEN, "BACK TO ROOM", MinigamesClient.str(r, "title"), bx, by, 250, 56, WHITE,
                    DARK_GREEN, mx, my, () -> switchTab(Tab.ROOM));
        } else if (searchingThis) {
            int dots = (int) ((now / 400L) % 4);
            bigButton(g, MgTex.BTN_YELLOW, "SEARCHING" + ".".repeat(dots), "Click to cancel", bx, by, 250, 56, INK,
                    EVENT_TEXT, mx, my, () -> play(type));
        } else if (!open) {
            bigButton(g, MgTex.BTN_DISABLED, "CLOSED", "No rooms open", bx, by, 250, 56, LAVENDER, MUTED, mx, my,
                    null);
        } else {
            bigButton(g, MgTex.BTN_GREEN, "PLAY", "Join a random room", bx, by, 250, 56, WHITE, DARK_GREEN, mx, my,
                    () -> play(type));
        }
    }

    private float footIcon(class_332 g, JsonObject m, boolean open, long now) {
        return modeIcon(g, m, MARGIN + 20, FOOT_Y + 41, 40f, open, now, false) ? MARGIN + 52 : MARGIN;
    }

    private void renderToasts(class_332 g, long now) {
        List<MinigamesClient.Toast> list = MinigamesClient.toasts;
        // A toast lives 3800 ms. It slides in over 180 ms and fades over the last 400 ms.
        list.removeIf(t -> now - t.at() > 3800);
        float y = SUB_Y + 44;
        class_4587 pose = g.method_51448();
        for (MinigamesClient.Toast t : list) {
            long age = now - t.at();
            float in = ease(Math.min(1f, age / 180f));
            float out = age > 3400 ? 1f - (age - 3400) / 400f : 1f;
            float a = Math.max(0f, Math.min(in, out));
            float w = Math.min(560, width(t.text(), 0.85f, false) + 36);
            float x = (DW - w) / 2f;
            pose.method_22903();
            // Raised to z 300 so toasts draw over items and the closed-card overlay.
            pose.method_46416(0, -10f * (1f - in), 300f);
            MgTex.TOAST.nine(g, x, y, w, 30, 8, a);
            if (a > 0.1f)
                textCenter(g, t.text(), DW / 2f, y + 11, 0.85f, WHITE, false);
            pose.method_22909();
            y += 36;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0)
            return super.method_25402(mouseX, mouseY, button);
        float mx = dx(mouseX), my = dy(mouseY);
        boolean wasFocused = inputFocused;
        // Every left click drops chat focus first. Only the input box's own hit sets it again, so
        // a click anywhere else unfocuses it.
        inputFocused = false;
        // Walks the hits from last to first so the region drawn last (on top) wins. A card's play
        // button is added after the card itself, so a click on it plays instead of only selecting.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (h.in(mx, my)) {
                h.action().run();
                return true;
            }
        }
        // A miss that only took focus away from the input is still consumed, so it doesn't reach
        // the rest of the screen.
        if (wasFocused)
            return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        float mx = dx(mouseX);
        // A wheel-up (positive scrollY) gives -1. That moves to the previous page, scrolls the
        // chat towards older rows, or scrolls the slots up.
        int dir = scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
        if (dir == 0)
            return false;
        if (tab == Tab.GAMES) {
            List<JsonObject> modes = modes();
            int pages = Math.max(1, (modes.size() + PER_PAGE - 1) / PER_PAGE);
            page = Math.max(0, Math.min(pages - 1, page + dir));
        } else if (mx >= SIDE_X) {
            chatScroll = Math.max(0, chatScroll - dir);
        } else {
            slotScroll = Math.max(0, slotScroll + dir);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the input is focused every key is consumed, so Escape (256) only unfocuses instead
        // of closing, and no hotkey fires.
        if (inputFocused) {
            if (keyCode == 256) {
                inputFocused = false;
                return true;
            }
            // 257 and 335 are the main and keypad Enter keys in GLFW.
            if (keyCode == 257 || keyCode == 335) {
                sendChat();
                return true;
            }
            if (keyCode == 259) {
                if (input.length() > 0)
                    input.setLength(input.length() - 1);
                return true;
            }
            // Pasted text goes through typeChar one char at a time, so it gets the same filtering
            // and length limit.
            if (class_437.method_25437(keyCode) && field_22787 != null) {
                String clip = field_22787.field_1774.method_1460();
                for (char c : clip.toCharArray())
                    typeChar(c);
                return true;
            }
            return true;
        }
        // Tab (258) toggles tabs only while a room exists, since there is no ROOM tab otherwise.
        if (keyCode == 258 && MinigamesClient.room != null) {
            switchTab(tab == Tab.GAMES ? Tab.ROOM : Tab.GAMES);
            click();
            return true;
        }
        // 84 is the T key, which focuses room chat.
        if (tab == Tab.ROOM && keyCode == 84) {
            inputFocused = true;
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            if (tab == Tab.ROOM) {
                JsonObject r = MinigamesClient.room;
                // Enter in the room view only readies when the room allows it, but the key is
                // consumed either way.
                if (r != null && MinigamesClient.bool(r, "canReady")) {
                    click();
                    MinigamesClient.send(4, "");
                }
            } else if (!selectedType.isEmpty()) {
                play(selectedType);
            }
            return true;
        }
        // Keys 1 to 9 index all modes, not just the current page, and jump to the page holding the
        // chosen mode. Modes past the ninth have no key.
        if (tab == Tab.GAMES && keyCode >= 49 && keyCode <= 57) {
            List<JsonObject> modes = modes();
            int i = keyCode - 49;
            if (i < modes.size()) {
                selectedType = MinigamesClient.str(modes.get(i), "type");
                page = i / PER_PAGE;
                click();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        if (!inputFocused)
            return super.method_25400(c, modifiers);
        typeChar(c);
        return true;
    }

    private void typeChar(char c) {
        // Drops control characters, DEL and the section sign (the formatting prefix in the game's
        // text), and caps the input at 120 chars.
        if (c >= 32 && c != 127 && c != '§' && input.length() < 120)
            input.append(c);
    }

    private float chip(class_332 g, String s, float x, float y, int color, boolean spacedText) {
        float w = (spacedText ? spacedWidth(s, 0.6f, true, 1.6f) : width(s, 0.72f, false)) + 16;
        MgTex.CHIP.nine(g, x, y, w, 18, 6);
        if (spacedText)
            spaced(g, s, x + 8, y + 6.5f, 0.6f, color, true, 1.6f);
        else
            text(g, s, x + 8, y + 6, 0.72f, color, false);
        return w;
    }

    private void button(class_332 g, MgTex tex, String label, float x, float y, float w, float h, int color,
            float mx, float my, float scale, Runnable action) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The 3% hover zoom is visual only. The click region keeps the unscaled bounds.
        if (hov) {
            pose.method_46416(x + w / 2, y + h / 2, 0);
            pose.method_22905(1.03f, 1.03f, 1f);
            pose.method_46416(-(x + w / 2), -(y + h / 2), 0);
        }
        tex.nine(g, x, y, w, h, 6);
        spacedCenter(g, label, x + w / 2, y + h / 2 - 3, scale, color, true, 1.8f);
        pose.method_22909();
        if (action != null)
            hits.add(new Hit(x, y, w, h, () -> {
                click();
                action.run();
            }));
    }

    private void bigButton(class_332 g, MgTex tex, String label, String sub, float x, float y, float w, float h,
            int color, int subColor, float mx, float my, Runnable action) {
        // A null action marks the button as disabled: no hover lift and no click region.
        boolean hov = action != null && mx >= x && mx < x + w && my >= y && my < y + h;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        float lift = hov ? -2 : 0;
        pose.method_46416(0, lift, 0);
        tex.nine(g, x, y, w, h, 8);
        boolean hasSub = sub != null && !sub.isEmpty();
        spacedCenter(g, label, x + w / 2, y + (hasSub ? 13 : h / 2 - 6), 1.25f, color, true, 2.6f);
        if (hasSub)
            textCenter(g, fit(sub, w - 20, 0.72f, false), x + w / 2, y + 34, 0.72f, subColor, false);
        pose.method_22909();
        if (action != null)
            hits.add(new Hit(x, y, w, h, () -> {
                click();
                action.run();
            }));
    }

    private void face(class_332 g, UUID id, String name, float x, float y, float size) {
        // With neither an id nor a name there is nothing to look up, so the default avatar is
        // drawn.
        if (id == null && (name == null || name.isEmpty())) {
            MgTex.AVATAR.draw(g, x, y, size, size);
            return;
        }
        try {
            JobsPlayers.head(g, id, name, x, y, size);
        } catch (Throwable t) {
            MgTex.AVATAR.draw(g, x, y, size, size);
        }
    }

    private class_5250 comp(String s, boolean bold) {
        class_5250 c = class_2561.method_43470(s == null ? "" : s);
        return bold ? c.method_27692(class_124.field_1067) : c;
    }

    private float width(String s, float scale, boolean bold) {
        return this.field_22793.method_27525(comp(s, bold)) * scale;
    }

    private void text(class_332 g, String s, float x, float y, float scale, int color, boolean bold) {
        if (s == null || s.isEmpty())
            return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        pose.method_22905(scale, scale, 1f);
        g.method_51439(this.field_22793, comp(s, bold), 0, 0, color, false);
        pose.method_22909();
    }

    private void textCenter(class_332 g, String s, float cx, float y, float scale, int color, boolean bold) {
        text(g, s, cx - width(s, scale, bold) / 2f, y, scale, color, bold);
    }

    /**
     * Returns the advance including the spacing after the last character, so it is one spacing
     * wider than spacedWidth. That lets calls be chained, as in the breadcrumb.
     */
    private float spaced(class_332 g, String s, float x, float y, float scale, int color, boolean bold, float spacing) {
        if (s == null)
            return 0;
        float cx = x;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            text(g, ch, cx, y, scale, color, bold);
            cx += width(ch, scale, bold) + spacing;
            i += Character.charCount(cp);
        }
        return cx - x;
    }

    private float spacedWidth(String s, float scale, boolean bold, float spacing) {
        if (s == null || s.isEmpty())
            return 0;
        float w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            w += width(new String(Character.toChars(cp)), scale, bold) + spacing;
            i += Character.charCount(cp);
        }
        // Subtracts the trailing spacing so centring uses only the visible width.
        return w - spacing;
    }

    private void spacedCenter(class_332 g, String s, float cx, float y, float scale, int color, boolean bold,
            float spacing) {
        spaced(g, s, cx - spacedWidth(s, scale, bold, spacing) / 2f, y, scale, color, bold, spacing);
    }

    /**
     * The first word on a line is always accepted even when too wide, so no line is empty. The
     * second pass then splits such words by character.
     */
    private List<String> wrap(String s, float maxW, float scale) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isEmpty())
            return out;
        StringBuilder line = new StringBuilder();
        for (String word : s.split(" ")) {
            String test = line.length() == 0 ? word : line + " " + word;
            if (width(test, scale, false) <= maxW || line.length() == 0) {
                line.setLength(0);
                line.append(test);
            } else {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            }
        }
        if (line.length() > 0)
            out.add(line.toString());
        // hard-break words that are still too wide
        List<String> fixed = new ArrayList<>();
        for (String l : out) {
            String rest = l;
            while (width(rest, scale, false) > maxW && rest.length() > 1) {
                int n = rest.length();
                while (n > 1 && width(rest.substring(0, n), scale, false) > maxW)
                    n--;
                fixed.add(rest.substring(0, n));
                rest = rest.substring(n);
            }
            fixed.add(rest);
        }
        return fixed;
    }

    private List<String> wrapSpaced(String s, float maxW, float scale, float spacing) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : s.split(" ")) {
            String test = line.length() == 0 ? word : line + " " + word;
            if (spacedWidth(test, scale, true, spacing) <= maxW || line.length() == 0) {
                line.setLength(0);
                line.append(test);
            } else {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            }
        }
        if (line.length() > 0)
            out.add(line.toString());
        // Keeps at most two lines and drops the rest without an ellipsis.
        return out.size() > 2 ? out.subList(0, 2) : out;
    }

    /**
     * Trims from the end until the text plus "..." fits, always keeping at least one character.
     */
    private String fit(String s, float maxW, float scale, boolean bold) {
        if (s == null)
            return "";
        if (width(s, scale, bold) <= maxW)
            return s;
        String t = s;
        while (t.length() > 1 && width(t + "...", scale, bold) > maxW)
            t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    /**
     * Any parse failure returns def. An eight-digit value with alpha above 7F overflows parseInt
     * and also falls back, and the alpha is always forced to opaque.
     */
    private static int parseColor(String hex, int def) {
        try {
            String h = hex.startsWith("#") ? hex.substring(1) : hex;
            return 0xFF000000 | Integer.parseInt(h, 16);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Cubic ease-out on a clamped input. For example, ease(0.5) = 1 - 0.125 = 0.875.
     */
    private static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private void click() {
        try {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
        } catch (Throwable ignored) {
        }
    }

    @Environment(EnvType.CLIENT)
    private enum Tab {
        GAMES, ROOM
    }
}
