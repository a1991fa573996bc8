/*
 * Draws the client's in-game overlay every frame from the single entry point render, which picks
 * between whole-screen takeovers and a stack of layered panels. The kill cam or an active
 * cinematic gets the screen to itself. Otherwise, unless the HUD is hidden, render draws the
 * panels in a fixed order and ends with the toast. Most panels draw into a fresh GuiCanvas that is
 * flushed right away. Shared state lives in HungerClient's static fields: top stores its panel
 * bottom in topBottom for topY to read in the same frame, and targetFrame writes its bar-easing
 * values back into HungerClient.
 */
package com.ralverix.hubextend.client.hunger;

import com.ralverix.hubextend.client.mixins.BossOverlayAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_345;
import net.minecraft.class_3532;
import net.minecraft.class_5251;
import net.minecraft.class_8646;

/**
 * Holder for static HUD drawing only; the private constructor keeps it from being instantiated.
 */
@Environment(EnvType.CLIENT)
final class HungerHud {

    private HungerHud() {}

    /**
     * The order of the checks sets precedence: with no player nothing draws, then the kill cam,
     * then the ult, evolve and link cinematics each return early so nothing else is drawn over
     * them.
     */
    static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // the kill cam takes over the screen
        if (KillCam.active()) { KillCam.renderHud(ctx); return; }

        // One timestamp is taken per frame so every panel animates against the same clock.
        long now = System.currentTimeMillis();
        if (UltCine.hudTakeover()) {   // the ult cine owns the screen
            GuiCanvas canvas = new GuiCanvas(ctx);
            UltCine.render(canvas, now);
            canvas.flush();
            return;
        }
        if (EvoCine.hudTakeover()) {   // evolve cine owns the screen
            GuiCanvas canvas = new GuiCanvas(ctx);
            EvoCine.render(canvas, now);
            canvas.flush();
            return;
        }
        if (LinkCine.hudTakeover()) {  // link cine owns the screen
            GuiCanvas canvas = new GuiCanvas(ctx);
            LinkCine.render(canvas, now);
            canvas.flush();
            return;
        }

        // F1 hides the rest of the hud
        if (mc.field_1690.field_1842) return;

        // outdated server build: warn during the first 30 seconds of a game
        if (HungerClient.inGame && HungerClient.serverOld()
                && now - HungerClient.gameAt < 30_000L) {
            // The banner shows only inside a 30 000 ms window after HungerClient.gameAt, so a game
            // that started 31 s ago no longer warns.
            outdated(ctx, mc, now);
        }

        if (HungerClient.inGame && HungerHeads.active()) {  // heads overlay
            GuiCanvas canvas = new GuiCanvas(ctx);
            HungerHeads.render(canvas, now);
            canvas.flush();
        }

        // top must run before targetFrame, because topY reads the topBottom value that top has
        // just stored.
        if (HungerClient.inGame) top(ctx, mc, now);         // boss bar panel, top center
        if (HungerClient.inGame) targetFrame(ctx, mc, now); // enemy frame under the top panel
        if (HungerClient.inGame && HungerBounty.active()) { // bounty overlay
            GuiCanvas canvas = new GuiCanvas(ctx);
            HungerBounty.render(canvas, now);
            canvas.flush();
        }

        if (HungerSpec.active()) {                          // spectator overlay
            GuiCanvas canvas = new GuiCanvas(ctx);
            HungerSpec.render(canvas, now);
            canvas.flush();
        }
        // The wheel draws whenever form is set, even while spectating; the bag below is skipped
        // while spectating, and the ball chip replaces it only when form is off and ballSlot is
        // non-negative.
        if (HungerClient.form) wheel(ctx, mc, now);
        if (HungerClient.form && !HungerSpec.active()) {
            GuiCanvas canvas = new GuiCanvas(ctx);
            HungerBag.render(canvas, HungerClient.bag, now);
            canvas.flush();
        } else if (HungerClient.inGame && HungerClient.ballSlot >= 0 && !HungerSpec.active()) {
            // a Pokémon is sent out: show its ball chip with the recall hold
            GuiCanvas canvas = new GuiCanvas(ctx);
            HungerWheel.sendOut(canvas, HungerClient.ballName, HungerClient.ballColor,
                    HungerClient.recallHold(), now);
            canvas.flush();
        }

