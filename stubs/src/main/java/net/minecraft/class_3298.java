// Stand-in for Minecraft's Resource (class_3298): one file of a resource pack.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final IOSupplier opener;

    public class_3298(IOSupplier opener) {
        this.opener = opener;
    }

    public InputStream method_14482() throws IOException { // getInputStream
        return opener.open();
    }

    @FunctionalInterface
    public interface IOSupplier {
        InputStream open() throws IOException;
    }
}
