package com.ralverix.hubextend.client.derby;

import com.ralverix.hubextend.packets.derby.DerbyInputPacket;
import com.ralverix.hubextend.packets.derby.DerbyPacket;
import com.ralverix.hubextend.packets.derby.DerbyPackets;
import com.ralverix.hubextend.packets.derby.DerbyReel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** Cliente de Derby: recibe el estado del server, simula el reel localmente y envía el
 *  input al server en lotes para que valide el resultado. */
@Environment(EnvType.CLIENT)
public final class DerbyClient {
    private DerbyClient() {}

    // ---- Estado recibido del server -----------------------------------------------------
    static boolean hud;
    static String title = "";
    static int totalSec, secLeft; static long secAt;          // tiempo del server + ancla local
    static int points, rank, players, catches, bestCm, bubbles;
    static List<String> topNames = new ArrayList<>(); static int[] topPts = new int[0];
    static int shownPoints;                                   // contador animado
    static final List<long[]> gains = new ArrayList<>();      // {hora ms, delta} por subir puntos
    static boolean reel, barVisible;
    static int session, look, icon; static boolean gold, trap;
    static DerbyReel sim;                                     // simulación live
    static long lastStepNs; private static long reelStartNs;  // timebase local
    private static boolean downSinceTick; private static int pendingFrom, pendingCount, pendingBits;
    private static boolean wasInside;
    // Fin de tiro (de localEnd en predicción, o del resultado del server)
    static int resultKind = -1, resultPts; static String resultText = ""; static long resultAt; static boolean predicted;
    // Scoreboard final
    static boolean fin; static long finAt;
    static String winner = ""; static int finPoints, finRank, finPlayers, finCatches, finBest;
    static List<String> finNames = new ArrayList<>(); static int[] finPts = new int[0];
    // Toasts de broadcast {texto, hora ms}
    static final List<Object[]> toasts = new ArrayList<>();

