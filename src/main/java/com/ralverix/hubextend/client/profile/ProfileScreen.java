package com.ralverix.hubextend.client.profile;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralverix.hubextend.client.utils.PokemonPreview;
import com.ralverix.hubextend.packets.profile.ProfileActionPacket;
import com.ralverix.hubextend.packets.profile.ProfileDataPacket;
import com.ralverix.hubextend.packets.profile.ProfileOpenRequestPacket;
import com.ralverix.hubextend.packets.profile.ProfileSearchPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * Profile screen with a Pokemon showcase tab and a friends tab.
 *
 * Every UI piece is its own transparent PNG, stored at 4x the GUI size and
 * drawn with linear filtering. 9-slice and horizontally sliced panels and
 * buttons stretch to any size while their corners stay crisp.
 *
 * Entrances are staggered; list rows slide in with an easing curve.
 * Clicking a showcase slot opens a draggable/zoomable preview of the 3D
 * Pokemon.
 *
 * Supports both a DEMO mode (no data) and real mode driven by a
 * ProfileDataPacket + ProfileActionPackets (add/remove showcase,
 * friend request/accept/deny/remove, status, banner + friend search).
 */
@Environment(EnvType.CLIENT)
public class ProfileScreen extends class_437 {

    // ---- textures ----
    private static class_2960 tex(String n) {
        return class_2960.method_60655("hubextend", "textures/gui/profile/" + n);
    }
    /** Redesigned texture set. */
    private static class_2960 tex14(String n) {
        return class_2960.method_60655("hubextend", "textures/gui/profile14/" + n);
    }
    private static final class_2960 TEX_PANEL       = tex14("panel_body.png");
    private static final class_2960 TEX_STRIP       = tex14("banner_strip.png");
    private static final class_2960 TEX_VIEWER      = tex14("viewer_panel.png");
    private static final class_2960 TEX_BADGE_PILL  = tex14("badge_pill.png");
    private static final class_2960 TEX_DOT_ON      = tex14("dot_online.png");
    private static final class_2960 TEX_DOT_OFF     = tex14("dot_offline.png");
    private static final class_2960 TEX_STATUS      = tex14("status_box.png");
    private static final class_2960 TEX_BTN_GOLD    = tex14("button_gold.png");
    private static final class_2960 TEX_BTN_OUTLINE = tex14("button_outline.png");
    private static final class_2960 TEX_TAB_ON      = tex14("tab_active.png");
    private static final class_2960 TEX_TAB_OFF     = tex14("tab_inactive.png");
    private static final class_2960 TEX_CLOSE       = tex14("close_button.png");
    private static final class_2960 TEX_SEARCH      = tex14("search_bar.png");
    private static final class_2960 TEX_FRIEND_ROW  = tex14("friend_row.png");
    private static final class_2960 TEX_FRIEND_ON   = tex14("friend_row_online.png");
    private static final class_2960 TEX_AVATAR      = tex14("avatar_tile.png");
    private static final class_2960 TEX_UID_CHIP    = tex14("uid_chip.png");
    private static final class_2960 TEX_REMOVE      = tex14("remove_button.png");
    private static final class_2960 TEX_VISIT       = tex14("visit_button.png");
    private static final class_2960 TEX_SLOT        = tex14("showcase_slot.png");
    private static final class_2960 TEX_SLOT_FEAT   = tex14("showcase_slot_featured.png");
    private static final class_2960[] TEX_STAT_ROWS = {
            tex14("stat_row_gold.png"),   tex14("stat_row_silver.png"),
            tex14("stat_row_red.png"),    tex14("stat_row_teal.png"),
            tex14("stat_row_blue.png"),   tex14("stat_row_purple.png"),
            tex14("stat_row_orange.png") };
    private static final class_2960[] TEX_STAT_ICONS = {
            tex14("icon_trophy.png"),  tex14("icon_tower.png"),
            tex14("icon_pokeball.png"), tex14("icon_pokedex.png"),
            tex14("icon_dungeon.png"), tex14("icon_egg.png"),
            tex14("icon_lootbox.png") };

    /** Banner picker ids (sent to the server), labels and backdrops. */
    private static final String[] BANNER_IDS   = { "aurora", "sunset", "ocean", "void", "gold" };
    private static final String[] BANNER_NAMES = { "Aurora", "Sunset", "Ocean", "Void", "Gold" };
    private static final class_2960[] TEX_BANNERS = {
            tex("banner_aurora.png"), tex("banner_sunset.png"), tex("banner_ocean.png"),
            tex("banner_void.png"),   tex("banner_gold.png") };
    private static final class_2960 TEX_BANNER_DEFAULT = tex("banner_default.png");

    private static final int TS = 4; // source px per gui px
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 310;
    private static final int LEFT_X = 10;
    private static final int LEFT_W = 140;
    private static final int RIGHT_X = 170;
    private static final int RIGHT_W = 280;

