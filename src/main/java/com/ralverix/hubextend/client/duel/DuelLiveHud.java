/*
 * Draws the live-battle overlay each frame in GUI space. render gates on elapsed time, computes
 * one fade factor hud, and calls the section painters in a fixed order, with the vignette first
 * and the countdown last, both outside the fade. The data comes from static state in DuelClient
 * and DuelLiveClient (views, party arrays, flag bitfields, cooldown and timing arrays), read fresh
 * every frame. The painters share DuelHud.plateAt and mineSide as screen anchors: render resets
 * plateAt, mine and target fill the anchors by projecting monster positions, and banners and
 * popups read them later in the same frame, so this call order matters. target also advances the
 * smooth HP drain for both views using lastFrame, and every painter that takes hud multiplies its
 * alpha by it, so the HUD slides and fades as one.
 */
package com.ralverix.hubextend.client.duel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * The live-mode client HUD.  Everything here is drawn in GUI-space on an overlay, positioned over
 * the 3D arena every frame:
 *
 * the move pills with keys + type colours + a mini cooldown clock on the pill
 * the battle panel with the potion, dodge and lock-on chips beside it
 * the foe target plate, callout banners, popups, battle log, switch picker, countdown and
 * the under-attack vignette
 *
 * HP bars drain smoothly instead of jumping.  The server's {@link DuelLiveClient#flags()} bitfield
 * drives the state cues.
 */
@Environment(EnvType.CLIENT)
final class DuelLiveHud {
    /** Move-pill geometry. */
    static final float PW = 108, PH = 22;

    /**
     * Timestamp of the previous target() call. Zero means there has been none yet, so the first
     * frame uses a 16 ms step. It persists across frames and is the only clock the HP drain uses.
     */
    private static long lastFrame;

    private DuelLiveHud() { }

    /** Draw the live-mode HUD over the arena. */
    static void render(DuelHud.Scaled g, long now, long el) {
        // Nothing is drawn for the first 2700 ms of el. The fade-in term below only starts rising
        // once el passes 3000, so in between, at most the vignette and countdown can appear.
        if (el < 2700) return;

        g.d();
        // Fresh frame = fresh plate positions.
        for (float[] p : DuelHud.plateAt) { p[0] = -1; p[1] = -1; }
        // A non-negative winner means the duel is over, and this switches hud from the fade-in
        // formula to the fade-out one.
        boolean ending = DuelClient.winner >= 0;
        // hud is the shared 0..1 visibility. While ending, it stays 1 until 600 ms after endAt,
        // then falls linearly to 0 over 500 ms; at 850 ms after endAt it is 1 - 250/500 = 0.5.
        // Otherwise it eases in as el goes from 3000 to 3500.
        float hud = ending
                ? 1f - DuelHud.clamp((now - DuelClient.endAt - 600) / 500f, 0, 1)
                : DuelHud.ease(DuelHud.clamp((el - 3000) / 500f, 0, 1));
        // The vignette runs before the hud check, so hit and low-HP cues still show while the rest
        // of the HUD is faded out.
        vignette(g, now);
        // Below 0.01 every section in this block is skipped, including target, which is where the
        // HP drain runs. The bars therefore only animate while the HUD is visible.
        if (hud > 0.01f) {
            mine(g, now, hud);
            // mine and target must run before banners and popups, because they write the plate
            // anchors that those two read in this same frame.
            target(g, now, hud);
            banners(g, now);
            popups(g, now);
            moves(g, now, hud);
            panel(g, now, hud);
            top(g, now, hud);
            log(g, now, hud);
            picker(g, now);
            hints(g, now);
        }
        countdown(g, now); // the countdown is drawn regardless of the HUD fade
    }

    /* ---- Move pills: keys, type colours, mini cooldown clock ---- */

    private static void moves(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        // activeMon can be null; each of the four slots then receives a null move and draws as an
        // empty placeholder pill.
        DuelClient.TeamMon m = DuelClient.activeMon();
        // The centre of the pill cross sits 128 left of the right edge and 56 above the bottom, in
        // the scaled GUI space of g.
        float cx = g.w() - 128;
        float baseY = g.h() - 56;
        // Bits of the server flags word as this method reads them: 0x40 out, 8 frozen, 0x10
        // recharge and 4 drowsy. Bit 0x400 is checked further down for the switching label.
        int fl = DuelLiveClient.flags();
        boolean out = (fl & 0x40) != 0;
        boolean frozen = (fl & 8) != 0;
        boolean recharge = (fl & 0x10) != 0;
        boolean drowsy = (fl & 4) != 0;
        // slide is 0 when the HUD is fully shown and reaches 1 at hud 0. Pill i is pushed right by
        // slide * (80 + 14 * i), so later slots travel further; slot 4 moves 122 at hud 0.
        float slide = (1 - hud);

        // The ball in the centre of the pill cross.
        DuelHud.ball(dd, cx + slide * 60, baseY, 6.5f, 0, (now / 12) % 360, hud);

        // Cross layout: 1 top, 2 left, 3 right, 4 bottom.
        float[][] off = {{0, -25}, {-58, 0}, {58, 0}, {0, 25}}; // pill centre offsets (1,2,3,4)

        // The loop always draws four pills, even if the monster knows fewer moves; indexes past
        // moves.size() pass null.
        for (int i = 0; i < 4; i++) {
            float px = cx + off[i][0] + slide * (80 + i * 14), py = baseY + off[i][1];
            DuelClient.MoveInfo mv = m != null && i < m.moves.size() ? m.moves.get(i) : null;
            // A pill counts as usable only while the monster is out and is neither frozen nor
            // recharging. Drowsy does not dim the pill; it only recolours the cooldown bar.
            pill(dd, i, mv, px, py, now, hud, out && !frozen && !recharge, drowsy);
        }

        // Overlay while moves are locked: frozen, recharging or switching.
        String gate = frozen ? "FROZEN!" : recharge ? "RECHARGING"
                : !out && (fl & 0x400) != 0 ? "SWITCHING…" : null;
        // The label priority is frozen, then recharging, then switching, and switching needs both
        // "not out" and bit 0x400. The overlay is hidden once hud drops to 0.5 or below, so it
        // disappears early in a fade-out.
        if (gate != null && hud > 0.5f) {
            float tw = dd.textWidth(gate, true);
            int c = frozen ? 0xFF9FEFFF : recharge ? 0xFFFFC53D : 0xFFFFFFFF;
            // The backing is sized from the measured label width plus 8 on each side and centred
            // on the cross.
            DuelHud.slant(dd, cx - tw / 2 - 8, baseY - 6, cx + tw / 2 + 8, baseY + 6, 4, 0xE0101018, 0);
            dd.text(gate, cx - tw / 2, baseY - 4, 1, c, true, false);
        }
    }

