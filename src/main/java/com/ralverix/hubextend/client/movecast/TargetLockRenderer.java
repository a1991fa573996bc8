package com.ralverix.hubextend.client.movecast;

import com.ralverix.hubextend.packets.movecast.MoveCastPackets;
import com.ralverix.hubextend.packets.movecast.MoveTargetPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Renders the target-lock indicator around the locked enemy: a rotating particle ring at its feet
 * that fills with its health, a periodic tether back to the locking Pokémon, an acquisition burst on
 * a fresh lock, a puff when it takes damage, and a short sound on a new lock. Colours follow the lock
 * kind (kind 1 uses the defense colour, anything else the offense colour).
 */
@Environment(EnvType.CLIENT)
public final class TargetLockRenderer {

    /**
     * Kind 1 uses this colour for the ring, tether, burst and puff; every other kind uses it too
     * unless it is 1.
     */
    private static final int OFFENSE = 0xFF4030;   // red
    private static final int DEFENSE = 0xFFC030;   // amber
    private static final int DEPLETED = 0x50525C;  // dull grey for the unfilled part of the ring

    private static int pokemonId = -1;
    private static int targetId = -1;
    private static int kind = 0;
    private static long ticks = 0L;
    private static float lastHealth = -1f;
    private static int acquireAnim = 0;
    /** Ticks the target entity has been unresolvable on the client. After more than 20 the lock is
     *  dropped, so a freshly-acquired lock survives a short gap before the target is synced. */
    private static int missing = 0;

    private TargetLockRenderer() {}

