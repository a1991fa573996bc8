package com.ralverix.hubextend.client.hunger;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralverix.hubextend.packets.hunger.HungerPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Client-side in-world nameplates for tracked mobs: health bars for regular mobs, full boss
 * bars for bosses, and the downed / taming prompt for a floored boss.
 *
 * The plates are positioned from a per-frame camera snapshot (projection matrix + camera),
 * then drawn here with the Canvas in GUI space.
 */
@Environment(EnvType.CLIENT)
public final class HungerHeads {

    /**
     * Flags are bit masks and combine, e.g. BOSS | DOWNED | TAMING.
     */
    static final int BOSS   = 1;
    static final int HUMAN  = 2;
    static final int TARGET = 4;
    static final int EVOLVING = 16;
    static final int DOWNED = 32;
    static final int TAMED = 64;
    static final int RAGE = 128;
    static final int TAMING = 256;

    // Per-entity render state — smoothed bar, lagging "ghost" damage bar, fade-in.
    @Environment(EnvType.CLIENT)
    private static final class Head {
        int id;
        String name = "";
        float hp, max = 1f;
        float shown = -1f;   // smoothed actual bar
        float lag = -1f;     // lagging white "ghost" bar
        long lagAt;          // last time HP dropped (ghost holds, then catches up)
        int color;
        int flags;
        float alpha;         // fades in / out with visibility
        long seenAt;
        long drawnAt;        // last time this plate was drawn with a clear sight line
    }

    private static final Map<Integer, Head> heads = new HashMap<>();
    private static long packetAt;

    static long bossDrawnAt; // last time a boss plate was drawn
    // Chosen target; counts as target for a while after targetAt.
    static int targetId = -1;
    static long targetAt;

    // Projection snapshot, refreshed each frame by snapshot()
    private static Matrix4f proj;
    private static final Quaternionf rot = new Quaternionf();
    private static class_243 cam = class_243.field_1353;
    private static float partial;

    private HungerHeads() {}

    // --------------------------------------------------------------------- data

