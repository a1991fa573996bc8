/*
 * Draws a three-tab claims window: a terrain map of 17×17 chunks around the player, a list of the
 * player's own claims with member management, and a claim-block shop. It talks to the server with
 * request packets, and the answers come back through the public on…Received handlers, which only
 * update fields that later render calls read. Terrain is sampled from loaded chunks into one
 * texture that is rebuilt on init, refresh and pan, while per-chunk ownership is rebuilt from
 * ClaimMapStorage into chunkClaimMap for overlays, borders, tooltips and clicks. Selected chunks
 * are packed 64-bit keys; the claimPending and deletePending flags hold back new claim or delete
 * requests until their results arrive, and then the map is requested again. Rendering and click
 * handling each work out the same pixel layout from guiLeft, guiTop and the layout constants, so a
 * change to one must be matched in the other.
 */
package com.ralverix.hubextend.client.claims.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.customclaim.packet.BuyClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.BuyClaimBlocksResponsePacket;
import com.ralverix.customclaim.packet.ClaimBlockPriceRequestPacket;
import com.ralverix.customclaim.packet.ClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.ClaimChunkRequestPacket;
import com.ralverix.customclaim.packet.ClaimChunkResponsePacket;
import com.ralverix.customclaim.packet.ClaimMapRequestPacket;
import com.ralverix.customclaim.packet.ClaimMapResponsePacket;
import com.ralverix.customclaim.packet.ClaimMemberActionPacket;
import com.ralverix.customclaim.packet.ClaimMembersRequestPacket;
import com.ralverix.customclaim.packet.ClaimMembersResponsePacket;
import com.ralverix.customclaim.packet.DeleteClaimRequestPacket;
import com.ralverix.customclaim.packet.DeleteClaimResponsePacket;
import com.ralverix.customclaim.packet.MyClaimsRequestPacket;
import com.ralverix.hubextend.client.claims.storage.ClaimMapStorage;
import com.ralverix.hubextend.client.claims.storage.MyClaimsStorage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3612;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_638;

/**
 * All screen state lives in instance fields that are set by render calls, input handlers and the
 * server-response handlers. The only copies are the static layout constants, which render and
 * click code both rely on.
 */
@Environment(EnvType.CLIENT)
public class ClaimMapScreen extends class_437 {

    /**
     * Offsets of the view centre from the player's chunk, in whole chunks. The arrow keys change
     * them by one per press, and clampPan limits them. viewCenterChunkX/Z add them to the player
     * chunk, so every map lookup, the terrain sampling and the map request follow the pan.
     */
    private int viewOffsetChunkX = 0;
    private int viewOffsetChunkZ = 0;
    private static final int PAN_STEP = 1;
    /**
     * clampPan keeps each offset within -32..32, so the centre of the view never moves more than
     * 32 chunks from the chunk the player stood in when the screen was set up.
     */
    private static final int PAN_LIMIT = 32; // how far you can pan in chunks

    // ══════════════════════════════════════════════════════════════════════
    //  Layout
    // ══════════════════════════════════════════════════════════════════════
    private static final int GUI_W      = 460;
    /**
     * The window is a fixed 460×230 box centred on the screen. Its bands from the top are the 26
     * px header, the 20 px tab strip and the content, with the 28 px footer at the bottom. Content
     * code uses guiTop + HEAD_H + TAB_H (+ small gaps) as its top and guiTop + GUI_H - FOOT_H - 6
     * as its bottom.
     */
    private static final int GUI_H      = 230;
    private static final int HEAD_H     = 26;
    private static final int TAB_H      = 20;
    private static final int FOOT_H     = 28;

    // Terrain map — 17×17 chunks, 9px each = 153px total
    private static final int RADIUS_CHUNKS  = 8;  // 8 each side = 17 total
    /**
     * Must equal 2 × RADIUS_CHUNKS + 1. The sampling and overlay loops run dx and dz from -8 to 8,
     * which is exactly 17 cells, and MAP_PX is derived from this value.
     */
    private static final int GRID_SIDE      = 17;
    private static final int DRAW_PIXELS_PER_CHUNK = 9;
    /**
     * 17 × 9 = 153. The same number sizes the texture, the drawn map area and the hit test for map
     * clicks, so all three stay in step.
     */
    private static final int MAP_PX         = GRID_SIDE * DRAW_PIXELS_PER_CHUNK; // 153

    // Texture has the same pixel size as the drawn map, so it is drawn 1:1
    private static final int TEX_MAP_PX = MAP_PX;

    // ── Icons ─────────────────────────────────────────────────────────────
    private static final class_2960 CLAIM_BLOCKS_ICON = new class_2960("hubextend", "textures/gui/claim_blocks_icon.png");
    private static final class_2960 COMPASS_ICON      = new class_2960("hubextend", "textures/gui/compass_icon.png");
    private static final class_2960 MAP_TAB_ICON      = new class_2960("hubextend", "textures/gui/map_tab_icon.png");
    private static final class_2960 CLAIMS_TAB_ICON   = new class_2960("hubextend", "textures/gui/claims_tab_icon.png");
    private static final class_2960 BUY_TAB_ICON      = new class_2960("hubextend", "textures/gui/buy_tab_icon.png");
    private static final class_2960 CLAIM_PANEL_TEXTURE = new class_2960("hubextend", "textures/gui/claim_panel_navy.png");

    // ══════════════════════════════════════════════════════════════════════
    //  Palette
    // ══════════════════════════════════════════════════════════════════════
    private static final int COL_BG           = 0xFF050810;
    /**
     * Colours are written as 0xAARRGGBB. Only the terrain texture needs another byte order, which
     * toABGR provides.
     */
    private static final int COL_PANEL        = 0xFF0A1424;
    private static final int COL_PANEL_2      = 0xFF0E1B30;
    private static final int COL_PANEL_3      = 0xFF080F1B;
    private static final int COL_BORDER       = 0xFF1A2E48;
    private static final int COL_BORDER_SOFT  = 0xFF0F1A2A;
    private static final int COL_BORDER_GLOW  = 0xFF2A4E78;
    private static final int COL_CYAN         = 0xFF4DD9FF;
    private static final int COL_CYAN_HI      = 0xFF8AE6FF;
    private static final int COL_CYAN_DIM     = 0xFF2A6E96;
    private static final int COL_WHITE        = 0xFFEAF7FF;
    private static final int COL_GOLD         = 0xFFFFD84D;
    private static final int COL_GOLD_DIM     = 0xFF8B6610;
    private static final int COL_DANGER       = 0xFFFF6677;
    private static final int COL_GREEN        = 0xFF44FF88;
    private static final int COL_GREEN_DIM    = 0xFF22AA44;
    private static final int COL_RED          = 0xFFFF4444;
    private static final int COL_RED_DIM      = 0xFFCC3333;
    private static final int COL_TEXT_DIM     = 0xFF58708A;
    private static final int COL_TEXT_MID     = 0xFF8FA6BD;
    private static final int COL_TAB_ACTIVE   = 0xFF0F2843;
    private static final int COL_TAB_IDLE     = 0xFF070C16;
    private static final int COL_WARN         = 0xFFFFAA00;

    // Chunk overlay colors
    private static final int COL_CLAIM_BASIC_OV = 0x55_22AA44;
    /**
     * Overlay fills use alpha 0x55 so the terrain stays visible under them. Each overlay has an
     * opaque border of the same hue, and claimOverlayColor and claimBorderCol pick both from the
     * claim's type string.
     */
    private static final int COL_CLAIM_TOWN_OV  = 0x55_CC8800;
    private static final int COL_CLAIM_ADMIN_OV = 0x55_CC3333;
    private static final int COL_CLAIM_BORDER_C = 0xFF22AA44;
    private static final int COL_CLAIM_B_TOWN   = 0xFFCC8800;
    private static final int COL_CLAIM_B_ADM    = 0xFFCC3333;
    private static final int COL_SELECTED_OV   = 0x55_4DD9FF;
    private static final int COL_SELECTED_BORDER = 0xFF4DD9FF;

    // ── Result overlays ───────────────────────────────────────────────────
    private static final int COL_RESULT_OK      = 0x88_00FF66;
    /**
     * Result fills use alpha 0x88 and are drawn after the claim and selection fills, so the
     * server's per-chunk answer stays visible on top of both.
     */
    private static final int COL_RESULT_OVERLAP  = 0x88_FF3333;
    private static final int COL_RESULT_YOURS    = 0x88_4DD9FF;
    private static final int COL_RESULT_MAX      = 0x88_FF9900;

    /**
     * -1 means no balance answer has arrived yet. The header card and the shop's balance show
     * "..." in that case, and the low-balance warning needs remaining >= 0.
     */
    private int claimBlocksRemaining = -1;
    private int claimBlocksTotal     = -1;
    /**
     * Owned by this screen. It is closed and replaced each time the setup method runs and closed
     * again on close. terrainTextureId is the id it was registered under and is what the map draw
     * call reads.
     */
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;

    // ══════════════════════════════════════════════════════════════════════
    //  State
    // ══════════════════════════════════════════════════════════════════════
    @Environment(EnvType.CLIENT)
    private enum Tab { MAP, MY_CLAIMS, BUY_BLOCKS }

    /**
     * A callback that each row of the controls panel uses to draw its own icon at the row's
     * computed icon position.
     */
    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    private interface IconDrawer { void draw(int ix, int iy); }

    /**
     * The active tab picks the body that the render method draws and the click branches that
     * apply. The member panel overrides the body on both list tabs.
     */
    private Tab activeTab = Tab.MAP;

    /**
     * While true, the response dialog is drawn over everything, and the click handler swallows
     * every click until its X or OK button is hit.
     */
    private boolean buyResponseOpen = false;
    private boolean buyResponseSuccess = false;
    private String buyResponseMessage = "";

    /**
     * Top-left corners of the window and of the map grid, set by the setup method. All layout in
     * render and click code is relative to these.
     */
    private int guiLeft, guiTop;
    private int mapLeft, mapTop;

    /**
     * loading drives the "LOADING CLAIMS" overlay. sendMapRequest sets it and onDataReceived
     * clears it. myClaimsLoad plays the same role for the My Claims list.
     */
    private boolean loading = true;
    private boolean dataReady = false;
    private boolean myClaimsLoad = false;
    /**
     * Counts render calls. It drives caret blinking, the loading dots, the player-marker pulse and
     * the timeout that hides member feedback.
     */
    private int loadingTick = 0;

    // Claim/delete state
    private boolean claimPending  = false;
    /**
     * Each pending flag blocks both claim and delete requests and is cleared only by its result
     * handler. If no answer ever comes, the buttons stay disabled until the screen is reopened.
     */
    private boolean deletePending = false;
    /**
     * Starts true, so the first map render builds chunkClaimMap from whatever ClaimMapStorage
     * already holds, before any new answer arrives.
     */
    private boolean claimsDirty = true;

    // Claims
    private final Map<Long, ClaimMapResponsePacket.ClaimEntry> chunkClaimMap = new HashMap<>();
    /**
     * Keys come from chunkKey. The insertion order of the linked set is the order in which chunks
     * go into the claim and delete packets.
     */
    private final Set<Long> selectedChunks = new LinkedHashSet<>();
    /**
     * Holds the last claim or delete answer per chunk key. It is cleared when a new request goes
     * out, on right-click and when new results replace it.
     */
    private final Map<Long, ClaimChunkResponsePacket.ResultType> claimResults = new HashMap<>();
    /**
     * True when claimResults came from a delete. The tooltip then labels ALREADY_YOURS as "No
     * claim", because delete answers are mapped onto the claim result enum.
     */
    private boolean resultsFromDelete = false;

    private int claimBlockPrice  = 100;  // default until server responds
    private int buyClaimBlocksAmount = 0;
    private boolean buyConfirmOpen = false;

    // My claims
    private int myClaimsScroll = 0;
    /**
     * Row pitch of the My Claims list. Each row is drawn 3 px shorter (23 px), which leaves a gap,
     * and the click handler uses the same 26/23 values.
     */
    private static final int MY_CLAIMS_ROW_H = 26;

    // Member management
    private ClaimMapResponsePacket.ClaimEntry memberPanelClaim = null;
    /**
     * Set when a map click hits a claim the player may manage but that is not yet found in
     * MyClaimsStorage. onMyClaimsReceived retries the lookup with the stored chunk and then clears
     * this field.
     */
    private ClaimMapResponsePacket.ClaimEntry pendingMapMemberClaim = null;
    private int pendingMapMemberChunkX = 0;
    private int pendingMapMemberChunkZ = 0;
    /**
     * Replaced with a new list by onMembersReceived and cleared whenever the panel opens, closes
     * or refetches. Render and click code both walk it in the same order.
     */
    private List<ClaimMembersResponsePacket.MemberEntry> memberList = new ArrayList<>();
    private boolean membersLoading  = false;
    private String memberFeedback   = null;
    private int memberFeedbackColor = COL_CYAN;
    /**
     * The loadingTick value when the feedback was set. The render method drops the message once
     * more than 80 ticks have passed since then.
     */
    private int memberFeedbackTick  = 0;
    private String addMemberInput   = "";
    /**
     * The trust level sent with add actions. The trust button cycles it with cycleTrust in the
     * order ACCESSOR → CONTAINER → BUILDER → MANAGER → ACCESSOR.
     */
    private ClaimMembersResponsePacket.TrustLevel addMemberTrust = ClaimMembersResponsePacket.TrustLevel.ACCESSOR;
    private boolean addMemberFocused = false;

    // Hover
    private int hovChunkX = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE in both fields means no map cell is under the cursor. renderTerrainMap
     * resets them every frame and renderHoverTooltip checks X for the sentinel.
     */
    private int hovChunkZ = Integer.MIN_VALUE;

    // Player position (chunk coords)
    private int playerChunkX;
    /**
     * Read once from the player in the setup method and not updated while the screen is open. The
     * view centre and the player marker both derive from these values.
     */
    private int playerChunkZ;

    /**
     * While focused, typed digits collect in buyAmountInput, and buyClaimBlocksAmount changes only
     * when commitBuyAmountInput runs.
     */
    private boolean buyAmountFocused = false;
    private String buyAmountInput = ""; // text while typing