    /**
     * Draws one move pill centred at (pcx, pcy). slot indexes DuelLiveClient's per-slot cooldown,
     * press, denial and ready arrays and also sets the keycap number. usable only changes colours;
     * it does not stop anything from being drawn.
     */
    private static void pill(DuelDraw dd, int slot, DuelClient.MoveInfo mv, float pcx, float pcy,
                             long now, float hud, boolean usable, boolean drowsy) {
        // The bounds come from PW x PH around the centre: 108 wide and 22 tall before any shake or
        // push.
        float x0 = pcx - PW / 2, x1 = pcx + PW / 2, y0 = pcy - PH / 2, y1 = pcy + PH / 2;
        // An empty slot draws only a faint placeholder and returns before any cooldown or timing
        // lookup.
        if (mv == null) {
            DuelHud.slant(dd, x0, y0, x1, y1, 6, DuelHud.alpha(0x80101018, hud), 0);
            dd.text("—", pcx - 3, pcy - 4, 1, DuelHud.alpha(0xFF55545E, hud), false, false);
            return;
        }
        // cdT is the remaining cooldown in ticks; it is divided by 20 for seconds below. frac
        // enters the bar and the ring as 1 - frac.
        float cdT = DuelLiveClient.cd(slot, now);
        float frac = DuelLiveClient.cdFrac(slot, now);
        // A remainder of half a tick or less counts as ready, so tiny leftovers near zero do not
        // keep the pill dimmed.
        boolean cooling = cdT > 0.5f;
        // This slot is the one currently winding up.
        boolean casting = DuelLiveClient.castAt[DuelClient.mySide] >= 0
                && DuelLiveClient.castSlot[DuelClient.mySide] == slot;
        // These are the ages, in ms, of the last denied press, last press and last ready moment
        // for this slot. Each one drives a short animation below.
        long sinceDenied = now - DuelLiveClient.deniedAt[slot];
        long sincePress = now - DuelLiveClient.pressAt[slot];
        long sinceReady = now - DuelLiveClient.readyAt[slot];
        // The denial shake is a sine wobble with a peak of 2.5 whose envelope falls linearly to 0
        // over 220 ms; at 110 ms the envelope is 1.25.
        float shake = sinceDenied < 220 ? (float) Math.sin(sinceDenied / 18.0) * 2.5f * (1 - sinceDenied / 220f) : 0;
        // The press nudge shifts the pill 1.5 to the right and shrinks to 0 over 140 ms.
        float push = sincePress < 140 ? 1.5f * (1 - sincePress / 140f) : 0;
        // Only x0 and x1 move, but everything below is laid out from them, so the card, orb, name
        // and keycap all move together.
        x0 += shake + push; x1 += shake + push;

        int tc = DuelHud.typeColor(mv.type);
        // dim is true while cooling or when unusable. It swaps the body gradient, the specular
        // band, the orb, the glyph and the text for muted colours.
        boolean dim = cooling || !usable;
        int bodyA = dim ? DuelHud.mix(DuelHud.darken(tc, 0.55f), 0xFF2A2A34, 0.55f)
                : DuelHud.mix(tc, 0xFFFFFFFF, 0.08f);
        int bodyB = dim ? 0xFF1C1B24 : DuelHud.darken(tc, 0.5f);

        // Ready glow: white flash when the move comes off cooldown; cast glow: pulsing orange while the wind-up runs.
        if (sinceReady < 380 && !cooling) {
            // The ready glow fades from 1 to 0 over 380 ms after readyAt, and is suppressed if the
            // slot is already cooling again.
            float g = 1 - sinceReady / 380f;
            DuelHud.slant(dd, x0 - 3, y0 - 3, x1 + 3, y1 + 3, 7, DuelHud.alpha(0xFFFFFFFF, 0.55f * g * hud), 0);
        }
        if (casting) {
            // The pulse swings between 0.1 and 1.0 with a period of about 440 ms (2π * 70).
            float pulse = 0.55f + 0.45f * (float) Math.sin(now / 70.0);
            DuelHud.slant(dd, x0 - 3, y0 - 3, x1 + 3, y1 + 3, 7, DuelHud.alpha(0xFFFFC53D, 0.7f * pulse * hud), 0);
        }

        // Card: drop shadow, dark plate, type-coloured body, specular band.
        DuelHud.slant(dd, x0 + 2, y0 + 3, x1 + 2, y1 + 3, 6, DuelHud.alpha(0x80000000, hud), 0);
        DuelHud.slant(dd, x0, y0, x1, y1, 6, DuelHud.alpha(0xFF0E0D14, hud), 0);
        DuelHud.slantH(dd, x0 + 1.5f, y0 + 1.5f, x1 - 1.5f, y1 - 1.5f, 5,
                DuelHud.alpha(bodyA, hud), DuelHud.alpha(bodyB, hud));
        // The specular band is a thin quad along the top edge, starting 8 in from the left. It is
        // fainter when dimmed.
        dd.quad(x0 + 8, y0 + 1.5f, x1 - 1.5f, y0 + 1.5f, x1 - 2, y0 + 3.5f, x0 + 7.5f, y0 + 3.5f,
                DuelHud.alpha(dim ? 0x18FFFFFF : 0x40FFFFFF, hud));

        // The denial tint starts at 0.35 alpha and fades to 0 over the same 220 ms as the shake.
        if (sinceDenied < 220) DuelHud.slant(dd, x0, y0, x1, y1, 6, DuelHud.alpha(0xFFFF3030, 0.35f * (1 - sinceDenied / 220f) * hud), 0);

        // Bottom cooldown bar.
        if (cooling) {
            // The bar shrinks as the cooldown runs down: its width is the inner width of 98 times
            // (1 - frac), so frac 0.25 gives 73.5.
            float w = (x1 - x0 - 10) * (1 - frac);
            dd.rect(x0 + 5, y1 - 3, x1 - 5, y1 - 1.5f, DuelHud.alpha(0xFF2A2A34, hud));
            // While drowsy, the fill uses a fixed colour instead of the lightened type colour.
            dd.rect(x0 + 5, y1 - 3, x0 + 5 + w, y1 - 1.5f,
                    DuelHud.alpha(drowsy ? 0xFFB59BFF : DuelHud.mix(tc, 0xFFFFFFFF, 0.3f), hud));
        }

        // Left: the type orb.
        float bx = x0 + 3, by = pcy;
        // The orb centre sits 3 inside the left edge, so about half of the orb overhangs the pill.
        // The back disc of radius 11.5 gives it a border.
        dd.disc(bx, by, PH / 2 + 0.5f, DuelHud.alpha(0xFF0E0D14, hud));
        dd.disc(bx, by, 10, DuelHud.alpha(dim ? DuelHud.darken(tc, 0.45f) : tc, hud));
        dd.ring(bx, by, PH / 2 - 2.4f, PH / 2 - 1, 0, 360, DuelHud.alpha(0x30FFFFFF, hud), DuelHud.alpha(0x60FFFFFF, hud));
        // The orb colour is passed as the second glyph colour, because several glyphs cut details
        // by painting that colour over the ink.
        DuelLiveHud.glyph(dd, mv.type, bx, by, 7.5f, DuelHud.alpha(dim ? 0xFFB8B8C4 : 0xFFFFFFFF, hud), DuelHud.alpha(dim ? DuelHud.darken(tc, 0.45f) : tc, hud));
        // Cooldown ring around the orb + countdown number while cooling.
        if (cooling) {
            // The cooldown ring sweeps 360 * (1 - frac) degrees just outside the orb's inner ring.
            dd.ring(bx, by, PH / 2 - 1, PH / 2 + 0.5f, 0, 360 * (1 - frac), DuelHud.alpha(0xFFFFFFFF, hud), DuelHud.alpha(0xFFFFFFFF, hud));
            dd.disc(bx, by, 8.5f, DuelHud.alpha(0xB0000000, hud));
            // cdT is in ticks. At 200 or more (10 s and up) it shows whole seconds, so 250 gives
            // round(12.5) = 13. Below that it shows one decimal, so 37 gives 1.85, printed as 1.9.
            // Locale.ROOT keeps the decimal point as a dot.
            String s = cdT >= 200 ? String.valueOf(Math.round(cdT / 20)) : String.format(Locale.ROOT, "%.1f", cdT / 20);
            // The measured width is scaled by 0.8 to match the text scale, then used to centre the
            // number on the orb.
            float tw = dd.textWidth(s, true) * 0.8f;
            dd.text(s, bx - tw / 2 + 0.3f, by - 3, 0.8f, DuelHud.alpha(0xFFFFFFFF, hud), true, false);
        }
        // Cast ring: fills clockwise while the move winds up (the server's castWind, in ticks).
        if (casting) {
            // el2 is the ms elapsed since this side's castAt.
            long el2 = now - DuelLiveClient.castAt[DuelClient.mySide];
            // castWind is in ticks; times 50 it gives ms, with a floor of 50 that also keeps the
            // division safe. For 12 ticks the total is 600 ms, so 300 ms in, the ring is half
            // full.
            float total = Math.max(50, DuelLiveClient.castWind[DuelClient.mySide] * 50);
            float p = DuelHud.clamp(el2 / total, 0, 1);
            dd.ring(bx, by, PH / 2 - 1, PH / 2 + 1.5f, 0, 360 * p, DuelHud.alpha(0xFFFFC53D, hud), DuelHud.alpha(0xFFFFC53D, hud));
        }

        // Middle: move name (scaled down if it's a mouthful — no overflow) + the effect label.
        float mx = x0 + 17, avail = x1 - mx - 16;
        // avail is the space between the orb and the keycap: 108 - 17 - 16 = 75 before shaking.
        // The scale becomes avail / width with a floor of 0.62, so a name 100 wide is drawn at
        // 0.75.
        float nw2 = dd.textWidth(mv.name, true);
        float ns = nw2 > avail ? Math.max(0.62f, avail / nw2) : 1.0f;
        DuelHud.outlined(dd, mv.name, mx, y0 + 3.5f, ns, DuelHud.alpha(dim ? 0xFFA8A8B4 : 0xFFFFFFFF, hud), true, DuelHud.alpha(0xFF101018, hud));
        // The label text comes from kindLabel and is drawn at 0.55 scale under the name.
        String info = kindLabel(mv);
        dd.text(info, mx, y0 + 13.5f, 0.55f, DuelHud.alpha(dim ? 0xFF8A8A96 : 0xFFDADAE6, hud), true, false);
        // Type-effectiveness tag against the foe's current typing, shown while the foe is out.
        if (mv.cat != 'T' && DuelClient.theirs().out) {
            // The tag is skipped for category T moves and when the foe is not out. It is ✕ for 0,
            // ▲ for 2 or more and ▼ below 1; any multiplier from 1 up to but not including 2 shows
            // nothing.
            double eff = DuelHud.effectiveness(mv.type, DuelClient.theirs().types);
            String tag = eff == 0 ? "✕" : eff >= 2 ? "▲" : eff < 1 ? "▼" : null;
            if (tag != null) {
                int ec = eff == 0 ? 0xFF9A9AA6 : eff >= 2 ? 0xFF6BFF7A : 0xFFFFB04A;
                // The tag is placed right after the effect label; the label's width is scaled by
                // the same 0.55 used to draw it.
                dd.text(tag, mx + dd.textWidth(info, true) * 0.55f + 3, y0 + 12.5f, 0.7f, DuelHud.alpha(ec, hud), true, false);
            }
        }

        // Keycap on the right edge.
        String key = String.valueOf(slot + 1);
        // The keycap shows slot + 1, the number key for this move, in a 9 x 9 box with a light
        // bottom edge.
        dd.rect(x1 - 15, y0 + 5, x1 - 6, y0 + 14, DuelHud.alpha(0x90000000, hud));
        dd.rect(x1 - 15, y0 + 13, x1 - 6, y0 + 14, DuelHud.alpha(0x40FFFFFF, hud));
        dd.text(key, x1 - 12.5f, y0 + 6, 0.85f, DuelHud.alpha(0xFFE8E8F0, hud), true, false);
    }

    /* ---- "your Pokémon" panel + the consumable bar ---- */

    /** "EFFECT · cooldown" — the label every pill wears. */
    static String kindLabel(DuelClient.MoveInfo mv) {
        // Kinds 0 to 6 map to fixed labels. Kind 0 is split by move id and by the description
        // prefix, and any other kind falls back to the category letter: P, S, or STATUS for
        // anything else.
        String k = switch (mv.kind) {
            case 0 -> mv.id.equals("protect") ? "SHIELD"
                    : mv.desc.startsWith("Restores") ? "HEAL" : "BOOST";
            case 1 -> "RUSH";
            case 2 -> "SHOT";
            case 3 -> "BEAM";
            case 4 -> "STRIKE";
            case 5 -> "WAVE";
            case 6 -> "BLAST";
            default -> mv.cat == 'P' ? "PHYSICAL" : mv.cat == 'S' ? "SPECIAL" : "STATUS";
        };
        // cooldown is in ticks and / 20 converts it to seconds, so 30 appends " · 1.5s". Zero or a
        // negative value appends nothing.
        if (mv.cooldown > 0) k += " · " + String.format(Locale.ROOT, "%.1fs", mv.cooldown / 20f);
        return k;
    }

    /**
     * Draws your monster's panel at the bottom left. It then places the party strip, potion, dodge
     * and lock chip relative to the panel bounds, so all of them slide and shake with it.
     */
    private static void panel(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        DuelClient.View mine = DuelClient.mine();
        // slide pushes the panel up to 200 to the left as hud falls.
        float slide = (1 - hud) * 200;
        // The panel is 176 wide and 38 tall, with its bottom edge 14 above the screen bottom.
        float x0 = 10 - slide, x1 = x0 + 176, y1 = g.h() - 14, y0 = y1 - 38;
        int fl = DuelLiveClient.flags();
        // The first space-separated type picks the stripe colour; an empty types string falls back
        // to normal.
        String type0 = mine.types.isEmpty() ? "normal" : mine.types.split(" ")[0];
        int tc = DuelHud.typeColor(type0);

        // The hit shake — the panel itself takes the damage, not just its bar.
        long sinceHit = now - mine.hitAt;
        // The hit shake has a peak of 2 and decays over 300 ms, while the hit tint below lasts
        // only 260 ms.
        float sh = sinceHit < 300 ? (float) Math.sin(sinceHit / 20.0) * 2f * (1 - sinceHit / 300f) : 0;
        x0 += sh; x1 += sh;

        // Slanted backing (scoreboard style), type-coloured stripe.
        DuelHud.slant(dd, x0 + 2, y0 + 3, x1 + 2, y1 + 3, 8, DuelHud.alpha(0x80000000, hud), 0);
        DuelHud.slant(dd, x0, y0, x1, y1, 8, DuelHud.alpha(0xEC121119, hud), DuelHud.alpha(0xFF0E0D14, hud));
        dd.quad(x0 + 1, y1, x0 + 9, y0, x0 + 13, y0, x0 + 5, y1, DuelHud.alpha(tc, hud));
        if (sinceHit < 260) DuelHud.slant(dd, x0, y0, x1, y1, 8, DuelHud.alpha(0xFFFF4040, 0.3f * (1 - sinceHit / 260f) * hud), 0);

        // An empty name means there is no data for this side yet. Only an ellipsis is drawn; the
        // HP bar, chips and switch prompt are skipped, but the party strip and buttons below still
        // draw.
        if (mine.name.isEmpty()) {
            dd.text("…", x0 + 18, y0 + 14, 1, DuelHud.alpha(0xFFFFC53D, hud), true, false);
        } else {
            // Name + shiny star + level + types.
            float nx = x0 + 17;
            dd.text(mine.name, nx, y0 + 4, 1, DuelHud.alpha(0xFFFFFFFF, hud), true, true);
            float nw = dd.textWidth(mine.name, true);
            if (mine.shiny) dd.text("★", nx + nw + 2, y0 + 4, 1, DuelHud.alpha(0xFFFFE066, hud), false, false);
            // The level text goes 11 past the name when the star is shown and 4 past it otherwise.
            dd.text("Lv" + mine.level, nx + nw + (mine.shiny ? 11 : 4), y0 + 5, 0.75f, DuelHud.alpha(0xFFA9A9B8, hud), true, false);
            // Type orbs are laid out right to left, starting 14 inside the right edge and 11
            // apart. Blank entries from doubled spaces are skipped, and gx ends one step left of
            // the last orb, where the status chip is anchored.
            float gx = x1 - 14;
            String[] types = mine.types.split(" ");
            for (int i = types.length - 1; i >= 0; i--) {
                if (types[i].isBlank()) continue;
                dd.disc(gx, y0 + 8, 5, DuelHud.alpha(0xFF0E0D14, hud));
                dd.disc(gx, y0 + 8, 4.2f, DuelHud.alpha(DuelHud.typeColor(types[i]), hud));
                DuelLiveHud.glyph(dd, types[i], gx, y0 + 8, 3.1f, DuelHud.alpha(0xFFFFFFFF, hud), DuelHud.alpha(DuelHud.typeColor(types[i]), hud));
                gx -= 11;
            }

            // Status chip next to the name, with a countdown bar for self-clearing ones.
            if (!mine.status.isEmpty()) {
                // The status slp is labelled DRZ here rather than using statusLabel's text; the
                // foe plate does the same.
                String st = mine.status.equals("slp") ? "DRZ" : DuelClient.statusLabel(mine.status);
                int sc = DuelClient.statusColor(mine.status);
                float sw = dd.textWidth(st, true) * 0.68f + 6;
                // The chip's right edge is at gx + 4, just short of the leftmost orb's left edge
                // at gx + 6.
                float sx = gx - sw + 4;
                dd.rect(sx, y0 + 4, sx + sw, y0 + 12, DuelHud.alpha(sc, hud), DuelHud.alpha(DuelHud.darken(sc, 0.25f), hud));
                dd.text(st, sx + 3, y0 + 5.2f, 0.68f, DuelHud.alpha(0xFFFFFFFF, hud), true, false);
                // The timer bar is full at 200 or more and shrinks linearly below that, so 100
                // gives half the chip width. It is hidden at zero.
                float t = DuelLiveClient.left(DuelLiveClient.H_STATUS_LEFT, now);
                if (t > 0) dd.rect(sx, y0 + 12.5f, sx + sw * DuelHud.clamp(t / 200f, 0, 1), y0 + 13.5f, DuelHud.alpha(sc, hud));
            }

            // HP bar — drains smoothly toward `shown`, with a ghost toward `lag`.
            DuelLiveHud.hpBar(dd, mine, x0 + 17, y0 + 18, x1 - 12, 7, now, hud, true);
            // The number uses the animated shown value, so it counts along with the draining bar.
            // Negative values print as 0.
            String n = Math.round(Math.max(0, mine.shown)) + " / " + mine.max;
            float tw = dd.textWidth(n, true) * 0.72f;
            dd.text(n, x1 - 12 - tw, y0 + 27.5f, 0.72f, DuelHud.alpha(0xFFDADAE6, hud), true, false);

            // Battle-state strip at the bottom edge: stages + shield — info that matters,
            // gone when it doesn't.
            float cx = x0 + 17;
            // Only stage indexes 1 to 5 are drawn, and zero stages are skipped. The label adds ▲
            // or ▼, plus a 2 when the magnitude exceeds 1, so +2 and +3 both read ▲2.
            for (int i = 1; i <= 5; i++) {
                int st = mine.stage[i];
                if (st == 0) continue;
                String lab = new String[]{"", "ATK", "DEF", "SPA", "SPD", "SPE"}[i]
                        + (st > 0 ? "▲" : "▼") + (Math.abs(st) > 1 ? "2" : "");
                // Each chip is as wide as its label at 0.56 scale plus 4, and chips are spaced 2
                // apart; cx ends after the last chip.
                float w = dd.textWidth(lab, true) * 0.56f + 4;
                int col = st > 0 ? 0xFFE8783C : 0xFF3C8CE8;
                dd.rect(cx, y0 + 27.5f, cx + w, y0 + 34, DuelHud.alpha(col, hud));
                dd.text(lab, cx + 2, y0 + 28.3f, 0.56f, DuelHud.alpha(0xFFFFFFFF, hud), true, false);
                cx += w + 2;
            }
            // Bit 1 of your flags adds PROTECT after the last stage chip.
            if ((fl & 1) != 0) dd.text("PROTECT", cx + 2, y0 + 28, 0.6f, DuelHud.alpha(0xFF7FE0FF, hud), true, false);

            // The forced-switch prompt takes over the panel.
            if (!mine.out) {
                // The prompt priority is bit 0x20 (choose), then bit 0x400 (switching), then hp at
                // or below 0 (fainted), else an ellipsis. The fainted colour is used only when no
                // choice is pending.
                String w = (fl & 0x20) != 0 ? "CHOOSE A POKéMON!"
                        : (fl & 0x400) != 0 ? "SWITCHING…" : mine.hp <= 0 ? "FAINTED" : "…";
                DuelHud.slant(dd, x0 + 8, y0 + 1, x1 - 1, y1 - 1, 7, DuelHud.alpha(0xB0101018, hud), 0);
                float ww = dd.textWidth(w, true);
                dd.text(w, (x0 + x1) / 2 - ww / 2, y0 + 15, 1, DuelHud.alpha(mine.hp <= 0 && (fl & 0x20) == 0 ? 0xFFFF7070 : 0xFFFFC53D, hud), true, true);
            }
        }

        // Roster dots above the panel.
        DuelLiveHud.party(dd, x0 + 8, y0 - 14, now, hud);

        // Consumable buttons to the side of the panel — potion (5), dodge (Space).
        // y1 is the panel's own bottom edge, so these hang off it in every GUI scale.
        float bx = x1 + 16, by = y1 - 22;
        // The potion and dodge buttons sit 16 past the panel's right edge and 22 above its bottom,
        // 30 apart. The lock chip goes above them.
        DuelLiveHud.potion(dd, bx, by, now, hud);
        DuelLiveHud.dodge(dd, bx + 30, by, now, hud);
        // Lock-on / free-camera toggle (middle click).
        DuelLiveHud.lockChip(dd, bx - 10, y1 - 45, now, hud);
    }

