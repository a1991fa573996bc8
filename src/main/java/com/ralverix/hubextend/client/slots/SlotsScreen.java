package com.ralverix.hubextend.client.slots;

import com.cobblemon.mod.common.CobblemonSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.spins.SpinDataPacket;
import com.ralverix.hubextend.packets.spins.SpinProgressPacket;
import com.ralverix.hubextend.packets.spins.SpinResultPacket;
import com.ralverix.hubextend.slots.SlotsRarity;
import com.ralverix.hubextend.slots.SlotsReward;
import com.ralverix.hubextend.slots.SlotsRewards;
import com.ralverix.hubextend.slots.SlotsTiming;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public class SlotsScreen extends class_437 {

    // =========================================================================
    // Textures
    // =========================================================================
    static final SlotsTex TEX_PANEL = SlotsTex.of("panel_shell", 940, 520);
    static final SlotsTex TEX_CONSOLE = SlotsTex.of("console_shell", 940, 112);
    static final SlotsTex TEX_REEL = SlotsTex.of("reel_card_empty", 580, 840);
    static final SlotsTex TEX_REEL_FADE = SlotsTex.of("reel_overlay_fade", 580, 840);
    static final SlotsTex TEX_REEL_SHINE = SlotsTex.of("reel_overlay_shine", 580, 840);
    static final SlotsTex TEX_REEL_FLASH = SlotsTex.of("reel_flash", 232, 328);
    static final SlotsTex TEX_PAYLINE = SlotsTex.of("payline_line", 1720, 300);
    static final SlotsTex TEX_ARROW_L = SlotsTex.of("payline_arrow", 30, 74);
    static final SlotsTex TEX_ARROW_R = SlotsTex.of("payline_arrow_r", 30, 74);
    static final SlotsTex TEX_SPIN = SlotsTex.of("spin_button", 526, 156);
    static final SlotsTex TEX_SPIN_OFF = SlotsTex.of("spin_button_disabled", 526, 156);
    static final SlotsTex TEX_SPIN_BLANK = SlotsTex.of("button_blank", 526, 156);
    static final SlotsTex TEX_BUY = SlotsTex.of("buy_spins_button", 352, 72);
    static final SlotsTex TEX_BULB_GOLD = SlotsTex.of("bulb_gold", 48, 48);
    static final SlotsTex TEX_BULB_CREAM = SlotsTex.of("bulb_cream", 48, 48);
    static final SlotsTex TEX_BULB_OFF = SlotsTex.of("bulb_off", 48, 48);
    static final SlotsTex TEX_CELL_GLOW = SlotsTex.of("cell_glow", 96, 96);
    static final SlotsTex TEX_GLOW = SlotsTex.of("glow_soft", 128, 128);
    static final SlotsTex TEX_SHADOW = SlotsTex.of("shadow_soft", 128, 128);

    private static final SlotsTex[] ALL_TEX = {
            TEX_PANEL, TEX_CONSOLE, TEX_REEL, TEX_REEL_FADE, TEX_REEL_SHINE, TEX_REEL_FLASH, TEX_PAYLINE,
            TEX_ARROW_L, TEX_ARROW_R, TEX_SPIN, TEX_SPIN_OFF, TEX_SPIN_BLANK, TEX_BUY,
            TEX_BULB_GOLD, TEX_BULB_CREAM, TEX_BULB_OFF, TEX_CELL_GLOW, TEX_GLOW, TEX_SHADOW
    };

    // =========================================================================
    // Layout
    // =========================================================================
    public static final int DW = 340, DH = 232;
    private static final float GAP = 4.7f;
    private static final int PANEL_W = 340, PANEL_H = 188;
    /**
     * REEL_H is three CELL_H rows: top, middle and bottom.
     */
    private static final int REEL_W = 106, REEL_H = 150, CELL_H = 50;
    /**
     * Reels start at x 6, 117 and 228 with 5 px gaps. The last ends at 334, leaving 6 px to the
     * 340 edge.
     */
    private static final int REEL_STEP = 111, REEL_X0 = 6, REEL_Y = 19;
    private static final int CONSOLE_Y = 192, CONSOLE_H = 40;
    private static final int SPIN_X = 138, SPIN_Y = 198, SPIN_W = 95, SPIN_H = 28;
    private static final int VIEW_X = 239, VIEW_Y = 198, VIEW_W = 94, VIEW_H = 28;
    private static final int BUY_X = 10, BUY_Y = 213, BUY_W = 64, BUY_H = 13;
    private static final int BULBS = 7;
    private static final float BULB_SIZE = 5f, BULB_STEP = 13f, BULB_Y = 7f;
    private static final int CLOSE_X = 320, CLOSE_Y = 3, CLOSE_S = 13;

    // palette
    private static final int WHITE = 0xFFF2F1FA;
    private static final int MUTED = 0xFF8E93C4;
    private static final int GOLD = 0xFFF5C842;
    private static final int RED = 0xFFE0654A;
    private static final int GREEN_D = 0xFF1D3D0B;

    // =========================================================================
    // Reel timing
    // =========================================================================
    private static final float SPEED_CPS = 8.6f;
    /**
     * Design pixels per millisecond: 8.6 cells/s times 50 px per cell divided by 1000 ms gives
     * 0.43.
     */
    private static final float SPEED = SPEED_CPS * 0.05f;
    private static final float ACCEL_MS = 260f, DECEL_MS = 520f, OVERSHOOT = 78f;
    private static final long[] BASE_STOP = { 1150L, 1950L, 2750L };
    private static final long FLASH_MS = 340L;
    private static final long PULSE_MS = 650L;

    // =========================================================================
    // Data
    // =========================================================================
    /**
     * A reward symbol on the reels.
     *
     * @param stack     rendered item
     * @param name      display name; the item's own name is used when blank
     * @param rarity    reward rarity
     * @param chance    weight (relative, any non-negative value)
     * @param limit     stock limit; 0 = unlimited
     * @param remaining stock left of a limited reward, 0 or less = sold out
     * @param lore      extra tooltip lines, may be empty
     */
    @Environment(EnvType.CLIENT)
    record Symbol(net.minecraft.class_1799 stack, net.minecraft.class_2561 name, SlotsRarity rarity, float chance,
            int limit, int remaining, java.util.List<net.minecraft.class_2561> lore) {
        boolean limited() {
            return limit > 0;
        }

        boolean soldOut() {
            // A limit of 0 means unlimited, which is never sold out whatever remaining says.
            return limit > 0 && remaining <= 0;
        }

        /** the display name, else the item's name. */
        net.minecraft.class_2561 label() {
            // A blank name falls back to the item's name, then to a fixed "Reward".
            if (name != null && !name.getString().isBlank())
                return name;
            if (stack != null && !stack.method_7960())
                return stack.method_7964();
            return net.minecraft.class_2561.method_43470("Reward");
        }
    }

    private java.util.List<Symbol> symbols = new java.util.ArrayList<>();
    private float winChance = 1.00f;
    private String machineId = ""; // binds this screen to one server machine
    private int spins = 0; // spins remaining, fed by the server
    private boolean serverBacked = false; // true once server data has been applied

    // =========================================================================
    // Reels
    // =========================================================================
    @Environment(EnvType.CLIENT)
    private static final class Reel {
        /**
         * offset is the resting or spin-start position, and currentOffset is the live animated
         * value drawn while spinning.
         */
        float offset, currentOffset;
        long seed, stopAt, decelStart, decelDur = 1L;
        float decelFrom, decelTo;
        float decelK = 2.0f;
        /**
         * Integer.MIN_VALUE means no landed rows, so every strip row uses the seeded fill.
         */
        int landing = Integer.MIN_VALUE;
        int top, mid, bot;
        boolean stopped = true;
        long stoppedAt;
    }

    private final Reel[] reels = { new Reel(), new Reel(), new Reel() };
    private boolean spinning = false;
    private long spinStart = 0L;
    private boolean spinPending = false; // roll requested, waiting for the server's result
    private long spinPendingAt = 0L;
    private SpinResultPacket result = null;
    private boolean tension = false;
    private long allStoppedAt = 0L;
    private final int[] rewardSlots = new int[3]; // grid mid of each reel (symbol indices)
    private boolean popupQueued = false;
    private long nextSpinAt = 0L;
    private boolean spaceHeld = false;

    // =========================================================================
    // Layout / popups / ticker
    private float uiScale = 1f, originX = 0f, originY = 0f;
    private long lastFrameMs = 0L;
    private boolean smoothed = false;
    private final SlotsRewardPopup popup = new SlotsRewardPopup();
    private final SlotsRewardsList rewardsList = new SlotsRewardsList();
    private SpinProgressPacket progress = null; // server progress/feed/milestones

    private final SlotsDropCard dropCard = new SlotsDropCard();
    private final SlotsProgression progression = new SlotsProgression();

    /**
     * Clickable hit area for a ticker chip (id "chip", with its index) or a
     * progression tile (id from the progression).
     */
    @Environment(EnvType.CLIENT)
    private record Hit(String id, int index, float x, float y, float w, float h) {
        boolean has(float mx, float my) {
            // Half-open bounds: the right and bottom edges are outside.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final java.util.List<Hit> tickerHits = new java.util.ArrayList<>();
    private final java.util.List<Hit> progHits = new java.util.ArrayList<>();
    // Y shift added to manual clips while drawing inside a translated section
    private float clipShiftY = 0f;
    private java.util.List<net.minecraft.class_2561> hoverTooltip = null;

    public SlotsScreen() {
        this("");
    }

    public SlotsScreen(String machineId) {
        super(net.minecraft.class_2561.method_43470("Spin"));
        this.machineId = machineId == null ? "" : machineId;
        useLocalRewards();
        randomizeReels();
    }

    /**
     * Opens bound to {@code data.machineId()} and applies the open-screen snapshot.
     */
    public SlotsScreen(SpinDataPacket data) {
        this(data == null ? "" : data.machineId());
        applyData(data);
    }

    private boolean fromMenu = false;

    /** Marks this screen as opened from the Spins Menu; Esc returns to it. */
    public SlotsScreen fromMenu() {
        this.fromMenu = true;
        return this;
    }

    /** The server machine this screen is bound to. */
    public String machineId() {
        return machineId;
    }

    /**
     * Fallback: until the server answers with data, the screen plays locally off
     * the local rewards.
     */
    private void useLocalRewards() {
        java.util.List<Symbol> list = new java.util.ArrayList<>();
        for (SlotsReward r : SlotsRewards.all()) {
            java.util.List<net.minecraft.class_2561> lore = new java.util.ArrayList<>();
            for (String line : r.lore())
                lore.add(net.minecraft.class_2561.method_43470(line));
            list.add(new Symbol(localStack(r.itemId(), r.count()), net.minecraft.class_2561.method_43470(r.name()),
                    r.rarity(), r.weight(), r.limit(), r.limit(), lore));
        }
        symbols = list;
        // With no client connection there are 10 local spins; when connected, spins wait for the
        // server's count.
        spins = net.minecraft.class_310.method_1551().method_1562() == null ? 10 : 0;
    }

    private static net.minecraft.class_1799 localStack(String itemId, int count) {
        try {
            net.minecraft.class_2960 rl = net.minecraft.class_2960.method_12829(itemId);
            if (rl != null) {
                net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_17966(rl).orElse(null);
                // A missing id or an empty item falls through to the placeholder stack.
                if (item != null && item != net.minecraft.class_1802.field_8162)
                    return new net.minecraft.class_1799(item, Math.max(1, count));
            }
        } catch (Throwable ignored) {
        }
        // Any bad id, or any exception while parsing or looking it up, yields a single placeholder
        // item.
        return new net.minecraft.class_1799(net.minecraft.class_1802.field_8077);
    }

    /**
     * Applies the server's reward/spin snapshot. A reward table of a different
     * size closes an open rewards list. No-op when {@code data} is null, !ok, or
     * for another machine.
     */
    public void applyData(SpinDataPacket data) {
        if (data == null || !data.ok())
            return;
        String incoming = data.machineId() == null ? "" : data.machineId();
        // An empty id on either side matches any machine. A non-empty pair must be equal.
        if (!machineId.isEmpty() && !incoming.isEmpty() && !machineId.equals(incoming))
            return;
        serverBacked = true;
        // Adopts the incoming id even when it is empty, which removes the binding.
        machineId = incoming;
        spins = Math.max(0, data.spins());
        // An empty reward list still updates the spin count but keeps the current symbols.
        if (data.rewards() == null || data.rewards().isEmpty())
            return;
        java.util.List<Symbol> list = new java.util.ArrayList<>();
        for (SpinDataPacket.Entry e : data.rewards())
            list.add(new Symbol(e.stack() == null || e.stack().method_7960() ? new net.minecraft.class_1799(
                    net.minecraft.class_1802.field_8077) : e.stack(), e.name(), SlotsRarity.byOrdinal(e.rarity()),
                    e.chance(), e.limit(), e.remaining(), e.lore()));
        // Only a change in count closes the list. Same-size tables are swapped in place.
        boolean changed = symbols.size() != list.size();
        symbols = list;
        if (changed && rewardsList.isOpen())
            rewardsList.close(net.minecraft.class_156.method_658()); // list no longer matches the rewards
    }

    /**
     * Applies a live progression/feed packet from the server. No-op when null, !ok,
     * or for another machine.
     */
    public void applyProgress(SpinProgressPacket packet) {
        if (packet == null || !packet.ok())
            return;
        String incoming = packet.machineId() == null ? "" : packet.machineId();
        if (!machineId.isEmpty() && !incoming.isEmpty() && !machineId.equals(incoming))
            return;
        progress = packet;
        // Keeps an open wins card pointed at the new feed list.
        dropCard.rebind(packet.wins()); // keep an open wins card tracking the live feed
    }

    /**
     * Applies a spin result and sets the reel stops from its grid.
     * {@code ok=false} aborts the spin, surfaces a message and corrects the spins
     * readout.
     */
    public void applyResult(SpinResultPacket packet) {
        if (packet == null)
            return;
        spinPending = false;
        spins = Math.max(0, packet.spins());
        if (!packet.ok()) {
            abortSpin();
            showMessage(packet.message() == null || packet.message().isEmpty()
                    ? "\u00a77Wait for the previous Spin to finish."
                    : packet.message());
            playSound(net.minecraft.class_3417.field_15008, 1f);
            return;
        }
        long now = net.minecraft.class_156.method_658();
        // The reels are not spinning when a result follows a timed-out abort. Restarting from
        // currentOffset avoids a jump back to an older offset.
        boolean late = !spinning; // reels already stopped: restart them from where they are
        if (late) {
            spinStart = now;
            for (Reel r : reels)
                r.offset = r.currentOffset;
        }
        spinning = true;
        allStoppedAt = 0L;
        popupQueued = false;
        result = packet;
        // the prize of each reel is its grid mid row
        int[] grid = packet.grid();
        // Server indices are wrapped into the local pool. If the pool sizes differ they still land
        // on some symbol, and an empty pool maps everything to 0.
        int n = Math.max(1, symbols.size());
        for (int i = 0; i < 3; i++)
            rewardSlots[i] = grid.length > 3 * i + 1 ? Math.floorMod(grid[3 * i + 1], n) : 0;
        tension = packet.tension();
        for (int i = 0; i < 3; i++) {
            Reel r = reels[i];
            r.top = grid.length > 3 * i ? Math.floorMod(grid[3 * i], n) : 0;
            r.mid = grid.length > 3 * i + 1 ? Math.floorMod(grid[3 * i + 1], n) : 0;
            r.bot = grid.length > 3 * i + 2 ? Math.floorMod(grid[3 * i + 2], n) : 0;
            // A normal spin stops at 1150/1950/2750 ms after spinStart, and the third reel waits
            // 900 ms more under tension. A late result restarts the reels and stops them
            // 340/600/860 ms from now.
            long stop = late ? now + 340L + i * 260L : spinStart + BASE_STOP[i] + (tension && i == 2 ? 900L : 0L);
            // The stop never comes sooner than 320/470/620 ms from now. A slow reply would
            // otherwise leave stop times already in the past.
            r.stopAt = Math.max(stop, now + 320L + i * 150L); // server round-trip can eat the spin-up time
            r.stopped = false;
            r.decelStart = 0L;
            r.landing = Integer.MIN_VALUE;
        }
        // The next spin unlocks after the popup window for a late result; otherwise the shared
        // client unlock time is used.
        nextSpinAt = late ? reels[2].stopAt + PULSE_MS + 2400L : spinStart + SlotsTiming.clientUnlockMs(tension);
    }

    /**
     * Backs out of a started spin (roll rejected or unanswered). Snaps the reels
     * back to an idle readable position.
     */
    private void abortSpin() {
        spinning = false;
        spinPending = false;
        result = null;
        tension = false;
        for (Reel r : reels) {
            if (!r.stopped) {
                // Rounds to the nearest whole cell so the strip rests aligned. The landed rows are
                // refilled from the seed, so no result symbols remain.
                r.offset = Math.round(r.currentOffset / CELL_H) * (float) CELL_H;
                r.currentOffset = r.offset;
                r.landing = (int) (r.offset / CELL_H);
                r.top = symbolFill(r, r.landing - 1);
                r.mid = symbolFill(r, r.landing);
                r.bot = symbolFill(r, r.landing + 1);
                r.stopped = true;
                r.stoppedAt = 0L;
                r.stopAt = 0L;
            }
        }
    }

    private void randomizeReels() {
        long base = net.minecraft.class_156.method_658();
        for (int i = 0; i < reels.length; i++) {
            Reel r = reels[i];
            r.seed = base + i * 7919L;
            // Initial offsets of 50, 200 and 350 put the landing rows at 1, 4 and 7.
            r.offset = (i * 3 + 1) * CELL_H; // staggered start
            r.currentOffset = r.offset;
            r.landing = (int) (r.offset / CELL_H);
            r.top = symbolFill(r, r.landing - 1);
            r.mid = symbolFill(r, r.landing);
            r.bot = symbolFill(r, r.landing + 1);
            r.stopped = true;
        }
    }

    private int symbolCount() {
        return Math.max(1, symbols.size());
    }

    /** deterministic pseudo-random symbol for a strip index (filling rows). */
    private int symbolFill(Reel r, int index) {
        // Pure function of seed and index. A strip row keeps the same symbol on every frame until
        // the seed changes, and floorMod keeps the result in 0..count-1 even for a negative hash.
        long h = r.seed ^ (index * -7046029254386353131L);
        h ^= (h >>> 30);
        h *= -4658895280553007687L;
        h ^= (h >>> 27);
        h *= -7723592293110705685L;
        h ^= (h >>> 31);
        return (int) Math.floorMod(h, (long) symbolCount());
    }

    /** symbol index for a strip row; the landed rows come from the result grid. */
    private int symbolAt(Reel r, int index) {
        // Only the three landed rows use the result grid. Every other row, including those
        // scrolling past before the stop, comes from the seeded fill.
        if (r.landing != Integer.MIN_VALUE) {
            if (index == r.landing - 1)
                return r.top;
            if (index == r.landing)
                return r.mid;
            if (index == r.landing + 1)
                return r.bot;
        }
        return symbolFill(r, index);
    }

    private boolean isRare(Symbol s) {
        return s != null && s.rarity().isBig();
    }

    /**
     * % drop chance of a symbol, derived from its relative weight over the loaded
     * pool. 0 when the pool is empty.
     */
    float chancePercent(Symbol s) {
        // Weights are relative. Example: weights 1 and 3 give 25% and 75%, and negative weights
        // count as 0.
        if (s == null || symbols.isEmpty())
            return 0f;
        float total = 0f;
        for (Symbol x : symbols)
            total += Math.max(0f, x.chance());
        // When every weight is zero the chance is split evenly, for example 4 symbols get 25%
        // each.
        if (total <= 0f)
            return 100f / symbols.size();
        return Math.max(0f, s.chance()) / total * 100f;
    }

    /**
     * symbol by index (wrapped), or null when the pool is empty.
     */
    private Symbol symbol(int index) {
        if (symbols.isEmpty())
            return null;
        // floorMod wraps negative or oversized indices into the pool.
        return symbols.get(Math.floorMod(index, symbols.size()));
    }

    private net.minecraft.class_1799 stackOf(int index) {
        Symbol s = symbol(index);
        return s == null || s.stack() == null ? net.minecraft.class_1799.field_8037 : s.stack();
    }

    // =========================================================================
    // Animation
    // =========================================================================
    private float freeOffset(Reel r, long now) {
        float t = Math.max(0f, (float) (now - spinStart));
        float base = r.offset;
        if (t <= ACCEL_MS)
            return base + (SPEED * t * t) / (2f * ACCEL_MS);
        float vAtAccel = SPEED;
        // This equals SPEED * ACCEL_MS / 2, which is 0.43 * 130 = 55.9 px covered while
        // accelerating.
        float distAccel = (SPEED * ACCEL_MS * ACCEL_MS) / (2f * ACCEL_MS);
        return base + distAccel + vAtAccel * (t - ACCEL_MS);
    }

    private float freeSpeed(long now) {
        float t = Math.max(0f, (float) (now - spinStart));
        // The derivative of freeOffset. It is used to match the deceleration start speed.
        return t <= ACCEL_MS ? SPEED * t / ACCEL_MS : SPEED;
    }

    /** advances the three reels: free spin -> smooth matched-speed decel -> stop -> final place. */
    private void updateReels(long now) {
        if (!spinning)
            return;
        boolean allStopped = true;
        for (int i = 0; i < reels.length; i++) {
            Reel r = reels[i];
            if (r.stopped)
                continue;
            allStopped = false;
            // stopAt stays 0 until a result arrives, so the reel keeps spinning freely with no
            // landing target.
            if (r.stopAt <= 0L) {
                r.currentOffset = freeOffset(r, now);
                continue;
            }
            if (r.decelStart == 0L && now >= r.stopAt - DECEL_MS) {
                r.decelStart = now;
                // Normally about DECEL_MS. When stopAt was set close to now (a late result),
                // deceleration starts at once over whatever time is left, but never under 140 ms.
                r.decelDur = Math.max(140L, r.stopAt - now);
                r.decelFrom = freeOffset(r, now);
                // The reel must travel at least 90 px more, and the target rounds up to the next
                // whole cell. From 1235 px the minimum is 1325, so landing is 27 and the target is
                // 1350.
                float min = r.decelFrom + 90f;
                r.landing = (int) Math.ceil(min / CELL_H);
                r.decelTo = r.landing * (float) CELL_H;
                float d = Math.max(1f, r.decelTo - r.decelFrom);
                // decelK is the free-spin speed divided by the average speed the ease needs, so
                // the ease starts at the reel's current velocity with no visible jolt. Example:
                // 0.43 px/ms over 520 ms across 115 px gives about 1.94. The clamp to 0.4..3 keeps
                // very short or very long distances from producing an extreme curve.
                r.decelK = Math.max(0.4f, Math.min(3f, (freeSpeed(now) * r.decelDur / d)));
            }
            if (r.decelStart > 0L) {
                float p = SlotsDraw.clamp01((now - r.decelStart) / (float) r.decelDur);
                float eased = SlotsDraw.easeOutMatched(p, r.decelK);
                r.currentOffset = r.decelFrom + (r.decelTo - r.decelFrom) * eased + OVERSHOOT * SlotsDraw.settleBump(p);
                if (p >= 1f) {
                    // Snaps to the exact cell multiple once the ease ends. This discards the
                    // overshoot residue, so the landed row sits centred and matches r.landing.
                    r.currentOffset = r.decelTo;
                    r.offset = r.decelTo;
                    r.stopped = true;
                    r.stoppedAt = now;
                    onReelStopped(i);
                }
            } else {
                r.currentOffset = freeOffset(r, now);
            }
        }
        // allStoppedAt is set only once per spin. It gates the win pulse, the glow, and the
        // delayed popup.
        if (allStopped && allStoppedAt == 0L) {
            allStoppedAt = now;
            spinning = false;
            onAllStopped();
        }
    }

    private void onReelStopped(int index) {
        // Pitch rises per reel: 0.85, 1.03, 1.21.
        playSound(CobblemonSounds.POKEDEX_CLICK, 0.85f + index * 0.18f);
    }

    /**
     * Plays the completion sound once all reels settle and queues the reward
     * popup.
     */
    private void onAllStopped() {
        playSound(net.minecraft.class_3417.field_14709, 1f);
        popupQueued = true;
    }

    private void onRewardRevealed(int slot) {
        // pitch cue per card reveal, climbing per slot
        playSound(CobblemonSounds.POKEDEX_CLICK, 1.05f + slot * 0.22f);
        // The slot is clamped to 0..2 so a bad index from the popup can't overrun.
        Symbol s = symbol(rewardSlots[Math.max(0, Math.min(rewardSlots.length - 1, slot))]);
        if (isRare(s))
            playSound(net.minecraft.class_3417.field_15195, 1f);
    }

    // =========================================================================
    // Spin control
    // =========================================================================
    private boolean canSpin() {
        // Every condition must hold, including the post-spin cooldown held in nextSpinAt.
        return !spinning && !popup.isOpen() && !rewardsList.isOpen() && spins > 0 && !spinPending
                && net.minecraft.class_156.method_658() >= nextSpinAt;
    }

    /**
     * Starts the reels and asks the server to roll; applyResult then sets the
     * stops from the server's grid. Without a server connection the spin is
     * rolled locally.
     */
    private void doSpin() {
        if (!canSpin()) {
            if (spins <= 0)
                playSound(net.minecraft.class_3417.field_15008, 1f);
            return;
        }
        long now = net.minecraft.class_156.method_658();
        spinning = true;
        spinStart = now;
        spinPending = true;
        spinPendingAt = now;
        result = null;
        tension = false;
        allStoppedAt = 0L;
        // Index 0 is shown if the popup opens before a result sets the real slots.
        java.util.Arrays.fill(rewardSlots, 0); // safe placeholders while the server works
        popupQueued = false;
        message = "";
        // start every reel from a wrapped offset so offsets never grow without bound
        for (int i = 0; i < reels.length; i++) {
            Reel r = reels[i];
            float wrap = CELL_H * 512f; // multiple of the cell height
            // Brings the offset back under 25600 (512 cells) while keeping the position inside the
            // current cell. This stops float precision from degrading over many spins.
            r.offset = r.currentOffset - wrap * (float) Math.floor(r.currentOffset / wrap);
            r.currentOffset = r.offset;
            // A fresh seed per spin and per reel gives each spin different filler rows.
            r.seed = now + i * 104729L;
            r.stopAt = 0L;
            r.decelStart = 0L;
            r.landing = Integer.MIN_VALUE;
            r.stopped = false;
            r.stoppedAt = 0L;
        }
        playSound(CobblemonSounds.PC_CLICK, 1.35f);
        // The request is fire-and-forget. applyResult arrives later, or the 4 s timeout in the
        // render loop aborts. A send that throws falls through to the local roll.
        if (net.minecraft.class_310.method_1551().method_1562() != null) {
            try {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                        .send(new com.ralverix.hubextend.packets.spins.SpinRollRequestPacket(machineId));
                return;
            } catch (Throwable ignored) {
            }
        }
        localSpin(); // no server link: the client rolls the local rewards
    }

    /** Fallback: rolls a local spin with the grid and animation. */
    private void localSpin() {
        java.util.Random rnd = new java.util.Random();
        int[] grid = SlotsRewards.buildGrid(rnd);
        // The local roll deducts the spin itself. Server spins come back as the absolute count in
        // the result.
        spins = Math.max(0, spins - 1);
        applyResult(new SpinResultPacket(true, machineId, grid, spins, "", SlotsRewards.isTense(grid)));
    }

    // =========================================================================
    // Input feedback
    // =========================================================================
    private String message = "";
    private long messageAt = 0L;

    private void showMessage(String msg) {
        message = msg == null ? "" : msg;
        messageAt = net.minecraft.class_156.method_658();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Init runs again on resize. Once server data has been applied, no further open request is
        // sent.
        if (serverBacked)
            return; // server data already applied
        // ask the server for this machine's data
        if (net.minecraft.class_310.method_1551().method_1562() == null)
            return; // offline keeps the local reward fallback
        try {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(new com.ralverix.hubextend.packets.spins.SpinOpenRequestPacket(machineId));
        } catch (Throwable ignored) {
            // keep the local data
        }
    }

    // =========================================================================
    // Layout
    // =========================================================================
    /** true when there is a wins feed (shows the ticker + grows the window). */
    private boolean hasFeed() {
        return progress != null && progress.ok() && progress.wins() != null && !progress.wins().isEmpty();
    }

    /** true when there are progression tracks (renders the bars + grows window). */
    private boolean hasTracks() {
        return progress != null && progress.ok() && progress.tracks() != null && !progress.tracks().isEmpty();
    }

    /**
     * design height of the ticker section; 0 when there is no feed.
     */
    private float topH() {
        return hasFeed() ? 28.7f : 0f;
    }

    /**
     * extra height of the progression section; 0 without tracks.
     */
    private float progShift() {
        return hasTracks() ? 62.7f : 0f;
    }

    /**
     * full design window height = base frame + ticker section + optional progression.
     */
    private float dh() {
        return DH + topH() + progShift();
    }

    /** Y of the progression section (under the panel plus a gap). */
    private float progY() {
        // With a feed: 28.7 + 188 + 4.7 = 221.4.
        return topH() + PANEL_H + GAP;
    }

    /**
     * how far the overlays are pushed down to stay centred in the grown window.
     */
    private float overlayShift() {
        // With both feed and tracks: dh = 232 + 28.7 + 62.7 = 323.4, so overlays shift down by
        // 45.7.
        return (dh() - DH) / 2f;
    }

    /** design coords -> screen mapping, fit to the window. */
    private void layout() {
        // The 16-unit margin keeps the frame off the window edge, and scale is capped at 1.35.
        // Example: a 712-wide window with plenty of height gives 2.0, capped to 1.35.
        float s = Math.min(field_22789 / (DW + 16f), field_22790 / (dh() + 16f));
        uiScale = Math.min(s, 1.35f);
        originX = (field_22789 - DW * uiScale) / 2f;
        originY = (field_22790 - dh() * uiScale) / 2f;
    }

    private float mouseDX(double mouseX) {
        return (float) ((mouseX - originX) / uiScale);
    }

    private float mouseDY(double mouseY) {
        return (float) ((mouseY - originY) / uiScale);
    }

    /**
     * manual scissor in design coords, offset by {@link #clipShiftY}.
     */
    private void clip(class_332 g, float x, float y, float w, float h) {
        float yy = y + clipShiftY;
        int x1 = Math.round(originX + x * uiScale), y1 = Math.round(originY + yy * uiScale);
        int x2 = Math.round(originX + (x + w) * uiScale), y2 = Math.round(originY + (yy + h) * uiScale);
        g.method_44379(x1, y1, x2, y2);
    }

    private void unclip(class_332 g) {
        g.method_51452();
        g.method_44380();
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // The blur is applied first, then a 40% black fill over the whole window.
        method_57734(delta); // vanilla blur, then the dim below
        RenderSystem.enableBlend();
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000); // dim the world
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        enableSmoothing();
        layout();
        long now = net.minecraft.class_156.method_658();
        // The first frame assumes 16 ms. Gaps are capped at 90 ms so a hitch doesn't leap the
        // popup animation forward.
        float dt = lastFrameMs == 0L ? 16f : Math.min(90f, (float) (now - lastFrameMs));
        lastFrameMs = now;
        // server never answered: unlock so the player isn't stuck
        if (spinPending && now - spinPendingAt > 4000L) {
            spinPending = false;
            if (spinning)
                abortSpin();
        }
        if (!message.isEmpty() && now - messageAt > 3500L)
            message = "";

        updateReels(now);
        // open reward popups shortly after all stops
        if (popupQueued && allStoppedAt > 0L && now - allStoppedAt >= PULSE_MS) {
            popupQueued = false;
            if (rewardsList.isOpen())
                rewardsList.close(now);
            Symbol[] syms = new Symbol[3];
            net.minecraft.class_1799[] stacks = new net.minecraft.class_1799[3];
            float[] pct = new float[3];
            for (int i = 0; i < syms.length; i++) {
                syms[i] = symbol(rewardSlots[i]);
                stacks[i] = stackOf(rewardSlots[i]);
                pct[i] = chancePercent(syms[i]);
            }
            popup.open(syms, stacks, pct, now, this::onRewardRevealed);
        }
        popup.tick(dt, now);
        rewardsList.tick(now);
        dropCard.tick(now);
        askFeed(now); // keep the ticker + counters live without a manual reopen

        float mx = mouseDX(mouseX), my = mouseDY(mouseY);
        hoverTooltip = null;

        // ---- scaled design content ----
        class_4587 pose = g.method_51448();
        // The outer push is popped just before the tooltip. Every inner push below must pop before
        // that.
        pose.method_22903();
        pose.method_46416(originX, originY, 0f);
        pose.method_22905(uiScale, uiScale, 1f);
        RenderSystem.enableBlend();

        // while any overlay is open, the content below ignores hover
        boolean blockInput = popup.isOpen() || rewardsList.isOpen() || dropCard.isOpen();

        // ---- top luck-feed ticker (only when there's a feed) ----
        if (hasFeed()) {
            tickerHits.clear();
            SlotsTicker.render(g, this.field_22793, progress.wins(), 0f, 0f, DW, mx, my, dropCard.index(),
                    (index, x, y, w, h) -> tickerHits.add(new Hit("chip", index, x, y, w, h)), new SlotsTicker.Clip() {
                        @Override
                        public void on(float cx, float cy, float cw, float ch) {
                            SlotsScreen.this.clip(g, cx, cy, cw, ch);
                        }

                        @Override
                        public void off() {
                            SlotsScreen.this.unclip(g);
                        }
                    });
        } else
            tickerHits.clear();
        // the machine panel sits below the ticker
        float panelY = topH();
        pose.method_22903();
        pose.method_46416(0f, panelY, 0f);
        // clip() builds screen coordinates from originX/uiScale and ignores the pose. The
        // section's translation has to be added by hand here and reset afterwards.
        clipShiftY = panelY;
        renderPanel(g, now);
        // Mouse Y is moved into each section's own coordinates so hit tests match the translated
        // drawing.
        renderReels(g, now, mx, my - panelY, blockInput);
        renderCloseButton(g, mx, my - panelY, blockInput);
        clipShiftY = 0f;
        pose.method_22909();

        // progression section under the panel
        progHits.clear();
        if (hasTracks()) {
            float py = progY();
            progression.render(g, this.field_22793, progress, machineId, 0f, py, DW, mx, my, now,
                    (id, x, y, w, h) -> progHits.add(new Hit(id, -1, x, y, w, h)));
            if (!blockInput) {
                SpinProgressPacket.Tier tier = progression.hovered(progress, machineId, 0f, py, DW, mx, my);
                if (tier != null)
                    hoverTooltip = milestoneTooltip(tier);
            }
        }

        // console shifted down by the sections above it
        float consoleShift = topH() + progShift();
        pose.method_22903();
        pose.method_46416(0f, consoleShift, 0f);
        renderConsole(g, now, mx, my - consoleShift, blockInput);
        pose.method_22909();

        // ---- overlays (centred in the frame) ----
        float shift = overlayShift();
        pose.method_22903();
        pose.method_46416(0f, shift, 0f);
        if (rewardsList.isOpen())
            rewardsList.render(g, this.field_22793, now, mx, my - shift);
        if (popup.isOpen())
            popup.render(g, this.field_22793, now, mx, my - shift);
        pose.method_22909();

        // ---- drop card (on top; mouse in unshifted design coords) ----
        if (dropCard.isOpen())
            dropCard.render(g, this.field_22793, now, mx, my, 68.8f, (dh() - 150.8f) / 2f, DW, dh());
        pose.method_22909();

        // ---- hover tooltip (screen space) ----------------------------
        if (hoverTooltip != null && !hoverTooltip.isEmpty())
            g.method_51434(this.field_22793, hoverTooltip, (int) mouseX, (int) mouseY);
    }

    /** Last time the feed was re-requested from the server. */
    private long lastAsk = 0L;

    // z raise that draws the reel overlays above the rendered items
    private static final float Z_OVER_ITEMS = 200f;

    private void askFeed(long now) {
        // Polling pauses during a spin so a refresh can't land mid-animation.
        if (!hasFeed() || spinning || spinPending || popupQueued || popup.isOpen())
            return;
        // The first eligible frame only starts the 15 s timer. The first request goes out a full
        // interval later.
        if (lastAsk == 0L) {
            lastAsk = now;
            return;
        }
        if (now - lastAsk < 15_000L)
            return;
        lastAsk = now;
        // only re-request over a real server connection
        if (net.minecraft.class_310.method_1551().method_1562() == null)
            return;
        try {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(new com.ralverix.hubextend.packets.spins.SpinOpenRequestPacket(machineId));
        } catch (Throwable ignored) {
            // keep the feed we have
        }
    }

    /**
     * hover tooltip for a milestone: its name, the spins it needs, and how close
     * the track is.
     */
    private java.util.List<net.minecraft.class_2561> milestoneTooltip(SpinProgressPacket.Tier tier) {
        java.util.List<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
        if (tier.name() != null && !tier.name().getString().isBlank())
            lines.add(tier.name());
        else if (tier.icon() != null && !tier.icon().method_7960())
            lines.add(tier.icon().method_7964());
        else
            lines.add(net.minecraft.class_2561.method_43470("Milestone"));
        lines.add(net.minecraft.class_2561.method_43470("\u00a77At \u00a7e" + tier.spins() + "\u00a77 spins"));
        SpinProgressPacket.Track track = progression.track(progress, machineId);
        if (track != null) {
            // Zero or fewer spins left means the track already reached this tier.
            int left = tier.spins() - track.opens();
            lines.add(left <= 0
                    ? net.minecraft.class_2561.method_43470("\u00a7a\u00a7lALREADY CLAIMED")
                    : net.minecraft.class_2561.method_43470(
                            "\u00a77" + left + " spin" + (left == 1 ? "" : "s") + " to go"));
        }
        return lines;
    }

    private void renderPanel(class_332 g, long now) {
        TEX_SHADOW.draw9(g, -6, 4, PANEL_W + 12, PANEL_H + 10, 34, 12f, 0x59000000);
        TEX_PANEL.draw(g, 0, 0, PANEL_W, PANEL_H);

        // head light chaser
        long step = spinning ? 95L : 230L;
        // The lit head moves one bulb every 95 ms while spinning and every 230 ms idle, wrapping
        // over 7 bulbs.
        int head = (int) ((now / step) % BULBS);
        float totalW = (BULBS - 1) * BULB_STEP;
        // totalW = 6 * 13 = 78, so the first bulb is at (340 - 78) / 2 - 2.5 = 128.5 and the bulb
        // centres sit symmetric about the panel centre.
        float x0 = (PANEL_W - totalW) / 2f - BULB_SIZE / 2f;
        for (int i = 0; i < BULBS; i++) {
            float bx = x0 + i * BULB_STEP;
            if (i == head)
                TEX_BULB_GOLD.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE);
            else if (i == Math.floorMod(head - 1, BULBS) || i == Math.floorMod(head + 1, BULBS))
                TEX_BULB_CREAM.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE, 0x99FFFFFF);
            else
                TEX_BULB_OFF.draw(g, bx, BULB_Y, BULB_SIZE, BULB_SIZE);
        }
    }

    /**
     * Reels render in two passes: strips first, everything that draws ON the reels
     * (cells, payline) on top at a raised z, so no item can leak through a cell
     * edge.
     */
    private void renderReels(class_332 g, long now, float mx, float my, boolean blockInput) {
        for (int i = 0; i < reels.length; i++)
            renderReelItems(g, reels[i], REEL_X0 + i * REEL_STEP, now);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The overlays are lifted above the items' own depth, otherwise rendered items would draw
        // over the glass.
        pose.method_46416(0, 0, Z_OVER_ITEMS);
        for (int i = 0; i < reels.length; i++)
            renderReelOverlay(g, reels[i], i, REEL_X0 + i * REEL_STEP, now, mx, my, blockInput);
        renderPayline(g, now);
        pose.method_22909();
    }

    /** the symbol strip clipped to the cell window. */
    private void renderReelItems(class_332 g, Reel r, float rx, long now) {
        TEX_REEL.draw(g, rx, REEL_Y, REEL_W, REEL_H);
        float off = r.stopped ? r.offset : r.currentOffset;
        // Example: off 175 gives row n = 3 and frac = 25. At frac 0, row n sits exactly in the
        // middle cell.
        float frac = off - (float) Math.floor(off / CELL_H) * CELL_H;
        int n = (int) Math.floor(off / CELL_H);
        clip(g, rx, REEL_Y, REEL_W, REEL_H);
        float cx = rx + REEL_W / 2f;
        // win glow behind the landed cell, 2.4 pulses over the 650ms window
        if (r.stopped && allStoppedAt > 0L && now - allStoppedAt < PULSE_MS) {
            float cy = REEL_Y + REEL_H / 2f - frac;
            float p = SlotsDraw.clamp01((now - allStoppedAt) / (float) PULSE_MS);
            // |sin| over p * 2.4π gives 2.4 peaks in 650 ms. The glow stays between 45% and 100%.
            float pulse = 0.45f + 0.55f * (float) Math.abs(Math.sin(p * Math.PI * 2.4));
            Symbol s = symbol(symbolAt(r, n));
            int col = s == null ? GOLD : s.rarity().color();
            TEX_GLOW.drawCentered(g, cx, cy, 54f, 54f, SlotsDraw.withAlpha(col, pulse * 0.55f));
        }
        // Rows -2..3 cover the three visible cells plus partial rows entering and leaving during
        // motion.
        for (int k = -2; k <= 3; k++) {
            float cy = REEL_Y + REEL_H / 2f + k * CELL_H - frac;
            // Skips rows more than a cell outside the window. The clip trims the rest.
            if (cy < REEL_Y - CELL_H || cy > REEL_Y + REEL_H + CELL_H)
                continue;
            SlotsDraw.item(g, stackOf(symbolAt(r, n + k)), cx, cy, 1.9f);
        }
        unclip(g);
    }

    /** the per-cell glass: fades, shine, stop flash + drama glows. */
    private void renderReelOverlay(class_332 g, Reel r, int index, float rx, long now, float mx, float my,
            boolean blockInput) {
        TEX_REEL_FADE.draw(g, rx, REEL_Y, REEL_W, REEL_H);
        TEX_REEL_SHINE.draw(g, rx, REEL_Y, REEL_W, REEL_H, 0x66FFFFFF);

        // stop flash (opacity .3 -> 0 over FLASH_MS)
        if (r.stopped && r.stoppedAt > 0L) {
            long ft = now - r.stoppedAt;
            if (ft < FLASH_MS) {
                // At 170 ms into the 340 ms flash, alpha is 0.15.
                float a = (1f - ft / (float) FLASH_MS) * 0.3f;
                TEX_REEL_FLASH.draw(g, rx, REEL_Y, REEL_W, REEL_H, SlotsDraw.withAlpha(0xFFFFFFFF, a));
            }
        }
        // suspense glow (third reel in drama)
        if (tension && index == 2 && !r.stopped) {
            // |sin(now / 160)| repeats about every 503 ms.
            float beat = 0.4f + 0.6f * (float) Math.abs(Math.sin((double) now / 160.0));
            TEX_CELL_GLOW.draw9(g, rx - 1, REEL_Y - 1, REEL_W + 2, REEL_H + 2, 30, 9f,
                    SlotsDraw.withAlpha(GOLD, beat));
        }
        // winning pulse (2.4 beats over the 650ms window)
        if (allStoppedAt > 0L && r.stopped) {
            float p = SlotsDraw.clamp01((now - allStoppedAt) / (float) PULSE_MS);
            if (p < 1f) {
                float beat = 0.35f + 0.65f * (float) Math.abs(Math.sin(p * Math.PI * 2.4));
                Symbol s = symbol(r.mid);
                int col = s == null ? GOLD : s.rarity().color();
                // The rectangle is the middle cell (y 69..119) inset by 2 px horizontally and 1 px
                // vertically.
                TEX_CELL_GLOW.draw9(g, rx + 2, REEL_Y + CELL_H + 1, REEL_W - 4, CELL_H - 2, 30, 8f,
                        SlotsDraw.withAlpha(col, beat));
            }
        }
        // hover tooltip for the middle cell (name + chance)
        if (!blockInput && !spinning && mx >= rx && mx < rx + REEL_W && my >= REEL_Y + CELL_H && my < REEL_Y + CELL_H * 2) {
            Symbol s = symbol(r.mid);
            if (s != null) {
                java.util.List<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
                lines.add(s.label());
                lines.add(net.minecraft.class_2561
                        .method_43470("\u00a77Chance: \u00a7e" + SlotsDraw.percent(chancePercent(s))));
                if (s.limited())
                    lines.add(net.minecraft.class_2561.method_43470(s.soldOut()
                            ? "\u00a78\u00a7lSOLD OUT"
                            : "\u00a76\u00a7lLIMITED EDITION \u00a77- " + s.remaining() + " of " + s.limit() + " left"));
                if (s.lore() != null)
                    lines.addAll(s.lore());
                hoverTooltip = lines;
            }
        }
    }

    private void renderPayline(class_332 g, long now) {
        // the line texture has a transparent margin; scale it so the bar spans the reels
        float span = REEL_STEP * (reels.length - 1) + REEL_W; // 328
        float h = 53.19149f;
        // Centres the bar on the middle cell's top edge at y 69, less 8.5 texture pixels scaled to
        // the drawn height.
        float y = REEL_Y + CELL_H - 8.5f * (h / 300f);
        // The 1720-px texture is stretched by 1720/1703 and moved left by 8 texture pixels, so its
        // margin falls outside and the bar covers the 328 span.
        float w = span * 1720f / 1703f;
        float x = REEL_X0 - 8f * (w / 1720f);
        // dimmed while spinning, pulsing right after the stop, solid when settled
        float a = spinning ? 0.55f : 1f;
        if (allStoppedAt > 0L && now - allStoppedAt < PULSE_MS)
            a = 0.75f + 0.25f * (float) Math.abs(Math.sin((double) now / 110.0));
        int tintColor = SlotsDraw.withAlpha(0xFFFFFFFF, a);
        TEX_PAYLINE.draw(g, x, y, w, h, tintColor);
        // arrows hug the panel's left/right edges
        float ah = 12.4f, aw = ah * 30f / 74f;
        float ay = REEL_Y + REEL_H / 2f - ah / 2f;
        TEX_ARROW_L.draw(g, 0.6f, ay, aw, ah, tintColor);
        TEX_ARROW_R.draw(g, DW - 0.6f - aw, ay, aw, ah, tintColor);
        if (!message.isEmpty())
            SlotsDraw.textCentered(g, this.field_22793, message, DW / 2f, 175f, 0.55f, WHITE,
                    false, true);
    }

    private void renderConsole(class_332 g, long now, float mx, float my, boolean blockInput) {
        TEX_SHADOW.draw9(g, -6, CONSOLE_Y + 4, DW + 12, CONSOLE_H + 8, 34, 12f, 0x4D000000);
        TEX_CONSOLE.draw(g, 0, CONSOLE_Y, DW, CONSOLE_H);

        // spins readout
        net.minecraft.class_2561 label = SlotsDraw.pixel("SPINS");
        net.minecraft.class_2561 count = SlotsDraw.pixel("x" + spins);
        SlotsDraw.text(g, this.field_22793, label, 11, 203, 0.8f, MUTED, false, false);
        float lw = SlotsDraw.width(this.field_22793, label, 0.8f);
        // Gold when spins remain, red at zero.
        SlotsDraw.text(g, this.field_22793, count, 11 + lw + 6, 200, 1.25f, spins > 0 ? GOLD : RED, false, true);

        // BUY SPIN
        boolean buyHover = !blockInput && inRect(mx, my, BUY_X, BUY_Y, BUY_W, BUY_H);
        float bs = buyHover ? 1.04f : 1f;
        // Grows about the button's centre. For 64 wide at 1.04 it becomes 66.56 wide and moves
        // 1.28 left.
        TEX_BUY.draw(g, BUY_X - BUY_W * (bs - 1f) / 2f, BUY_Y - BUY_H * (bs - 1f) / 2f, BUY_W * bs, BUY_H * bs,
                buyHover ? 0xFFFFFFFF : 0xE6FFFFFF);

        // SPIN button
        boolean enabled = canSpin();
        boolean spinHover = !blockInput && enabled && inRect(mx, my, SPIN_X, SPIN_Y, SPIN_W, SPIN_H);
        float ss = spinHover ? 1.035f : 1f;
        SlotsTex btn = enabled ? TEX_SPIN : TEX_SPIN_OFF;
        // An idle, ready button breathes by plus or minus 0.8%.
        if (enabled && !spinning)
            ss *= 1f + 0.008f * (float) Math.sin((double) now / 420.0);
        btn.draw(g, SPIN_X - SPIN_W * (ss - 1f) / 2f, SPIN_Y - SPIN_H * (ss - 1f) / 2f, SPIN_W * ss, SPIN_H * ss);
        if (spinning) {
            // glow sweeping across the button every 0.9s
            float p = (now % 900L) / 900f;
            float gx = SPIN_X + SPIN_W * p;
            TEX_GLOW.drawCentered(g, gx, SPIN_Y + SPIN_H / 2f, 34f, 34f, 0x33FFFFFF);
        }

        // VIEW REWARDS button
        boolean viewHover = !blockInput && inRect(mx, my, VIEW_X, VIEW_Y, VIEW_W, VIEW_H);
        float vs = viewHover ? 1.035f : 1f;
        float vx = VIEW_X - VIEW_W * (vs - 1f) / 2f, vy = VIEW_Y - VIEW_H * (vs - 1f) / 2f;
        TEX_SPIN_BLANK.draw(g, vx, vy, VIEW_W * vs, VIEW_H * vs);
        SlotsDraw.textCentered(g, this.field_22793, SlotsDraw.pixel("VIEW REWARDS"), vx + VIEW_W * vs / 2f,
                vy + VIEW_H * vs / 2f - 4.6f, 0.95f, GREEN_D, false, false);
    }

    private void renderCloseButton(class_332 g, float mx, float my, boolean blockInput) {
        boolean hover = !blockInput && inRect(mx, my, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S);
        if (hover)
            TEX_GLOW.drawCentered(g, CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f, 20f, 20f, 0x40FFFFFF);
        SlotsDraw.textCentered(g, this.field_22793, "X", CLOSE_X + CLOSE_S / 2f, CLOSE_Y + CLOSE_S / 2f - 3f, 0.62f,
                hover ? WHITE : MUTED, true, false);
    }

    // =========================================================================
    // Input
    // =========================================================================
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0)
            return super.method_25402(mouseX, mouseY, button);
        // Recomputes the mapping because the window may have resized since the last frame.
        layout();
        float mx = mouseDX(mouseX), my = mouseDY(mouseY);
        float shift = overlayShift();
        // Open overlays take every left click first, whether it hits them or not, so nothing
        // underneath reacts.
        if (popup.isOpen()) {
            if (popup.click(mx, my - shift)) {
                playSound(CobblemonSounds.PC_CLICK, 1.1f);
                popup.close(net.minecraft.class_156.method_658());
            }
            return true;
        }
        if (rewardsList.isOpen()) {
            if (rewardsList.click(mx, my - shift)) {
                playSound(CobblemonSounds.PC_CLICK, 0.95f);
                rewardsList.close(net.minecraft.class_156.method_658());
            }
            return true;
        }
        if (dropCard.isOpen()) {
            if (dropCard.click(mx, my, 68.8f, (dh() - 150.8f) / 2f)) {
                playSound(CobblemonSounds.PC_CLICK, 0.95f);
                dropCard.close(net.minecraft.class_156.method_658());
            } else
                playSound(CobblemonSounds.PC_CLICK, 1.05f); // inside-card clicks eat the input
            return true;
        }
        // luck-feed chip -> open the wins card on that entry
        for (Hit hit : tickerHits) {
            if (hit.has(mx, my)) {
                playSound(CobblemonSounds.PC_CLICK, 1.2f);
                dropCard.open(progress.wins(), hit.index(), net.minecraft.class_156.method_658());
                return true;
            }
        }
        // progression tiles
        for (Hit hit : progHits) {
            if (hit.has(mx, my)) {
                if (progression.click(hit.id(), progress, machineId))
                    playSound(CobblemonSounds.PC_CLICK, 1.0f);
                return true;
            }
        }
        // close button in panel coords, console buttons in console coords
        float panelY = topH(), consoleShift = panelY + progShift();
        float myPanel = my - panelY, myConsole = my - consoleShift;
        if (inRect(mx, myPanel, CLOSE_X, CLOSE_Y, CLOSE_S, CLOSE_S)) {
            playSound(CobblemonSounds.PC_CLICK, 1f);
            if (fromMenu) SpinsMenuClient.openMenu();
            else this.method_25419();
            return true;
        }
        if (inRect(mx, myConsole, SPIN_X, SPIN_Y, SPIN_W, SPIN_H)) {
            doSpin();
            return true;
        }
        if (inRect(mx, myConsole, VIEW_X, VIEW_Y, VIEW_W, VIEW_H)) {
            // While spinning or before the popup opens the click is still consumed, but the list
            // stays shut.
            if (!spinning && !popupQueued) {
                playSound(CobblemonSounds.PC_CLICK, 1.15f);
                rewardsList.open(symbols, winChance, this::stackOf, net.minecraft.class_156.method_658());
                return true;
            }
            return true;
        }
        if (inRect(mx, myConsole, BUY_X, BUY_Y, BUY_W, BUY_H)) {
            playSound(CobblemonSounds.PC_CLICK, 0.9f);
            try { net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(new com.ralverix.hubextend.spins.SpinBuyServer.BuyRequest()); } catch (Throwable ignored) {}
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double dx, double dy) {
        if (rewardsList.isOpen() && rewardsList.scrolled(dy))
            return true;
        if (dropCard.isOpen())
            return true; // eat scrolls while the card is open
        if (hasTracks()) {
            layout();
            float my = mouseDY(mouseY);
            // Only the top 58 units of the progression section scroll the tracks. Elsewhere the
            // scroll passes on.
            if (my >= progY() && my < progY() + 58f
                    && progression.scrolled(dy, progress, machineId))
                return true;
        }
        return super.method_25401(mouseX, mouseY, dx, dy);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (dropCard.isOpen()) {
            // GLFW key codes: 256 is Escape, 257 is Enter, 32 is Space.
            if (keyCode == 256 || keyCode == 257) {
                dropCard.close(net.minecraft.class_156.method_658());
                playSound(CobblemonSounds.PC_CLICK, 0.95f);
            }
            return true;
        }
        if (rewardsList.isOpen()) {
            if (keyCode == 256 || keyCode == 257) {
                rewardsList.close(net.minecraft.class_156.method_658());
                playSound(CobblemonSounds.PC_CLICK, 0.95f);
            }
            return true;
        }
        if (popup.isOpen()) {
            // The popup can't be dismissed by key until every card has been revealed.
            if (popup.allRevealed() && (keyCode == 32 || keyCode == 257 || keyCode == 256)) {
                popup.close(net.minecraft.class_156.method_658()); // space closes; reels stay idle
                playSound(CobblemonSounds.PC_CLICK, 1.1f);
            }
            return true;
        }
        // Escape returns to the menu only when idle. Otherwise it falls through to the default key
        // handling.
        if (keyCode == 256 && fromMenu && !spinning && !popupQueued) {
            SpinsMenuClient.openMenu();
            return true;
        }
        if (keyCode == 32) {
            // Key repeat would otherwise fire a spin on every repeat event. Releasing Space in
            // method_16803 (the key-release handler) re-arms it.
            if (!spaceHeld) {
                spaceHeld = true;
                doSpin();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 32)
            spaceHeld = false;
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        // Always false for this screen.
        return false;
    }

    private static boolean inRect(float mx, float my, float x, float y, float w, float h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // =========================================================================
    // Design hooks -- clicks by id routed through the same handlers a mouse
    // click uses.
    // =========================================================================
    /**
     * Which wins-card entry is open, as reported by the drop card.
     */
    public int cardIndex() {
        return dropCard.index();
    }

    /**
     * Same handlers a mouse click uses. Returns true when the click opened/routed
     * something.
     */
    public boolean clickDesign(String id) {
        long now = net.minecraft.class_156.method_658();
        if (id.startsWith("chip:")) {
            if (!hasFeed())
                return false;
            // Throws NumberFormatException when the text after "chip:" is not an integer.
            int n = Integer.parseInt(id.substring(5));
            dropCard.open(progress.wins(), n, now);
            return dropCard.isOpen();
        }
        if (id.equals("card:view"))
            return !dropCard.click(101.2f, 134.8f, 0f, 0f);
        if (id.equals("card:close")) {
            boolean close = dropCard.click(192.4f, 12f, 0f, 0f);
            if (close)
                dropCard.close(now);
            return close;
        }
        if (id.startsWith("prog:"))
            return hasTracks() && progression.click(id.substring(5), progress, machineId);
        return false;
    }

    private void playSound(net.minecraft.class_3414 event, float pitch) {
        try {
            // Any failure while playing a sound is swallowed so feedback can never break the
            // screen.
            net.minecraft.class_310.method_1551().method_1483().method_4873(net.minecraft.class_1109.method_4758(event, pitch));
        } catch (Throwable ignored) {
        }
    }

    /**
     * switches every slots texture, including the other slots panels', to
     * smooth filtering.
     */
    public static void smoothAllTextures() {
        for (SlotsTex t : ALL_TEX)
            t.smooth();
        SlotsRewardPopup.smoothAll();
        SlotsRewardsList.smoothAll();
        SlotsTicker.smoothAll();
        SlotsDropCard.smoothAll();
        SlotsProgression.smoothAll();
    }

    private void enableSmoothing() {
        // Runs once per screen instance. A newly opened screen applies smoothing again.
        if (smoothed)
            return;
        smoothed = true;
        smoothAllTextures();
    }
}
