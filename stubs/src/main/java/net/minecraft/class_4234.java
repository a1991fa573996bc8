// Stand-in for Minecraft's AudioStream (class_4234): PCM data read in chunks.
package net.minecraft;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface class_4234 extends AutoCloseable {
    AudioFormat method_19719(); // getFormat

    ByteBuffer method_19720(int size) throws IOException; // read

    @Override
    void close() throws IOException;
}