    // ---- colors ----
    private static final int DARK = 0xFF232048;
    private static final int MUTED = 0xFF9C98C9;
    private static final int GOLDT = 0xFFF5C842;
    private static final int WHITE = 0xFFF2F1FA;
    private static final int GREENT = 0xFF8BE04A;
    private static final int REDT = 0xFFE0654A;
    private static final int TEALT = 0xFF5AD1E6;
    private static final int BLUET = 0xFF7DA7FF;
    private static final int PURPT = 0xFFC77DFF;
    private static final int ORANT = 0xFFF5A742;
    private static final int SILVT = 0xFFD8DCE8;
    private static final int DIV = 0x339C98C9;
    private static final int TRACK = 0xFF221E48;

    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2; }

    @Environment(EnvType.CLIENT)
    private enum Tab { SHOWCASE, FRIENDS }
    private Tab tab = Tab.FRIENDS;

    /** Server-built view for real mode; null = DEMO mode. */
    private ProfileDataPacket view;

    // ---- demo-mode fixtures ----
    @Environment(EnvType.CLIENT)
    private record FakeFriend(String name, String sub, boolean online) {}
    private final FakeFriend[] demoFriends = {
            new FakeFriend("Luna_Craft", "Lv 38 - Deep Caverns 9-2", true),
            new FakeFriend("Rex_Miner", "Lv 27 - last seen 2h ago", false)
    };

    // ---- showcase entities ----
    private static final int CARDS = 8;
    private final int[] demoLevels = {90, 80, 80, 90, 88, 85, 75, 80};
    private final PokemonEntity[] pool = new PokemonEntity[CARDS];
    private final boolean[] tried = new boolean[CARDS];
    private final Random random = new Random();
    private static final String[] FALLBACK = {
            "pikachu", "eevee", "gastly", "riolu", "magikarp", "dratini", "rowlet", "shinx"
    };

    // ---- open animation ----
    private final long openedAt = class_156.method_658();
    private static final long OPEN_MS = 240;
    private static final long STAG_MS = 26; // per-row stagger

    /** 0..1 open progress. */
    private float animP() {
        return Math.min(1f, (class_156.method_658() - openedAt) / (float) OPEN_MS);
    }
    private static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
    /** Staggered per-element progress: delay in ms before this element starts. */
    private float stagger(int index, long delay) {
        long t = class_156.method_658() - openedAt - delay - index * STAG_MS;
        return easeOut(Math.min(1f, Math.max(0f, t / (float) OPEN_MS)));
    }
    private boolean animDone() { return animP() >= 1f; }

    // ---- client-side UI state ----
    private static int selectedBanner = 0;
    private boolean bannerPopupOpen = false;
    private boolean partyPopupOpen = false;
    private static final int POP_W = 236, POP_H = 142;

    // party picker panel
    private static final int PPOP_W = 200;


    // species zoom preview
    private int pokePreviewIdx = -1;
    private float ppYaw = 180f, ppPitch = 0f, ppZoom = 1f;
    private boolean ppDragging = false;
    private double ppLastX, ppLastY;
    private static final int PKP_W = 200, PKP_H = 170;
    private int pkpX() { return (this.field_22789 - PKP_W) / 2; }
    private int pkpY() { return (this.field_22790 - PKP_H) / 2; }
    private long comingSoonAt = -10000;

    // ---- widgets ----
    private FakeProfilePlayer viewEntity; // visiting another player: avatar rendered from their packet gear
    private boolean viewEntityTried;
    private class_342 searchBox;

    private void comingSoon() {
        comingSoonAt = class_156.method_658();
        playSound(CobblemonSounds.PC_CLICK);
    }

    public ProfileScreen() {
        super(class_2561.method_43470("Profile"));
        // ask the server for OUR fresh data; real mode kicks in when it arrives (no connection: DEMO).
        if (class_310.method_1551().method_1562() != null) ClientPlayNetworking.send(ProfileOpenRequestPacket.self());
    }

    /** Open already populated. */
    public ProfileScreen(ProfileDataPacket data) {
        super(class_2561.method_43470("Profile"));
        applyDataInternal(data);
    }

    private boolean real() { return view != null; }

    private boolean selfMode() { return view == null || view.self(); }

    /** True when showing OUR own profile (real server data or DEMO mode). */
    public boolean showingSelf() { return selfMode(); }

    /** Called when server data arrives after the screen opened. */
    public void applyData(ProfileDataPacket data) {
        applyDataInternal(data);
        if (statusBox != null) statusBox.method_1852(statusText);
    }

    private void applyDataInternal(ProfileDataPacket data) {
        this.view = data;
        this.statusText = data.status() == null ? "" : data.status();
        int bi = bannerIndex(data.banner());
        if (bi >= 0) selectedBanner = bi;
        if (!data.self()) tab = Tab.SHOWCASE; // visiting: showcase tab, no extra tabs
        resetEntities();
        viewEntity = null;
        viewEntityTried = false;
        partyPopupOpen = false;
        bannerPopupOpen = false;
        pokePreviewIdx = -1;
        ppDragging = false;
    }

    private static int bannerIndex(String id) {
        for (int i = 0; i < BANNER_IDS.length; i++) {
            if (BANNER_IDS[i].equalsIgnoreCase(id)) return i;
        }
        return -1;
    }

    /** Ghost player with the viewed profile's skin wearing the gear from the packet. */
    private void ensureViewEntity(class_310 mc) {
        if (viewEntityTried || view == null || mc.field_1687 == null) return;
        viewEntityTried = true;
        try {
            GameProfile gp = new GameProfile(view.uuid(),
                    view.nickname().isEmpty() ? "player" : view.nickname());
            if (!view.skinValue().isEmpty())
                gp.getProperties().put("textures", new Property(
                        "textures", view.skinValue(), view.skinSignature().isEmpty() ? null : view.skinSignature()));
            FakeProfilePlayer fake = new FakeProfilePlayer(mc.field_1687, gp);
            class_1304[] order = {
                    class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166,
                    class_1304.field_6173, class_1304.field_6171 };
            List<class_1799> eq = view.equipment();
            for (int i = 0; i < order.length && i < eq.size(); i++) {
                if (eq.get(i) != null && !eq.get(i).method_7960()) fake.method_5673(order[i], eq.get(i).method_7972());
            }
            viewEntity = fake;
        } catch (Throwable ignored) {
            // the skin head image below stays as fallback
        }
    }

    private void resetEntities() {
        for (int i = 0; i < CARDS; i++) {
            if (pool[i] != null) {
                try { pool[i].method_31472(); } catch (Throwable ignored) {}
                pool[i] = null;
            }
            tried[i] = false;
        }
    }

    private void sendAction(ProfileActionPacket packet) {
        if (class_310.method_1551().method_1562() != null) ClientPlayNetworking.send(packet);
    }

    /** Debounced search: only send when the query actually changed. */
    private String lastSentSearch = "\u0000";
    private void sendSearch(String q) {
        String t = q == null ? "" : q.trim();
        if (t.equals(lastSentSearch)) return;
        lastSentSearch = t;
        // empty -> no packet: cleared search goes back to the local friends list
        if (t.isEmpty()) { searchResults = new java.util.ArrayList<>(); searchResultsQuery = ""; return; }
        if (real()) sendAction(ProfileActionPacket.text(ProfileActionPacket.Action.SEARCH, t));
    }

    public void applySearch(ProfileSearchPacket packet) {
        this.searchResults = packet.results() != null ? packet.results() : new java.util.ArrayList<>();
        this.searchResultsQuery = packet.query() == null ? "" : packet.query();
    }

    private static String lastSeenText(boolean online, long ms) {
        if (online) return "Online";
        if (ms <= 0) return "Offline";
        long min = (System.currentTimeMillis() - ms) / 60000L;
        if (min < 1) return "Last seen just now";
        if (min < 60) return "Last seen " + min + "m ago";
        long h = min / 60;
        if (h < 24) return "Last seen " + h + "h ago";
        return "Last seen " + (h / 24) + "d ago";
    }

    /** "cobblemon:magikarp" -> "Magikarp", "mega_charizardx" -> "Mega Charizardx". */
    private static String prettySpecies(String species) {
        String s = species.contains(":") ? species.substring(species.indexOf(':') + 1) : species;
        StringBuilder sb = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
    private String searchText = "";
    private java.util.List<ProfileDataPacket.FriendView> searchResults = new java.util.ArrayList<>();
    private String searchResultsQuery = ""; // query the results correspond to
    private class_342 statusBox;
    private String statusText = "ad astra 12/20/2023"; // demo value

    @Override
    protected void method_25426() {
        super.method_25426();
        int px = panelX(), py = panelY();
        int rx = px + RIGHT_X, lx = px + LEFT_X;

        searchBox = new class_342(this.field_22793, rx + 30, py + 42, 238, 12,
                class_2561.method_43470("search"));
        searchBox.method_1858(false);
        searchBox.method_1880(24);
        searchBox.method_1868(0xFFE8EAF0);
        searchBox.method_1852(searchText);
        searchBox.method_1863(s -> {
            searchText = s;
            sendSearch(s); // live server-side search; empty clears back to local list
        });
        searchBox.method_1862((tab == Tab.FRIENDS) && selfMode());
        method_25429(searchBox);

        statusBox = new class_342(this.field_22793, lx + 8, py + 105, 124, 10,
                class_2561.method_43470("status"));
        statusBox.method_1858(false);
        statusBox.method_1880(24);
        statusBox.method_1868(0xFFE8EAF0);
        statusBox.method_1852(statusText);
        statusBox.method_1863(s -> statusText = s);
        method_25429(statusBox);
    }

    // =====================================================================
    //  UI primitives (upscaled source textures drawn at gui size)
    // =====================================================================

    private float w(String s, float sc) { return field_22793.method_1727(s) * sc; }

    private void ts(class_332 g, String s, float x, float y, float sc, int color, boolean shadow, boolean bold) {
        var matrices = g.method_51448();
        matrices.method_22903();
        matrices.method_22905(sc, sc, 1f);
        int sx = Math.round(x / sc), sy = Math.round(y / sc);
        if (shadow) {
            g.method_51433(field_22793, s, sx + 1, sy + 1, 0x55000000, false);
            if (bold) g.method_51433(field_22793, s, sx + 2, sy + 1, 0x55000000, false);
        }
        g.method_51433(field_22793, s, sx, sy, color, false);
        if (bold) g.method_51433(field_22793, s, sx + 1, sy, color, false);
        matrices.method_22909();
    }
    private void tsC(class_332 g, String s, float cx, float y, float sc, int color, boolean shadow, boolean bold) {
        ts(g, s, cx - w(s, sc) / 2f, y, sc, color, shadow, bold);
    }

    /** Draw a TS-upscaled source texture at its gui size. */
    private void part(class_332 g, class_2960 texture, int x, int y, int w, int h) {
        partSized(g, texture, x, y, w, h, w, h);
    }

    /** texGuiW/texGuiH are the texture's REAL gui-pixel dims (they differ per asset). */
    private void partSized(class_332 g, class_2960 texture, int x, int y, int drawW, int drawH, int texGuiW, int texGuiH) {
        g.method_25293(texture, x, y, drawW, drawH,
                0f, 0f, texGuiW * TS, texGuiH * TS, texGuiW * TS, texGuiH * TS);
    }

    /** Stretch ONLY the horizontal middle of a texture with fixed pixel caps - for short bars
     *  (stat rows, buttons, search bar, chips) whose 9-slice endcaps would look too thick. */
    private void partHSliced(class_332 g, class_2960 texture, int x, int y, int drawW, int drawH, int capGui, int texGuiW, int texGuiH) {
        int texW = texGuiW * TS, texH = texGuiH * TS, capTex = capGui * TS;
        g.method_25293(texture, x, y,
                capGui, drawH, 0f, 0f, capTex, texH, texW, texH);
        g.method_25293(texture, x + capGui, y,
                drawW - 2 * capGui, drawH, capTex, 0f, texW - 2 * capTex, texH, texW, texH);
        g.method_25293(texture, x + drawW - capGui, y,
                capGui, drawH, texW - capTex, 0f, capTex, texH, texW, texH);
    }

    /** 9-slice stretch from a GUI-scale source (keeps crisp corners). */
    private void part9(class_332 g, class_2960 t, int x, int y, int w, int h, int cap, int texGuiW, int texGuiH) {
        int tw = texGuiW * TS, th = texGuiH * TS, c = cap * TS;
        // corners
        g.method_25293(t, x, y, cap, cap, 0f, 0f, c, c, tw, th);
        g.method_25293(t, x + w - cap, y, cap, cap, tw - c, 0f, c, c, tw, th);
        g.method_25293(t, x, y + h - cap, cap, cap, 0f, th - c, c, c, tw, th);
        g.method_25293(t, x + w - cap, y + h - cap, cap, cap, tw - c, th - c, c, c, tw, th);
        // edges
        g.method_25293(t, x + cap, y, w - 2 * cap, cap, c, 0f, tw - 2 * c, c, tw, th);
        g.method_25293(t, x + cap, y + h - cap, w - 2 * cap, cap, c, th - c, tw - 2 * c, c, tw, th);
        g.method_25293(t, x, y + cap, cap, h - 2 * cap, 0f, c, c, th - 2 * c, tw, th);
        g.method_25293(t, x + w - cap, y + cap, cap, h - 2 * cap, tw - c, c, c, th - 2 * c, tw, th);
        // center
        g.method_25293(t, x + cap, y + cap, w - 2 * cap, h - 2 * cap, c, c, tw - 2 * c, th - 2 * c, tw, th);
    }

    // ======================== rendering
    private boolean smoothed = false;
    /** Switch all assets to linear filtering once, since they are drawn downscaled. */
    private void enableSmoothing() {
        if (smoothed) return;
        smoothed = true;
        class_310 mc = class_310.method_1551();
        for (class_2960 t : new class_2960[]{ TEX_PANEL, TEX_STRIP, TEX_VIEWER, TEX_BADGE_PILL, TEX_DOT_ON, TEX_DOT_OFF,
                TEX_STATUS, TEX_BTN_GOLD, TEX_BTN_OUTLINE, TEX_TAB_ON, TEX_TAB_OFF, TEX_CLOSE, TEX_SEARCH,
                TEX_FRIEND_ROW, TEX_FRIEND_ON, TEX_AVATAR, TEX_UID_CHIP, TEX_REMOVE, TEX_VISIT, TEX_SLOT, TEX_SLOT_FEAT }) {
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
        for (class_2960 t : TEX_STAT_ROWS) {
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
        for (class_2960 t : TEX_STAT_ICONS) {
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
        for (class_2960 t : TEX_BANNERS) {
            try { mc.method_1531().method_4619(t).method_4527(true, false); } catch (Throwable ignored) {}
        }
        try { mc.method_1531().method_4619(TEX_BANNER_DEFAULT).method_4527(true, false); } catch (Throwable ignored) {}
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        enableSmoothing();
        int px = panelX(), py = panelY();

        // open animation: rise + subtle scale (whole panel + widgets inside)
        float p = easeOut(animP());
        float s = 0.92f + 0.08f * p;

        var m = g.method_51448();
        m.method_22903();
        m.method_46416(this.field_22789 / 2f, this.field_22790 / 2f, 0);
        m.method_22905(s, s, 1f);
        m.method_46416(-this.field_22789 / 2f, -this.field_22790 / 2f, 0);
        m.method_46416(0, (1f - p) * 14f, 0);

        part(g, TEX_PANEL, px, py, PANEL_W, PANEL_H);
        partHSliced(g, TEX_STRIP, px + 4, py + 3, PANEL_W - 8, 6, 10, 590, 8);

        renderLeft(g, px, py, mouseX, mouseY);
        renderTabs(g, px, py, mouseX, mouseY);
        switch (tab) {
            case SHOWCASE -> renderShowcase(g, px, py, mouseX, mouseY, delta);
            case FRIENDS -> renderFriends(g, px, py, mouseX, mouseY);
        }

        // shared close button
        int cx = px + PANEL_W - 26, cy = py + 8;
        partSized(g, TEX_CLOSE, cx, cy, 16, 16, 19, 19);
        if (in(mouseX, mouseY, cx, cy, 16, 16)) g.method_25294(cx + 1, cy + 1, cx + 15, cy + 15, 0x28FFFFFF);

        // uid + version along the bottom edge
        ts(g, uidText(), px + RIGHT_X, py + PANEL_H - 12, 0.45f, MUTED, false, false);
        ts(g, "v28", px + PANEL_W - 22, py + PANEL_H - 12, 0.45f, MUTED, false, false);

        // overlays (centered popups, each its own blocked layer)
        if (bannerPopupOpen) renderBannerPopup(g, mouseX, mouseY);
        if (partyPopupOpen) renderPartyPopup(g, mouseX, mouseY);

        if (pokePreviewIdx >= 0) renderPokePreview(g, mouseX, mouseY, delta);

        m.method_22909();
    }

    private String uidText() {
        UUID id;
        if (real()) {
            id = view.uuid();
        } else {
            class_310 mc = class_310.method_1551();
            id = mc.field_1724 != null ? mc.field_1724.method_5667() : class_156.field_25140;
        }
        int h = Math.abs(id.hashCode());
        return String.format(Locale.ROOT, "UID %04d-%04d", h % 10000, (h / 10000) % 10000);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // blur plus a light dim
        method_57734(delta);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x30000000);
    }

    // =====================================================================
    //  left column
    // =====================================================================

    private void renderLeft(class_332 g, int px, int py, int mouseX, int mouseY) {
        int lx = px + LEFT_X, ly = py + 8;
        var mc = class_310.method_1551();

        // viewer frame: 160x108 gui source drawn at 140x82
        partSized(g, TEX_VIEWER, lx, ly, LEFT_W, 82, 160, 108);
        // default banner backdrop, clipped to the viewer
        g.method_44379(lx + 3, ly + 3, lx + 137, ly + 79);
        partSized(g, TEX_BANNER_DEFAULT, lx + 3, ly + 3, 134, 76, 140, 87);
        g.method_44380();
        try {
            if (animDone()) { // live 3D only once the panel open animation finished
                if (selfMode() && mc.field_1724 != null) {
                    g.method_44379(lx + 2, ly + 2, lx + 138, ly + 80);
                    try { renderPlayerStatic(g, mc.field_1724, lx + 70, ly + 76, 19); }
                    finally { g.method_44380(); }
                } else if (real()) {
                    ensureViewEntity(mc);
                    if (viewEntity != null) {
                        g.method_44379(lx + 2, ly + 2, lx + 138, ly + 80);
                        try { renderPlayerStatic(g, viewEntity, lx + 70, ly + 76, 19); }
                        finally { g.method_44380(); }
                    } else {
                        class_7532.method_44445(g, viewSkinTexture(), lx + 55, ly + 20, 30, true, false);
                    }
                }
            }
        } catch (Throwable ignored) {}

        // name
        boolean online = !real() || view.online();
        String name = real() ? view.nickname()
                : mc.field_1724 != null ? mc.field_1724.method_7334().getName() : "Player One";
        tsC(g, name, lx + 70, py + 93, 0.85f, WHITE, true, true);

        // player status strip: typeable in self view
        partSized(g, TEX_STATUS, lx, py + 103, LEFT_W, 14, 160, 18);
        if (selfMode() && statusBox != null && statusBox.method_25370()) {
            statusBox.method_25394(g, 0, 0, 0f);
        } else {
            String st = statusText.trim();
            if (st.isEmpty()) st = selfMode() ? "( click to set your status )" : "...";
            tsC(g, st, lx + 70, py + 107, 0.5f, MUTED, false, false);
        }

        // info buttons: BANNERS (left) + ACHIEVEMENTS (right)
        if (selfMode()) {
            drawButton(g, TEX_BTN_GOLD, lx, py + 121, 68, 15, "BANNERS", DARK, mouseX, mouseY);
            drawButton(g, TEX_BTN_OUTLINE, lx + 72, py + 121, 68, 15, "ACHIEVEMENTS", GOLDT, mouseX, mouseY);

            // "coming soon" toast over the buttons, fading out after 1s
            long dt = class_156.method_658() - comingSoonAt;
            if (dt < 1400) {
                int a = dt < 1000 ? 0xFF : (int) (0xFF * (1f - (dt - 1000) / 400f));
                if (a > 8) {
                    String msg = "Coming soon!";
                    float mw = w(msg, 0.55f);
                    int bx = (int) (lx + LEFT_W / 2f - mw / 2f) - 6;
                    int by = py + 122;
                    var pose = g.method_51448();
                    pose.method_22903();
                    pose.method_46416(0, 0, 200);
                    g.method_25294(bx, by, (int) (bx + mw + 12), by + 13, (a << 24) | 0x232048);
                    ts(g, msg, lx + LEFT_W / 2f - mw / 2f, by + 4, 0.55f, (a << 24) | 0xF5C842, false, true);
                    pose.method_22909();
                }
            }
        }

        // statistics
        ts(g, "STATISTICS", lx, py + 142, 0.5f, MUTED, false, true);
        g.method_25294(lx + 44, py + 145, lx + LEFT_W, py + 146, DIV);
        renderStats(g, lx, py + 150, mouseX, mouseY);

        // presence line bottom-left
        String seen = real() ? lastSeenText(view.online(), view.lastSeenMs())
                : "Online";
        ts(g, seen, px + 12, py + PANEL_H - 12, 0.45f, online ? GREENT : MUTED, false, false);
    }

    private void drawButton(class_332 g, class_2960 texBg, int x, int y, int w, int h, String label, int color, int mouseX, int mouseY) {
        partHSliced(g, texBg, x, y, w, h, 6, 78, 20);
        if (in(mouseX, mouseY, x, y, w, h)) g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x1AFFFFFF);
        tsC(g, label, x + w / 2f, y + (h - 5) / 2f, 0.45f, color, false, true);
    }

    /** Real values when available, demo values otherwise. */
    private void renderStats(class_332 g, int lx, int y0, int mouseX, int mouseY) {
        int captured = real() ? view.captured() : 812;
        int dexPct = Math.max(0, Math.min(100, real() ? view.dexPercent() : 46));
        int eggsOp = real() ? view.eggsOpened() : 137;
        int wins = real() ? view.rankedWins() : 128;
        int dungeons = real() ? view.dungeonsCompleted() : 24;
        int tower = real() ? view.battletowerDefeated() : 342;
        int lb = real() ? view.lootboxOpened() : 57;
        String[][] rows = {
                {"Ranked", "Amount of wins", String.format(Locale.ROOT, "%,d", Math.max(0, wins))},
                {"Battletower", "NPCs defeated", tower < 0 ? "--" : String.format(Locale.ROOT, "%,d", tower)},
                {"Pokemons", "Amount captured", String.format(Locale.ROOT, "%,d", captured)},
                {"Pokedex", "Completion", dexPct + "%"},
                {"Dungeons", "Dungeons completed", dungeons < 0 ? "--" : String.format(Locale.ROOT, "%,d", dungeons)},
                {"Eggs", "Eggs opened", String.format(Locale.ROOT, "%,d", eggsOp)},
                {"Lootbox", "Lootboxes opened", lb < 0 ? "--" : String.format(Locale.ROOT, "%,d", lb)}
        };
        int[] colors = { GOLDT, SILVT, REDT, TEALT, BLUET, PURPT, ORANT };
        var pose = g.method_51448();
        for (int i = 0; i < rows.length; i++) {
            int ry = y0 + i * 18;
            float rp = stagger(i, 80); // slides in from the left
            pose.method_22903();
            pose.method_46416(-(1f - rp) * 26f, 0, 0);
            partHSliced(g, TEX_STAT_ROWS[i], lx, ry, LEFT_W, 16, 6, 160, 23);
            partSized(g, TEX_STAT_ICONS[i], lx + 3, ry + 2, 12, 12, 27, 27);
            ts(g, rows[i][0], lx + 19, ry + 2.2f, 0.5f, WHITE, false, true);
            ts(g, rows[i][1], lx + 19, ry + 9.5f, 0.38f, MUTED, false, false);
            String val = rows[i][2];
            float vw = w(val, 0.62f);
            ts(g, val, lx + 136 - vw, ry + 4.5f, 0.62f, colors[i], false, true);
            if (i == 3) { // pokedex completion micro-bar
                int bw = 24;
                int bx = (int) (lx + 132 - vw - bw), by = ry + 7;
                g.method_25294(bx, by, bx + bw, by + 3, TRACK);
                int fw = bw * dexPct / 100;
                if (fw > 0) g.method_25294(bx, by, bx + fw, by + 3, TEALT);
            }
            pose.method_22909();
        }
    }

    /** Skin texture for a friend entry: packet skin -> tablist -> default face. */
    private class_2960 friendSkin(ProfileDataPacket.FriendView f) {
        if (real()) try {
            GameProfile gp = new GameProfile(f.uuid(),
                    f.name().isEmpty() ? "player" : f.name());
            if (!f.skinValue().isEmpty())
                gp.getProperties().put("textures", new Property(
                        "textures", f.skinValue(), f.skinSignature().isEmpty() ? null : f.skinSignature()));
            class_8685 skin = class_310.method_1551().method_1582().method_52862(gp);
            if (skin != null) return skin.comp_1626();
        } catch (Throwable ignored) {}
        // No skin from the packet: use the tablist entry, else a
        // deterministic default Minecraft face.
        class_2960 tl = tablistSkin(f.uuid(), f.name());
        return tl != null ? tl : mcFace(f.name());
    }

    /** Skin texture of the viewed player; the default skin for its UUID on failure. */
    private class_2960 viewSkinTexture() {
        try {
            GameProfile gp = new GameProfile(view.uuid(),
                    view.nickname().isEmpty() ? "player" : view.nickname());
            if (!view.skinValue().isEmpty())
                gp.getProperties().put("textures", new Property(
                        "textures", view.skinValue(), view.skinSignature().isEmpty() ? null : view.skinSignature()));
            class_8685 skin = class_310.method_1551().method_1582().method_52862(gp);
            if (skin != null) return skin.comp_1626();
        } catch (Throwable ignored) {}
        return class_1068.method_4648(view.uuid()).comp_1626();
    }

    // =====================================================================
    //  tabs
    // =====================================================================

    private static final Tab[] TAB_VALUES = Tab.values();

    private String tabLabel(int i) {
        if (TAB_VALUES[i] == Tab.FRIENDS) {
            // demo mode shows the two fake friends
            int n = real() ? view.friends().size() : 2;
            return "FRIENDS (" + n + ")";
        }
        return "POKEMON SHOWCASE";
    }

    /** Visit view keeps ONLY the showcase tab; friends tab is your own. */
    private boolean tabVisible(int i) { return TAB_VALUES[i] != Tab.FRIENDS || selfMode(); }

    private void renderTabs(class_332 g, int px, int py, int mouseX, int mouseY) {
        int tx = px + RIGHT_X;
        for (int i = 0; i < TAB_VALUES.length; i++) {
            if (!tabVisible(i)) continue;
            String label = tabLabel(i);
            int tw = (int) w(label, 0.55f) + 18;
            boolean active = tab == TAB_VALUES[i];
            boolean hov = in(mouseX, mouseY, tx, py + 10, tw, 18);
            part9(g, active ? TEX_TAB_ON : TEX_TAB_OFF, tx, py + 10, tw, 18, 6, 110, 20);
            if (!active && hov) g.method_25294(tx + 1, py + 11, tx + tw - 1, py + 27, 0x14FFFFFF);
            tsC(g, label, tx + tw / 2f, py + 16, 0.55f, active ? WHITE : MUTED, false, active);
            tx += tw + 6;
        }
        // visit view: little back chip to your own profile
        if (real() && !view.self()) {
            String back = "< My Profile";
            float bw = w(back, 0.62f);
            float bx = px + PANEL_W - 48 - bw;
            if (in(mouseX, mouseY, (int) bx - 3, py + 12, (int) bw + 6, 14)) g.method_25294((int) bx - 3, py + 12, (int) (bx + bw + 3), py + 26, 0x18FFFFFF);
            ts(g, back, bx, py + 15, 0.62f, GOLDT, false, true);
        }
    }

    // =====================================================================
    //  friends tab
    // =====================================================================

    /** One visible friends-list row. addName != null = "add this searched player" row. */
    @Environment(EnvType.CLIENT)
    private record Row(int y, int kind, ProfileDataPacket.FriendView friend, String addName) {
        static final int KIND_REQUEST = 0, KIND_FRIEND = 1, KIND_ADD = 2;
    }

    private java.util.List<Row> friendRows(int py) {
        java.util.List<Row> rows = new java.util.ArrayList<>();
        int y = py + 74;
        int maxY = py + PANEL_H - 36;
        String q = searchText.trim();
        if (real()) {
            if (q.isEmpty()) for (ProfileDataPacket.FriendView r : view.requests()) { // pending on top
                if (y > maxY) return rows;
                rows.add(new Row(y, Row.KIND_REQUEST, r, null)); y += 34;
            }
            java.util.List<ProfileDataPacket.FriendView> match = new java.util.ArrayList<>();
            for (ProfileDataPacket.FriendView f : view.friends()) {
                if (!q.isEmpty() && !f.name().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
                match.add(f); // kept in the order the server sent
            }
            for (ProfileDataPacket.FriendView f : match) {
                if (y > maxY) return rows;
                rows.add(new Row(y, Row.KIND_FRIEND, f, null)); y += 34;
            }
            if (!q.isEmpty()) { // server-side results for OTHER players not already listed
                java.util.HashSet<UUID> shown = new java.util.HashSet<>();
                for (ProfileDataPacket.FriendView f : view.friends()) shown.add(f.uuid());
                if (view.uuid() != null) shown.add(view.uuid());
                boolean any = false;
                // only draw results that match the CURRENT query (drops stale replies)
                if (searchResultsQuery.trim().equalsIgnoreCase(q)) {
                    for (ProfileDataPacket.FriendView r : searchResults) {
                        if (y > maxY) return rows;
                        if (r.uuid() == null || !shown.add(r.uuid())) continue;
                        rows.add(new Row(y, Row.KIND_ADD, r, r.name())); y += 34; any = true;
                    }
                }
                // single offer only when search found NO other players
                if (!any && match.isEmpty() && y <= maxY) rows.add(new Row(y, Row.KIND_ADD, null, q));
            }
            return rows;
        }
        // DEMO mode: two fake friends + optional add offer
        String ql = q.toLowerCase(Locale.ROOT);
        java.util.List<FakeFriend> match = new java.util.ArrayList<>();
        for (FakeFriend f : demoFriends) {
            if (q.isEmpty() || f.name().toLowerCase(Locale.ROOT).contains(ql)) match.add(f);
        }
        for (FakeFriend f : match) {
            if (y > maxY) return rows;
            rows.add(new Row(y, Row.KIND_FRIEND, new ProfileDataPacket.FriendView(
                    class_156.field_25140, f.name(), f.online(), 0L, f.sub(), "", ""), null));
            y += 34;
        }
        if (match.isEmpty() && !q.isEmpty()) {
            rows.add(new Row(y, Row.KIND_ADD, null, q));
        }
        return rows;
    }

    private void renderFriends(class_332 g, int px, int py, int mouseX, int mouseY) {
        int rx = px + RIGHT_X;

        // search bar (horizontally sliced: fixed caps, stretched middle)
        partHSliced(g, TEX_SEARCH, rx, py + 36, RIGHT_W, 20, 9, 240, 22);
        tsC(g, "\u26b2", rx + 14, py + 42, 0.6f, MUTED, false, false);
        if (searchBox != null) {
            if (searchBox.method_1882().isEmpty() && !searchBox.method_25370()) {
                ts(g, "Search players by name or UID...", rx + 30, py + 42.5f, 0.55f, MUTED, false, false);
            }
            searchBox.method_25394(g, mouseX, mouseY, 0f);
        }

        // section header
        String q = searchText.trim();
        String header;
        if (real()) {
            int online = 0;
            for (ProfileDataPacket.FriendView f : view.friends()) if (f.online()) online++;
            int reqs = view.requests().size();
            header = (q.isEmpty())
                    ? "FRIENDS -- " + online + "/" + view.friends().size() + " ONLINE"
                    + (reqs > 0 ? "   |   REQUESTS: " + reqs : "")
                    : "RESULTS";
        } else { header = q.isEmpty() ? "FRIENDS -- 1/2 ONLINE" : "RESULTS"; }
        ts(g, header, rx + 2, py + 64, 0.5f, MUTED, false, true);
        g.method_25294(rx + (int) w(header, 0.5f) + 8, py + 66, rx + 218, py + 67, DIV);
        ts(g, "sorted by status", rx + RIGHT_W - w("sorted by status", 0.42f), py + 64.5f, 0.42f, MUTED, false, false);

        // entries: avatar + name + UID chip
        int idx = 0;
        var pose = g.method_51448();
        for (Row row : friendRows(py)) {
            int fy = row.y();
            float rp = stagger(idx++, 60); // slides in from the right
            pose.method_22903();
            pose.method_46416((1f - rp) * 26f, 0, 0);
            boolean onlineRow = row.kind() != Row.KIND_ADD && row.friend() != null && row.friend().online();
            part9(g, onlineRow ? TEX_FRIEND_ON : TEX_FRIEND_ROW, rx, fy, RIGHT_W, 30, 7, 320, 35);

            if (row.kind() == Row.KIND_ADD) {
                ProfileDataPacket.FriendView sr = row.friend();
                partSized(g, TEX_AVATAR, rx + 4, fy + 4, 22, 22, 25, 25);
                try {
                    class_2960 face = sr != null
                            ? friendSkin(sr) : searchFace(row.addName());
                    class_7532.method_44445(g, face, rx + 8, fy + 8, 14, true, false);
                } catch (Throwable ignored) {}
                if (sr != null) partSized(g, sr.online() ? TEX_DOT_ON : TEX_DOT_OFF, rx + 20, fy + 20, 7, 7, 10, 10);
                ts(g, row.addName(), rx + 32, fy + 6, 0.62f, WHITE, false, true);
                ts(g, sr == null ? "Not in your friends yet"
                        : (sr.online() ? "Online \u00b7 not your friend" : "Offline \u00b7 not your friend"),
                        rx + 32, fy + 17, 0.48f, MUTED, false, false);
                drawSmallBtn(g, rx + RIGHT_W - 46, fy + 8, 40, "ADD", mouseX, mouseY);
                pose.method_22909();
                continue;
            }
            ProfileDataPacket.FriendView f = row.friend();

            partSized(g, TEX_AVATAR, rx + 4, fy + 4, 22, 22, 25, 25);
            try {
                class_7532.method_44445(g, friendSkin(f), rx + 8, fy + 8, 14, true, false);
            } catch (Throwable ignored) {
                tsC(g, f.name().substring(0, 1), rx + 14, fy + 9, 0.7f, WHITE, true, true);
            }
            partSized(g, f.online() ? TEX_DOT_ON : TEX_DOT_OFF, rx + 20, fy + 20, 7, 7, 10, 10);

            ts(g, f.name(), rx + 32, fy + 6, 0.62f, WHITE, false, true);
            int uh = Math.abs(f.uuid().hashCode());
            String uidChip = String.format(Locale.ROOT, "#%04d", uh % 10000);
            float nx = rx + 32 + w(f.name(), 0.62f) + 5;
            float ucw = w(uidChip, 0.42f) + 8;
            partHSliced(g, TEX_UID_CHIP, (int) nx, fy + 5, (int) ucw, 9, 4, 28, 10);
            tsC(g, uidChip, nx + ucw / 2f, fy + 7.5f, 0.42f, MUTED, false, false);

            if (row.kind() == Row.KIND_REQUEST) {
                ts(g, "Wants to be your friend", rx + 32, fy + 17, 0.48f, GOLDT, false, false);
                drawSmallBtn(g, rx + RIGHT_W - 46, fy + 8, 40, "ACCEPT", mouseX, mouseY);
                drawRemoveBtn(g, rx + RIGHT_W - 61, fy + 8, mouseX, mouseY);
            } else {
                String sub = real()
                        ? (f.online() ? "Online now" : lastSeenText(f.online(), f.lastSeenMs()))
                                + (f.status().isEmpty() ? "" : " \u00b7 " + f.status())
                        : f.status();
                ts(g, sub, rx + 32, fy + 17, 0.48f, f.online() ? GREENT : MUTED, false, false);
                // MSG + VISIT chips right-aligned (visit = go to their profile)
                int visitX = rx + RIGHT_W - 6 - 34;
                int msgX = visitX - 4 - 30;
                drawSmallBtn(g, msgX, fy + 8, 30, "MSG", mouseX, mouseY);   // open command chat
                drawSmallBtn(g, visitX, fy + 8, 34, "VISIT", mouseX, mouseY); // open their profile
                if (real()) drawRemoveBtn(g, msgX - 4 - 13, fy + 8, mouseX, mouseY); // unfriend
            }
            pose.method_22909();
        }
    }

    private void drawSmallBtn(class_332 g, int x, int y, int w, String label, int mouseX, int mouseY) {
        partHSliced(g, TEX_VISIT, x, y, w, 14, 5, 52, 18);
        if (in(mouseX, mouseY, x, y, w, 14)) g.method_25294(x + 1, y + 1, x + w - 1, y + 13, 0x22FFFFFF);
        tsC(g, label, x + w / 2f, y + 4.5f, 0.45f, 0xFF1C3A08, false, true);
    }

    private void drawRemoveBtn(class_332 g, int x, int y, int mouseX, int mouseY) {
        partSized(g, TEX_REMOVE, x, y, 13, 13, 16, 16);
        if (in(mouseX, mouseY, x, y, 13, 13)) g.method_25294(x + 1, y + 1, x + 12, y + 12, 0x28FFFFFF);
    }

    /** Default Minecraft skins, used as the FALLBACK face when the
     *  tablist has no player with that name. Always shipped with the client. */
    private static final String[] MC_FACES =
            { "steve", "alex", "ari", "efe", "kai", "makena", "noor", "sunny", "zuri" };
    private static class_2960 mcFace(String name) {
        String skin = MC_FACES[Math.abs(name.hashCode()) % MC_FACES.length];
        return class_2960.method_60656("textures/entity/player/wide/" + skin + ".png");
    }

    /** Number of slots actually rendered in the showcase grid (real + DEMO). */
    private static final int DISPLAY_SLOTS = 6;

    /** Command-chat prefix for messaging a friend. */
    private static final String MSG_COMMAND = "/msg %s ";

    /** Skin texture from the live tablist: exact by UUID first, else by name. */
    private static class_2960 tablistSkin(java.util.UUID uuid, String name) {
        try {
            var conn = class_310.method_1551().method_1562();
            if (conn == null) return null;
            var info = uuid != null ? conn.method_2871(uuid) : null; // exact by UUID first
            if (info == null && name != null && !name.isEmpty()) {           // else match by nick
                for (var pi : conn.method_2880()) {
                    if (pi != null && pi.method_2966() != null
                            && name.equalsIgnoreCase(pi.method_2966().getName())) { info = pi; break; }
                }
            }
            if (info == null) return null;
            var skin = info.method_52810();
            return skin == null ? null : skin.comp_1626();
        } catch (Throwable ignored) {
            return null; // connection not ready -> caller keeps its fallback
        }
    }

    /** Face for a SEARCH-offer player: the tablist skin if they are online
     *  here, else a default Minecraft face. */
    private class_2960 searchFace(String name) {
        class_2960 real = tablistSkin(null, name);
        return real != null ? real : mcFace(name);
    }

    private int showcaseCount() { return real() ? Math.min(DISPLAY_SLOTS, view.showcase().size()) : DISPLAY_SLOTS; }

    private int slotX(int i, int rx) { return rx + (i % 3) * 95; }
    private int slotY(int i, int py) {
        int topGap = 50;
        return py + topGap + (i / 3) * 106;
    }

    private void renderShowcase(class_332 g, int px, int py, int mouseX, int mouseY, float delta) {
        int rx = px + RIGHT_X;
        int count = showcaseCount();
        String hint = selfMode() ? "Click an empty slot to feature a pokemon" : "";
        if (!hint.isEmpty()) ts(g, hint, rx + RIGHT_W - w(hint, 0.4f), py + 38.5f, 0.4f, MUTED, false, false);

        var pose = g.method_51448();
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            int cx = slotX(i, rx), cy = slotY(i, py);
            float rp = stagger(i, 60); // slide up into place
            pose.method_22903();
            pose.method_46416(0, (1f - rp) * 12f, 0);
            boolean filled = i < count;
            part9(g, filled ? TEX_SLOT_FEAT : TEX_SLOT, cx, cy, 90, 100, 10, 131, 85);
            ts(g, String.format(Locale.ROOT, "%02d", i + 1), cx + 5, cy + 4, 0.45f, MUTED, false, true);
            if (filled) {
                if (pokePreviewIdx < 0 && !bannerPopupOpen && !partyPopupOpen
                        && in(mouseX, mouseY, cx, cy, 90, 100)) {
                    g.method_25294(cx + 3, cy + 3, cx + 87, cy + 97, 0x12FFFFFF); // hover glass
                }
                ensureEntity(i);
                // entities appear only after the panel open animation ends
                if (animDone() && pool[i] != null) renderEntityInCard(g, pool[i], i, cx, cy, delta);
                int lv = real() ? view.showcase().get(i).level() : demoLevels[i];
                tsC(g, "Lv. " + lv, cx + 45, cy + 89, 0.5f, WHITE, false, true);
                if (real() && selfMode() && in(mouseX, mouseY, cx, cy, 90, 100)) {
                    partSized(g, TEX_REMOVE, cx + 74, cy + 4, 12, 12, 16, 16); // hover-visible remove X
                }
            } else if (real() && selfMode() && i == count) {
                boolean hov = in(mouseX, mouseY, cx, cy, 90, 100);
                tsC(g, "+", cx + 45, cy + 36, 1.6f, hov ? GREENT : MUTED, false, true);
                tsC(g, "Add from party", cx + 45, cy + 60, 0.45f, MUTED, false, false);
            } else {
                tsC(g, "EMPTY SLOT", cx + 45, cy + 46, 0.48f, MUTED, false, true);
            }
            pose.method_22909();
        }
    }

    // =====================================================================
    //  banner picker popup
    // =====================================================================

    private int[] bannerCell(int i) {
        // two rows: 3 + 2
        int x = (this.field_22789 - POP_W) / 2, y = (this.field_22790 - POP_H) / 2;
        int row = i / 3, col = i % 3;
        int n = row == 0 ? Math.min(3, BANNER_NAMES.length) : BANNER_NAMES.length - 3;
        int startX = x + (POP_W - (n * 64 + (n - 1) * 8)) / 2;
        return new int[]{ startX + col * 72, y + 26 + row * 54 };
    }

    private void renderBannerPopup(class_332 g, int mouseX, int mouseY) {
        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, 0, 300);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int x = (this.field_22789 - POP_W) / 2, y = (this.field_22790 - POP_H) / 2;
        part9(g, TEX_PANEL, x, y, POP_W, POP_H, 14, 260, 170);
        tsC(g, "CHOOSE YOUR BANNER", x + POP_W / 2f, y + 10, 0.7f, WHITE, false, true);
        partSized(g, TEX_CLOSE, x + POP_W - 20, y + 6, 12, 12, 19, 19);

        for (int i = 0; i < BANNER_NAMES.length; i++) {
            int[] c = bannerCell(i);
            partSized(g, TEX_BANNERS[i], c[0], c[1], 64, 40, 140, 87); // downscaled smooth
            if (in(mouseX, mouseY, c[0], c[1], 64, 40)) g.method_25294(c[0], c[1], c[0] + 64, c[1] + 40, 0x2AFFFFFF);
            if (i == selectedBanner) {
                g.method_25294(c[0] - 1, c[1] - 1, c[0] + 65, c[1], 0xFFC9A24C);
                g.method_25294(c[0] - 1, c[1] + 40, c[0] + 65, c[1] + 41, 0xFFC9A24C);
                g.method_25294(c[0] - 1, c[1], c[0], c[1] + 40, 0xFFC9A24C);
                g.method_25294(c[0] + 64, c[1], c[0] + 65, c[1] + 40, 0xFFC9A24C);
            }
            boolean eq = i == selectedBanner;
            tsC(g, eq ? "EQUIPPED" : BANNER_NAMES[i], c[0] + 32, c[1] + 42.5f, 0.5f, eq ? GREENT : GOLDT, false, eq);
        }
        pose.method_22909();
    }

    // =====================================================================
    //  party picker popup (add your party pokemon to the showcase)
    // =====================================================================

    private int partyPopupH() {
        int n = real() ? Math.max(1, view.party().size()) : 1;
        return 34 + n * 20 + 8;
    }

    private void renderPartyPopup(class_332 g, int mouseX, int mouseY) {
        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, 0, 300);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int h = partyPopupH();
        int x = (this.field_22789 - PPOP_W) / 2, y = (this.field_22790 - h) / 2;
        part9(g, TEX_PANEL, x, y, PPOP_W, h, 14, 260, 170);
        tsC(g, "ADD FROM YOUR PARTY", x + PPOP_W / 2f, y + 10, 0.65f, WHITE, false, true);
        partSized(g, TEX_CLOSE, x + PPOP_W - 20, y + 6, 12, 12, 19, 19);

        java.util.List<ProfileDataPacket.PokemonView> party =
                real() ? view.party() : java.util.List.of();
        if (party.isEmpty()) {
            tsC(g, "Tu party esta vacia", x + PPOP_W / 2f, y + 34, 0.55f, MUTED, false, false);
        } else {
            for (int i = 0; i < party.size(); i++) {
                ProfileDataPacket.PokemonView p = party.get(i);
                int ry = y + 30 + i * 20;
                boolean hov = in(mouseX, mouseY, x + 10, ry, PPOP_W - 20, 18);
                if (hov) g.method_25294(x + 10, ry, x + PPOP_W - 10, ry + 18, 0x18FFFFFF);
                boolean shiny = p.aspects().contains("shiny");
                ts(g, "Lv " + p.level(), x + 14, ry + 5, 0.55f, GOLDT, false, true);
                ts(g, prettySpecies(p.species()) + (shiny ? " *" : ""), x + 44, ry + 5, 0.62f,
                        shiny ? GOLDT : WHITE, false, shiny);
            }
        }
        pose.method_22909();
    }

    // =====================================================================
    //  showcase entities and preview
    // =====================================================================

    private void openPokePreview(int idx) {
        if (!animDone()) return; // no interacting mid open-animation
        pokePreviewIdx = idx;
        ppYaw = 180; ppPitch = 0; ppZoom = 1f; ppDragging = false;
        playSound(CobblemonSounds.PC_CLICK);
    }

    private void closePokePreview() { pokePreviewIdx = -1; ppDragging = false; playSound(CobblemonSounds.PC_CLICK); }

    private void renderPokePreview(class_332 g, int mouseX, int mouseY, float delta) {
        int idx = pokePreviewIdx;
        if (idx < 0) return;
        if (idx >= showcaseCount()) { pokePreviewIdx = -1; return; } // slot emptied behind us

        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0, 0, 300);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);
        int x = pkpX(), y = pkpY();
        g.method_25294(x + 4, y + 4, x + PKP_W + 4, y + PKP_H + 4, 0x55000000); // soft shadow
        part9(g, TEX_PANEL, x, y, PKP_W, PKP_H, 14, 260, 170);

        // header: name + close X
        String name; int lv; boolean shiny = false;
        if (real()) {
            ProfileDataPacket.PokemonView v = view.showcase().get(idx);
            name = prettySpecies(v.species()); lv = v.level();
            shiny = v.aspects().contains("shiny");
        } else {
            name = pool[idx] != null ? safeSpeciesName(pool[idx]) : "???";
            lv = demoLevels[idx];
        }
        ts(g, name, x + 10, y + 8, 0.8f, WHITE, false, true);
        partSized(g, TEX_CLOSE, x + PKP_W - 20, y + 6, 12, 12, 19, 19);
        if (in(mouseX, mouseY, x + PKP_W - 20, y + 6, 12, 12)) g.method_25294(x + PKP_W - 20, y + 6, x + PKP_W - 8, y + 18, 0x28FFFFFF);

        // 3D viewport (drag to rotate, wheel to zoom)
        int sx = x + 8, sy = y + 24, sw = PKP_W - 16, sh = 106;
        g.method_25294(sx, sy, sx + sw, sy + sh, 0x33000000);
        ensureEntity(idx);
        if (pool[idx] != null) {
            PokemonEntity e = pool[idx];
            float bb = Math.max(0.4f, Math.max(e.method_17681(), e.method_17682()));
            float scale = Math.max(10f, Math.min(45f, 56f / bb)) * ppZoom;
            g.method_44379(sx + 2, sy + 2, sx + sw - 2, sy + sh - 2);
            try { renderEntity(g, e, sx + sw / 2, sy + sh - 12, scale, ppYaw, ppPitch, delta); }
            finally { g.method_44380(); }
        } else {
            tsC(g, "?", sx + sw / 2f, sy + sh / 2f - 4, 1.5f, MUTED, false, true);
        }

        // level / tags
        String info = "Lv. " + lv + (shiny ? "  -  SHINY" : "");
        tsC(g, info, x + PKP_W / 2f, y + PKP_H - 32, 0.62f, shiny ? GOLDT : WHITE, false, true);
        tsC(g, "Drag: rotate  -  Wheel: zoom", x + PKP_W / 2f, y + PKP_H - 16, 0.5f, MUTED, false, false);
        pose.method_22909();
    }

    private static String safeSpeciesName(PokemonEntity e) {
        try { return e.getPokemon().getSpecies().getName(); } catch (Throwable ignored) { return "???"; }
    }

    /** Creates the entity for slot {@code idx} once (real server species or a random DEMO one). */
    private void ensureEntity(int idx) {
        if (tried[idx]) return;
        tried[idx] = true;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        PokemonEntity entity = null;
        if (real()) {
            if (idx >= view.showcase().size()) return;
            ProfileDataPacket.PokemonView v = view.showcase().get(idx);
            try {
                PokemonProperties props = new PokemonProperties();
                String sp = v.species().contains(":") ? v.species().substring(v.species().indexOf(':') + 1) : v.species();
                props.setSpecies(sp);
                props.setLevel(Math.max(1, v.level()));
                entity = PokemonPreview.create(props, mc.field_1687);
                if (entity != null && !v.aspects().isEmpty()) {
                    try {
                        entity.method_5841().method_12778(
                                PokemonEntity.Companion.getASPECTS(), new HashSet<>(v.aspects()));
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
        } else {
            try {
                PokemonProperties props = new PokemonProperties();
                props.setSpecies("random");
                props.setLevel(5);
                entity = PokemonPreview.create(props, mc.field_1687);
            } catch (Throwable ignored) {}
            if (entity == null) {
                try {
                    PokemonProperties props = new PokemonProperties();
                    props.setSpecies(FALLBACK[idx % FALLBACK.length]);
                    props.setLevel(5);
                    entity = PokemonPreview.create(props, mc.field_1687);
                } catch (Throwable ignored) {}
            }
        }
        if (entity == null) return;
        entity.method_36456(180f); entity.field_5982 = 180f;
        entity.method_36457(0f); entity.field_6004 = 0f;
        try {  // head faces the camera
            entity.method_5841().method_12778(PokemonEntity.Companion.getSPAWN_DIRECTION(), 180f);
        } catch (Throwable ignored) {}
        entity.method_18382();
        entity.method_5773();
        entity.method_5670();
        pool[idx] = entity;
    }

    private void renderEntityInCard(class_332 g, PokemonEntity entity, int idx, int cx, int cy, float delta) {
        // fit the bounding box into the card
        float w = Math.max(0.5f, entity.method_17681());
        float h = Math.max(0.5f, entity.method_17682());
        float scale = Math.min(56f / h, 68f / w);
        scale = Math.max(5f, Math.min(20f, scale));
        float yaw = 180f + (float) Math.sin(class_156.method_658() / 1300.0 + idx * 1.1) * 13f; // gentle left-right sway
        g.method_44379(cx + 3, cy + 3, cx + 87, cy + 84); // contain wide bodies
        try {
            renderEntity(g, entity, cx + 45, cy + 78, scale, yaw, 0f, delta);
        } finally {
            g.method_44380();
        }
    }

    /**
     * Renders an entity at a fixed GUI position with the given yaw and pitch,
     * in the style of the inventory player preview.
     */
    private void renderEntity(class_332 g, class_1297 entity, int centerX, int centerY, float scale, float yaw, float pitch, float delta) {
        var matrices = g.method_51448();
        matrices.method_22903();
        matrices.method_46416(centerX, centerY, 100.0f); // fixed in front of the GUI
        matrices.method_22905(scale, scale, -scale);
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw));
        Quaternionf cameraOrientation = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        matrices.method_22907(rotation);
        class_308.method_34742();

        class_310 mc = class_310.method_1551();
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_24196(cameraOrientation);
        dispatcher.method_3948(false);

        entity.method_36456(yaw);
        entity.method_36457(pitch);
        entity.field_5982 = yaw;
        entity.field_6004 = pitch;
        // moved far up while rendering, restored afterwards
        double nx = entity.method_23317(), ny = entity.method_23318(), nz = entity.method_23321();
        entity.method_23327(nx, ny + 10000.0, nz);
        try {
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0f, delta, matrices, g.method_51450(), 15728880);
            g.method_51452(); // flush the batched vertices
        } finally {
            entity.method_23327(nx, ny, nz);
            dispatcher.method_3948(true);
        }

        matrices.method_22909();
        class_308.method_24211();
    }

    /**
     * Renders a player (your own or the visited one) facing the camera,
     * restoring its body, head and look rotations afterwards.
     */
    private void renderPlayerStatic(class_332 g, class_1657 player, int centerX, int feetY, float scale) {
        float bodyYaw = player.field_6283, prevBodyYaw = player.field_6220;
        float yaw = player.method_36454(), prevYaw = player.field_5982;
        float pitch = player.method_36455(), prevPitch = player.field_6004;
        float headYaw = player.field_6241, prevHeadYaw = player.field_6259;
        try {
            player.field_6283 = 180.0f;
            player.field_6220 = 180.0f;
            player.field_6241 = 180.0f;
            player.field_6259 = 180.0f;
            renderEntity(g, player, centerX, feetY, scale, 0.0f, 0.0f, 1.0f);
        } finally {
            player.field_6283 = bodyYaw; player.field_6220 = prevBodyYaw;
            player.method_36456(yaw); player.field_5982 = prevYaw;
            player.method_36457(pitch); player.field_6004 = prevPitch;
            player.field_6241 = headYaw; player.field_6259 = prevHeadYaw;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (tab != Tab.SHOWCASE) return;
        for (PokemonEntity e : pool) {
            if (e != null) { e.method_5773(); e.method_5670(); }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // species preview modal (blocks everything below, like the banner popup)
        if (pokePreviewIdx >= 0) {
            if (button == 0) {
                int x = pkpX(), y = pkpY();
                if (in(mouseX, mouseY, x + PKP_W - 20, y + 6, 12, 12) || !in(mouseX, mouseY, x, y, PKP_W, PKP_H)) {
                    closePokePreview();
                    return true;
                }
                if (in(mouseX, mouseY, x + 8, y + 24, PKP_W - 16, 106)) {
                    ppDragging = true; ppLastX = mouseX; ppLastY = mouseY; // drag rotates
                }
            }
            return true;
        }
        // blocking popups: they swallow every click until closed
        if (bannerPopupOpen) {
            if (button == 0) {
                int x = (this.field_22789 - POP_W) / 2, y = (this.field_22790 - POP_H) / 2;
                if (!in(mouseX, mouseY, x, y, POP_W, POP_H) || in(mouseX, mouseY, x + POP_W - 20, y + 6, 12, 12)) {
                    bannerPopupOpen = false;
                    playSound(CobblemonSounds.PC_CLICK);
                    return true;
                }
                for (int i = 0; i < BANNER_NAMES.length; i++) {
                    int[] c = bannerCell(i);
                    if (in(mouseX, mouseY, c[0], c[1], 64, 40)) {
                        selectedBanner = i;
                        bannerPopupOpen = false;
                        if (real()) sendAction(ProfileActionPacket.text(ProfileActionPacket.Action.SET_BANNER, BANNER_IDS[i]));
                        playSound(CobblemonSounds.PC_CLICK);
                        return true;
                    }
                }
            }
            return true; // block everything while open, clicks outside close
        }
        if (partyPopupOpen) {
            if (button == 0) {
                int h = partyPopupH();
                int x = (this.field_22789 - PPOP_W) / 2, y = (this.field_22790 - h) / 2;
                if (!in(mouseX, mouseY, x, y, PPOP_W, h) || in(mouseX, mouseY, x + PPOP_W - 20, y + 6, 12, 12)) {
                    partyPopupOpen = false;
                    playSound(CobblemonSounds.PC_CLICK);
                    return true;
                }
                java.util.List<ProfileDataPacket.PokemonView> party =
                        real() ? view.party() : java.util.List.of();
                for (int i = 0; i < party.size(); i++) {
                    int ry = y + 30 + i * 20;
                    if (in(mouseX, mouseY, x + 10, ry, PPOP_W - 20, 18)) {
                        sendAction(ProfileActionPacket.ofInt(ProfileActionPacket.Action.SHOWCASE_ADD, party.get(i).slot()));
                        partyPopupOpen = false;
                        playSound(CobblemonSounds.PC_CLICK);
                        return true;
                    }
                }
            }
            return true;
        }

        if (button == 0) {
            int px = panelX(), py = panelY();
            if (in(mouseX, mouseY, px + PANEL_W - 26, py + 8, 16, 16)) {
                this.method_25419();
                return true;
            }
            // player status strip is a typeable box in self view
            if (selfMode() && statusBox != null && in(mouseX, mouseY, px + LEFT_X, py + 101, LEFT_W, 17)) {
                statusBox.method_25402(mouseX, mouseY, button);
                method_25395(statusBox);
                return true;
            }
            if (statusBox != null && statusBox.method_25370()) { // blur -> apply
                method_25395(null);
                saveStatus();
            }
            if (selfMode()) {
                if (in(mouseX, mouseY, px + LEFT_X, py + 121, 68, 15)) { comingSoon(); return true; }
                if (in(mouseX, mouseY, px + LEFT_X + 72, py + 121, 68, 15)) { comingSoon(); return true; }
            }
            int tx = px + RIGHT_X;
            for (int i = 0; i < TAB_VALUES.length; i++) {
                if (!tabVisible(i)) continue;
                int tw = (int) w(tabLabel(i), 0.55f) + 18;
                if (in(mouseX, mouseY, tx, py + 10, tw, 18)) {
                    if (tab != TAB_VALUES[i]) {
                        tab = TAB_VALUES[i];
                        playSound(CobblemonSounds.PC_CLICK);
                        if (searchBox != null) {
                            searchBox.method_1862(tab == Tab.FRIENDS && selfMode());
                            if (tab != Tab.FRIENDS) method_25395(null);
                        }
                    }
                    return true;
                }
                tx += tw + 6;
            }
            // visit view: back chip returns to YOUR own profile
            if (real() && !view.self()) {
                String back = "< My Profile";
                float bw = w(back, 0.62f);
                float bx = px + PANEL_W - 48 - bw;
                if (in(mouseX, mouseY, (int) bx - 3, py + 12, (int) bw + 6, 14)) {
                    playSound(CobblemonSounds.PC_CLICK);
                    ProfileClientNetwork.openOwnProfile();
                    return true;
                }
            }
            if (tab == Tab.FRIENDS) {
                int rx = px + RIGHT_X;
                if (selfMode() && searchBox != null && in(mouseX, mouseY, rx, py + 36, RIGHT_W, 20)) {
                    searchBox.method_25402(mouseX, mouseY, button);
                    method_25395(searchBox);
                    return true;
                }
                for (Row row : friendRows(py)) {
                    int fy = row.y();
                    if (row.kind() == Row.KIND_ADD) {
                        if (in(mouseX, mouseY, rx + RIGHT_W - 46, fy + 8, 40, 14)) {
                            requestFriend(row.addName());
                            return true;
                        }
                        continue;
                    }
                    ProfileDataPacket.FriendView f = row.friend();
                    if (row.kind() == Row.KIND_REQUEST) {
                        if (in(mouseX, mouseY, rx + RIGHT_W - 46, fy + 8, 40, 14)) {
                            sendAction(ProfileActionPacket.ofUuid(ProfileActionPacket.Action.FRIEND_ACCEPT, f.uuid()));
                            playSound(CobblemonSounds.PC_CLICK);
                            return true;
                        }
                        if (in(mouseX, mouseY, rx + RIGHT_W - 60, fy + 9, 11, 11)) {
                            sendAction(ProfileActionPacket.ofUuid(ProfileActionPacket.Action.FRIEND_DENY, f.uuid()));
                            playSound(CobblemonSounds.PC_CLICK);
                            return true;
                        }
                        continue;
                    }
                    int visitX = rx + RIGHT_W - 6 - 34;
                    int msgX = visitX - 4 - 30;
                    if (in(mouseX, mouseY, msgX, fy + 8, 30, 14)) { // MSG: whisper via vanilla command chat
                        openMsgChat(f.name());
                        return true;
                    }
                    if (in(mouseX, mouseY, visitX, fy + 8, 34, 14)) { // VISIT: open their profile
                        playSound(CobblemonSounds.PC_CLICK);
                        if (real()) ProfileClientNetwork.openProfileOf(f.uuid());
                        else {
                            // DEMO: no server data, just a chat notice
                            class_310 mc = class_310.method_1551();
                            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(
                                    "\u00A78[\u00A76Friends\u00A78] \u00A77DEMO: aqui visitarias a \u00A7f" + f.name() + "\u00A77."), false);
                        }
                        return true;
                    }
                    if (real() && in(mouseX, mouseY, msgX - 4 - 13, fy + 8, 13, 13)) {
                        sendAction(ProfileActionPacket.ofUuid(ProfileActionPacket.Action.FRIEND_REMOVE, f.uuid()));
                        playSound(CobblemonSounds.PC_CLICK);
                        return true;
                    }
                }
            }
            if (tab == Tab.SHOWCASE) {
                int rx = px + RIGHT_X;
                int count = showcaseCount();
                for (int i = 0; i < DISPLAY_SLOTS; i++) {
                    int cx = slotX(i, rx), cy = slotY(i, py);
                    if (real() && selfMode() && i < count
                            && in(mouseX, mouseY, cx + 74, cy + 4, 12, 12)) {
                        sendAction(ProfileActionPacket.ofInt(ProfileActionPacket.Action.SHOWCASE_REMOVE, i));
                        playSound(CobblemonSounds.PC_CLICK);
                        return true;
                    }
                    if (real() && selfMode() && i == count
                            && in(mouseX, mouseY, cx, cy, 90, 100)) {
                        partyPopupOpen = true;
                        playSound(CobblemonSounds.PC_CLICK);
                        return true;
                    }
                    if (i < count && in(mouseX, mouseY, cx, cy, 90, 100)) {
                        openPokePreview(i); // zoom preview (self + visit)
                        return true;
                    }
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** FRIENDS: pre-fill the vanilla command chat with "/msg &lt;name&gt; " - the action happens on Enter. */
    private void openMsgChat(String name) {
        playSound(CobblemonSounds.PC_CLICK);
        resetEntities();
        class_310.method_1551().method_1507(new class_408(String.format(Locale.ROOT, MSG_COMMAND, name)));
    }

    private void requestFriend(String name) {
        playSound(CobblemonSounds.PC_CLICK);
        if (real()) {
            sendAction(ProfileActionPacket.text(ProfileActionPacket.Action.FRIEND_REQUEST, name));
            if (searchBox != null) { searchBox.method_1852(""); }
        } else {
            // DEMO: no server, no packet - say so instead of a fake "request sent"
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(
                    "\u00A78[\u00A76Friends\u00A78] \u00A77DEMO: aqui enviarias solicitud a \u00A7f" + name + "\u00A77."), false);
        }
    }

    private void saveStatus() {
        if (real()) sendAction(ProfileActionPacket.text(ProfileActionPacket.Action.SET_STATUS, statusText.trim()));
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (pokePreviewIdx >= 0 && ppDragging && button == 0) {
            ppYaw += (float) (mouseX - ppLastX) * 0.8f;
            ppPitch += (float) (mouseY - ppLastY) * 0.5f;
            ppPitch = Math.max(-60f, Math.min(60f, ppPitch));
            ppLastX = mouseX; ppLastY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) ppDragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (pokePreviewIdx >= 0) {
            ppZoom = Math.max(0.4f, Math.min(2.5f, ppZoom + (float) verticalAmount * 0.15f));
            return true; // wheel zooms the preview, never the list behind it
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // species preview: ESC (256) closes just the preview, not the whole screen
        if (pokePreviewIdx >= 0 && keyCode == 256) {
            closePokePreview();
            return true;
        }
        // popups: ESC closes the popup, not the whole screen
        if ((bannerPopupOpen || partyPopupOpen) && keyCode == 256) {
            bannerPopupOpen = false;
            partyPopupOpen = false;
            return true;
        }
        boolean enter = keyCode == 257 || keyCode == 335; // ENTER / keypad ENTER
        if (statusBox != null && statusBox.method_25370() && enter) {
            method_25395(null);
            saveStatus();
            if (!real()) { // DEMO: confirm locally that Enter saved the status
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(
                        "\u00A78[\u00A76Profile\u00A78] \u00A7aEstado guardado: \u00A77" + statusText.trim()), false);
            }
            return true;
        }
        if (searchBox != null && searchBox.method_25370() && enter) {
            // ENTER in the search box = send a friend request to the typed player. ALWAYS consumed.
            String q = searchBox.method_1882().trim();
            if (!q.isEmpty()) requestFriend(q);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        resetEntities();
        super.method_25419();
    }

    private void playSound(class_3414 soundEvent) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(soundEvent, 1.0f));
    }

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
