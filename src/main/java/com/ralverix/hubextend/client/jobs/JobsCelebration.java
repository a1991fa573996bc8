package com.ralverix.hubextend.client.jobs;

import com.ralverix.customjobstask.packets.JobsWinnerPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * The "a winner was just crowned" overlay.
 *
 * <p>Client-local, never an action: a {@code JobsWinnerPacket} arrives, this
 * shows for {@value #SHOW_MS} ms, then it's gone.
 */
@Environment(EnvType.CLIENT)
public final class JobsCelebration {

    /**
     * Fade-in runs over the first 420 ms, and fade-out over the last 500 ms, starting at 4500 ms.
     */
    private static final long SHOW_MS = 5000L, IN_MS = 420L, OUT_MS = 500L;

    private static JobsWinnerPacket current;
    private static long startedAt;

    private JobsCelebration() {}

    /**
     * The confetti actually FALLS: each piece keeps its own position and velocity
     * and {@code render()} integrates across however much time passed since last
     * frame, so the rate doesn't depend on the frame rate. It is drawn with the
     * overlay's own alpha, so it fades out with everything else.
     */
    @Environment(EnvType.CLIENT)
    private static final class Confetto { float x, y, vx, vy, spin, angle; int colour; float size; }

    private static final List<Confetto> CONFETTI = new ArrayList<>();
    private static boolean sparkled;

    private static final int[] COLOURS = { 0xFFFED74D, 0xFF87D336, 0xFF6E7BC8, 0xFFFDFCF7, 0xFFD9484B, 0xFFB9A8E8 };

    public static void show(JobsWinnerPacket packet) {
        // An empty podium is rejected here because render() reads podium entry 0 without checking.
        if (packet == null || packet.podium().isEmpty()) return;
        current = packet;
        startedAt = class_156.method_658();
        // Reset so a new winner arriving mid-show replays the confetti sound and restarts the
        // timing.
        sparkled = false;
        seedConfetti();
        JobsSounds.play(JobsSounds.FANFARE, 1.0F, 0.55F);
    }

    public static void clear() { current = null; CONFETTI.clear(); }

    /**
     * Scattered ACROSS the screen width above the top edge rather than poured
     * from one point.
     */
    private static void seedConfetti() {
        CONFETTI.clear();
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        // The fixed seed gives every celebration the same confetti layout.
        Random rng = new Random(24301L);
        for (int i = 0; i < 90; i++) {
            Confetto c = new Confetto();
            c.x = rng.nextFloat() * w;
            // Starts between 8 and 128 px above the top edge. Speeds are ±13 px/s sideways and
            // 38–90 px/s down.
            c.y = -rng.nextFloat() * 120F - 8F;
            c.vx = (rng.nextFloat() - 0.5F) * 26F;
            c.vy = 38F + rng.nextFloat() * 52F;
            c.spin = (rng.nextFloat() - 0.5F) * 7F;
            c.angle = rng.nextFloat() * 6.28F;
            c.colour = COLOURS[rng.nextInt(COLOURS.length)];
            c.size = 2F + rng.nextFloat() * 3F;
            CONFETTI.add(c);
        }
    }

    /**
     * Drawn over any screen except {@code JobsScreen} itself.
     */
    public static void render(class_332 g, float delta) {
        JobsWinnerPacket p = current;
        if (p == null) return;

        long now = class_156.method_658();
        long age = now - startedAt;
        if (age > SHOW_MS) { clear(); return; }

        class_310 mc = class_310.method_1551();
        // Returns before the pose push, so the matrix stack stays balanced. The confetti doesn't
        // advance while hidden.
        if (mc.field_1755 instanceof com.ralverix.hubextend.client.jobs.JobsScreen) return;

        float in = JobsDraw.clamp01(age / (float) IN_MS);
        float out = JobsDraw.clamp01((SHOW_MS - age) / (float) OUT_MS);
        float alpha = Math.min(JobsDraw.easeOut(in), JobsDraw.easeOut(out));
        // Also returns before the push, at the very start and end of the show.
        if (alpha <= 0.01F) return;

        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        class_327 font = mc.field_1772;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(0.0F, 0.0F, JobsDraw.OVERLAY_Z);

        // ---- Sized to fit the space actually available.
        int titleH = 32;
        int figureH = 82;
        int bandH = titleH + figureH + 10;

        // The 90 px reserve leaves room for the name, score and subtitle drawn below the band. For
        // example, if sh = 180, figureH = 48 and bandH = 90.
        if (sh < bandH + 90) {
            // A short viewport: shrink the figure to what the band can actually hold.
            figureH = Math.max(28, sh - 90 - titleH - 10);
            bandH = titleH + figureH + 10;
        }
        int bandY = Math.max(2, sh / 2 - bandH / 2 - 22);

        // Centre band, darkest in the middle and fading out at both edges.
        int fade = (int) (alpha * 150);
        // Masking off the alpha gives transparent black at the band's outer edges. The band is
        // darkest (alpha up to 150) at its centre line.
        g.method_25296(0, bandY, sw, bandY + bandH / 2, fade << 24 & 0x00FFFFFF, fade << 24);
        g.method_25296(0, bandY + bandH / 2, sw, bandY + bandH, fade << 24, fade << 24 & 0x00FFFFFF);
        g.method_25294(0, bandY, sw, bandY + 1, JobsDraw.withAlpha(0xFFFED74D, alpha * 0.55f));
        g.method_25294(0, bandY + bandH - 1, sw, bandY + bandH, JobsDraw.withAlpha(0xFFFED74D, alpha * 0.55f));

        renderConfetti(g, delta, alpha);

        JobsWinnerPacket.Line first = p.podium().get(0);
        float pop = JobsDraw.easeOutBack(JobsDraw.clamp01(age / 520f));
        int cx = sw / 2;

        // Kind lead-in + the title.
        String heading = p.kind() == 2 ? "GOAL REACHED" : p.kind() == 1 ? "EVENT OVER" : "RACE OVER";
        JobsDraw.tsC(g, font, heading, cx, bandY + 6, 0.72f,
            JobsDraw.withAlpha(0xFFA6AACF, alpha), false, true);
        JobsDraw.tsC(g, font, JobsDraw.trim(font, p.title().toUpperCase(), 1.15f, sw - 40),
            cx, bandY + 16, 1.15f, JobsDraw.withAlpha(0xFFFED74D, alpha), true, true);

        // THE FIGURE: a bust of the winner, growing in with the pop.
        int feetY = bandY + bandH - 8;
        int bustH = Math.round(figureH * pop);
        if (bustH > 8)
            JobsPlayers.bust(g, JobsPlayers.parse(first.uuid()), first.player(),
                cx - 48, feetY - bustH, 96, bustH, delta);

        // The crown, drawn from plain rectangles on top of the bust.
        float crown = JobsDraw.easeOutBack(JobsDraw.clamp01((age - 180) / 460f));
        // Only drawn once the bust is tall enough to carry it.
        if (crown > 0.02f && bustH > 20) {
            int cw = Math.round(20 * crown);
            int left = cx - cw / 2;
            int top = feetY - bustH + 2;
            g.method_25294(left, top + 5, left + cw, top + 9, JobsDraw.withAlpha(0xFFFED74D, alpha));
            g.method_25294(left, top, left + 3, top + 5, JobsDraw.withAlpha(0xFFFED74D, alpha));
            g.method_25294(left + cw / 2 - 2, top + 2, left + cw / 2 + 1, top + 5, JobsDraw.withAlpha(0xFFFED74D, alpha));
            g.method_25294(left + cw - 3, top, left + cw, top + 5, JobsDraw.withAlpha(0xFFFED74D, alpha));
        }

        // Runners-up, second on the left and third on the right.
        if (p.podium().size() > 1) renderRunnerUp(g, font, p, 1, cx - 112, bandY + titleH + 6, alpha, delta);
        if (p.podium().size() > 2) renderRunnerUp(g, font, p, 2, cx + 82, bandY + titleH + 6, alpha, delta);

        // Name + score, below the figure's feet.
        float nameScale = 1.25f * (0.60f + 0.40f * pop);
        int nameY = bandY + bandH + 5;
        JobsDraw.tsC(g, font, first.you() ? "YOU WON" : JobsDraw.trim(font, first.player(), nameScale, sw - 40),
            cx, nameY, nameScale,
            JobsDraw.withAlpha(first.you() ? 0xFF96E83C : 0xFFFDFCF7, alpha), true, true);
        JobsDraw.tsC(g, font, first.score() + " " + p.unit(), cx, nameY + 14, 0.80f,
            JobsDraw.withAlpha(0xFFFED74D, alpha), false, true);

        // Optional subtitle line.
        if (!p.subtitle().isEmpty())
            JobsDraw.tsC(g, font, JobsDraw.trim(font, p.subtitle(), 0.62f, sw - 40),
                cx, nameY + 25, 0.62f, JobsDraw.withAlpha(0xFFA6AACF, alpha), false, false);

        pose.method_22909();

        // The confetti sound fires once per celebration, after the pop (~0.5s in).
        if (!sparkled && age > 520L) {
            sparkled = true;
            JobsSounds.play(JobsSounds.CONFETTI, 1.0F, 0.4F);
        }
    }

    private static void renderRunnerUp(class_332 g, class_327 font, JobsWinnerPacket p, int index, int x, int y, float alpha, float delta) {
        JobsWinnerPacket.Line line = p.podium().get(index);
        float a = alpha * 0.85f;
        int medal = index == 1 ? 0xFFD8DCE8 : 0xFFC98A4B;
        g.method_25294(x, y, x + 30, y + 30, JobsDraw.withAlpha(0xFF000000, a * 0.35f));
        JobsPlayers.head(g, JobsPlayers.parse(line.uuid()), line.player(), x + 6, y + 6, 18f);
        g.method_25294(x, y + 30, x + 30, y + 32, JobsDraw.withAlpha(medal, a));
        JobsDraw.tsC(g, font, "#" + (index + 1), x + 15, y + 34, 0.55f, JobsDraw.withAlpha(medal, a), false, true);
        JobsDraw.tsC(g, font, JobsDraw.trim(font, line.player(), 0.60f, 62f), x + 15, y + 43, 0.60f,
            JobsDraw.withAlpha(line.you() ? 0xFF96E83C : 0xFFC9CEDE, a), false, line.you());
        JobsDraw.tsC(g, font, String.valueOf(line.score()), x + 15, y + 52, 0.55f,
            JobsDraw.withAlpha(0xFFA6AACF, a), false, false);
    }

    /** When the confetti last advanced, in real-time ms. */
    private static long lastFrame = 0L;

    private static void renderConfetti(class_332 g, float delta, float alpha) {
        long now = class_156.method_658();
        // The first frame assumes 16 ms. Later steps are capped at 50 ms, so a stall or a return
        // from hiding can't fling pieces far.
        float dt = lastFrame == 0L ? 0.016f : Math.min(0.05f, (now - lastFrame) / 1000f);
        lastFrame = now;
        int sh = class_310.method_1551().method_22683().method_4502();
        for (Confetto c : CONFETTI) {
            c.x += c.vx * dt;
            c.y += c.vy * dt;
            // Gravity is 42 px/s².
            c.vy += 42f * dt;            // gravity
            c.angle += c.spin * dt;
            // Off-screen pieces keep integrating and stay in the list until clear().
            if (c.y > sh + 10) continue; // gone off the bottom
            // The width follows |cos(angle)|, so pieces appear to flip as they spin. w is never
            // below 1 px.
            float squash = Math.abs((float) Math.cos(c.angle));
            int w = Math.max(1, Math.round(c.size * squash));
            int h = Math.max(1, Math.round(c.size * 1.8f));
            int px = Math.round(c.x), py = Math.round(c.y);
            g.method_25294(px, py, px + w, py + h, JobsDraw.withAlpha(c.colour, alpha * 0.9f));
        }
    }
}
