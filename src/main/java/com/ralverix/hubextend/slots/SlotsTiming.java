package com.ralverix.hubextend.slots;

/**
 * Fuente única de la timeline del spin, en milisegundos. Convierte a ticks con
 * rewardTicks().
 */
public final class SlotsTiming {
    private SlotsTiming() {}

    // Paradas de los tres carretes, de izquierda a derecha.
    public static final long STOP_1 = 1150L;
    public static final long STOP_2 = 1950L;   // +800ms
    public static final long STOP_3 = 2750L;   // +800ms

    public static final long TENSION_EXTRA = 900L;    // respiración extra si hay tensión
    public static final long PAYLINE_PULSE = 650L;    // pulso de la payline tras la última parada

    /** ms del inicio de la escena de resultado: tras la 3ra parada, la tensión (si hay) y el pulso. */
    public static long popupAt(boolean tense) {
        // Without tension this gives 2750+650 = 3400 ms. With tension it gives 4300 ms.
        return STOP_3 + (tense ? TENSION_EXTRA : 0L) + PAYLINE_PULSE;
    }

    // Revelado escalonado de las 3 casillas, de izquierda a derecha.
    public static final long[] REVEAL_AT = {250L, 950L, 1650L};  // offsets desde popupAt (700ms entre cada una)
    public static final long REVEAL_MS = 550L;                   // duración del revelado de cada casilla

    /** ms hasta que vuelve a poder apretar la palanca: 3 s después del revelado de la última casilla. */
    public static long spinLockMs(boolean tense) {
        // Without tension this is 8450 ms, which is 2750 ms after clientUnlockMs (5700 ms).
        return rewardAt(tense, REVEAL_AT.length - 1) + 3000L;
    }

    /** ms hasta que se libera el cliente: 250 ms después del revelado de la última casilla. */
    public static long clientUnlockMs(boolean tense) {
        return rewardAt(tense, REVEAL_AT.length - 1) + 250L;
    }

    /** ms en que se revela la casilla {@code slot} (0..2, se acota al rango). */
    public static long rewardAt(boolean tense, int slot) {
        int i = Math.max(0, Math.min(REVEAL_AT.length - 1, slot));
        // Each reveal lands 400 ms after its offset. Slot 2 without tension lands at 3400+1650+400
        // = 5450 ms.
        return popupAt(tense) + REVEAL_AT[i] + 400L;
    }

    /** rewardAt en ticks de 50 ms, redondeado y con mínimo 1. */
    public static int rewardTicks(boolean tense, int slot) {
        // 5450 ms becomes 109 ticks. Values are rounded to the nearest tick, never truncated.
        return (int) Math.max(1L, Math.round(rewardAt(tense, slot) / 50.0));
    }
}
