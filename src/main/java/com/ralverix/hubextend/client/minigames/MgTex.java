package com.ralverix.hubextend.client.minigames;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Minigames menu GUI pieces, from the mod's own textures under
 * {@code hubextend:textures/gui/minigames/}; drawn stretched or 9-sliced, with an optional alpha.
 */
@Environment(EnvType.CLIENT)
public final class MgTex {

    // frame and bars
    public static final MgTex WINDOW = of("window", 48, 48);
    public static final MgTex HEADER = of("header", 48, 48);
    public static final MgTex SUB = of("sub", 1040, 36);
    public static final MgTex FOOTER = of("footer", 48, 48);
    public static final MgTex INFO = of("info", 48, 48);
    public static final MgTex STATUS = of("status", 48, 48);
    public static final MgTex CHAT = of("chat", 48, 48);
    public static final MgTex CHAT_INPUT = of("chat_input", 48, 48);
    public static final MgTex TOAST = of("toast", 48, 48);
    // pills, tabs and dots
    public static final MgTex PILL_PROFILE = of("pill_profile", 48, 48);
    public static final MgTex PILL_ONLINE = of("pill_online", 48, 48);
    public static final MgTex PILL_EVENT = of("pill_event", 48, 48);
    public static final MgTex TAB_ACTIVE = of("tab_active", 48, 48);
    public static final MgTex TAB_DOT_ON = of("tab_dot_on", 16, 5);
    public static final MgTex TAB_DOT_OFF = of("tab_dot_off", 6, 6);
    // mode cards
    public static final MgTex CARD = of("card", 48, 48);
    public static final MgTex CARD_SEL = of("card_sel", 48, 48);
    public static final MgTex CARD_GLOW = of("card_glow", 150, 150);
    public static final MgTex CHIP = of("chip", 48, 48);
    public static final MgTex DOT_ONLINE = of("dot_online", 6, 6);
    public static final MgTex DIFF_ON = of("diff_on", 36, 5);
    public static final MgTex DIFF_OFF = of("diff_off", 36, 5);
    public static final MgTex PLAY_ON = of("play_on", 48, 48);
    public static final MgTex PLAY_OFF = of("play_off", 48, 48);
    public static final MgTex ICON_PLACEHOLDER = of("icon_placeholder", 64, 64);
    /** Searching overlay, one frame per 260 ms. */
    public static final MgTex[] SEARCH = {
            of("search_0", 48, 48), of("search_1", 48, 48), of("search_2", 48, 48), of("search_3", 48, 48)};
    // progress, steps and stats
    public static final MgTex PROGRESS_BG = of("progress_bg", 188, 6);
    public static final MgTex PROGRESS_FILL = of("progress_fill", 188, 6);
    public static final MgTex STEP = of("step", 16, 16);
    public static final MgTex STAT = of("stat", 48, 48);
    // buttons
    public static final MgTex BTN_OUTLINE = of("btn_outline", 48, 48);
    public static final MgTex BTN_OUTLINE_RED = of("btn_outline_red", 48, 48);
    public static final MgTex BTN_SEND = of("btn_send", 48, 48);
    public static final MgTex BTN_SECONDARY = of("btn_secondary", 48, 48);
    public static final MgTex BTN_DISABLED = of("btn_disabled", 48, 48);
    public static final MgTex BTN_YELLOW = of("btn_yellow", 48, 48);
    public static final MgTex BTN_GREEN = of("btn_green", 48, 48);
    // room
    public static final MgTex SLOT_EMPTY = of("slot_empty", 48, 48);
    public static final MgTex SLOT_YOU = of("slot_you", 48, 48);
    public static final MgTex SLOT_PLAYER = of("slot_player", 48, 48);
    public static final MgTex BADGE_READY = of("badge_ready", 48, 48);
    public static final MgTex BADGE_WAITING = of("badge_waiting", 48, 48);
    public static final MgTex AVATAR = of("avatar", 28, 28);