    /** The HP bar with a lagging damage ghost behind the shown value. */
    static void hpBar(DuelDraw dd, DuelClient.View v, float x0, float y0, float x1, float hh, long now, float hud, boolean mine) {
        // Both fractions are clamped to 0..1 and max is floored at 1, so a zero max or values
        // above max cannot overdraw. For example, shown 45 of 60 fills 75%.
        float pct = DuelHud.clamp(v.shown / Math.max(1, v.max), 0, 1);
        float lag = DuelHud.clamp(v.lag / Math.max(1, v.max), 0, 1);
        dd.rect(x0 - 1, y0 - 1, x1 + 1, y0 + hh + 1, DuelHud.alpha(0xFF16151D, hud));
        dd.rect(x0, y0, x1, y0 + hh, DuelHud.alpha(0xFF3C3A46, hud), DuelHud.alpha(0xFF2C2A34, hud));
        float w = x1 - x0;
        // The ghost fill up to lag is drawn before the coloured fill up to pct, so only the
        // lost-but-not-yet-drained stretch stays visible.
        dd.rect(x0, y0, x0 + w * lag, y0 + hh, DuelHud.alpha(0xFFFFF0E8, hud));
        int c1, c2;
        // The colour bands are: above 50%, above 20%, and 20% or less.
        if (pct > 0.5f) { c1 = 0xFF5BE07A; c2 = 0xFF2EA04C; }
        else if (pct > 0.2f) { c1 = 0xFFFFD447; c2 = 0xFFD39A1C; }
        else {
            c1 = 0xFFFF5A50; c2 = 0xFFB82A2A;
            // The low flash toggles every 260 ms, only for your own side's bars, and only while hp
            // is above 0.
            if (mine && v.hp > 0 && (now / 260) % 2 == 0) { c1 = 0xFFFF8A80; c2 = 0xFFE04040; } // LOW flash
        }
        // The heal flash blends the top colour toward the heal tint, fully at healAt and not at
        // all 500 ms later.
        if (now - v.healAt < 500) c1 = DuelHud.mix(c1, 0xFFB8FFC8, 1 - (now - v.healAt) / 500f); // heal green flash
        dd.rect(x0, y0, x0 + w * pct, y0 + hh, DuelHud.alpha(c1, hud), DuelHud.alpha(c2, hud));
        // A light highlight strip covers the top quarter of the fill, at least 1 tall.
        dd.rect(x0, y0, x0 + w * pct, y0 + Math.max(1, hh * 0.25f), DuelHud.alpha(0x70FFFFFF, hud));
        // Tick marks: 12 segments on big bars, 6 on small ones.
        int seg = hh > 5 ? 12 : 6;
        // Tick marks sit at i / seg of the width. The 7-tall panel bar gets 12 segments; the
        // 3.5-tall foe plate bar and the 2.5-tall overhead bar get 6.
        for (int i = 1; i < seg; i++) dd.rect(x0 + w * i / seg, y0, x0 + w * i / seg + 0.5f, y0 + hh, DuelHud.alpha(0x30000000, hud));
    }

    /** Drain the shown value toward hp; ghost lag toward shown.  Called from target() each frame. */
    private static void drain(DuelClient.View v, float dt, long now) {
        // Sync hard if the bar was never initialised.
        float target = v.hp;
        if (v.shown < 0) { v.shown = target; }
        // The rate is 90% of max HP per second, floored at 0.6 per second, and scaled by dt in ms.
        // With max 100 and a 16 ms frame, the value moves 1.44 HP.
        float rate = Math.max(0.6f, v.max * 0.9f) * dt / 1000f; // hp to move this frame, scaled to mon size
        // shown steps toward hp from either side and clamps exactly at it, so it never overshoots.
        if (v.shown > target) v.shown = Math.max(target, v.shown - rate);
        else if (v.shown < target) v.shown = Math.min(target, v.shown + rate);
        // lag is never left below shown, so a heal lifts the ghost at once.
        if (v.lag < v.shown) v.lag = v.shown;
        // lag holds for 450 ms after lagAt, then falls at 1.3 times the drain rate until it meets
        // shown.
        if (now - v.lagAt > 450) v.lag = Math.max(v.shown, v.lag - rate * 1.3f);
    }

    /** The roster strip: one ball per party member; active one ringed.
     *  Then the switch key and the switch cooldown countdown. */
    private static void party(DuelDraw dd, float x, float y, long now, float hud) {
        // Each entry of party[mySide] is passed to DuelHud.ball as its state. An empty array still
        // draws one ball with state 3, and entries past the sixth are not drawn.
        int[] st = DuelClient.party[DuelClient.mySide];
        float sw = DuelLiveClient.left(DuelLiveClient.H_SWITCH_CD, now);
        int n = Math.max(st.length, 1);
        for (int i = 0; i < n && i < 6; i++) {
            float cx = x + i * 13, cy = y + 6;
            // The white ring marks myActive only while your monster is out.
            boolean active = i == DuelClient.myActive && DuelClient.mine().out;
            if (active) dd.ring(cx, cy, 5.8f, 7, 0, 360, DuelHud.alpha(0xFFFFFFFF, hud), DuelHud.alpha(0xFFFFFFFF, hud));
            DuelHud.ball(dd, cx, cy, 4.6f, i < st.length ? st[i] : 3, 0, hud);
        }
        // Switch keycap + switch status.
        float hx = x + Math.min(n, 6) * 13 + 2;
        // The keycap shows the fixed switch key 6, placed 2 past the last drawn ball.
        String k = "6";
        dd.rect(hx, y + 1, hx + 9, y + 10, DuelHud.alpha(0x90000000, hud));
        dd.text(k, hx + 2.5f, y + 2, 0.8f, DuelHud.alpha(0xFFE8E8F0, hud), true, false);
        // The switch cooldown is shown as whole seconds rounded up, so 31 ticks gives ceil(1.55) =
        // 2s. At 0.5 or less the label reads SWITCH.
        String lab = sw > 0.5f ? String.format(Locale.ROOT, "%.0fs", Math.ceil(sw / 20f)) : "SWITCH";
        long sinceDenied = now - DuelLiveClient.switchDeniedAt;
        // A denied switch in the last 300 ms colours the label with the warning tone, which takes
        // priority over the cooldown grey.
        dd.text(lab, hx + 12, y + 2.5f, 0.65f, DuelHud.alpha(sinceDenied < 300 ? 0xFFFF7070 : sw > 0.5f ? 0xFFA9A9B8 : 0xFFDADAE6, hud), true, false);
    }

