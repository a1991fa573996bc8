/*
 * Draws a client-side ranked-season screen as a fixed 440x250 design-pixel panel built from PNG
 * pieces. The data comes from a RankedDataPacket, or from built-in demo values when no valid
 * packet was given. Every frame the header, left player panel, stats row and tab strip are drawn,
 * then the active tab's body, then a hover tooltip collected during that pass. updateData,
 * applyQueueState and applyTopPage overwrite the shared fields the renderers read, while clicks
 * send queue, page-request and claim packets. The click, scroll and key handlers recompute the
 * renderers' geometry, so a layout change must be made in both places, and pending flags throttle
 * requests until a reply or a 3000 ms timeout.
 */
package com.ralverix.hubextend.client.ranked;

import com.cobblemon.mod.common.CobblemonSounds;
import com.ralverix.hubextend.client.mainmenu.MainMenuScreen;
import com.ralverix.hubextend.packets.ranked.RankedClaimPacket;
import com.ralverix.hubextend.packets.ranked.RankedDataPacket;
import com.ralverix.hubextend.packets.ranked.RankedQueuePacket;
import com.ralverix.hubextend.packets.ranked.RankedQueueStatePacket;
import com.ralverix.hubextend.packets.ranked.RankedTopPacket;
import com.ralverix.hubextend.packets.ranked.RankedTopRequestPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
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

@Environment(EnvType.CLIENT)
public class RankedScreen extends class_437 {

    // Every UI piece lives as its own transparent PNG (textures/gui/ranked/).
    // All coordinates below are in design pixels; the textures are sampled
    // at 4x that resolution.

    private static final int TS = 4;  // design px -> texture px
    /**
     * Builds a resource id in the hubextend namespace under textures/gui/ranked/, so each constant
     * below gives only the file name.
     */
    private static class_2960 tex(String name) {
        return class_2960.method_60655("hubextend", "textures/gui/ranked/" + name);
    }

    /**
     * Resolved once when the class loads. enableSmoothing lists these same constants by hand, so a
     * texture added here must also be added there to get that treatment.
     */
    private static final class_2960 TEX_FRAME        = tex("frame.png");
    private static final class_2960 TEX_TROPHY       = tex("trophy_icon.png");
    private static final class_2960 TEX_HEADER_PILL  = tex("header_pill.png");
    private static final class_2960 TEX_PLAYER_PANEL = tex("player_panel.png");
    private static final class_2960 TEX_VIEWER       = tex("player_viewer.png");
    private static final class_2960 TEX_TIER_CHIP    = tex("tier_chip.png");
    private static final class_2960 TEX_WIN_CHIP     = tex("win_chip.png");
    private static final class_2960 TEX_LOSS_CHIP    = tex("loss_chip.png");
    private static final class_2960 TEX_PLAY         = tex("play_button.png");
    private static final class_2960 TEX_QUEUE        = tex("queue_button.png");
    private static final class_2960 TEX_STAT_GOLD    = tex("stat_gold.png");
    private static final class_2960 TEX_STAT_GREEN   = tex("stat_green.png");
    private static final class_2960 TEX_STAT_RED     = tex("stat_red.png");
    private static final class_2960 TEX_STAT_TEAL    = tex("stat_teal.png");
    private static final class_2960 TEX_TAB_ACTIVE   = tex("tab_active.png");
    private static final class_2960 TEX_TAB_INACTIVE = tex("tab_inactive.png");
    private static final class_2960 TEX_ROW          = tex("row.png");
    private static final class_2960 TEX_ROW_YOU      = tex("row_you.png");
    private static final class_2960 TEX_BADGE_TOP20  = tex("badge_top20.png");
    private static final class_2960 TEX_BADGE_YOU    = tex("badge_you.png");
    private static final class_2960 TEX_SEG_BG       = tex("segmented_bg.png");
    private static final class_2960 TEX_SEG_GREEN    = tex("segment_green.png");
    private static final class_2960 TEX_SEG_GOLD     = tex("segment_gold.png");
    private static final class_2960 TEX_CARD         = tex("reward_card.png");
    private static final class_2960 TEX_CARD_NEXT    = tex("reward_card_next.png");
    private static final class_2960 TEX_CARD_GOLD    = tex("reward_card_gold.png");
    private static final class_2960 TEX_CHIP_CLAIMED = tex("chip_claimed.png");
    private static final class_2960 TEX_CHIP_LOCKED  = tex("chip_locked.png");
    private static final class_2960 TEX_CHIP_GOLD    = tex("chip_progress.png");
    private static final class_2960 TEX_DOT_GREEN    = tex("reward_dot.png");
    private static final class_2960 TEX_DOT_GREY     = tex("dot_grey.png");
    private static final class_2960 TEX_DOT_TEAL     = tex("dot_teal.png");
    private static final class_2960 TEX_DOT_GOLD     = tex("dot_gold.png");
    private static final class_2960 TEX_DOT_PINK     = tex("dot_pink.png");

    /**
     * Shields sit in a separate rankanim folder and are numbered from 1, so SHIELDS[0] is
     * shield_1.
     */
    private static class_2960 shieldTex(int n) {
        return class_2960.method_60655("hubextend", "textures/gui/rankanim/shield_" + n + ".png");
    }
    /**
     * Indexed 0..4 by shieldOf. Ranks 1-3 map to index 0, and rank 11 or above maps to index 4.
     */
    private static final class_2960[] SHIELDS = {
            shieldTex(1), shieldTex(2), shieldTex(3), shieldTex(4), shieldTex(5)
    };

    // ===== Layout (design px) =====
    private static final int PANEL_W = 440;
    /**
     * panelX and panelY center the panel. On a window narrower than 440 or shorter than 250 scaled
     * px the panel origin becomes negative.
     */
    private static final int PANEL_H = 250;
    private static final int HEADER_H = 22;
    /**
     * The left column spans x 8..136 and y 30..242, leaving 8 design px to the panel's bottom
     * edge.
     */
    private static final int LEFT_X = 8, LEFT_Y = 30, LEFT_W = 128, LEFT_H = 212;
    /**
     * RIGHT_X equals LEFT_X + LEFT_W + 8, and RIGHT_X + RIGHT_W = 432 = PANEL_W - 8, so the right
     * column has 8 px on both sides.
     */
    private static final int RIGHT_X = 144, RIGHT_W = 288;
    /**
     * Top of the tab bodies. The stats row sits 49 px above it (y 30) and the tab strip 19 px
     * above it (y 60).
     */
    private static final int CONTENT_Y = 79;

    // Back (to menu) button in the top-left
    private static final int BACK_X = 6, BACK_Y = 4, BACK_W = 38, BACK_H = 13;
    /**
     * Left edge of the header title, just right of the back pill, which ends at x 44.
     */
    private static final int TITLE_X = 50;

    // ===== Palette =====
    private static final int DARK    = 0xFF3A362E; // titles / values
    private static final int CREAMT  = 0xFF8A8062; // creme body text
    private static final int WHITE   = 0xFFF2F1FA;
    private static final int MUTED   = 0xFF9C98C9; // muted body text
    private static final int GOLD    = 0xFFF5C842;
    private static final int GREEN   = 0xFF8BE04A;
    private static final int GREEND  = 0xFF17400F;
    private static final int RED     = 0xFFE0654A;
    private static final int TEAL    = 0xFF5AD1E6;
    private static final int PINK    = 0xFFEB6E96;
    private static final int TRACK   = 0xFF221E48; // empty progress track

