/*
 * Runs a client-side screen that lists cosmetics by category, shows them on a rotatable copy of
 * the local player, and sends equip and unequip requests to the server. The setup method resets
 * all screen state, rebuilds the static preview entity and asks the server for both the cosmetic
 * list and the player's equipped set. The equipped reply comes back through
 * applyEquippedFromServer. Each frame, getList re-filters the stored entries by the active tab and
 * the search text. List clicks change only the preview and the equippedInPreview map; the Equip
 * button sends that whole map as one batch, and Reset clears it and sends a batch unequip.
 */
package com.ralverix.hubextend.client.cosmetic.screen;

import com.mojang.authlib.GameProfile;
import com.ralverix.customcosmetics.packet.CosmeticListPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticPacket;
import com.ralverix.customcosmetics.packet.EquippedCosmeticsResponsePacket;
import com.ralverix.customcosmetics.packet.RequestCosmeticListPacket;
import com.ralverix.customcosmetics.packet.RequestEquippedCosmeticsPacket;
import com.ralverix.customcosmetics.packet.UnequipCosmeticBatchPacket;
import com.ralverix.hubextend.client.cosmetic.handler.ClientEntityPreviewState;
import com.ralverix.hubextend.client.cosmetic.storage.CosmeticListStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotBackPackStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;
import com.ralverix.hubextend.client.mixins.PlayerAccessorClientMixin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_898;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class CosmeticScreen extends class_437 {
    /**
     * The entry picked in the list, or null. A non-null value is what enables the Equip button,
     * both when it is drawn and when a click on it is accepted; changing tab, Reset and
     * unequip-by-reclick set it back to null.
     */
    private CosmeticListPacket.CosmeticEntry selectedEntry = null;

    /**
     * Labels for the ten tabs, drawn five per row in two rows. Index i matches TAB_TYPES index i,
     * and activeTab indexes into both lists.
     */
    private static final List<String> TABS = List.of(
            "Backpack", "Wings", "Helmet", "Chest", "Legs", "Boots", "Sword", "Axe", "Pickaxe", "Shovel"
    );

    // Uno por tab, en el mismo orden — nunca hay mismatch.
    private static final List<String> TAB_TYPES = List.of(
            "BACKPACK", "WINGS", "HELMET", "CHESTPLATE", "LEGGINGS", "BOOT", "SWORD", "AXE", "PICKAXE", "SHOVEL"
    );
    /**
     * Returns the stored entries for the active tab's type whose display name contains the search
     * text, ignoring case. An empty query matches every entry except those with a null display
     * name, which are always left out. The list is rebuilt on every call, so selectedIndex and
     * scrollOffset refer to positions in the filtered list and must be reset whenever the tab or
     * query changes.
     */
    private List<CosmeticListPacket.CosmeticEntry> getList() {
        String type  = TAB_TYPES.get(activeTab);
        String query = searchText.toLowerCase();
        return CosmeticListStorage.getByType(type).stream()
                .filter(e -> e.displayName() != null && e.displayName().toLowerCase().contains(query))
                .toList();
    }
    // ── Layout ──────────────────────────────────────────────────────
    private static final int GUI_W      = 340;
    /**
     * The panel is always centred using these fixed sizes. The right-hand column is laid out top
     * to bottom: selected card at ty+22, tabs at ty+42 and ty+59, search box at ty+76, list at
     * ty+92, footer at ty+202.
     */
    private static final int GUI_H      = 220;
    private static final int PREV_W     = 126;
    private static final int RIGHT_W    = GUI_W - PREV_W; // 214
    private static final int HEADER_H   = 18;
    private static final int FOOTER_H   = 18;
    private static final int TAB_H      = 14;
    /**
     * Each tab cell advances TAB_W + TAB_GAP = 40 pixels, so five tabs span 198 of the 214-pixel
     * right column.
     */
    private static final int TAB_W      = 38;
    private static final int TAB_GAP    = 2;
    private static final int TABS_PER_ROW = 5;

    private static final int ITEM_H     = 16;
    /**
     * Five rows of 16 pixels give an 80-pixel list, from ty+92 to ty+172, which stays above the
     * footer at ty+202.
     */
    private static final int VISIBLE_ROWS = 5;

    private int guiLeft, guiTop;
    private int activeTab   = 0;
    private String searchText = "";
    private boolean searchFocused = false;
    private int  searchCursor     = 0;
    private int  scrollOffset     = 0;
    /**
     * Index into the filtered list of the highlighted row, or -1 for none.
     */
    private int  selectedIndex    = -1;
    private String selectedName   = "";

    // Drag
    private boolean  dragging  = false;
    /**
     * Mouse position at the last drag step; each frame rotates by the change since then and then
     * stores the new position.
     */
    private double   lastMouseX, lastMouseY;
    /**
     * Scale applied to the preview model, kept between 14 and 68 by the scroll handler.
     */
    private float    zoom      = 34f;

    /**
     * Static and public, so it is shared by every instance of this screen. It is set to null on
     * close so that the next setup builds a fresh one.
     */
    public static class_745 previewPlayer = null;

    /**
     * One entry per uppercased cosmetic type, so picking a new item of the same type replaces the
     * old one. Insertion order is kept, which sets the order of the equip batch.
     */
    private final Map<String, CosmeticListPacket.CosmeticEntry> equippedInPreview = new LinkedHashMap<>();
    public CosmeticScreen() {
        // Sets the screen title to the literal text "Cosmetic Preview".
        super(class_2561.method_43470("Cosmetic Preview"));

    }

    @Override
    protected void method_25426() {
        selectedEntry = null;

        // Centres the 340×220 panel in the current screen size. For example, a 480-wide screen
        // gives guiLeft = (480 - 340) / 2 = 70.
        guiLeft  = (this.field_22789  - GUI_W) / 2;
        guiTop   = (this.field_22790 - GUI_H) / 2;
        searchText     = "";
        searchFocused  = false;
        searchCursor   = 0;
        scrollOffset   = 0;
        selectedIndex  = -1;
        selectedName   = "";
        // Clears the preview map before the preview entity is rebuilt, so no entries from an
        // earlier session remain in it.
        equippedInPreview.clear();
        createPreviewPlayer();
        // Both requests go out on every setup; the list reply fills CosmeticListStorage, which
        // getList and applyEquippedFromServer read from.
        ClientPlayNetworking.getSender().sendPacket(new RequestCosmeticListPacket());
        ClientPlayNetworking.getSender().sendPacket(new RequestEquippedCosmeticsPacket());

    }

    /**
     * Marks each server-reported cosmetic as equipped in the preview. It matches each one by
     * uppercased type and name identifier against the stored list, and skips any that are not in
     * the list yet. It does nothing when no preview entity exists.
     */
    public void applyEquippedFromServer(List<EquippedCosmeticsResponsePacket.Entry> entries) {
        if (previewPlayer == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        for (EquippedCosmeticsResponsePacket.Entry serverEntry : entries) {
            String type = serverEntry.cosmeticType().toUpperCase();
            CosmeticListPacket.CosmeticEntry entry = CosmeticListStorage.getByType(type).stream()
                    .filter(e -> e.nameIdentifier().equals(serverEntry.nameIdentifier()))
                    .findFirst()
                    .orElse(null);
            if (entry == null) continue;

            equippedInPreview.put(type, entry);
            applyEntryToPreview(entry);
        }
    }
    /**
     * Builds the preview entity from the local player's profile id and data. It returns without
     * building anything while the player or world is null; the render path calls it again on each
     * frame until it succeeds.
     */
    private void createPreviewPlayer() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;

        class_746 realPlayer = mc.field_1724;

        GameProfile silentProfile = new GameProfile(
                realPlayer.method_7334().getId(),
                " "  // nombre en blanco
        );

        previewPlayer = new class_745(
                mc.field_1687,
                silentProfile
        );

        // Copiar datos visuales del original
        previewPlayer.method_5826(realPlayer.method_5667());
        previewPlayer.method_5880(false);
        // Copies the two tracked values that the accessor exposes from the real player's data into
        // the preview entity's data.
        previewPlayer.method_5841().method_12778(
                PlayerAccessorClientMixin.getDATA_PLAYER_MODE_CUSTOMISATION(),
                realPlayer.method_5841()
                        .method_12789(PlayerAccessorClientMixin.getDATA_PLAYER_MODE_CUSTOMISATION())
        );
        previewPlayer.method_5841().method_12778(
                PlayerAccessorClientMixin.getDATA_PLAYER_MAIN_HAND(),
                realPlayer.method_5841()
                        .method_12789(PlayerAccessorClientMixin.getDATA_PLAYER_MAIN_HAND())
        );
        copyEquipmentToPreview(realPlayer);
        // Pedir la skin del jugador real
        mc.method_1582().method_52863(realPlayer.method_7334());

    }
    /**
     * For every equipment slot, puts the real player's item on the preview entity. An empty slot
     * is given the shared empty stack; any other slot gets the result of method_7972 on the real
     * stack.
     */
    private void copyEquipmentToPreview(class_746 realPlayer) {
        if (previewPlayer == null) return;
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = realPlayer.method_6118(slot);
            previewPlayer.method_5673(slot, stack.method_7960() ? class_1799.field_8037 : stack.method_7972());
        }
    }
    /**
     * Passes failure messages to the overlay, which is drawn last each frame and gets the first
     * chance at clicks after the close button.
     */
    public void showFailedOverlay(List<String> messages) {
        failedOverlay.show(messages);
    }
    private final EquipFailedOverlay failedOverlay = new EquipFailedOverlay();

    /**
     * An empty list sends nothing. Otherwise the types are sent in one packet, and the stored
     * cosmetics list for the preview entity's UUID is removed. That UUID is the real player's,
     * because createPreviewPlayer copies it.
     */
    private void unequipBatch(List<String> types) {
        if (types.isEmpty()) return;
        ClientPlayNetworking.send(new UnequipCosmeticBatchPacket(types));
        CustomSlotStorage.COSMETICS_EQUIPPED.remove(previewPlayer.method_5667());
    }
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Draw order matters: backdrop (drawn by super), panel, content, then the failure overlay
        // last so it paints over everything.
        super.method_25394(g, mx, my, delta);

        // The order below is panel shadow, body, header, close button, column divider, then the
        // three sections.
        int lx = guiLeft, ty = guiTop;

        // Fondo global del overlay
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xD90A0D12);

        // Sombra del panel
        g.method_25294(lx - 4, ty - 4, lx + GUI_W + 4, ty + GUI_H + 4, 0x3300FF88);
        g.method_25294(lx - 2, ty - 2, lx + GUI_W + 2, ty + GUI_H + 2, 0x55_000000);

        // Contornos generales
        g.method_25294(lx, ty, lx + GUI_W, ty + GUI_H, 0xFF111722);
        drawBorder(g, lx, ty, GUI_W, GUI_H, 0xFF2A3444);

        g.method_25294(lx, ty, lx + GUI_W, ty + HEADER_H, 0xFF0D1118);
        g.method_51433(this.field_22793, "Cosmetic Preview", lx + 8, ty + 5, 0xFFF2F5F8, false);

        // The close box is 12 pixels square at the header's top-right corner. The click handler
        // repeats these numbers exactly, so both places must change together.
        int closeX = lx + GUI_W - 14;
        int closeY = ty + 3;
        int csz = 12;
        boolean hovX = mx >= closeX && mx < closeX + csz && my >= closeY && my < closeY + csz;
        g.method_25294(closeX, closeY, closeX + csz, closeY + csz, hovX ? 0xFF3A1520 : 0xFF1E1015);
        drawBorder(g, closeX, closeY, csz, csz, hovX ? 0xFFFF5060 : 0xFF662030);
        int xtw = this.field_22793.method_1727("x");
        g.method_51433(this.field_22793, "x", closeX + (csz - xtw) / 2, closeY + 2,
                hovX ? 0xFFFF6070 : 0xFFCC3040, false);

        g.method_25294(lx + PREV_W, ty + HEADER_H, lx + PREV_W + 1, ty + GUI_H - FOOTER_H, 0xFF2A3444);
        renderPreviewPanel(g, mx, my, delta, lx, ty);
        renderRightPanel(g, mx, my, lx, ty);
        renderFooter(g, mx, my, lx, ty);
        failedOverlay.render(g, field_22789, field_22790);
    }

    /**
     * Draws the preview background, applies any drag rotation, then draws the preview entity
     * around the centre of the left column. For the default panel that centre is cx = lx + 63 and
     * cy = ty + 18 + 92 + 10 = ty + 120.
     */
    private void renderPreviewPanel(class_332 g, int mx, int my, float delta, int lx, int ty) {
        g.method_25294(lx + 1, ty + HEADER_H + 1, lx + PREV_W - 1, ty + GUI_H - FOOTER_H - 1, 0xFF0F141C);

        class_310 mc = field_22787;
        if (mc == null || mc.field_1724 == null) return;
        // The entity is built lazily here in case the world or player was not ready during setup.
        if (previewPlayer == null) createPreviewPlayer();
        if (previewPlayer == null) return;

        // Drag rotación
        if (dragging) {
            float dx = (float) (mx - lastMouseX);
            float dy = (float) (my - lastMouseY);
            // Each pixel of drag turns the model by 0.45 degrees, so a 10-pixel move adds 4.5
            // degrees. Pitch is clamped to ±90 while yaw can grow without limit.
            ClientEntityPreviewState.yaw   += dx * 0.45f;
            ClientEntityPreviewState.pitch += dy * 0.45f;
            ClientEntityPreviewState.pitch  = Math.max(-90f, Math.min(90f, ClientEntityPreviewState.pitch));
            lastMouseX = mx;
            lastMouseY = my;
        }

        final int cx = lx + PREV_W / 2;
        final int cy = ty + HEADER_H + (GUI_H - FOOTER_H - HEADER_H) / 2 + 10;

        float pitchRad = (float) Math.toRadians(ClientEntityPreviewState.pitch);
        float yawRad   = (float) Math.toRadians(ClientEntityPreviewState.yaw);

        // The orientation is composed as a half turn about Z, then pitch about X, then yaw about
        // Y. The camera orientation given to the dispatcher is the inverse of that, turned a half
        // turn about Y.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        rotation.mul(new Quaternionf().rotateX(pitchRad));
        rotation.mul(new Quaternionf().rotateY(yawRad));
        Quaternionf camOri = new Quaternionf(rotation).conjugate().rotateY((float) Math.PI);

        // Shifts the model by half the value returned by method_17682 along Y, in model units
        // before rotation, so the rotation pivots around that point rather than around the
        // entity's origin.
        float bbHalf = previewPlayer.method_17682() / 2f;
        Vector3f offset = new Vector3f(0f, bbHalf, 0f);

        // These rotation fields are set to fixed values every frame, so only the pose rotation
        // turns the model and its own stored facing never does.
        previewPlayer.field_6283   = 180f;
        previewPlayer.field_6220 = 180f;
        previewPlayer.method_36456(180f);
        previewPlayer.method_36457(0f);
        previewPlayer.field_6241     = 180f;
        previewPlayer.field_6259 = 180f;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 50.0f);
        // The Z scale is negated while X and Y use the plain zoom, so dragging and scroll-zoom
        // both act on this one transform.
        pose.method_22905(zoom, zoom, -zoom);
        pose.method_46416(offset.x, offset.y, offset.z);
        pose.method_22907(rotation);

        // This call and the one after the pose pop bracket the entity draw, so settings changed
        // for the preview do not carry over to the rest of the screen.
        class_308.method_34742();

        class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(camOri);
        // A dispatcher flag is turned off just for this draw and turned back on straight after, so
        // rendering elsewhere finds it restored.
        dispatcher.method_3948(false);
        dispatcher.method_3954(previewPlayer, 0, 0, 0, 0f, delta, pose, g.method_51450(), 0xF000F0);
        g.method_51452();
        dispatcher.method_3948(true);

        pose.method_22909();
        class_308.method_24211();

        // Nametag dentro del panel
        int tagY = ty + GUI_H - FOOTER_H - 16;
        g.method_25294(lx + 4, tagY, lx + PREV_W - 4, tagY + 12, 0x990B1017);
        String name = selectedName.isEmpty() ? "No selection" : selectedName;
        g.method_51433(this.field_22793, colorize(name), lx + 8, tagY + 4, 0xFFF2F5F8, false);
    }

    private void renderRightPanel(class_332 g, int mx, int my, int lx, int ty) {
        int rx = lx + PREV_W;
        g.method_25294(rx + 1, ty + HEADER_H + 1, lx + GUI_W - 1, ty + GUI_H - FOOTER_H - 1, 0xFF101722);

        // Barra "Seleccionado"
        renderSelectedCard(g, rx, ty);

        // Tabs
        renderTabs(g, mx, my, rx, ty);

        // Búsqueda
        renderSearchBox(g, mx, my, rx, ty);

        // Lista de items
        renderList(g, mx, my, rx, ty);
    }

    /**
     * Shows the selected display name, plus the active tab's type key right-aligned in green; the
     * type key is drawn only when something is selected.
     */
    private void renderSelectedCard(class_332 g, int rx, int ty) {
        int x = rx + 8;
        int y = ty + 22;
        int w = RIGHT_W - 16;
        int h = 16;
        g.method_25294(x, y, x + w, y + h, 0xFF0D131B);
        drawBorder(g, x, y, w, h, 0xFF223042);

        String title = selectedName.isEmpty() ? "Nothing selected" : selectedName;
        g.method_51433(this.field_22793, colorize(title), x + 5, y + 4, 0xFFEAF0F6, false);
        if (!selectedName.isEmpty()) {
            String tab = TAB_TYPES.get(activeTab);
            int tw = this.field_22793.method_1727(tab);
            g.method_51433(this.field_22793, tab, x + w - tw - 5, y + 4, 0xFF19C37D, false);
        }
    }

    /**
     * Draws the ten tabs in a 5×2 grid. For i = 7, row = 1 and col = 2, so tx = startX + 80 and
     * the row top is row0Y + 17. The click handler repeats this geometry.
     */
    private void renderTabs(class_332 g, int mx, int my, int rx, int ty) {
        int startX = rx + 8;
        int row0Y  = ty + 22 + 16 + 4;
        int row1Y  = row0Y + TAB_H + 3;

        for (int i = 0; i < TABS.size(); i++) {
            int row = i / TABS_PER_ROW;
            int col = i % TABS_PER_ROW;
            int tx  = startX + col * (TAB_W + TAB_GAP);
            int ty2 = row == 0 ? row0Y : row1Y;

            boolean sel   = i == activeTab;
            boolean hov   = mx >= tx && mx < tx + TAB_W && my >= ty2 && my < ty2 + TAB_H;
            int     bg    = sel ? 0xFF19C37D : hov ? 0xFF203042 : 0xFF141B26;
            int     fg    = sel ? 0xFF08110C : 0xFFDCE5EE;

            g.method_25294(tx, ty2, tx + TAB_W, ty2 + TAB_H, bg);
            drawBorder(g, tx, ty2, TAB_W, TAB_H, sel ? 0xFF3DE19A : 0xFF2B3646);
            int w = this.field_22793.method_1727(TABS.get(i));
            g.method_51433(this.field_22793, TABS.get(i), tx + (TAB_W - w) / 2, ty2 + 3, fg, false);
        }
    }

    /**
     * The placeholder appears only when the box is empty and unfocused. The caret is shown for 500
     * ms and hidden for 500 ms, measured from the system clock.
     */
    private void renderSearchBox(class_332 g, int mx, int my, int rx, int ty) {
        int x  = rx + 8, y = ty + 76, w = RIGHT_W - 16, h = 13;
        g.method_25294(x, y, x + w, y + h, 0xFF0F1520);
        drawBorder(g, x, y, w, h, searchFocused ? 0xFF19C37D : 0xFF2A3544);

        String display = searchText.isEmpty() && !searchFocused ? "Search..." : searchText;
        int color = searchText.isEmpty() && !searchFocused ? 0xFF748399 : 0xFFF2F5F8;
        g.method_51433(this.field_22793, display, x + 5, y + 3, color, false);

        if (searchFocused && (System.currentTimeMillis() / 500) % 2 == 0) {
            // The caret is placed after the text width up to searchCursor, clamped to the text
            // length. Typing and backspace always set the cursor to the end.
            int curX = x + 5 + this.field_22793.method_1727(searchText.substring(0, Math.min(searchCursor, searchText.length())));
            g.method_25294(curX, y + 2, curX + 1, y + h - 2, 0xFF19C37D);
        }
    }

    /**
     * Draws up to five rows starting at scrollOffset. The selected row is green, the hovered row
     * is highlighted, and other rows alternate between two shades.
     */
    private void renderList(class_332 g, int mx, int my, int rx, int ty) {
        List<CosmeticListPacket.CosmeticEntry> list = getList();
        int x = rx + 8;
        int y = ty + 92;
        int w = RIGHT_W - 16;

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = i + scrollOffset;
            if (idx >= list.size()) break;

            int rowY  = y + i * ITEM_H;
            boolean hov = mx >= x && mx < x + w && my >= rowY && my < rowY + ITEM_H;
            boolean sel = idx == selectedIndex;
            int bg = sel ? 0xFF19C37D : hov ? 0xFF1B2431 : (i %2 == 0 ? 0xFF101722 : 0xFF0E141D);
            int fg = sel ? 0xFF08110C : 0xFFEAF0F6;

            g.method_25294(x, rowY, x + w, rowY + ITEM_H - 1, bg);

            if (hov || sel) {
                g.method_25294(x, rowY, x + 2, rowY + ITEM_H - 1, sel ? 0xFFFFFFFF : 0xFF19C37D);
            }
            g.method_51433(this.field_22793, colorize(list.get(idx).displayName()), x + 5, rowY + 4, fg, false);
        }

        // Scroll indicator
        if (list.size() > VISIBLE_ROWS) {
            int sbX = x + w + 2;
            int sbH = VISIBLE_ROWS * ITEM_H;
            // For example, 12 entries give thumbH = max(10, 5/12 × 80) = 33, and maxScroll = 7. At
            // scrollOffset 3 that gives thumbY = y + (3/7 × 47) = y + 20. The max(1, …) keeps the
            // division off zero.
            int thumbH = Math.max(10, (int)((float)VISIBLE_ROWS / list.size() * sbH));
            int thumbY = y + (int)((float)scrollOffset / Math.max(1, list.size() - VISIBLE_ROWS) * (sbH - thumbH));
            g.method_25294(sbX, y, sbX + 3, y + sbH, 0xFF1B2431);
            g.method_25294(sbX, thumbY, sbX + 3, Math.min(thumbY + thumbH, y + sbH), 0xFF19C37D);
        }

        if (list.isEmpty()) {
            g.method_51433(this.field_22793, "No cosmetics found", x + 5, y + 5, 0xFF7E8C9D, false);
        }
    }

    /**
     * Reset sits at rx+8. Equip sits at rx+64 and looks greyed out while selectedEntry is null.
     * The hint text is right-aligned on the same footer line.
     */
    private void renderFooter(class_332 g, int mx, int my, int lx, int ty) {
        int footerY = ty + GUI_H - FOOTER_H;
        int rx      = lx + PREV_W;

        g.method_25294(rx + 1, footerY,       lx + GUI_W - 1, footerY + 1,       0xFF2A3444);
        g.method_25294(rx + 1, footerY + 1,   lx + GUI_W - 1, ty + GUI_H - 1,    0xFF0D131B);

        int bx = rx + 8, by = footerY + 2, bw = 50, bh = 12;
        boolean hov = mx >= bx && mx < bx + bw && my >= by && my < by + bh;
        g.method_25294(bx, by, bx + bw, by + bh, hov ? 0xFF22313C : 0xFF121824);
        drawBorder(g, bx, by, bw, bh, hov ? 0xFF19C37D : 0xFF2A3544);
        int tw = this.field_22793.method_1727("Reset");
        g.method_51433(this.field_22793, "Reset", bx + (bw - tw)/2, by + 2, hov ? 0xFFFFFFFF : 0xFFB7C3D2, false);

// ⚠️ SUMA bx + bw + padding, NO (rx + RIGHT_W - 16 - 50)
        int ex = bx + bw + 6;
        int ew = 50;
        boolean hovEquip = selectedEntry != null && mx >= ex && mx < ex + ew && my >= by && my < by + bh;
        int equipBg = selectedEntry != null ? (hovEquip ? 0xFF22313C : 0xFF121824) : 0xFF0B0F14;
        g.method_25294(ex, by, ex + ew, by + bh, equipBg);
        drawBorder(g, ex, by, ew, bh, selectedEntry != null ? 0xFF19C37D : 0xFF2A3544);
        String equipText = "Equip";
        int ewText = this.field_22793.method_1727(equipText);
        g.method_51433(this.field_22793, equipText, ex + (ew - ewText)/2, by + 2,
                selectedEntry != null ? (hovEquip ? 0xFFFFFFFF : 0xFFB7C3D2) : 0xFF5A6675, false);

        String hint = "Drag • Zoom";
        int hw = this.field_22793.method_1727(hint);
        g.method_51433(this.field_22793, hint, lx + GUI_W - hw - 8, footerY + 3, 0xFF748399, false);
    }

    // ── Input ────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        int lx = guiLeft, ty = guiTop, rx = lx + PREV_W;

        // The close box is checked before the failure overlay, so it still closes the screen while
        // the overlay is showing.
        int closeX = guiLeft + GUI_W - 14, closeY = guiTop + 3, csz = 12;
        if (mx >= closeX && mx < closeX + csz && my >= closeY && my < closeY + csz) {
            this.method_25419();
            return true;
        }
        // While the overlay takes a click, nothing behind it is hit-tested.
        if (failedOverlay.mouseClicked(mx, my, field_22789, field_22790)) return true;
        // Tabs
        int startX = rx + 8;
        int row0Y  = ty + 22 + 16 + 4;
        int row1Y  = row0Y + TAB_H + 3;
        for (int i = 0; i < TABS.size(); i++) {
            int row = i / TABS_PER_ROW, col = i % TABS_PER_ROW;
            int tx  = startX + col * (TAB_W + TAB_GAP);
            int ty2 = row == 0 ? row0Y : row1Y;
            if (mx >= tx && mx < tx + TAB_W && my >= ty2 && my < ty2 + TAB_H) {
                // Switching tabs clears the selection and scroll, because the old index pointed
                // into a different filtered list. The preview map is not changed, so items from
                // other tabs stay on the model.
                selectedEntry = null;
                activeTab = i; scrollOffset = 0; selectedIndex = -1; selectedName = "";
                return true;
            }
        }

        // Área de búsqueda
        int sx = rx + 8, sy = ty + 76, sw = RIGHT_W - 16, sh = 13;
        // Every click that gets this far sets the focus, so clicking anywhere outside the box
        // removes focus from it.
        searchFocused = mx >= sx && mx < sx + sw && my >= sy && my < sy + sh;

        // Lista
        List<CosmeticListPacket.CosmeticEntry> list = getList();
        int listX = rx + 8, listY = ty + 92, listW = RIGHT_W - 16;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = i + scrollOffset;
            if (idx >= list.size()) break;
            int iy = listY + i * ITEM_H;
            // The hit test uses the same rows and scroll offset as renderList. The row under the
            // mouse maps to filtered index i + scrollOffset.
            if (mx >= listX && mx < listX + listW && my >= iy && my < iy + ITEM_H) {
                CosmeticListPacket.CosmeticEntry clicked = list.get(idx);
                String clickedType = clicked.type().toUpperCase();
                for (CosmeticListPacket.CosmeticEntry listAll : CosmeticListStorage.getAll()){
                    System.out.println("list all # " + listAll.nameIdentifier() + " item " + listAll.item().toString());
                }
                System.out.println("clicked " + clicked.item().toString());

                // ¿Ya estaba equipado este exacto cosmético?
                if (idx == selectedIndex && equippedInPreview.containsKey(clickedType) &&
                        equippedInPreview.get(clickedType).nameIdentifier().equals(clicked.nameIdentifier())) {

                    // Unequip — sacar del preview y revertir el slot
                    equippedInPreview.remove(clickedType);
                    revertEntryInPreview(clickedType); // solo revierte ESE slot

                    selectedIndex = -1;
                    selectedEntry = null;
                    selectedName  = "";
                } else {
                    // Equip normal
                    selectedIndex = idx;
                    selectedEntry = clicked;
                    selectedName  = clicked.displayName();
                    onCosmeticSelected(clicked);
                }

                return true;
            }
        }