        // These four layers share one canvas and one flush, drawn in this order; UltCine and
        // LinkCine render here in frames where they did not take over the screen.
        GuiCanvas canvas = new GuiCanvas(ctx);
        UltCine.render(canvas, now);
        HungerFeed.render(canvas, now);
        HungerQte.render(canvas, now);
        LinkCine.render(canvas, now);
        canvas.flush();

        // The toast is drawn last so it sits above every other panel.
        toast(ctx, mc, now);
    }

    /** Warning banner for a server whose CustomMinigames build is older than the client needs. */
    private static void outdated(class_332 ctx, class_310 mc, long now) {
        class_327 font = mc.field_1772;
        String line1 = "⚠ CustomMinigames del servidor desactualizado (build "
                + HungerClient.serverBuild + " / necesita 6)";
        String line2 = "sin transferencia al Pokémon y las ultis se cargan a golpes: actualízalo en el servidor";
        // Alpha swings between 0.5 and 1.0 on a sine of now/180, a full cycle of about 1.13 s, so
        // the alpha byte runs from 128 to 255.
        float pulse = 0.75f + 0.25f * (float) Math.sin(now / 180.0);
        // The banner is anchored a quarter of the way down the screen and centered horizontally.
        int w = ctx.method_51421(), y = ctx.method_51443() / 4;
        // The plate takes the width of the wider line plus 12 px, giving 6 px of margin on each
        // side.
        int bw = Math.max(font.method_1727(line1), font.method_1727(line2)) + 12;
        // The plate runs from y-2 to y+21, which covers both text rows, set 11 px apart.
        ctx.method_25294(w / 2 - bw / 2, y - 2, w / 2 + bw / 2, y + 21, 0xB0200000);
        ctx.method_51433(font, line1, (w - font.method_1727(line1)) / 2, y,
                (Math.round(255 * pulse) << 24) | 0xFF5555, true);
        ctx.method_51433(font, line2, (w - font.method_1727(line2)) / 2, y + 11, 0xFFE0A0A0, true);
    }

    /** Plays a vanilla sound as a UI sound; failures are ignored. */
    static void uiSound(String id, float volume, float pitch) {
        // Any failure while building or playing the sound, including a bad id, is swallowed, so a
        // UI sound can never break a frame.
        try {
            class_3414 evt = class_3414.method_47908(
                    class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(evt, pitch, volume));
        } catch (Throwable ignored) {}
    }

    /** One blip per hit, picked by the hit flags: knock-out, dodged / no effect,
     *  or a plain hit (higher pitched on a crit). */
    static void hitSound(int flags) {
        String id;
        float pitch, vol;
        // The knock-out bit is tested first, so flags 0x11 (knock-out plus crit) give the twinkle,
        // not the crit blip; 0x88 matches either the dodged bit or the no-effect bit.
        if ((flags & 0x10) != 0) {          id = "entity.firework_rocket.twinkle"; pitch = 1.1f; vol = 0.7f; }
        else if ((flags & 0x88) != 0) {     id = "block.note_block.bass";          pitch = 0.6f; vol = 0.5f; }
        else {                              id = "entity.arrow.hit_player";
            // The crit bit only raises the pitch of the plain hit, from 1.45 to 1.9; volume stays
            // 0.32.
            pitch = (flags & 0x01) != 0 ? 1.9f : 1.45f; vol = 0.32f; }
        try {
            class_3414 evt = class_3414.method_47908(
                    class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(evt, pitch, vol));
        } catch (Throwable ignored) {}
    }

    /**
     * Bottom y of the top panel, as returned by the last HungerTop.render call; it starts at 6 so
     * topY has a value before top has ever run.
     */
    private static float topBottom = 6;

    /** Redraws the tracked boss bars as a top-center panel through HungerTop and
     *  remembers where that panel ends. */
    private static void top(class_332 ctx, class_310 mc, long now) {
        // If anything in the loop throws, the lines gathered so far are still rendered, and
        // HungerTop.render runs even with an empty list.
        List<HungerTop.Line> lines = new ArrayList<>();
        try {
            Map<UUID, class_345> bars =
                    ((BossOverlayAccessor) mc.field_1705.method_1740()).hubextend$bossEvents();
            // HungerClient.bars maps bar ids to a kind string; ids no longer present in the
            // vanilla overlay map are skipped.
            for (var e : HungerClient.bars.entrySet()) {
                class_345 bar = bars.get(e.getKey());
                if (bar == null) continue;
                boolean boss = "boss".equals(e.getValue());
                // Boss-kind bars are left out for 700 ms after HungerHeads last drew the boss, so
                // the two overlays do not both show it.
                if (boss && now - HungerHeads.bossDrawnAt < 700) continue; // head overlay owns 'em
                HungerTop.Line line = new HungerTop.Line(e.getKey().toString(),
                        HungerTop.barColor(bar.method_5420().name()), boss, bar.method_5412());
                // Each non-empty styled segment of the bar's text becomes a Run with its color
                // forced opaque, white when the style has none; returning an empty Optional keeps
                // the visit going over every segment.
                bar.method_5414().method_27658((style, s) -> {
                    if (!s.isEmpty()) {
                        class_5251 tc = style.method_10973();
                        line.runs.add(new HungerTop.Run(s,
                                0xFF000000 | (tc == null ? 0xFFFFFF : tc.method_27716()),
                                style.method_10984()));
                    }
                    return Optional.empty();
                }, class_2583.field_24360);
                // Distance and bearing are attached only to the boss line, only in form, and only
                // when bossDist is non-negative.
                if (boss && HungerClient.form && HungerClient.bossDist >= 0) {
                    line.dist = HungerClient.bossDist;
                    line.angle = HungerClient.bossAngle;
                }
                // A bar whose text yields no non-empty segments is dropped rather than drawn as a
                // blank line.
                if (!line.runs.isEmpty()) lines.add(line);
            }
        } catch (Throwable ignored) {}
        GuiCanvas canvas = new GuiCanvas(ctx);
        topBottom = HungerTop.render(canvas, lines, now);
        canvas.flush();
    }

    /** Where the target frame sits: in clean mode it docks under the top panel,
     *  otherwise under the vanilla boss bars. */
    private static int topY(class_310 mc) {
        // In clean mode the frame docks one pixel under the rounded-up panel bottom, so topBottom
        // 42.3 gives y 44.
        if (HungerClient.cleanScreen())
            return (int) Math.ceil(topBottom) + 1;
        int bars = 0;
        // A failure reading the vanilla overlay counts as zero bars.
        try { bars = ((BossOverlayAccessor) mc.field_1705.method_1740()).hubextend$bossEvents().size(); }
        catch (Throwable ignored) {}
        // With no bars the frame sits at 6; otherwise it clears 19 px per bar, so two bars give 4
        // + 38 = 42.
        return bars == 0 ? 6 : 4 + bars * 19;
    }

    /** Scale a 0xAARRGGBB color's alpha channel (frame fade-out). */
    private static int fade(int argb, float alpha) {
        // Alpha is clamped to 0..1 before scaling, so alpha 0.5 turns 0xA0 (160) into 80 (0x50);
        // the RGB bits pass through unchanged.
        int a = (int) (((argb >>> 24) & 0xFF) * class_3532.method_15363(alpha, 0f, 1f));
        return (Math.max(a, 0) << 24) | (argb & 0xFFFFFF);
    }

    /** The enemy frame: name, owner and HP read-out, the bar on a lagging ease, a shake
     *  and flash on hits, a one-line tag for the hit's reaction. */
    private static void targetFrame(class_332 ctx, class_310 mc, long now) {
        // A negative targetId or an unset targetAt means there is no target to show.
        if (HungerClient.targetId < 0 || HungerClient.targetAt <= 0) return;
        long since = now - HungerClient.targetAt;
        if (since > 4500) return;
        // The frame is fully opaque for 3.7 s, then fades linearly over 800 ms: at 4100 ms alpha
        // is 0.5, and after about 4460 ms it drops below 0.05 and is skipped.
        float alpha = since > 3700 ? 1f - (since - 3700) / 800f : 1f;   // fade the tail out
        if (alpha < 0.05f) return;

        class_327 font = mc.field_1772;
        // Flag bits read here: 0x20 boss, 0x40 human, 0x10 knocked out.
        boolean boss = (HungerClient.targetFlags & 0x20) != 0;
        boolean human = (HungerClient.targetFlags & 0x40) != 0;
        boolean ko = (HungerClient.targetFlags & 0x10) != 0;

        int w = 214, h = 31;
        int x = ctx.method_51421() / 2 - w / 2, y = topY(mc);
        long hurt = now - HungerClient.targetHitAt;
        // The recoil is a half sine over 140 ms, pushing the frame down by up to 2 px, the full 2
        // px at 70 ms.
        if (hurt < 140) y += (int) Math.round(2 * Math.sin(hurt / 140.0 * Math.PI));   // recoil

        // Boss targets always use the fixed purple accent; other targets use targetColor, forced
        // opaque.
        int accent = 0xFF000000 | (boss ? 0xC77DFF : HungerClient.targetColor);
        // frame
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, fade(0xA0000000, alpha));
        ctx.method_25294(x, y, x + w, y + h, fade(0xE0101016, alpha));
        // tinted top band + accent stripe
        ctx.method_25296(x, y, x + w, y + 12,
                fade((accent & 0xFFFFFF) | 0x55000000, alpha), fade(0x00000000, alpha));
        ctx.method_25294(x, y, x + 3, y + h, fade(accent, alpha));
        // specular edge
        ctx.method_25294(x, y, x + w, y + 1, fade(0x30FFFFFF, alpha));

        // Text alpha never goes below 5, even when the frame alpha is near zero.
        int a8 = Math.max(5, (int) (255 * alpha)) << 24;
        // name + owner
        String dn = boss ? "☠ " + HungerClient.targetName.toUpperCase(Locale.ROOT)
                : HungerClient.targetName.toUpperCase(Locale.ROOT);
        class_2561 nm = class_2561.method_43470(dn).method_27692(class_124.field_1067);
        ctx.method_51439(font, nm, x + 8, y + 4, a8 | (boss ? 0xD9B6FF : 0xFFFFFF), true);
        int nameEnd = x + 8 + font.method_27525(nm);
        if (!HungerClient.targetOwner.isEmpty()) {
            String own = "  ·  " + HungerClient.targetOwner;
            // The owner text is trimmed to w - 90 minus the name's width, keeping room for the HP
            // read-out on the right; a 60 px name leaves 214 - 90 - 68 = 56 px, and a name wider
            // than that budget leaves 0.
            own = font.method_27523(own, Math.max(0, w - 90 - (nameEnd - x)));
            ctx.method_51433(font, own, nameEnd, y + 4, a8 | 0xA9A9B8, true);
        }
        // hp read-out
        float max = Math.max(0.1f, HungerClient.targetMax);
        // A knocked-out target shows ELIMINATED when human and K.O. otherwise, in place of the
        // numbers.
        String hp = ko ? (human ? "ELIMINATED" : "K.O.")
                : fmt(HungerClient.targetHp) + " / " + fmt(max) + (human ? " ❤" : "");
        ctx.method_51433(font, hp, x + w - 7 - font.method_1727(hp), y + 4,
                a8 | (ko ? 0xFF4B4B : 0xFFE0E0), true);

        // eased bar with a delayed white tail that catches up after a hit
        float cur = ko ? 0f : HungerClient.targetHp;
        // A negative targetShown marks a fresh target; both values snap to the current HP so the
        // bar does not animate in from zero.
        if (HungerClient.targetShown < 0) {
            HungerClient.targetShown = cur;
            HungerClient.targetLag = cur;
        }
        // Any drop of more than 0.01 restarts the lag timer, which holds the white tail in place.
        if (cur < HungerClient.targetShown - 0.01f) HungerClient.targetLagAt = now;
        // The tail is never below the shown value, so healing pulls the tail up along with the
        // bar.
        if (HungerClient.targetLag < HungerClient.targetShown) HungerClient.targetLag = HungerClient.targetShown;
        // The shown value closes 35% of the gap each frame: going from 100 toward 60, it reads 86,
        // then about 76.9, and so on. The speed therefore depends on the frame rate.
        HungerClient.targetShown += (cur - HungerClient.targetShown) * 0.35f;
        // Only after 380 ms with no new drop does the tail close 9% of its gap per frame.
        if (now - HungerClient.targetLagAt > 380)
            HungerClient.targetLag += (HungerClient.targetShown - HungerClient.targetLag) * 0.09f;
        float pct = class_3532.method_15363(HungerClient.targetShown / max, 0f, 1f);
        float lagPct = class_3532.method_15363(HungerClient.targetLag / max, 0f, 1f);

        int bx = x + 8, by = y + 17, bw = w - 15, bh = 8;
        ctx.method_25294(bx - 1, by - 1, bx + bw + 1, by + bh + 1, fade(0xFF000000, alpha));
        ctx.method_25294(bx, by, bx + bw, by + bh, fade(0xFF26262F, alpha));
        // The white tail is drawn first and the colored fill over it, so only the stretch between
        // pct and lagPct shows white.
        ctx.method_25294(bx, by, bx + (int) (bw * lagPct), by + bh, fade(0xFFFFF1F1, alpha));
        // Bosses are always purple; other targets are green above 50%, yellow above 20%, and red
        // below that.
        int fill = boss ? 0xFFB06BFF
                : pct > 0.5f ? 0xFF4CD964 : pct > 0.2f ? 0xFFF5C542 : 0xFFFF4B4B;
        ctx.method_25296(bx, by, bx + (int) (bw * pct), by + bh,
                fade(fill, alpha), fade(boss ? 0xFFFF5E7E : HungerWheel.darken(fill), alpha));
        ctx.method_25294(bx, by, bx + (int) (bw * pct), by + 2, fade(0x40FFFFFF, alpha));
        // Nine one-pixel ticks mark each tenth of the bar's width.
        for (int t = 1; t < 10; t++)
            ctx.method_25294(bx + bw * t / 10, by, bx + bw * t / 10 + 1, by + bh, fade(0x38000000, alpha));
        // The flash starts at alpha 90 and fades linearly to zero over 110 ms.
        if (hurt < 110)     // the hit flash across the bar's track
            ctx.method_25294(bx, by, bx + bw, by + bh,
                    fade(((int) (90 * (1 - hurt / 110f))) << 24 | 0xFFFFFF, alpha));

        // one-line reaction tag for the hit itself (only while fresh)
        int fl = HungerClient.targetFlags;
        // Only one tag is shown, chosen in this order: dodged, no effect, super effective, not
        // very effective, critical.
        String tag = (fl & 0x80) != 0 ? "DODGED" : (fl & 0x08) != 0 ? "NO EFFECT"
                : (fl & 0x02) != 0 ? "SUPER EFFECTIVE" : (fl & 0x04) != 0 ? "NOT VERY EFFECTIVE"
                : (fl & 0x01) != 0 ? "CRITICAL" : null;
        // The tag lasts 1.4 s, fading over its last 400 ms, and is never shown for a knocked-out
        // target.
        if (tag != null && hurt < 1400 && !ko) {
            float ta = alpha * (hurt > 1000 ? 1f - (hurt - 1000) / 400f : 1f);
            int tc2 = tag.startsWith("SUPER") ? 0x7CFF6B : tag.startsWith("CRIT") ? 0xFFC53D : 0xA9A9B8;
            // The pose calls around the tag move the origin to the screen center, 3 px under the
            // frame, at three-quarter scale, then restore it; drawing at minus half the text width
            // centers the text on that origin.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(ctx.method_51421() / 2f, y + h + 3, 0);
            ctx.method_51448().method_22905(0.75f, 0.75f, 1f);
            class_2561 t = class_2561.method_43470(tag).method_27692(class_124.field_1067);
            ctx.method_51439(font, t, -font.method_27525(t) / 2, 0, Math.max(5, (int) (255 * ta)) << 24 | tc2, true);
            ctx.method_51448().method_22909();
        }
    }

    /** Whole numbers and anything from 10 up print rounded, the rest with one decimal. */
    private static String fmt(float v) {
        // Values of 10 or more, or within 0.05 of a whole number, print rounded: 12.4 gives "12"
        // and 9.97 gives "10", while 9.94 gives "9.9" and 4.5 gives "4.5".
        return (v >= 10 || Math.abs(v - Math.round(v)) < 0.05f)
                ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }

    /** Reused every frame instead of allocating a fresh model. */
    private static final HungerWheel.Model model = new HungerWheel.Model();

    /**
     * Copies the current HungerClient state into the shared model each frame before handing it to
     * HungerWheel; each field set here is overwritten every call.
     */
    private static void wheel(class_332 ctx, class_310 mc, long now) {
        HungerWheel.Model m = model;
        m.name = HungerClient.name;
        m.color = HungerClient.color;
        m.hp = HungerClient.hp;
        m.maxHp = HungerClient.maxHp;
        m.ult = HungerClient.ult;
        m.shield = HungerClient.shield;
        m.status = HungerClient.status;
        m.casting = HungerClient.casting;
        m.ultReady = (HungerClient.status & 0x800) != 0;
        m.ultByRightClick = (HungerClient.status & 0x1000) != 0;
        // There are four move slots but only three cooldown slots; cooldown index 3 is read
        // separately as the ult lock.
        for (int i = 0; i < 4; i++) {
            m.moves[i] = HungerClient.moveNames[i];
            m.types[i] = HungerClient.moveTypes[i];
            m.usedAt[i] = HungerClient.flashAt[i];
        }
        for (int i = 0; i < 3; i++) {
            m.cdLeft[i] = HungerClient.cooldownLeft(i);
            m.cdTotal[i] = HungerClient.cooldownTotal(i);
        }
        m.formAt = HungerClient.formAt;
        m.ultReadyAt = HungerClient.ultReadyAt;
        m.boss = HungerClient.boss;
        m.bossDist = HungerClient.bossDist;
        m.bossAngle = HungerClient.bossAngle;
        m.bossHp = HungerClient.bossHp;
        // The wheel shows the boss itself only while no boss-kind bar is tracked for the top
        // panel.
        m.showBoss = !HungerClient.bars.containsValue("boss");
        m.kills = HungerClient.kills;
        m.alive = HungerClient.alive;
        // in clean mode the wheel does not dodge the sidebar
        m.sidebarBottom = HungerClient.cleanScreen() ? 0 : sidebarBottom(mc, ctx.method_51443());
        m.recallOn = (HungerClient.status & 0x2000) != 0;
        m.recallBlocked = (HungerClient.status & 0x4000) != 0;
        m.recallHold = HungerClient.recallHold();
        m.recallKey = HungerClient.recallKeyName();
        m.stage = HungerClient.stage;
        m.stages = HungerClient.stages;
        m.lockMask = HungerClient.lockMask;
        m.xp = HungerClient.xp;
        m.evolving = HungerClient.evolving;
        m.nextName = HungerClient.nextName;
        m.finalName = HungerClient.finalName;
        m.evolvedAt = HungerClient.evolvedAt;
        m.spectating = HungerSpec.active();
        m.tameLeft = HungerClient.tameLeft;
        m.ultLock = HungerClient.cooldownLeft(3);
        m.ultLockTotal = HungerClient.ultLockTotal / 20f;
        GuiCanvas canvas = new GuiCanvas(ctx);
        HungerWheel.render(canvas, m, now);
        canvas.flush();
    }

    /** Bottom y of the vanilla sidebar panel, so the wheel starts under it instead of
     *  fighting for the same corner. Anything unexpected counts as no sidebar. */
    private static int sidebarBottom(class_310 mc, int guiHeight) {
        // Any missing world or player, missing objective, or exception gives 0, which the wheel
        // treats as no sidebar.
        try {
            if (mc.field_1687 == null || mc.field_1724 == null) return 0;
            class_269 sb = mc.field_1687.method_8428();
            class_266 obj = null;
            class_268 team = sb.method_1164(mc.field_1724.method_5820());
            if (team != null) {
                // The sidebar slot tied to the player's team color is tried first, with the
                // general sidebar slot as the fallback.
                class_8646 slot = class_8646.method_52622(team.method_1202());
                if (slot != null) obj = sb.method_1189(slot);
            }
            if (obj == null) obj = sb.method_1189(class_8646.field_45157);
            if (obj == null) return 0;
            // No more than 15 lines are counted, however many scores the objective has.
            int lines = Math.min(15, sb.method_1184(obj).size());  // at most 15 lines counted
            // lines * 9 / 3 works out to lines * 3, so a 240 px tall screen with 15 lines gives
            // 120 + 45 + 1 = 166.
            return guiHeight / 2 + lines * 9 / 3 + 1;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Short centered toast above the hotbar: a dark plate with a team-colored underline,
     *  fading in and out. */
    private static void toast(class_332 ctx, class_310 mc, long now) {
        // An empty toast string means there is nothing to show.
        if (HungerClient.toast.isEmpty()) return;
        long age = now - HungerClient.toastAt;
        // After 1.7 s the toast is cleared, so later frames return at the empty check.
        if (age > 1700) { HungerClient.toast = ""; return; }
        // The toast fades in over 120 ms, stays full until 1300 ms, then fades over 400 ms; at
        // 1500 ms alpha is 0.5.
        float a = age < 120 ? age / 120f : age > 1300 ? 1f - (age - 1300) / 400f : 1f;
        if (a < 0.05f) return;

        class_327 font = mc.field_1772;
        int w = font.method_1727(HungerClient.toast);
        // The toast is centered on its text width, 74 px above the bottom of the screen.
        int x = ctx.method_51421() / 2 - w / 2, y = ctx.method_51443() - 74;

        // plate + team-colored underline
        ctx.method_25294(x - 6, y - 3, x + w + 6, y + 11, (int) (a * 200) << 24 | 0x0E0E14);
        // The underline takes the player's own color from HungerClient.color at full toast alpha,
        // while the plate tops out at 200.
        ctx.method_25294(x - 6, y + 10, x + w + 6, y + 11,
                (int) (a * 255) << 24 | (HungerClient.color & 0xFFFFFF));
        ctx.method_51433(font, HungerClient.toast, x, y,
                Math.max(5, (int) (a * 255)) << 24 | 0xFFFFFF, true);
    }
}
