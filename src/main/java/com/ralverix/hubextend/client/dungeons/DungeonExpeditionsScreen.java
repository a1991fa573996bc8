/*
 * Draws a client-side dungeon expedition menu with DUNGEONS, PARTIES and LEADERBOARD tabs and
 * turns mouse input into request packets sent through ClientPlayNetworking. Each frame the render
 * methods read DungeonListCache, PartyListCache and LeaderboardCache and draw whatever those hold,
 * showing loading or empty text when a list is empty. Tab switches, dungeon cards, Join and Create
 * buttons send packets, and a dungeon's detail view stays in its loading state until
 * onDungeonInfoReceived delivers lines and images for the same dungeon key. The click and scroll
 * handlers recompute the same pixel geometry the render methods use, so a layout change has to be
 * made in both places. Player heads come from skin textures downloaded on a background thread and
 * kept in a per-screen cache.
 */
package com.ralverix.hubextend.client.dungeons;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.customexpeditionfabric.enums.ExpeditionDifficulty;
import com.ralverix.customexpeditionfabric.enums.ExpeditionType;
import com.ralverix.customexpeditionfabric.packet.DungeonListPacket;
import com.ralverix.customexpeditionfabric.packet.LeaderboardResponsePacket;
import com.ralverix.customexpeditionfabric.packet.PartyListPacket;
import com.ralverix.customexpeditionfabric.packet.RequestCreatePartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestDungeonInfoPacket;
import com.ralverix.customexpeditionfabric.packet.RequestJoinPartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestLeaderboardPacket;
import com.ralverix.customexpeditionfabric.packet.RequestPartyListPacket;
import com.ralverix.hubextend.client.dungeons.storage.DungeonListCache;
import com.ralverix.hubextend.client.dungeons.storage.LeaderboardCache;
import com.ralverix.hubextend.client.dungeons.storage.PartyListCache;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screen state lives in the instance fields below and is shared by rendering and input: render
 * methods only read it (apart from the skin cache), while the click, scroll and packet callbacks
 * change it.
 */
@Environment(EnvType.CLIENT)
public class DungeonExpeditionsScreen extends class_437 {

    /**
     * Fixed panel size in pixels; the content area between tab strip and footer is 380 - 48 - 26 -
     * 36 = 270 px tall, and the sidebar-free content width used later is 580 - 148 - 2 = 430 px.
     */
    private static final int GUI_W = 580, GUI_H = 380, HEADER_H = 48, TAB_H = 26, SIDEBAR_W = 148, FOOTER_H = 36;

    /**
     * Colours are ARGB ints with a full 0xFF alpha byte, so they draw opaque; translucent overlays
     * elsewhere use lower alpha literals.
     */
    private static final int C_BG_DEEP = 0xFF080B12, C_BG_PANEL = 0xFF0C0F19, C_BG_SIDEBAR = 0xFF090C15, C_BG_CARD = 0xFF0E1220;

    private static final int C_BG_CARD_HOV = 0xFF141A2A, C_BG_HEADER = 0xFF0A0D16, C_BG_FOOTER = 0xFF080B12;

    private static final int C_GOLD = 0xFFFFD92E, C_GOLD_DIM = 0xFF7A6518, C_GOLD_LINE = 0xFF3D3510;

    private static final int C_TEXT_WHITE = 0xFFEFF0F4, C_TEXT_GRAY = 0xFF6E798A, C_TEXT_MED = 0xFFAAB2C1;

    private static final int C_ACCENT_1 = 0xFFFFD92E, C_ACCENT_2 = 0xFFFF8C42, C_ACCENT_3 = 0xFFE05252;

    private static final int C_ACCENT_LEG = 0xFF9B5CFF;

    /**
     * Matches an inline image marker and captures everything up to the first '>', e.g.
     * "<image:arena_1>" gives group 1 = "arena_1".
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("<image:([^>]+)>");

    private int guiLeft, guiTop;
    /**
     * activeTab indexes TABS (0 dungeons, 1 parties, 2 leaderboard); selectedDifficulty indexes
     * DIFFICULTIES, where 0 means no filter.
     */
    private int activeTab = 0, selectedDifficulty = 0;
    /**
     * detailOpen switches the dungeons tab from the card grid to the detail view; detailLoading
     * stays true from the card click until a matching info reply arrives.
     */
    private boolean detailOpen = false;
    private boolean detailLoading = false;
    /**
     * Key of the dungeon whose info was last requested; onDungeonInfoReceived compares replies
     * against it and drops any that differ.
     */
    private String detailDungeonKey = "";
    private String detailTitle = "";
    private List<String> detailLines = new ArrayList<>();
    private List<ReceivedImage> detailImages = new ArrayList<>();
    private int detailScroll = 0, imageScroll = 0;

    private static final List<String> TABS = List.of("DUNGEONS", "PARTIES", "LEADERBOARD");
    /**
     * Sidebar filter rows in display order; names other than "All" are compared case-insensitively
     * against the dungeon difficulty enum names, so "Medium" selects MEDIUM entries.
     */
    private static final List<DifficultyEntry> DIFFICULTIES = List.of(
            new DifficultyEntry("All", 12, 0xFFB0B8C8),
            new DifficultyEntry("Easy", 4, C_ACCENT_1),
            new DifficultyEntry("Medium", 5, C_ACCENT_2),
            new DifficultyEntry("Hard", 3, C_ACCENT_3)
    );

    /**
     * When true the whole screen is covered by one of two modal overlays and every click goes to
     * the overlay branch of the click handler.
     */
    private boolean createPartyOpen = false;
    private int selectedPartyDifficulty = 0;
    /**
     * Each name is passed to ExpeditionDifficulty.valueOf when a party is created, so it must
     * spell an enum constant exactly in upper case or valueOf throws IllegalArgumentException.
     */
    private static final List<PartyDifficultyOption> PARTY_DIFFICULTIES = List.of(
            new PartyDifficultyOption("EASY",   "Beginner friendly runs",C_ACCENT_1, 0xFF1A2210),
            new PartyDifficultyOption("MEDIUM", "Balanced challenge",    C_ACCENT_2, 0xFF221508),
            new PartyDifficultyOption("HARD",   "Expert only. High risk.",C_ACCENT_3, 0xFF220808)
    );


    private static final List<LeaderEntry> LEADERS = List.of(
            new LeaderEntry("xX_DarkSlayer","The Abyss",312,"1h 38m",98420),
            new LeaderEntry("VoidWalker","Void Sanctum",278,"47m 12s",87110),
            new LeaderEntry("NightHuntress","Void Sanctum",241,"51m 04s",75680),
            new LeaderEntry("CrimsonBlade","Crimson Keep",189,"38m 55s",61900),
            new LeaderEntry("StormDiver","Crimson Keep",167,"40m 11s",54230),
            new LeaderEntry("PhantomRunner","The Catacombs",134,"18m 02s",41770)
    );


    public DungeonExpeditionsScreen() {
        super(class_2561.method_43470("Dungeon Expeditions"));
    }

    @Override
    protected void method_25426() {
        // Centres the panel; with a 854x480 window guiLeft = (854 - 580) / 2 = 137 and guiTop =
        // (480 - 380) / 2 = 50, while a window narrower than 580 gives a negative guiLeft and the
        // panel extends past the left edge.
        this.guiLeft = (this.field_22789  - GUI_W) / 2;
        this.guiTop  = (this.field_22790 - GUI_H) / 2;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Translucent full-window fill so the world behind the menu is dimmed but still visible.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC04060C);

        int x = guiLeft, y = guiTop;

        g.method_25294(x, y, x+GUI_W, y+GUI_H, C_BG_PANEL);
        drawBorder(g, x, y, GUI_W, GUI_H, C_GOLD_LINE);
        // One pixel outside the panel on every side with a low-alpha gold, giving a faint halo
        // around the main border.
        drawBorder(g, x-1, y-1, GUI_W+2, GUI_H+2, 0x33FFD92E); // Outer glow

        renderHeader(g, x, y);
        renderTabs(g, mx, my, x, y);

        // Content region starts under header and tabs (y + 74) and is 270 px tall; the sidebar and
        // main content are painted on top of this dark fill.
        int contentY = y + HEADER_H + TAB_H;
        int contentH = GUI_H - HEADER_H - TAB_H - FOOTER_H;
        g.method_25294(x+1, contentY, x+GUI_W-1, contentY+contentH, C_BG_DEEP);

        renderSidebar(g, mx, my, x, y);
        renderMainContent(g, mx, my, x, y);
        renderFooter(g, mx, my, x, y);
        // Overlay is painted after everything else so it covers the panel; which variant appears
        // is re-decided every frame from the party cache, so it can switch while open if the cache
        // changes.
        if (createPartyOpen) {
            if (isOwnerOrInParty()) {
                renderStartExpeditionOverlay(g, mx, my);
            } else {
                renderCreatePartyOverlay(g, mx, my);
            }
        }