    /** The potion button: bottle glyph, ring = cooldown, count badge. */
    private static void potion(DuelDraw dd, float cx, float cy, long now, float hud) {
        // tot is floored at 1 so the ring ratio below never divides by zero.
        int left = DuelLiveClient.h(DuelLiveClient.H_POTIONS, DuelLiveClient.potionsMax);
        float cd = DuelLiveClient.left(DuelLiveClient.H_POTION_CD, now);
        float tot = Math.max(1, DuelLiveClient.h(DuelLiveClient.H_POTION_TOT, 160));
        // The potion is usable only with at least one left and half a tick of cooldown or less;
        // otherwise the disc and bottle use muted colours.
        boolean can = left > 0 && cd < 0.5f;
        long sinceUse = now - DuelLiveClient.potionAt, deny = now - DuelLiveClient.potionDeniedAt;
        // Using a potion scales both discs up to 1.25 and back over 300 ms. A denial shakes x with
        // a peak of 2 over 220 ms.
        float pop = sinceUse < 300 ? 1 + 0.25f * (1 - sinceUse / 300f) : 1;
        float shake = deny < 220 ? (float) Math.sin(deny / 18.0) * 2f * (1 - deny / 220f) : 0;
        cx += shake;

        dd.disc(cx, cy, 11.5f * pop, DuelHud.alpha(0xFF0E0D14, hud));
        dd.disc(cx, cy, 10 * pop, DuelHud.alpha(can ? 0xFF2E2440 : 0xFF1E1D26, hud));
        // Bottle glyph: neck + rim + belly + shine.
        int body = can ? 0xFFB070E8 : 0xFF6A6478;
        dd.rect(cx - 1.6f, cy - 7, cx + 1.6f, cy - 4, DuelHud.alpha(0xFFE0E0E8, hud)); // neck
        dd.rect(cx - 2.8f, cy - 4.5f, cx + 2.8f, cy - 3, DuelHud.alpha(0xFF5A5866, hud)); // rim
        dd.disc(cx, cy + 1.5f, 4.8f, DuelHud.alpha(body, hud)); // belly
        dd.disc(cx - 1.4f, cy, 1.3f, DuelHud.alpha(0x90FFFFFF, hud)); // shine
        if (cd > 0.5f) {
            // The ring fills as the cooldown runs out: 360 * (1 - cd / tot), so cd 40 of 160 gives
            // 270 degrees.
            dd.ring(cx, cy, 10, 11.5f, 0, 360 * (1 - DuelHud.clamp(cd / tot, 0, 1)), DuelHud.alpha(0xFFFFFFFF, hud), DuelHud.alpha(0xFFFFFFFF, hud));
            dd.disc(cx, cy, 9, DuelHud.alpha(0x90000000, hud));
            // Seconds are rounded up from ticks, so 41 gives ceil(2.05) = 3.
            String s = String.valueOf((int) Math.ceil(cd / 20));
            dd.text(s, cx - dd.textWidth(s, true) * 0.4f, cy - 3, 0.8f, DuelHud.alpha(0xFFFFFFFF, hud), true, false);
        }
        // Count badge.
        String c = "×" + left;
        // The ×N badge switches to the warning colour when no potions are left.
        dd.text(c, cx + 7, cy + 5, 0.75f, DuelHud.alpha(left > 0 ? 0xFFFFFFFF : 0xFFFF7070, hud), true, true);
        // Hotkey hint.
        dd.rect(cx - 13, cy - 13, cx - 5, cy - 5, DuelHud.alpha(0x90000000, hud));
        dd.text("5", cx - 11, cy - 12.3f, 0.75f, DuelHud.alpha(0xFFE8E8F0, hud), true, false);
    }

    /** The dodge button: a speed-line arrow, cooldown ring + Space hint. */
    private static void dodge(DuelDraw dd, float cx, float cy, long now, float hud) {
        // Follows the potion button's pattern without a count: tot defaults to 50 and is floored
        // at 1, and the dodge is usable whenever cd is under 0.5.
        float cd = DuelLiveClient.left(DuelLiveClient.H_DODGE_CD, now);
        float tot = Math.max(1, DuelLiveClient.h(DuelLiveClient.H_DODGE_TOT, 50));
        boolean can = cd < 0.5f;
        long sinceUse = now - DuelLiveClient.dodgeAt, deny = now - DuelLiveClient.dodgeDeniedAt;
        // A pop on use and a shake on denial.
        float pop = sinceUse < 260 ? 1 + 0.25f * (1 - sinceUse / 260f) : 1;
        float shake = deny < 220 ? (float) Math.sin(deny / 18.0) * 2f * (1 - deny / 220f) : 0;
        cx += shake;

        dd.disc(cx, cy, 11.5f * pop, DuelHud.alpha(0xFF0E0D14, hud));
        dd.disc(cx, cy, 10 * pop, DuelHud.alpha(can ? 0xFF1E3A44 : 0xFF1E1D26, hud));
        // Speed lines + arrow glyph.
        int col = can ? 0xFF8FF0FF : 0xFF6A7880;
        for (int i = 0; i < 3; i++) {
            // Three speed lines, each 3 lower than the previous one and ending one unit further
            // left.
            dd.rect(cx - 6, cy - 3.5f + i * 3, cx - 1 - i, cy - 2.5f + i * 3, DuelHud.alpha(col, hud));
        }
        // Two of the quad's vertices coincide, so it draws as a triangle pointing right.
        dd.quad(cx, cy - 4.5f, cx + 5.5f, cy, cx + 5.5f, cy, cx, cy + 4.5f, DuelHud.alpha(col, hud));
        if (!can) {
            // The ring shows only while the dodge is unusable and fills as cd approaches 0.
            dd.ring(cx, cy, 10, 11.5f, 0, 360 * (1 - DuelHud.clamp(cd / tot, 0, 1)), DuelHud.alpha(0xFFFFFFFF, hud), DuelHud.alpha(0xFFFFFFFF, hud));
        }
        // Key hint below.
        String k = "SPACE";
        // The key label is measured at 0.55 scale and centred under the button on a dark plate.
        float kw = dd.textWidth(k, true) * 0.55f;
        dd.rect(cx - kw / 2 - 2, cy + 11, cx + kw / 2 + 2, cy + 17.5f, DuelHud.alpha(0x90000000, hud));
        dd.text(k, cx - kw / 2, cy + 11.8f, 0.55f, DuelHud.alpha(can ? 0xFFE8E8F0 : 0xFFA9A9B8, hud), true, false);
    }

    /** Lock-on indicator chip (middle click toggles). */
    private static void lockChip(DuelDraw dd, float x, float y, long now, float hud) {
        // lockOn and lockAt are only read here. The chip is fully opaque for 1500 ms after lockAt,
        // then drops to 0.55 of hud.
        boolean on = DuelLiveClient.lockOn;
        long ch = now - DuelLiveClient.lockAt;
        // Full opacity for a moment after a toggle, then dimmed.
        float alpha = hud * (ch < 1500 ? 1f : 0.55f);
        String t = on ? "◎ LOCK-ON" : "○ FREE CAMERA";
        dd.text(t, x, y, 0.55f, DuelHud.alpha(on ? 0xFFFFD27A : 0xFFA9A9B8, alpha), true, false);
        // The hint is placed 3 past the label's scaled width.
        dd.text("(middle click)", x + dd.textWidth(t, true) * 0.55f + 3, y, 0.5f, DuelHud.alpha(0xFF8A8A96, alpha), false, false);
    }

    /* ---- Foe target plate ---- */

    private static void target(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        // foe() is the opponent's side index, used for views, monPos, monHeight, monWidth and
        // plateAt.
        int foe = DuelClient.foe();
        DuelClient.View v = DuelClient.views[foe];

        // The frame delta is in ms: 16 on the first call, otherwise capped at 100 so that a stall
        // cannot jump the bars.
        float frame = lastFrame == 0 ? 16f : Math.min(100, now - lastFrame);
        lastFrame = now;
        // Both views drain here, before the early returns below, so your own bar keeps animating
        // even when the foe plate is hidden.
        drain(v, frame, now);
        drain(DuelClient.mine(), frame, now);

        // No plate is drawn when the foe is not out, has no name yet, or is before its appearAt.
        // plateAt[foe] then keeps the -1 set in render, and foe banners and popups are skipped.
        if (!v.out || v.name.isEmpty() || now < v.appearAt) return;

        // Project feet + head into screen space.
        float part = DuelWorld.partial();
        class_243 feet = DuelClient.monPos(foe, part);
        float h = DuelClient.monHeight(foe), wd = DuelClient.monWidth(foe);
        // project can return null; index 3 of its result is tested below to decide on-screen
        // versus the edge arrow, and indexes 0 and 1 are the screen x and y.
        float[] f0 = DuelWorld.project(feet, g.w(), g.h());
        // The head point is method_1031(0, h, 0) applied to the feet, with h the monster height.
        float[] f1 = DuelWorld.project(feet.method_1031(0, h, 0), g.w(), g.h());
        // If either projection fails, nothing is drawn for the foe this frame, not even the edge
        // arrow.
        if (f0 == null || f1 == null) return;
        // Offscreen (or behind you) → an edge arrow points at them instead.
        boolean onScreen = f0[3] > 0 && f1[3] > 0
                && f0[0] > -20 && f0[0] < g.w() + 20 && f1[1] > -20 && f0[1] < g.h() + 20;
        // Casting is read from foe flag bit 0x80 or from a pending castAt. Protect (bit 1) takes
        // colour priority over casting.
        int fl = DuelLiveClient.foeFlags();
        boolean casting = (fl & 0x80) != 0
                || DuelLiveClient.castAt[foe] >= 0;
        boolean prot = (fl & 1) != 0;
        // The casting colour oscillates between two tones with sin(now / 60), a period of about
        // 380 ms.
        int col = prot ? 0xFF7FE0FF
                : casting ? DuelHud.mix(0xFFFF8A3D, 0xFFFFE07A, 0.5f + 0.5f * (float) Math.sin(now / 60.0)) : 0xFFFFFFFF;
        // Off-screen means either point fails the index-3 test or the box lies more than 20
        // outside the screen. In that case only the edge arrow is drawn and plateAt[foe] stays
        // unset.
        if (!onScreen) {
            edgeArrow(g, f0, now, hud);
            return;
        }

        // The box is centred between feet and head in x. Its height is at least 16, and its width
        // is height times the width/height ratio clamped to 0.5..1.6 (height floored at 0.4), at
        // least 14; hpx 40 with ratio 0.75 gives 30.
        float cx = (f0[0] + f1[0]) / 2;
        float yTop = Math.min(f0[1], f1[1]), yBot = Math.max(f0[1], f1[1]);
        float hpx = Math.max(16, yBot - yTop);
        float wpx = Math.max(14, hpx * Math.max(0.5f, Math.min(1.6f, wd / Math.max(0.4f, h))));

        // ...zooms IN onto the mon over its first moments in the arena.
        float x0 = cx - wpx / 2 - 5, x1 = cx + wpx / 2 + 5, y0 = yTop - 5, y1 = yBot + 3;
        // Over the 300 ms after appearAt, pad shrinks from 10 to 0 while zoom fades the brackets
        // and plate in.
        float zoom = DuelHud.ease(DuelHud.clamp((now - v.appearAt) / 300f, 0, 1));
        float pad = (1 - zoom) * 10;
        x0 -= pad; x1 += pad; y0 -= pad; y1 += pad;
        // Bracket arms are 30% of the box width, capped at 9.
        float len = Math.min(9, (x1 - x0) * 0.3f);

        // A red bloom on hit, thicker pulsing brackets while it's casting.
        float th = casting ? 2 : 1.4f;
        long sinceHit = now - v.hitAt;
        // The hit colour is blended in fully at hitAt and fades out over 200 ms.
        if (sinceHit < 200) col = DuelHud.mix(col, 0xFFFF5050, 1 - sinceHit / 200f);
        int c = DuelHud.alpha(col, hud * zoom);
        int shadow = DuelHud.alpha(0xA0000000, hud * zoom);
        corners(dd, x0 + 1, y0 + 1, x1 + 1, y1 + 1, len, th, shadow); // drop shadow
        corners(dd, x0, y0, x1, y1, len, th, c);

        // Nameplate above the top bracket — slanted card with name + Lv + HP bar + status chip.
        float tw = 74;
        // The plate is 74 wide, centred on cx but kept 4 from both screen edges. Its bottom sits 4
        // above the box but never higher than y = 26; it is 19 tall.
        float px0 = DuelHud.clamp(cx - tw / 2, 4, g.w() - tw - 4), py1 = Math.max(26, y0 - 4), py0 = py1 - 19;
        DuelHud.slant(dd, px0, py0, px0 + tw, py1, 4, DuelHud.alpha(0xD8101400, hud * zoom), 0);
        dd.quad(px0 + 0.5f, py1, px0 + 4.5f, py0, px0 + 6.5f, py0, px0 + 2.5f, py1, DuelHud.alpha(0xFFFF8A80, hud * zoom));
        // The name shrinks to fit the plate — never overflows it.
        String nm = v.name;
        // The name keeps 0.8 scale unless its scaled width exceeds 44 (74 - 30). It then scales to
        // 0.8 * 44 / width, so a scaled width of 55 gives 0.64.
        float nmax = tw - 30, nw0 = dd.textWidth(nm, true) * 0.8f;
        float ns = nw0 > nmax ? 0.8f * nmax / nw0 : 0.8f;
        dd.text(nm, px0 + 8, py0 + 2.5f, ns, DuelHud.alpha(0xFFFFFFFF, hud * zoom), true, false);
        String lv = "Lv" + v.level;
        dd.text(lv, px0 + tw - 6 - dd.textWidth(lv, true) * 0.6f, py0 + 3.2f, 0.6f, DuelHud.alpha(0xFFA9A9B8, hud * zoom), true, false);
        // This is the small bar (3.5 tall, six ticks), with mine set to false so it never takes
        // the low-HP flash.
        hpBar(dd, v, px0 + 8, py0 + 11.5f, px0 + tw - 7, 3.5f, now, hud * zoom, false);
        // Status chip (right) + stage chips — the foe's battle state at a glance.
        if (!v.status.isEmpty()) {
            // As on the panel, slp is shown as DRZ.
            String st = v.status.equals("slp") ? "DRZ" : DuelClient.statusLabel(v.status);
            int sc = DuelClient.statusColor(v.status);
            float sw2 = dd.textWidth(st, true) * 0.55f + 4;
            // The status chip hangs under the plate's right end.
            dd.rect(px0 + tw - sw2 - 2, py1 + 1, px0 + tw - 2, py1 + 7.5f, DuelHud.alpha(sc, hud * zoom));
            dd.text(st, px0 + tw - sw2, py1 + 1.8f, 0.55f, DuelHud.alpha(0xFFFFFFFF, hud * zoom), true, false);
        }
        // Foe stage chips start at the plate's left, under it, and unlike your panel they do not
        // add the 2 for magnitudes above 1.
        float sx = px0 + 2;
        for (int i = 1; i <= 5; i++) {
            int st = v.stage[i];
            if (st == 0) continue;
            String lab = new String[]{"", "ATK", "DEF", "SPA", "SPD", "SPE"}[i] + (st > 0 ? "▲" : "▼");
            float w2 = dd.textWidth(lab, true) * 0.5f + 3;
            dd.rect(sx, py1 + 1, sx + w2, py1 + 7, DuelHud.alpha(st > 0 ? 0xFFE8783C : 0xFF3C8CE8, hud * zoom));
            dd.text(lab, sx + 1.5f, py1 + 1.8f, 0.5f, DuelHud.alpha(0xFFFFFFFF, hud * zoom), true, false);
            sx += w2 + 1.5f;
        }
        // The anchor is the plate's top centre, which foe banners and popups read later in this
        // frame.
        DuelHud.plateAt[foe][0] = cx; DuelHud.plateAt[foe][1] = py0; // banners anchor above this
    }