    /** Mode icons by name; a name without a PNG is kept as null so it is looked up once. */
    private static final Map<String, MgTex> CUSTOM = new HashMap<>();

    public final class_2960 loc;
    /** Source pixel size of the PNG. */
    public final int w, h;

    private MgTex(class_2960 loc, int w, int h) {
        this.loc = loc;
        this.w = w;
        this.h = h;
    }

    private static MgTex of(String name, int w, int h) {
        return new MgTex(class_2960.method_60655("hubextend", "textures/gui/minigames/" + name + ".png"), w, h);
    }

    /**
     * A mode's own icon, {@code textures/gui/minigames/icons/<name>.png}; null for a blank or
     * invalid name and for a PNG the resources do not hold, so the caller falls back.
     */
    public static MgTex custom(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        if (CUSTOM.containsKey(name)) {
            return CUSTOM.get(name);
        }
        MgTex tex = null;
        class_2960 id = class_2960.method_43902("hubextend", "textures/gui/minigames/icons/" + name + ".png");
        // The whole PNG is always drawn, so its real size does not matter here.
        if (id != null && class_310.method_1551().method_1478().method_14486(id).isPresent()) {
            tex = new MgTex(id, 64, 64);
        }
        CUSTOM.put(name, tex);
        return tex;
    }

    /** Stretch-draws the whole texture to (x, y, dw, dh). */
    public void draw(class_332 g, float x, float y, float dw, float dh) {
        part(g, x, y, dw, dh, 0, 0, w, h);
    }

    /** Same as {@link #draw(class_332, float, float, float, float)} at the given alpha (0..1). */
    public void draw(class_332 g, float x, float y, float dw, float dh, float alpha) {
        g.method_51422(1f, 1f, 1f, alpha);
        draw(g, x, y, dw, dh);
        // Resets the tint so later draws are not faded by this one.
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /**
     * 9-slice: corners of {@code corner} px (the same count of PNG pixels), edges and middle
     * stretched between them.
     */
    public void nine(class_332 g, float x, float y, float dw, float dh, int corner) {
        int c = corner, mw = w - 2 * c, mh = h - 2 * c;
        float dmw = dw - 2 * c, dmh = dh - 2 * c;
        // corners
        part(g, x, y, c, c, 0, 0, c, c);
        part(g, x + dw - c, y, c, c, w - c, 0, c, c);
        part(g, x, y + dh - c, c, c, 0, h - c, c, c);
        part(g, x + dw - c, y + dh - c, c, c, w - c, h - c, c, c);
        // edges (stretched along their run), then the middle
        if (dmw > 0f) {
            part(g, x + c, y, dmw, c, c, 0, mw, c);
            part(g, x + c, y + dh - c, dmw, c, c, h - c, mw, c);
        }
        if (dmh > 0f) {
            part(g, x, y + c, c, dmh, 0, c, c, mh);
            part(g, x + dw - c, y + c, c, dmh, w - c, c, c, mh);
        }
        if (dmw > 0f && dmh > 0f) {
            part(g, x + c, y + c, dmw, dmh, c, c, mw, mh);
        }
    }

    /** Same as {@link #nine(class_332, float, float, float, float, int)} at the given alpha (0..1). */
    public void nine(class_332 g, float x, float y, float dw, float dh, int corner, float alpha) {
        g.method_51422(1f, 1f, 1f, alpha);
        nine(g, x, y, dw, dh, corner);
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /** Stretch-draws the sub-rect (u, v, uw, vh) of the PNG into (x, y, dw, dh). */
    private void part(class_332 g, float x, float y, float dw, float dh, int u, int v, int uw, int vh) {
        RenderSystem.enableBlend();
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        // Draws at source size, then scales the matrix, so float positions and sizes work.
        pose.method_22905(dw / (float) uw, dh / (float) vh, 1f);
        g.method_25293(loc, 0, 0, uw, vh, u, v, uw, vh, w, h);
        pose.method_22909();
    }
}
