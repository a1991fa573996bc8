package com.ralverix.hubextend.client.music;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_4228;
import net.minecraft.class_4234;

/**
 * A {@code class_4234} that streams a local file from disk through a {@code class_4228} with a
 * 64 KiB read buffer.
 *
 * When {@code loop} is on, each time the current pass finishes it continues with a new pass that
 * starts at {@code loopStartMs}; the next pass is opened in advance off-thread.
 */
@Environment(EnvType.CLIENT)
public final class HubStream implements class_4234 {
    private final Path file;
    private final boolean loop;
    private final long loopStartMs;
    private class_4228 cur;
    /** The next pass, pre-opened (seeked) off-thread so looping is gapless. */
    private CompletableFuture<class_4228> next;
    private boolean ended;

    /**
     * @param startMs   where the first pass begins (0 = beginning).
     * @param loopStartMs where each following pass begins when looping (0 = whole track).
     */
    public HubStream(Path file, boolean loop, long startMs, long loopStartMs) throws IOException {
        this.file = file;
        this.loop = loop;
        // A negative loop start is clamped to 0. startMs is only used when positive.
        this.loopStartMs = Math.max(0L, loopStartMs);
        this.cur = open(file, startMs);
        if (loop) prepareNext();
    }

    private static class_4228 open(Path file, long startMs) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(file), 64 * 1024);
        class_4228 s = null;
        try {
            s = new class_4228(in);
            if (startMs > 0) {
                AudioFormat fmt = s.method_19719();
                // 1500 ms at 44100 Hz with 4-byte frames gives 66150 frames, which is 264600 bytes.
                long toSkip = (long) (startMs / 1000.0 * fmt.getSampleRate()) * Math.max(1, fmt.getFrameSize());
                toSkip -= toSkip % Math.max(1, fmt.getFrameSize());
                while (toSkip > 0) {
                    ByteBuffer b = s.method_19720((int) Math.min(toSkip, 64 * 1024));
                    // An empty read ends the skip, so a start past the end leaves the pass exhausted.
                    if (!b.hasRemaining()) break;
                    toSkip -= b.remaining();
                }
            }
            return s;
        } catch (IOException | RuntimeException e) {
            try { if (s != null) s.close(); else in.close(); } catch (IOException x) { e.addSuppressed(x); }
            throw e;
        }
    }

    private void prepareNext() {
        next = CompletableFuture.supplyAsync(() -> {
            // A failed open yields null, which the read treats as the end of playback.
            try { return open(file, loopStartMs); } catch (IOException e) { return null; }
        }, class_156.method_55473());
    }

    @Override
    public AudioFormat method_19719() { return cur.method_19719(); }

    @Override
    public ByteBuffer method_19720(int size) throws IOException {
        // Once ended, every call returns an empty buffer.
        if (ended) return ByteBuffer.allocateDirect(0);
        ByteBuffer b = cur.method_19720(size);
        if (!b.hasRemaining() && loop) {
            // join blocks if the next pass is still opening.
            class_4228 nxt = next == null ? null : next.join();
            cur.close();
            // A failed next pass ends playback for good and passes the empty buffer through.
            if (nxt == null) { ended = true; return b; }
            cur = nxt;
            prepareNext();           // pre-open the pass after this one while it plays
            // Reads from the new pass in the same call, so no empty buffer surfaces at the loop
            // point.
            return cur.method_19720(size);
        }
        return b;
    }

    @Override
    public void close() throws IOException {
        cur.close();
        // Does not block. A pass still opening is closed once it completes.
        if (next != null) next.thenAccept(s -> {
            try { if (s != null) s.close(); } catch (IOException ignored) {}
        });
    }

    /**
     * Best-effort track length in ms from an Ogg-Vorbis file: sample rate from the Vorbis identification
     * header (near the start) and the LAST granule position (near the end). Returns -1 if it can't be
     * read (so callers fall back to "play to end").
     */
    public static long durationMs(Path file) {
        try {
            // sample rate: scan the first 4 KiB for the Vorbis identification header
            byte[] head = new byte[Math.min(4096, (int) Files.size(file))];
            try (InputStream in = Files.newInputStream(file)) { in.readNBytes(head, 0, head.length); }
            int vi = indexOf(head, new byte[]{0x01, 'v', 'o', 'r', 'b', 'i', 's'}, 0);
            if (vi < 0) return -1;
            // The sample rate is little-endian at bytes 12 to 15 after the 7-byte packet marker
            // (after the 4-byte version and 1-byte channel count). A header cut short throws, and
            // the catch returns -1.
            long rate = (head[vi + 12] & 0xFFL) | ((head[vi + 13] & 0xFFL) << 8)
                      | ((head[vi + 14] & 0xFFL) << 16) | ((head[vi + 15] & 0xFFL) << 24);
            // last granule, taken from the latest "OggS" page header in the file's tail
            long size = Files.size(file);
            int tail = (int) Math.min(size, 65836L);
            byte[] tBuf = new byte[tail];
            try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
                raf.seek(size - tail);
                raf.readFully(tBuf);
            }
            int last = -1;
            // Keeps the last match in the tail.
            for (int p = 0; (p = indexOf(tBuf, new byte[]{'O', 'g', 'g', 'S'}, p)) >= 0; p++) last = p;
            // The granule needs bytes last+6 to last+13 inside the buffer.
            if (last < 0 || last + 14 > tBuf.length || rate <= 0) return -1;
            long granule = 0;
            // The granule position is 8 bytes little-endian, starting at byte 6 of the page
            // header.
            for (int i = 7; i >= 0; i--) granule = (granule << 8) | (tBuf[last + 6 + i] & 0xFFL);
            // A granule of 2646000 at 44100 Hz gives 60000 ms.
            return granule <= 0 ? -1 : granule * 1000L / rate;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