    /**
     * Eight rectangles, two per corner: one horizontal and one vertical arm of length len and
     * thickness th, all kept inside the box.
     */
    private static void corners(DuelDraw dd, float x0, float y0, float x1, float y1, float len, float th, int c) {
        dd.rect(x0, y0, x0 + len, y0 + th, c);
        dd.rect(x0, y0, x0 + th, y0 + len, c);
        dd.rect(x1 - len, y0, x1, y0 + th, c);
        dd.rect(x1 - th, y0, x1, y0 + len, c);
        dd.rect(x0, y1 - th, x0 + len, y1, c);
        dd.rect(x0, y1 - len, x0 + th, y1, c);
        dd.rect(x1 - len, y1 - th, x1, y1, c);
        dd.rect(x1 - th, y1 - len, x1, y1, c);
    }

    /** A pulsing arrow at the screen edge when the foe is offscreen (or behind). */
    private static void edgeArrow(DuelHud.Scaled g, float[] fp, long now, float hud) {
        DuelDraw dd = g.d();
        float cx = g.w() / 2f, cy = g.h() / 2f;
        // The offset of the feet point from the screen centre sets the arrow's direction.
        float dx = fp[0] - cx, dy = fp[1] - cy;
        // An index-3 value below 1 is treated as behind: the direction is flipped, and a near-zero
        // dy is forced to 1 so the angle still has a vertical part.
        if (fp[3] < 1) { dx = -dx; dy = -dy; if (Math.abs(dy) < 1) dy = 1; } // behind → mirror away from centre
        double ang = Math.atan2(dy, dx);
        // The arrow sits on an ellipse inset 30 from the sides and 40 from the top and bottom, at
        // the computed angle.
        float rx = g.w() / 2f - 30, ry = g.h() / 2f - 40;
        float ax = cx + (float) Math.cos(ang) * rx, ay = cy + (float) Math.sin(ang) * ry;
        float pulse = 0.75f + 0.25f * (float) Math.sin(now / 120.0);
        // push and pop limit the translate and rotate to the arrow, so the name below is drawn
        // unrotated at the arrow's position.
        dd.push();
        dd.translate(ax, ay);
        // The arrow quad's tip is drawn at negative y; the rotation adds 90 degrees to ang when
        // turning it.
        dd.rotate((float) Math.toDegrees(ang) + 90);
        int c = DuelHud.alpha(0xFFFF8A80, hud * pulse);
        dd.quad(0, -9, 7, 5, 0, 1.5f, -7, 5, DuelHud.alpha(0xC0000000, hud)); // shadow
        dd.quad(0, -7.5f, 5.5f, 4, 0, 1, -5.5f, 4, c);
        dd.pop();
        // The label uses theirs().name, placed 9 below the arrow and pulsing with it.
        String nm = DuelClient.theirs().name;
        float tw = dd.textWidth(nm, true) * 0.6f;
        dd.text(nm, ax - tw / 2, ay + 9, 0.6f, DuelHud.alpha(0xFFFFFFFF, hud * pulse), true, true);
    }

    /** Anchor beside YOUR mon for your own callout banners; -1 when there is none. */
    private static final float[] mineSide = {-1, -1};

    private static void mine(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        int me = DuelClient.mySide;
        DuelClient.View mv = DuelClient.views[me];
        // Both anchors are reset each frame, so a stale position is never reused for your banners.
        mineSide[0] = -1; mineSide[1] = -1;
        if (!mv.out || now < mv.appearAt) return;
        class_243 feet = DuelClient.monPos(me, DuelWorld.partial());
        float h = DuelClient.monHeight(me);
        // The head point is lifted 0.35 above the monster height, and the marker arrow and small
        // bar sit there.
        float[] fh = DuelWorld.project(feet.method_1031(0, h + 0.35, 0), g.w(), g.h());
        // The mid-body point anchors your callout banners.
        float[] fm = DuelWorld.project(feet.method_1031(0, h * 0.55, 0), g.w(), g.h());
        // If the head point fails to project or its index 3 is below 1, this returns early.
        // plateAt[me] and mineSide then stay at -1, so your popups and banners are skipped.
        if (fh == null || fh[3] < 1) return;
        float sx = fh[0], y0 = fh[1];
        // Popups anchor above this point.
        DuelHud.plateAt[me][0] = sx; DuelHud.plateAt[me][1] = y0 - 14;
        // The banner anchor goes to the right of the mid-body point by 60% of the head-to-mid
        // distance (at least 10) plus 14; a 30 gap gives 18 + 14 = 32.
        if (fm != null && fm[3] > 0) {
            float half = Math.max(10, (fm[1] - fh[1]) * 0.6f);
            mineSide[0] = fm[0] + half + 14; mineSide[1] = fm[1];
        }
        // The bob moves the arrow and bar by up to 1.2, with a period of about 1.6 s.
        float bob = (float) Math.sin(now / 260.0) * 1.2f;
        int c = DuelHud.alpha(0xFF7FD8FF, hud); // "you" colour
        // A dark shadow quad is drawn first, then the smaller coloured arrow inside it.
        dd.quad(sx - 4, y0 - 7 + bob, sx + 4, y0 - 7 + bob, sx + 0.5f, y0 - 2 + bob, sx - 0.5f, y0 - 2 + bob, DuelHud.alpha(0xC0000000, hud));
        dd.quad(sx - 3, y0 - 6.5f + bob, sx + 3, y0 - 6.5f + bob, sx + 0.3f, y0 - 3 + bob, sx - 0.3f, y0 - 3 + bob, c);
        // Small HP bar above the arrow.
        hpBar(dd, mv, sx - 16, y0 - 12 + bob, sx + 16, 2.5f, now, hud * 0.95f, true);
    }

    /* ---- Callout banners ---- */

    private static void banners(DuelHud.Scaled g, long now) {
        DuelDraw dd = g.d();
        for (int s = 0; s < 2; s++) {
            // A negative bannerAt means that side has no banner.
            long at = DuelLiveClient.bannerAt[s];
            if (at < 0) continue;
            long age = now - at;
            // The banner's life is the wind-up in ms plus 900, at least 1300. castWind 20 gives
            // 1000 + 900 = 1900 ms; castWind 5 gives 1150, so 1300 is used.
            long life = Math.max(1300, DuelLiveClient.castWind[s] * 50L + 900);
            if (age > life) continue;
            boolean foe = s != DuelClient.mySide;
            // Foe banners anchor on plateAt, your own on mineSide; a -1 anchor skips the banner
            // for this frame.
            float[] plate = foe ? DuelHud.plateAt[s] : mineSide;
            if (plate[0] < 0) continue; // no anchor yet

            // pop runs through DuelHud.back over 220 ms and sets the scale 0.6 + 0.4 * pop.
            float pop = DuelHud.back(DuelHud.clamp(age / 220f, 0, 1));
            // Alpha rises over the first 120 ms and falls over the last 250 ms; at life - 100 it
            // is 0.4.
            float aOut = age > life - 250 ? (life - age) / 250f : 1;
            float a = DuelHud.clamp(Math.min(1, age / 120f) * aOut, 0, 1);
            String name = DuelLiveClient.bannerName[s];
            String type = DuelLiveClient.bannerType[s];
            int tcol = DuelHud.typeColor(type);
            float tw = dd.textWidth(name, true);
            float bw = tw + 30, bh = 15;
            float x0, y1;
            // A foe banner is centred over its plate and ends 3 above it. Your own starts at the
            // anchor, is pulled in to stay 8 from the right edge, and is centred vertically on it.
            if (foe) { x0 = plate[0] - bw / 2; y1 = plate[1] - 3; }
            else { x0 = Math.min(plate[0], g.w() - bw - 8); y1 = plate[1] + bh / 2; }
            float y0 = y1 - bh;
            float px = foe ? plate[0] : x0, py = (y0 + y1) / 2;
            // Scaling happens about a pivot: the plate centre for a foe banner and the left edge
            // for your own. Each banner therefore grows out from its anchor.
            dd.push(); dd.translate(px, py); dd.scale(0.6f + 0.4f * pop); dd.translate(-px, -py);
            DuelHud.slant(dd, x0 + 2, y0 + 2, x0 + bw + 2, y1 + 2, 5, DuelHud.alpha(0x90000000, a), 0);
            DuelHud.slant(dd, x0, y0, x0 + bw, y1, 5, DuelHud.alpha(0xFF0E0D14, a), 0);
            DuelHud.slantH(dd, x0 + 1.2f, y0 + 1.2f, x0 + bw - 1.2f, y1 - 1.2f, 4, DuelHud.alpha(DuelHud.mix(tcol, 0xFFFFFFFF, 0.1f), a), DuelHud.alpha(DuelHud.darken(tcol, 0.45f), a));
            dd.disc(x0 + 9, (y0 + y1) / 2, 6.5f, DuelHud.alpha(0xFF0E0D14, a));
            dd.disc(x0 + 9, (y0 + y1) / 2, 5.5f, DuelHud.alpha(tcol, a));
            DuelLiveHud.glyph(dd, type, x0 + 9, (y0 + y1) / 2, 4.2f, DuelHud.alpha(0xFFFFFFFF, a), DuelHud.alpha(tcol, a));
            DuelHud.outlined(dd, name, x0 + 18, y0 + 3.8f, 1, DuelHud.alpha(0xFFFFFFFF, a), true, DuelHud.alpha(0xFF101018, a));
            // A warning mark on the callout while the FOE is casting — you can see it coming.
            if (foe && DuelLiveClient.castAt[s] >= 0) {
                float pulse = 0.5f + 0.5f * (float) Math.sin(now / 55.0);
                dd.text("!", x0 + bw + 3, y0 + 2, 1.3f, DuelHud.alpha(DuelHud.mix(0xFFFF5A3D, 0xFFFFE07A, pulse), a), true, true);
            }
            dd.pop();
        }
    }