    /**
     * Integer halving floors, so an odd leftover puts the extra pixel on the right; a width of 855
     * gives (855 - 440) / 2 = 207 on the left and 208 on the right.
     */
    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2; }

    // ===== Ranks =====
    private int rankStep() { return real() && view.rankStep() > 0 ? view.rankStep() : 500; }
    /**
     * Zero means no cap, which is always the case in demo mode. rankStep likewise falls back to
     * 500 when there is no server data or the server step is not positive.
     */
    private int rankMax() { return real() ? view.rankMax() : 0; }

    /** 1-based rank for an ELO value, capped at the server's max rank (if any). */
    private int rankOf(int eloValue) {
        // Negative ELO counts as 0, so the lowest rank is 1. With a step of 500, an ELO of 1842
        // gives 1842 / 500 = 3, plus 1, which is rank 4.
        int r = Math.max(0, eloValue) / rankStep() + 1;
        int max = rankMax();
        // With a cap of 10, an ELO of 6000 would compute 13 and is clamped to 10.
        return max > 0 ? Math.min(r, max) : r;
    }

    /**
     * Looks the 1-based rank up in the server's name list at index rank - 1. Out-of-range ranks,
     * demo mode, and null or empty names all fall back to the text RANK n.
     */
    private String rankNameOf(int rank) {
        if (real() && view.rankNames() != null && rank >= 1 && rank <= view.rankNames().size()) {
            String s = view.rankNames().get(rank - 1);
            if (s != null && !s.isEmpty()) return s;
        }
        return "RANK " + rank;
    }

    /** Shield icon per rank band: 1-3, 4-6, 7-9, 10, 11+. */
    private static class_2960 shieldOf(int rank) {
        // Anything at or below 3, including 0 or a negative rank, takes the first shield.
        int t;
        if (rank <= 3) t = 0;
        else if (rank <= 6) t = 1;
        else if (rank <= 9) t = 2;
        else if (rank == 10) t = 3;
        else t = 4;
        return SHIELDS[t];
    }

    /**
     * Rank r covers ELO from (r-1)*step up to r*step, so the next rank begins at r * step. In the
     * demo, ELO 1842 is rank 4, so the label reads RANK 5 at 2,000. At or above a positive cap the
     * label is MAX RANK instead.
     */
    private String nextRankLabel() {
        int r = rankOf(elo());
        int max = rankMax();
        if (max > 0 && r >= max) return "MAX RANK";
        // Server rank names may carry § codes, which are removed because the label is drawn in one
        // plain color.
        return stripCodes(rankNameOf(r + 1)) + " at " + fmt(r * rankStep());
    }

    /** Progress (0..1) through the current rank's ELO band. */
    private float rankProgress() {
        int r = rankOf(elo());
        int max = rankMax();
        // A rank at the cap shows a full bar, since there is no next threshold to measure against.
        if (max > 0 && r >= max) return 1f;
        int base = (r - 1) * rankStep();
        // For ELO 1842 in rank 4 with step 500, the result is (1842 - 1500) / 500 = 0.684. The
        // clamp keeps results from a capped or negative ELO inside 0..1.
        return Math.max(0f, Math.min(1f, (float) (elo() - base) / rankStep()));
    }

    /** Strips §-format codes (used by server-provided status messages). */
    private static String stripCodes(String s) {
        // Removes each section sign together with the one character after it, so §cText becomes
        // Text. Null gives an empty string.
        return s == null ? "" : s.replaceAll("\u00a7.", "");
    }

    /**
     * Selects which body method_25394 draws below the tab strip. TAB_LABELS and TAB_VALUES set the
     * on-screen order.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab { LEADERBOARD, BATTLES, REWARDS, BANS }
    private Tab tab = Tab.LEADERBOARD;
    /**
     * Inside the rewards tab, false shows the win-milestone list and true the position-based list.
     * Switching between them resets rewardScroll to 0.
     */
    private boolean topRewardsSub = false;
    private int rewardScroll = 0;   // top visible row in the rewards list
    private int banCat = 0;         // active banned-list category (0..5)
    private int banScroll = 0;      // top visible row in the bans list
    /**
     * Mirrors the server's queue state from the last RankedQueueStatePacket. It chooses the PLAY
     * or queue button texture and whether a click sends join or leave.
     */
    private boolean queued = false;
    private long queuedSince = 0L;     // local clock for the queue timer
    /**
     * Player count reported by the server. It is shown under the button only when above 1 while
     * queued, or above 0 while idle.
     */
    private int searching = 0;
    /**
     * Shown under the play button for 6000 ms after queueMessageAt. A leading §c draws it red,
     * otherwise gold.
     */
    private String queueMessage = "";
    private long queueMessageAt = 0L;  // when the message arrived (client clock)
    private boolean queuePending = false; // request sent, awaiting server reply
    /**
     * Set together with queuePending. method_25394 clears the flag once more than 3000 ms pass
     * without a reply.
     */
    private long queuePendingAt = 0L;
    // Leaderboard pagination (server-side): a page is 8 rows on screen.
    private static final int LB_ROWS = 8;
    private int lbPage = 0;            // current page (0-based)
    private int lbPageSize = LB_ROWS;  // rows per page as configured server-side
    private int lbTotal = 0;           // total ranked players
    /**
     * While null, topRows falls back to the snapshot's embedded top list. That is the page-0 state
     * after updateData.
     */
    private List<RankedDataPacket.Row> lbRows = null; // current page rows
    /**
     * True from a page request until applyTopPage or a 3000 ms timeout. While it is set,
     * requestTopPage sends nothing and the pager shows LOADING.
     */
    private boolean lbLoading = false;
    private long lbLoadingAt = 0L;
    // Item tooltip drawn over the whole screen at the end of render, so it
    // never overlaps or gets clipped by the panel's edges.
    private List<class_2561> hoverTooltip = null;
    private RankedDataPacket view; // real season data (null = demo/preview)

    /**
     * Opens in demo mode: view stays null, so every stat getter returns the built-in sample
     * values.
     */
    public RankedScreen() {
        super(class_2561.method_43470("Ranked"));
    }

    /**
     * A packet whose ok() is false is treated like no packet, keeping the screen in demo mode.
     */
    public RankedScreen(RankedDataPacket data) {
        this();
        this.view = (data != null && data.ok()) ? data : null;
        // Seeds the pager's total so lbTotalPages is correct before any page reply arrives.
        if (this.view != null) this.lbTotal = this.view.totalPlayers();
    }

    /**
     * Replaces the snapshot on each sync. A null or failed packet switches the screen back to demo
     * values.
     */
    public void updateData(RankedDataPacket data) {
        this.view = (data != null && data.ok()) ? data : null;
        if (this.view != null) this.lbTotal = this.view.totalPlayers();
        // On page 0, fall back to the top rows embedded in the snapshot.
        if (this.lbPage == 0) this.lbRows = null;
        // Reward and ban list sizes may have shrunk with the new data, so both scroll offsets are
        // pulled back into range.
        clampScroll();
    }

    public void applyQueueState(RankedQueueStatePacket packet) {
        this.queued = packet.inQueue();
        // The server reports elapsed time, so the start is rebuilt on the local clock; 30,000 ms
        // elapsed makes the timer read 0:30 at once. Negative elapsed counts as 0, and leaving the
        // queue resets the start to 0, which queueTimeText shows as 0:00.
        this.queuedSince = packet.inQueue() ? (System.currentTimeMillis() - Math.max(0L, packet.elapsedMillis())) : 0L;
        this.searching = packet.searching();
        this.queuePending = false; // response arrived — re-enable the button
        if (packet.message() != null && !packet.message().isEmpty()) {
            this.queueMessage = packet.message();
            this.queueMessageAt = System.currentTimeMillis();
        } else if (packet.inQueue()) {
            this.queueMessage = "";
        }
    }

    /** Applies a paged leaderboard slice requested from the server. */
    public void applyTopPage(RankedTopPacket packet) {
        // Any reply ends the loading state, and the page shown becomes whatever page the packet
        // names, not necessarily the one last asked for.
        this.lbLoading = false;
        this.lbPage = Math.max(0, packet.page());
        // Page size is forced to at least 1, so later divisions by it can never be by zero.
        this.lbPageSize = Math.max(1, packet.pageSize());
        this.lbTotal = Math.max(0, packet.totalPlayers());
        // The packet's list becomes topRows' source until updateData resets it while on page 0.
        this.lbRows = packet.rows();
    }

    /** Total pages based on the authoritative total-player count and page size. */
    private int lbTotalPages() {
        if (!real()) return 1; // demo shows a fixed 5-row sample, no paging
        int size = Math.max(1, lbPageSize);
        // Always at least 1 page, even if the server didn't tell us the total yet.
        int total = Math.max(lbTotal, 0);
        if (total <= 0) return 1;
        // 2,314 players at 8 per page gives ceil(289.25) = 290 pages, with indices 0..289.
        return Math.max(1, (int) Math.ceil((double) total / size));
    }

    /** Requests a leaderboard page from the server (no-op in demo mode). */
    private void requestTopPage(int page) {
        if (!real()) return;
        int last = lbTotalPages() - 1;
        // Out-of-range pages are clamped, so pressing right on the last page targets that same
        // page and then stops at the check below.
        int target = Math.max(0, Math.min(page, last));
        if (target == lbPage && lbRows != null) return; // already showing it
        if (lbLoading) return; // still waiting for the previous reply
        // Without a network handler there is no server to ask, so loading is never set.
        if (class_310.method_1551().method_1562() == null) return;
        // The flag is set before sending, so a second press in the same frame is dropped by the
        // lbLoading check above.
        lbLoading = true;
        lbLoadingAt = System.currentTimeMillis();
        try {
            ClientPlayNetworking.send(new RankedTopRequestPacket(target));
        } catch (Throwable ignored) {
            // A failed send clears the flag at once instead of waiting for the 3 second timeout.
            lbLoading = false;
        }
    }

    /**
     * Every getter below reads the snapshot when present and otherwise returns fixed demo numbers.
     * The demo numbers agree with each other: 128 wins and 74 losses make the 202 battles shown.
     */
    private boolean real() { return view != null; }
    private String seasonName() { return real() ? view.seasonName() : "SEASON 4"; }
    private int elo() { return real() ? view.elo() : 1842; }
    private int peakElo() { return real() ? view.peakElo() : 1876; }
    private int wins() { return real() ? view.wins() : 128; }
    private int losses() { return real() ? view.losses() : 74; }
    private int totalBattles() { return real() ? view.totalBattles() : 202; }
    private int position() { return real() ? view.position() : 47; }
    private int totalPlayers() { return real() ? view.totalPlayers() : 2314; }
    private int winRateLast20() { return real() ? view.winRateLast20() : 70; }

    /**
     * Uses the local player's profile name for the left panel and for matching leaderboard rows. A
     * fixed placeholder is used when no player exists.
     */
    private String playerName() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_7334().getName() : "Player_01";
    }

    /**
     * Splits the remaining time into days, hours and minutes and shows the two largest parts. With
     * 90,000,000 ms left, that is 1 day plus 3,600,000 ms, so it reads 1D 1H. A non-positive end
     * time reads -- and a past one reads ENDED.
     */
    private String endsText() {
        if (!real()) return "12D 4H";
        long ends = view.endsAtMillis();
        if (ends <= 0) return "--";
        long diff = ends - System.currentTimeMillis();
        if (diff <= 0) return "ENDED";
        long d = diff / 86_400_000L;
        long h = (diff % 86_400_000L) / 3_600_000L;
        // Minutes come from the remainder within the current hour, so whole days and hours never
        // spill into them.
        long m = (diff % 3_600_000L) / 60_000L;
        if (d > 0) return d + "D " + h + "H";
        if (h > 0) return h + "H " + m + "M";
        return m + "M";
    }

    /** Leaderboard rows for the current page — from the server when paginated, else demo/top. */
    private List<RankedDataPacket.Row> topRows() {
        // Paginated slice requested from the server takes priority.
        if (lbRows != null) return lbRows;
        // Without a paged slice the snapshot's own top list is used, as happens on page 0 after
        // updateData.
        if (real()) return view.top();
        // Demo rows carry position, name, ELO, wins and losses, the same argument order
        // renderLeaderboard uses to build the player's own row.
        List<RankedDataPacket.Row> demo = new ArrayList<>();
        demo.add(new RankedDataPacket.Row(1, "DragonSlayer", 2954, 312, 98));
        demo.add(new RankedDataPacket.Row(2, "VoidQueen", 2871, 287, 120));
        demo.add(new RankedDataPacket.Row(3, "PixelKnight", 2790, 265, 131));
        demo.add(new RankedDataPacket.Row(4, "EmberFox", 2688, 240, 118));
        demo.add(new RankedDataPacket.Row(5, "Frostbyte", 2610, 228, 122));
        return demo;
    }
    /**
     * Order matters: renderLeft takes the first five entries as the recent W/L chips, and
     * renderBattles takes the first ten as rows.
     */
    private List<RankedDataPacket.Battle> battles() {
        if (real()) return view.battles();
        List<RankedDataPacket.Battle> demo = new ArrayList<>();
        demo.add(new RankedDataPacket.Battle(true, "ShadowMage", 1870, 18, 720000L));
        demo.add(new RankedDataPacket.Battle(true, "CraftyOne", 1760, 15, 2040000L));
        demo.add(new RankedDataPacket.Battle(false, "NovaStrike", 2050, -12, 3600000L));
        demo.add(new RankedDataPacket.Battle(true, "BlockBaron", 1600, 14, 7200000L));
        demo.add(new RankedDataPacket.Battle(true, "IcyVeins", 1855, 17, 10800000L));
        demo.add(new RankedDataPacket.Battle(false, "GrimLotus", 2320, -10, 18000000L));
        demo.add(new RankedDataPacket.Battle(true, "RuneRider", 1745, 16, 93600000L));
        return demo;
    }
    /**
     * Entries are keyed by a win count. The demo marks the first four claimed, so at 128 demo wins
     * the 200-win card is the next goal.
     */
    private List<RankedDataPacket.RewardEntry> winRewards() {
        if (real()) return view.winRewards();
        List<RankedDataPacket.RewardEntry> demo = new ArrayList<>();
        demo.add(new RankedDataPacket.RewardEntry(10, "2,000 coins", true,
                List.of("§7- 2,000 coins directo a tu balance")));
        demo.add(new RankedDataPacket.RewardEntry(25, "Meadow Egg x1", true,
                List.of("§7- 1x Meadow Egg")));
        demo.add(new RankedDataPacket.RewardEntry(50, "10,000 coins + frame", true, List.of()));
        demo.add(new RankedDataPacket.RewardEntry(100, "Storm Egg x1", true, List.of()));
        demo.add(new RankedDataPacket.RewardEntry(200, "Chrono Egg x1", false, List.of()));
        return demo;
    }
    /**
     * Keys here are leaderboard positions. A player ranked at or above the key, meaning a number
     * no larger than it, qualifies.
     */
    private List<RankedDataPacket.RewardEntry> topRewards() {
        if (real()) return view.topRewards();
        List<RankedDataPacket.RewardEntry> demo = new ArrayList<>();
        demo.add(new RankedDataPacket.RewardEntry(1, "CHAMPION skin + animated title", false,
                List.of("§7- Skin exclusiva", "§7- Titulo animado")));
        demo.add(new RankedDataPacket.RewardEntry(3, "Gilded Legacy x1", false, List.of()));
        demo.add(new RankedDataPacket.RewardEntry(10, "Diamond frame + 50,000 coins", false, List.of()));
        demo.add(new RankedDataPacket.RewardEntry(20, "Void Shard x1 + season title", false, List.of()));
        return demo;
    }

    /**
     * Locale.ROOT groups thousands with commas whatever the client's locale, so 2314 becomes
     * 2,314.
     */
    private static String fmt(int n) { return String.format(Locale.ROOT, "%,d", n); }
    /**
     * Uses wins over wins plus losses, not totalBattles. In the demo, 128 / 202 * 100 = 63.37,
     * shown as 63.4%. With no finished games the text is --.
     */
    private String winRateText() {
        int total = wins() + losses();
        if (total <= 0) return "--";
        return String.format(Locale.ROOT, "%.1f%%", wins() * 100.0 / total);
    }
    /**
     * Steps from minutes to hours, then a fixed yesterday for 24..47 hours, then whole days. For
     * example, 720,000 ms reads 12m ago, 18,000,000 ms reads 5h ago, and 93,600,000 ms is 26
     * hours, which reads yesterday.
     */
    private static String agoText(long ms) {
        long m = ms / 60000;
        if (m < 60) return m + "m ago";
        long h = m / 60;
        if (h < 24) return h + "h ago";
        if (h < 48) return "yesterday";
        return (h / 24) + "d ago";
    }

    /**
     * After the base setup, the reply to this refresh request lands in applyQueueState. If the
     * send fails it is ignored and the button keeps its last known state.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Ask the server for the real queue state every time the screen opens,
        // so the button reflects whether the player is still queued. Guarded
        // for when there is no connection.
        if (class_310.method_1551().method_1562() == null) return;
        try {
            ClientPlayNetworking.send(RankedQueuePacket.refresh());
        } catch (Throwable ignored) { }
    }

    /**
     * Per-frame draw. Order matters: the frame texture goes first, then the header, left panel,
     * stats and tabs on top of it, then the tab body, with the tooltip last.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // Does work only on the first frame of this screen instance; see enableSmoothing.
        enableSmoothing();
        // Safety: if the server never answered the Join press, don't leave
        // the button locked forever.
        if (queuePending && System.currentTimeMillis() - queuePendingAt > 3000) queuePending = false;
        // The same 3000 ms limit frees a page request that never got an answer, so paging cannot
        // stay blocked.
        if (lbLoading && System.currentTimeMillis() - lbLoadingAt > 3000) lbLoading = false;
        int px = panelX(), py = panelY();

        part(g, TEX_FRAME, px, py, PANEL_W, PANEL_H);

        renderHeader(g, px, py, mouseX, mouseY);
        renderLeft(g, px, py, mouseX, mouseY);
        renderStats(g, px, py);
        renderTabs(g, px, py, mouseX, mouseY);

        hoverTooltip = null; // re-collected by whichever tab is drawn below
        switch (tab) {
            case LEADERBOARD -> renderLeaderboard(g, px, py, mouseX, mouseY);
            case BATTLES -> renderBattles(g, px, py);
            case REWARDS -> renderRewards(g, px, py, mouseX, mouseY);
            case BANS -> renderBans(g, px, py, mouseX, mouseY);
        }

        // A small version tag in the bottom-right corner at 0.4 scale. The DEMO tag at the
        // bottom-left appears only without server data.
        ts(g, "ranked v4", px + PANEL_W - 34, py + PANEL_H - 11, 0.4f, 0xFF6B67A8, false, false);
        if (!real()) ts(g, "DEMO", px + 10, py + PANEL_H - 11, 0.4f, 0xFF8B87C8, false, true);

        // Drawn last so it floats above every panel, card and the entity.
        if (hoverTooltip != null && !hoverTooltip.isEmpty()) {
            // Uses the list gathered by the active tab this frame, placed at the mouse position.
            g.method_51434(this.field_22793, hoverTooltip, mouseX, mouseY);
        }
    }

    /**
     * Calls method_57734(delta) and then fills the whole window with a low-alpha black instead of
     * leaving the base background alone.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Dim the world behind the panel so the custom UI stays readable.
        this.method_57734(delta);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    // ===== HEADER =====
    private void renderHeader(class_332 g, int px, int py, int mouseX, int mouseY) {
        // Back button (top-left, pill) → returns to the main menu
        int mbX = px + BACK_X, mbY = py + BACK_Y;
        // The pill is stretched to 38 px with 6 px end caps from a 120x14 texture. The hover tint
        // is inset by 1 px on every side.
        partHSliced(g, TEX_HEADER_PILL, mbX, mbY, BACK_W, BACK_H, 6, 120, 14);
        if (in(mouseX, mouseY, mbX, mbY, BACK_W, BACK_H)) g.method_25294(mbX + 1, mbY + 1, mbX + BACK_W - 1, mbY + BACK_H - 1, 0x22000000);
        tsC(g, "« MENU", mbX + BACK_W / 2f, mbY + 4, 0.5f, DARK, false, true);

        // Title (trophy icon asset not drawn)
        String title = "RANKED — " + seasonName().toUpperCase(Locale.ROOT);
        // The uppercase title's measured width at 0.85 scale decides where the standing pill
        // starts.
        ts(g, title, px + TITLE_X, py + 7, 0.85f, DARK, false, true);

        // standing pill — content-width
        String pos = "You are #" + fmt(position()) + " of " + fmt(totalPlayers());
        // Pill width is the text width at 0.5 scale plus 7 px of padding on each side.
        float tw = w(pos, 0.5f) + 14;
        // Placed 8 px after the title, so a longer season name pushes the pill to the right.
        int pillX = px + TITLE_X + (int) w(title, 0.85f) + 8;
        partHSliced(g, TEX_HEADER_PILL, pillX, py + 4, (int) tw, 13, 6, 120, 14);
        tsC(g, pos, pillX + tw / 2f, py + 8, 0.5f, CREAMT, false, false);

        // countdown (right)
        String ends = "ENDS IN " + endsText();
        // The countdown is right-aligned by measurement: its text starts at PANEL_W - 24 - width,
        // and a 3x3 red square ends 9 px before the text.
        float ew = w(ends, 0.6f);
        g.method_25294(px + PANEL_W - 28 - (int) ew - 8, py + 9, px + PANEL_W - 25 - (int) ew - 8, py + 12, RED);
        ts(g, ends, px + PANEL_W - 24 - ew, py + 7, 0.6f, DARK, false, true);

        // close X
        int cxx = px + PANEL_W - 17, cyy = py + 4, cs = 12;
        if (in(mouseX, mouseY, cxx, cyy, cs, cs)) g.method_25294(cxx, cyy, cxx + cs, cyy + cs, 0x30000000);
        tsC(g, "X", cxx + cs / 2f, cyy + 3.5f, 0.6f, DARK, false, true);
    }

    // ===== LEFT PANEL =====
    private void renderLeft(class_332 g, int px, int py, int mouseX, int mouseY) {
        int lx = px + LEFT_X, ly = py + LEFT_Y;

        // The 9-slice keeps the 8 px corners of a 150x215 texture exact while stretching it to
        // 128x212.
        part9(g, TEX_PLAYER_PANEL, lx, ly, LEFT_W, LEFT_H, 8, 150, 215);

        // Player viewer (drop_box around a transparent hole)
        partSized(g, TEX_VIEWER, lx + 4, ly + 4, 120, 140, 136, 150);
        // Live 3D player, feet locked near the hole's bottom edge.
        class_310 mc = class_310.method_1551();
        // Without a local player, a text placeholder is drawn in the middle of the viewer instead
        // of the model.
        if (mc.field_1724 != null) {
            try {
                // Hard clip so the model can never spill outside the viewer box.
                // Pop in a finally so it can't leak into the rest of the UI.
                g.method_44379(lx + 4, ly + 4, lx + 4 + 120, ly + 4 + 140);
                try {
                    // Center x 64 is the middle of the 128 px column, and y 134 sits 10 px above
                    // the viewer's bottom at ly + 144. Scale 45 sets the model size.
                    renderPlayerStatic(g, mc.field_1724, lx + 64, ly + 134, 45);
                } finally {
                    g.method_44380();
                }
            } catch (Throwable ignored) { /* avatar renderer can fail; skip it */ }
        } else {
            tsC(g, "player render", lx + 64, ly + 74, 0.45f, MUTED, false, false);
        }

        // rank shield + tier label (gold). The label is centered within the
        // chip: the shield sits at x+8..22, the chip starts at x+25, and the
        // chip's width comes from the name length, so the label never drifts
        // off when a tier name is long.
        int myRank = rankOf(elo());
        // The 14x16 shield is drawn from a 78x88 design-px texture, so it is scaled down.
        partSized(g, shieldOf(myRank), lx + 8, ly + 7, 14, 16, 78, 88);
        String rname = rankNameOf(myRank);
        // Chip width is the rank name's width at 0.5 scale plus 10 px.
        float tcw = w(rname, 0.5f) + 10;
        partHSliced(g, TEX_TIER_CHIP, lx + 25, ly + 9, (int) tcw, 12, 5, 55, 14);
        tsC(g, rname, lx + 25 + tcw / 2f, ly + 12, 0.5f, GOLD, false, true);

        // player name
        ts(g, playerName(), lx + 6, ly + 149, 0.7f, WHITE, true, true);

        // recent battles of the player, compact: one tiny chip per battle
        // (W / L), right-aligned under the portrait.
        List<RankedDataPacket.Battle> recent = battles();
        // At most five chips are drawn. With n = 5 the row starts LEFT_W - 6 - 44 = 78 px into the
        // column, with chips 9 px apart, so the last 8 px chip ends 6 px from the column's right
        // edge.
        int n = Math.min(5, recent.size());
        int cx0 = lx + LEFT_W - 6 - (n * 9 - 1);
        for (int i = 0; i < n; i++) {
            boolean win = recent.get(i).win();
            partSized(g, win ? TEX_WIN_CHIP : TEX_LOSS_CHIP, cx0 + i * 9, ly + 149, 8, 8, 17, 16);
            tsC(g, win ? "W" : "L", cx0 + i * 9 + 4.2f, ly + 151, 0.42f,
                    win ? GREEND : 0x66300A05, false, true);
        }

        // ELO label + big number, separate
        ts(g, "ELO", lx + 6, ly + 165, 0.45f, MUTED, false, false);
        // The value is drawn at scale 1.0 with shadow while the label uses 0.45, so the two are
        // positioned separately.
        ts(g, fmt(elo()), lx + 21, ly + 160, 1.0f, GOLD, true, true);

        // next tier vs own threshold + progress bar
        String nxt = nextRankLabel();
        // Right-aligned 6 px inside the column by subtracting the measured width at 0.45 scale.
        ts(g, nxt, lx + LEFT_W - 6 - w(nxt, 0.45f), ly + 165, 0.45f, MUTED, false, false);
        int bx = lx + 6, bw = LEFT_W - 12, by = ly + 175;
        g.method_25294(bx, by, bx + bw, by + 4, TRACK);
        // With a 116 px bar and progress 0.684 the fill is 79 px. Truncation means a fill under 1
        // px draws nothing.
        int fillW = (int) (bw * rankProgress());
        if (fillW > 0) g.method_25294(bx, by, bx + fillW, by + 4, GOLD);

        // Play / Leave
        int bpx = lx + 4, bpy = ly + 184, bpw = 120, bph = 24;
        // This same 120x24 rectangle is the click target for join and leave in method_25402.
        partSized(g, queued ? TEX_QUEUE : TEX_PLAY, bpx, bpy, bpw, bph, 136, 35);
        if (in(mouseX, mouseY, bpx, bpy, bpw, bph)) g.method_25294(bpx + 2, bpy + 2, bpx + bpw - 2, bpy + bph - 2, 0x22FFFFFF);
        // While a join or leave awaits its reply, the label cycles SEARCHING with 0 to 3 dots, one
        // step every 400 ms. The colors follow whichever button texture is showing.
        if (queuePending) {
            String dots = "SEARCHING" + ".".repeat((int) ((System.currentTimeMillis() / 400) % 4));
            tsC(g, dots, bpx + bpw / 2f, bpy + 5, 0.8f, queued ? 0xFF4A3208 : GREEND, false, true);
            tsC(g, "Please wait", bpx + bpw / 2f, bpy + 15, 0.42f, queued ? 0xFF6B4A10 : 0xFF2C5C17, false, false);
        } else if (queued) {
            tsC(g, "IN QUEUE  " + queueTimeText(), bpx + bpw / 2f, bpy + 5, 0.8f, 0xFF4A3208, false, true);
            // While queued, a player count replaces the cancel hint only when more than one player
            // is searching.
            String sub = searching > 1 ? searching + " players searching" : "Click to cancel";
            tsC(g, sub, bpx + bpw / 2f, bpy + 15, 0.42f, 0xFF6B4A10, false, false);
        } else {
            tsC(g, "PLAY", bpx + bpw / 2f, bpy + 5, 0.9f, GREEND, false, true);
            String sub = searching > 0 ? searching + " searching now" : "Search Ranked Battle";
            tsC(g, sub, bpx + bpw / 2f, bpy + 15, 0.42f, 0xFF2C5C17, false, false);
        }
        // Messages expire 6000 ms after arrival. The red test reads the raw text, so a §c prefix
        // still turns it red after the codes are stripped for display.
        if (!queueMessage.isEmpty() && System.currentTimeMillis() - queueMessageAt < 6000) {
            String msg = stripCodes(queueMessage);
            boolean bad = queueMessage.startsWith("§c");
            tsC(g, msg, lx + LEFT_W / 2f, ly + 179, 0.4f, bad ? RED : GOLD, false, false);
        }
    }

    /**
     * Minutes and zero-padded seconds since queuedSince; 125 s reads 2:05. A start of 0, meaning
     * not queued, reads 0:00.
     */
    private String queueTimeText() {
        if (queuedSince <= 0) return "0:00";
        long s = Math.max(0, (System.currentTimeMillis() - queuedSince) / 1000);
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    // ===== STATS ROW =====
    private void renderStats(class_332 g, int px, int py) {
        // The tiles sit at panel y 30, which is 49 px above the tab bodies.
        int y = py + CONTENT_Y - 49;
        // Four 69 px tiles with 4 px gaps total 4*69 + 3*4 = 288 px, exactly RIGHT_W.
        int tw = 69, gap = 4;
        // Each row holds texture, label, value, subtitle and accent color, cast back by slot index
        // in the loop, so the slot order must not change.
        Object[][] tiles = {
                {TEX_STAT_GOLD, "ELO", fmt(elo()), "peak " + fmt(peakElo()), GOLD},
                {TEX_STAT_GREEN, "WINS", fmt(wins()), "this season", GREEN},
                {TEX_STAT_RED, "LOSSES", fmt(losses()), fmt(totalBattles()) + " played", RED},
                {TEX_STAT_TEAL, "WIN RATE", winRateText(), winRateLast20() >= 0 ? "last 20: " + winRateLast20() + "%" : "", TEAL}
        };
        for (int i = 0; i < tiles.length; i++) {
            int x = px + RIGHT_X + i * (tw + gap);
            part9(g, (class_2960) tiles[i][0], x, y, tw, 26, 6, 110, 37);
            ts(g, (String) tiles[i][1], x + 5, y + 4, 0.42f, (Integer) tiles[i][4], false, true);
            ts(g, (String) tiles[i][2], x + 5, y + 11, 0.78f, WHITE, true, true);
            String sub = (String) tiles[i][3];
            // Empty subtitles are skipped. The win-rate subtitle is empty when winRateLast20 is
            // negative.
            if (!sub.isEmpty()) ts(g, sub, x + tw - 4 - w(sub, 0.38f), y + 19, 0.38f, MUTED, false, false);
        }
    }

    // ===== TABS =====
    private static final String[] TAB_LABELS = {"LEADERBOARD", "LAST BATTLES", "SEASON REWARDS", "BANS"};
    /**
     * Parallel to TAB_LABELS by index. renderTabs and the click handler both walk the two arrays
     * together.
     */
    private static final Tab[] TAB_VALUES = {Tab.LEADERBOARD, Tab.BATTLES, Tab.REWARDS, Tab.BANS};

    /**
     * Each tab is its label width at 0.55 scale plus 16 px, packed left to right with 4 px gaps.
     * method_25402 repeats this width formula to find which tab was clicked.
     */
    private void renderTabs(class_332 g, int px, int py, int mouseX, int mouseY) {
        int tx = px + RIGHT_X, y = py + CONTENT_Y - 19;
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int tw = (int) w(TAB_LABELS[i], 0.55f) + 16;
            boolean active = tab == TAB_VALUES[i];
            part9(g, active ? TEX_TAB_ACTIVE : TEX_TAB_INACTIVE, tx, y, tw, 15, 6, 100, 21);
            // The hover tint appears only on inactive tabs, because a click on the active tab
            // changes nothing.
            if (!active && in(mouseX, mouseY, tx, y, tw, 15)) g.method_25294(tx + 1, y + 1, tx + tw - 1, y + 14, 0x14FFFFFF);
            tsC(g, TAB_LABELS[i], tx + tw / 2f, y + 5, 0.55f, active ? WHITE : MUTED, false, active);
            tx += tw + 4;
        }
    }

    // ===== LEADERBOARD =====
    // Row geometry — centralized so the renderer and the click hit-testing
    // can never drift apart when these change.
    private static final int LB_ROW_H = 13;       // height of one leaderboard row
    /**
     * Rows are 13 px high on a 15 px pitch, leaving 2 px gaps. Eight rows from CONTENT_Y 79 end at
     * 79 + 7*15 + 13 = 197.
     */
    private static final int LB_ROW_PITCH = 15;   // vertical distance between rows
    /**
     * The sticky row at 200 follows just below the eighth row, and the pager strip at 216 below
     * that, ending at 229.
     */
    private static final int LB_YOU_Y = 200;      // panel-relative y of the sticky "you" row
    private static final int LB_PAGER_Y = 216;    // panel-relative y of the page controls row
    private static final int LB_PAGER_H = 13;
    /**
     * Pager buttons are 54x11 and are drawn and hit-tested 1 px below the strip's top.
     */
    private static final int LB_BTN_W = 54;
    private static final int LB_BTN_H = 11;

    private void renderLeaderboard(class_332 g, int px, int py, int mouseX, int mouseY) {
        int rx = px + RIGHT_X, y = py + CONTENT_Y;
        List<RankedDataPacket.Row> rows = topRows();
        // The player's own row needs both position and name to match, and only with real data, so
        // a demo row never counts as YOU.
        boolean meInPage = false;
        for (RankedDataPacket.Row r : rows)
            if (real() && r.position() == position() && r.name().equals(playerName())) { meInPage = true; break; }

        // Draws at most eight rows even if a page holds more.
        int shown = 0;
        for (RankedDataPacket.Row r : rows) {
            if (shown >= LB_ROWS) break;
            boolean isMe = real() && r.position() == position() && r.name().equals(playerName());
            renderRow(g, rx, y, r, isMe);
            y += LB_ROW_PITCH; shown++;
        }
        // With no rows drawn, the message depends on whether a page request is still in flight.
        if (shown == 0) tsC(g, lbLoading ? "Loading..." : "No players on this page",
                rx + RIGHT_W / 2f, py + CONTENT_Y + 40, 0.55f, MUTED, false, false);

        // Sticky row for the player if not on the current page
        if (!meInPage) {
            // Built from the player's own stats. The hover tint appears only with real data,
            // because only then does clicking the row jump to the player's page.
            int yy = py + LB_YOU_Y;
            renderRow(g, rx, yy, new RankedDataPacket.Row(position(), playerName(), elo(), wins(), losses()), true);
            if (real() && in(mouseX, mouseY, rx, yy, RIGHT_W, LB_ROW_H)) {
                g.method_25294(rx + 1, yy + 1, rx + RIGHT_W - 1, yy + LB_ROW_H - 1, 0x18FFFFFF);
            }
        }

        renderPager(g, px, py, mouseX, mouseY);
    }

    /** pager strip under the table: PREV · page indicator · NEXT */
    private void renderPager(class_332 g, int px, int py, int mouseX, int mouseY) {
        int rx = px + RIGHT_X, y = py + LB_PAGER_Y;
        part9(g, TEX_ROW, rx, y, RIGHT_W, LB_PAGER_H, 6, 450, 24);

        int pages = lbTotalPages();
        // These flags match the conditions in handleLeaderboardClick, so a ghosted button is never
        // clickable.
        boolean hasPrev = real() && lbPage > 0;
        boolean hasNext = real() && lbPage < pages - 1;
        int py1 = y + 1; // button top (inside the 13px strip)

        // PREV and NEXT as small pill buttons; the indicator sits in the
        // free middle space. Demo paginates nothing → both ghosted.
        int prevX = rx + 5;
        int nextX = rx + RIGHT_W - 5 - LB_BTN_W;
        drawPagerButton(g, "< PREV", prevX, py1, hasPrev, mouseX, mouseY);
        drawPagerButton(g, "NEXT >", nextX, py1, hasNext, mouseX, mouseY);

        String center;
        if (lbLoading) {
            // Dots cycle every 300 ms while a page reply is pending.
            center = "LOADING" + ".".repeat((int) ((System.currentTimeMillis() / 300) % 4));
        } else {
            // Pages are shown 1-based: index 0 reads PAGE 1 / n.
            center = "PAGE " + (lbPage + 1) + " / " + pages;
            // also show the rank span of the shown page
            int from = lbPage * Math.max(1, lbPageSize) + 1;
            // The rank span comes from the page number and the drawn row count. Page index 2 with 8 rows
            // reads "#17 - #24". An empty page gives to < from, so no span is shown.
            int to = from + Math.min(topRows().size(), LB_ROWS) - 1;
            if (real() && to >= from) center += "   #" + from + " - #" + to;
        }
        tsC(g, center, rx + RIGHT_W / 2f, y + 4, 0.5f, GOLD, false, true);
    }

    /**
     * Disabled buttons are a dim label only, with no texture or hover. Enabled ones reuse the TOP
     * 20 badge texture as a 54 px pill with 4 px caps.
     */
    private void drawPagerButton(class_332 g, String label, int x, int y, boolean enabled, int mouseX, int mouseY) {
        if (!enabled) {
            tsC(g, label, x + LB_BTN_W / 2f, y + 2, 0.45f, 0xFF5C5878, false, false);
            return;
        }
        boolean hover = in(mouseX, mouseY, x, y, LB_BTN_W, LB_BTN_H);
        partHSliced(g, TEX_BADGE_TOP20, x, y, LB_BTN_W, LB_BTN_H, 4, 75, 13);
        if (hover) g.method_25294(x + 1, y + 1, x + LB_BTN_W - 1, y + LB_BTN_H - 1, 0x26FFFFFF);
        tsC(g, label, x + LB_BTN_W / 2f, y + 2, 0.45f, hover ? WHITE : GOLD, false, true);
    }

    /**
     * Draws one leaderboard row: position, name, a rank shield derived from the row's own ELO, a
     * YOU or TOP 20 badge, then W-L and ELO right-aligned.
     */
    private void renderRow(class_332 g, int rx, int y, RankedDataPacket.Row r, boolean isMe) {
        part9(g, isMe ? TEX_ROW_YOU : TEX_ROW, rx, y, RIGHT_W, LB_ROW_H, 6, 450, 24);
        ts(g, "#" + r.position(), rx + 6, y + 4, 0.5f, GOLD, false, true);
        ts(g, r.name(), rx + 24, y + 4, 0.5f, WHITE, false, true);

        // pills right after name
        int bx = rx + 24 + (int) w(r.name(), 0.5f) + 4;
        partSized(g, shieldOf(rankOf(r.elo())), bx, y + 2, 8, 9, 78, 88);
        bx += 11;
        if (isMe) {
            partSized(g, TEX_BADGE_YOU, bx, y + 2, 20, 9, 26, 13);
            tsC(g, "YOU", bx + 10, y + 4.5f, 0.4f, GREEND, false, true);
        } else if (r.position() <= 20) {
            partHSliced(g, TEX_BADGE_TOP20, bx, y + 2, 52, 9, 4, 75, 13);
            tsC(g, "TOP 20 REWARD", bx + 26, y + 4.5f, 0.38f, GOLD, false, false);
        }

        // W-L then ELO
        String wl = fmt(r.wins()) + "W - " + fmt(r.losses()) + "L";
        // W-L is right-aligned to x 240 within the row, and ELO to 6 px from the row's right edge.
        ts(g, wl, rx + 240 - w(wl, 0.42f), y + 4.5f, 0.42f, MUTED, false, false);
        String eloS = fmt(r.elo());
        ts(g, eloS, rx + RIGHT_W - 6 - w(eloS, 0.55f), y + 4, 0.55f, GOLD, false, true);
    }

    // ===== LAST BATTLES =====
    private void renderBattles(class_332 g, int px, int py) {
        int rx = px + RIGHT_X, y = py + CONTENT_Y;
        List<RankedDataPacket.Battle> list = battles();
        if (list.isEmpty()) {
            tsC(g, "No battles yet", rx + RIGHT_W / 2f, y + 60, 0.6f, MUTED, false, false);
            return;
        }
        int shown = 0;
        for (RankedDataPacket.Battle b : list) {
            // At most ten rows are drawn; the tenth starts at 79 + 9*15 = 214 and ends at 227.
            if (shown >= 10) break;
            part9(g, TEX_ROW, rx, y, RIGHT_W, LB_ROW_H, 6, 450, 24);
            // W/L chip
            partSized(g, b.win() ? TEX_WIN_CHIP : TEX_LOSS_CHIP, rx + 4, y + 2, 9, 9, 17, 16);
            tsC(g, b.win() ? "W" : "L", rx + 8.5f, y + 4.2f, 0.45f,
                    b.win() ? GREEND : 0x66300A05, false, true);
            // rival name + tier
            ts(g, "vs " + b.rival(), rx + 18, y + 4, 0.5f, WHITE, false, true);
            // The rival's rank uses this client's rank step and cap, the same rule as for the
            // player.
            int rivalRank = rankOf(b.rivalElo());
            int tcx = rx + 18 + (int) w("vs " + b.rival(), 0.5f) + 5;
            partSized(g, shieldOf(rivalRank), tcx, y + 2, 8, 9, 78, 88);
            // rival tier name
            String rname = rankNameOf(rivalRank);
            float tcw = w(rname, 0.4f) + 8;
            // The tier chip starts 10 px right of the 8 px shield and is sized to the name at 0.4
            // scale plus 8 px.
            partHSliced(g, TEX_TIER_CHIP, tcx + 10, y + 2, (int) tcw, 9, 4, 55, 14);
            tsC(g, rname, tcx + 10 + tcw / 2f, y + 4.5f, 0.4f, GOLD, false, false);
            // right: when + delta
            String ago = agoText(b.agoMillis());
            ts(g, ago, rx + 252 - w(ago, 0.42f), y + 4.5f, 0.42f, MUTED, false, false);
            // %+d always prints a sign, so a gain of 18 reads +18, and a zero delta reads +0 and
            // is drawn in green.
            String d = String.format(Locale.ROOT, "%+d", b.delta());
            ts(g, d, rx + RIGHT_W - 6 - w(d, 0.55f), y + 4, 0.55f, b.delta() >= 0 ? GREEN : RED, false, true);
            y += LB_ROW_PITCH; shown++;
        }
    }

    // ===== REWARDS / BANS =====
    private int rewardsCount() {
        // Size of whichever reward list the segmented control selects. clampScroll uses it to
        // limit rewardScroll.
        return topRewardsSub ? topRewards().size() : winRewards().size();
    }

    /** Keeps both lists inside their scroll bounds (source sizes can change on sync). */
    private void clampScroll() {
        // Four cards are visible, so the largest offset is size - 4. Five entries allow offsets 0
        // and 1, while four or fewer pin the offset at 0.
        rewardScroll = Math.max(0, Math.min(rewardScroll, Math.max(0, rewardsCount() - 4)));
        // The same rule applies to bans, with BAN_ROWS = 8 visible rows in the currently selected
        // category.
        banScroll = Math.max(0, Math.min(banScroll, Math.max(0, bansOf(banCat).size() - BAN_ROWS)));
    }

    /**
     * Compared exactly with BanEntry.category(). banCat is an index into this array.
     */
    private static final String[] BAN_CATS = {
            "SPECIES", "FORMS", "MOVES", "ABILITIES", "HELD", "ITEMS"
    };
    /**
     * Text drawn on the category chips and measured for their widths.
     */
    private static final String[] BAN_CAT_LABELS = {
            "SPECIES", "FORMS", "MOVES", "ABILITIES", "HELD", "ITEMS"
    };
    private static final int BAN_ROWS = 8;
    /**
     * Same 13 px row on a 15 px pitch as the leaderboard.
     */
    private static final int BAN_ROW_H = 13, BAN_ROW_PITCH = 15;

    /**
     * All categories come in one list, and bansOf filters it again on each call.
     */
    private List<RankedDataPacket.BanEntry> allBans() {
        if (real()) return view.bans();
        List<RankedDataPacket.BanEntry> demo = new ArrayList<>();
        demo.add(new RankedDataPacket.BanEntry("SPECIES", "Arceus",
                List.of("Banned species (all forms)")));
        demo.add(new RankedDataPacket.BanEntry("FORMS", "Ogerpon",
                List.of("Banned forms:", "- Hearthflame")));
        demo.add(new RankedDataPacket.BanEntry("MOVES", "Baton Pass",
                List.of("Banned move")));
        demo.add(new RankedDataPacket.BanEntry("ABILITIES", "Moody",
                List.of("Banned ability")));
        return demo;
    }

    private List<RankedDataPacket.BanEntry> bansOf(int cat) {
        // The index is clamped into 0..5, so any banCat value still picks a valid category.
        String want = BAN_CATS[Math.max(0, Math.min(cat, BAN_CATS.length - 1))];
        List<RankedDataPacket.BanEntry> out = new ArrayList<>();
        // Builds a new filtered list on every call. renderBans calls it once per chip and again
        // for the body, every frame.
        for (RankedDataPacket.BanEntry b : allBans())
            if (want.equals(b.category())) out.add(b);
        return out;
    }

    private int banCount(int cat) { return bansOf(cat).size(); }
    /**
     * Label width at 0.42 scale plus 12 px. renderBans and the click handler share it, so hit
     * areas line up with the drawn chips.
     */
    private int banChipWidth(int i) { return (int) w(BAN_CAT_LABELS[i], 0.42f) + 12; }

    private void renderBans(class_332 g, int px, int py, int mouseX, int mouseY) {
        int rx = px + RIGHT_X, y = py + CONTENT_Y;

        // category chips on a single row
        int cx = rx;
        // Six chips packed with 3 px gaps on the row at CONTENT_Y.
        for (int i = 0; i < BAN_CATS.length; i++) {
            int cw = banChipWidth(i);
            boolean active = banCat == i;
            part9(g, active ? TEX_TAB_ACTIVE : TEX_TAB_INACTIVE, cx, y, cw, 13, 6, 100, 21);
            if (!active && in(mouseX, mouseY, cx, y, cw, 13)) g.method_25294(cx + 1, y + 1, cx + cw - 1, y + 12, 0x14FFFFFF);
            // An inactive category with no entries gets a darker label color than one that has
            // entries.
            int n = banCount(i);
            tsC(g, BAN_CAT_LABELS[i], cx + cw / 2f, y + 4, 0.42f,
                    active ? WHITE : (n > 0 ? MUTED : 0xFF56537F), false, active);
            cx += cw + 3;
        }

        List<RankedDataPacket.BanEntry> list = bansOf(banCat);
        // The list starts 18 px below the category chips.
        int listY = y + 18;
        if (list.isEmpty()) {
            tsC(g, "Nothing banned in this category", rx + RIGHT_W / 2f, listY + 45, 0.55f, MUTED, false, false);
            return;
        }

        int shown = 0;
        // Starts at banScroll and draws up to eight rows. Each row is placed by its visible index
        // shown, not by i.
        for (int i = banScroll; i < list.size() && shown < BAN_ROWS; i++, shown++) {
            RankedDataPacket.BanEntry b = list.get(i);
            int ry = listY + shown * BAN_ROW_PITCH;
            part9(g, TEX_ROW, rx, ry, RIGHT_W, BAN_ROW_H, 6, 450, 24);
            // Numbers are absolute, so after scrolling by 2 the first visible row reads 3.
            String idx = String.valueOf(i + 1);
            ts(g, idx, rx + 6, ry + 4.5f, 0.42f, 0xFF6B67A8, false, false);
            ts(g, b.name(), rx + 20, ry + 4, 0.5f, WHITE, false, true);
            // right side: short hint depending on category
            String extra = detailSummary(b);
            if (!extra.isEmpty())
                ts(g, extra, rx + RIGHT_W - 6 - w(extra, 0.42f), ry + 4.5f, 0.42f, RED, false, false);
            // item tooltip — collected here, drawn last so it floats over all
            if (in(mouseX, mouseY, rx, ry, RIGHT_W, BAN_ROW_H) && !b.detail().isEmpty()) {
                List<class_2561> tip = new ArrayList<>();
                // The tooltip is the name prefixed §c, then each detail line prefixed §7. Only
                // entries with detail lines get one.
                tip.add(class_2561.method_43470("§c" + b.name()));
                for (String line : b.detail()) tip.add(class_2561.method_43470("§7" + line));
                hoverTooltip = tip;
            }
        }

        // footer: entry count + scroll position
        int footY = listY + BAN_ROWS * BAN_ROW_PITCH + 2;
        // The footer sits at listY + 122, below the full eight-row area even when fewer rows show.
        // The count uses entry for exactly one, otherwise entries.
        String count = list.size() + (list.size() == 1 ? " entry" : " entries");
        ts(g, count, rx + 2, footY, 0.42f, MUTED, false, false);
        if (list.size() > BAN_ROWS) {
            // 12 entries scrolled by 2 read 3-10.
            String pos = (banScroll + 1) + "-" + Math.min(list.size(), banScroll + BAN_ROWS) + "   scroll for more";
            ts(g, pos, rx + RIGHT_W - w(pos, 0.42f), footY, 0.42f, 0xFF6B67A8, false, false);
        }
    }

    /**
     * Builds the red hint on the right of a ban row. FORMS entries join lines starting with "- "
     * (prefix removed) with commas, so "- Hearthflame" gives Hearthflame. Other categories show
     * the first line that starts with Custom model:, or nothing.
     */
    private String detailSummary(RankedDataPacket.BanEntry b) {
        List<String> d = b.detail();
        if (d.isEmpty()) return "";
        if ("FORMS".equals(b.category())) {
            StringBuilder sb = new StringBuilder();
            int n = 0;
            for (String line : d) {
                if (line.startsWith("- ")) {
                    if (n > 0) sb.append(", ");
                    sb.append(line.substring(2));
                    // Stops after the third matching line.
                    if (++n >= 3) break;
                }
            }
            return sb.toString();
        }
        // species / moves / etc: the model line if present, else nothing
        for (String line : d) if (line.startsWith("Custom model:")) return line;
        return "";
    }

    private void renderRewards(class_332 g, int px, int py, int mouseX, int mouseY) {
        int rx = px + RIGHT_X, y = py + CONTENT_Y;

        // segmented control with identical pills (win-rewards is the default;
        // the active one gets the tinted pill)
        partSized(g, TEX_SEG_BG, rx, y, 150, 16, 170, 22);
        // The 150x16 background holds two 72x12 halves at x+3 and x+76. method_25402 tests the
        // same two rectangles.
        boolean winAct = !topRewardsSub;
        if (winAct) part9(g, TEX_SEG_GREEN, rx + 3, y + 2, 72, 12, 5, 80, 18);
        else if (in(mouseX, mouseY, rx + 3, y + 2, 72, 12)) g.method_25294(rx + 3, y + 2, rx + 75, y + 14, 0x14FFFFFF);
        tsC(g, "WIN REWARDS", rx + 39, y + 5, 0.42f, winAct ? GREEND : MUTED, false, winAct);
        if (topRewardsSub) part9(g, TEX_SEG_GOLD, rx + 76, y + 2, 72, 12, 5, 80, 18);
        else if (in(mouseX, mouseY, rx + 76, y + 2, 72, 12)) g.method_25294(rx + 76, y + 2, rx + 148, y + 14, 0x14FFFFFF);
        tsC(g, "TOP REWARDS", rx + 112, y + 5, 0.42f, topRewardsSub ? 0xFF4A3208 : MUTED, false, topRewardsSub);

        // helper text, right
        String help;
        if (topRewardsSub) {
            help = "you are #" + fmt(position()) + " of " + fmt(totalPlayers()) + " · rewards at season end";
        } else {
            // The next reward is the smallest unclaimed key above current wins. With 128 demo wins
            // only the 200 entry qualifies.
            int next = -1;
            for (RankedDataPacket.RewardEntry e : winRewards())
                if (!e.claimed() && e.key() > wins() && (next == -1 || e.key() < next)) next = e.key();
            // next stays -1 when no such entry exists, and then the next-reward part is left out.
            help = fmt(wins()) + " wins this season" + (next > 0 ? " · next reward at " + fmt(next) : "");
        }
        // Right-aligned to the right column's edge at 0.42 scale.
        ts(g, help, rx + RIGHT_W - w(help, 0.42f), y + 5, 0.42f, MUTED, false, false);

        // Cards begin 20 px below the segmented control.
        int cy = y + 20;
        if (topRewardsSub) renderTopCards(g, rx, cy, mouseX, mouseY);
        else renderWinCards(g, rx, cy, mouseX, mouseY);
    }

    private void renderWinCards(class_332 g, int rx, int cy, int mouseX, int mouseY) {
        List<RankedDataPacket.RewardEntry> list = winRewards();
        if (list.isEmpty()) {
            tsC(g, "No rewards configured", rx + RIGHT_W / 2f, cy + 40, 0.55f, MUTED, false, false);
            return;
        }
        // Unlike the help text, this ignores claimed state: it is simply the smallest key above
        // wins, and that card gets the highlight texture.
        int nextGoal = -1;
        for (RankedDataPacket.RewardEntry e : list)
            if (e.key() > wins() && (nextGoal == -1 || e.key() < nextGoal)) nextGoal = e.key();

        // Draws up to four entries starting at rewardScroll. Cards are 32 px tall on a 35 px
        // stride.
        for (int i = rewardScroll; i < Math.min(list.size(), rewardScroll + 4); i++) {
            RankedDataPacket.RewardEntry e = list.get(i);
            boolean reached = wins() >= e.key();
            // Reached but unclaimed means claimable. method_25402 repeats this test before
            // accepting a CLAIM! click.
            boolean claimable = reached && !e.claimed();
            class_2960 cardTex = (claimable || e.key() == nextGoal) ? TEX_CARD_NEXT : TEX_CARD;
            part9(g, cardTex, rx, cy, RIGHT_W, 32, 6, 280, 38);

            // tooltip (full conditions + lore) — collected here, drawn last
            // so it floats over the whole screen instead of this card.
            if (in(mouseX, mouseY, rx, cy, RIGHT_W, 32)) {
                g.method_25294(rx + 1, cy + 1, rx + RIGHT_W - 1, cy + 31, 0x0FFFFFFF);
                // Only the hovered card sets the tooltip, and method_25394 draws it last.
                hoverTooltip = winTooltip(e, claimable);
            }

            // icon dot + win milestone
            part(g, reached ? TEX_DOT_GREEN : TEX_DOT_GREY, rx + 8, cy + 12, 8, 8);
            String kw = fmt(e.key()) + " WINS";
            ts(g, kw, rx + 20, cy + 13, 0.55f, reached ? GREEN : MUTED, false, true);
            ts(g, e.label(), rx + 68, cy + 13, 0.5f, WHITE, false, false);

            // claim / state chip right
            if (e.claimed()) {
                partSized(g, TEX_CHIP_CLAIMED, rx + RIGHT_W - 8 - 44, cy + 10, 44, 12, 48, 13);
                tsC(g, "CLAIMED", rx + RIGHT_W - 8 - 22, cy + 13.5f, 0.42f, GREEND, false, true);
            } else if (claimable) {
                int chx = rx + RIGHT_W - 8 - 44;
                // The CLAIM! chip's 44x12 rectangle at RIGHT_W - 52 is the click target.
                partSized(g, TEX_CHIP_GOLD, chx, cy + 10, 44, 12, 48, 13);
                if (in(mouseX, mouseY, chx, cy + 10, 44, 12)) g.method_25294(chx + 1, cy + 11, chx + 43, cy + 21, 0x30FFFFFF);
                tsC(g, "CLAIM!", chx + 22, cy + 13.5f, 0.45f, 0xFF4A3208, false, true);
            } else {
                int bx = rx + 168, bw = 62, by2 = cy + 14;
                g.method_25294(bx, by2, bx + bw, by2 + 4, TRACK);
                // 128 wins toward 200 gives 0.64 * 62 = 39 px of green. Math.min keeps the bar
                // full if wins exceed the key.
                int fw = (int) (bw * Math.min(1f, wins() / (float) e.key()));
                if (fw > 0) g.method_25294(bx, by2, bx + fw, by2 + 4, GREEN);
                String prog = fmt(wins()) + "/" + fmt(e.key());
                float pw = w(prog, 0.42f) + 10;
                // The progress chip is sized to its text and right-aligned 8 px from the card
                // edge.
                int chx = rx + RIGHT_W - 8 - (int) pw;
                partHSliced(g, TEX_CHIP_LOCKED, chx, cy + 10, (int) pw, 12, 5, 48, 13);
                tsC(g, prog, chx + pw / 2f, cy + 13.5f, 0.42f, GOLD, false, false);
            }
            cy += 35;
        }
    }

    private void renderTopCards(class_332 g, int rx, int cy, int mouseX, int mouseY) {
        List<RankedDataPacket.RewardEntry> list = topRewards();
        if (list.isEmpty()) {
            tsC(g, "No rewards configured", rx + RIGHT_W / 2f, cy + 40, 0.55f, MUTED, false, false);
            return;
        }
        // nearest qualifiable spot (rank threshold closest above the player)
        int nearestKey = -1, nearestSpots = Integer.MAX_VALUE;
        for (RankedDataPacket.RewardEntry e : list) {
            // Spots is how many places the player must climb. Position 47 with keys 1, 3, 10 and
            // 20 gives 46, 44, 37 and 27, so key 20 is nearest.
            int spots = position() - e.key();
            // Only positive gaps count, so a key the player already meets is never the nearest
            // one.
            if (spots > 0 && spots < nearestSpots) { nearestSpots = spots; nearestKey = e.key(); }
        }
        for (int i = rewardScroll; i < Math.min(list.size(), rewardScroll + 4); i++) {
            RankedDataPacket.RewardEntry e = list.get(i);
            // A ranked position (above 0) at or above the key counts as qualified, and the QUALIFIED
            // chip takes priority over the nearest chip.
            boolean qualified = position() > 0 && position() <= e.key();
            boolean nearest = e.key() == nearestKey;
            part9(g, nearest ? TEX_CARD_GOLD : TEX_CARD, rx, cy, RIGHT_W, 32, 6, 280, 38);

            if (in(mouseX, mouseY, rx, cy, RIGHT_W, 32)) {
                g.method_25294(rx + 1, cy + 1, rx + RIGHT_W - 1, cy + 31, 0x0FFFFFFF);
                hoverTooltip = topTooltip(e, qualified);
            }

            // icon dot: #1 pink, top-3 gold, top-10 teal, rest grey
            class_2960 dot;
            int labelColor;
            if (e.key() <= 1) { dot = TEX_DOT_PINK; labelColor = PINK; }
            else if (e.key() <= 3) { dot = TEX_DOT_GOLD; labelColor = GOLD; }
            else if (e.key() <= 10) { dot = TEX_DOT_TEAL; labelColor = TEAL; }
            else { dot = TEX_DOT_GREY; labelColor = WHITE; }
            part(g, dot, rx + 8, cy + 12, 8, 8);
            // A key of 1 or below reads #1; any other key reads TOP n.
            String kw = e.key() <= 1 ? "#1" : "TOP " + e.key();
            ts(g, kw, rx + 20, cy + 13, 0.55f, labelColor, false, true);
            ts(g, e.label(), rx + 62, cy + 13, 0.5f, WHITE, false, false);

            // distance chip right
            if (qualified) {
                partSized(g, TEX_CHIP_CLAIMED, rx + RIGHT_W - 8 - 52, cy + 10, 52, 12, 48, 13);
                tsC(g, "QUALIFIED", rx + RIGHT_W - 8 - 26, cy + 13.5f, 0.42f, GREEND, false, true);
            } else if (nearest) {
                // Uses the same difference as spots, e.g. 27 SPOTS AWAY.
                String txt = fmt(position() - e.key()) + " SPOTS AWAY";
                float pw = w(txt, 0.42f) + 10;
                int chx = rx + RIGHT_W - 8 - (int) pw;
                partHSliced(g, TEX_CHIP_GOLD, chx, cy + 10, (int) pw, 12, 5, 48, 13);
                tsC(g, txt, chx + pw / 2f, cy + 13.5f, 0.42f, 0xFF4A3208, false, true);
            } else {
                // Any card neither qualified nor nearest gets a fixed AT SEASON END chip.
                partSized(g, TEX_CHIP_LOCKED, rx + RIGHT_W - 8 - 56, cy + 10, 56, 12, 48, 13);
                tsC(g, "AT SEASON END", rx + RIGHT_W - 8 - 28, cy + 13.5f, 0.38f, MUTED, false, false);
            }
            cy += 35;
        }
    }

    /**
     * Builds the tooltip: a header with key and label, the entry's lore lines as given, and a
     * blank line. A status block follows: claimed, available with a claim hint, or not available
     * with needed versus current wins.
     */
    private List<class_2561> winTooltip(RankedDataPacket.RewardEntry e, boolean claimable) {
        List<class_2561> tip = new ArrayList<>();
        tip.add(class_2561.method_43470("§6" + fmt(e.key()) + " WINS §8— §f" + e.label()));
        for (String line : e.lore()) tip.add(class_2561.method_43470(line));
        tip.add(class_2561.method_43470(" "));
        if (e.claimed()) tip.add(class_2561.method_43470("§8● §c§lALREADY CLAIMED"));
        else if (claimable) {
            tip.add(class_2561.method_43470("§8● §a§lAVAILABLE"));
            tip.add(class_2561.method_43470("§8  §7Click §eCLAIM! §7to redeem"));
        } else {
            tip.add(class_2561.method_43470("§8● §7§lNOT AVAILABLE"));
            tip.add(class_2561.method_43470("§8  §7Requires: §e" + fmt(e.key()) + " wins §8(you: " + fmt(wins()) + ")"));
        }
        return tip;
    }

    /**
     * Same layout as winTooltip. The not-qualified line repeats the position-minus-key difference
     * used for the nearest chip.
     */
    private List<class_2561> topTooltip(RankedDataPacket.RewardEntry e, boolean qualified) {
        List<class_2561> tip = new ArrayList<>();
        tip.add(class_2561.method_43470("§6" + (e.key() <= 1 ? "#1" : "TOP " + e.key()) + " §8— §f" + e.label()));
        for (String line : e.lore()) tip.add(class_2561.method_43470(line));
        tip.add(class_2561.method_43470(" "));
        tip.add(class_2561.method_43470("§8● §7Given automatically at §eSEASON END"));
        if (qualified)
            tip.add(class_2561.method_43470("§8  §a§lQUALIFIED §7— you are §e#" + fmt(position())));
        else
            tip.add(class_2561.method_43470("§8  §7You are §e#" + fmt(position()) + "§7, need §eTOP " + fmt(e.key()) + " §8(" + fmt(position() - e.key()) + " spots away)"));
        return tip;
    }

    // ===== INTERACTION =====
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go straight to the base class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int px = panelX(), py = panelY();

        // back to the main menu
        if (in(mouseX, mouseY, px + BACK_X, py + BACK_Y, BACK_W, BACK_H)) {
            // Plays the click, then backToMenu notifies the server before swapping to the main
            // menu.
            playSound(CobblemonSounds.PC_CLICK);
            backToMenu();
            return true;
        }
        // close X
        if (in(mouseX, mouseY, px + PANEL_W - 17, py + 4, 12, 12)) {
            playSound(CobblemonSounds.PC_CLICK);
            // Closing through the X goes via method_25419, so the close notice is sent there.
            this.method_25419();
            return true;
        }
        // tabs
        int tx = px + RIGHT_X, tyy = py + CONTENT_Y - 19;
        // Recomputes tab widths exactly as renderTabs does. A click on the already active tab is
        // consumed with no sound or reset.
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int tw = (int) w(TAB_LABELS[i], 0.55f) + 16;
            if (in(mouseX, mouseY, tx, tyy, tw, 15)) {
                if (tab != TAB_VALUES[i]) {
                    // Changing tabs resets both scroll offsets to 0.
                    tab = TAB_VALUES[i]; rewardScroll = 0; banScroll = 0;
                    playSound(CobblemonSounds.PC_CLICK);
                }
                return true;
            }
            tx += tw + 4;
        }
        // segmented control (win vs top rewards)
        if (tab == Tab.REWARDS) {
            // sy is CONTENT_Y, the top of the segmented control, matching renderRewards.
            int rx = px + RIGHT_X, sy = py + CONTENT_Y;
            if (in(mouseX, mouseY, rx + 3, sy + 2, 72, 12)) {
                if (topRewardsSub) { topRewardsSub = false; rewardScroll = 0; playSound(CobblemonSounds.PC_CLICK); }
                return true;
            }
            if (in(mouseX, mouseY, rx + 76, sy + 2, 72, 12)) {
                if (!topRewardsSub) { topRewardsSub = true; rewardScroll = 0; playSound(CobblemonSounds.PC_CLICK); }
                return true;
            }
            // CLAIM buttons
            if (!topRewardsSub) {
                List<RankedDataPacket.RewardEntry> list = winRewards();
                // Walks the visible cards with the same start, count and 35 px stride as
                // renderWinCards, so the chip rectangles line up.
                int cy = sy + 20;
                for (int i = rewardScroll; i < Math.min(list.size(), rewardScroll + 4); i++) {
                    RankedDataPacket.RewardEntry e = list.get(i);
                    boolean claimable = wins() >= e.key() && !e.claimed();
                    int chx = rx + RIGHT_W - 8 - 44;
                    if (claimable && in(mouseX, mouseY, chx, cy + 10, 44, 12)) {
                        playSound(CobblemonSounds.PC_CLICK);
                        // In demo mode or without a connection, the click is consumed with sound
                        // but nothing is sent. Nothing here marks the entry claimed; the card
                        // changes when a new snapshot arrives through updateData.
                        if (real() && class_310.method_1551().method_1562() != null) {
                            ClientPlayNetworking.send(new RankedClaimPacket(e.key()));
                        }
                        return true;
                    }
                    cy += 35;
                }
            }
        }
        // ban category chips
        if (tab == Tab.BANS) {
            int cx = px + RIGHT_X, cy = py + CONTENT_Y;
            // Same chip walk as renderBans: widths from banChipWidth with 3 px gaps.
            for (int i = 0; i < BAN_CATS.length; i++) {
                int cw = banChipWidth(i);
                if (in(mouseX, mouseY, cx, cy, cw, 13)) {
                    if (banCat != i) { banCat = i; banScroll = 0; playSound(CobblemonSounds.PC_CLICK); }
                    return true;
                }
                cx += cw + 3;
            }
        }
        // leaderboard pager (prev / next / "you" row jump)
        if (tab == Tab.LEADERBOARD && handleLeaderboardClick(mouseX, mouseY, px, py)) return true;

        // play / leave — ignored while a toggle is in flight (anti-spam:
        // a double-press would toggle join+leave back to the same state)
        int bpx = px + LEFT_X + 4, bpy = py + LEFT_Y + 184;
        // Same rectangle as the play button drawn in renderLeft.
        if (in(mouseX, mouseY, bpx, bpy, 120, 24)) {
            playSound(CobblemonSounds.PC_CLICK);
            // The sound still plays for a click ignored while a request is pending.
            if (queuePending) return true;
            if (real() && class_310.method_1551().method_1562() != null) {
                // Set before sending, so a second click before the reply returns at the check
                // above.
                queuePending = true;
                queuePendingAt = System.currentTimeMillis();
                // The server answers with RankedQueueStatePacket (applyQueueState
                // clears queuePending); the screen's init asks for the state on reopen.
                try {
                    // Join or leave is picked from the current queued value.
                    ClientPlayNetworking.send(queued ? RankedQueuePacket.leave() : RankedQueuePacket.join());
                } catch (Throwable t) {
                    queuePending = false;
                    // A failed send clears the flag at once and sets a §c-prefixed message, which
                    // renderLeft draws in red for 6 seconds.
                    queueMessage = "§cNo se pudo hablar con el server.";
                    queueMessageAt = System.currentTimeMillis();
                }
                return true;
            }
            return true; // demo: do nothing
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** PREV · NEXT and the your-rank shortcut row on the leaderboard. */
    private boolean handleLeaderboardClick(double mouseX, double mouseY, int px, int py) {
        // y is 1 px inside the pager strip, the same button top renderPager uses.
        int rx = px + RIGHT_X, y = py + LB_PAGER_Y + 1; // button top (inside the strip)
        int pages = lbTotalPages();
        // The prev and next tests use the same x positions and conditions as renderPager.
        if (real() && lbPage > 0 && in(mouseX, mouseY, rx + 5, y, LB_BTN_W, LB_BTN_H)) {
            playSound(CobblemonSounds.PC_CLICK);
            requestTopPage(lbPage - 1);
            return true;
        }
        if (real() && lbPage < pages - 1
                && in(mouseX, mouseY, rx + RIGHT_W - 5 - LB_BTN_W, y, LB_BTN_W, LB_BTN_H)) {
            playSound(CobblemonSounds.PC_CLICK);
            requestTopPage(lbPage + 1);
            return true;
        }
        // sticky "your rank" row → jump to the page of the player
        if (real() && position() > 0 && in(mouseX, mouseY, rx, py + LB_YOU_Y, RIGHT_W, LB_ROW_H)) {
            playSound(CobblemonSounds.PC_CLICK);
            // Page index = (position - 1) / pageSize. Position 47 with 8 per page gives page 5,
            // which covers #41-#48.
            requestTopPage((position() - 1) / Math.max(1, lbPageSize));
            return true;
        }
        // Returning false lets the caller go on to the play button test.
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double dx, double dy) {
        int px = panelX(), py = panelY();
        // rewards list scrolls over its card area
        if (tab == Tab.REWARDS && in(mouseX, mouseY, px + RIGHT_X, py + CONTENT_Y, RIGHT_W, 163)) {
            // Wheel down (dy < 0) moves one entry forward and wheel up one back. clampScroll then
            // keeps the offset in range.
            rewardScroll += dy < 0 ? 1 : -1;
            clampScroll();
            return true;
        }
        // bans list scrolls over its rows
        if (tab == Tab.BANS && in(mouseX, mouseY, px + RIGHT_X, py + CONTENT_Y, RIGHT_W, 163)) {
            banScroll += dy < 0 ? 1 : -1;
            clampScroll();
            return true;
        }
        // leaderboard scrolls pages over the table area
        if (tab == Tab.LEADERBOARD && real() && in(mouseX, mouseY, px + RIGHT_X, py + CONTENT_Y, RIGHT_W, 150)) {
            // A zero dy is consumed without a request. The 150 px area spans panel y 79 to 229,
            // covering the rows, the sticky row and the pager strip.
            if (dy != 0) requestTopPage(lbPage + (dy < 0 ? 1 : -1));
            return true;
        }
        return super.method_25401(mouseX, mouseY, dx, dy);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ←/→ page the leaderboard
        if (tab == Tab.LEADERBOARD && real()) {
            // The arrow keys page through requestTopPage, which clamps at the first and last page.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT) { requestTopPage(lbPage - 1); return true; }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) { requestTopPage(lbPage + 1); return true; }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() { return false; }

    /** Returns to the main menu, leaving the ranked queue (if joined) first. */
    private void backToMenu() {
        // Sends the close notice before replacing this screen with a new MainMenuScreen.
        notifyClosed();
        class_310.method_1551().method_1507(new MainMenuScreen());
    }

    /**
     * Tells the server the screen is gone, so ranked matchmaking stops as
     * soon as the player can't see it (escape, X button or back to the menu).
     */
    private void notifyClosed() {
        // Skipped when there is no network handler; a failed send is swallowed.
        if (class_310.method_1551().method_1562() != null) {
            try {
                ClientPlayNetworking.send(RankedQueuePacket.close());
            } catch (Throwable ignored) {
                // channel gone — nothing to notify.
            }
        }
    }

    @Override
    public void method_25419() {
        // Notifies the server before the base close logic runs.
        notifyClosed();
        super.method_25419();
    }

    // ===== HELPERS =====
    private float w(String s, float sc) { return field_22793.method_1727(s) * sc; }

    /**
     * Draws text at design position x,y and scale sc. The pose is scaled, so coordinates are
     * divided by sc first; x = 100 at scale 0.5 is drawn at 200 in scaled space.
     */
    private void ts(class_332 g, String s, float x, float y, float sc, int color, boolean shadow, boolean bold) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(sc, sc, 1f);
        int sx = Math.round(x / sc), sy = Math.round(y / sc);
        if (shadow) {
            // The shadow is a translucent black copy one scaled unit down and right. With bold, a
            // second shadow copy follows the bold offset.
            g.method_51433(field_22793, s, sx + 1, sy + 1, 0x55000000, false);
            if (bold) g.method_51433(field_22793, s, sx + 2, sy + 1, 0x55000000, false);
        }
        g.method_51433(field_22793, s, sx, sy, color, false);
        // Bold is produced by drawing the text again one scaled unit to the right, which is 0.5
        // design px at scale 0.5.
        if (bold) g.method_51433(field_22793, s, sx + 1, sy, color, false);
        // Pops the pose pushed above, so the scale does not carry into later draws.
        pose.method_22909();
    }

    private void tsC(class_332 g, String s, float centerX, float y, float sc, int color, boolean shadow, boolean bold) {
        // Centers by shifting left by half the width measured at the same scale.
        ts(g, s, centerX - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    /** Whole texture drawn at w x h design px. */
    private void part(class_332 g, class_2960 texture, int x, int y, int w, int h) {
        // Treats the texture as exactly w x h design px, which is 4w x 4h texture px.
        partSized(g, texture, x, y, w, h, w, h);
    }

    /** drawW x drawH design px, sampled from a texGuiW x texGuiH design-px texture. */
    private void partSized(class_332 g, class_2960 texture, int x, int y, int drawW, int drawH, int texGuiW, int texGuiH) {
        // Samples the whole texture, 0..texGuiW*4 by 0..texGuiH*4, and scales it into drawW x
        // drawH. The viewer texture, 136x150 design or 544x600 texture px, is drawn at 120x140.
        g.method_25293(texture, x, y, drawW, drawH, 0, 0, texGuiW * TS, texGuiH * TS, texGuiW * TS, texGuiH * TS);
    }

    /**
     * Three-slice for horizontally stretchable widgets: keeps both rounded
     * ends at their natural cap width and stretches ONLY the flat middle,
     * so buttons can grow to their text without the stadium shape
     * squishing.
     */
    private void partHSliced(class_332 g, class_2960 texture, int x, int y, int drawW, int drawH, int capGui, int texGuiW, int texGuiH) {
        // For the back pill, 38 px wide with 6 px caps from a 120x14 texture, the ends come from
        // the outer 24 texture px and the middle 432 texture px stretch into 26 px. drawW must be
        // at least 2 * capGui for the middle to have width.
        int texW = texGuiW * TS, texH = texGuiH * TS, capTex = capGui * TS;
        g.method_25293(texture, x, y, capGui, drawH, 0, 0, capTex, texH, texW, texH);
        g.method_25293(texture, x + capGui, y, drawW - 2 * capGui, drawH, capTex, 0, texW - 2 * capTex, texH, texW, texH);
        g.method_25293(texture, x + drawW - capGui, y, capGui, drawH, texW - capTex, 0, capTex, texH, texW, texH);
    }

    private void partHSliced(class_332 g, class_2960 texture, int x, float y, int drawW, int drawH, int capGui, int texGuiW, int texGuiH) {
        // Truncates a float y toward zero before delegating.
        partHSliced(g, texture, x, (int) y, drawW, drawH, capGui, texGuiW, texGuiH);
    }

    /**
     * 9-slice: corners exact, edges stretch — used for the big panels with
     * content-driven size (player panel, reward cards).
     */
    private void part9(class_332 g, class_2960 texture, int x, int y, int w, int h, int cap, int texGuiW, int texGuiH) {
        // cap is in design px and multiplied by TS for texture coordinates. w and h must each be
        // at least 2 * cap for the edges and center to have size.
        int tw = texGuiW * TS, th = texGuiH * TS, c = cap * TS;
        // corners
        g.method_25293(texture, x, y, cap, cap, 0, 0, c, c, tw, th);
        g.method_25293(texture, x + w - cap, y, cap, cap, tw - c, 0, c, c, tw, th);
        g.method_25293(texture, x, y + h - cap, cap, cap, 0, th - c, c, c, tw, th);
        g.method_25293(texture, x + w - cap, y + h - cap, cap, cap, tw - c, th - c, c, c, tw, th);
        // edges
        g.method_25293(texture, x + cap, y, w - 2 * cap, cap, c, 0, tw - 2 * c, c, tw, th);
        g.method_25293(texture, x + cap, y + h - cap, w - 2 * cap, cap, c, th - c, tw - 2 * c, c, tw, th);
        g.method_25293(texture, x, y + cap, cap, h - 2 * cap, 0, c, c, th - 2 * c, tw, th);
        g.method_25293(texture, x + w - cap, y + cap, cap, h - 2 * cap, tw - c, c, c, th - 2 * c, tw, th);
        // center
        g.method_25293(texture, x + cap, y + cap, w - 2 * cap, h - 2 * cap, c, c, tw - 2 * c, th - 2 * c, tw, th);
    }

    /**
     * Per-instance guard, so each new RankedScreen runs enableSmoothing once, on its first frame.
     */
    private boolean smoothed = false;

    /**
     * Looks up each listed texture through the client's method_1531() object and calls
     * method_4527(true, false) on it. A texture that throws is skipped and the rest are still
     * processed.
     */
    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        class_310 mc = class_310.method_1551();
        for (class_2960 texture : new class_2960[]{
                TEX_FRAME, TEX_TROPHY, TEX_HEADER_PILL, TEX_PLAYER_PANEL, TEX_VIEWER, TEX_TIER_CHIP, TEX_WIN_CHIP, TEX_LOSS_CHIP,
                TEX_PLAY, TEX_QUEUE, TEX_STAT_GOLD, TEX_STAT_GREEN, TEX_STAT_RED, TEX_STAT_TEAL,
                TEX_TAB_ACTIVE, TEX_TAB_INACTIVE, TEX_ROW, TEX_ROW_YOU, TEX_BADGE_TOP20, TEX_BADGE_YOU,
                TEX_SEG_BG, TEX_SEG_GREEN, TEX_SEG_GOLD, TEX_CARD, TEX_CARD_NEXT, TEX_CARD_GOLD,
                TEX_CHIP_CLAIMED, TEX_CHIP_LOCKED, TEX_CHIP_GOLD, TEX_DOT_GREEN, TEX_DOT_GREY,
                TEX_DOT_TEAL, TEX_DOT_GOLD, TEX_DOT_PINK,
                SHIELDS[0], SHIELDS[1], SHIELDS[2], SHIELDS[3], SHIELDS[4]}) {
            try {
                mc.method_1531().method_4619(texture).method_4527(true, false);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Draws a live entity inside the GUI at an explicit scale (pose stack +
     * quaternion + entity render dispatcher). The dispatcher's camera
     * orientation is overridden with the inverse of the pose rotation.
     */
    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY,
                              float scale, float yaw, float pitch, float delta) {
        class_4587 matrixStack = g.method_51448();
        matrixStack.method_22903();
        // Moves the pose to the given center with a z offset of 100 before scaling and rotating.
        matrixStack.method_46416(centerX, centerY, 100.0F);
        matrixStack.method_22905(scale, scale, -scale);
        // The rotation is a Z half-turn, then pitch about X, then yaw about Y. With yaw and pitch
        // both 0, as renderPlayerStatic passes, only the Z half-turn remains.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);

        matrixStack.method_22907(rotation);
        class_308.method_34742();
        class_310 mc = class_310.method_1551();
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(cameraOrientation);
        dispatcher.method_3948(false);
        // The entity's current and previous yaw and pitch are overwritten here; renderPlayerStatic
        // restores them afterwards.
        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_5982 = yaw;
        entity.field_6004 = pitch;
        dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0f, delta, matrixStack, g.method_51450(), 15728880);
        g.method_51452();
        // The dispatcher flag switched off before the draw is switched back on, and the pose pop
        // undoes the translate, scale and rotation.
        dispatcher.method_3948(true);
        matrixStack.method_22909();
        class_308.method_24211();
    }

    /** The 3D player render inside the viewer box. */
    private void renderPlayerStatic(class_332 g, class_1657 player,
                                    int centerX, int feetY, float scale) {
        // Fixed pose: body and head forced to 180°, then every rotation field
        // is restored afterwards so the real player is left untouched.
        float yBody = player.field_6283, yBodyO = player.field_6220;
        // All eight body, head, yaw and pitch values are captured first, including the ones
        // renderEntity overwrites through its setters.
        float yRot = player.method_36454(), yRotO = player.field_5982;
        float xRot = player.method_36455(), xRotO = player.field_6004;
        float yHead = player.field_6241, yHeadO = player.field_6259;

        try {
            player.field_6283 = 180f;
            player.field_6220 = 180f;
            player.field_6241 = 180f;
            player.field_6259 = 180f;
            // Yaw and pitch 0 with delta 1, and body and head fixed at 180, so the model takes the
            // same pose every frame wherever the player is looking.
            renderEntity(g, player, centerX, feetY, scale, 0f, 0f, 1f);
        } finally {
            // The finally block restores every value even if rendering throws; renderLeft then
            // swallows the exception.
            player.field_6283 = yBody;
            player.field_6220 = yBodyO;
            player.method_36456(yRot);
            player.field_5982 = yRotO;
            player.method_36457(xRot);
            player.field_6004 = xRotO;
            player.field_6241 = yHead;
            player.field_6259 = yHeadO;
        }
    }

    /**
     * Used for each click confirmation in method_25402 and handleLeaderboardClick.
     */
    private void playSound(class_3414 soundEvent) {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(soundEvent, 1.0F));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges lie outside, so two touching rectangles never
        // both match one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
    /**
     * Truncates a float y before testing.
     */
    private boolean in(double mx, double my, int x, float y, int w, int h) { return in(mx, my, x, (int) y, w, h); }
}