// Botones footer
        int footerY = ty + GUI_H - FOOTER_H;
        int bx = rx + 8, by = footerY + 2, bw = 50, bh = 12;

        // The type keys are copied first because onReset empties equippedInPreview, which would
        // leave the batch with nothing to unequip.
        if (mx >= bx && mx < bx + bw && my >= by && my < by + bh) {
            // Capturar antes de limpiar el mapa
            List<String> typesToUnequip = new ArrayList<>(equippedInPreview.keySet());

            selectedIndex = -1;
            selectedName  = "";
            selectedEntry = null;

            onReset();                     // limpia el preview visual
            unequipBatch(typesToUnequip);  // revierte el servidor

            return true;
        }

        // Drag rotación
        if (mx >= lx + 1 && mx < lx + PREV_W && my >= ty + HEADER_H + 1 && my < ty + GUI_H - FOOTER_H - 1) {
            dragging = true;
            lastMouseX = mx; lastMouseY = my;
            return true;
        }

        // Equip
        int ex = rx + 8 + 50 + 6, ew = 50;
        if (selectedEntry != null && mx >= ex && mx < ex + ew && my >= by && my < by + bh) {
            equipBatch();
            return true;
        }

        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Every release ends a drag, wherever the mouse was pressed.
        dragging = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double hScroll, double vScroll) {
        int lx = guiLeft, ty = guiTop;

        // Zoom en el panel de preview
        if (mx >= lx + 1 && mx < lx + PREV_W && my >= ty + HEADER_H + 1 && my < ty + GUI_H - FOOTER_H - 1) {
            // Each scroll step changes zoom by 1.8 × vScroll, clamped to the range 14 to 68.
            zoom = Math.max(14f, Math.min(68f, zoom + (float) vScroll * 1.8f));
            return true;
        }

        // Scroll de la lista
        List<CosmeticListPacket.CosmeticEntry> list = getList();
        // Everywhere outside the preview, the wheel scrolls the list and always consumes the
        // event. A positive vScroll lowers the offset, and the cast drops any fraction, so 0.5
        // moves nothing.
        int maxScroll = Math.max(0, list.size() - VISIBLE_ROWS);
        scrollOffset  = Math.max(0, Math.min(scrollOffset - (int) vScroll, maxScroll));
        return true;
    }

    /**
     * Restores one type's look on the preview. Wings and backpack clear their stored clone state;
     * armour and tool types put back the real player's current item in the matching slot. Any
     * other type string changes nothing.
     */
    private void revertEntryInPreview(String cosmeticType) {
        if (previewPlayer == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        System.out.println("[REVERT] " + cosmeticType);
        switch (cosmeticType) {
            case "WINGS" -> CustomSlotStorage.clearClone(previewPlayer);
            case "BACKPACK" -> CustomSlotBackPackStorage.clearClone(previewPlayer);
            case "HELMET"     -> previewPlayer.method_5673(class_1304.field_6169,  mc.field_1724.method_6118(class_1304.field_6169).method_7972());
            case "CHESTPLATE" -> previewPlayer.method_5673(class_1304.field_6174, mc.field_1724.method_6118(class_1304.field_6174).method_7972());
            case "LEGGINGS"   -> previewPlayer.method_5673(class_1304.field_6172,  mc.field_1724.method_6118(class_1304.field_6172).method_7972());
            case "BOOT"   -> previewPlayer.method_5673(class_1304.field_6166,  mc.field_1724.method_6118(class_1304.field_6166).method_7972());
            case "SWORD", "AXE", "PICKAXE", "SHOVEL"
                    -> previewPlayer.method_5673(class_1304.field_6173, mc.field_1724.method_6118(class_1304.field_6173).method_7972());
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            // Backspace removes only the last character, since the cursor is always at the end. It
            // resets scroll and selection because the filtered list changes.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !searchText.isEmpty()) {
                searchText   = searchText.substring(0, searchText.length() - 1);
                searchCursor = searchText.length();
                scrollOffset = 0; selectedIndex = -1; selectedName = "";
                return true;
            }
            // Escape while the box is focused only removes focus and is consumed, so the first
            // Escape never reaches the superclass handler.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { searchFocused = false; return true; }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        if (searchFocused) {
            // While focused, every typed character is consumed, including control characters,
            // which are dropped without being added.
            if (!Character.isISOControl(c)) {
                searchText   += c;
                searchCursor  = searchText.length();
                scrollOffset  = 0; selectedIndex = -1; selectedName = "";
            }
            return true;
        }
        return super.method_25400(c, modifiers);
    }

    // ── Lógica ───────────────────────────────────────────────────────
    private void equipSelected() {
        // Sends a single-item equip for the current selection, using its uppercased type.
        if (selectedEntry == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        String type = selectedEntry.type().toUpperCase();

        ClientPlayNetworking.send(new EquipCosmeticPacket(selectedEntry.nameIdentifier(), type));
    }

    /**
     * Records the entry under its uppercased type, replacing any earlier entry of that type, then
     * updates only that part of the preview.
     */
    private void onCosmeticSelected(CosmeticListPacket.CosmeticEntry entry) {
        if (previewPlayer == null) return;

        System.out.println("Select " + entry.type().toUpperCase() + " entry " + entry.nameIdentifier());
        equippedInPreview.put(entry.type().toUpperCase(), entry);
        applyEntryToPreview(entry); // solo aplica este, no toca los demás
    }
    /**
     * Puts one entry on the preview. Wings and backpack store a clone state with the entry's
     * offsets, rotations and a scale of 1.0; armour and tool types set the matching equipment
     * slot. It then logs the resulting slots to standard output.
     */
    private void applyEntryToPreview(CosmeticListPacket.CosmeticEntry entry) {
        if (previewPlayer == null) return;
        String type = entry.type().toUpperCase();

        class_1799 incoming = entry.item();
        boolean incomingEmpty = incoming == null || incoming.method_7960();
        System.out.println("[APPLY] " + entry.nameIdentifier()
                + " type=" + type
                + " item=" + incoming
                + " itemEmpty=" + incomingEmpty
                + " count=" + (incoming == null ? "null" : incoming.method_7947())
                + " pos=(" + entry.x() + "," + entry.y() + "," + entry.z() + ")"
                + " rot=(" + entry.rotX() + "," + entry.rotY() + "," + entry.rotZ() + ")");

        // An empty or null item is only reported to standard error here; the switch below still
        // runs.
        if (incomingEmpty) {
            System.err.println("[APPLY][WARN] item VACIO para " + entry.nameIdentifier()
                    + " (" + type + ") — el slot quedara en AIR. Revisa el server o el codec del CosmeticListPacket.");
        }

        switch (type) {
            case "WINGS" -> {
                CustomSlotStorage.setCloned(previewPlayer,
                        new CustomSlotStorage.CosmeticState(true, entry.item(),
                                entry.x(), entry.y(), entry.z(), entry.rotX(), entry.rotY(), entry.rotZ(), 1.0f));
            }
            case "BACKPACK" -> {
                CustomSlotBackPackStorage.setCloned(previewPlayer,
                        new CustomSlotBackPackStorage.CosmeticState(true, entry.item(),
                                entry.x(), entry.y(), entry.z(), entry.rotX(), entry.rotY(), entry.rotZ(), 1.0f));
            }
            case "HELMET"     -> previewPlayer.method_5673(class_1304.field_6169, entry.item().method_7972());
            case "CHESTPLATE" -> previewPlayer.method_5673(class_1304.field_6174, entry.item().method_7972());
            case "LEGGINGS"   -> previewPlayer.method_5673(class_1304.field_6172, entry.item().method_7972());
            case "BOOT"   -> previewPlayer.method_5673(class_1304.field_6166, entry.item().method_7972());
            case "SWORD", "AXE", "PICKAXE", "SHOVEL"
                    -> previewPlayer.method_5673(class_1304.field_6173, entry.item().method_7972());
        }

        // ⬇️ Verificación inmediata post-equipo: confirma que el slot realmente quedo con item.
        class_1304 targetSlot = switch (type) {
            case "HELMET" -> class_1304.field_6169;
            case "CHESTPLATE" -> class_1304.field_6174;
            case "LEGGINGS" -> class_1304.field_6172;
            case "BOOT" -> class_1304.field_6166;
            case "SWORD", "AXE", "PICKAXE", "SHOVEL" -> class_1304.field_6173;
            default -> null;
        };
        if (targetSlot != null) {
            class_1799 after = previewPlayer.method_6118(targetSlot);
            System.out.println("[APPLY][CHECK] slot=" + targetSlot
                    + " resultado=" + after
                    + " quedoVacio=" + after.method_7960());
        }

        System.out.println("[STATE] HEAD=" + previewPlayer.method_6118(class_1304.field_6169)
                + " CHEST=" + previewPlayer.method_6118(class_1304.field_6174)
                + " LEGS=" + previewPlayer.method_6118(class_1304.field_6172)
                + " FEET=" + previewPlayer.method_6118(class_1304.field_6166)
                + " MAIN=" + previewPlayer.method_6118(class_1304.field_6173)
                + " | wingsClone=" + (CustomSlotStorage.getCloned(previewPlayer) != null)
                + " backpackClone=" + (CustomSlotBackPackStorage.getCloned(previewPlayer) != null));
    }
    /**
     * Clears the preview map and both clone states and empties the preview's slots. It then copies
     * the real player's current equipment back, if that player exists, so the model ends up
     * showing the real equipment rather than staying bare.
     */
    private void onReset() {
        if (previewPlayer == null) return;
        equippedInPreview.clear();
        CustomSlotStorage.clearClone(previewPlayer);
        CustomSlotBackPackStorage.clearClone(previewPlayer);
        previewPlayer.method_5673(class_1304.field_6169,     class_1799.field_8037);
        previewPlayer.method_5673(class_1304.field_6174,    class_1799.field_8037);
        previewPlayer.method_5673(class_1304.field_6172,     class_1799.field_8037);
        previewPlayer.method_5673(class_1304.field_6166,     class_1799.field_8037);
        previewPlayer.method_5673(class_1304.field_6173, class_1799.field_8037);
        previewPlayer.method_5673(class_1304.field_6171,  class_1799.field_8037);
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            copyEquipmentToPreview(mc.field_1724);
        }
    }
    /**
     * Sends every previewed entry in one equip batch. It then builds a list of cosmetic states by
     * matching each name identifier, ignoring case, against all stored entries, and skips any name
     * with no match. That list replaces whatever was stored for the local player's UUID.
     */
    private void equipBatch() {
        if (equippedInPreview.isEmpty()) return;
        List<EquipCosmeticBatchPacket.Entry> entries = equippedInPreview.values().stream()
                .map(e -> new EquipCosmeticBatchPacket.Entry(e.nameIdentifier(), e.type().toUpperCase()))
                .toList();
        ClientPlayNetworking.send(new EquipCosmeticBatchPacket(entries));

        List<CustomSlotStorage.CosmeticState> listRaw = new ArrayList<>();
        for(EquipCosmeticBatchPacket.Entry entry : entries){
            CosmeticListPacket.CosmeticEntry cosmeticEntry = CosmeticListStorage.getAll().stream()
                    .filter(e -> e.nameIdentifier().equalsIgnoreCase(entry.nameIdentifier()))
                    .findFirst()
                    .orElse(null);
            if (cosmeticEntry != null){
                listRaw.add(new CustomSlotStorage.CosmeticState(true, cosmeticEntry.item(),
                        cosmeticEntry.x(), cosmeticEntry.y(), cosmeticEntry.z(),
                        cosmeticEntry.rotX(), cosmeticEntry.rotY(), cosmeticEntry.rotZ(), 1f));
            }



        }

        assert field_22787.field_1724 != null;
        CustomSlotStorage.COSMETICS_EQUIPPED.put(field_22787.field_1724.method_5667(),listRaw);
    }

    /**
     * Turns & into §, so names written with & codes are shown with Minecraft formatting codes.
     */
    private String colorize(String text) {
        return text.replace("&", "§");
    }

    /**
     * Draws four 1-pixel strips along the inside edges of the w×h rectangle, so the border never
     * goes outside it.
     */
    private void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y, x + 1, y + h, color);
        g.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public void method_25419() {
        // Clearing the static preview entity means the next setup has to build a new one from the
        // current player.
        previewPlayer = null;
        super.method_25419();
    }

    @Override public boolean method_25421() { return false; }

}