    /**
     * Uses the same visibility window as banners() but does not check the anchor. popups uses it
     * to lift numbers above a live banner.
     */
    private static boolean banner(int side, long now) {
        return DuelLiveClient.bannerAt[side] >= 0
                && now - DuelLiveClient.bannerAt[side] <= Math.max(1300, DuelLiveClient.castWind[side] * 50L + 900);
    }

    private static void popups(DuelHud.Scaled g, long now) {
        DuelDraw dd = g.d();
        // Each plate keeps its own count, so popups on the same side stack upward and the other
        // side is unaffected.
        int[] stack = new int[2]; // per-plate offset so simultaneous numbers don't overlap
        for (DuelClient.Popup p : DuelClient.popups) {
            long age = now - p.at;
            // Popups live 1500 ms; any with a future timestamp (negative age) is skipped.
            if (age < 0 || age > 1500) continue;
            // side & 1 maps the popup side to plate 0 or 1.
            int plate = p.side & 1;
            float[] pl = DuelHud.plateAt[plate];
            if (pl[0] < 0) continue;
            float t = age / 1500f;
            // Alpha is full for the first 75% of the life, then falls linearly; at 1350 ms, t is
            // 0.9 and alpha is 0.4.
            float a = t < 0.75f ? 1 : 1 - (t - 0.75f) / 0.25f;
            // The rise eases up by 10 over 500 ms, plus a steady 6 spread across the whole life,
            // for up to 16 in total.
            float rise = DuelHud.ease(Math.min(1, age / 500f)) * 10 + t * 6;
            // Big popups use scale 1.2 and others 0.9, each popping up from 0.6 of that over the
            // first 120 ms.
            float pop = (p.big ? 1.2f : 0.9f) * (age < 120 ? 0.6f + 0.4f * DuelHud.back(age / 120f) : 1);
            float tw = dd.textWidth(p.text, true) * pop;
            // Sit above the plate, higher still while a banner is showing.
            float y = pl[1] - (banner(plate, now) ? 32 : 14) - rise - (stack[plate]++) * 11;
            // Each later popup on the same plate sits 11 higher, and a showing banner raises the
            // base from 14 to 32 above the anchor. The iteration order of DuelClient.popups
            // decides which one sits lowest.
            DuelHud.outlined(dd, p.text, pl[0] - tw / 2, y, pop, DuelHud.alpha(p.color, a), true, DuelHud.alpha(0xFF101018, a));
        }
    }

    /* ---- Top bar: time + slot strips + team names ---- */

    private static void top(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        float w = g.w();
        // tl is the remaining time for H_TIME, read the same way as the other left() timers.
        float tl = DuelLiveClient.left(DuelLiveClient.H_TIME, now);
        // The clock counts down only when the H_TIME lookup with default -1 is at least 0 and
        // timeLimit is positive.
        boolean limited = DuelLiveClient.h(DuelLiveClient.H_TIME, -1) >= 0 && DuelLiveClient.timeLimit > 0;
        // When limited, secs is the remaining ticks as whole seconds rounded up. Before fightAt is
        // set, it is timeLimit (0 if negative). Otherwise it is the seconds elapsed since fightAt,
        // counting up.
        int secs = limited ? (int) Math.ceil(tl / 20) :
                DuelLiveClient.fightAt < 0 ? Math.max(0, DuelLiveClient.timeLimit) : (int) ((now - DuelLiveClient.fightAt) / 1000);
        // Minutes and two-digit seconds: 125 gives 2:05.
        String time = String.format(Locale.ROOT, "%d:%02d", secs / 60, secs % 60);
        float cw = dd.textWidth(time, true) * 1.2f;
        // The bar is 17 tall and slides up by up to 30 as hud falls.
        float bh = 17, y0 = 6 - (1 - hud) * 30, y1 = y0 + bh;
        float x0 = w / 2 - cw / 2 - 14, x1 = w / 2 + cw / 2 + 14;
        // Below 31 seconds of a running limited fight, the backing flashes every 300 ms and the
        // time turns to the warning colour.
        boolean late = limited && secs <= 30 && DuelLiveClient.fightAt >= 0;
        DuelHud.slant(dd, x0, y0, x1, y1, 6, DuelHud.alpha(late && (now / 300) % 2 == 0 ? 0xF0401010 : 0xE6121119, hud), 0);
        dd.text(time, w / 2 - cw / 2, y0 + 4, 1.2f, DuelHud.alpha(late ? 0xFFFF7070 : 0xFFFFFFFF, hud), true, true);

        // Slot strips flanking the time — derived from the party dots (you left, foe right).
        int[] mine = DuelClient.party[DuelClient.mySide];
        // Your balls run leftward from x0 and the foe's rightward from x1, 11 apart, at most six
        // per side.
        int[] th = DuelClient.party[DuelClient.foe()];
        for (int i = 0; i < mine.length && i < 6; i++) {
            float sx = x0 - 10 - i * 11;
            DuelHud.ball(dd, sx, (y0 + y1) / 2, 4, mine[i], 0, hud);
        }
        for (int i = 0; i < th.length && i < 6; i++) {
            float sx = x1 + 10 + i * 11;
            DuelHud.ball(dd, sx, (y0 + y1) / 2, 4, th[i], 0, hud);
        }
        // Names sit 6 beyond the outermost ball; your name is right-aligned by subtracting its
        // scaled width.
        dd.text(DuelClient.foeName, x1 + 10 + Math.max(0, Math.min(6, th.length) - 1) * 11 + 6, (y0 + y1) / 2 - 2.5f, 0.65f, DuelHud.alpha(0xFFFFB0A8, hud), true, true);
        dd.text(DuelClient.myName, x0 - 10 - Math.max(0, Math.min(6, mine.length) - 1) * 11 - 6 - dd.textWidth(DuelClient.myName, true) * 0.65f, (y0 + y1) / 2 - 2.5f, 0.65f, DuelHud.alpha(0xFFB0E4FF, hud), true, true);

        // "X is choosing a Pokémon…" beneath the bar.
        int fl = DuelLiveClient.foeFlags();
        // Foe bit 0x20 shows the waiting line while nobody has won; the dots cycle through 0 to 3,
        // one step per 350 ms.
        if ((fl & 0x20) != 0 && DuelClient.winner < 0) {
            String t = DuelClient.foeName + " is choosing a Pokémon" + ".".repeat((int) ((now / 350) % 4));
            float tw = dd.textWidth(t, false) * 0.8f;
            dd.text(t, w / 2 - tw / 2, y1 + 14, 0.8f, DuelHud.alpha(0xFFFFB0A8, hud), false, true);
        }
    }

    /* ---- The battle log ---- */

    private static void log(DuelHud.Scaled g, long now, float hud) {
        DuelDraw dd = g.d();
        float w = g.w();
        // The log width is a third of the screen, clamped to 160..228, and its right edge is 6
        // from the screen edge.
        float lw = DuelHud.clamp(w * 0.33f, 160, 228);
        float x1 = w - 6, x0 = x1 - lw;
        List<DuelClient.Line> lines = DuelClient.log;
        // Of the last five lines, only those newer than 9s are shown.
        List<DuelClient.Line> show = new ArrayList<>();
        // Only the last five lines are considered, and of those only lines younger than 9000 ms
        // are shown.
        for (int i = Math.max(0, lines.size() - 5); i < lines.size(); i++) {
            DuelClient.Line ln = lines.get(i);
            if (now - ln.at < 9000) show.add(ln);
        }
        // Entries stack downward from y = 30, oldest first.
        float y = 30;
        for (int i = 0; i < show.size(); i++) {
            DuelClient.Line ln = show.get(i);
            long age = now - ln.at;
            // Linger then fade: solid for ~7.5s, faded out over the last 1.5s.
            float fade = age > 7500 ? 1 - (age - 7500) / 1500f : 1;
            // Alpha rises with position: the oldest shown line gets 0.55 + 0.45 / n and the newest
            // gets full. With three lines that is 0.7, 0.85 and 1.0.
            float a = hud * fade * (0.55f + 0.45f * (i + 1) / show.size());
            // New line slides in from the right edge (200ms).
            float slide = 1 - DuelHud.ease(DuelHud.clamp(age / 200f, 0, 1));
            float xo = slide * 18;
            // While sliding in, a line is also dimmed by up to 60%.
            a *= 1 - slide * 0.6f;
            float iconW = ln.icon != null ? 12 : 0;
            // Wrap by runs so mid-phrase colour changes survive line breaks.
            List<List<DuelClient.Run>> rows =
                    DuelHud.wrap(dd, ln.runs, lw - 14 - iconW);
            // An entry is 10 tall per wrapped row plus 3, and the next entry starts 2 below it.
            float lh = 10 * rows.size() + 3;
            DuelHud.slant(dd, x0 + xo, y, x1 + xo, y + lh, 4, DuelHud.alpha(0xC0101018, a), 0);
            dd.rect(x0 + xo + 3, y, x0 + xo + 4.5f, y + lh, DuelHud.alpha(ln.accent, a));
            // Icon puck: ball / potion bottle / type orb.
            float tx = x0 + xo + 8;
            if (ln.icon != null) {
                float ix = tx + 4, iy = y + lh / 2;
                // The icon string selects the drawing: ball, potion, or any other string treated
                // as a type name for an orb and glyph.
                if (ln.icon.equals("ball")) {
                    DuelHud.ball(dd, ix, iy, 4, 0, 0, a);
                } else if (ln.icon.equals("potion")) {
                    dd.disc(ix, iy, 4.5f, DuelHud.alpha(0xFF2E2440, a));
                    dd.disc(ix, iy + 0.8f, 2.8f, DuelHud.alpha(0xFFB070E8, a));
                    dd.rect(ix - 0.9f, iy - 3.8f, ix + 0.9f, iy - 1.8f, DuelHud.alpha(0xFFE0E0E8, a));
                } else { // a type name → that type's orb as the icon
                    int tcol = DuelHud.typeColor(ln.icon);
                    dd.disc(ix, iy, 4.8f, DuelHud.alpha(0xFF0E0D14, a));
                    dd.disc(ix, iy, 4.1f, DuelHud.alpha(tcol, a));
                    DuelLiveHud.glyph(dd, ln.icon, ix, iy, 3.1f, DuelHud.alpha(0xFFFFFFFF, a), DuelHud.alpha(tcol, a));
                }
                tx += iconW;
            }
            float ty = y + 2;
            for (List<DuelClient.Run> row : rows) {
                float rx = tx;
                for (DuelClient.Run r : row) {
                    // Runs sit side by side, each advancing by its own unscaled width; that works
                    // because they are drawn at scale 1.
                    dd.text(r.text(), rx, ty, 1, DuelHud.alpha(r.color(), a), r.bold(), true);
                    rx += dd.textWidth(r.text(), r.bold());
                }
                ty += 10;
            }
            y += lh + 2;
        }
    }

    /* ---- The picker card ---- */

