// Stand-in for Minecraft's OggAudioStream (class_4228). Sound output is a device and is not rebuilt:
// the stand-in hands the file's bytes on in chunks, with a fixed 44.1 kHz stereo format.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class class_4228 implements class_4234 {
    private final InputStream in;

    public class_4228(InputStream in) throws IOException {
        this.in = in;
    }

    @Override
    public AudioFormat method_19719() {
        return new AudioFormat(44100f, 16, 2, true, false);
    }

    @Override
    public ByteBuffer method_19720(int size) throws IOException {
        byte[] bytes = in.readNBytes(size);
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