    public static void register() {
        DerbyPackets.registerTypes();
        // Se guarda la hora de llegada del paquete y se aplica en el hilo del cliente.
        ClientPlayNetworking.registerGlobalReceiver(DerbyPacket.TYPE, (pkt, ctx) -> {
            // The arrival time is taken on the network thread, before the hop to the client
            // thread. This way the reel's time base does not include queueing delay.
            long recv = System.nanoTime();
            ctx.client().execute(() -> {
                try { apply(pkt, recv); } catch (Throwable err) {
                    System.err.println("[HubExtend] derby: " + err);
                }
            });
        });
        ClientTickEvents.START_CLIENT_TICK.register(DerbyClient::startTick);
        ClientTickEvents.END_CLIENT_TICK.register(DerbyClient::endTick);
        HudRenderCallback.EVENT.register((g, delta) -> { poll(); DerbyHud.render(g); });
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> reset());
    }

    /**
     * This clears every flag that drives the HUD. Points, title and the final scoreboard fields
     * are kept, but nothing draws them while hud and fin are false.
     */
    static void reset() { hud = false; reel = false; barVisible = false; fin = false;
        resultKind = -1; sim = null; gains.clear(); toasts.clear(); topNames = new ArrayList<>();
        topPts = new int[0]; DerbyHud.clearIcons(); }

    private static void apply(DerbyPacket p, long recvNs) {
        long now = System.currentTimeMillis();
        switch (p.op()) {
            case 1 -> { hud = true; fin = false;
                title = p.text() == null ? "" : p.text(); totalSec = p.a(); secLeft = p.b(); secAt = now;
                points = 0; shownPoints = 0; rank = 0; catches = 0; bestCm = 0; gains.clear(); }
            case 2 -> {
                hud = true;
                // A gain entry is only added for a rise, and only once secAt has been set by an
                // earlier state. A drop snaps the animated counter down instead of easing.
                if (p.a() > points && points >= 0 && secAt > 0) gains.add(new long[]{now, p.a() - points});
                if (p.a() < points) shownPoints = p.a();
                points = p.a(); rank = p.b(); players = p.c();
                secLeft = p.at(0, secLeft); secAt = now; bubbles = p.at(1, 0);
                catches = p.at(2, 0); bestCm = p.at(3, 0);
                // Each name i takes its score from int slot 4+i. Missing slots read as 0.
                topNames = new ArrayList<>(p.names()); topPts = new int[topNames.size()];
                for (int i = 0; i < topPts.length; i++) topPts[i] = p.at(4 + i, 0); }
            case 3 -> {
                session = p.a(); look = p.b(); icon = p.c(); gold = p.at(2, 0) == 1; trap = p.at(5, 0) == 1;
                // Missing values fall back to 250/1000 = 0.25, 300/1000 = 0.3, and 600 for the
                // last argument, which is never below 20.
                sim = new DerbyReel(p.at(0, 0), p.f1(), p.f2(), p.at(3, 250) / 1000f,
                    p.f3(), p.at(4, 300) / 1000f, Math.max(20, p.at(1, 600)), trap);
                // The reel clock starts at packet arrival. Any pending input from a previous reel
                // is dropped.
                lastStepNs = recvNs; reelStartNs = recvNs; downSinceTick = false; pendingCount = 0; pendingBits = 0;
                wasInside = false; resultKind = -1; predicted = false;
                reel = true; barVisible = true;
                DerbyHud.prepareIcon(icon == 1 ? "gyarados" : gold ? "magikarp_shiny" : "magikarp");
                DerbyClient.sound(gold ? "block.amethyst_block.chime" : "block.note_block.pling", gold ? 1.3f : 1.6f, 0.8f);
                if (gold) DerbyClient.sound("entity.player.levelup", 1.8f, 0.4f); }
            case 4 -> {
                if (p.a() != session) return; // sesión vieja (re-lance)
                reel = false;
                // Si la predicción local ya pintó este resultado no se repiten los sonidos.
                // Aun coincidiendo, la simulación se ajusta al estado del server
                // (progress/fish/zone).
                boolean same = predicted && resultKind == p.b();
                // This is read before resultKind is overwritten. When prediction matched, sounds
                // are skipped and resultAt keeps the local end time, so the bar hides 1600 ms
                // after that time.
                resultKind = p.b(); resultPts = p.c(); resultText = p.text() == null ? "" : p.text();
                predicted = false;
                // A negative f1 means no server state is sent, and the local simulation is left as
                // it stands.
                if (sim != null && p.f1() >= 0) {
                    sim.progress = sim.prevProgress = p.f1();
                    sim.fish = sim.prevFish = p.f2(); sim.zonePos = sim.prevZone = p.f3(); }
                if (same) break;
                resultAt = now;
                switch (resultKind) {
                    case 0 -> DerbyClient.sound("entity.generic.splash", 1.5f, 0.5f);
                    case 1 -> { DerbyClient.sound("entity.player.levelup", gold ? 1.0f : 1.6f, 0.6f);
                        DerbyClient.sound("entity.experience_orb.pickup", 1.2f, 0.7f); }
                    case 2 -> DerbyClient.sound("entity.ravager.roar", 0.9f, 0.6f);
                    case 3 -> DerbyClient.sound("entity.generic.swim", 0.6f, 0.5f);
                    // Kinds outside 0-3 hide the bar at once and play no sound.
                    default -> barVisible = false; }}
            case 5 -> { fin = true; finAt = now;
                winner = p.text() == null ? "" : p.text(); finPoints = p.a(); finRank = p.b(); finPlayers = p.c();
                finCatches = p.at(2, 0); finBest = p.at(3, 0);
                finNames = new ArrayList<>(p.names()); finPts = new int[finNames.size()];
                for (int i = 0; i < finPts.length; i++) finPts[i] = p.at(4 + i, 0);
                reel = false; barVisible = false; hud = false;
                DerbyClient.sound("ui.toast.challenge_complete", 1.0f, 0.6f); }
            case 6 -> { hud = false; reel = false; barVisible = false;
                // Toasts are kept while the final scoreboard is showing.
                gains.clear(); if (!fin) toasts.clear(); }
            case 7 -> { toasts.add(new Object[]{p.text() == null ? "" : p.text(), now});
                // Only the three newest toasts are kept, and the oldest is dropped first.
                while (toasts.size() > 3) toasts.remove(0); }
            default -> { }
        }
    }

    /** Lee el salto en cada frame y lo guarda hasta el próximo tick de la simulación,
     *  para no perder pulsaciones cortas entre ticks. */
    static void poll() {
        class_310 mc = class_310.method_1551();
        // No press is recorded while field_1755 is set or while no reel is running.
        if (!reel || mc.field_1724 == null || mc.field_1755 != null) return;
        if (jumpDown(mc)) downSinceTick = true;
    }

    /** Avanza la simulación al ritmo de 20 ticks/s: un paso normalmente, varios (hasta 20)
     *  si va atrasada más de 3 ticks y ninguno si va adelantada más de 2. */
    private static void reelTick(class_310 mc) {
        DerbyReel s = sim;
        if (!reel || s == null || s.result != 0) return;
        // The latched press from poll() is combined with the current key state, then the latch is
        // cleared. A press is only counted once.
        boolean down = mc.field_1755 == null && (downSinceTick || jumpDown(mc));
        downSinceTick = false;
        // This is the number of 50 ms ticks elapsed since the start, minus the ticks already
        // simulated.
        long over = (System.nanoTime() - reelStartNs) / 50_000_000L - s.tick;
        // If the sim is more than 3 ticks behind, it catches up by over-1 steps, capped at 20. For
        // example, over=5 gives 4 steps. If it is more than 2 ticks ahead, it waits. Otherwise it
        // takes one step.
        int n = over > 3 ? (int) Math.min(20, over - 1) : over < -2 ? 0 : 1;
        for (int i = 0; i < n && s.result == 0; i++) {
            boolean held = down && n == 1; // el salto solo cuenta si se avanza un único paso
            // pendingFrom is the first tick of the batch. Bit k of pendingBits is the jump on tick
            // pendingFrom+k.
            if (pendingCount == 0) pendingFrom = s.tick;
            if (held) pendingBits |= 1 << pendingCount;
            pendingCount++;
            s.step(held);
            // The batch is capped at 30 steps, so the bits stay within 1 << 29.
            if (pendingCount >= 30) flush();
        }
        lastStepNs = System.nanoTime();
        if (s.inside && !wasInside && !trap) // sonido al entrar en la zona (no en la trampa)
            DerbyClient.sound("entity.fishing_bobber.retrieve", 1.6f, 0.25f);
        wasInside = s.inside;
        // Input is sent every tick, so the server never waits more than one tick for it.
        flush();
        // The end is predicted only after the final batch has been sent.
        if (s.result != 0) localEnd(s);
    }

    private static void flush() {
        // An empty batch is never sent.
        if (pendingCount <= 0) return;
        try {
            if (ClientPlayNetworking.canSend(DerbyInputPacket.TYPE))
                ClientPlayNetworking.send(new DerbyInputPacket(2, session, pendingFrom, pendingCount, pendingBits));
        } catch (Throwable ignored) { }
        // The batch is cleared even when sending is impossible or fails, so that input is lost,
        // not resent.
        pendingCount = 0; pendingBits = 0;
    }

    /** Resultado pintado LOCALMENTE al terminar la simulación (el server decide la verdad
     *  y manda su resultado, que re-sincroniza si algo divergió). */
    private static void localEnd(DerbyReel s) {
        reel = false; predicted = true; resultAt = System.currentTimeMillis(); resultPts = 0; resultText = "";
        // A trap reverses the meaning. Result 1 maps to kind 2, and anything else maps to 3.
        // Points stay 0 until the server's result arrives.
        if (trap) resultKind = s.result == 1 ? 2 : 3;
        else resultKind = s.result == 1 ? 1 : 0;
        switch (resultKind) {
            case 0 -> DerbyClient.sound("entity.generic.splash", 1.5f, 0.5f);
            case 1 -> { DerbyClient.sound("entity.player.levelup", gold ? 1.0f : 1.6f, 0.6f);
                DerbyClient.sound("entity.experience_orb.pickup", 1.2f, 0.7f); }
            case 2 -> DerbyClient.sound("entity.ravager.roar", 0.9f, 0.6f);
            default -> DerbyClient.sound("entity.generic.swim", 0.6f, 0.5f); }
    }

    /** Interpolación entre ticks para la sim live. */
    static float partial() { return Math.max(0f, Math.min(1f,
        (System.nanoTime() - lastStepNs) / 50_000_000f)); }

    private static boolean jumpDown(class_310 mc) {
        try {
            class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(mc.field_1690.field_1903);
            // An unbound key always reads as not pressed.
            if (key == null || key.equals(class_3675.field_16237)) return false;
            long win = mc.method_22683().method_4490();
            // Mouse-bound keys are polled through GLFW's mouse button state, and all others
            // through method_15987.
            return key.method_1442() == class_3675.class_307.field_1672
                ? GLFW.glfwGetMouseButton(win, key.method_1444()) == GLFW.GLFW_PRESS
                : class_3675.method_15987(win, key.method_1444());
        } catch (Throwable t) { return false; }
    }

    /** Nombre de la tecla de salto en mayúsculas, para el HUD. */
    static String jumpLabel() {
        // If the label cannot be read, it falls back to "SPACE".
        try { return class_310.method_1551().field_1690.field_1903
                .method_16007().getString().toUpperCase(Locale.ROOT); }
        catch (Throwable t) { return "SPACE"; }
    }

    private static void startTick(class_310 mc) {
        if (mc.field_1724 == null) return;
        // Mientras dura el reel (y poco después del resultado) se suelta el salto y se
        // descartan sus pulsaciones pendientes, para que el jugador no salte.
        if (!reel && !(barVisible && System.currentTimeMillis() - resultAt < 350)) return;
        // This runs while a reel is active and for 350 ms after a result that is still shown. Any
        // queued method_1436 presses are drained so none of them triggers a jump.
        class_304 km = mc.field_1690.field_1903;
        km.method_23481(false);
        while (km.method_1436()) { /* vaciar pendientes */ }
    }

    private static void endTick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            // Without a player or world, all Derby state is reset once, and nothing else in the
            // tick runs.
            if (hud || reel || fin) reset(); return;
        }
        reelTick(mc);
        long now = System.currentTimeMillis();
        // This is a timeout of maxTicks * 50 ms plus 10 s. For example, 600 ticks gives 40 s.
        if (reel && sim != null && (System.nanoTime() - reelStartNs) / 1_000_000 > sim.maxTicks * 50L + 10000)
            { reel = false; barVisible = false; } // failsafe — si el server no mandó RESULT
        // A predicted result stays shown for 5 s while waiting for the server's result. A server
        // result stays shown for 1.6 s.
        if (barVisible && !reel && resultKind >= 0
                && now - resultAt > (predicted ? 5000 : 1600)) barVisible = false;
        if (fin && now - finAt > 11000) fin = false;
        gains.removeIf(g -> now - g[0] > 1600);
        toasts.removeIf(t -> now - (long) t[1] > 3500);
        // Animación del contador (ease).
        if (shownPoints != points) {
            int d = points - shownPoints;
            // Each tick closes a quarter of the gap, but always at least 1 point. For example,
            // 0→100 goes +25, then +18, and so on, ending in single steps.
            shownPoints += d > 0 ? Math.max(1, d / 4) : Math.min(-1, d / 4);
        }
    }

    /** Reproduce un sonido vanilla de interfaz por su id (minecraft:&lt;id&gt;). */
    static void sound(String id, float pitch, float vol) {
        try {
            class_3414 se = class_3414.method_47908(
                class_2960.method_60655("minecraft", id));
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(se, pitch, vol));
        } catch (Throwable ignored) { }
    }

    static int secondsLeft() { // cuenta corrida desde el último estado recibido
        // Whole seconds are rounded down and the result is clamped at 0. For example, 60 received
        // 2.5 s ago gives 58.
        long el = (System.currentTimeMillis() - secAt) / 1000;
        return (int) Math.max(0, secLeft - el);
    }
}