    private static void picker(DuelHud.Scaled g, long now) {
        int fl = DuelLiveClient.flags();
        boolean forced = (fl & 0x20) != 0;
        // The picker is shown while it is open or a switch is forced (bit 0x20), and never once a
        // winner exists.
        if (!(DuelLiveClient.picker || forced) || DuelClient.winner >= 0) return;
        DuelDraw dd = g.d();
        float w = g.w(), h = g.h();
        // n is at least 1, so an empty team still reserves one card's width, but the loop only
        // draws real members.
        int n = Math.max(1, DuelClient.team.size());
        float cw = 76, ch = 46, gap = 5;
        // The row is centred: six cards take 6 * 76 + 5 * 5 = 481.
        float total = n * cw + (n - 1) * gap;
        float x0 = w / 2 - total / 2, y1 = h - 108, y0 = y1 - ch;
        // in eases from 0 to 1 over 220 ms after pickerAt and drives both the alpha and the rise.
        float in = DuelHud.ease(DuelHud.clamp((now - DuelLiveClient.pickerAt) / 220f, 0, 1));

        // Header band.
        String title = forced ? "CHOOSE YOUR NEXT POKéMON!" : "SWITCH TO WHICH POKéMON?";
        float tw = dd.textWidth(title, true);
        DuelHud.slant(dd, w / 2 - tw / 2 - 12, y0 - 20, w / 2 + tw / 2 + 12, y0 - 5, 6, DuelHud.alpha(0xEC121119, in), 0);
        dd.text(title, w / 2 - tw / 2, y0 - 16.5f, 1, DuelHud.alpha(forced ? 0xFFFFC53D : 0xFFFFFFFF, in), true, false);
        if (forced) {
            // A timer read with id 24 is shown as whole seconds rounded up, flashing every 300 ms
            // beside the title.
            float t = DuelLiveClient.left(24, now);
            String s = (int) Math.ceil(t / 20) + "s";
            dd.text(s, w / 2 + tw / 2 + 16, y0 - 16.5f, 1, DuelHud.alpha(now / 300 % 2 == 0 ? 0xFFFF7070 : 0xFFFFFFFF, in), true, true);
        } else {
            // The hint shows the key range up to the team size, capped at 6, with 6 also closing
            // the picker.
            String hint = "1-" + Math.min(6, n) + " pick · 6 close";
            dd.text(hint, w / 2 + tw / 2 + 16, y0 - 15.5f, 0.7f, DuelHud.alpha(0xFFA9A9B8, in), true, true);
        }

        for (int i = 0; i < n && i < DuelClient.team.size(); i++) {
            DuelClient.TeamMon m = DuelClient.team.get(i);
            // Cards rise 24 into place as in goes from 0 to 1.
            float cx0 = x0 + i * (cw + gap), cy0 = y0 + (1 - in) * 24; // rises into place
            boolean active = i == DuelClient.myActive && DuelClient.mine().out;
            boolean fainted = m.hp <= 0;
            int tc = DuelHud.typeColor(m.types.isEmpty() ? "normal" : m.types.get(0));
            // The body colour priority is fainted, then active, then the default.
            int body = fainted ? 0xE02A1A1E : active ? 0xE81E2430 : 0xEC121119;
            DuelHud.slant(dd, cx0 + 2, cy0 + 3, cx0 + cw + 2, cy0 + ch + 3, 6, DuelHud.alpha(0x80000000, in), 0);
            DuelHud.slant(dd, cx0, cy0, cx0 + cw, cy0 + ch, 6, DuelHud.alpha(body, in), DuelHud.alpha(0xFF0E0D14, in));
            dd.quad(cx0 + 1, cy0 + ch, cx0 + 7, cy0, cx0 + 10, cy0, cx0 + 4, cy0 + ch, DuelHud.alpha(fainted ? 0xFF55545E : tc, in));
            // Key badge.
            String key = String.valueOf(i + 1);
            dd.rect(cx0 + cw - 15, cy0 + 3, cx0 + cw - 6, cy0 + 12, DuelHud.alpha(0x90000000, in));
            dd.text(key, cx0 + cw - 12.5f, cy0 + 4, 0.85f, DuelHud.alpha(fainted || active ? 0xFFA9A9B8 : 0xFFFFFFFF, in), true, false);
            // Name + level — the name shrinks to fit its cell.
            float nw0 = dd.textWidth(m.name, true) * 0.85f;
            float nmax = cw - 32;
            float ns = nw0 > nmax ? 0.85f * nmax / nw0 : 0.85f;
            dd.text(m.name, cx0 + 12, cy0 + 4, ns, DuelHud.alpha(fainted ? 0xFF8A8A96 : 0xFFFFFFFF, in), true, true);
            dd.text("Lv" + m.level, cx0 + 12, cy0 + 13, 0.6f, DuelHud.alpha(0xFFA9A9B8, in), true, false);
            // Type dots.
            float gx = cx0 + 34;
            for (String ty : m.types) {
                dd.disc(gx, cy0 + 15.5f, 3.6f, DuelHud.alpha(DuelHud.typeColor(ty), in));
                DuelLiveHud.glyph(dd, ty, gx, cy0 + 15.5f, 2.7f, DuelHud.alpha(0xFFFFFFFF, in), DuelHud.alpha(DuelHud.typeColor(ty), in));
                gx += 8.5f;
            }
            // HP bar + numbers.
            float pct = DuelHud.clamp((float) m.hp / Math.max(1, m.max), 0, 1);
            // HP comes from the team entry's integer hp and max, not the animated view, with max
            // floored at 1.
            float bx = cx0 + 12, bxe = cx0 + cw - 8, by = cy0 + 23;
            dd.rect(bx - 0.8f, by - 0.8f, bxe + 0.8f, by + 4.8f, DuelHud.alpha(0xFF16151D, in));
            dd.rect(bx, by, bxe, by + 4, DuelHud.alpha(0xFF3C3A46, in));
            int c1 = pct > 0.5f ? 0xFF5BE07A : pct > 0.2f ? 0xFFFFD447 : 0xFFFF5A50;
            dd.rect(bx, by, bx + (bxe - bx) * pct, by + 4, DuelHud.alpha(c1, in), DuelHud.alpha(DuelHud.darken(c1, 0.3f), in));
            String hp = m.hp + "/" + m.max;
            dd.text(hp, bx, by + 7, 0.6f, DuelHud.alpha(0xFFDADAE2, in), true, false);
            // Badges: active / status / fainted.
            String tag = fainted ? "FAINTED" : active ? "IN BATTLE" : !m.status.isEmpty() ? DuelClient.statusLabel(m.status) : null;
            // The badge priority is FAINTED, then IN BATTLE, then the status label; with none of
            // these, no badge is drawn.
            if (tag != null) {
                int tcol = fainted ? 0xFFB82A2A : active ? 0xFF7FD8FF : DuelClient.statusColor(m.status);
                float tgw = dd.textWidth(tag, true) * 0.5f + 4;
                dd.rect(bxe - tgw, by + 6.5f, bxe, by + 12.5f, DuelHud.alpha(tcol, in));
                // The active badge uses dark text on its light chip; the other badges use white.
                dd.text(tag, bxe - tgw + 2, by + 7.3f, 0.5f, DuelHud.alpha(active ? 0xFF16151D : 0xFFFFFFFF, in), true, false);
            }
        }
    }

    /* ---- Countdown + control hints + vignette ---- */

    private static void countdown(DuelHud.Scaled g, long now) {
        // A goNum below 0 disables the countdown. 0 is the BATTLE! splash, lasting 1100 ms;
        // positive numbers last 1000 ms each.
        int n = DuelLiveClient.goNum;
        if (n < 0) return;
        long age = now - DuelLiveClient.goAt;
        long life = n == 0 ? 1100 : 1000;
        if (age > life) return;
        DuelDraw dd = g.d();
        String s = n == 0 ? "BATTLE!" : String.valueOf(n);
        // The pop runs over 260 ms through DuelHud.back; fade falls over the last 300 ms of the
        // life.
        float pop = DuelHud.back(DuelHud.clamp(age / 260f, 0, 1));
        float fade = age > life - 300 ? (life - age) / 300f : 1;
        // The scale is 6.5 for digits and 4.2 for BATTLE!, each times 0.5 + 0.5 * pop. BATTLE!
        // also grows up to 30% as it fades: at 950 ms fade is 0.5, giving 1.15x.
        float sc = (n == 0 ? 4.2f : 6.5f) * (0.5f + 0.5f * pop) * (n == 0 ? 1 + (1 - fade) * 0.3f : 1);
        float cx = g.w() / 2, cy = g.h() * 0.25f;
        float a = DuelHud.clamp(fade, 0, 1);
        if (n == 0) {
            // Slanted dark splash that sweeps out from the centre, with gold edges.
            float half = g.w() * 0.8f * DuelHud.ease(DuelHud.clamp(age / 250f, 0, 1));
            // The splash is two gradient halves meeting at the centre, each transparent at its
            // outer end. Its full width grows to 80% of the screen over 250 ms.
            DuelHud.slantH(dd, cx - half / 2, cy - 26, cx, cy + 26, 16, DuelHud.alpha(0x00101018, a), DuelHud.alpha(0xE0101018, a));
            DuelHud.slantH(dd, cx, cy - 26, cx + half / 2, cy + 26, 16, DuelHud.alpha(0xE0101018, a), DuelHud.alpha(0x00101018, a));
            dd.rect(cx - half / 2, cy - 27, cx + half / 2, cy - 26, DuelHud.alpha(0xFFFFC53D, a * 0.6f));
            dd.rect(cx - half / 2, cy + 26, cx + half / 2, cy + 27, DuelHud.alpha(0xFFFFC53D, a * 0.6f));
        } else {
            // Countdown bubble: disc + a progress ring that drains over the second.
            float r = 30 * (0.6f + 0.4f * pop);
            dd.disc(cx, cy, r + 3, DuelHud.alpha(0x90000000, a));
            dd.disc(cx, cy, r, DuelHud.alpha(0xE0121119, a));
            // The ring drains from a full circle to nothing over the second that each number is
            // shown.
            float p = DuelHud.clamp(age / 1000f, 0, 1);
            dd.ring(cx, cy, r - 3, r, 0, 360 * (1 - p), DuelHud.alpha(0xFFFFC53D, a), DuelHud.alpha(0xFFFFC53D, a));
        }
        float tw = dd.textWidth(s, true) * sc;
        // The text is centred by its scaled width and nudged right by half the scale.
        DuelHud.outlined(dd, s, cx - tw / 2 + sc * 0.5f, cy - 3.5f * sc, sc, DuelHud.alpha(n == 0 ? 0xFFFFC53D : 0xFFFFFFFF, a), true, DuelHud.alpha(0xFF2A1400, a));
    }

    private static void hints(DuelHud.Scaled g, long now) {
        long start = DuelLiveClient.fightAt;
        // Before fightAt is set, el is 0, so the hints stay fully visible. Once the fight starts
        // they fade from 10 s and are gone at 11 s, or as soon as a winner is set.
        long el = start < 0 ? 0 : now - start;
        if (el > 11000 || DuelClient.winner >= 0) return;
        DuelDraw dd = g.d();
        float a = el > 10000 ? 1 - (el - 10000) / 1000f : 1;
        // Keycaps row, centred, fading out 10s into the fight.
        String[][] keys = {{"WASD", "move"}, {"1-4", "moves"}, {"SPACE", "dodge"}, {"5", "Potion"}, {"6", "switch"}, {"MOUSE 3", "lock-on"}};
        float x = 0;
        float[] widths = new float[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Widths are computed first so the row can be centred: key width * 0.7 + 6, plus label
            // width * 0.7 + 10.
            widths[i] = dd.textWidth(keys[i][0], true) * 0.7f + 6 + dd.textWidth(keys[i][1], false) * 0.7f + 10;
            x += widths[i];
        }
        float x0 = g.w() / 2 - x / 2, y = 40;
        DuelHud.slant(dd, x0 - 8, y - 3, x0 + x + 4, y + 10, 5, DuelHud.alpha(0xB0101018, a), 0);
        for (int i = 0; i < keys.length; i++) {
            // The keycap box is the key's scaled width plus 4, and the label starts 2 after it.
            float kw = dd.textWidth(keys[i][0], true) * 0.7f + 4;
            dd.rect(x0, y - 1, x0 + kw, y + 7.5f, DuelHud.alpha(0xFF2E2C38, a));
            dd.text(keys[i][0], x0 + 2, y, 0.7f, DuelHud.alpha(0xFFFFC53D, a), true, false);
            dd.text(keys[i][1], x0 + kw + 2, y, 0.7f, DuelHud.alpha(0xFFDADAE6, a), false, false);
            x0 += widths[i];
        }
    }

    /** Red frame that fades in from the edges when you take a hit, and pulses while on low HP. */
    private static void vignette(DuelHud.Scaled g, long now) {
        DuelDraw dd = g.d();
        DuelClient.View mine = DuelClient.mine();
        float a = 0;
        // Hit flash.
        long sinceHit = now - mine.hitAt;
        // The sinceHit >= 0 check ignores a hitAt in the future. The hit flash starts at 0.45 and
        // fades over 350 ms.
        if (sinceHit >= 0 && sinceHit < 350) a = 0.45f * (1 - sinceHit / 350f);
        // Low HP keeps a faint edge-red pulse while alive.
        if (mine.out && mine.hp > 0 && mine.hp <= mine.max * 0.25f && DuelClient.winner < 0) {
            // Low HP means 25% of max or less while alive, out and with no winner. The pulse stays
            // between 0.06 and 0.30, and whichever is larger, pulse or hit flash, is used.
            a = Math.max(a, 0.18f + 0.12f * (float) Math.sin(now / 180.0));
        }
        // Below 0.01 nothing is drawn.
        if (a <= 0.01f) return;
        float w = g.w(), h = g.h();
        float e = 26; // edge width
        // Each strip is a gradient from the tint at the screen edge to the same colour at zero
        // alpha 26 inward. The four strips overlap at the corners, which therefore read stronger.
        int c = DuelHud.alpha(0xFFE01818, a), clear = 0x00E01818;
        dd.rect(0, 0, w, e, c, clear);
        dd.rect(0, h - e, w, h, clear, c);
        dd.quadH(0, 0, e, 0, e, h, 0, h, c, clear);
        dd.quadH(w - e, 0, w, 0, w, h, w - e, h, clear, c);
    }