    public ClaimMapScreen() {
        super(class_2561.method_43470("Claim Map"));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Init
    // ══════════════════════════════════════════════════════════════════════
    @Override
    protected void method_25426() {
        // The setup method uses the client field for the player, the texture manager and the
        // level, so it must be set before this runs.
        assert this.field_22787 != null;
        // Centres the fixed-size window. For example, a 854×480 scaled screen gives guiLeft =
        // (854-460)/2 = 197 and guiTop = (480-230)/2 = 125.
        guiLeft = (field_22789 - GUI_W) / 2;
        guiTop  = (field_22790 - GUI_H) / 2;
        // The map starts 153 px in, which leaves the left column for the controls panel. Its right
        // edge is guiLeft + 306, and the claim manager panel starts after that.
        mapLeft = guiLeft + 153;
        // guiTop + 26 + 20 + 6 = guiTop + 52, just below the tab strip and its underline.
        mapTop  = guiTop + HEAD_H + TAB_H + 6;

        // When the player is null, playerChunkX/Z keep their previous values, which are 0 on a
        // first setup.
        class_1657 p = this.field_22787.field_1724;
        if (p != null) {
            playerChunkX = p.method_31476().field_9181;
            playerChunkZ = p.method_31476().field_9180;
        }

        // Create terrain texture matching the map size
        if (terrainTexture != null) terrainTexture.close();
        // Any texture from an earlier setup call was closed on the line above, so running setup
        // again does not leave old textures open. The new one has the same pixel size as the drawn
        // map.
        terrainTexture = new class_1043(TEX_MAP_PX, TEX_MAP_PX, true);
        // Registers under a fixed name and keeps the returned id. renderTerrainMap draws with this
        // id, so the registration must come before the first render.
        terrainTextureId = this.field_22787.method_1531().method_4617(
                "customclaim_terrain", terrainTexture);
        // Must run after the texture exists and is registered, because buildTerrainTexture writes
        // into its image and uploads it.
        buildTerrainTexture();

        // Sends four independent requests. Their answers arrive through onDataReceived,
        // onMyClaimsReceived, onClaimBlocksReceived and onClaimBlockPriceReceived, in any order.
        sendMapRequest();
        sendMyClaimsRequest();
        sendClaimBlocksRequest();
        this.sendClaimBlockPriceRequest();
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Claim block price
    // ══════════════════════════════════════════════════════════════════════
    private void sendClaimBlockPriceRequest() {
        ClientPlayNetworking.send(new ClaimBlockPriceRequestPacket());
    }

    public void onClaimBlockPriceReceived(int price) {
        // Negative prices are stored as 0, so the shop totals never go negative because of the
        // price.
        this.claimBlockPrice = Math.max(0, price);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Claim block balance
    // ══════════════════════════════════════════════════════════════════════
    private void sendClaimBlocksRequest() {
        ClientPlayNetworking.send(new ClaimBlocksRequestPacket());
    }


    public void onClaimBlocksReceived(int remaining, int total) {
        // Stored as received. The header shows "remaining / total" once remaining is no longer
        // negative.
        this.claimBlocksRemaining = remaining;
        this.claimBlocksTotal     = total;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Build terrain texture from real blocks
    //  Called on open, refresh and when panning
    // ══════════════════════════════════════════════════════════════════════
    private void buildTerrainTexture() {
        assert this.field_22787 != null;
        class_638 level = this.field_22787.field_1687;
        // If the level or the image is missing, the texture keeps whatever it held before, and
        // nothing is uploaded.
        class_1011 img = terrainTexture.method_4525();
        if (level == null || img == null) {
            return;
        }

        // Uses the panned centre, so each pan samples a new 17×17 window of chunks.
        int centerCX = viewCenterChunkX();
        int centerCZ = viewCenterChunkZ();

        for (int dz = -RADIUS_CHUNKS; dz <= RADIUS_CHUNKS; dz++) {
            for (int dx = -RADIUS_CHUNKS; dx <= RADIUS_CHUNKS; dx++) {
                int cx = centerCX + dx;
                int cz = centerCZ + dz;

                // Top-left pixel of the chunk's 9×9 block in the image. For example, dx = -8 gives
                // 0 and dx = 8 gives 8 × 9... that is (8+8) × 9 = 144, so the image covers pixels
                // 0..152.
                int imgX0 = (dx + RADIUS_CHUNKS) * DRAW_PIXELS_PER_CHUNK;
                int imgZ0 = (dz + RADIUS_CHUNKS) * DRAW_PIXELS_PER_CHUNK;

                // A chunk that the client has not loaded comes back as null and is painted as a
                // flat dark square, not sampled.
                class_2818 chunk = level.method_2935().method_21730(cx, cz);

                if (chunk == null) {
                    // Unloaded — fill with dark
                    for (int lz = 0; lz < DRAW_PIXELS_PER_CHUNK; lz++)
                        for (int lx = 0; lx < DRAW_PIXELS_PER_CHUNK; lx++)
                            img.method_4305(imgX0 + lx, imgZ0 + lz, toABGR(0xFF0A0F18));
                    continue;
                }

                // Sample at 9×9 resolution per chunk
                for (int lz = 0; lz < DRAW_PIXELS_PER_CHUNK; lz++) {
                    for (int lx = 0; lx < DRAW_PIXELS_PER_CHUNK; lx++) {
                        // Map the pixel back to a block inside the 16×16 chunk
                        int localX = (lx * 16) / DRAW_PIXELS_PER_CHUNK;
                        int localZ = (lz * 16) / DRAW_PIXELS_PER_CHUNK;
                        // Converts back to world coordinates for the block lookup, because
                        // sampleTopBlock reads the level as well as the chunk.
                        int argb = sampleTopBlock(level, chunk,
                                cx * 16 + localX, cz * 16 + localZ);
                        img.method_4305(imgX0 + lx, imgZ0 + lz, toABGR(argb));
                    }
                }
            }
        }

        // A single upload after all 153×153 pixels are written, so the texture is not updated
        // partway through.
        terrainTexture.method_4524(); // upload to GPU
    }

    // NativeImage uses ABGR format, convert our ARGB
    private static int toABGR(int argb) {
        // Swaps the red and blue bytes and keeps alpha and green. For example, 0xFF112233 becomes
        // 0xFF332211.
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >>  8) & 0xFF;
        int b =  argb        & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Sample top non-air block in a chunk column at given world XZ
    // ══════════════════════════════════════════════════════════════════════
    private int sampleTopBlock(class_638 level, class_2818 chunk, int worldX, int worldZ) {
        // Use the surface heightmap
        int localX = worldX & 0xF;
        // The & 0xF mask gives the column inside the chunk, and negative coordinates work too:
        // worldZ = -1 gives 15 and worldZ = -16 gives 0.
        int localZ = worldZ & 0xF;
        // Starts from the chunk's heightmap value at that column, not from a scan of the whole
        // column.
        int surfaceY = chunk.method_12005(
                class_2902.class_2903.field_13202, localX, localZ) ;

        class_2338 pos = new class_2338(worldX, surfaceY, worldZ);

        class_2680 state = level.method_8320(pos);

        // Water: use biome water color
        if (state.method_26204() == class_2246.field_10382
                || state.method_26227().method_39360(class_3612.field_15910)) {
            return getWaterColor(level, pos);
        }

        // Walk down past air to find a real block
        while (surfaceY > level.method_31607()
                && state.method_26215()) {
            pos = new class_2338(worldX, --surfaceY, worldZ);
            state = level.method_8320(pos);
        }

        // Get block color and adjust with shading from neighbor height
        int base = getBlockMapColor(state, level, pos);
        // Shading compares this column's height with the column one block toward -Z. At localZ 0
        // that column lies in the neighbouring chunk, so the chunk is looked up again with (worldZ
        // - 1) >> 4.
        class_2818 northChunk = localZ == 0
                ? level.method_2935().method_21730(worldX >> 4, (worldZ - 1) >> 4) : chunk;
        // If the neighbouring chunk is not loaded, the column's own height is used, so the shade
        // stays at 1.0. (worldZ - 1) & 0xF is 15 at the chunk edge and localZ - 1 otherwise.
        int northY = northChunk == null ? surfaceY : northChunk.method_12005(
                class_2902.class_2903.field_13202,
                localX, Math.max(0, (worldZ - 1) & 0xF));
        // The higher column is brightened by 1.2, the lower one darkened by 0.8, and equal heights
        // are left alone. For example, a grey of 0x70 (112) brightened gives 134 (0x86).
        float shade = surfaceY > northY ? 1.20f : surfaceY < northY ? 0.80f : 1.0f;
        return applyShade(base, shade);
    }

    /**
     * Tries a fixed sequence of equality checks, and the first match returns. Biome-tinted and ore
     * groups go to their helpers, and any block with no match gets the neutral grey at the end.
     */
    private int getBlockMapColor(class_2680 state, class_638 level, class_2338 pos) {
        // We map well-known blocks to hardcoded colors
        class_2248 b = state.method_26204();

        if (b == class_2246.field_10382
                || b == class_2246.field_10422) return getWaterColor(level, pos);
        if (b == class_2246.field_10164) return 0xFFFF6600;
        if (b == class_2246.field_10477
                || b == class_2246.field_10491) return 0xFFEEEEEE;

        if (b == class_2246.field_10295
                || b == class_2246.field_10225
                || b == class_2246.field_10384) return 0xFF8AB4E8;
        if (b == class_2246.field_10102
                || b == class_2246.field_9979) return 0xFFD9C080;
        if (b == class_2246.field_10534
                || b == class_2246.field_10344) return 0xFFC06030;
        if (b == class_2246.field_10255) return 0xFF888888;
        if (b == class_2246.field_10340
                || b == class_2246.field_10445
                || b == class_2246.field_10056) return 0xFF707070;
        if (b == class_2246.field_10474) return 0xFFA06848;
        if (b == class_2246.field_10508) return 0xFFBBBBBB;
        if (b == class_2246.field_10115) return 0xFF888070;
        if (b == class_2246.field_28888
                || b == class_2246.field_29031) return 0xFF404050;
        if (b == class_2246.field_10540) return 0xFF1A0F2E;
        if (b == class_2246.field_9987) return 0xFF303030;
        if (b == class_2246.field_10515) return 0xFF7A2020;
        if (b == class_2246.field_10114
                || b == class_2246.field_22090) return 0xFF503828;
        if (b == class_2246.field_10266) return 0xFF3C1515;
        if (b == class_2246.field_22091) return 0xFF3C3840;
        if (b == class_2246.field_10471) return 0xFFD8D070;

        // Biome-tinted blocks
        if (isGrassLike(b)) return getGrassColor(level, pos);
        if (isFoliage(b)) return getFoliageColor(level, pos);

        if (b == class_2246.field_10431
                || b == class_2246.field_10511
                || b == class_2246.field_10306
                || b == class_2246.field_10533
                || b == class_2246.field_10010
                || b == class_2246.field_10037
                || b == class_2246.field_37545
                || b == class_2246.field_42729) return 0xFF5C3C20;

        if (b == class_2246.field_10503
                || b == class_2246.field_10539) return 0xFF3A7A20;
        if (b == class_2246.field_9988) return 0xFF2A5018;
        if (b == class_2246.field_10335
                || b == class_2246.field_10098) return 0xFF3A8020;
        if (b == class_2246.field_10035) return 0xFF204010;
        if (b == class_2246.field_42731) return 0xFFE8A0B0;
        if (b == class_2246.field_37551
                || b == class_2246.field_10029) return 0xFF2A6018;
        if (b == class_2246.field_10402) return 0xFF806878;
        if (b == class_2246.field_10520) return 0xFF5C3818;
        if (b == class_2246.field_10566
                || b == class_2246.field_10253
                || b == class_2246.field_10194
                || b == class_2246.field_28685) return 0xFF7B5230;

        if (b == class_2246.field_10460) return 0xFF9898A8;
        if (b == class_2246.field_10415) return 0xFF8E5832;
        if (b == class_2246.field_10171) return 0xFFFFCC66;
        if (b == class_2246.field_10174) return 0xFFCCE8E8;
        if (b == class_2246.field_22122) return 0xFFF8A040;
        if (b == class_2246.field_22423) return 0xFF4B1A6B;

        // isOre and getOreColor list the same blocks. A block added to one must be added to the
        // other, or it will fall to getOreColor's grey.
        if (isOre(b)) return getOreColor(b);

        if (b == class_2246.field_10446
                || b == class_2246.field_10107) return 0xFFEEEEEE;

        return 0xFF8A8A8A;
    }

    /**
     * & binds tighter than |, so the biome colour is masked to RGB first and then made opaque. Any
     * exception gives the fixed blue fallback.
     */
    private int getWaterColor(class_638 level, class_2338 pos) {
        try {
            return 0xFF000000 | level.method_23753(pos).comp_349()
                    .method_8687() & 0xFFFFFF;
        } catch (Exception e) { return 0xFF3D7FCC; }
    }

    /**
     * The grass lookup also takes the block's x and z, which are passed from the sampled position.
     */
    private int getGrassColor(class_638 level, class_2338 pos) {
        try {
            return 0xFF000000 | level.method_23753(pos).comp_349()
                    .method_8711(pos.method_10263(), pos.method_10260()) & 0xFFFFFF;
        } catch (Exception e) { return 0xFF5B8A2C; }
    }

    private int getFoliageColor(class_638 level, class_2338 pos) {
        try {
            return 0xFF000000 | level.method_23753(pos).comp_349()
                    .method_8698() & 0xFFFFFF;
        } catch (Exception e) { return 0xFF3A7020; }
    }

    /**
     * Blocks that getBlockMapColor colours with the biome's grass colour.
     */
    private boolean isGrassLike(class_2248 b) {
        return b == class_2246.field_10219 || b == class_2246.field_10214
                || b == class_2246.field_10479 || b == class_2246.field_10112
                || b == class_2246.field_10313;
    }

    private boolean isFoliage(class_2248 b) {
        return b == class_2246.field_10597 || b == class_2246.field_10588;
    }

    /**
     * 16 ore blocks. getOreColor pairs them two per colour, eight pairs in all.
     */
    private boolean isOre(class_2248 b) {
        return b == class_2246.field_10418 || b == class_2246.field_10212
                || b == class_2246.field_10571 || b == class_2246.field_10442
                || b == class_2246.field_10013 || b == class_2246.field_10090
                || b == class_2246.field_10080 || b == class_2246.field_27120
                || b == class_2246.field_29219 || b == class_2246.field_29027
                || b == class_2246.field_29026 || b == class_2246.field_29029
                || b == class_2246.field_29220 || b == class_2246.field_29028
                || b == class_2246.field_29030 || b == class_2246.field_29221;
    }

    /**
     * Returns one colour per pair. The final grey is reached only if it is called with a block
     * outside the isOre list.
     */
    private int getOreColor(class_2248 b) {
        if (b == class_2246.field_10418
                || b == class_2246.field_29219) return 0xFF404040;
        if (b == class_2246.field_10212
                || b == class_2246.field_29027) return 0xFFCCA882;
        if (b == class_2246.field_10571
                || b == class_2246.field_29026) return 0xFFFFDD44;
        if (b == class_2246.field_10442
                || b == class_2246.field_29029) return 0xFF44DDCC;
        if (b == class_2246.field_10013
                || b == class_2246.field_29220) return 0xFF44CC44;
        if (b == class_2246.field_10090
                || b == class_2246.field_29028) return 0xFF2244AA;
        if (b == class_2246.field_10080
                || b == class_2246.field_29030) return 0xFFCC2222;
        if (b == class_2246.field_27120
                || b == class_2246.field_29221) return 0xFFCC7744;
        return 0xFF808080;
    }

    /**
     * Multiplies each RGB byte by s and caps it at 255. Alpha is always forced to 0xFF, whatever
     * the input alpha was.
     */
    private int applyShade(int argb, float s) {
        return 0xFF000000
                | (Math.min(255, (int)(((argb >> 16) & 0xFF) * s)) << 16)
                | (Math.min(255, (int)(((argb >>  8) & 0xFF) * s)) <<  8)
                | Math.min(255, (int)((argb & 0xFF) * s));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Claim logic
    // ══════════════════════════════════════════════════════════════════════

    private boolean isRectangular(Set<Long> keys) {
        // An empty set counts as rectangular. Callers still check for emptiness separately before
        // sending anything.
        if (keys.isEmpty()) return true;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (long k : keys) {
            // Unpacks a chunkKey. The high 32 bits are cx, and casting the low 32 bits to int
            // brings back negative cz; for example, the low word 0xFFFFFFFF becomes -1.
            int cx = (int)(k >> 32), cz = (int)(k & 0xFFFFFFFFL);
            if (cx < minX) minX = cx; if (cx > maxX) maxX = cx;
            if (cz < minZ) minZ = cz; if (cz > maxZ) maxZ = cz;
        }
        // Compares the count with the area of the bounding box. For example, {(0,0), (1,0), (0,1)}
        // has a 2×2 box of area 4 but only 3 keys, so it is rejected.
        if (keys.size() != (maxX - minX + 1) * (maxZ - minZ + 1)) return false;
        // Then checks that every cell of the bounding box is in the set, which returns true only
        // for a filled rectangle.
        for (int cx = minX; cx <= maxX; cx++)
            for (int cz = minZ; cz <= maxZ; cz++)
                if (!keys.contains(chunkKey(cx, cz))) return false;
        return true;
    }

    /**
     * Clears chunkClaimMap at once, so claim overlays vanish until onDataReceived rebuilds them.
     * The requested radius is 10, one wider than the 9 that buildChunkClaimMap keeps.
     */
    private void sendMapRequest() {
        loading   = true;
        dataReady = false;
        chunkClaimMap.clear();

        ClientPlayNetworking.send(new ClaimMapRequestPacket(
                viewCenterChunkX(),
                viewCenterChunkZ(),
                RADIUS_CHUNKS + 2
        ));
    }

    private void sendMyClaimsRequest() {
        // The flag makes the My Claims tab show "Loading claims..." until onMyClaimsReceived
        // clears it.
        myClaimsLoad = true;
        ClientPlayNetworking.send(new MyClaimsRequestPacket());
    }

    private void sendClaimRequest() {
        // claimPending blocks a second request until onClaimResults arrives, and deletePending
        // until the delete's answer. Earlier result overlays are dropped when a request goes out.
        if (selectedChunks.isEmpty() || claimPending || deletePending) return;
        // A non-rectangular selection is dropped silently here. The footer button is already
        // disabled in that case, and the click handler returns early.
        if (!isRectangular(selectedChunks)) return;
        claimPending = true;
        claimResults.clear();
        // Sends every selected chunk in insertion order, decoded from its key into a chunk
        // position.
        ClientPlayNetworking.send(new ClaimChunkRequestPacket(
                selectedChunks.stream()
                        .map(k -> new ClaimChunkRequestPacket.ChunkPos((int)(k >> 32), (int)(k & 0xFFFFFFFFL)))
                        .toList()));
    }

    /**
     * Delete has no rectangle rule. It needs only a non-empty selection and no claim or delete in
     * flight.
     */
    private void sendDeleteRequest() {
        if (selectedChunks.isEmpty() || deletePending || claimPending) return;
        deletePending = true;
        claimResults.clear();
        ClientPlayNetworking.send(new DeleteClaimRequestPacket(
                selectedChunks.stream()
                        .map(k -> new DeleteClaimRequestPacket.ChunkPos((int)(k >> 32), (int)(k & 0xFFFFFFFFL)))
                        .toList()));
        // The selection is cleared right after sending. A claim request, by contrast, keeps the
        // selection until onClaimResults arrives.
        selectedChunks.clear();
    }

    /**
     * Empties the list and clears the feedback before sending, so the panels show their loading
     * state until onMembersReceived arrives.
     */
    private void sendMembersRequest(UUID claimId) {
        membersLoading = true;
        memberList.clear();
        memberFeedback = null;
        ClientPlayNetworking.send(new ClaimMembersRequestPacket(claimId));
    }

    /**
     * Does nothing when no member panel is open, because the packet needs the panel claim's id.
     */
    private void sendMemberAction(ClaimMemberActionPacket.Action action,
                                  String targetName,
                                  ClaimMembersResponsePacket.TrustLevel trust) {
        if (memberPanelClaim == null) return;
        ClientPlayNetworking.send(new ClaimMemberActionPacket(
                memberPanelClaim.claimId(), action, targetName, trust));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Public response handlers
    // ══════════════════════════════════════════════════════════════════════

    public void onDataReceived() {
        // Rebuilds from ClaimMapStorage, so the storage must already hold the new answer before
        // this handler runs. Clearing claimsDirty then stops renderTerrainMap from rebuilding it
        // again.
        buildChunkClaimMap();
        claimsDirty = false;
        loading     = false;
        dataReady   = true;
    }

    /**
     * Besides ending the list's loading state, this finishes a member-panel open that a map click
     * left pending.
     */
    public void onMyClaimsReceived() {
        myClaimsLoad = false;

        // Retries the lookup with the claim and chunk stored at click time, now that
        // MyClaimsStorage holds fresh data.
        if (pendingMapMemberClaim != null) {
            ClaimMapResponsePacket.ClaimEntry memberClaim =
                    findMyClaimEntryForMapClick(
                            pendingMapMemberClaim,
                            pendingMapMemberChunkX,
                            pendingMapMemberChunkZ
                    );

            if (memberClaim != null) {
                pendingMapMemberClaim = null;

                memberPanelClaim = memberClaim;
                memberList.clear();
                membersLoading = true;
                memberFeedback = null;

                // sendMembersRequest sets the same loading and feedback fields again and sends the
                // request for the matching My Claims entry's id.
                sendMembersRequest(memberClaim.claimId());
            } else {
                // Leaves memberPanelClaim set to the map's entry, so the panel stays open and
                // shows the error message for 80 ticks.
                pendingMapMemberClaim = null;
                membersLoading = false;
                memberFeedback = "§cClaim not found in My Claims.";
                memberFeedbackColor = 0xFFFF5566;
                memberFeedbackTick = loadingTick;
            }
        }
    }

    /**
     * Clears the pending flag first, so the buttons are enabled again. It then stores one result
     * per chunk and asks for a fresh map so new claims show up.
     */
    public void onClaimResults(List<ClaimChunkResponsePacket.ChunkResult> results) {
        claimPending = false;
        claimResults.clear();
        resultsFromDelete = false;
        for (ClaimChunkResponsePacket.ChunkResult r : results)
            claimResults.put(chunkKey(r.chunkX(), r.chunkZ()), r.result());
        // The selection is cleared even when some chunks failed. The result overlays still show
        // which chunks did not succeed.
        selectedChunks.clear();
        sendMapRequest();
    }

    /**
     * The same flow as onClaimResults, for delete answers.
     */
    public void onDeleteResults(List<DeleteClaimResponsePacket.ChunkDeleteResult> results) {
        deletePending = false;
        claimResults.clear();
        resultsFromDelete = true;
        for (DeleteClaimResponsePacket.ChunkDeleteResult r : results) {
            // Delete outcomes are stored as claim result values so the same overlay colours and
            // tooltip code can show them: deleted → SUCCESS, not yours → OVERLAPPING, no claim →
            // ALREADY_YOURS, any other → MAX_EXCEEDED.
            ClaimChunkResponsePacket.ResultType m = switch (r.result()) {
                case DELETED        -> ClaimChunkResponsePacket.ResultType.SUCCESS;
                case NOT_YOUR_CLAIM -> ClaimChunkResponsePacket.ResultType.OVERLAPPING;
                case NO_CLAIM       -> ClaimChunkResponsePacket.ResultType.ALREADY_YOURS;
                default             -> ClaimChunkResponsePacket.ResultType.MAX_EXCEEDED;
            };
            claimResults.put(chunkKey(r.chunkX(), r.chunkZ()), m);
        }
        sendMapRequest(); // refresh claims after deletion
    }

    public void onMembersReceived(List<ClaimMembersResponsePacket.MemberEntry> members) {
        // Copies into a new list, so later clear() calls affect only this copy.
        membersLoading = false;
        memberList = new ArrayList<>(members);
    }

    public void onMemberActionResponse(boolean success, String message) {
        // Success refetches the member list; failure keeps the current list. The message is set
        // after the refetch, which clears it.
        if (success && memberPanelClaim != null)
            sendMembersRequest(memberPanelClaim.claimId());
        memberFeedback      = message;
        memberFeedbackColor = success ? COL_GREEN : 0xFFFF5566;
        memberFeedbackTick  = loadingTick;
    }

    // ── Build chunk claim map for fast hover/overlay lookups ─────────────
    private void buildChunkClaimMap() {
        // Keeps a 19×19 window (radius 9) around the view centre. The extra ring lets the border
        // code check the neighbours of edge cells.
        chunkClaimMap.clear();
        int cx0 = viewCenterChunkX();
        int cz0 = viewCenterChunkZ();
        int minCX = cx0 - RADIUS_CHUNKS - 1, maxCX = cx0 + RADIUS_CHUNKS + 1;
        int minCZ = cz0 - RADIUS_CHUNKS - 1, maxCZ = cz0 + RADIUS_CHUNKS + 1;
        for (ClaimMapResponsePacket.ClaimEntry e : ClaimMapStorage.get()) {
            // Converts block corners to chunk coordinates with floorDiv, so negative values round
            // down. For example, x1 = -20 gives chunk -2, and x2 = 31 gives chunk 1.
            int cx1 = Math.floorDiv(e.x1(), 16), cz1 = Math.floorDiv(e.z1(), 16);
            int cx2 = Math.floorDiv(e.x2(), 16), cz2 = Math.floorDiv(e.z2(), 16);
            // Clips the claim's chunk range to the window. Because putIfAbsent is used, the first
            // storage entry that covers a chunk wins when claims overlap.
            for (int cx = Math.max(cx1, minCX); cx <= Math.min(cx2, maxCX); cx++)
                for (int cz = Math.max(cz1, minCZ); cz <= Math.min(cz2, maxCZ); cz++)
                    chunkClaimMap.putIfAbsent(chunkKey(cx, cz), e);
        }
    }

    private void sendBuyClaimBlocksRequest() {
        // A zero or negative amount sends nothing.
        if (buyClaimBlocksAmount <= 0) return;
        ClientPlayNetworking.send(new BuyClaimBlocksRequestPacket(buyClaimBlocksAmount));
    }

    /**
     * Opens the result dialog for both outcomes. Only a success updates the balance and resets the
     * amount.
     */
    public void onBuyClaimBlocksResponse(BuyClaimBlocksResponsePacket p) {
        buyResponseOpen    = true;
        buyResponseSuccess = p.success();
        buyResponseMessage = p.message();
        if (p.success()) {
            claimBlocksRemaining = p.remaining();
            claimBlocksTotal     = p.total();
            buyClaimBlocksAmount = 0;
            // Asks again for the balance after applying the values from the purchase answer, so
            // the header follows the server's current totals.
            sendClaimBlocksRequest();
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Main render
    // ══════════════════════════════════════════════════════════════════════
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The base class is drawn first, so everything below is painted over it.
        super.method_25394(g, mx, my, delta);
        loadingTick++;
        // A feedback message lasts about 80 render calls after memberFeedbackTick, then it is
        // cleared.
        if (memberFeedback != null && loadingTick - memberFeedbackTick > 80) memberFeedback = null;

        drawBackgroundFrame(g);
        renderHeader(g, mx, my);
        renderTabs(g, mx, my);

        // On the map tab, the claim manager panel replaces the legend. On the other tabs, an open
        // member panel takes priority over both the shop and the claims list.
        if (activeTab == Tab.MAP) {
            renderTerrainMap(g, mx, my);
            if (memberPanelClaim != null) {
                renderClaimManagerPanel(g, mx, my);
            } else {
                renderLegend(g);
            }
        } else if (memberPanelClaim != null) {
            renderMemberPanel(g, mx, my);
        } else if (activeTab == Tab.BUY_BLOCKS) {
            renderBuyClaimBlocks(g, mx, my);
        } else {
            renderMyClaims(g, mx, my);
        }

        // Footer and tooltip come after the body. The buy dialogs come last so their dimming
        // covers everything.
        renderFooter(g, mx, my);
        renderHoverTooltip(g, mx, my);

        // buy overlays
        if (buyConfirmOpen) renderBuyConfirm(g, mx, my);
        if (buyResponseOpen) renderBuyResponse(g, mx, my);

    }

    // ══════════════════════════════════════════════════════════════════════
    //  Background frame
    // ══════════════════════════════════════════════════════════════════════
    private void drawBackgroundFrame(class_332 g) {
        // Draws the window frame in this order: drop shadow, two gradient layers, the outline with
        // a highlight along the top, then the corner brackets.
        int x = guiLeft, y = guiTop;

        // A 3 px translucent shadow below and to the right of the window, offset 4 px from the
        // corners.
        g.method_25294(x + 4, y + GUI_H, x + GUI_W + 2, y + GUI_H + 3, 0x88000000);
        g.method_25294(x + GUI_W, y + 4, x + GUI_W + 3, y + GUI_H, 0x88000000);

        g.method_25296(x, y, x + GUI_W, y + GUI_H, COL_PANEL_2, COL_BG);
        g.method_25296(x + 4, y + 4, x + GUI_W - 4, y + GUI_H - 4, COL_PANEL, COL_PANEL_3);

        drawBorder(g, x, y, GUI_W, GUI_H, COL_BORDER);
        g.method_25294(x + 1, y + 1, x + GUI_W - 1, y + 2, COL_BORDER_GLOW);
        g.method_25294(x + 1, y + 2, x + GUI_W - 1, y + 3, 0x442A4E78);

        drawCornerBrackets(g, x, y, GUI_W, GUI_H, 14, COL_CYAN);
    }

    /**
     * Draws L-shaped marks, 2 px thick and size px long, at all four corners. Only the top-left
     * one gets the extra inner line at half alpha.
     */
    private void drawCornerBrackets(class_332 g, int x, int y, int w, int h, int size, int color) {
        g.method_25294(x, y, x + size, y + 2, color);
        g.method_25294(x, y, x + 2, y + size, color);
        g.method_25294(x + 2, y + 2, x + size - 2, y + 3, 0x88000000 | (color & 0xFFFFFF));

        g.method_25294(x + w - size, y, x + w, y + 2, color);
        g.method_25294(x + w - 2, y, x + w, y + size, color);

        g.method_25294(x, y + h - 2, x + size, y + h, color);
        g.method_25294(x, y + h - size, x + 2, y + h, color);

        g.method_25294(x + w - size, y + h - 2, x + w, y + h, color);
        g.method_25294(x + w - 2, y + h - size, x + w, y + h, color);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Header
    // ══════════════════════════════════════════════════════════════════════
    private void renderHeader(class_332 g, int mx, int my) {
        // Header strip with the title, the gold underline and two info cards aligned to the right.
        int x = guiLeft;
        int y = guiTop;

        int hy = y + 4;
        int hh = HEAD_H - 4;

        g.method_25296(x + 4, hy, x + GUI_W - 4, hy + hh, 0xFF142848, COL_PANEL);
        g.method_25294(x + 4, hy + hh - 1, x + GUI_W - 4, hy + hh, COL_CYAN);
        g.method_25294(x + 4, hy + hh, x + GUI_W - 4, hy + hh + 1, 0x66000000);

        drawDiamondIcon(g, x + 12, hy + 5, COL_CYAN_HI);
        g.method_51433(this.field_22793, "§b§lCLAIMS", x + 28, hy + 7, COL_WHITE, true);

        g.method_25294(x + 28, hy + 17, x + 76, hy + 18, COL_GOLD);
        g.method_25294(x + 28, hy + 18, x + 76, hy + 19, COL_GOLD_DIM);

        // Coords card — fixed at right
        int card1W = 78;
        // The coords card is 78 px wide and sits 6 px from the right edge, at guiLeft + 376. The
        // blocks card is placed 4 px to its left.
        int card1X = x + GUI_W - card1W - 6;
        int cardY  = hy + 3;
        int cardH  = hh - 6;
        String coordsVal = playerChunkX + ", " + playerChunkZ;
        drawInfoCard(g, card1X, cardY, card1W, cardH, COMPASS_ICON, "COORDS", coordsVal, COL_CYAN);

        // Claim blocks card — left of coords card with a gap
        int card2W = 110;
        int card2X = card1X - card2W - 4;
        // The low-balance warning needs a known balance and a positive total. For example, 150 /
        // 1000 is below 20 % (200), so the card turns orange.
        boolean low = claimBlocksRemaining >= 0 && claimBlocksTotal > 0
                && claimBlocksRemaining < claimBlocksTotal * 0.20f;
        // Shows "..." until the first balance answer replaces the -1 sentinel.
        String blocksVal = claimBlocksRemaining < 0 ? "..." :
                claimBlocksRemaining + " / " + claimBlocksTotal;
        int accent = low ? COL_WARN : COL_GREEN;
        drawInfoCard(g, card2X, cardY, card2W, cardH, CLAIM_BLOCKS_ICON,
                "CLAIM BLOCKS", blocksVal, accent);
    }

    /**
     * A card with a gradient fill, a 1 px accent line on top, an optional 10×10 icon and a small
     * label above the value. Text starts 18 px in when there is an icon and 6 px in without one.
     */
    private void drawInfoCard(class_332 g, int x, int y, int w, int h,
                              class_2960 icon, String label, String value, int accentColor) {
        g.method_25296(x, y, x + w, y + h, 0xFF0A1830, 0xFF050B18);
        g.method_25294(x, y, x + w, y + 1, accentColor);
        g.method_25294(x, y, x + 1, y + h, 0x88174573);
        g.method_25294(x + w - 1, y, x + w, y + h, 0x880C1A30);
        g.method_25294(x, y + h - 1, x + w, y + h, 0x880C1A30);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, (accentColor & 0x00FFFFFF) | 0x44000000);

        int iconX = x + 4;
        // Centres the 10 px icon vertically in the card height.
        int iconY = y + (h - 10) / 2;
        if (icon != null) drawIconTexture(g, icon, iconX, iconY, 10, 10);

        int textX = x + (icon != null ? 18 : 6);
        drawScaledText(g, label, textX, y + 2, 0.62f, COL_TEXT_MID);
        g.method_51433(this.field_22793, value, textX, y + 10, accentColor, false);
    }

    private void drawDiamondIcon(class_332 g, int x, int y, int color) {
        g.method_25294(x + 4, y, x + 6, y + 1, color);
        g.method_25294(x + 3, y + 1, x + 7, y + 2, color);
        g.method_25294(x + 2, y + 2, x + 8, y + 4, color);
        g.method_25294(x + 3, y + 4, x + 7, y + 5, color);
        g.method_25294(x + 4, y + 5, x + 6, y + 8, color);
        g.method_25294(x + 4, y + 1, x + 5, y + 3, 0xFFFFFFFF);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Tabs
    // ══════════════════════════════════════════════════════════════════════
    private void renderTabs(class_332 g, int mx, int my) {
        // Tabs start at guiLeft + 4 and are 100 px wide with 4 px gaps, so they sit at guiLeft +
        // 4, +108 and +212. The third is 116 px wide. The click handler repeats these numbers.
        int x  = guiLeft + 4;
        int ty = guiTop + HEAD_H + 2;
        int tw = 100;

        // MAP tab (standard width)
        renderTab(g, mx, my, x, ty, tw, MAP_TAB_ICON, "MAP", Tab.MAP);

        // MY CLAIMS tab (standard width)
        renderTab(g, mx, my, x + tw + 4, ty, tw, CLAIMS_TAB_ICON, "MY CLAIMS", Tab.MY_CLAIMS);

        // BUY BLOCKS tab — wider (+16px)
        renderTab(g, mx, my, x + (tw + 4) * 2, ty, tw + 16, BUY_TAB_ICON, "BUY BLOCKS", Tab.BUY_BLOCKS);

        // A 1 px line under the tab strip, across the window's inner width.
        g.method_25294(guiLeft + 4, ty + TAB_H, guiLeft + GUI_W - 4, ty + TAB_H + 1, COL_BORDER);
    }

    private void renderTab(class_332 g, int mx, int my,
                           int x, int y, int w,
                           class_2960 icon, String label, Tab tab) {
        // The active tab never shows the hover state.
        boolean active = activeTab == tab;
        boolean hov    = !active && isInside(mx, my, x, y, w, TAB_H);

        int bg1 = active ? COL_TAB_ACTIVE : hov ? 0xFF0E1C2E : COL_TAB_IDLE;
        int bg2 = active ? 0xFF0A1A30        : hov ? 0xFF050A14 : 0xFF03060A;
        g.method_25296(x, y, x + w, y + TAB_H, bg1, bg2);

        if (active) {
            g.method_25294(x, y, x + w, y + 1, COL_CYAN);
            g.method_25294(x, y + 1, x + w, y + 2, COL_CYAN_HI);
            g.method_25294(x, y + 1, x + 1, y + TAB_H, COL_CYAN);
            g.method_25294(x + w - 1, y + 1, x + w, y + TAB_H, COL_CYAN);
            g.method_25294(x + 1, y + 2, x + w - 1, y + 3, COL_SELECTED_OV);
        } else if (hov) {
            g.method_25294(x, y, x + w, y + 1, 0x884DD9FF);
        } else {
            g.method_25294(x, y, x + w, y + 1, COL_BORDER);
        }

        // Measure content so it's centred
        int labelW    = this.field_22793.method_1727(label);
        int ICON_SIZE = 10;
        int GAP       = 4;
        int combinedW = ICON_SIZE + GAP + labelW;
        // Centres the icon and label together. combinedW = 10 + 4 + label width, and startX = x +
        // (w - combinedW) / 2.
        int startX    = x + (w - combinedW) / 2;
        int iconY     = y + (TAB_H - ICON_SIZE) / 2;

        float tr, tg, tb;
        // The tint values set through RenderSystem are reset to white inside
        // drawIconTextureTinted, so later draws are not tinted.
        if      (active) { tr = 0.30f; tg = 0.85f; tb = 1.00f; }
        else if (hov)    { tr = 1.00f; tg = 1.00f; tb = 1.00f; }
        else             { tr = 0.35f; tg = 0.45f; tb = 0.55f; }
        drawIconTextureTinted(g, icon, startX, iconY, ICON_SIZE, ICON_SIZE, tr, tg, tb, 1.0f);

        int textColor = active ? COL_CYAN : hov ? COL_WHITE : COL_TEXT_MID;
        g.method_51433(this.field_22793, label, startX + ICON_SIZE + GAP, y + 6, textColor, false);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Terrain map
    // ══════════════════════════════════════════════════════════════════════
    private void renderTerrainMap(class_332 g, int mx, int my) {

        // Rebuild claim map if it is marked dirty
        if (claimsDirty) {
            // Rebuilds only when marked dirty. After setup that happens once, and later rebuilds
            // come from onDataReceived.
            buildChunkClaimMap();
            claimsDirty = false;
        }

        // Reset on every call and set again in the loop only if the cursor is over a cell. This is
        // how the tooltip knows whether to show.
        hovChunkX = Integer.MIN_VALUE;
        hovChunkZ = Integer.MIN_VALUE;

        // ── Border ─────────────────────────────────────────────────────────
        g.method_25294(mapLeft + 2, mapTop + MAP_PX,
                mapLeft + MAP_PX + 2, mapTop + MAP_PX + 2, 0x66000000);
        // Two translucent strips form a shadow, and four rectangles form a 3 px frame around the
        // 153 px map.
        g.method_25294(mapLeft + MAP_PX, mapTop + 2,
                mapLeft + MAP_PX + 2, mapTop + MAP_PX, 0x66000000);
        g.method_25294(mapLeft - 3,      mapTop - 3,
                mapLeft + MAP_PX + 3, mapTop,       COL_BORDER);
        g.method_25294(mapLeft - 3,      mapTop + MAP_PX,
                mapLeft + MAP_PX + 3, mapTop + MAP_PX + 3, COL_BORDER);
        g.method_25294(mapLeft - 3, mapTop,
                mapLeft,            mapTop + MAP_PX, COL_BORDER);
        g.method_25294(mapLeft + MAP_PX, mapTop,
                mapLeft + MAP_PX + 3, mapTop + MAP_PX, COL_BORDER);

        // ── Terrain texture (fast single draw call) ────────────────────────
        g.method_25290(
                terrainTextureId,
                mapLeft, mapTop,
                0, 0,
                MAP_PX, MAP_PX,
                MAP_PX, MAP_PX
        );

        // Computed once per frame, not per cell. It turns the selection fill and border orange
        // when the selection is not a rectangle.
        boolean selIsRect = isRectangular(selectedChunks);
        int viewStartChunkX = viewStartChunkX();
        int viewStartChunkZ = viewStartChunkZ();

        // ── Overlays per chunk ─────────────────────────────────────────────
        for (int dz = -RADIUS_CHUNKS; dz <= RADIUS_CHUNKS; dz++) {
            for (int dx = -RADIUS_CHUNKS; dx <= RADIUS_CHUNKS; dx++) {
                // dx and dz run -8..8 around the panned centre, the same window the terrain
                // texture was sampled from.
                int worldCX = viewCenterChunkX() + dx;
                int worldCZ = viewCenterChunkZ() + dz;
                long key    = chunkKey(worldCX, worldCZ);

                // Screen cell of this chunk. Cell (dx, dz) covers 9 px starting at mapLeft + (dx +
                // 8) × 9.
                int sx = mapLeft + (dx + RADIUS_CHUNKS) * DRAW_PIXELS_PER_CHUNK;
                int sz = mapTop  + (dz + RADIUS_CHUNKS) * DRAW_PIXELS_PER_CHUNK;
                int ex = sx + DRAW_PIXELS_PER_CHUNK;
                int ez = sz + DRAW_PIXELS_PER_CHUNK;

                // Half-open bounds, so a pixel on the shared edge belongs to only one cell.
                boolean isHov = mx >= sx && mx < ex && my >= sz && my < ez;
                boolean isSel = selectedChunks.contains(key);

                if (isHov) { hovChunkX = worldCX; hovChunkZ = worldCZ; }

                // Claim overlay
                ClaimMapResponsePacket.ClaimEntry claim = chunkClaimMap.get(key);
                // Fills are drawn in layers: the claim type, then the selection, then the last
                // server result. Each layer is translucent, so the colours mix.
                if (claim != null)
                    g.method_25294(sx, sz, ex, ez, claimOverlayColor(claim.claimType()));

                // Selected
                if (isSel)
                    g.method_25294(sx, sz, ex, ez,
                            selIsRect ? COL_SELECTED_OV : 0x55_FF8800);

                // Result overlay
                ClaimChunkResponsePacket.ResultType res = claimResults.get(key);
                if (res != null) {
                    int resColor = switch (res) {
                        case SUCCESS     -> COL_RESULT_OK;
                        case OVERLAPPING -> COL_RESULT_OVERLAP;
                        case ALREADY_YOURS -> COL_RESULT_YOURS;
                        default          -> COL_RESULT_MAX;
                    };
                    g.method_25294(sx, sz, ex, ez, resColor);
                }

                // Borders — only on edges where the neighbour has another owner
                if (claim != null) {
                    // An edge line is drawn where the neighbouring chunk is unclaimed or has a
                    // different owner UUID. Two neighbouring claims of the same owner therefore
                    // show no seam between them, even if they are different claims.
                    int bc = claimBorderCol(claim.claimType());
                    ClaimMapResponsePacket.ClaimEntry n = chunkClaimMap.get(chunkKey(worldCX, worldCZ - 1));
                    ClaimMapResponsePacket.ClaimEntry s = chunkClaimMap.get(chunkKey(worldCX, worldCZ + 1));
                    ClaimMapResponsePacket.ClaimEntry w = chunkClaimMap.get(chunkKey(worldCX - 1, worldCZ));
                    ClaimMapResponsePacket.ClaimEntry e = chunkClaimMap.get(chunkKey(worldCX + 1, worldCZ));
                    if (n == null || !n.ownerUUID().equals(claim.ownerUUID())) g.method_25294(sx, sz, ex, sz + 1, bc);
                    if (s == null || !s.ownerUUID().equals(claim.ownerUUID())) g.method_25294(sx, ez - 1, ex, ez, bc);
                    if (w == null || !w.ownerUUID().equals(claim.ownerUUID())) g.method_25294(sx, sz, sx + 1, ez, bc);
                    if (e == null || !e.ownerUUID().equals(claim.ownerUUID())) g.method_25294(ex - 1, sz, ex, ez, bc);
                }

                // Selected border
                if (isSel) drawBorder(g, sx, sz, DRAW_PIXELS_PER_CHUNK, DRAW_PIXELS_PER_CHUNK, selIsRect ? COL_SELECTED_BORDER : 0xFFFF8800);

                // Hover
                if (isHov && !isSel && claim == null)
                    drawBorder(g, sx, sz, DRAW_PIXELS_PER_CHUNK, DRAW_PIXELS_PER_CHUNK, 0x88FFFFFF);
            }
        }

        // ── Player marker ──────────────────────────────────────────────────
        int pCX = mapLeft + (playerChunkX - viewStartChunkX) * DRAW_PIXELS_PER_CHUNK;
        int pCZ = mapTop  + (playerChunkZ - viewStartChunkZ) * DRAW_PIXELS_PER_CHUNK;
        // The marker is drawn only while the player's chunk lies inside the 153 px grid. For
        // example, panning 9 chunks east puts it at column -1, so it is hidden.
        if (pCX >= mapLeft && pCX < mapLeft + MAP_PX
                && pCZ >= mapTop  && pCZ < mapTop  + MAP_PX) {
            int mid = DRAW_PIXELS_PER_CHUNK / 2;
            int cx = pCX + mid, cy = pCZ + mid;
            // pulse runs from 0 to 1 with the sine of loadingTick, so the outer square's alpha
            // runs from 0x88 to 0xFF (136 + 119 = 255).
            float pulse = (float)(Math.sin(loadingTick * 0.15) * 0.5 + 0.5);
            int pulseAlpha = (int)(0x88 + pulse * 0x77);
            int pulseColor = (pulseAlpha << 24) | 0x4DD9FF;
            g.method_25294(cx - 3, cy - 3, cx + 3, cy + 3, pulseColor);
            g.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xFFFFFFFF);
            g.method_25294(cx - 1, cy - 1, cx + 1, cy + 1, COL_CYAN);
        }

        // ── Corner brackets ────────────────────────────────────────────────
        drawCornerBrackets(g, mapLeft - 3, mapTop - 3, MAP_PX + 6, MAP_PX + 6, 8, COL_CYAN);

        // ── Loading overlay — terrain still draws underneath ───────────────
        if (loading) {
            // Changes the dot pattern every 8 render calls and cycles through the three patterns.
            // Terrain and overlays stay visible under this box.
            String[] dots = {"·  ", "·· ", "···"};
            String txt = "§bLOADING CLAIMS " + dots[(loadingTick / 8) % 3];
            int cx = mapLeft + MAP_PX / 2, cy = mapTop + 8;
            int tw = this.field_22793.method_1727(txt) + 12;
            g.method_25296(cx - tw / 2, cy - 2, cx + tw / 2, cy + 12,
                    0xEE0A1830, 0xEE070C14);
            drawBorder(g, cx - tw / 2, cy - 2, tw, 14, COL_CYAN);
            g.method_51433(this.field_22793, txt,
                    cx - this.field_22793.method_1727(txt) / 2, cy + 1, COL_CYAN, false);
        }
        // The controls panel shares the map tab's left column. It is drawn from here, so it
        // appears only with the map tab and only without an open claim manager.
        if (memberPanelClaim == null) renderControlsHelp(g, mx, my);
    }

    private void renderControlsHelp(class_332 g, int mx, int my) {
        // Sits between guiLeft + 12 and 9 px before the map frame. pw works out to 153 - 3 - 12 -
        // 6 = 132, and ph to 196 - 56 = 140.
        int px = guiLeft + 12;
        int py = guiTop + HEAD_H + TAB_H + 10;
        int pw = mapLeft - 3 - px - 6; // stop before the map border
        // Drawing is skipped when the column is narrower than 70 px. With the current constants it
        // is 132 px.
        if (pw < 70) return; // not enough room, skip rendering
        int ph = (guiTop + GUI_H - FOOT_H - 6) - py;

        // background
        g.method_25296(px, py, px + pw, py + ph, 0xEE0A1830, 0xEE050B18);
        drawBorder(g, px, py, pw, ph, COL_BORDER);
        g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, (COL_CYAN & 0x00FFFFFF) | 0x66000000);
        drawCornerBrackets(g, px, py, pw, ph, 6, COL_CYAN);

        // title
        String title = "CONTROLS";
        int titleW = this.field_22793.method_1727(title);
        int titleX = px + (pw - titleW) / 2;
        g.method_51433(this.field_22793, "§b§l" + title, titleX, py + 8, COL_CYAN, false);
        g.method_25294(titleX, py + 18, titleX + titleW, py + 19, COL_GOLD);
        g.method_25294(titleX, py + 19, titleX + titleW, py + 20, COL_GOLD_DIM);

        // content area
        int rowsTop = py + 28;
        int rowsBot = py + ph - 8;
        // Splits the space under the title into three equal rows. With ph = 140, rows run from py
        // + 28 to py + 132, so rowH = 104 / 3 = 34.
        int rowH    = (rowsBot - rowsTop) / 3;
        int iconBoxW = 40;

        // row 1 — arrow keys
        int r1 = rowsTop;
        drawControlRow(g, px, r1, pw, rowH, iconBoxW,
                "Arrow Keys", "Move around the map",
                (ix, iy) -> drawArrowKeysIcon(g, ix, iy, COL_CYAN));
        g.method_25294(px + 8, r1 + rowH - 1, px + pw - 8, r1 + rowH, COL_BORDER_SOFT);

        // row 2 — shift+click
        int r2 = rowsTop + rowH;
        drawControlRow(g, px, r2, pw, rowH, iconBoxW,
                "Shift + Click", "Select chunks to §fClaim|Remove",
                (ix, iy) -> drawKeyCap(g, ix - 4, iy, "SHIFT", COL_CYAN));
        g.method_25294(px + 8, r2 + rowH - 1, px + pw - 8, r2 + rowH, COL_BORDER_SOFT);

        // row 3 — right-click
        int r3 = rowsTop + rowH * 2;
        drawControlRow(g, px, r3, pw, rowH, iconBoxW,
                "Right Click", "Clear selection",
                (ix, iy) -> drawMouseIcon(g, ix + 6, iy, COL_CYAN));
    }

    /**
     * Draws the icon 12 px in, with a nominal 16 px height centred in the row, then a white title
     * and a smaller description 10 px below it. The text starts after a 40 px icon column.
     */
    private void drawControlRow(class_332 g, int px, int rowY, int pw, int rowH, int iconBoxW,
                                String title, String desc, IconDrawer icon) {
        int iconX = px + 12;
        int iconY = rowY + (rowH - 16) / 2;
        icon.draw(iconX, iconY);

        int textX  = px + iconBoxW + 6;
        int titleY = rowY + rowH / 2 - 8;
        g.method_51433(this.field_22793, "§f" + title, textX, titleY, COL_WHITE, false);
        drawScaledText(g, desc, textX, titleY + 10, 0.62f, COL_TEXT_MID);
    }

    /** Arrow key cluster icon: one key on top, three below. */
    private void drawArrowKeysIcon(class_332 g, int x, int y, int color) {
        // Four 7 px key boxes with 1 px gaps: one above the middle, three in a row below. The
        // cluster is 23 px wide and 15 px tall.
        int s = 7; int gap = 1;
        drawKeyCapBox(g, x + s + gap, y,     s, color);
        int row2 = y + s + gap;
        drawKeyCapBox(g, x,           row2,  s, color);
        drawKeyCapBox(g, x + s + gap, row2,  s, color);
        drawKeyCapBox(g, x + (s+gap)*2, row2, s, color);
    }

    private void drawKeyCapBox(class_332 g, int x, int y, int s, int color) {
        g.method_25296(x, y, x + s, y + s, 0xFF14253F, COL_PANEL);
        drawBorder(g, x, y, s, s, color);
        g.method_25294(x + 1, y + 1, x + s - 1, y + 2, (color & 0x00FFFFFF) | 0x55000000);
    }

    /** Keyboard key cap with label. */
    private void drawKeyCap(class_332 g, int x, int y, String label, int color) {
        int h = 16;
        // The width follows the label measured at 0.6 scale, the same scale drawScaledText uses
        // for it below, plus 10 px of padding.
        int w = (int)(this.field_22793.method_1727(label) * 0.6f) + 10;
        g.method_25296(x, y, x + w, y + h, 0xFF14253F, COL_PANEL);
        drawBorder(g, x, y, w, h, color);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, (color & 0x00FFFFFF) | 0x55000000);
        drawScaledText(g, label, x + 5, y + (h - 6) / 2f, 0.6f, COL_WHITE);
    }

    /** Mouse icon with highlighted right button. */
    private void drawMouseIcon(class_332 g, int x, int y, int color) {
        // A 12×16 outline with a vertical line across the top 6 px and a horizontal line under it.
        // Only the right half is filled, marking the right button.
        int w = 12, h = 16;
        g.method_25296(x, y, x + w, y + h, 0xFF14253F, COL_PANEL);
        drawBorder(g, x, y, w, h, color);
        // divider
        g.method_25294(x + w / 2, y, x + w / 2 + 1, y + 6, color);
        g.method_25294(x, y + 6, x + w, y + 7, color);
        // right button filled
        g.method_25294(x + w / 2 + 1, y + 1, x + w - 1, y + 6, (color & 0x00FFFFFF) | 0x99000000);
    }
    // ══════════════════════════════════════════════════════════════════════
    //  My claims
    // ══════════════════════════════════════════════════════════════════════
    private void renderMyClaims(class_332 g, int mx, int my) {
        // Reads MyClaimsStorage on every render, so the list shows the latest stored answer
        // without extra state.
        List<ClaimMapResponsePacket.ClaimEntry> mine = MyClaimsStorage.get();
        int bTop = guiTop + HEAD_H + TAB_H + 8;
        int bBot = guiTop + GUI_H - FOOT_H - 6;
        int bH   = bBot - bTop;
        int lx   = guiLeft + 12, rw = GUI_W - 24;

        // Section header
        g.method_51433(this.field_22793, "§b§lMY CLAIMS §8— §7" + mine.size() + " total", lx, bTop, COL_WHITE, false);
        g.method_25294(lx, bTop + 11, lx + 100, bTop + 12, COL_CYAN);
        g.method_25294(lx, bTop + 12, lx + 100, bTop + 13, COL_GOLD_DIM);

        // listTop = guiTop + 72 and listH = 196 - 54 - 18 = 124. The click handler gets the same
        // top by adding 18 to its own bTop.
        int listTop = bTop + 18, listH = bH - 18;

        // While loading, the message replaces the list even if old entries are still in storage.
        if (myClaimsLoad) {
            drawCenteredString(g, "§bLoading claims...", lx, listTop + listH / 2 - 8, rw, 16, COL_CYAN);
            return;
        }
        if (mine.isEmpty()) {
            drawCenteredString(g, "§7You have no claims yet.", lx, listTop + listH / 2 - 8, rw, 16, COL_TEXT_MID);
            return;
        }

        // vis = 124 / 26 = 4 rows. With 10 claims, maxS = 6, so the scroll index is kept in 0..6.
        int vis  = listH / MY_CLAIMS_ROW_H;
        int maxS = Math.max(0, mine.size() - vis);
        // The scroll handler only keeps the index at 0 or more. The upper limit is applied here on
        // each render.
        myClaimsScroll = Math.max(0, Math.min(myClaimsScroll, maxS));

        for (int i = myClaimsScroll; i < Math.min(mine.size(), myClaimsScroll + vis); i++) {
            ClaimMapResponsePacket.ClaimEntry e = mine.get(i);
            int ry = listTop + (i - myClaimsScroll) * MY_CLAIMS_ROW_H;
            int rH = MY_CLAIMS_ROW_H - 3;
            // The row is highlighted when hovered. The Manage button inside it is the only part
            // that reacts to clicks.
            boolean rh = isInside(mx, my, lx, ry, rw - 4, rH);

            int top = rh ? 0xFF142540 : COL_PANEL;
            int bot = rh ? 0xFF0A1830 : 0xFF050B18;
            g.method_25296(lx, ry, lx + rw, ry + rH, top, bot);

            // left type accent bar
            int typeColor = claimBorderCol(e.claimType());
            g.method_25294(lx, ry, lx + 3, ry + rH, typeColor);
            g.method_25294(lx + 3, ry, lx + 4, ry + rH, darken(typeColor, 0.5f));

            // borders
            g.method_25294(lx, ry, lx + rw, ry + 1, rh ? COL_CYAN : COL_BORDER);
            g.method_25294(lx, ry + rH - 1, lx + rw, ry + rH, rh ? COL_CYAN_DIM : COL_BORDER_SOFT);
            g.method_25294(lx + rw - 1, ry, lx + rw, ry + rH, COL_BORDER_SOFT);

            g.method_25294(lx + 4, ry + 1, lx + rw - 1, ry + 2, 0x33FFFFFF);

            g.method_51433(this.field_22793, "§f§l" + e.claimType(), lx + 10, ry + 4, COL_WHITE, false);
            g.method_51433(this.field_22793,
                    "§8(" + e.x1() + "," + e.z1() + ") §7→ §f(" + e.x2() + "," + e.z2() + ")",
                    lx + 10, ry + 14, COL_TEXT_MID, false);

            // Manage button
            int bW = 60;
            // 60 px wide, placed 6 px from the row's right end, inset 4 px vertically with a
            // height of 23 - 8 = 15. The click handler repeats these numbers exactly.
            int bX = lx + rw - bW - 6;
            int bY = ry + 4;
            int bH2 = rH - 8;
            boolean bHov = isInside(mx, my, bX, bY, bW, bH2);
            drawFancyButton(g, bX, bY, bW, bH2, "§b MANAGE", true, bHov, COL_CYAN);
        }

        // Scrollbar
        if (mine.size() > vis) {
            int sbX  = guiLeft + GUI_W - 10;
            int thH  = Math.max(12, listH * vis / mine.size());
            int thY  = listTop + (maxS > 0 ? myClaimsScroll * (listH - thH) / maxS : 0);
            g.method_25294(sbX, listTop, sbX + 3, listTop + listH, 0x66174573);
            g.method_25294(sbX, thY, sbX + 3, thY + thH, COL_CYAN);
            g.method_25294(sbX, thY, sbX + 1, thY + thH, COL_CYAN_HI);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Player heads
    // ══════════════════════════════════════════════════════════════════════
    private static final HttpClient HEAD_HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * One future per player UUID, so each head is requested at most once while it is loading or
     * loaded. A concurrent map is used because the HTTP completion callbacks run off the client
     * thread.
     */
    private final Map<UUID, CompletableFuture<class_2960>> headFutures = new ConcurrentHashMap<>();
    private final Map<UUID, class_2960> headTextures = new ConcurrentHashMap<>();
    private final Set<UUID> loadingHeads = ConcurrentHashMap.newKeySet();

    /**
     * Never blocks. It starts a load the first time a UUID is seen and returns the texture id only
     * once the future has completed normally. Before that, and for a null UUID, it returns null,
     * and callers draw a placeholder.
     */
    private class_2960 getOrRequestHead(UUID uuid) {
        if (uuid == null) return null;

        // computeIfAbsent starts at most one load per UUID while an entry exists.
        CompletableFuture<class_2960> future =
                headFutures.computeIfAbsent(uuid, this::loadHeadAsync);

        if (future.isDone() && !future.isCompletedExceptionally()) {
            return future.getNow(null);
        }

        return null;
    }

    /**
     * Fetches an 8-pixel avatar PNG over HTTP with the shared client. The bytes are turned into a
     * registered texture on the client thread, and the returned future completes with that
     * texture's id.
     */
    private CompletableFuture<class_2960> loadHeadAsync(UUID uuid) {
        // The service path takes the UUID without dashes. The same form is used in the texture
        // name below, so each player gets their own name.
        String cleanUuid = uuid.toString().replace("-", "");
        String url = "https://mc-heads.net/avatar/" + cleanUuid + "/8.png";

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("User-Agent", "Mozilla/5.0 CustomClaimMod/1.0")
                .header("Accept", "image/png,image/*;q=0.8,*/*;q=0.5")
                .GET()
                .build();

        return HEAD_HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .thenCompose(response -> {
                    if (response.statusCode() >= 200 && response.statusCode() < 300) {
                        // Only 2xx answers are decoded. This future is completed from inside the
                        // task given to the client's executor, so the chain waits until that task
                        // has run.
                        CompletableFuture<class_2960> textureFuture = new CompletableFuture<>();

                        // Texture registration must happen on the render thread
                        class_310.method_1551().execute(() -> {
                            try {
                                class_1011 img = class_1011.method_4309(
                                        new ByteArrayInputStream(response.body())
                                );

                                // The image read from the response body becomes the texture's
                                // image. A decode failure throws into the catch below, which fails
                                // the future.
                                class_1043 tex = new class_1043(img);

                                // Registration returns the id under which the texture was stored.
                                // That id is what the member rows draw.
                                class_2960 loc = class_310.method_1551()
                                        .method_1531()
                                        .method_4617("customclaim_head_" + cleanUuid, tex);

                                textureFuture.complete(loc);
                            } catch (Exception e) {
                                e.printStackTrace();
                                textureFuture.completeExceptionally(e);
                            }
                        });

                        return textureFuture;
                    }

                    // Non-2xx statuses fail the chain with the status in the message.
                    return CompletableFuture.failedFuture(
                            new RuntimeException("Head HTTP " + response.statusCode())
                    );
                })
                .whenComplete((loc, ex) -> {
                    // A failed load removes its entry, so the next getOrRequestHead call for that
                    // UUID starts a new request.
                    if (ex != null) {
                        headFutures.remove(uuid);
                    }
                });
    }

    /**
     * Draws one row per member from rowY downward, spaced rowH + 2 apart, until the next row would
     * pass maxY. It returns one {x, y, w, h, index} rectangle for each drawn trash button.
     */
    private List<int[]> renderMemberRows(class_332 g, int mx, int my,
                                         int lx, int rowY,
                                         int rw, int maxY, int rowH,
                                         boolean tabMap) {

        List<int[]> hitRects = new ArrayList<>();

        if (memberList.isEmpty()) return hitRects;

        int i = 0;

        for (ClaimMembersResponsePacket.MemberEntry m : memberList) {
            // Rows that do not fit above maxY are not drawn. The click handler on the My Claims
            // side uses the same limit (addY - 2) to match.
            if (rowY + rowH > maxY) break;

            boolean rHov = isInside(mx, my, lx, rowY, rw, rowH);

            int top = rHov ? 0xFF142540 : COL_PANEL;
            int bot = rHov ? 0xFF0A1830 : 0xFF050B18;
            g.method_25296(lx, rowY, lx + rw, rowY + rowH, top, bot);
            g.method_25294(lx, rowY, lx + rw, rowY + 1, rHov ? COL_CYAN : COL_BORDER);
            g.method_25294(lx, rowY + rowH - 1, lx + rw, rowY + rowH, COL_BORDER_SOFT);
            g.method_25294(lx, rowY, lx + 1, rowY + rowH, COL_BORDER_SOFT);
            g.method_25294(lx + rw - 1, rowY, lx + rw, rowY + rowH, COL_BORDER_SOFT);

            // Until the head texture is ready, a square filled with the trust colour stands in.
            // Once it loads, the 8×8 head is drawn with a 1 px border in the trust colour.
            class_2960 head = getOrRequestHead(m.uuid());
            int headX = lx + 3;
            int headY = rowY + 3;
            int trustC = trustColor(m.trust());

            if (head != null) {
                RenderSystem.setShaderTexture(0, head);
                g.method_25293(head, headX, headY, 8, 8, 0, 0, 8, 8, 8, 8);
                drawBorder(g, headX - 1, headY - 1, 10, 10, trustC);
            } else {
                g.method_25294(headX, headY + 1, headX + 8, headY + 9, trustC);
            }

            int nameX = lx + 16;
            g.method_51433(field_22793, "§f" + m.name(), nameX, rowY + 3, COL_WHITE, false);

            // The trust chip sits 6 px after the name, measured at normal scale. The chip width
            // uses the label's normal-scale width plus 8, while the label itself is drawn at 0.6
            // scale.
            String trustLabel = m.trust().name();
            int chipW = field_22793.method_1727(trustLabel) + 8;
            int chipX = nameX + field_22793.method_1727(m.name()) + 6;
            int chipY = rowY + 2;
            int chipH = 9;

            g.method_25296(chipX, chipY, chipX + chipW, chipY + chipH,
                    (trustC & 0x00FFFFFF) | 0x44000000, (trustC & 0x00FFFFFF) | 0x22000000);
            g.method_25294(chipX, chipY, chipX + chipW, chipY + 1, trustC);
            g.method_25294(chipX, chipY + chipH - 1, chipX + chipW, chipY + chipH, (trustC & 0x00FFFFFF) | 0x88000000);
            drawScaledText(g, trustLabel, chipX + 4, chipY + 2, 0.6f, trustC);

            // The map's claim manager passes tabMap = true, which hides the trash buttons. Members
            // can be removed only from the My Claims member panel.
            if (!tabMap) {
                int trashW = 16;
                int trashX = lx + rw - trashW - 3;
                int trashY = rowY + 1;
                int trashH = rowH - 2;

                boolean trashHov = isInside(mx, my, trashX, trashY, trashW, trashH);

                int trashBg = trashHov ? 0xFF4A1414 : 0xFF1A0808;
                g.method_25296(trashX, trashY, trashX + trashW, trashY + trashH,
                        trashHov ? 0xFF6E1A1A : 0xFF240A0A, trashBg);
                drawBorder(g, trashX, trashY, trashW, trashH,
                        trashHov ? COL_RED : COL_RED_DIM);

                int tx = trashX + 4;
                int trashIconY = rowY + 4;
                int iconC = trashHov ? 0xFFFFFFFF : COL_RED;

                g.method_25294(tx + 1, trashIconY, tx + 8, trashIconY + 1, iconC);
                g.method_25294(tx + 3, trashIconY - 1, tx + 6, trashIconY, iconC);
                g.method_25294(tx + 1, trashIconY + 2, tx + 8, trashIconY + 8, iconC);
                g.method_25294(tx + 3, trashIconY + 3, tx + 4, trashIconY + 7, 0xFF1A0606);
                g.method_25294(tx + 5, trashIconY + 3, tx + 6, trashIconY + 7, 0xFF1A0606);

                hitRects.add(new int[]{trashX, trashY, trashW, trashH, i});
            }

            // Advances by rowH + 2. The click loop must step by the same amount to hit the same
            // trash buttons.
            rowY += rowH + 2;
            i++;
        }

        return hitRects;
    }

    /**
     * Positions of the add row's three controls, as renderAddMemberRow computes them.
     */
    @Environment(EnvType.CLIENT)
    private record AddRowLayout(
            int fieldX,
            int fieldW,
            int trustX,
            int trustW,
            int addBtnX,
            int addBtnW
    ) {}

    /**
     * Draws a 20 px row with the name field, the trust cycle button and the add button. The click
     * handler works out the same x positions independently.
     */
    private AddRowLayout renderAddMemberRow(class_332 g, int mx, int my,
                                            int lx, int addY, int rw) {

        g.method_25296(lx, addY, lx + rw, addY + 20, COL_PANEL, 0xFF050B18);
        drawBorder(g, lx, addY, rw, 20, COL_BORDER);

        // The field takes all but 94 px. The 90 px left over holds the 48 px trust button, the add
        // button and the 3 px gaps.
        int fieldW = rw - 90 - 4;
        int fieldX = lx + 3;
        g.method_25294(fieldX, addY + 3, fieldX + fieldW, addY + 17,
                addMemberFocused ? 0xFF0E2440 : 0xFF050B18);
        drawBorder(g, fieldX, addY + 3, fieldW, 14,
                addMemberFocused ? COL_CYAN : COL_BORDER);

        // Shows a grey placeholder when the field is empty and unfocused. Otherwise it shows the
        // typed text, with a caret that blinks every 10 render calls while focused.
        String disp = addMemberInput.isEmpty() && !addMemberFocused
                ? "§8player name..."
                : "§f" + addMemberInput
                + (addMemberFocused && (loadingTick / 10) % 2 == 0 ? "§7|" : "");
        g.method_51433(field_22793, disp, fieldX + 3, addY + 6, COL_TEXT_MID, false);

        int trustX = fieldX + fieldW + 3;
        int trustW = 48;
        boolean tHov = isInside(mx, my, trustX, addY + 3, trustW, 14);
        int trustC = trustColor(addMemberTrust);
        String trustLabel = switch (addMemberTrust) {
            case ACCESSOR -> "ACCESS";
            case CONTAINER -> "CONTAIN";
            case BUILDER -> "BUILD";
            case MANAGER -> "MANAGE";
        };

        int trustBtnY = addY + 3;
        drawFancyButton(g, trustX, trustBtnY, trustW, 14, trustLabel,
                true, tHov, trustC);

        int addBtnX = trustX + trustW + 3;
        // The add button fills what is left. With rw = 436: fieldW = 342, trustX = lx + 348,
        // addBtnX = lx + 399 and addBtnW = 436 - 399 - 3 = 34.
        int addBtnW = rw - (addBtnX - lx) - 3;
        // An input of only spaces counts as empty, which greys out the button. The click and Enter
        // handlers apply the same trim check.
        boolean aCan = !addMemberInput.trim().isEmpty();
        boolean aHov = aCan && isInside(mx, my, addBtnX, addY + 3, addBtnW, 14);
        drawFancyButton(g, addBtnX, addY + 3, addBtnW, 14,
                aCan ? "§a+ ADD" : "§8+ ADD",
                aCan, aHov, aCan ? COL_GREEN_DIM : COL_BORDER);

        return new AddRowLayout(fieldX, fieldW, trustX, trustW, addBtnX, addBtnW);
    }

    private void renderClaimManagerPanel(class_332 g, int mx, int my) {
        if (memberPanelClaim == null) return;

        // Fills the space right of the map. panelX = guiLeft + 318 and panelW = 460 - 318 - 8 =
        // 134, so the click handler's panel bounds must use the same numbers.
        int panelX = mapLeft + MAP_PX + 12;
        int panelY = guiTop + HEAD_H + TAB_H + 6;
        int panelW = guiLeft + GUI_W - panelX - 8;
        int panelH = 142;

        g.method_25296(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL, 0xFF050B18);
        drawBorder(g, panelX, panelY, panelW, panelH, COL_BORDER);
        g.method_25294(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, COL_CYAN);

        g.method_51433(field_22793, "§b§lMEMBERS", panelX + 6, panelY + 6, COL_CYAN, false);
        g.method_25294(panelX + 6, panelY + 16, panelX + 50, panelY + 17, COL_GOLD);

        // close button top-right of panel
        int closeX = panelX + panelW - 18, closeY = panelY + 4;
        // The 14×12 close button sits 18 px from the panel's right edge. The map click branch
        // tests the same rectangle.
        boolean closeHov = isInside(mx, my, closeX, closeY, 14, 12);
        g.method_25296(closeX, closeY, closeX + 14, closeY + 12,
                closeHov ? 0xFF6E1A1A : 0xFF240A0A,
                closeHov ? 0xFF3A1010 : 0xFF180606);
        drawBorder(g, closeX, closeY, 14, 12, closeHov ? COL_RED : COL_RED_DIM);
        drawCenteredString(g, "§cX", closeX, closeY, 14, 12, closeHov ? 0xFFFFFFFF : COL_RED);

        int contentTop = panelY + 22;
        // While loading, only the header and close button are drawn, so stale rows and old
        // feedback do not show.
        if (membersLoading) {
            drawCenteredString(g, "§bLoading...", panelX, contentTop + 10, panelW, 12, COL_CYAN);
            return;
        }

        // layout: member rows fill from contentTop down to the feedback line
        int lx = panelX + 4;
        int rw = panelW - 8;
        int rowH = 16;
        // This panel draws no add row. addY only sets where member rows stop (addY - 2) and where
        // the feedback line goes (addY - 12).
        int addY = panelY + panelH - 24;

        if (memberList.isEmpty()) {
            drawCenteredString(g, "§7No members yet.", panelX, contentTop + 4, panelW, 12, COL_TEXT_MID);
        } else {
            // pass maxY so rows stop above the bottom area
            renderMemberRows(g, mx, my, lx, contentTop, rw, addY - 2, rowH, true);
        }

        // feedback
        if (memberFeedback != null)
            g.method_51433(field_22793, memberFeedback, lx, addY - 12, memberFeedbackColor, false);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Buy Claim Blocks Tab
    // ══════════════════════════════════════════════════════════════════════
    private void renderBuyClaimBlocks(class_332 g, int mx, int my) {
        // Lays out the shop from the bottom up: buy button, price summary, amount selector, and
        // above them a balance card that takes the remaining height.
        int bodyTop = guiTop + HEAD_H + TAB_H + 8;
        int bodyBot = guiTop + GUI_H - FOOT_H - 6;
        int lx      = guiLeft + 14;
        int rw      = GUI_W - 28;

        // Section header
        g.method_51433(field_22793, "§b§lBUY CLAIM BLOCKS", lx, bodyTop, COL_WHITE, false);
        g.method_25294(lx, bodyTop + 11, lx + 110, bodyTop + 12, COL_CYAN);
        g.method_25294(lx, bodyTop + 12, lx + 110, bodyTop + 13, COL_GOLD_DIM);

        // ── bottom layout, work upward from the buy button ──────────────
        int buyH   = 22;
        // buyY = guiTop + 174, sumY = 174 - 22 = 152 and selY = 152 - 28 = 124. The click handler
        // repeats this arithmetic.
        int buyY   = bodyBot - buyH;

        int sumH   = 18;
        int sumY   = buyY - sumH - 4;

        int selH   = 22;
        int selY   = sumY - selH - 6;

        int heroY  = bodyTop + 22;
        int heroH  = selY - heroY - 12;
        // heroY = guiTop + 76, so heroH = 124 - 76 - 12 = 36. It is kept at 30 or more even if the
        // layout above shrinks.
        if (heroH < 30) heroH = 30;   // safety clamp

        // selector button and amount field widths
        int plusW  = 28;
        int textBW = 98;

        // ── current balance hero card ────────────────────────────────────
        g.method_25296(lx, heroY, lx + rw, heroY + heroH, 0xFF0E2440, 0xFF050B18);
        g.method_25294(lx, heroY, lx + rw, heroY + 1, COL_CYAN);
        g.method_25294(lx, heroY + 1, lx + rw, heroY + 2, (COL_CYAN & 0x00FFFFFF) | 0x66000000);
        g.method_25294(lx, heroY + heroH - 1, lx + rw, heroY + heroH, COL_BORDER_SOFT);
        g.method_25294(lx + rw - 1, heroY, lx + rw, heroY + heroH, COL_BORDER_SOFT);
        g.method_25294(lx, heroY,     lx + 3, heroY + heroH, COL_CYAN);
        g.method_25294(lx + 3, heroY, lx + 4, heroY + heroH, (COL_CYAN & 0x00FFFFFF) | 0x88000000);

        drawScaledText(g, "AVAILABLE BALANCE", lx + 12, heroY + 6, 0.6f, COL_TEXT_MID);
        String balance = claimBlocksRemaining < 0 ? "..." :
                claimBlocksRemaining + " / " + claimBlocksTotal;
        drawScaledText(g, balance, lx + 12, heroY + 15, 1.4f, COL_CYAN_HI);

        // The minus button is at lx, the amount box at lx + 32 (98 px wide) and the plus button at
        // lx + 134. Each button is 28 px wide.
        int minusX  = lx;
        int amountX = minusX + plusW + 4;
        int plusX   = amountX + textBW + 4;
        // Minus is disabled at 0. Plus has no upper limit.
        boolean canMinus = buyClaimBlocksAmount > 0;

        drawFancyButton(g, minusX, selY, plusW, selH,
                "§b−", canMinus, isInside(mx, my, minusX, selY, plusW, selH) && canMinus,
                canMinus ? COL_CYAN : COL_BORDER);

        g.method_25296(amountX, selY, amountX + textBW, selY + selH, 0xFF0A1830, 0xFF050B18);
        drawBorder(g, amountX, selY, textBW, selH,
                buyAmountFocused ? COL_CYAN : COL_BORDER_GLOW);
        g.method_25294(amountX + 1, selY + 1, amountX + textBW - 1, selY + 2,
                (COL_CYAN & 0x00FFFFFF) | 0x44000000);

        // While focused, the box shows the raw typed digits. Otherwise it shows the committed
        // amount, so typing does not change the total until it is committed.
        String baseStr = buyAmountFocused
                ? buyAmountInput
                : "" + buyClaimBlocksAmount;
        float scale = 1.4f;
        float baseX = amountX
                + (textBW - this.field_22793.method_1727(baseStr) * scale) / 2f;
        // Centres text that is 8 px tall scaled by 1.4 (11.2 px) in the 22 px box, plus 1 px.
        float textY = selY + (selH - 8 * scale) / 2f + 1f;
        drawScaledText(g, baseStr, baseX, textY, scale, COL_WHITE);

        // The caret blinks every 20 render calls and is placed right after the scaled text.
        if (buyAmountFocused && (loadingTick / 20) % 2 == 0) {
            float cursorX = baseX + this.field_22793.method_1727(baseStr) * scale;
            drawScaledText(g, "|", cursorX, textY, scale, COL_CYAN);
        }

        drawFancyButton(g, plusX, selY, plusW, selH,
                "§b+", true, isInside(mx, my, plusX, selY, plusW, selH), COL_CYAN);

        // ── Price summary card ───────────────────────────────────────────
        int total = buyClaimBlocksAmount * claimBlockPrice;
        // The total uses the committed amount. For example, 25 blocks at 100 each shows 2500
        // coins.
        g.method_25296(lx, sumY, lx + rw, sumY + sumH, COL_PANEL, 0xFF050B18);
        g.method_25294(lx, sumY, lx + rw, sumY + 1, COL_GOLD);
        g.method_25294(lx, sumY + 1, lx + rw, sumY + 2, (COL_GOLD & 0x00FFFFFF) | 0x55000000);
        drawBorder(g, lx, sumY, rw, sumH, COL_BORDER);
        g.method_25294(lx + 1, sumY + 1, lx + 3, sumY + sumH - 1, COL_GOLD);

        drawScaledText(g, "Price per block:", lx + 10, sumY + 3, 0.6f, COL_TEXT_MID);
        drawScaledText(g, claimBlockPrice + " coins", lx + 80, sumY + 3, 0.6f, COL_GOLD);
        drawScaledText(g, "TOTAL:", lx + 10, sumY + 10, 0.65f, COL_WHITE);
        drawScaledText(g, total + " coins", lx + 50, sumY + 10, 0.78f, COL_GOLD);

        // ── Buy button ───────────────────────────────────────────────────
        boolean canBuy = buyClaimBlocksAmount > 0;
        // The buy button shows a hover state only when the amount is positive. The click handler
        // opens the confirm dialog under the same condition.
        boolean buyHov = canBuy && isInside(mx, my, lx, buyY, rw, buyH);
        drawFancyButton(g, lx, buyY, rw, buyH,
                canBuy ? "§a CONFIRM PURCHASE" : "§8SELECT AMOUNT FIRST",
                canBuy, buyHov, canBuy ? COL_GREEN_DIM : COL_BORDER);
    }

    /**
     * A 230×110 dialog centred in the window, at guiLeft + 115 and guiTop + 60. The click handler
     * recomputes these same rectangles for close, deny and accept.
     */
    private void renderBuyConfirm(class_332 g, int mx, int my) {
        int w  = 230, h = 110;
        int x  = guiLeft + (GUI_W - w) / 2;
        int y  = guiTop  + (GUI_H - h) / 2;

        // dim
        g.method_25294(guiLeft + 4, guiTop + 4, guiLeft + GUI_W - 4, guiTop + GUI_H - 4, 0xBB000000);

        // glow border
        g.method_25294(x - 2, y - 2, x + w + 2, y - 1, COL_CYAN);
        g.method_25294(x - 2, y + h + 1, x + w + 2, y + h + 2, COL_CYAN);
        g.method_25294(x - 2, y - 2, x - 1, y + h + 2, COL_CYAN);
        g.method_25294(x + w + 1, y - 2, x + w + 2, y + h + 2, COL_CYAN);
        g.method_25294(x - 1, y - 1, x + w + 1, y, (COL_CYAN & 0x00FFFFFF) | 0x88000000);
        g.method_25294(x - 1, y + h, x + w + 1, y + h + 1, (COL_CYAN & 0x00FFFFFF) | 0x88000000);

        // panel
        g.method_25296(x, y, x + w, y + h, COL_PANEL, COL_PANEL_3);
        drawBorder(g, x, y, w, h, COL_CYAN);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, (COL_CYAN & 0x00FFFFFF) | 0x77000000);

        // header
        g.method_51433(field_22793, "§b§lCONFIRM PURCHASE", x + 12, y + 10, COL_CYAN, false);
        g.method_25294(x + 12, y + 21, x + 120, y + 22, COL_GOLD);

        // close X
        int closeX = x + w - 20;
        boolean closeHov = isInside(mx, my, closeX, y + 5, 14, 12);
        g.method_25296(closeX, y + 5, closeX + 14, y + 17,
                closeHov ? 0xFF6E1A1A : 0xFF240A0A, closeHov ? 0xFF3A1010 : 0xFF180606);
        drawBorder(g, closeX, y + 5, 14, 12, closeHov ? COL_RED : COL_RED_DIM);
        drawCenteredString(g, "§cX", closeX, y + 5, 14, 12, closeHov ? 0xFFFFFFFF : COL_RED);

        // info rows
        int total = buyClaimBlocksAmount * claimBlockPrice;
        drawIconTexture(g, CLAIM_BLOCKS_ICON, x + 12, y + 32, 10, 10);
        drawScaledText(g, "Claim Blocks:", x + 28, y + 33, 0.7f, COL_TEXT_MID);
        drawScaledText(g, "" + buyClaimBlocksAmount, x + w - 60, y + 33, 0.78f, COL_WHITE);

        drawScaledText(g, "TOTAL:", x + 14, y + 50, 0.78f, COL_TEXT_MID);
        drawScaledText(g, total + " coins", x + w - 80, y + 50, 0.95f, COL_GOLD);

        // Buttons row
        int by   = y + h - 24;
        // The two buttons are (230 - 30) / 2 = 100 px wide, 10 px from each side with a 10 px gap
        // between them.
        int btnW = (w - 30) / 2;
        int denyX   = x + 10;
        int acceptX = x + w - btnW - 10;

        drawFancyButton(g, denyX, by, btnW, 18,
                "§cDENY", true, isInside(mx, my, denyX, by, btnW, 18), COL_RED_DIM);
        drawFancyButton(g, acceptX, by, btnW, 18,
                "§a✓ ACCEPT", true, isInside(mx, my, acceptX, by, btnW, 18), COL_GREEN_DIM);
    }

    /**
     * A 240×100 dialog at guiLeft + 110 and guiTop + 65, with a green or red accent for success or
     * failure. Its X and OK buttons are the only ways out in the click handler.
     */
    private void renderBuyResponse(class_332 g, int mx, int my) {
        int w  = 240, h = 100;
        int x  = guiLeft + (GUI_W - w) / 2;
        int y  = guiTop  + (GUI_H - h) / 2;
        int accent = buyResponseSuccess ? COL_GREEN : COL_RED;

        g.method_25294(guiLeft + 4, guiTop + 4, guiLeft + GUI_W - 4, guiTop + GUI_H - 4, 0xBB000000);
        g.method_25294(x - 2, y - 2, x + w + 2, y - 1, accent);
        g.method_25294(x - 2, y + h + 1, x + w + 2, y + h + 2, accent);
        g.method_25294(x - 2, y - 2, x - 1, y + h + 2, accent);
        g.method_25294(x + w + 1, y - 2, x + w + 2, y + h + 2, accent);
        g.method_25296(x, y, x + w, y + h, COL_PANEL, COL_PANEL_3);
        drawBorder(g, x, y, w, h, accent);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, (accent & 0x00FFFFFF) | 0x77000000);

        // On success, six small rectangles form a tick. On failure, a loop draws two diagonals of
        // 2×2 blocks that form a cross.
        int iconX = x + 14, iconY = y + 14;
        if (buyResponseSuccess) {
            g.method_25294(iconX + 4, iconY + 8, iconX + 6, iconY + 12, accent);
            g.method_25294(iconX + 6, iconY + 10, iconX + 8, iconY + 14, accent);
            g.method_25294(iconX + 8, iconY + 8, iconX + 10, iconY + 12, accent);
            g.method_25294(iconX + 10, iconY + 6, iconX + 12, iconY + 10, accent);
            g.method_25294(iconX + 12, iconY + 4, iconX + 14, iconY + 8, accent);
            g.method_25294(iconX + 14, iconY + 2, iconX + 16, iconY + 6, accent);
        } else {
            for (int i = 0; i < 14; i++) {
                g.method_25294(iconX + i, iconY + i + 2, iconX + i + 2, iconY + i + 4, accent);
                g.method_25294(iconX + 14 - i, iconY + i + 2, iconX + 14 - i + 2, iconY + i + 4, accent);
            }
        }

        g.method_51433(this.field_22793,
                buyResponseSuccess ? "§a§lPURCHASE COMPLETE" : "§c§lPURCHASE FAILED",
                x + 36, y + 14, accent, false);
        g.method_25294(x + 36, y + 25, x + 130, y + 26, (accent & 0x00FFFFFF) | 0x88000000);
        g.method_51433(this.field_22793, "§7" + buyResponseMessage, x + 36, y + 32, COL_TEXT_MID, false);

        int closeX = x + w - 20;
        boolean closeHov = isInside(mx, my, closeX, y + 5, 14, 12);
        g.method_25296(closeX, y + 5, closeX + 14, y + 17,
                closeHov ? 0xFF6E1A1A : 0xFF240A0A, closeHov ? 0xFF3A1010 : 0xFF180606);
        drawBorder(g, closeX, y + 5, 14, 12, closeHov ? COL_RED : COL_RED_DIM);
        drawCenteredString(g, "§cX", closeX, y + 5, 14, 12, closeHov ? 0xFFFFFFFF : COL_RED);

        int okW = 80, okX = x + w - okW - 10, okY = y + h - 24;
        drawFancyButton(g, okX, okY, okW, 18,
                "§bOK", true, isInside(mx, my, okX, okY, okW, 18), COL_CYAN);
    }

    /**
     * The full-width member panel on the My Claims side. Unlike the map's panel it has a back
     * button, trash buttons on each row and the add row.
     */
    private void renderMemberPanel(class_332 g, int mx, int my) {
        if (memberPanelClaim == null) return;
        int bodyTop = guiTop + HEAD_H + TAB_H + 8;
        int bodyBot = guiTop + GUI_H - FOOT_H - 6;
        int lx      = guiLeft + 12;
        int rw      = GUI_W - 24;

        // Back button
        boolean backHov = isInside(mx, my, lx, bodyTop, 36, 14);
        // The 36×14 back button at the body's top-left corner. The click handler closes the panel
        // with the same rectangle.
        drawFancyButton(g, lx, bodyTop, 36, 14, "§7◀ BACK", true, backHov, backHov ? COL_CYAN : COL_BORDER);

        String title = "§b§lMEMBERS  §8—  §7" + memberPanelClaim.claimType()
                + "  §8(" + memberPanelClaim.x1() + ", " + memberPanelClaim.z1() + ")";
        g.method_51433(field_22793, title, lx + 44, bodyTop + 3, COL_WHITE, false);
        g.method_25294(lx, bodyTop + 17, lx + rw, bodyTop + 18, COL_BORDER);

        int contentTop = bodyTop + 22;
        if (membersLoading) {
            drawCenteredString(g, "§bLoading members...", lx, contentTop + 20, rw, 12, COL_CYAN);
            return;
        }

        // The add row sits 24 px above the body bottom, and member rows are 18 px tall. The click
        // loop uses these numbers to find trash buttons.
        int addY  = bodyBot - 24;
        int rowH  = 18;

        if (memberList.isEmpty()) {
            drawCenteredString(g, "§7No members yet. Add one below.", lx, contentTop + 4, rw, 12, COL_TEXT_MID);
        } else {
            renderMemberRows(g, mx, my, lx, contentTop, rw, addY - 2, rowH, false);
        }

        if (memberFeedback != null)
            g.method_51433(field_22793, memberFeedback, lx + 4, addY - 12, memberFeedbackColor, false);

        renderAddMemberRow(g, mx, my, lx, addY, rw);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Legend
    // ══════════════════════════════════════════════════════════════════════
    private void renderLegend(class_332 g) {
        // The legend box in the top-right corner of the map tab. It is shown only when the claim
        // manager panel is closed, because both use that area.
        int lx = guiLeft + GUI_W - 76, ly = guiTop + HEAD_H + TAB_H + 10;
        int lw = 70, lh = 60;
        g.method_25296(lx, ly, lx + lw, ly + lh, 0xEE0A1830, 0xEE050B18);
        drawBorder(g, lx, ly, lw, lh, COL_BORDER);
        g.method_25294(lx + 1, ly + 1, lx + lw - 1, ly + 2, (COL_CYAN & 0x00FFFFFF) | 0x66000000);
        drawCornerBrackets(g, lx, ly, lw, lh, 5, COL_CYAN);

        g.method_25294(lx + 6, ly + 13, lx + 36, ly + 14, COL_GOLD_DIM);

        drawLegendRow(g, lx + 6, ly + 19, COL_CLAIM_BASIC_OV, COL_CLAIM_BORDER_C, "Owned");
        drawLegendRow(g, lx + 6, ly + 34, COL_CLAIM_ADMIN_OV, COL_CLAIM_B_ADM, "Admin");
    }

    private void drawLegendRow(class_332 g, int x, int y, int fill, int border, String label) {
        g.method_25294(x, y, x + 8, y + 8, fill);
        drawBorder(g, x, y, 8, 8, border);
        drawScaledText(g, label, x + 12, y + 1, 0.65f, COL_TEXT_MID);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Footer
    // ══════════════════════════════════════════════════════════════════════
    private void renderFooter(class_332 g, int mx, int my) {
        // Footer buttons line up from the right: Close at guiLeft + 396, Refresh at guiLeft + 332,
        // and on the map tab Claim at guiLeft + 238 and Delete at guiLeft + 164.
        int x  = guiLeft, fy = guiTop + GUI_H - FOOT_H;

        g.method_25296(x + 4, fy, x + GUI_W - 4, fy + FOOT_H - 4, COL_PANEL_2, 0xFF050B18);
        g.method_25294(x + 4, fy, x + GUI_W - 4, fy + 1, COL_BORDER);
        g.method_25294(x + 4, fy + 1, x + GUI_W - 4, fy + 2, (COL_CYAN & 0x00FFFFFF) | 0x22000000);

        int btnH   = 18;
        int btnY   = fy + 5;
        int rightX = x + GUI_W - 8;

        int clsW  = 56;
        int clsX  = rightX - clsW;

        int refW  = 60;
        int refX  = clsX - 4 - refW;

        // Close
        drawFancyButton(g, clsX, btnY, clsW, btnH,
                "§cCLOSE", true, isInside(mx, my, clsX, btnY, clsW, btnH), COL_RED_DIM);
        // Refresh
        drawFancyButton(g, refX, btnY, refW, btnH,
                "§bREFRESH", true, isInside(mx, my, refX, btnY, refW, btnH), COL_CYAN);

        if (activeTab == Tab.MAP) {
            int claimW  = 90;
            int claimX  = refX - 4 - claimW;
            int deleteW = 70;
            int deleteX = claimX - 4 - deleteW;

            // Info text left of delete button
            boolean selNotEmpty = !selectedChunks.isEmpty();
            // Non-empty and rectangular are evaluated once here, and they drive the hint text, the
            // labels and which buttons are enabled.
            boolean selIsRect   = isRectangular(selectedChunks);
            if (selNotEmpty && !selIsRect) {
                String warn = "§6⚠ Must be a rectangle";
                // Color codes are removed before measuring, so the text ends 8 px left of the
                // Delete button.
                int wx = deleteX - this.field_22793.method_1727(
                        warn.replaceAll("§.", "")) - 8;
                g.method_51433(this.field_22793, warn, wx, btnY + 5, COL_WARN, false);
            } else if (selNotEmpty) {
                String info = "§7" + selectedChunks.size()
                        + " chunk" + (selectedChunks.size() == 1 ? "" : "s") + " selected";
                int wx = deleteX - this.field_22793.method_1727(
                        info.replaceAll("§.", "")) - 8;
                g.method_51433(this.field_22793, info, wx, btnY + 5, COL_TEXT_MID, false);
            }

            // Claim needs a non-empty rectangular selection and nothing in flight, the same checks
            // sendClaimRequest makes.
            boolean claimCan = selNotEmpty && selIsRect && !claimPending && !deletePending;
            // The first matching case sets the label: in flight, then empty, then not rectangular,
            // then the normal label with the count.
            String claimLbl  = claimPending ? "§7CLAIMING..."
                    : selectedChunks.isEmpty() ? "§8CLAIM"
                    : !selIsRect      ? "§6NOT RECT"
                    : "§a✓ CLAIM (" + selectedChunks.size() + ")";
            int claimColor   = claimCan ? COL_GREEN_DIM
                    : (selNotEmpty && !selIsRect) ? COL_WARN : COL_BORDER;
            drawFancyButton(g, claimX, btnY, claimW, btnH,
                    claimLbl, claimCan, claimCan && isInside(mx, my, claimX, btnY, claimW, btnH), claimColor);

            // ── DELETE ────────────────────────────────────────────────────
            boolean deleteCan = selNotEmpty && !claimPending && !deletePending;
            // Delete ignores shape, so it is enabled for any non-empty selection while nothing is
            // in flight.
            String deleteLbl  = deletePending ? "§7DELETING..."
                    : selectedChunks.isEmpty() ? "§8DELETE"
                    : "§c✕ DELETE";
            drawFancyButton(g, deleteX, btnY, deleteW, btnH,
                    deleteLbl, deleteCan, deleteCan && isInside(mx, my, deleteX, btnY, deleteW, btnH), COL_RED_DIM);

        } else {
            // The other tabs show only the count of stored claims where the map's action buttons
            // would be.
            String info = "§8" + MyClaimsStorage.get().size() + " §7claims total";
            g.method_51433(this.field_22793, info, x + 12, fy + 9, COL_TEXT_MID, false);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Hover tooltip
    // ══════════════════════════════════════════════════════════════════════
    private void renderHoverTooltip(class_332 g, int mx, int my) {
        // Shown only on the map tab and only while renderTerrainMap has recorded a hovered cell in
        // this frame.
        if (activeTab != Tab.MAP || hovChunkX == Integer.MIN_VALUE) return;
        long key = chunkKey(hovChunkX, hovChunkZ);

        ClaimMapResponsePacket.ClaimEntry entry = chunkClaimMap.get(key);
        ClaimChunkResponsePacket.ResultType result = claimResults.get(key);

        int accent; String line1, line2, line3;
        // A result for the chunk takes priority over its claim entry, and a claim entry over the
        // plain coordinates. After a claim or delete, the tooltip therefore shows the outcome
        // until the results are cleared.
        if (result != null) {
            int resColor = switch (result) {
                case SUCCESS     -> COL_RESULT_OK;
                case OVERLAPPING -> COL_RESULT_OVERLAP;
                case ALREADY_YOURS -> COL_RESULT_YOURS;
                default          -> COL_RESULT_MAX;
            };
            accent = resColor;
            String resultLabel = switch (result) {
                case SUCCESS     -> "§a✓ OK!";
                case OVERLAPPING -> "§c✕ Blocked";
                case ALREADY_YOURS -> resultsFromDelete ? "§b○ No claim" : "§b○ Already yours";
                default          -> "§c⚠ Error";
            };
            line1 = resultLabel;
            line2 = entry != null ? "§8" + entry.ownerName() : "§8Chunk §7" + hovChunkX + "§8, §7" + hovChunkZ;
            // Block coordinates of the chunk's corner. For example, chunk -3 starts at block -48.
            line3 = "§8Block §7" + (hovChunkX * 16) + "§8, §7" + (hovChunkZ * 16);
        } else if (entry != null) {
            accent = claimBorderCol(entry.claimType());
            line1  = "§f" + entry.ownerName();
            line2  = "§8Type: §7" + entry.claimType();
            line3  = "§8" + entry.x1() + "," + entry.z1() + " §7→ §8" + entry.x2() + "," + entry.z2();
        } else {
            accent = COL_TEXT_DIM;
            line1  = selectedChunks.contains(key) ? "§b✦ Selected" : "§7Unclaimed";
            line2  = "§8Chunk §7" + hovChunkX + "§8, §7" + hovChunkZ;
            line3  = "§8Block §7" + (hovChunkX * 16) + "§8, §7" + (hovChunkZ * 16);
        }

        int tw = 160, th = 48;
        // Kept inside the window's right edge. The box is 160 px wide and stays at least 4 px from
        // the edge.
        int tx = Math.min(mx + 12, guiLeft + GUI_W - tw - 4);
        // Placed above the cursor but never above the tab strip. The box is moved down to guiTop +
        // 48 when the cursor is near the top.
        int ty = Math.max(my - th - 6, guiTop + HEAD_H + TAB_H + 2);

        g.method_25294(tx + 2, ty + th, tx + tw + 2, ty + th + 2, 0x88000000);
        g.method_25296(tx, ty, tx + tw, ty + th, 0xF50A1424, 0xF5050B18);
        drawBorder(g, tx, ty, tw, th, COL_BORDER_GLOW);
        g.method_25294(tx, ty, tx + tw, ty + 2, accent);
        g.method_25294(tx, ty + 2, tx + tw, ty + 3, (accent & 0x00FFFFFF) | 0x66000000);
        drawCornerBrackets(g, tx, ty, tw, th, 4, (accent & 0x00FFFFFF) | 0xCC000000);

        g.method_51433(field_22793, line1, tx + 6, ty + 7,  COL_WHITE, false);
        g.method_51433(field_22793, line2, tx + 6, ty + 19, COL_TEXT_MID, false);
        g.method_51433(field_22793, line3, tx + 6, ty + 31, COL_TEXT_DIM, false);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Fancy button helper
    // ══════════════════════════════════════════════════════════════════════
    private void drawFancyButton(class_332 g, int x, int y, int w, int h,
                                 String label, boolean enabled, boolean hover, int accentColor) {
        // Shadow
        g.method_25294(x + 1, y + h, x + w, y + h + 1, 0x66000000);

        // Enabled buttons get a gradient made from the accent colour, with light top and left
        // edges and dark bottom and right edges. When hovered they also get a faint 1 px glow
        // outside the left, right and top sides.
        if (enabled) {
            // Hovering swaps the gradient from two darkened shades to a brightened top and a
            // slightly darkened bottom.
            int top = hover ? brighten(accentColor, 0.3f) : darken(accentColor, 0.55f);
            int bot = hover ? darken(accentColor, 0.2f)  : darken(accentColor, 0.78f);
            g.method_25296(x, y, x + w, y + h, top, bot);

            // Bright edges
            int hi = brighten(accentColor, 0.55f);
            g.method_25294(x,         y,         x + w,     y + 1,     hi);
            g.method_25294(x,         y,         x + 1,     y + h,     hi);
            int lo = darken(accentColor, 0.85f);
            g.method_25294(x,         y + h - 1, x + w,     y + h,     lo);
            g.method_25294(x + w - 1, y,         x + w,     y + h,     lo);

            // Top shine
            g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0x55FFFFFF);

            // Glow on hover
            if (hover) {
                int glow = (accentColor & 0x00FFFFFF) | 0x44000000;
                g.method_25294(x - 1, y,     x,     y + h, glow);
                g.method_25294(x + w, y,     x+w+1, y + h, glow);
                g.method_25294(x,     y - 1, x + w, y,     glow);
            }
        } else {
            g.method_25296(x, y, x + w, y + h, 0xFF14202E, 0xFF080C14);
            drawBorder(g, x, y, w, h, 0xFF1A2434);
        }

        // Labels are white when the button is enabled and dim when it is disabled. Colour codes
        // inside the label still override this colour.
        int textColor = enabled ? 0xFFFFFFFF : COL_TEXT_DIM;
        drawCenteredString(g, label, x, y, w, h, textColor);
    }

    /**
     * Moves each RGB byte toward 255 by the given fraction and keeps alpha. For example, red byte
     * 0x22 (34) with 0.3 gives 34 + 221 × 0.3 = 100.
     */
    private int brighten(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, (int)(((color >> 16) & 0xFF) + (255 - ((color >> 16) & 0xFF)) * factor));
        int gr = Math.min(255, (int)(((color >>  8) & 0xFF) + (255 - ((color >>  8) & 0xFF)) * factor));
        int b = Math.min(255, (int)((color & 0xFF) + (255 - (color & 0xFF)) * factor));
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    /**
     * Multiplies each RGB byte by the factor and keeps alpha. A factor of 0.55 turns 0x22 (34)
     * into 18.
     */
    private int darken(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int gr = (int)(((color >>  8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Texture / text helpers
    // ══════════════════════════════════════════════════════════════════════
    private void drawIconTexture(class_332 g, class_2960 tex, int x, int y, int w, int h) {
        // Draws the whole texture into a w×h box with blending turned on only for this draw.
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.enableBlend();
        g.method_25290(tex, x, y, 0, 0, w, h, w, h);
        RenderSystem.disableBlend();
    }

    // ── drawIconTextureTinted: shader color is reset afterwards ───────────
    private void drawIconTextureTinted(class_332 g, class_2960 tex,
                                       int x, int y, int w, int h,
                                       float r, float gr, float b, float a) {
        // The tint stays in effect only for this draw. It is reset to white afterwards so later
        // draws are not tinted.
        RenderSystem.setShaderColor(r, gr, b, a);
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.enableBlend();
        g.method_25290(tex, x, y, 0, 0, w, h, w, h);
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private void drawIconTextureScaled(class_332 g, class_2960 tex,
                                       int x, int y, int size) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        float scale = size / 10f;
        pose.method_46416(x, y, 0);
        pose.method_22905(scale, scale, 1f);

        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.enableBlend();
        g.method_25290(tex, 0, 0, 0, 0, 10, 10, 10, 10);
        RenderSystem.disableBlend();

        pose.method_22909();
    }

    private void drawScaledText(class_332 g, String text,
                                float x, float y, float scale, int color) {
        // Scales the pose around the origin, so the target position is divided by the scale to
        // land on the same screen spot. For example, x = 100 at 0.6 becomes 166, which draws at
        // 99.6.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(scale, scale, scale);
        int sx = (int)(x / scale);
        int sy = (int)(y / scale);
        // A translucent copy offset by one scaled pixel is drawn first as a shadow under the text.
        g.method_51433(this.field_22793, text, sx+1, sy+1, 0x66000000, false);
        g.method_51433(this.field_22793, text, sx, sy, color, false);
        pose.method_22909();
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Input
    // ══════════════════════════════════════════════════════════════════════
    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Precompute tab and footer button bounds
        int tabX   = guiLeft + 4;
        // Tab and footer bounds repeat the numbers from renderTabs and renderFooter. Click targets
        // match the drawn buttons only while both places agree.
        int tabY   = guiTop  + HEAD_H + 2;
        int tabW   = 100;

        int fy     = guiTop + GUI_H - FOOT_H;
        int btnH   = 18;
        int btnY   = fy + 5;
        int rightX = guiLeft + GUI_W - 8;

        int clsW   = 56;
        int clsX   = rightX - clsW;

        int refW   = 60;
        int refX   = clsX - 4 - refW;

        // Play click sound
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // The click sound plays on every press before any hit test, including presses that hit
            // nothing.
            this.field_22787.field_1724.method_17356(
                    class_3417.field_15015.comp_349(), class_3419.field_15250, 1.0f, 1.0f);
        }

        // While the purchase answer dialog is open, it captures every click: X or OK closes it,
        // and anything else is swallowed.
        if (buyResponseOpen) {
            int w = 240, h = 100;
            int x = guiLeft + (GUI_W - w) / 2;
            int y = guiTop  + (GUI_H - h) / 2;
            int closeX = x + w - 20;
            int okW = 80, okX = x + w - okW - 10, okY = y + h - 24;
            // Hit tests repeat renderBuyResponse's geometry: the 14×12 X button and the 80×18 OK
            // button.
            if (isInside((int)mx,(int)my, closeX, y+5, 14, 12) ||
                    isInside((int)mx,(int)my, okX, okY, okW, 18)) {
                buyResponseOpen = false; return true;
            }
            return true;
        }

        // The confirm dialog also captures all clicks. Close and deny dismiss it, accept sends the
        // purchase, and any other click is ignored.
        if (buyConfirmOpen) {
            int w  = 230, h = 110;
            int x  = guiLeft + (GUI_W - w) / 2;
            int y  = guiTop  + (GUI_H - h) / 2;
            int closeX = x + w - 20;
            int by   = y + h - 24;
            int btnW = (w - 30) / 2;
            int denyX   = x + 10;
            int acceptX = x + w - btnW - 10;

            if (isInside((int) mx, (int) my, closeX, y + 5, 14, 12) ||
                    isInside((int) mx, (int) my, denyX, by, btnW, 18)) {
                buyConfirmOpen = false;
                return true;
            }

            if (isInside((int) mx, (int) my, acceptX, by, btnW, 18)) {
                // The total uses the same amount × price as the dialog showed. It is echoed to the
                // player's chat before the request is sent.
                int total = buyClaimBlocksAmount * claimBlockPrice;
                buyConfirmOpen = false;
                if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_7353(
                            class_2561.method_43470("§aDebug buy: §f" + buyClaimBlocksAmount +
                                    " §ablocks for §b" + total), false);
                }

                // Send the purchase request to the server
                sendBuyClaimBlocksRequest();

                return true;
            }

            return true;
        }

        // Tab 1 — MAP
        if (isInside((int)mx, (int)my, tabX, tabY, tabW, TAB_H) && activeTab != Tab.MAP) {
            // Tab clicks act only on an inactive tab, and clicking the active tab falls through to
            // the checks below. Switching tabs always closes any member panel.
            activeTab = Tab.MAP;
            memberPanelClaim = null; memberList.clear();
            // My Claims are requested again only when storage is empty. Otherwise the stored list
            // is reused, and the footer's Refresh asks again on demand.
            if (MyClaimsStorage.get().isEmpty()) sendMyClaimsRequest();
            return true;
        }
        // Tab 2 — MY CLAIMS
        if (isInside((int)mx, (int)my, tabX + tabW + 4, tabY, tabW, TAB_H) && activeTab != Tab.MY_CLAIMS) {
            activeTab = Tab.MY_CLAIMS;
            memberPanelClaim = null; memberList.clear();
            if (MyClaimsStorage.get().isEmpty()) sendMyClaimsRequest();
            return true;
        }
        // Tab 3 — BUY CLAIM BLOCKS (wider, offset accordingly)
        int buyTabX = tabX + (tabW + 4) * 2;
        if (isInside((int)mx, (int)my, buyTabX, tabY, tabW + 16, TAB_H) && activeTab != Tab.BUY_BLOCKS) {
            // The shop tab sends no request here, because its balance and price were requested
            // during setup.
            activeTab = Tab.BUY_BLOCKS;
            memberPanelClaim = null; memberList.clear();
            addMemberFocused = false;
            return true;
        }

        // ── Footer buttons ──────────────────────────────────────────────────

        if (isInside((int)mx, (int)my, clsX, btnY, clsW, btnH)) {
            // The footer Close button runs the same close method that frees the terrain texture
            // and the loaded heads.
            method_25419();
            return true;
        }
        if (isInside((int)mx, (int)my, refX, btnY, refW, btnH)) {
            // On the map tab, Refresh resamples the terrain and asks for the map again. On the
            // other tabs it asks only for My Claims again.
            if (activeTab == Tab.MAP) { loading = true; dataReady = false; buildTerrainTexture(); sendMapRequest(); }
            else sendMyClaimsRequest();
            return true;
        }

        // ── Map tab ─────────────────────────────────────────────────────────
        if (activeTab == Tab.MAP) {
            boolean claimManagerOpen = memberPanelClaim != null;

            if (claimManagerOpen) {
                // The same panel rectangle that renderClaimManagerPanel draws. Clicks inside it
                // are swallowed, so they do not reach the footer or the grid.
                int panelX = mapLeft + MAP_PX + 12, panelY = guiTop + HEAD_H + TAB_H + 6;
                int panelW = guiLeft + GUI_W - panelX - 8, panelH = 142;

                int closeX = panelX + panelW - 18, closeY = panelY + 4;
                // Closing resets every member-panel field, including the add input and its focus.
                if (isInside((int)mx, (int)my, closeX, closeY, 14, 12)) {
                    memberPanelClaim = null;
                    memberList.clear();
                    membersLoading = false;
                    memberFeedback = null;
                    addMemberInput = "";
                    addMemberFocused = false;
                    return true;
                }

                if (isInside((int)mx, (int)my, panelX, panelY, panelW, panelH)) {
                    return true;
                }
            }

            // The same positions renderFooter uses for Claim and Delete.
            int claimW  = 90;
            int claimX  = refX - 4 - claimW;
            int deleteW = 70;
            int deleteX = claimX - 4 - deleteW;

            // An empty selection gets past this check and reaches sendClaimRequest, which ignores
            // it. A non-rectangular one is swallowed here.
            if (isInside((int)mx, (int)my, claimX, btnY, claimW, btnH)) {
                if (!selectedChunks.isEmpty() && !isRectangular(selectedChunks)) {
                    return true;
                }

                sendClaimRequest();
                return true;
            }

            // Delete has no rectangle rule. It needs only a non-empty selection and no claim or
            // delete in flight.
            if (isInside((int)mx, (int)my, deleteX, btnY, deleteW, btnH)) {
                sendDeleteRequest();
                return true;
            }

            int gridEndX = mapLeft + MAP_PX;
            int gridEndY = mapTop  + MAP_PX;

            // The grid hit test uses half-open bounds over the 153 px map, matching the cells
            // drawn in renderTerrainMap.
            if ((int)mx >= mapLeft && (int)mx < gridEndX
                    && (int)my >= mapTop && (int)my < gridEndY) {

                // Pixel offset divided by 9 gives the cell. For example, 50 px right of mapLeft is
                // column 5, which maps to chunk viewStartChunkX() + 5.
                int col = ((int)mx - mapLeft) / DRAW_PIXELS_PER_CHUNK;
                int row = ((int)my - mapTop)  / DRAW_PIXELS_PER_CHUNK;

                long key = chunkKey(
                        viewStartChunkX() + col,
                        viewStartChunkZ() + row
                );

                ClaimMapResponsePacket.ClaimEntry claim = chunkClaimMap.get(key);

                int clickedChunkX = viewStartChunkX() + col;
                int clickedChunkZ = viewStartChunkZ() + row;

                // Claimed cells get special handling only if the player owns them or
                // method_5687(4) returns true.
                if (claim != null && this.field_22787 != null && this.field_22787.field_1724 != null) {
                    boolean ownerOrOp = claim.ownerUUID().equals(this.field_22787.field_1724.method_5667())
                            || this.field_22787.field_1724
                            .method_5687(4);

                    // method_25442() or a right click (button 1) means selection. The controls
                    // panel describes this as Shift + Click and Right Click.
                    boolean selectingMode =
                            method_25442() || button == 1;

                    // A plain click on a manageable claim opens the member panel instead of
                    // toggling a selection. It needs the matching My Claims entry, because that
                    // entry's claimId is what the members request uses.
                    if (ownerOrOp && !selectingMode) {
                        ClaimMapResponsePacket.ClaimEntry memberClaim =
                                findMyClaimEntryForMapClick(
                                        claim,
                                        clickedChunkX,
                                        clickedChunkZ
                                );

                        // If no match is in storage yet, the panel opens in its loading state with
                        // the map entry. The claim and chunk are stored, and My Claims is
                        // requested again; onMyClaimsReceived finishes the open.
                        if (memberClaim == null) {
                            pendingMapMemberClaim = claim;
                            pendingMapMemberChunkX = clickedChunkX;
                            pendingMapMemberChunkZ = clickedChunkZ;

                            memberPanelClaim = claim;
                            memberList.clear();
                            membersLoading = true;
                            memberFeedback = null;
                            addMemberInput = "";
                            addMemberFocused = false;

                            sendMyClaimsRequest();
                            return true;
                        }

                        // With a match, any earlier pending open is dropped and the members of the
                        // matched entry are requested directly.
                        pendingMapMemberClaim = null;
                        memberPanelClaim = memberClaim;
                        memberList.clear();
                        membersLoading = true;
                        memberFeedback = null;
                        addMemberInput = "";
                        addMemberFocused = false;

                        sendMembersRequest(memberClaim.claimId());
                        return true;
                    }
                }

                // A right click anywhere on the grid clears the selection and the result overlays,
                // whether or not the chunk is claimed.
                if (button == 1) {
                    selectedChunks.clear();
                    claimResults.clear();
                } else {
                    // Any other click toggles the chunk. Claimed chunks can be selected too, which
                    // is how Delete gets its targets.
                    if (!selectedChunks.remove(key)) {
                        selectedChunks.add(key);
                    }
                }

                return true;
            }
        }
        // ── My claims tab ───────────────────────────────────────────────────
        if (activeTab == Tab.MY_CLAIMS) {
            // Member panel clicks are tested in order: back, trash buttons, name field, trust
            // button, add button. Any other click inside this branch returns false.
            if (memberPanelClaim != null) {
                int bodyTop = guiTop + HEAD_H + TAB_H + 8, bodyBot = guiTop + GUI_H - FOOT_H - 6;
                int lx = guiLeft + 12, rw = GUI_W - 24;

                if (isInside((int)mx, (int)my, lx, bodyTop, 36, 14)) {
                    memberPanelClaim = null; memberList.clear(); return true;
                }

                int addY = bodyBot - 24;
                int rowH = 18;

                int i = 0;
                int rowY = bodyTop + 22;

                // Repeats renderMemberRows' stepping (rowH + 2 from bodyTop + 22, stopping at addY
                // - 2), so index i is the member whose trash button was drawn here.
                for (ClaimMembersResponsePacket.MemberEntry ignored : memberList) {
                    if (rowY + rowH > addY - 2) break;

                    int trashW = 16;
                    int trashX = lx + rw - trashW - 3;
                    int trashY = rowY + 1;
                    int trashH = rowH - 2;

                    if (isInside((int)mx, (int)my, trashX, trashY, trashW, trashH)) {
                        // Removal goes by member name. The trust argument carries the add row's
                        // current choice, because the packet always takes a trust value.
                        sendMemberAction(
                                ClaimMemberActionPacket.Action.REMOVE,
                                memberList.get(i).name(),
                                addMemberTrust
                        );
                        return true;
                    }

                    rowY += rowH + 2;
                    i++;
                }

                // add-member row bounds, same as renderAddMemberRow
                int fieldW   = rw - 90 - 4;
                int fieldX   = lx + 3;

                int trustX   = fieldX + fieldW + 3;
                int trustW   = 48;

                int addBtnX  = trustX + trustW + 3;
                int addBtnW  = rw - (addBtnX - lx) - 3;

                if (isInside((int)mx, (int)my, fieldX, addY + 3, fieldW, 14)) {
                    addMemberFocused = true;
                    return true;
                }

                // Any click that did not hit the field takes focus away from it, before the trust
                // and add buttons are tested.
                addMemberFocused = false;

                if (isInside((int)mx, (int)my, trustX, addY + 3, trustW, 14)) {
                    // Cycles the trust level for the next add. The current input is kept.
                    addMemberTrust = cycleTrust(addMemberTrust);
                    return true;
                }

                // Adds by the trimmed name. The input clears only when something was sent.
                if (isInside((int)mx, (int)my, addBtnX, addY + 3, addBtnW, 14)) {
                    String n = addMemberInput.trim();
                    if (!n.isEmpty()) {
                        sendMemberAction(
                                ClaimMemberActionPacket.Action.ADD,
                                n,
                                addMemberTrust
                        );
                        addMemberInput = "";
                    }
                    return true;
                }

                return false;
            }

            List<ClaimMapResponsePacket.ClaimEntry> mine = MyClaimsStorage.get();
            // Includes the 18 px header offset, so bTop here equals renderMyClaims' listTop and bH
            // equals its listH (124).
            int bTop = guiTop + HEAD_H + TAB_H + 8 + 18;
            int bBot = guiTop + GUI_H - FOOT_H - 6;
            int bH   = bBot - bTop;
            int lx   = guiLeft + 12, rw = GUI_W - 24;
            // 124 / 26 = 4 visible rows, the same as the render code. The loop reads
            // myClaimsScroll as the render method last clamped it.
            int vis  = bH / MY_CLAIMS_ROW_H;

            // Row clicks — match renderMyClaims manage button bounds
            for (int i = myClaimsScroll; i < Math.min(mine.size(), myClaimsScroll + vis); i++) {
                ClaimMapResponsePacket.ClaimEntry e = mine.get(i);
                int ry  = bTop + (i - myClaimsScroll) * MY_CLAIMS_ROW_H;
                int rH  = MY_CLAIMS_ROW_H - 3;      // = 23
                int bW  = 60;
                int bX  = lx + rw - bW - 6;
                int manageY = ry + 4;
                int manageH = rH - 8;
                // The same 60×15 Manage rectangle that renderMyClaims draws.
                if (isInside((int)mx,(int)my, bX, manageY, bW, manageH)) {
                    memberPanelClaim = e;
                    addMemberInput = ""; addMemberFocused = false;
                    sendMembersRequest(e.claimId());
                    return true;
                }
            }
        }

        // ── BUY CLAIM BLOCKS tab clicks ─────────────────────────────
        if (activeTab == Tab.BUY_BLOCKS) {
            // Repeats renderBuyClaimBlocks' bottom-up layout to find the selector row and the buy
            // button.
            int bodyBot = guiTop + GUI_H - FOOT_H - 6;
            int lx = guiLeft + 14, rw = GUI_W - 28;

            int buyH = 22, buyY = bodyBot - buyH;
            int sumH = 18, sumY = buyY - sumH - 4;
            int selH = 22, selY = sumY - selH - 6;

            int minusX  = lx, amountX = minusX + 28 + 4, plusX = amountX + 98 + 4;

            if (isInside((int) mx, (int) my, minusX, selY, 28, selH)) {
                // A focused amount is committed before stepping, so plus and minus act on the
                // typed value. For example, typing 40 and pressing plus gives 41.
                if (buyAmountFocused) commitBuyAmountInput();
                buyClaimBlocksAmount = Math.max(0, buyClaimBlocksAmount - 1);
                return true;
            }
            if (isInside((int) mx, (int) my, plusX, selY, 28, selH)) {
                if (buyAmountFocused) commitBuyAmountInput();
                buyClaimBlocksAmount++;
                return true;
            }
            // click into amount field
            if (isInside((int) mx, (int) my, amountX, selY, 98, selH)) {
                // Focusing copies the current amount into the input, so editing starts from the
                // shown number.
                buyAmountFocused = true;
                buyAmountInput = "" + buyClaimBlocksAmount;
                return true;
            }
            // Opens the confirm dialog only for a positive amount. A zero amount swallows the
            // click.
            if (isInside((int) mx, (int) my, lx, buyY, rw, buyH)) {
                if (buyClaimBlocksAmount > 0) buyConfirmOpen = true;
                return true;
            }
        }

        // Clicks that no branch above handled go to the base class.
        return super.method_25402(mx, my, button);
    }

    private ClaimMembersResponsePacket.TrustLevel cycleTrust(
            ClaimMembersResponsePacket.TrustLevel current
    ) {
        // Each level moves to the next, and MANAGER wraps back to ACCESSOR.
        return switch (current) {
            case ACCESSOR -> ClaimMembersResponsePacket.TrustLevel.CONTAINER;
            case CONTAINER -> ClaimMembersResponsePacket.TrustLevel.BUILDER;
            case BUILDER -> ClaimMembersResponsePacket.TrustLevel.MANAGER;
            case MANAGER -> ClaimMembersResponsePacket.TrustLevel.ACCESSOR;
        };
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Wheel input scrolls only the claims list and only when no member panel covers it.
        if (activeTab == Tab.MY_CLAIMS && memberPanelClaim == null) {
            // Moves one row per wheel event. A positive vertical delta scrolls up, and the upper
            // limit is applied on the next render.
            myClaimsScroll = Math.max(0, myClaimsScroll - (int) Math.signum(v));
            return true;
        }
        return super.method_25401(mx, my, h, v);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the amount box is focused on the shop tab, every key is consumed, including
        // Escape, which only removes focus. Digits arrive through the character handler.
        if (buyAmountFocused && activeTab == Tab.BUY_BLOCKS) {
            if (keyCode == 259) { // backspace
                if (!buyAmountInput.isEmpty())
                    buyAmountInput = buyAmountInput.substring(0, buyAmountInput.length() - 1);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // enter or numpad-enter
                commitBuyAmountInput();
                return true;
            }
            if (keyCode == 256) { // escape — lose focus, don't close
                buyAmountFocused = false;
                return true;
            }
            // digits handled by charTyped, swallow everything else
            return true;
        }
        // The member name field consumes every key while focused, so arrows do not pan the map and
        // Escape only removes focus. Enter adds, with the same trim rule as the add button.
        if (addMemberFocused && memberPanelClaim != null) {
            if (keyCode == 259) { // backspace
                if (!addMemberInput.isEmpty())
                    addMemberInput = addMemberInput.substring(0, addMemberInput.length() - 1);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // enter or numpad-enter
                String n = addMemberInput.trim();
                if (!n.isEmpty()) {
                    sendMemberAction(ClaimMemberActionPacket.Action.ADD, n, addMemberTrust);
                    addMemberInput = "";
                }
                return true;
            }
            if (keyCode == 256) { // escape
                addMemberFocused = false;
                return true;
            }
            // any other key (arrows, shift, tab, etc.) — swallow it, don't close
            return true;
        }
        // Map panning
        boolean mv = false;
        // Each arrow press pans one chunk: left and right change X, up and down change Z.
        if (keyCode == 263) { viewOffsetChunkX--; mv = true; }
        else if (keyCode == 262) { viewOffsetChunkX++; mv = true; }
        else if (keyCode == 265) { viewOffsetChunkZ--; mv = true; }
        else if (keyCode == 264) { viewOffsetChunkZ++; mv = true; }
        // A pan clamps the offsets, then resamples the terrain and asks for the map again for the
        // new window.
        if (mv) {
            clampPan();
            refreshVisibleMap();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        if (buyAmountFocused && activeTab == Tab.BUY_BLOCKS) {
            // Accepts only digits, up to 7 of them, so the largest input is 9,999,999. That always
            // fits in an int, so parseInt cannot fail on length.
            if (c >= '0' && c <= '9' && buyAmountInput.length() < 7)
                buyAmountInput = buyAmountInput + c;
            return true;
        }
        // Characters below 32 are control codes and are ignored. The name is capped at 32
        // characters, and a rejected character falls through to the base class.
        if (addMemberFocused && memberPanelClaim != null && c >= 32 && addMemberInput.length() < 32) {
            addMemberInput = addMemberInput + c;
            return true;
        }
        return super.method_25400(c, modifiers);
    }

    @Override
    public void method_25419() {
        super.method_25419();
        // Frees the terrain texture and nulls the field. A later setup call creates a new one.
        if (terrainTexture != null) {
            terrainTexture.close();
            terrainTexture = null;
        }
        // Each head texture is released only after its load completes. The release runs on the
        // client thread, and failed loads never reach it.
        headFutures.values().forEach(f -> f.thenAccept(loc -> class_310.method_1551().execute(
                () -> class_310.method_1551().method_1531().method_4615(loc))));
        // Clears the map right after scheduling the releases. Completions that are still running
        // keep the future they were given.
        headFutures.clear();
    }

    @Override
    public boolean method_25421() { return false; }

    // ══════════════════════════════════════════════════════════════════════
    //  Helpers
    // ══════════════════════════════════════════════════════════════════════


    private void commitBuyAmountInput() {
        // Always ends focus and empties the input. An empty or unparsable input sets the amount to
        // 0, and negatives are raised to 0.
        buyAmountFocused = false;
        if (buyAmountInput.isEmpty()) {
            buyClaimBlocksAmount = 0;
        } else {
            try { buyClaimBlocksAmount = Math.max(0, Integer.parseInt(buyAmountInput)); }
            catch (NumberFormatException e) { buyClaimBlocksAmount = 0; }
        }
        buyAmountInput = "";
    }

    /**
     * Finds the first stored claim with the same owner UUID whose chunk range contains the clicked
     * chunk, or returns null. The result is a My Claims entry, which may differ from the map's
     * entry when several of the owner's claims meet.
     */
    private ClaimMapResponsePacket.ClaimEntry findMyClaimEntryForMapClick(
            ClaimMapResponsePacket.ClaimEntry mapEntry,
            int chunkX,
            int chunkZ
    ) {
        for (ClaimMapResponsePacket.ClaimEntry mine : MyClaimsStorage.get()) {
            // Corners are sorted with min and max before floorDiv, so claims stored with either
            // corner first are matched the same way.
            int minCX = Math.floorDiv(Math.min(mine.x1(), mine.x2()), 16);
            int maxCX = Math.floorDiv(Math.max(mine.x1(), mine.x2()), 16);

            int minCZ = Math.floorDiv(Math.min(mine.z1(), mine.z2()), 16);
            int maxCZ = Math.floorDiv(Math.max(mine.z1(), mine.z2()), 16);

            boolean sameOwner = mine.ownerUUID().equals(mapEntry.ownerUUID());

            boolean containsChunk =
                    chunkX >= minCX && chunkX <= maxCX
                            && chunkZ >= minCZ && chunkZ <= maxCZ;

            if (sameOwner && containsChunk) {
                return mine;
            }
        }

        return null;
    }

    private int viewCenterChunkX() {
        // The view centre is the player's chunk plus the pan offset. Terrain, overlays, requests
        // and the claim map all use this centre.
        return playerChunkX + viewOffsetChunkX;
    }

    private int viewCenterChunkZ() {
        return playerChunkZ + viewOffsetChunkZ;
    }

    private int viewStartChunkX() {
        // The chunk in the top-left cell. For example, centre 10 gives 2, and the grid covers
        // chunks 2..18.
        return viewCenterChunkX() - RADIUS_CHUNKS;
    }

    private int viewStartChunkZ() {
        return viewCenterChunkZ() - RADIUS_CHUNKS;
    }

    private void clampPan() {
        // Keeps each offset within -32..32 after a key press.
        viewOffsetChunkX = Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, viewOffsetChunkX));
        viewOffsetChunkZ = Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, viewOffsetChunkZ));
    }

    private void refreshVisibleMap() {
        // Used by panning. It sets the same loading state as Refresh, then resamples the terrain
        // and asks for the map again.
        loading = true;
        dataReady = false;
        buildTerrainTexture();
        sendMapRequest();
    }
    private int claimOverlayColor(String type) {
        // Matching ignores case. Any type other than TOWN or ADMIN, including an unknown one, gets
        // the basic colours.
        return switch (type.toUpperCase()) {
            case "TOWN"  -> COL_CLAIM_TOWN_OV;
            case "ADMIN" -> COL_CLAIM_ADMIN_OV;
            default      -> COL_CLAIM_BASIC_OV;
        };
    }

    private int claimBorderCol(String type) {
        return switch (type.toUpperCase()) {
            case "TOWN"  -> COL_CLAIM_B_TOWN;
            case "ADMIN" -> COL_CLAIM_B_ADM;
            default      -> COL_CLAIM_BORDER_C;
        };
    }

    private int trustColor(ClaimMembersResponsePacket.TrustLevel trust) {
        // Gives each trust level its own colour. Member rows use it for the head border, the
        // placeholder and the chip, and the add row uses it for the trust button.
        return switch (trust) {
            case ACCESSOR -> COL_GREEN;
            case CONTAINER -> COL_GOLD;
            case BUILDER -> 0xFFFF9944;
            case MANAGER -> COL_RED;
        };
    }

    private static long chunkKey(int cx, int cz) {
        // Packs cx into the high 32 bits and cz into the low 32 bits. Masking cz is needed so a
        // negative cz does not fill the high bits with ones. For example, (-1, 2) becomes
        // 0xFFFFFFFF00000002.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    private void drawBorder(class_332 g, int x, int y, int w, int h, int c) {
        // Draws four 1 px lines just inside the w×h box, so the outline takes no space outside it.
        g.method_25294(x,         y,         x + w,     y + 1,     c);
        g.method_25294(x,         y + h - 1, x + w,     y + h,     c);
        g.method_25294(x,         y,         x + 1,     y + h,     c);
        g.method_25294(x + w - 1, y,         x + w,     y + h,     c);
    }

    private void drawButton(class_332 g, int x, int y, int w, int h, int border, int bg) {
        g.method_25294(x, y, x+w, y+h, bg);
        drawBorder(g, x, y, w, h, border);
    }

    private void drawCenteredString(class_332 g, String text,
                                    int bx, int by, int bw, int bh, int color) {
        // Measures the text with colour codes removed, then centres it in the box. It assumes a
        // text height of 8 px for vertical centring.
        String plain = text.replaceAll("§.","");
        g.method_51433(this.field_22793, text,
                bx + (bw - this.field_22793.method_1727(plain)) / 2,
                by + (bh - 8) / 2, color, false);
    }

    private boolean isInside(int mx, int my, int x, int y, int w, int h) {
        // Half-open on both axes, so a w×h box covers x..x+w-1 and y..y+h-1, the same pixels the
        // fill calls paint.
        return mx >= x && mx < x+w && my >= y && my < y+h;
    }
}
