package com.ralverix.hubextend.client.playerwarps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WarpRanking {

    /** Votos imaginarios de confianza: mas alto = mas peso del promedio global. */
    public static final double PRIOR_VOTES = 5.0;

    /** Promedio global por defecto cuando no hay warps con votos. */
    public static final double NEUTRAL_AVERAGE = 3.0;

    private WarpRanking() {}

    public static double globalAverage(double sumOfAverages, int ratedWarps) {
        // With no rated warps, the fallback is the neutral 3.0.
        if (ratedWarps <= 0) return NEUTRAL_AVERAGE;
        return clamp(sumOfAverages / ratedWarps);
    }

    /**
     * Puntaje (promedio bayesiano) de una WARP. {@code globalAverage} sale de
     * {@link #globalAverage}. Sin votos el puntaje es 0.
     */
    public static double score(double average, int votes, double globalAverage) {
        // Unrated warps score 0, below any rated warp. With global 3.0, one 5-star vote gives (5 +
        // 15) / 6 ≈ 3.33, and twenty give (100 + 15) / 25 = 4.6.
        if (votes <= 0) return 0.0;
        double avg = clamp(average);
        double global = clamp(globalAverage);
        return (votes * avg + PRIOR_VOTES * global) / (votes + PRIOR_VOTES);
    }

    private static double clamp(double value) {
        // NaN becomes 0. Everything else is kept within 0 to 5.
        if (Double.isNaN(value)) return 0.0;
        return Math.max(0.0, Math.min(5.0, value));
    }
}