    /* ---- Type glyphs — quad-drawn symbols, not letters ---- */

    static void glyph(DuelDraw dd, String t, float cx, float cy, float s, int ink, int orb) {
        // A null type becomes an empty string, and it falls to the default plain ring like any
        // unlisted type. Shapes are scaled by s around (cx, cy), and orb paints cut-out details
        // over the ink.
        switch (t == null ? "" : t) {
            case "fire" -> {
                dd.disc(cx, cy + s * 0.25f, s * 0.5f, ink); // flame body
                dd.quad(cx - s * 0.47f, cy + s * 0.12f, cx + s * 0.05f, cy - s * 0.95f, cx + s * 0.47f, cy + s * 0.12f, cx, cy + s * 0.3f, ink);
                dd.quad(cx + s * 0.1f, cy - s * 0.2f, cx + s * 0.55f, cy - s * 0.55f, cx + s * 0.42f, cy + s * 0.1f, cx + s * 0.2f, cy + s * 0.1f, ink); // inner flick
                dd.disc(cx, cy + s * 0.35f, s * 0.22f, orb); // core
            }
            case "water" -> {
                dd.disc(cx, cy + s * 0.22f, s * 0.52f, ink);
                dd.quad(cx - s * 0.5f, cy + s * 0.1f, cx, cy - s * 0.85f, cx + s * 0.5f, cy + s * 0.1f, cx, cy + s * 0.3f, ink);
                dd.disc(cx - s * 0.18f, cy + s * 0.12f, s * 0.13f, orb); // drop highlight
            }
            case "electric" -> {
                dd.quad(cx + s * 0.15f, cy - s * 0.9f, cx + s * 0.42f, cy - s * 0.9f, cx + s * 0.08f, cy - s * 0.05f, cx - s * 0.25f, cy - s * 0.05f, ink);
                dd.quad(cx - s * 0.38f, cy - s * 0.12f, cx + s * 0.38f, cy - s * 0.12f, cx + s * 0.3f, cy + s * 0.12f, cx - s * 0.46f, cy + s * 0.12f, ink);
                dd.quad(cx + s * 0.25f, cy + s * 0.05f, cx - s * 0.08f, cy + s * 0.05f, cx - s * 0.42f, cy + s * 0.9f, cx - s * 0.15f, cy + s * 0.9f, ink);
            }
            case "grass" -> {
                dd.quad(cx - s * 0.65f, cy + s * 0.65f, cx - s * 0.45f, cy - s * 0.25f, cx + s * 0.7f, cy - s * 0.7f, cx + s * 0.3f, cy + s * 0.45f, ink);
                dd.quad(cx - s * 0.6f, cy + s * 0.62f, cx - s * 0.52f, cy + s * 0.52f, cx + s * 0.5f, cy - s * 0.48f, cx + s * 0.44f, cy - s * 0.4f, orb); // midrib
            }
            case "ice" -> {
                // Three bars rotated 0, 60 and 120 degrees form six spikes. push and pop keep each
                // rotation local to its bar.
                for (int i = 0; i < 3; i++) { // three crossed spikes
                    dd.push();
                    dd.translate(cx, cy);
                    dd.rotate(i * 60);
                    dd.rect(-s * 0.11f, -s * 0.85f, s * 0.11f, s * 0.85f, ink);
                    dd.rect(-s * 0.3f, -s * 0.62f, s * 0.3f, -s * 0.48f, ink); // crossbars at each tip
                    dd.rect(-s * 0.3f, s * 0.48f, s * 0.3f, s * 0.62f, ink);
                    dd.pop();
                }
            }
            case "fighting" -> {
                dd.rect(cx - s * 0.55f, cy - s * 0.45f, cx + s * 0.5f, cy + s * 0.55f, ink); // fist
                dd.disc(cx + s * 0.5f, cy + s * 0.05f, s * 0.32f, ink);
                // The three notches are painted in the orb colour over the fist, 0.26 * s apart.
                for (int i = 1; i < 4; i++) { // knuckle notches
                    dd.rect(cx - s * 0.55f + i * s * 0.26f, cy - s * 0.45f, cx - s * 0.5f + i * s * 0.26f, cy, orb);
                }
                dd.rect(cx - s * 0.55f, cy - s * 0.02f, cx + s * 0.2f, cy + s * 0.06f, orb); // thumb line
            }
            case "poison" -> {
                dd.disc(cx - s * 0.25f, cy + s * 0.25f, s * 0.45f, ink);
                dd.disc(cx + s * 0.38f, cy - s * 0.05f, s * 0.32f, ink);
                dd.disc(cx - s * 0.05f, cy - s * 0.55f, s * 0.24f, ink);
                dd.disc(cx - s * 0.38f, cy + s * 0.12f, s * 0.12f, orb); // bubble shine
            }
            case "ground" -> {
                dd.quad(cx - s * 0.85f, cy + s * 0.55f, cx - s * 0.1f, cy - s * 0.6f, cx + s * 0.25f, cy - s * 0.05f, cx - s * 0.1f, cy + s * 0.55f, ink);
                dd.quad(cx - s * 0.2f, cy + s * 0.55f, cx + s * 0.35f, cy - s * 0.3f, cx + s * 0.85f, cy + s * 0.55f, cx + s * 0.3f, cy + s * 0.55f, ink);
                dd.rect(cx - s * 0.85f, cy + s * 0.55f, cx + s * 0.85f, cy + s * 0.72f, ink); // ground line
            }
            case "flying" -> {
                for (int i = 0; i < 3; i++) { // stacked wing strokes
                    float o = i * s * 0.32f;
                    // Each stroke is 0.32 * s lower than the last, and its right end is 0.25 * s
                    // shorter.
                    dd.quad(cx - s * 0.75f, cy - s * 0.55f + o, cx + s * (0.75f - i * 0.25f), cy - s * 0.2f + o,
                            cx + s * (0.6f - i * 0.25f), cy + s * 0.02f + o, cx - s * 0.7f, cy - s * 0.32f + o, ink);
                }
            }
            case "psychic" -> {
                dd.quad(cx - s * 0.9f, cy, cx, cy - s * 0.55f, cx + s * 0.9f, cy, cx, cy + s * 0.55f, ink); // eye
                dd.disc(cx, cy, s * 0.34f, orb);
                dd.disc(cx, cy, s * 0.17f, ink);
            }
            case "bug" -> {
                dd.disc(cx, cy + s * 0.15f, s * 0.45f, ink); // body
                dd.disc(cx, cy - s * 0.45f, s * 0.24f, ink);
                for (int sg = -1; sg <= 1; sg += 2) { // wings
                    dd.quad(cx + sg * s * 0.3f, cy - s * 0.05f, cx + sg * s * 0.85f, cy - s * 0.3f,
                            cx + sg * s * 0.85f, cy - s * 0.18f, cx + sg * s * 0.3f, cy + s * 0.06f, ink);
                    dd.quad(cx + sg * s * 0.3f, cy + s * 0.3f, cx + sg * s * 0.85f, cy + s * 0.5f,
                            cx + sg * s * 0.85f, cy + s * 0.62f, cx + sg * s * 0.3f, cy + s * 0.42f, ink);
                }
                dd.rect(cx - s * 0.04f, cy - s * 0.2f, cx + s * 0.04f, cy + s * 0.55f, orb); // body stripe
            }
            case "rock" -> {
                dd.quad(cx - s * 0.7f, cy + s * 0.1f, cx - s * 0.25f, cy - s * 0.7f, cx + s * 0.55f, cy - s * 0.45f, cx + s * 0.75f, cy + s * 0.25f, ink); // boulder
                dd.quad(cx - s * 0.7f, cy + s * 0.1f, cx + s * 0.75f, cy + s * 0.25f, cx + s * 0.3f, cy + s * 0.72f, cx - s * 0.45f, cy + s * 0.6f, ink);
                dd.quad(cx - s * 0.25f, cy - s * 0.7f, cx - s * 0.12f, cy - s * 0.7f, cx + s * 0.05f, cy + s * 0.2f, cx - s * 0.08f, cy + s * 0.2f, orb); // crack
            }
            case "ghost" -> {
                dd.disc(cx, cy - s * 0.15f, s * 0.55f, ink); // dome
                dd.rect(cx - s * 0.55f, cy - s * 0.15f, cx + s * 0.55f, cy + s * 0.45f, ink); // body
                for (int i = 0; i < 3; i++) { // tattered hem
                    // Three hem points, each 0.367 * s wide, cover the 1.1 * s body width. Their
                    // last two vertices coincide, so each draws as a triangle.
                    float x = cx - s * 0.55f + i * s * 0.367f;
                    dd.quad(x, cy + s * 0.45f, x + s * 0.367f, cy + s * 0.45f, x + s * 0.18f, cy + s * 0.8f, x + s * 0.18f, cy + s * 0.8f, ink);
                }
                dd.disc(cx - s * 0.2f, cy - s * 0.15f, s * 0.12f, orb); // eyes
                dd.disc(cx + s * 0.2f, cy - s * 0.15f, s * 0.12f, orb);
            }
            case "dragon" -> {
                dd.quad(cx - s * 0.75f, cy - s * 0.7f, cx + s * 0.1f, cy - s * 0.35f, cx + s * 0.65f, cy + s * 0.75f, cx - s * 0.1f, cy + s * 0.05f, ink); // wing
                dd.quad(cx - s * 0.2f, cy - s * 0.8f, cx + s * 0.55f, cy - s * 0.5f, cx + s * 0.8f, cy + s * 0.2f, cx + s * 0.2f, cy - s * 0.3f, ink); // second wing
            }
            case "dark" -> {
                dd.disc(cx, cy, s * 0.75f, ink); // crescent moon
                // The crescent is cut by painting the orb colour over the ink disc, so it reads
                // only when the orb colour matches the orb behind it.
                dd.disc(cx + s * 0.35f, cy - s * 0.2f, s * 0.62f, orb);
            }
            case "steel" -> {
                // Six adjacent quads between radii 0.38 * s and 0.8 * s, each spanning 60 degrees,
                // together form a closed hexagonal ring.
                for (int i = 0; i < 6; i++) { // gear teeth ring
                    double a0 = Math.toRadians(i * 60 + 30);
                    double a1 = Math.toRadians(i * 60 + 90);
                    float ro = s * 0.8f, ri = s * 0.38f;
                    dd.quad(cx + (float) Math.cos(a0) * ri, cy + (float) Math.sin(a0) * ri,
                            cx + (float) Math.cos(a0) * ro, cy + (float) Math.sin(a0) * ro,
                            cx + (float) Math.cos(a1) * ro, cy + (float) Math.sin(a1) * ro,
                            cx + (float) Math.cos(a1) * ri, cy + (float) Math.sin(a1) * ri, ink);
                }
            }
            case "fairy" -> {
                // Two crossed thin diamonds make the four-point sparkle.
                dd.quad(cx, cy - s * 0.9f, cx + s * 0.22f, cy, cx, cy + s * 0.9f, cx - s * 0.22f, cy, ink); // 4-point sparkle
                dd.quad(cx - s * 0.9f, cy, cx, cy - s * 0.22f, cx + s * 0.9f, cy, cx, cy + s * 0.22f, ink);
                dd.disc(cx + s * 0.5f, cy - s * 0.5f, s * 0.14f, ink); // little star
            }
            // Unknown types, including an empty string from null, get a plain ring between 0.42 *
            // s and 0.72 * s.
            default -> dd.ring(cx, cy, s * 0.42f, s * 0.72f, 0, 360, ink, ink); // plain ring
        }
    }
}
