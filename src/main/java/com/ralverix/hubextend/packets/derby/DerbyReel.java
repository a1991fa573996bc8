/*
 * Simulates a reeling minigame one step at a time. A zone of height zone rises while held and
 * sinks otherwise inside [0,1]. A fish position chases randomly chosen targets, and progress grows
 * while the fish is inside the zone and drains while it is outside. All randomness comes from a
 * seeded SplitMix64-style generator, so reels built with the same arguments and fed the same held
 * sequence stay identical. result starts as RUNNING and ends as FULL, EMPTY or TIMEOUT.
 */
package com.ralverix.hubextend.packets.derby;

public final class DerbyReel {
    public static final int RUNNING = 0;
    public static final int FULL    = 1;
    public static final int EMPTY   = 2;
    public static final int TIMEOUT = 3;
    static final double LIFT = 0.0062;
    static final double GRAV = 0.0050;
    static final double VMAX = 0.050;
    static final double ACC  = 0.0105;
    static final double DAMP = 0.86;
    static final double VF   = 0.030;
    static final double JIT  = 0.0045;
    static final int MINW = 14, MAXW = 42;

    public final float zone, agility, gainPs, drainPs, start;
    public final int maxTicks;
    public final boolean trap;
    private final double gain, drain;

    private long x;
    public double zonePos, zoneVel;
    public double fish, fishVel, target;
    public double progress;
    public double prevZone, prevFish, prevProgress;
    public int wait, tick, result;
    public boolean inside;

    public DerbyReel(int seed, float zone, float agility, float gainPs, float drainPs,
                     float start, int maxTicks, boolean trap) {
        // The int seed is widened to long before the multiply, giving the generator a 64-bit
        // starting state.
        this.x = seed * 0x9E3779B97F4A7C15L + 7146057691288625177L;
        this.zone = zone;
        this.agility = agility;
        this.gainPs = gainPs;
        this.drainPs = drainPs;
        this.start = start;
        this.maxTicks = maxTicks;
        this.trap = trap;
        // Converts per-second rates into per-step amounts, dividing by 20. For example, gainPs 0.5
        // adds 0.025 progress per step while the fish is inside the zone.
        this.gain = gainPs / 20.0;
        this.drain = drainPs / 20.0;

        this.progress = start;
        this.zonePos = 0;
        this.zoneVel = 0;
        // The fish starts uniformly in [0.3, 0.7) and initially targets its own position. The
        // first retarget happens after 12 steps.
        this.fish = 0.3 + 0.4 * nextDouble();
        this.fishVel = 0;
        this.target = fish;
        this.wait = 12;
        this.tick = 0;
        this.result = RUNNING;
        this.prevZone = zonePos;
        this.prevFish = fish;
        this.prevProgress = progress;
    }

    private long next() {
        x += 0x9E3779B97F4A7C15L;
        long z = x;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private double nextDouble() {
        // Keeps the top 53 bits and scales them by 2^-53, giving a uniform double in [0, 1).
        return (next() >>> 11) * 0x1.0p-53;
    }

    public void step(boolean held) {
        prevZone = zonePos;
        prevFish = fish;
        prevProgress = progress;
        // The prev values are copied even after the game has ended, so prev and current match once
        // a result is set.
        if (result != RUNNING) return;
        tick++;

        zoneVel += held ? LIFT : -GRAV;
        if (zoneVel > VMAX) zoneVel = VMAX;
        if (zoneVel < -VMAX) zoneVel = -VMAX;
        zonePos += zoneVel;
        double top = 1.0 - zone;
        if (zonePos < 0) {
            zonePos = 0;
            // A fast landing on the floor bounces back at 35% speed, while a slower one just
            // stops. For example, zoneVel -0.05 becomes 0.0175. The ceiling, top = 1 - zone, keeps
            // the whole zone inside [0,1] and stops the zone there without a bounce.
            zoneVel = zoneVel < -0.012 ? (-zoneVel * 0.35) : 0;
        }
        if (zonePos > top) {
            zonePos = top;
            if (zoneVel > 0) zoneVel = 0;
        }

        if (--wait <= 0) {
            double a = nextDouble();
            double t;
            // With trap set, 60% of retargets aim at the zone centre ±0.1. The later branches then
            // only see a ≥ 0.60, which is above the highest jump threshold of 0.18 + 0.22 × 1.5 =
            // 0.51, so a trap fish never jumps to a random spot. Without trap and with agility 1,
            // 40% of retargets jump anywhere in [0.05, 0.95); the rest drift within ±0.2 of the
            // current position.
            if (trap && a < 0.60) {
                t = zonePos + zone * 0.5 + (nextDouble() - 0.5) * 0.20;
            } else if (a < 0.18 + 0.22 * Math.min(1.5, agility)) {
                t = 0.05 + 0.9 * nextDouble();
            } else {
                t = fish + (nextDouble() - 0.5) * 0.4;
            }
            if (t < 0.03) t = 0.03;
            if (t > 0.97) t = 0.97;
            target = t;
            double w = MINW + nextDouble() * (MAXW - MINW);
            // Waits 14 to 42 steps divided by agility (agility is floored at 0.3), with a minimum
            // of 5 steps. For example, w = 28 with agility 2 gives 14 steps.
            wait = Math.max(5, (int) (w / Math.max(0.3, agility)));
        }
        // A spring pull toward target plus random jitter, both scaled by agility. The velocity is
        // then damped and clamped to ±VF·agility, for example ±0.06 at agility 2.
        fishVel += (target - fish) * ACC * agility;
        fishVel += (nextDouble() - 0.5) * JIT * agility;
        fishVel *= DAMP;
        double lim = VF * agility;
        if (fishVel > lim) fishVel = lim;
        if (fishVel < -lim) fishVel = -lim;
        fish += fishVel;
        if (fish < 0) {
            fish = 0;
            fishVel = 0;
        } else if (fish > 1) {
            fish = 1;
            fishVel = 0;
        }

        inside = fish >= zonePos && fish <= zonePos + zone;
        progress += inside ? gain : -drain;
        // FULL is checked before the timeout, so filling the bar on the final tick still counts as
        // FULL.
        if (progress >= 1.0) {
            progress = 1.0;
            result = FULL;
            return;
        }
        if (progress <= 0.0) {
            progress = 0.0;
            // In trap mode, progress is held at 0 instead of ending the game, so a trap reel can
            // only end as FULL or TIMEOUT.
            if (!trap) {
                result = EMPTY;
                return;
            }
        }
        if (tick >= maxTicks) result = TIMEOUT;
    }
}