    public static void register() {
        MoveCastPackets.registerTypes();
        ClientPlayNetworking.registerGlobalReceiver(MoveTargetPacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> apply(payload)));
        ClientTickEvents.END_CLIENT_TICK.register(TargetLockRenderer::tick);
    }

    private static void apply(MoveTargetPacket packet) {
        // A negative target id is the signal to drop the lock.
        if (packet.targetId() < 0) {
            clear();
            return;
        }
        // Only a change of target restarts the burst, resets the health baseline and plays the
        // sound. A repeat packet for the same target just refreshes the Pokémon id and kind.
        if (packet.targetId() != targetId) {
            // Seven ticks of burst: tick passes ages 0 to 6.
            acquireAnim = 7;
            // With -1, tick takes its first reading as the baseline, so a new lock never counts as
            // damage.
            lastHealth = -1f;
            // Called before targetId changes, with the incoming id and kind.
            playLockSound(packet.targetId(), packet.kind());
        }
        pokemonId = packet.pokemonId();
        targetId = packet.targetId();
        kind = packet.kind();
        missing = 0;
    }

    private static void clear() {
        pokemonId = -1;
        targetId = -1;
        lastHealth = -1f;
        acquireAnim = 0;
        missing = 0;
    }

    public static boolean hasTarget() {
        return targetId >= 0;
    }

    public static int targetId() {
        return targetId;
    }

    public static int kind() {
        return kind;
    }

    private static void tick(class_310 mc) {
        ticks++;
        // ticks advances even with no lock, so the ring's rotation phase carries on.
        if (targetId < 0 || mc.field_1687 == null || mc.field_1724 == null) return;
        class_1297 e = mc.field_1687.method_8469(targetId);
        if (e == null) {
            // Tolerate the target being briefly unresolvable (e.g. not yet synced to the client on a
            // freshly-acquired lock) before treating the lock as dropped.
            if (++missing > 20) clear();
            return;
        }
        missing = 0;
        if (!(e instanceof class_1309 living) || !living.method_5805() || living.method_31481()) {
            clear();
            return;
        }
        int color = kind == 1 ? DEFENSE : OFFENSE;

        // Floored at 1 so the fraction never divides by zero or a tiny value. For example, 10 over
        // 40 gives 0.25.
        float maxH = Math.max(1f, living.method_6063());
        float hp = living.method_6032() / maxH;
        if (hp < 0f) hp = 0f;
        if (hp > 1f) hp = 1f;
        if (lastHealth < 0f) lastHealth = hp;
        // Only a drop of more than 0.001 counts as damage. Healing or no change gives no puff.
        boolean damaged = hp < lastHealth - 0.001f;
        lastHealth = hp;

        double cx = living.method_23317();
        double cy = living.method_23318();
        double cz = living.method_23321();
        double w = living.method_17681();
        double h = living.method_17682();
        // For a width of 0.6 this gives a radius of 0.85.
        double ringR = w * 0.5 + 0.55;

        // Ground ring at the entity's feet whose lit arc follows its HP fraction.
        if (ticks % 2 == 0) groundRing(mc, cx, cy + 0.06, cz, ringR, hp, color);

        // Occasional tether back to the locking Pokémon.
        if (ticks % 3 == 0) tether(mc, living, color);

        // Acquisition burst.
        if (acquireAnim > 0) {
            // For example, acquireAnim 7 gives age 0 and acquireAnim 1 gives age 6.
            acquireBurst(mc, cx, cy + 0.1, cz, ringR, color, 7 - acquireAnim);
            acquireAnim--;
        }

        // Damage puff.
        if (damaged) damagePulse(mc, cx, cy + h * 0.5, cz, color);
    }

    /**
     * A rotating ring around the target's feet: the first part, proportional to its HP, is lit in the
     * lock's colour; the remainder shows as sparse dim grey points.
     */
    private static void groundRing(class_310 mc, double cx, double cy, double cz,
                                   double r, float hp, int color) {
        final int N = 32;
        // At least one point is always lit, even at 0 HP. An HP fraction of 0.5 lights 16 of 32.
        int lit = Math.max(1, Math.round(N * hp));
        // Turns 0.1 rad per tick. The ring is drawn every second tick.
        double base = ticks * 0.10;
        class_2390 bright = dust(color, 1.0f);
        class_2390 dim = dust(DEPLETED, 0.7f);
        for (int i = 0; i < N; i++) {
            double a = base + i * (2 * Math.PI / N);
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            if (i < lit) {
                mc.field_1687.method_8406(bright, x, cy, z, 0.0, 0.0, 0.0);
            } else if (i % 3 == 0) {
                mc.field_1687.method_8406(dim, x, cy, z, 0.0, 0.0, 0.0);
            }
        }
    }

    /** A short faint line of points from the locking Pokémon to the target's centre. */
    private static void tether(class_310 mc, class_1309 target, int color) {
        // The tether is skipped while the Pokémon id is unset or does not resolve.
        if (pokemonId < 0) return;
        class_1297 pokemon = mc.field_1687.method_8469(pokemonId);
        if (pokemon == null) return;
        class_243 from = pokemon.method_19538().method_1031(0, pokemon.method_17682() * 0.6, 0);
        class_243 to = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0);
        class_2390 dust = dust(color, 0.6f);
        // Points sit at 20%, 40%, 60% and 80% of the way. Both end points are left out.
        for (int i = 1; i <= 4; i++) {
            double f = i / 5.0;
            double x = from.field_1352 + (to.field_1352 - from.field_1352) * f;
            double y = from.field_1351 + (to.field_1351 - from.field_1351) * f;
            double z = from.field_1350 + (to.field_1350 - from.field_1350) * f;
            mc.field_1687.method_8406(dust, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    /** A one-shot expanding ring on initial acquisition. */
    private static void acquireBurst(class_310 mc, double cx, double cy, double cz,
                                     double baseR, int color, int age) {
        double r = baseR + age * 0.28;
        final int N = 24;
        class_2390 dust = dust(color, 1.2f);
        for (int i = 0; i < N; i++) {
            double a = 2 * Math.PI * i / N;
            mc.field_1687.method_8406(dust, cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r,
                    0.0, 0.0, 0.0);
        }
    }

    /** Small random puff at the target's torso when it takes damage. */
    private static void damagePulse(class_310 mc, double cx, double cy, double cz, int color) {
        class_2390 dust = dust(color, 1.3f);
        for (int i = 0; i < 6; i++) {
            double ox = (Math.random() - 0.5) * 0.7;
            double oy = (Math.random() - 0.5) * 0.7;
            double oz = (Math.random() - 0.5) * 0.7;
            mc.field_1687.method_8406(dust, cx + ox, cy + oy, cz + oz, 0.0, 0.02, 0.0);
        }
    }

    private static void playLockSound(int newTargetId, int newKind) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_1297 e = mc.field_1687.method_8469(newTargetId);
        // Falls back to the player's position when the new target does not resolve yet.
        double x = e != null ? e.method_23317() : mc.field_1724.method_23317();
        double y = e != null ? e.method_23318() + 0.5 : mc.field_1724.method_23318();
        double z = e != null ? e.method_23321() : mc.field_1724.method_23321();
        // Kind 1 plays lower, at 1.2; every other kind plays at 1.7.
        float pitch = newKind == 1 ? 1.2f : 1.7f;
        mc.field_1687.method_8486(x, y, z, class_3417.field_14627,
                class_3419.field_15248, 0.6f, pitch, false);
    }

    private static class_2390 dust(int rgb, float scale) {
        return new class_2390(class_243.method_24457(rgb).method_46409(), scale);
    }
}
