package com.ralverix.hubextend.client.armor3d;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * {@code AnimatedBBTexture} — animación de texturas con una hoja VERTICAL de fotogramas:
 * mide {@code AnchoFrame × (AltoFrame × Fotogramas)} y, reescribiendo la textura viva,
 * muestra el fotograma en que cae el reloj cada {@code frame_time} ticks.
 */
@Environment(EnvType.CLIENT)
public final class AnimatedBBTexture {

    private AnimatedBBTexture() {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static int ticks = 0;

    @Environment(EnvType.CLIENT)
    private static final class Entry {
        final class_1011 sheet;
        final class_1043 target;
        final int frameW, frameH, frames, frameTime;
        int shown = -1;

        Entry(class_1011 sheet, class_1043 target,
              int w, int h, int frames, int frameTime) {
            this.sheet = sheet; this.target = target;
            this.frameW = w; this.frameH = h;
            // frameTime is raised to at least 1 so the division in tick() can never be by zero. A
            // frame_time of 0 becomes 1 tick per frame.
            this.frames = frames; this.frameTime = Math.max(1, frameTime);
        }

        /** Vuelca el fotograma {@code frame} a la textura viva (no-op si ya está). */
        void show(int frame) {
            // Skipping an unchanged frame avoids copying and re-uploading every tick while the
            // same frame stays due.
            if (frame == shown) return;
            class_1011 dst = target.method_4525();
            if (dst == null) return;
            // For example, with frameH 16, frame 3 copies sheet rows 48 to 63 into rows 0 to 15 of
            // the target.
            int y0 = frame * frameH; // hoja vertical: el fotograma baja
            for (int y = 0; y < frameH; y++)
                for (int x = 0; x < frameW; x++)
                    dst.method_4305(x, y, sheet.method_4315(x, y0 + y));
            target.method_4524(); // re-sube la textura
            shown = frame;
        }
    }

    /**
     * Registra una textura animada para {@code id}. Crea la {@link class_1043}
     * del tamaño de un fotograma, la registra en el gestor de texturas y arranca en el fotograma 0.
     *
     * @param sheet     hoja vertical ya cargada (se conserva para recortar los fotogramas)
     * @param uvW       ancho del fotograma
     * @param uvH       alto del fotograma
     * @param frameTime ticks por fotograma
     * @return true si procede como animada (alto múltiplo de {@code uvH} y ancho {@code uvW})
     */
    public static boolean register(class_2960 id, class_1011 sheet,
                                   int uvW, int uvH, int frameTime) {
        if (uvW <= 0 || uvH <= 0) return false;
        if (sheet.method_4307() != uvW) return false;
        int imgH = sheet.method_4323();
        // The sheet needs at least two frames and a height that is an exact multiple of uvH. 16x64
        // with uvH 16 gives 4 frames, while 16x16 returns false.
        if (imgH <= uvH || imgH % uvH != 0) return false;
        int frames = imgH / uvH;
        class_1043 target = new class_1043(uvW, uvH, false);
        class_310.method_1551().method_1531().method_4616(id, target);
        Entry e = new Entry(sheet, target, uvW, uvH, frames, frameTime);
        // Because shown starts at -1, this call fills the target before the first tick.
        e.show(0);
        ENTRIES.add(e);
        System.out.println("[hubextend/armor3d] " + id + ": textura animada, "
            + frames + " fotogramas de " + uvW + "x" + uvH + " a frame_time " + e.frameTime);
        return true;
    }

    /** Una vez por tick del cliente: avanza los fotogramas (el reloj de todos a la vez). */
    public static void tick() {
        if (ENTRIES.isEmpty()) return;
        ticks++;
        for (Entry e : ENTRIES)
            e.show((ticks / e.frameTime) % e.frames);
    }

    /** Libera las texturas vivas y vacía los registros. */
    public static void clear() {
        for (Entry e : ENTRIES) {
            // Each close has its own try, so one failure neither stops the others nor skips the
            // list clear.
            try { e.target.close(); } catch (Throwable ignored) {}
            try { e.sheet.close(); } catch (Throwable ignored) {}
        }
        ENTRIES.clear();
        // Resetting the clock means entries registered afterwards start again from frame 0.
        ticks = 0;
    }
}