        // Called last, so anything the base class draws appears above the custom panel and
        // overlays.
        super.method_25394(g, mx, my, delta);
    }

    /**
     * Header content is fixed: a logo box, title, subtitle and two badges placed relative to the
     * panel's right edge.
     */
    private void renderHeader(class_332 g, int x, int y) {
        g.method_25294(x+1, y+1, x+GUI_W-1, y+HEADER_H, C_BG_HEADER);
        g.method_25294(x, y+HEADER_H, x+GUI_W, y+HEADER_H+1, C_GOLD_LINE);

        // Logo icon box
        int ix=x+14, iy=y+11;
        g.method_25294(ix, iy, ix+26, iy+26, 0xFF0D1020);
        drawBorder(g, ix, iy, 26, 26, C_GOLD_DIM);
        drawCentered(g, "*", ix, iy, 26, 26, C_GOLD);

        g.method_51433(this.field_22793, "Dungeon Expeditions", x+48, y+12, C_GOLD, false);
        g.method_51433(this.field_22793, "Choose your path. Face the darkness.", x+48, y+28, C_TEXT_GRAY, false);

        drawBadge(g, x+GUI_W-148, y+15, 62, "247 online", 0xFF5EC468, 0xFF1A3D22);
        drawBadge(g, x+GUI_W-80,  y+15, 62, "Season III", C_TEXT_MED, C_GOLD_LINE);
    }

    private void renderTabs(class_332 g, int mx, int my, int x, int y) {
        int ty = y+HEADER_H;
        int tx = x+1;
        // Tab widths must match the widths array in the click handler; together they span 310 px
        // starting one pixel inside the left border.
        int[] widths={100,90,120};
        for(int i=0;i<TABS.size();i++){
            int tw=widths[i];
            boolean active=i==activeTab;
            // Hover highlight applies only to inactive tabs, so the active tab keeps its own
            // colours under the cursor.
            boolean hovered=!active&&inside(mx,my,tx,ty,tw,TAB_H);
            int bg=active?C_BG_DEEP:hovered?C_BG_CARD:C_BG_HEADER;
            int border=active?C_GOLD_LINE:0xFF1C2030;
            int fg=active?C_GOLD:hovered?C_TEXT_WHITE:C_TEXT_GRAY;
            g.method_25294(tx, ty, tx+tw, ty+TAB_H, bg);
            drawBorder(g, tx, ty, tw, TAB_H, border);
            // Two-pixel gold underline just above the tab's bottom border marks the active tab.
            if(active) g.method_25294(tx+1, ty+TAB_H-2, tx+tw-1, ty+TAB_H-1, C_GOLD);
            int lw=this.field_22793.method_1727(TABS.get(i));
            g.method_51433(this.field_22793, TABS.get(i), tx+(tw-lw)/2, ty+9, fg, false);
            tx+=tw;
        }
        // Fills the strip to the right of the last tab, from x + 311 to the right border, so the
        // tab row is one solid band.
        g.method_25294(tx, ty, x+GUI_W-1, ty+TAB_H, C_BG_HEADER);
        g.method_25294(x, y+HEADER_H+TAB_H, x+GUI_W, y+HEADER_H+TAB_H+1, C_GOLD_LINE);
    }

    /**
     * Sidebar sits below the tab divider (hence the +1) and runs 269 px down to the footer, with a
     * one-pixel gold line on its right edge.
     */
    private void renderSidebar(class_332 g, int mx, int my, int x, int y) {
        int sy=y+HEADER_H+TAB_H+1;
        int sh=GUI_H-HEADER_H-TAB_H-FOOTER_H-1;
        g.method_25294(x+1, sy, x+SIDEBAR_W, sy+sh, C_BG_SIDEBAR);
        g.method_25294(x+SIDEBAR_W, sy, x+SIDEBAR_W+1, sy+sh, C_GOLD_LINE);

        int lx=x+12, ly=sy+12;
        // Difficulty filter
        g.method_51433(this.field_22793,"DIFFICULTY",lx,ly,C_GOLD_DIM,false);
        ly+=16;
        // Each filter row is 18 px apart with its hit box from ly - 2 to ly + 16; the first row is
        // at sy + 28, which the click handler reproduces.
        for(int i=0;i<DIFFICULTIES.size();i++){
            DifficultyEntry d=DIFFICULTIES.get(i);
            boolean selected=i==selectedDifficulty;
            boolean hovered=inside(mx,my,x+1,ly-2,SIDEBAR_W-2,18);
            // Selected row gets a darker band plus a one-pixel accent strip in the difficulty's
            // colour at the far left.
            if(selected){ g.method_25294(x+1,ly-2,x+SIDEBAR_W,ly+16,0xFF12151F); g.method_25294(x+1,ly-2,x+2,ly+16,d.color()); }
            else if(hovered){ g.method_25294(x+1,ly-2,x+SIDEBAR_W,ly+16,0xFF0F1218); }
            g.method_25294(lx, ly+4, lx+4, ly+8, selected?d.color():C_TEXT_GRAY);
            g.method_51433(this.field_22793,d.name(),lx+10,ly+2,selected?d.color():C_TEXT_GRAY,false);
            // Count pill
            int pillX=x+SIDEBAR_W-22;
            g.method_25294(pillX, ly+1, pillX+14, ly+13, 0xFF0F1420);
            drawBorder(g, pillX, ly+1, 14, 12, selected?C_GOLD_DIM:0xFF252D3A);
            // Number in the pill is counted live from DungeonListCache each frame, so it follows
            // the cache rather than any stored count.
            String count=String.valueOf(countByDifficulty(d.name()));
            // Centres the count in the 14 px pill; a one-digit count about 6 px wide lands at
            // pillX + 4.
            g.method_51433(this.field_22793,count,pillX+(14-this.field_22793.method_1727(count))/2,ly+3,selected?C_GOLD:C_TEXT_GRAY,false);
            ly+=18;
        }
        ly+=6;
        // Divider
        g.method_25294(lx, ly, x+SIDEBAR_W-12, ly+1, C_GOLD_LINE);
        ly+=10;
        ly+=14;
        ly+=13;
        ly+=13;
        ly+=17;
        int barW=SIDEBAR_W-24;
    }

    /**
     * Main area starts right of the sidebar's gold line: 430 px wide and 269 px tall for every
     * tab.
     */
    private void renderMainContent(class_332 g, int mx, int my, int x, int y) {
        int cx=x+SIDEBAR_W+1;
        int cy=y+HEADER_H+TAB_H+1;
        int cw=GUI_W-SIDEBAR_W-2;
        int ch=GUI_H-HEADER_H-TAB_H-FOOTER_H-1;
        switch (activeTab) {
            case 0 -> renderDungeonsTab(g, mx, my, cx, cy, cw, ch);
            case 1 -> renderPartiesTab(g, mx, my, cx, cy, cw, ch);
            case 2 -> renderLeaderboardTab(g, mx, my, cx, cy, cw, ch);
        }
    }

    /**
     * While the detail view is open it replaces the card grid entirely.
     */
    private void renderDungeonsTab(class_332 g, int mx, int my, int cx, int cy, int cw, int ch) {
        if (detailOpen) {
            renderDungeonDetail(g, mx, my, cx, cy, cw, ch);
            return;
        }

        int px = cx + 10, py = cy + 10;

        g.method_51433(this.field_22793, "AVAILABLE DUNGEONS", px, py, C_GOLD, false);
        g.method_51433(this.field_22793, "Select a dungeon to create or join a run.", px, py + 12, C_TEXT_GRAY, false);
        py += 28;

        List<DungeonListPacket.DungeonEntry> all = DungeonListCache.getAll();
        // An empty cache is treated as not yet received, so the text says loading rather than that
        // no dungeons exist.
        if (all.isEmpty()) {
            g.method_51433(this.field_22793, "Loading dungeons...", px, py, C_TEXT_GRAY, false);
            return;
        }

        // Index 0 passes the cached list through unchanged; any other index keeps entries whose
        // difficulty enum name equals the row name ignoring case.
        List<DungeonListPacket.DungeonEntry> list = selectedDifficulty == 0
                ? all
                : all.stream()
                .filter(d -> d.difficulty().name().equalsIgnoreCase(DIFFICULTIES.get(selectedDifficulty).name()))
                .toList();

        // Layout config
        int cardW = (cw - 24) / 2;
        // With cw = 430 each card is (430 - 24) / 2 = 203 px wide; columns sit at px and px + 209,
        // rows 96 px apart.
        int cardH = 90;
        int gap = 6;

        // Cards fill left to right, two per row, starting at cy + 38; with the bottom limit at cy
        // + 267, row 0 ends at cy + 128 and row 1 at cy + 224, while row 2 would end at cy + 320
        // and stops the loop, so at most four cards show.
        for (int i = 0; i < list.size(); i++) {
            int col = i % 2;
            int row = i / 2;

            int dx = px + col * (cardW + gap);
            int dy = py + row * (cardH + gap);

            // Don't render off-panel
            if (dy + cardH > cy + ch - 2) break;

            renderDungeonCardLive(g, mx, my, dx, dy, cardW, cardH, list.get(i));
        }
    }

    /**
     * Draws one dungeon card: accent-coloured top strip and hover border, an icon from tierIcon,
     * the display name, a difficulty badge on the right and a player-count metric.
     */
    private void renderDungeonCardLive(class_332 g, int mx, int my,
                                       int x, int y, int w, int h,
                                       DungeonListPacket.DungeonEntry d) {
        // Accent colour comes from the difficulty name via diffColor, so cards, badges and party
        // rows share one colour per difficulty.
        int accent = diffColor(d.difficulty().name());
        boolean hov = inside(mx, my, x, y, w, h);

        g.method_25294(x, y, x + w, y + h, hov ? C_BG_CARD_HOV : C_BG_CARD);
        drawBorder(g, x, y, w, h, hov ? accent : 0xFF1E2438);
        g.method_25294(x, y, x + w, y + 2, accent);

        // ICON
        int ix = x + 8, iy = y + 12;
        g.method_25294(ix, iy, ix + 22, iy + 22, 0xFF141A28);
        drawBorder(g, ix, iy, 22, 22, C_GOLD_LINE);
        drawCentered(g, tierIcon(d.difficulty().name()), ix, iy, 22, 22, C_TEXT_WHITE);

        // TITLE
        g.method_51433(this.field_22793, d.displayName(), x + 36, y + 13, C_TEXT_WHITE, false);

        // TIER BADGE (top right)
        String tierStr = d.difficulty().name();
        // Badge is the text width plus 6 px of padding and ends 6 px in from the card's right
        // edge, with the text inset 3 px.
        int tierW = this.field_22793.method_1727(tierStr) + 6;
        int tierX = x + w - tierW - 6;
        g.method_25294(tierX, y + 12, tierX + tierW, y + 21, C_BG_CARD);
        drawBorder(g, tierX, y + 12, tierW, 9, accent);
        g.method_51433(this.field_22793, tierStr, tierX + 3, y + 13, accent, false);

        // DIVIDER
        g.method_25294(x + 8, y + 36, x + w - 8, y + 37, 0xFF191E2E);

        // INFO ROW
        String players = d.minPlayers() + "-" + d.maxPlayers();

        // Shows the range as "min-max", e.g. 2 and 5 give "2-5", with the label below it.
        drawMetric(g, x + 8,  y + 44, players, "Players", false);

    }



    /**
     * Detail view: a back button at the same spot the click handler tests, the dungeon title
     * beside it, and a bordered box starting at cy + 34 that is 410 x 235 px.
     */
    private void renderDungeonDetail(class_332 g, int mx, int my, int cx, int cy, int cw, int ch) {
        int px = cx + 10, py = cy + 10;

        boolean backHover = inside(mx, my, px, py, 52, 16);
        g.method_25294(px, py, px + 52, py + 16, backHover ? 0xFF141A28 : C_BG_CARD);
        drawBorder(g, px, py, 52, 16, backHover ? C_GOLD : C_GOLD_LINE);
        g.method_51433(this.field_22793, "< Back", px + 8, py + 5, backHover ? C_GOLD : C_TEXT_MED, false);

        // Falls back to a generic heading when the card had an empty display name.
        g.method_51433(this.field_22793, detailTitle.isEmpty() ? "DUNGEON INFO" : detailTitle,
                px + 62, py + 5, C_GOLD, false);

        int boxX = px;
        int boxY = py + 24;
        int boxW = cw - 20;
        int boxH = ch - 34;

        g.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, C_BG_CARD);
        drawBorder(g, boxX, boxY, boxW, boxH, C_GOLD_LINE);

        // Until the reply arrives the box shows only the requested key, so a slow or missing reply
        // leaves this text in place.
        if (detailLoading) {
            g.method_51433(this.field_22793, "Requesting map info...", boxX + 10, boxY + 10, C_TEXT_GRAY, false);
            g.method_51433(this.field_22793, detailDungeonKey, boxX + 10, boxY + 22, C_GOLD_DIM, false);
            return;
        }

        renderDetailElements(g, boxX, boxY, boxW, boxH);
    }
    /**
     * Lays out detailElements top to bottom inside the box, shifted up by detailPixelScroll, and
     * draws a scrollbar when the content is taller than the box.
     */
    private void renderDetailElements(class_332 g, int boxX, int boxY, int boxW, int boxH) {
        if (detailElements.isEmpty()) {
            g.method_51433(this.field_22793, "No description loaded.", boxX + 10, boxY + 10, C_TEXT_GRAY, false);
            return;
        }

        int padding = 8;

        int contentX = boxX + padding;
        // Scrolling moves the start position upward; with detailPixelScroll = 30 the first element
        // begins 22 px above the box's top edge and is skipped by the visibility checks.
        int contentY = boxY + padding - detailPixelScroll;
        // Leaves 8 px padding on both sides plus 4 px for the scrollbar; with boxW = 410 this is
        // 390 px.
        int contentW = boxW - padding * 2 - 4;

        int y = contentY;
        int totalHeight = padding;

        for (DetailElement element : detailElements) {

            // IMAGE
            if (element.isImage()) {
                // Images are capped at 180 px wide and fixed at 92 px tall; with a 390 px content
                // width the image is centred at contentX + 105.
                int imageW = Math.min(contentW, 180);
                int imageH = 92;
                int imageX = contentX + (contentW - imageW) / 2;

                // Draws only when some part of the image lies within the box's 4 px inner margin;
                // an image straddling the edge is drawn whole, not cut.
                if (y + imageH >= boxY + 4 && y <= boxY + boxH - 4) {
                    g.method_25290(element.image().location(), imageX, y,
                            0F, 0F, imageW, imageH, imageW, imageH);

                    drawBorder(g, imageX, y, imageW, imageH, C_GOLD_LINE);

                    String name = element.image().name();
                    int nameW = this.field_22793.method_1727(name);

                    // Caption strip appears only when the name fits with 8 px to spare; longer
                    // names are left off rather than truncated.
                    if (nameW < imageW - 8) {
                        g.method_25294(imageX, y + imageH - 13, imageX + imageW, y + imageH, 0xAA000000);
                        g.method_51433(this.field_22793, name, imageX + 4, y + imageH - 10, C_TEXT_MED, false);
                    }
                }

                // Each image takes 100 px including an 8 px gap, the same amount
                // getDetailContentHeight adds for scroll limits.
                y += imageH + 8;
                totalHeight += imageH + 8;
                continue;
            }

            // TEXT
            String line = element.text();
            // A leading '#' marks a heading drawn in gold; other lines use the medium grey.
            int color = line.startsWith("#") ? C_GOLD : C_TEXT_MED;

            if (line.startsWith("#")) {
                // replace removes every '#', not only the leading one, so "# Loot #1" becomes
                // "Loot 1".
                line = line.replace("#", "").trim();
            }

            // Same visibility rule as images, using the 10 px text line height.
            if (y + 10 >= boxY + 4 && y <= boxY + boxH - 4) {
                g.method_51433(this.field_22793, line, contentX, y, color, false);
            }

            y += 10;
            totalHeight += 10;
        }

        // SCROLLBAR
        int maxScroll = Math.max(0, totalHeight - boxH + padding);

        // Scrolling is possible only when content plus bottom padding exceeds the box; maxScroll
        // here and in the scroll handler use the same formula so the thumb and clamp agree.
        if (maxScroll > 0) {
            int sbX = boxX + boxW - 5;
            int sbY = boxY + 5;
            int sbH = boxH - 10;

            // Thumb size is proportional to the visible share with a 14 px minimum; with sbH = 225
            // and totalHeight = 450 it is 112 px, maxScroll is 450 - 235 + 8 = 223, and at full
            // scroll thumbY = sbY + 113.
            int thumbH = Math.max(14, (int) ((float) sbH * sbH / totalHeight));
            int thumbY = sbY + (int) ((float) detailPixelScroll / maxScroll * (sbH - thumbH));

            g.method_25294(sbX, sbY, sbX + 2, sbY + sbH, 0xFF141A28);
            g.method_25294(sbX, thumbY, sbX + 2, thumbY + thumbH, C_GOLD);
        }
    }
    /**
     * Maps a player UUID to a registered skin texture id; a null value means a download is pending
     * or failed, which getSkinTexture tells apart from an absent key.
     */
    private final Map<UUID, class_2960> skinTextureCache = new HashMap<>();

    /**
     * Returns a ready texture id or null; the first call for a UUID starts a background download
     * and later calls return the cached result, so heads appear a few frames after the list is
     * shown.
     */
    private class_2960 getSkinTexture(UUID uuid, String skinValue) {
        // containsKey is checked rather than get, so a null placeholder stops a second download
        // for the same UUID.
        if (skinTextureCache.containsKey(uuid)) return skinTextureCache.get(uuid);

        // Missing skin data returns null without caching, so the check repeats on each call.
        if (skinValue == null || skinValue.isEmpty()) return null;

        // Mark as pending so the skin is only requested once
        skinTextureCache.put(uuid, null);

        try {
            // Parse skin URL from base64 JSON
            byte[] decoded = Base64.getDecoder().decode(skinValue);
            // The decoded value is JSON whose textures.SKIN.url field holds the download address;
            // any missing level throws and is caught below.
            String json = new String(decoded, StandardCharsets.UTF_8);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String url = obj.getAsJsonObject("textures")
                    .getAsJsonObject("SKIN")
                    .get("url")
                    .getAsString();

            // Generate a unique texture id for this skin
            class_2960 loc = class_2960.method_43902("hubextend", "skin/" + uuid.toString().replace("-", ""));

            // Download the skin asynchronously
            CompletableFuture.runAsync(() -> {
                try {
                    // Runs on the common fork-join pool so the network read does not block frame
                    // rendering.
                    URL textureUrl = new URL(url);

                    BufferedImage img = ImageIO.read(textureUrl);

                    // ImageIO.read returns null when no reader understands the data; the entry
                    // then stays null and the head stays a placeholder.
                    if (img == null) return;

                    int w = img.getWidth();
                    int h = img.getHeight();

                    // Native image buffer of the same size, filled pixel by pixel below.
                    class_1011 nativeImage = new class_1011(w, h, true);

                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            int argb = img.getRGB(x, y); // ARGB
                            int a = (argb >> 24) & 0xFF;
                            int r = (argb >> 16) & 0xFF;
                            int g = (argb >> 8) & 0xFF;
                            int b = argb & 0xFF;

                            // The native image stores pixels as ABGR
                            int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                            // Swaps the red and blue bytes while keeping alpha and green in place,
                            // e.g. ARGB 0xFF112233 becomes 0xFF332211.
                            nativeImage.method_4305(x, y, abgr);
                        }
                    }

                    // Register texture in client thread
                    class_310.method_1551().execute(() -> {
                        // Texture registration and the cache update are handed to the client
                        // executor instead of running on the download thread.
                        class_310.method_1551().method_1531().method_4616(loc, new class_1043(nativeImage));
                        skinTextureCache.put(uuid, loc);
                    });

                } catch (Exception ex) {
                    // A failed download keeps the null placeholder, so no retry happens for that
                    // UUID while this screen instance exists.
                    System.err.println("[HubExtend] Failed to load skin for " + uuid + ": " + ex.getMessage());
                }
            });

        } catch (Exception e) {
            System.err.println("[HubExtend] Failed to parse skin value for " + uuid + ": " + e.getMessage());
        }

        return null; // return null if skin not ready yet
    }

    /**
     * Draws an 8x8 source region scaled to size x size, or a bordered dark square while the
     * texture is not available.
     */
    private void drawPlayerHead(class_332 g, class_2960 skin, int x, int y, int size) {
        if (skin == null) {
            // Fallback if skin not ready yet
            g.method_25294(x, y, x + size, y + size, 0xFF1A1E2A);
            drawBorder(g, x, y, size, size, C_GOLD_LINE);
            return;
        }

        // Draw face and hat layer from the 64x64 skin
        g.method_25293(skin, x, y, size, size, 8F, 8F, 8, 8, 64, 64);   // HEAD
        // Hat layer is drawn second at the same place so its non-transparent pixels cover the
        // face.
        g.method_25293(skin, x, y, size, size, 40F, 8F, 8, 8, 64, 64);  // HAT overlay
    }

    /**
     * Party list with a "+ Create" button, column headers and one 22 px row per cached party, each
     * with head, owner name, player count, difficulty badge and a Join button or "Full".
     */
    private void renderPartiesTab(class_332 g, int mx, int my, int cx, int cy, int cw, int ch) {
        int px = cx + 10, py = cy + 10;
        g.method_51433(this.field_22793, "OPEN PARTIES", px, py, C_GOLD, false);
        g.method_51433(this.field_22793, "Left-click a party to request joining.", px, py + 12, C_TEXT_GRAY, false);
        py += 28;

        // Create party button
        int cbx = cx + cw - 90, cby = cy + 8;
        // Button rectangle cx + cw - 90, cy + 8, 82 x 18 is repeated in the click handler.
        boolean chov = inside(mx, my, cbx, cby, 82, 18);
        g.method_25294(cbx, cby, cbx + 82, cby + 18, chov ? 0xFF141A28 : C_BG_CARD);
        drawBorder(g, cbx, cby, 82, 18, chov ? C_GOLD : C_GOLD_LINE);
        g.method_51433(this.field_22793, "+ Create", cbx + 20, cby + 5, chov ? C_GOLD : C_TEXT_MED, false);

        int headSize = 16;
        int headCol = px;
        // Column x positions leave room for the 16 px head plus 6 px gap; the player count starts
        // 160 px after the name column and difficulty 108 px after that.
        int[] colX = {px + headSize + 6, px + headSize + 166, px + headSize + 274};
        String[] headers = {"Party Leader", "Players", "Difficulty"};

        for (int i = 0; i < headers.length; i++) {
            g.method_51433(this.field_22793, headers[i], colX[i], py, C_GOLD_DIM, false);
        }
        py += 11;
        g.method_25294(px, py, cx + cw - 10, py + 1, C_GOLD_LINE);
        py += 6;

        // An empty party cache shows the empty message; nothing in this method requests the list.
        List<PartyListPacket.PartyEntry> entries = PartyListCache.getAll();
        if (entries.isEmpty()) {
            g.method_51433(this.field_22793, "No parties available.", px, py + 4, C_TEXT_GRAY, false);
            return;
        }

        for (int i = 0; i < entries.size(); i++) {
            PartyListPacket.PartyEntry p = entries.get(i);
            // Rows are not clipped at the panel bottom, so a long list keeps drawing past the
            // content area.
            boolean hov = inside(mx, my, cx + 1, py - 2, cw - 2, 22); // row height 22
            // A party is joinable only while currentPlayers is below maxPlayers; 5/5 shows "Full"
            // and no button.
            boolean canJoin = p.currentPlayers() < p.maxPlayers();

            g.method_25294(cx + 1, py - 2, cx + cw - 1, py + 20, hov ? C_BG_CARD_HOV : i % 2 == 0 ? C_BG_CARD : 0xFF0B0E18);
            if (hov) g.method_25294(cx + 1, py - 2, cx + 3, py + 20, C_GOLD);

            // Draw head
            class_2960 skin = getSkinTexture(p.ownerUUID(), p.ownerSkinValue());
            // Null from getSkinTexture draws the placeholder square, which is what the first
            // frames show.
            drawPlayerHead(g, skin, headCol, py + 3, headSize);

            g.method_51433(this.field_22793, p.ownerName(), colX[0], py + 7, canJoin ? C_TEXT_WHITE : C_TEXT_GRAY, false);
            g.method_51433(this.field_22793, p.currentPlayers() + "/" + p.maxPlayers(), colX[1], py + 7, C_TEXT_MED, false);

            int dc = diffColor(p.difficulty().name());
            int dw = this.field_22793.method_1727(p.difficulty().name()) + 6;
            g.method_25294(colX[2], py + 3, colX[2] + dw, py + 15, 0xFF0C1018);
            drawBorder(g, colX[2], py + 3, dw, 12, dc);
            g.method_51433(this.field_22793, p.difficulty().name(), colX[2] + 3, py + 5, dc, false);

            // Join button rectangle cx + cw - 44, py + 4, 36 x 14 must match the one tested in the
            // click handler.
            if (canJoin) {
                int jx = cx + cw - 44, jy = py + 4;
                boolean jhov = inside(mx, my, jx, jy, 36, 14);
                g.method_25294(jx, jy, jx + 36, jy + 14, jhov ? 0xFF1A2030 : 0xFF10141E);
                drawBorder(g, jx, jy, 36, 14, jhov ? C_GOLD : C_GOLD_DIM);
                g.method_51433(this.field_22793, "Join", jx + 8, jy + 3, jhov ? C_GOLD : C_TEXT_MED, false);
            } else {
                g.method_51433(this.field_22793, "Full", cx + cw - 36, py + 7, 0xFF555A65, false);
            }

            py += 22;
        }
    }

    /**
     * Ranked list from LeaderboardCache with position, head, name, kills and damage, limited to
     * eight rows of 20 px.
     */
    private void renderLeaderboardTab(class_332 g, int mx, int my, int cx, int cy, int cw, int ch) {
        int px = cx + 10, py = cy + 10;
        g.method_51433(this.field_22793, "LEADERBOARD", px, py, C_GOLD, false);
        py += 28;

        int headSize = 14;
        // Column x positions leave room for the rank number and the 14 px head at px + 12.
        int[] colX={px + headSize + 6, px + headSize + 120, px + headSize + 230};
        String[] hdrs={"Player", "Kills", "Damage"};
        for(int i=0;i<hdrs.length;i++)
            g.method_51433(this.field_22793, hdrs[i], colX[i], py, C_GOLD_DIM, false);
        g.method_51433(this.field_22793, "#", px, py, C_GOLD_DIM, false);
        py+=11;
        g.method_25294(px, py, cx+cw-10, py+1, C_GOLD_LINE);
        py+=6;

        List<LeaderboardResponsePacket.LeaderboardEntry> entries = LeaderboardCache.getAll();
        if (entries.isEmpty()) {
            g.method_51433(this.field_22793, "Loading leaderboard...", px, py + 4, C_TEXT_GRAY, false);
            return;
        }

        // Stops at eight entries even when the cache holds more.
        for(int i=0;i<entries.size()&&i<8;i++){
            LeaderboardResponsePacket.LeaderboardEntry l = entries.get(i);
            boolean hov = inside(mx, my, cx + 1, py - 2, cw - 2, 20);
            g.method_25294(cx+1, py-2, cx+cw-1, py+18, hov ? C_BG_CARD_HOV : i%2==0 ? C_BG_CARD : 0xFF0B0E18);
            // Only the first row gets a gold stripe on its left edge.
            if (i == 0) g.method_25294(cx+1, py-2, cx+2, py+18, C_GOLD);

            // First three rows get gold, silver-grey and orange rank numbers; the rest use grey.
            int rankColor = switch(i){ case 0->C_GOLD; case 1->0xFFB0B8C8; case 2->C_ACCENT_2; default->C_TEXT_GRAY;};
            // Rank text comes from the entry's position field, not from the row index.
            g.method_51433(this.field_22793, String.valueOf(l.position()), px, py + 4, rankColor, false);

            // Draw skin head
            class_2960 skin = getSkinTexture(l.uuid(), l.skinValue());
            drawPlayerHead(g, skin, px + 12, py + 2, headSize);

            g.method_51433(this.field_22793, l.playerName(), colX[0], py + 4, i < 3 ? C_TEXT_WHITE : C_TEXT_MED, false);
            g.method_51433(this.field_22793, String.valueOf(l.kills()), colX[1], py + 4, i == 0 ? C_GOLD : C_TEXT_MED, false);
            // Damage is formatted with grouping separators in the default locale, e.g. 98420 shows
            // as "98,420" with English settings.
            g.method_51433(this.field_22793, String.format("%,d", l.damage()), colX[2], py + 4, C_TEXT_MED, false);

            py += 20;
        }
    }

    /**
     * Footer strip with a hint line and two 100 x 20 buttons whose rectangles are tested again in
     * the click handler.
     */
    private void renderFooter(class_332 g, int mx, int my, int x, int y) {
        int fy=y+GUI_H-FOOTER_H;
        g.method_25294(x+1, fy, x+GUI_W-1, y+GUI_H-1, C_BG_FOOTER);
        g.method_25294(x, fy, x+GUI_W, fy+1, C_GOLD_LINE);

        g.method_25294(x + 14, fy + 13, x + 18, fy + 17, C_GOLD_LINE);
        g.method_51433(this.field_22793, "Click any card or party to interact", x+24, fy+12, C_TEXT_GRAY, false);
        renderFooterBtn(g, mx, my, x + GUI_W - 222, fy + 8, 100, 20, "CREATE PARTY");
        renderFooterBtn(g, mx, my, x + GUI_W - 114, fy + 8, 100, 20, "QUICK PLAY");
    }

    /**
     * Centres the label horizontally; the text sits 6 px below the button's top.
     */
    private void renderFooterBtn(class_332 g, int mx, int my, int x, int y, int w, int h, String text) {
        boolean hov=inside(mx, my, x, y, w, h);
        g.method_25294(x, y, x+w, y+h, hov ? 0xFF14192A : C_BG_CARD);
        drawBorder(g, x, y, w, h, hov ? C_GOLD : C_GOLD_DIM);
        g.method_51433(this.field_22793, text, x+(w-this.field_22793.method_1727(text))/2, y+6, hov ? C_GOLD : C_TEXT_MED, false);
    }

    // ── Mouse handling ────────────────────────────────────────────────────────

    private void refreshPartiesAfterDelay() {
        // Wait 1 second before refreshing the party list
        CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS)
                .execute(() -> class_310.method_1551().execute(() -> {
                    // The one-second delay runs on a background scheduler, then this inner task
                    // runs on the client executor, where the list request is sent and the Parties
                    // tab is selected.
                    ClientPlayNetworking.send(new RequestPartyListPacket());
                    activeTab = 1; // Switch to Parties tab
                }));
    }

    /**
     * Click routing in priority order: open overlay, tabs, sidebar filter, dungeon detail, dungeon
     * cards, party controls, footer buttons, then the base class; the first match returns true and
     * stops further handling.
     */
    @Override
    public boolean method_25402(double mx, double my, int button) {
        int x = guiLeft, y = guiTop;

        // While an overlay is open every click is consumed here, whether it hits a control, lands
        // inside the overlay or closes it from outside.
        if (createPartyOpen) {
            int ow, oh;
            // Sizes must match renderStartExpeditionOverlay (280 x 130) and
            // renderCreatePartyOverlay (300 x 240), since both centre on the window the same way.
            if (isOwnerOrInParty()) {
                ow = 280; // overlay width for START EXPEDITION
                oh = 130; // overlay height for START EXPEDITION
            } else {
                ow = 300; // normal create overlay
                oh = 240;
            }

            int ox = (this.field_22789 - ow) / 2, oy = (this.field_22790 - oh) / 2;
            int closeX = ox + ow - 20, closeY = oy + 10;
            // Close box sits 20 px in from the overlay's right edge and 10 px down, the same in
            // both overlays.
            if (inside(mx, my, closeX, closeY, 14, 14)) {
                createPartyOpen = false;
                return true;
            }

            // Variant is decided by the same party-cache check as rendering, so the hit areas
            // match what is on screen as long as the cache has not changed between frame and
            // click.
            if (!isOwnerOrInParty()) { // NORMAL CREATE OVERLAY
                // Party difficulty options
                int optY = oy + 58;
                for (int i = 0; i < PARTY_DIFFICULTIES.size(); i++) {
                    // Option boxes start at oy + 58, are 38 px tall and 44 px apart, e.g. the
                    // third (HARD) spans oy + 146 to oy + 184.
                    if (inside(mx, my, ox + 16, optY, ow - 32, 38)) {
                        selectedPartyDifficulty = i;
                        return true;
                    }
                    optY += 44;
                }

                // Create button clicked
                int btnY = oy + oh - 42;
                // Create button is 42 px above the overlay bottom; selectedPartyDifficulty keeps
                // its value between openings.
                if (inside(mx, my, ox + 16, btnY, ow - 32, 24)) {
                    String diffName = PARTY_DIFFICULTIES.get(selectedPartyDifficulty).name();
                    // Converts the display name into the enum constant sent to the server.
                    ExpeditionDifficulty diff = ExpeditionDifficulty.valueOf(diffName);

                    ClientPlayNetworking.send(new RequestCreatePartyPacket(diff));

                    // Close overlay
                    createPartyOpen = false;

                    // Refresh the party list after a short delay
                    refreshPartiesAfterDelay();
                    // Closing first means the overlay is gone before the delayed refresh switches
                    // to the Parties tab.
                    return true;
                }

            } else { // START EXPEDITION OVERLAY
                // Only 1 button: START EXPEDITION
                int btnY = oy + oh - 38;
                // Start button sits 38 px above the bottom; the click closes the overlay and logs,
                // and no packet is sent here.
                if (inside(mx, my, ox + 16, btnY, ow - 32, 24)) {
                    System.out.println("[DEBUG] Starting expedition from existing party.");
                    createPartyOpen = false;
                    return true;
                }
            }

            // Clicked outside overlay closes it
            if (inside(mx, my, ox, oy, ow, oh)) return true;
            createPartyOpen = false;
            return true;
        }

        // ── Tabs ────────────────────────────────────────────────────────────────
        int tabY = y + HEADER_H;
        int tabX = x + 1;
        int[] widths = {100, 90, 120};
        // Same tab widths as renderTabs; because inside() excludes the right edge, a click on a
        // shared boundary picks only the right-hand tab.
        for (int i = 0; i < TABS.size(); i++) {
            if (inside(mx, my, tabX, tabY, widths[i], TAB_H)) {
                activeTab = i;

                // Parties and leaderboard data are requested on each switch to those tabs; the
                // dungeons tab sends nothing and relies on the cache.
                if (i == 1) ClientPlayNetworking.send(new RequestPartyListPacket());
                if (i == 2) ClientPlayNetworking.send(new RequestLeaderboardPacket(ExpeditionType.BASIC));

                return true;
            }
            tabX += widths[i];
        }

        // ── Sidebar difficulty filter ────────────────────────────────────────────
        int sy = y + HEADER_H + TAB_H + 1;
        // Reproduces renderSidebar's first row offset (sy + 12 + 16) and 18 px spacing; the filter
        // works on any tab, not only dungeons.
        int ly = sy + 12 + 16;
        for (int i = 0; i < DIFFICULTIES.size(); i++) {
            if (inside(mx, my, x + 1, ly - 2, SIDEBAR_W - 2, 18)) {
                selectedDifficulty = i;
                return true;
            }
            ly += 18;
        }

        int cx = x + SIDEBAR_W + 1;
        int cy = y + HEADER_H + TAB_H + 1;
        int cw = GUI_W - SIDEBAR_W - 2;

        // ── Dungeon detail click (back button) ──────────────────────────────────
        if (activeTab == 0 && detailOpen) {
            // Back resets the detail flags but leaves detailElements in place until the next
            // dungeon reply.
            if (inside(mx, my, cx + 10, cy + 10, 52, 16)) {
                detailOpen = false;
                detailScroll = 0;
                imageScroll = 0;
                return true;
            }
            // Clicks anywhere else in the content area are swallowed so cards hidden under the
            // detail view cannot be hit.
            if (inside(mx, my, cx, cy, cw, GUI_H - HEADER_H - TAB_H - FOOTER_H - 1)) return true; // consume clicks inside detail
        }

        if (activeTab == 0) {
            // Rebuilds the filtered list and grid exactly as renderDungeonsTab does, so a click
            // maps to the card drawn under the cursor.
            int px = cx + 10, py = cy + 10 + 28;
            int cardW = (cw - 24) / 2, cardH = 90;
            List<DungeonListPacket.DungeonEntry> all = DungeonListCache.getAll();
            List<DungeonListPacket.DungeonEntry> list = selectedDifficulty == 0
                    ? all
                    : all.stream()
                    .filter(d -> d.difficulty().name().equalsIgnoreCase(DIFFICULTIES.get(selectedDifficulty).name()))
                    .toList();

            int ch = GUI_H - HEADER_H - TAB_H - FOOTER_H - 1;
            for (int i = 0; i < list.size(); i++) {
                int col = i % 2, row = i / 2;
                int dx = px + col * (cardW + 6);
                int dy = py + row * (cardH + 6);
                // Cards past the render cut-off are not drawn, so they take no clicks either.
                if (dy + cardH > cy + ch - 2) break;
                if (inside(mx, my, dx, dy, cardW, cardH)) {
                    DungeonListPacket.DungeonEntry d = list.get(i);
                    // Unavailable cards still consume the click but do not open the detail view.
                    if (d.available()) {
                        detailOpen = true;
                        detailLoading = true;
                        detailDungeonKey = d.key();
                        detailTitle = d.displayName();
                        // Placeholder state shown until onDungeonInfoReceived replaces it for this
                        // key.
                        detailLines = List.of("Loading...");
                        detailImages = new ArrayList<>();
                        detailScroll = 0;
                        imageScroll = 0;

                        // The key sent here is the one replies are matched against.
                        ClientPlayNetworking.send(new RequestDungeonInfoPacket(d.key()));
                    }
                    return true;
                }
            }
        }

        // ── Party list interactions ─────────────────────────────────────────────
        if (activeTab == 1) {
            // Same rectangle as the "+ Create" button drawn in renderPartiesTab.
            int cbx = cx + cw - 90, cby = cy + 8;

            // Create party button
            if (inside(mx, my, cbx, cby, 82, 18)) {
                onCreateParty();
                return true;
            }

            // Join button
            int headSize = 16;
            // Equals the first row's y in renderPartiesTab: cy + 10, plus 28 for the title, 11 for
            // the headers and 6 after the divider, giving cy + 55.
            int py = cy + 10 + 28 + 11 + 6; // header + divider spacing
            List<PartyListPacket.PartyEntry> entries = PartyListCache.getAll();
            // py advances for full parties too, so row positions stay in step with the rendered
            // rows.
            for (PartyListPacket.PartyEntry p : entries) {
                if (p.currentPlayers() < p.maxPlayers()) {
                    int jx = cx + cw - 44, jy = py + 4;
                    if (inside(mx, my, jx, jy, 36, 14)) {
                        // The join request identifies the party by its owner's UUID.
                        ClientPlayNetworking.send(new RequestJoinPartyPacket(p.ownerUUID()));
                        return true;
                    }
                }
                py += 22;
            }
        }

        // ── Footer buttons ──────────────────────────────────────────────────────
        int fy = y + GUI_H - FOOTER_H;
        // Footer buttons are checked last, so they work on every tab when no overlay is open.
        if (inside(mx, my, x + GUI_W - 222, fy + 8, 100, 20)) { onCreateParty(); return true; }
        if (inside(mx, my, x + GUI_W - 114, fy + 8, 100, 20)) { onQuickPlay();   return true; }

        // Clicks that hit none of the custom controls go to the base screen.
        return super.method_25402(mx, my, button);
    }

    /**
     * Wheel input only scrolls the dungeon detail box; elsewhere it goes to the base class.
     */
    @Override
    public boolean method_25401(double mx, double my, double hScroll, double vScroll) {
        if (activeTab == 0 && detailOpen) {
            int x = guiLeft;
            int y = guiTop;

            int cx = x + SIDEBAR_W + 1;
            int cy = y + HEADER_H + TAB_H + 1;
            int cw = GUI_W - SIDEBAR_W - 2;
            int ch = GUI_H - HEADER_H - TAB_H - FOOTER_H - 1;

            int boxX = cx + 10;
            // Matches renderDungeonDetail's box: py + 24 with py = cy + 10.
            int boxY = cy + 34;
            int boxW = cw - 20;
            int boxH = ch - 34;

            if (inside(mx, my, boxX, boxY, boxW, boxH)) {

                // getDetailContentHeight mirrors the layout heights of renderDetailElements, so
                // this limit matches the scrollbar drawn there.
                int maxScroll = Math.max(
                        0,
                        getDetailContentHeight(boxW) - boxH + 8
                );

                // Each wheel notch moves 18 px, and scrolling up (positive vScroll) lowers the
                // offset; at offset 10, one notch up gives -8, clamped to 0.
                detailPixelScroll = Math.max(
                        0,
                        Math.min(
                                detailPixelScroll - (int)(vScroll * 18),
                                maxScroll
                        )
                );

                return true;
            }
        }

        return super.method_25401(mx, my, hScroll, vScroll);
    }

    /**
     * Applies dungeon info for the open detail view: stores wrapped text, the image list and the
     * mixed text/image elements, and resets scrolling to the top.
     */
    public void onDungeonInfoReceived(String dungeonKey, List<String> lines, List<ReceivedImage> images) {
        // Drops replies when the detail view is closed or another dungeon was clicked since, e.g.
        // a late reply for dungeon A after opening B.
        if (!detailOpen || !detailDungeonKey.equals(dungeonKey)) {
            return;
        }

        detailLoading = false;

        // detailLines drops image markers and wraps at 42 characters, while detailElements below,
        // which is what gets drawn, keeps images in place and wraps at 58.
        detailLines = cleanAndWrapLines(lines, 42); // store clean wrapped lines
        detailImages = new ArrayList<>(images);
        detailElements = buildDetailElements(lines, images, 58);
        detailScroll = 0;
        detailPixelScroll = 0;
        imageScroll = 0;
    }
    /**
     * Modal shown instead of the create form when the local player already owns or belongs to a
     * listed party.
     */
    private void renderStartExpeditionOverlay(class_332 g, int mx, int my) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        // Must stay equal to the 280 x 130 used in the click handler.
        int ow = 280, oh = 130;
        int ox = (this.field_22789 - ow) / 2;
        int oy = (this.field_22790 - oh) / 2;

        // Main overlay panel
        g.method_25294(ox, oy, ox + ow, oy + oh, 0xFF0C0F1A);
        drawBorder(g, ox, oy, ow, oh, C_GOLD_LINE);
        drawBorder(g, ox - 1, oy - 1, ow + 2, oh + 2, 0x44FFD92E);
        g.method_25294(ox + 1, oy + 1, ox + ow - 1, oy + 32, 0xFF080B14);
        g.method_25294(ox, oy + 32, ox + ow, oy + 33, C_GOLD_LINE);

        String title = "YOUR PARTY";
        g.method_51433(this.field_22793, title, ox + (ow - this.field_22793.method_1727(title)) / 2, oy + 12, C_GOLD, false);

        // Close button
        int closeX = ox + ow - 20;
        int closeY = oy + 10;
        boolean closeHov = inside(mx, my, closeX, closeY, 14, 14);
        g.method_25294(closeX, closeY, closeX + 14, closeY + 14, closeHov ? 0xFF2A0808 : 0xFF180808);
        drawBorder(g, closeX, closeY, 14, 14, closeHov ? C_ACCENT_3 : 0xFF3A1010);
        g.method_51433(this.field_22793, "X", closeX + (14 - this.field_22793.method_1727("X")) / 2, closeY + 3,
                closeHov ? C_ACCENT_3 : 0xFF884444, false);

        // Info text
        g.method_51433(this.field_22793, "You already have an active party.", ox + 16, oy + 44, C_TEXT_GRAY, false);
        g.method_51433(this.field_22793, "Ready to begin the expedition?", ox + 16, oy + 56, C_TEXT_MED, false);

        // START button
        int btnY = oy + oh - 38;
        // Button spans the overlay width minus 16 px on each side, 24 px tall, matching the click
        // test.
        int btnX = ox + 16;
        int btnW = ow - 32;
        boolean btnHov = inside(mx, my, btnX, btnY, btnW, 24);
        g.method_25294(btnX, btnY, btnX + btnW, btnY + 24, btnHov ? 0xFF112210 : C_BG_CARD);
        drawBorder(g, btnX, btnY, btnW, 24, btnHov ? 0xFF5EC468 : C_GOLD_DIM);
        String btnText = "START EXPEDITION";
        g.method_51433(this.field_22793, btnText, btnX + (btnW - this.field_22793.method_1727(btnText)) / 2, btnY + 8,
                btnHov ? 0xFF5EC468 : C_TEXT_MED, false);
    }
    /**
     * Modal for choosing a party difficulty; the highlighted option is selectedPartyDifficulty and
     * the bottom button shows the chosen name.
     */
    private void renderCreatePartyOverlay(class_332 g, int mx, int my) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        int ow = 300, oh = 240, ox = (this.field_22789 - ow) / 2, oy = (this.field_22790 - oh) / 2;

        // Main overlay panel
        g.method_25294(ox, oy, ox + ow, oy + oh, 0xFF0C0F1A);
        drawBorder(g, ox, oy, ow, oh, C_GOLD_LINE);
        drawBorder(g, ox - 1, oy - 1, ow + 2, oh + 2, 0x44FFD92E);
        g.method_25294(ox + 1, oy + 1, ox + ow - 1, oy + 32, 0xFF080B14);
        g.method_25294(ox, oy + 32, ox + ow, oy + 33, C_GOLD_LINE);

        // Title
        String title = "CREATE PARTY";
        g.method_51433(this.field_22793, title, ox + (ow - this.field_22793.method_1727(title)) / 2, oy + 12, C_GOLD, false);

        // Close button
        int closeX = ox + ow - 20, closeY = oy + 10;
        boolean closeHov = inside(mx, my, closeX, closeY, 14, 14);
        g.method_25294(closeX, closeY, closeX + 14, closeY + 14, closeHov ? 0xFF2A0808 : 0xFF180808);
        drawBorder(g, closeX, closeY, 14, 14, closeHov ? C_ACCENT_3 : 0xFF3A1010);
        g.method_51433(this.field_22793, "X", closeX + (14 - this.field_22793.method_1727("X")) / 2, closeY + 3,
                closeHov ? C_ACCENT_3 : 0xFF884444, false);

        // Instructions
        g.method_51433(this.field_22793, "Select difficulty for your party:", ox + 16, oy + 42, C_TEXT_GRAY, false);

        // Difficulty options
        int optY = oy + 58;
        // Option geometry (oy + 58 start, 38 px tall, 44 px step) must match the click handler.
        for (int i = 0; i < PARTY_DIFFICULTIES.size(); i++) {
            PartyDifficultyOption opt = PARTY_DIFFICULTIES.get(i);
            boolean selected = i == selectedPartyDifficulty;
            boolean hov = inside(mx, my, ox + 16, optY, ow - 32, 38);
            // Selected uses the option's own dark tint, hover a neutral dark, otherwise the header
            // background.
            int bg = selected ? opt.bgColor() : hov ? 0xFF111520 : C_BG_HEADER;
            int border = selected ? opt.color() : hov ? 0xFF252D3A : 0xFF1A1E2A;
            g.method_25294(ox + 16, optY, ox + ow - 16, optY + 38, bg);
            drawBorder(g, ox + 16, optY, ow - 32, 38, border);
            if (selected) g.method_25294(ox + 16, optY, ox + 17, optY + 38, opt.color());

            // Icon
            int dotX = ox + 24, dotY = optY + 15;
            g.method_25294(dotX, dotY, dotX + 6, dotY + 6, selected ? opt.color() : 0xFF3A3E4A);

            // Difficulty name
            g.method_51433(this.field_22793, opt.name(), ox + 36, optY + 8, selected ? opt.color() : C_TEXT_WHITE, false);
            g.method_51433(this.field_22793, opt.desc(), ox + 36, optY + 20, selected ? 0xAAFFFFFF : C_TEXT_GRAY, false);

            optY += 44;
        }

        // Create button
        int btnY = oy + oh - 42;
        int btnX = ox + 16, btnW = ow - 32;
        boolean btnHov = inside(mx, my, btnX, btnY, btnW, 24);
        // Button colours and label follow the current choice, e.g. "CREATE  —  HARD" in red on
        // hover.
        PartyDifficultyOption chosen = PARTY_DIFFICULTIES.get(selectedPartyDifficulty);
        g.method_25294(btnX, btnY, btnX + btnW, btnY + 24, btnHov ? chosen.bgColor() : C_BG_CARD);
        drawBorder(g, btnX, btnY, btnW, 24, btnHov ? chosen.color() : C_GOLD_DIM);
        String btnText = "CREATE  \u2014  " + chosen.name();
        g.method_51433(this.field_22793, btnText, btnX + (btnW - this.field_22793.method_1727(btnText)) / 2, btnY + 8,
                btnHov ? chosen.color() : C_TEXT_MED, false);
    }

    /**
     * Ordered text and image items drawn by renderDetailElements; replaced on each matching info
     * reply.
     */
    private List<DetailElement> detailElements = new ArrayList<>();
    /**
     * Vertical pixel offset into the detail content, kept between 0 and the computed maximum by
     * the scroll handler.
     */
    private int detailPixelScroll = 0;

    /**
     * Named image paired with the texture id it is drawn from; lookups by name ignore case.
     */
    @Environment(EnvType.CLIENT)
    public record ReceivedImage(
            String name,
            class_2960 location
    ) {
    }

    /**
     * Filter row: name used for matching and display, count number and accent colour.
     */
    @Environment(EnvType.CLIENT)
    private record DifficultyEntry(String name, int count, int color) {
    }

    @Environment(EnvType.CLIENT)
    private record DungeonEntry(String key, String name, String tier, String floor, String players, String avgTime, String runsToday, int accent, boolean available) {
    }

    @Environment(EnvType.CLIENT)
    private record PartyEntry(String leader, String dungeon, String difficulty, int current, int max, int floor, boolean open) {
    }

    @Environment(EnvType.CLIENT)
    private record LeaderEntry(String name, String dungeon, int runs, String bestTime, int score) {
    }

    @Environment(EnvType.CLIENT)
    private record PartyDifficultyOption(
            String name,
            String desc,
            int color,
            int bgColor
    ) {
    }

    /**
     * Either a text line or an image; isImage decides which field is read, and the unused one is
     * null.
     */
    @Environment(EnvType.CLIENT)
    private record DetailElement(
            String text,
            ReceivedImage image,
            boolean isImage
    ) {
        private static DetailElement text(String text) {
            return new DetailElement(text, null, false);
        }

        private static DetailElement image(ReceivedImage image) {
            return new DetailElement(null, image, true);
        }
    }

    /**
     * Splits each raw line at image markers, wrapping the text around them and turning each marker
     * into an image element, so "Boss room <image:arena> beware" gives text "Boss room", the arena
     * image, then text "beware".
     */
    private List<DetailElement> buildDetailElements(
            List<String> rawLines,
            List<ReceivedImage> images,
            int maxChars
    ) {
        List<DetailElement> elements = new ArrayList<>();

        for (String raw : rawLines) {
            // Null lines are skipped instead of failing the whole reply.
            if (raw == null) continue;

            Matcher matcher = IMAGE_TAG.matcher(raw);
            int lastEnd = 0;

            while (matcher.find()) {
                // Text between the previous marker and this one; blank gaps add nothing.
                String before = raw.substring(lastEnd, matcher.start()).trim();

                if (!before.isEmpty()) {
                    for (String wrapped : wrapLine(before, maxChars)) {
                        elements.add(DetailElement.text(wrapped));
                    }
                }

                String imageName = matcher.group(1).trim();
                // First image whose name matches ignoring case; several markers with the same name
                // reuse one image.
                ReceivedImage image = findImageByName(images, imageName);

                if (image != null) {
                    elements.add(DetailElement.image(image));
                } else {
                    // An unknown name still takes a line, so the author can see which image was
                    // not delivered.
                    elements.add(DetailElement.text("[Missing image: " + imageName + "]"));
                }

                lastEnd = matcher.end();
            }

            // Text after the last marker, or the whole line when it has no marker.
            String after = raw.substring(lastEnd).trim();

            if (!after.isEmpty()) {
                for (String wrapped : wrapLine(after, maxChars)) {
                    elements.add(DetailElement.text(wrapped));
                }
            }
        }

        // With no usable content the view shows a gold "Empty" heading (the '#' marks it) and an
        // explanation line.
        return elements.isEmpty()
                ? List.of(DetailElement.text("# Empty"), DetailElement.text("No description found for this dungeon."))
                : elements;
    }

    /**
     * Linear scan in list order; returns null when nothing matches.
     */
    private ReceivedImage findImageByName(List<ReceivedImage> images, String name) {
        for (ReceivedImage image : images) {
            if (image.name().equalsIgnoreCase(name)) {
                return image;
            }
        }
        return null;
    }

    /**
     * "All" counts every cached dungeon; other names count entries whose difficulty enum name
     * matches ignoring case.
     */
    private int countByDifficulty(String diffName) {
        if (diffName.equalsIgnoreCase("All"))
            return DungeonListCache.getAll().size();

        return (int) DungeonListCache.getAll().stream()
                .filter(d -> d.difficulty().name().equalsIgnoreCase(diffName))
                .count();
    }
    /**
     * Adds the same per-element heights renderDetailElements advances by: 100 per image (92 + 8
     * gap) and 10 per text line, starting from 8 px padding.
     */
    private int getDetailContentHeight(int boxW) {
        int total = 8;

        for (DetailElement element : detailElements) {
            if (element.isImage()) {
                total += 100;
            } else {
                total += 10; // text line height
            }
        }

        return total;
    }
    /**
     * Removes image markers, drops lines left empty and wraps the rest; an entirely empty result
     * gives the same two placeholder lines as buildDetailElements.
     */
    private List<String> cleanAndWrapLines(List<String> rawLines, int maxChars) {
        List<String> result = new ArrayList<>();

        for (String raw : rawLines) {
            if (raw == null) continue;

            // Remove <image:...> tags completely
            String line = IMAGE_TAG.matcher(raw).replaceAll("").trim();

            if (line.isEmpty()) continue;

            result.addAll(wrapLine(line, maxChars));
        }

        return result.isEmpty()
                ? List.of("# Empty", "No description found for this dungeon.")
                : result;
    }

    /**
     * Greedy word wrap on single spaces, measured in characters, not pixels.
     */
    private List<String> wrapLine(String text, int maxChars) {
        // Short text is returned as one line without splitting, so its spacing is kept as is.
        if (text.length() <= maxChars) {
            return List.of(text);
        }

        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();

        for (String word : words) {
            // Counts a separator even before the first word; with maxChars 10, "alpha beta gamma"
            // gives "alpha beta" (5 + 4 + 1 = 10 fits) and then "gamma" (10 + 5 + 1 = 16 does
            // not).
            if (current.length() + word.length() + 1 > maxChars) {
                if (!current.isEmpty()) {
                    lines.add(current.toString());
                }
                // A word longer than maxChars starts its own line and is kept whole, so that line
                // exceeds the limit.
                current = new StringBuilder(word);
            } else {
                if (!current.isEmpty()) current.append(" ");
                current.append(word);
            }
        }

        if (!current.isEmpty()) {
            lines.add(current.toString());
        }

        return lines;
    }

    /**
     * Height of an image-only layout: 8 px padding plus 80 per image, e.g. three images give 248.
     */
    private int getImagesContentHeight() {
        int total = 8;

        for (int i = 0; i < detailImages.size(); i++) {
            total += 80;
        }

        return total;
    }



    /**
     * Only raises the flag; the render and click code decide each time whether the create form or
     * the start overlay applies.
     */
    private void onCreateParty() {
        createPartyOpen = true;
        System.out.println("[DEBUG] Attempted to open Create Party. isOwnerOrInParty=" + isOwnerOrInParty());

    }

    private void onQuickPlay() {
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private boolean isOwnerOrInParty() {
        // Local player's UUID from the client session, compared against owners and members of
        // every cached party.
        UUID localUUID = class_310.method_1551().method_1548().method_44717();

        // An empty party cache yields false, so before any list arrives the create form is shown.
        for (PartyListPacket.PartyEntry p : PartyListCache.getAll()) {
            if (p.ownerUUID().equals(localUUID)) return true; // owner exists

            for (PartyListPacket.MemberEntry m : p.members()) {
                if (m.uuid().equals(localUUID)) return true; // player is in a party
            }
        }

        return false;
    }
    /**
     * Four one-pixel strips lying inside the box, so a border never makes the box larger than w x
     * h.
     */
    private void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x+w, y+1, color);
        g.method_25294(x, y+h-1, x+w, y+h, color);
        g.method_25294(x, y, x+1, y+h, color);
        g.method_25294(x+w-1, y, x+w, y+h, color);
    }

    /**
     * Centres text using its measured width and the font line height; integer division rounds
     * down, e.g. 6 px wide text in a 26 px box starts 10 px in.
     */
    private void drawCentered(class_332 g, String text, int bx, int by, int bw, int bh, int color) {
        int tw=this.field_22793.method_1727(text), th=this.field_22793.field_2000;
        g.method_51433(this.field_22793, text, bx+(bw-tw)/2, by+(bh-th)/2, color, false);
    }

    /**
     * Fixed 16 px tall box with the text centred horizontally and 4 px from the top.
     */
    private void drawBadge(class_332 g, int x, int y, int w, String text, int fg, int border) {
        int h=16;
        g.method_25294(x, y, x+w, y+h, C_BG_CARD);
        drawBorder(g, x, y, w, h, border);
        g.method_51433(this.field_22793, text, x+(w-this.field_22793.method_1727(text))/2, y+4, fg, false);
    }

    /** Stat row helper: label left, value right */
    private void drawStat(class_332 g, int lx, int ly, int rightEdge, String key, String value) {
        g.method_51433(this.field_22793, key, lx, ly, C_TEXT_GRAY, false);
        // Right-aligns the value so it ends 12 px before rightEdge.
        g.method_51433(this.field_22793, value, rightEdge - this.field_22793.method_1727(value) - 12, ly, C_GOLD, false);
    }

    /** Metric block: value with a label below */
    private void drawMetric(class_332 g, int x, int y, String value, String label, boolean dim) {
        // dim switches both the value and label to darker greys in place of gold and grey.
        int vc = dim ? 0xFF4A4E5A : C_GOLD;
        int lc = dim ? 0xFF2E3240 : C_TEXT_GRAY;
        g.method_51433(this.field_22793, value, x, y, vc, false);
        g.method_51433(this.field_22793, label, x, y + 10, lc, false);
    }

    /**
     * Half-open test: left and top edges count, right and bottom do not, so adjacent rectangles
     * never both claim a point.
     */
    private boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx>=x && mx<x+w && my>=y && my<y+h;
    }

    /**
     * Matching ignores case; any other difficulty name gets "?".
     */
    private String tierIcon(String tier) {
        return switch (tier.toLowerCase()) {
            case "easy"   -> "+";
            case "medium" -> "*";
            case "hard"   -> "^";
            default -> "?";
        };
    }

    /**
     * Shared difficulty-to-colour mapping; names other than easy, medium and hard fall back to
     * grey.
     */
    private int diffColor(String diff) {
        return switch (diff.toLowerCase()) {
            case "easy" -> C_ACCENT_1;
            case "medium" -> C_ACCENT_2;
            case "hard"   -> C_ACCENT_3;
            default -> C_TEXT_GRAY;
        };
    }

    @Override public boolean method_25421() { return false; }
}
