// Stand-in for Minecraft's SoundLoader (class_4237): opens sound files from the client resources.
package net.minecraft;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class class_4237 {
    /** loadStreamed(id, repeatInstantly): the file as an audio stream, opened on a worker thread. */
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeatInstantly) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                class_3298 resource = class_310.method_1551().method_1478().method_14486(id)
                        .orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
                InputStream in = resource.method_14482();
                return new class_4228(in);
            } catch (java.io.IOException e) {
                throw new CompletionException(e);
            }
        }, class_156.method_55473());
    }
}