    static void apply(HungerPacket p) {
        long now = System.currentTimeMillis();
        packetAt = now;
        // Each entry is five ints: id, hp×10, max×10, colour, flags. The count is capped by the
        // data length, so a short array never reads past its end.
        int n = Math.min(p.a(), p.data().length / 5);
        // An empty or zero-count packet drops every plate at once.
        if (n <= 0) { heads.clear(); return; }
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < n; i++) {
            int id = p.at(i * 5, -1);
            if (id < 0) continue;
            Head h = heads.computeIfAbsent(id, k -> new Head());
            h.id = id;
            h.hp = p.at(i * 5 + 1, 0) / 10f;
            // Values arrive in tenths (75 → 7.5). Max is floored at 0.1 so the hp/max ratios in
            // the bars never divide by zero.
            h.max = Math.max(0.1f, p.at(i * 5 + 2, 10) / 10f);
            // Only the 24-bit RGB is kept; the drawers add opaque alpha themselves.
            h.color = p.at(i * 5 + 3, 0xFFFFFF) & 0xFFFFFF;
            h.flags = p.at(i * 5 + 4, 0);
            h.name = p.str(i, "");
            h.seenAt = now;                 // last time it was on the list
            seen.add(id);
        }
        // Entries missing from this packet stay for 400 ms after they were last listed, so one
        // dropped entry doesn't make a plate flicker.
        heads.entrySet().removeIf(e -> !seen.contains(e.getKey()) && now - e.getValue().seenAt > 400);
    }

    static void clear() { heads.clear(); packetAt = 0; }

    /**
     * Plates count as active only in game and within 2 s of the last packet. `clear()` resets
     * `packetAt` to 0, which turns this false.
     */
    static boolean active() { return HungerClient.inGame && System.currentTimeMillis() - packetAt < 2000; }

    // True if this entity's plate was drawn with a clear sight line in the last 400 ms.
    static boolean showsTarget(int id, long now) {
        Head h = heads.get(id);
        // The 400 ms window matches the plate's last clear-sight draw, not merely its presence in
        // a packet.
        return h != null && now - h.drawnAt < 400;
    }
    // True while the entity was on a recent packet's list (within 1.5 s), so its own name tag
    // can be hidden in favour of the plate.
    public static boolean hidesName(class_1297 entity) {
        if (entity == null || !HungerClient.inGame) return false;
        Head h = heads.get(entity.method_5628());
        // The 1.5 s window is longer than the 400 ms removal grace, so the vanilla tag stays
        // hidden across brief packet gaps.
        return h != null && System.currentTimeMillis() - h.seenAt < 1500;
    }

    // --------------------------------------------------------------- projection

    /** Snapshot the camera for this frame. */
    public static void snapshot(class_4184 camera, float partialTick) {
        try {
            // The matrix is copied so later changes to the render system's projection don't alter
            // this frame's snapshot. On any failure the previous snapshot stays in use.
            proj = new Matrix4f(RenderSystem.getProjectionMatrix());
            rot.set(camera.method_23767());
            cam = camera.method_19326();
            partial = partialTick;
        } catch (Throwable ignored) { }
    }

    /** Project a world point to GUI coords + depth, or null if it's behind / off-screen. */
    private static float[] project(class_243 p, int w, int h) {
        if (proj == null) return null;
        Vector4f v = new Vector4f((float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351), (float) (p.field_1350 - cam.field_1350), 1f);
        // world→view: rotate by the inverse camera rotation
        Quaternionf inv = new Quaternionf(rot).conjugate();
        Matrix4f m = new Matrix4f(proj).mul(new Matrix4f().rotation(inv));
        m.transform(v);
        // A w at or below 0.05 means the point is behind the camera or on the near plane. Dividing
        // by it would mirror or blow up the point.
        if (v.w <= 0.05f) return null;
        float nx = v.x / v.w, ny = v.y / v.w;
        // The 1.3 margin beyond the ±1 NDC edge keeps plates whose anchor sits just off-screen, so
        // wide bars slide out instead of popping.
        if (nx < -1.3f || nx > 1.3f || ny < -1.3f || ny > 1.3f) return null;
        float sx = nx * 0.5f + 0.5f;
        // NDC y points up and GUI y points down, hence the flip.
        float sy = 1f - (ny * 0.5f + 0.5f);
        return new float[]{ sx * w, sy * h, (float) p.method_1022(cam) };
    }

    /**
     * Project any world point (behind the camera included) to a screen pos + "in front" flag.
     * NOT clipped, unlike {@link #project}.
     */
    static float[] projectAny(class_243 p, int w, int h) {
        if (proj == null) return null;
        Vector4f v = new Vector4f((float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351), (float) (p.field_1350 - cam.field_1350), 1f);
        Quaternionf inv = new Quaternionf(rot).conjugate();
        Matrix4f m = new Matrix4f(proj).mul(new Matrix4f().rotation(inv));
        m.transform(v);
        boolean front = v.w > 0.05f;
        // The magnitude of w is clamped to 0.05 so points near the camera plane don't divide by
        // almost zero.
        float ww = Math.abs(v.w) < 0.05f ? 0.05f : Math.abs(v.w);
        float nx = v.x / ww, ny = v.y / ww;
        // Behind the camera the projection mirrors — flip so the point lands on the right side.
        if (!front) { nx = -nx; ny = -ny; }
        float sx = nx * 0.5f + 0.5f;
        float sy = 1f - (ny * 0.5f + 0.5f);
        return new float[]{ sx * w, sy * h, (float) p.method_1022(cam), front ? 1f : 0f };
    }

    static float partial() { return partial; }

    // ------------------------------------------------------------------- render

    static void render(Canvas c, long now) {
        if (heads.isEmpty() || proj == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        int w = c.width(), h = c.height();
        List<Object[]> todo = new ArrayList<>();
        for (Head hd : heads.values()) {
            class_1297 e = mc.field_1687.method_8469(hd.id);
            if (e == null || e == mc.method_1560()) continue;
            // plate just above the head — low, so it sits on the mob instead of floating
            class_243 top = e.method_30950(partial).method_1031(0, e.method_17682() + ((hd.flags & BOSS) != 0 ? 0.7 : 0.45), 0);
            float[] s = project(top, w, h);
            // Visible only when a line from the camera reaches the plate or the body.
            boolean visible = s != null && seen(mc, top, e);
            // Alpha eases 25% of the way toward 1 or 0 each frame. From 0 it reaches about 0.68
            // after four visible frames.
            hd.alpha += ((visible ? 1f : 0f) - hd.alpha) * 0.25f;
            // A plate whose line of sight was lost keeps drawing while it fades. Only `drawnAt`
            // requires a clear sight line.
            if (s == null || hd.alpha < 0.03f) continue;
            if (visible) hd.drawnAt = now;
            todo.add(new Object[]{ s[2], hd, s });
        }
        // Sorted by distance, farthest first, so nearer plates are painted over farther ones.
        todo.sort((aa, bb) -> Float.compare((Float) bb[0], (Float) aa[0])); // far → near
        for (Object[] o : todo) {
            Head hd = (Head) o[1];
            float[] s = (float[]) o[2];
            // `bossDrawnAt` is stamped whenever a boss plate is drawn, downed or not, including
            // while it is fading.
            if ((hd.flags & BOSS) != 0) { if ((hd.flags & DOWNED) != 0) downed(c, hd, s, now); else boss(c, hd, s, now); bossDrawnAt = now; }
            else bar(c, hd, s, now);
        }
    }

    /**
     * True if the mob is visible — raycast from the camera to its plate and, failing that, to
     * its body centre. A 0.6-block leniency forgives hits just short of the target point.
     */
    private static boolean seen(class_310 mc, class_243 top, class_1297 e) {
        try {
            class_3965 hit = mc.field_1687.method_17742(new class_3959(
                    cam, top,
                    class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348,
                    class_3726.method_16194()));
            if (hit.method_17783() == class_239.class_240.field_1333) return true;
            // The hit lies at or just short of the plate.
            if (hit.method_17784().method_1022(cam) >= top.method_1022(cam) - 0.6) return true;
            // The plate is occluded, but the body may still be visible — test body-centre.
            class_243 mid = e.method_30950(partial).method_1031(0, e.method_17682() * 0.5, 0);
            class_3965 hitMid = mc.field_1687.method_17742(new class_3959(
                    cam, mid,
                    class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348,
                    class_3726.method_16194()));
            return hitMid.method_17783() == class_239.class_240.field_1333
                    || hitMid.method_17784().method_1022(cam) >= mid.method_1022(cam) - 0.6;
        } catch (Throwable t) { return true; } // never hide on a raycast hiccup
    }

    // --------------------------------------------------------------- bars

    /** Advance the smoothed + lagging bars; ghost only catches up once damage has settled. */
    private static void track(Head hd, long now) {
        float hp = Math.max(0, hd.hp);
        // A negative `shown` marks a fresh plate. Both bars start at the current HP, so no drain
        // animation plays on first sight.
        if (hd.shown < 0) { hd.shown = hp; hd.lag = hp; }
        // On a drop the ghost is raised to the old smoothed value, and each further hit restarts
        // the 420 ms hold.
        if (hp < hd.shown - 0.01f) { if (hd.lag < hd.shown) hd.lag = hd.shown; hd.lagAt = now; }
        // The fill closes 30% of the gap per call. Example: shown 10, hp 6 → 8.8 → 7.96.
        hd.shown += (hp - hd.shown) * 0.30f;
        // After 420 ms without a drop, the ghost closes 9% of its gap to the fill per call.
        if (now - hd.lagAt > 420) hd.lag += (hd.shown - hd.lag) * 0.09f;   // ghost lingers, then drains
        // The ghost never sits below the fill, so healing pulls it up at once.
        if (hd.lag < hd.shown) hd.lag = hd.shown;
    }

    /** Flagged as target in the packet, or chosen as target within the last 4.5 s. */
    private static boolean isTarget(Head hd, long now) {
        // The packet flag and a recent client choice both count as target.
        return (hd.flags & TARGET) != 0 || (targetId == hd.id && now - targetAt < 4500);
    }

    /**
     * The nameplate for every tracked non-boss mob (and, with {@code HUMAN}, players):
     * a name tag, an HP readout on the target, a thin bar (white ghost → coloured fill with a
     * gloss sheen + segment ticks), the mob's colour as a left tick, a pulsing overlay while
     * evolving, and a chain when tamed. Scales with distance and fades in.
     */
    private static void bar(Canvas c, Head hd, float[] s, long now) {
        track(hd, now);
        float a = hd.alpha;
        boolean target = isTarget(hd, now);
        boolean human = (hd.flags & HUMAN) != 0;
        boolean tamed = (hd.flags & TAMED) != 0;
        // Shrinks with distance; targets and tamed mobs are drawn larger.
        float k = HungerWheel.clamp(1.12f - s[2] / 45f, 0.55f, 1.0f) * (target ? 1.15f : 1.0f) * (tamed ? 1.3f : 1.0f);
        float bw = 42f, bh = 3.4f;
        int col = 0xFF000000 | hd.color;
        // Both ratios are clamped, so HP above max or below zero still fits inside the bar.
        float pct = HungerWheel.clamp(hd.shown / hd.max, 0f, 1f);
        float lag = HungerWheel.clamp(hd.lag / hd.max, 0f, 1f);

        c.push();
        c.translate(s[0], s[1]);
        c.scale(k);
        float x0 = -bw / 2f, y0 = 0f;

        // === Name tag — tamed gets a chain, humans a heart ===
        String nm = (tamed ? "⛓ " : human ? "❤ " : "") + hd.name.toUpperCase(Locale.ROOT);
        float ns = 0.58f;
        float nw = c.textWidth(nm, true) * ns;
        int nameCol = target ? 0xFFFFE08A : (tamed ? 0xFFD9B6FF : 0xFFF2F2F6);
        c.text(nm, -nw / 2f, y0 - 7.4f, ns, HungerWheel.alpha(nameCol, a), true, true);

        // === Target readout — "7/10" ===
        if (target) {
            String hpTxt = Math.round(Math.max(0, hd.hp)) + "/" + Math.round(hd.max);
            float hs = 0.5f;
            c.text(hpTxt, bw / 2f - c.textWidth(hpTxt, false) * hs, y0 - 13f, hs, HungerWheel.alpha(0xFFFFE0E0, a), false, true);
        }

        // frame + backing
        c.rect(x0 - 1, y0 - 1, -x0 + 1, y0 + bh + 1, HungerWheel.alpha(target ? 0xFFFFFFFF : 0xE0000000, a));
        c.rect(x0, y0, -x0, y0 + bh, HungerWheel.alpha(0xFF1E1E26, a));
        // white ghost, then the green↔red rail with a sheen
        c.rect(x0, y0, x0 + bw * lag, y0 + bh, HungerWheel.alpha(0xFFF2F2F2, a));   // lagging white damage trail
        // Thresholds: above 50% green, above 20% yellow, otherwise red. Tamed mobs always use
        // violet.
        int fill = tamed ? 0xFFB06BFF : (pct > 0.5f ? 0xFF4CD964 : pct > 0.2f ? 0xFFF5C542 : 0xFFFF4B4B);
        c.rect(x0, y0, x0 + bw * pct, y0 + bh, HungerWheel.alpha(HungerWheel.lighten(fill, 0.15f), a), HungerWheel.alpha(HungerWheel.darken(fill), a));
        c.rect(x0, y0, x0 + bw * pct, y0 + 0.8f, HungerWheel.alpha(0x40FFFFFF, a));   // gloss
        // segment ticks
        for (int i = 1; i < 5; i++) c.rect(x0 + bw * i / 5f, y0, x0 + bw * i / 5f + 0.5f, y0 + bh, HungerWheel.alpha(0x50000000, a));
        // mob-colour tick (mobs only)
        if (!human) c.rect(x0 - 3.2f, y0 - 1, x0 - 1.4f, y0 + bh + 1, HungerWheel.alpha(col, a));
        // evolving warning: faint pulse over the whole bar
        if ((hd.flags & EVOLVING) != 0) {
            // The sine wave maps to 0..1 over a 700 ms period, so the overlay alpha swings between
            // 0.35 and 0.70.
            float pulse = 0.5f + 0.5f * (float) Math.sin(now % 700 / 700.0 * Math.PI * 2);
            c.rect(x0, y0, -x0, y0 + bh, HungerWheel.alpha(0xFFFF8BD8, 0.35f + 0.35f * pulse));
        }

        c.pop();
    }

    /**
     * The boss nameplate: a wide health bar with a lagging white damage trail, segment ticks
     * (every 10%), a title with a ☠ glyph that pulses while enraged, and numeric HP.
     */
    private static void boss(Canvas c, Head hd, float[] s, long now) {
        track(hd, now);
        float a = hd.alpha;
        // Example: at 21 blocks the scale is 1.3 − 0.3 = 1.0, clamped to 0.7..1.15.
        float k = HungerWheel.clamp(1.3f - s[2] / 70f, 0.7f, 1.15f);
        boolean rage = (hd.flags & RAGE) != 0;
        float bw = 100f, bh = 5.5f;
        int col = 0xFF000000 | hd.color;
        float pct = HungerWheel.clamp(hd.shown / hd.max, 0f, 1f);
        float lag = HungerWheel.clamp(hd.lag / hd.max, 0f, 1f);

        c.push();
        c.translate(s[0], s[1]);
        c.scale(k);
        float x0 = -bw / 2f;

        // title — pulses while ENRAGED, otherwise the boss's own colour, with a ☠
        String nm = "☠ " + hd.name.toUpperCase(Locale.ROOT) + (rage ? "  · ENRAGED" : "");
        float ns = 0.72f;
        float pulse = 0.5f + 0.5f * (float) Math.sin(now % 1400 / 1400.0 * Math.PI * 2);
        c.text(nm, -c.textWidth(nm, true) * ns / 2f, -9.5f, ns,
                HungerWheel.alpha(rage ? HungerWheel.mix(0xFFFF6B6B, 0xFFFFFFFF, pulse * 0.4f) : HungerWheel.lighten(col, 0.3f), a), true, true);

        // frame + backing
        c.rect(x0 - 1.5f, -1.5f, -x0 + 1.5f, bh + 1.5f, HungerWheel.alpha(0xE0000000, a));
        c.rect(x0, 0, -x0, bh, HungerWheel.alpha(0xFF1A1420, a));
        // lagging white damage trail, then the hot fill
        c.rect(x0, 0, x0 + bw * lag, bh, HungerWheel.alpha(0xFFF2F2F2, a));
        int c1 = rage ? 0xFFFF4B4B : 0xFFB06BFF, c2 = rage ? 0xFF9A1E1E : 0xFFFF5E7E;
        c.rect(x0, 0, x0 + bw * pct, bh, HungerWheel.alpha(c1, a), HungerWheel.alpha(c2, a));
        c.rect(x0, 0, x0 + bw * pct, 1.2f, HungerWheel.alpha(0x50FFFFFF, a));        // gloss
        // ticks every 10%
        for (int i = 1; i < 10; i++) c.rect(x0 + bw * i / 10f, 0, x0 + bw * i / 10f + 0.6f, bh, HungerWheel.alpha(0x50000000, a));

        // numeric HP
        String hpTxt = Math.round(Math.max(0, hd.hp)) + " / " + Math.round(hd.max);
        float hs = 0.55f;
        c.text(hpTxt, -c.textWidth(hpTxt, false) * hs / 2f, bh + 2.2f, hs, HungerWheel.alpha(0xFFE8DDF2, a), false, true);
        c.pop();
    }

    /** DOWNED overlay — the boss is floored; a pulsing prompt (or a chain while taming) with an HP bar. */
    private static void downed(Canvas c, Head hd, float[] s, long now) {
        float a = hd.alpha;
        boolean taming = (hd.flags & TAMING) != 0;
        float k = HungerWheel.clamp(1.3f - s[2] / 70f, 0.75f, 1.2f);
        float pulse = 0.5f + 0.5f * (float) Math.sin(now % 600 / 600.0 * Math.PI * 2);

        c.push();
        c.translate(s[0], s[1] - 4f);
        // The pulse factor is skipped while taming, so the prompt holds steady.
        c.scale(k * (taming ? 1f : 1f + 0.06f * pulse));   // swells only while not being tamed

        String nm = (taming ? "⛓ " : "⚔ ") + hd.name.toUpperCase(Locale.ROOT) + (taming ? "" : " ⚔");
        float ns = 0.95f;
        float nw = c.textWidth(nm, true) * ns;
        int col = taming ? 0xFFD9B6FF : HungerWheel.mix(0xFFFFD36E, 0xFFFFFFFF, pulse * 0.5f);

        // soft backdrop
        c.rect(-nw / 2f - 5, -12.5f, nw / 2f + 5, 0.5f, HungerWheel.alpha(0xB0000000, a));
        c.rect(-nw / 2f - 5, 0.0f, nw / 2f + 5, 0.5f, HungerWheel.alpha(taming ? 0xFFB06BFF : 0xFFFFD36E, a));
        c.text(nm, -nw / 2f, -10.2f, ns, HungerWheel.alpha(col, a), true, true);

        // depleting HP under the prompt
        float bw = 70f;
        // The downed bar reads raw HP without `track`, so it jumps rather than easing and has no
        // ghost.
        float left = HungerWheel.clamp(hd.hp / hd.max, 0f, 1f);
        c.rect(-bw / 2f - 0.6f, 3f, bw / 2f + 0.6f, 5.6f, HungerWheel.alpha(0xD0000000, a));
        c.rect(-bw / 2f, 3.6f, -bw / 2f + bw * left, 5.0f, HungerWheel.alpha(taming ? 0xFFB06BFF : 0xFFFFD36E, a));

        c.pop();
    }
}
