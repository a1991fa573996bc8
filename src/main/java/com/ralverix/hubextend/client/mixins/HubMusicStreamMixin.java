/*
 * Replaces the stream that class_4237's method_19744 would open with a HubStream when
 * MusicClient.pathFor maps the location to a file. Locations it returns null for are left to the
 * original method. The HubStream is built asynchronously on the executor from
 * class_156.method_55473, with parameters fetched from MusicClient by the file's base name.
 */
package com.ralverix.hubextend.client.mixins;

import com.ralverix.hubextend.client.music.HubStream;
import com.ralverix.hubextend.client.music.MusicClient;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4237.class)
public abstract class HubMusicStreamMixin {

    @Inject(method = "method_19744", at = @At("HEAD"), cancellable = true, require = 0)
    private void hubextend$musicStream(class_2960 loc, boolean looping,
            CallbackInfoReturnable<CompletableFuture<class_4234>> cir) {
        Path f = MusicClient.pathFor(loc);
        if (f == null) return;
        String name = f.getFileName().toString();
        // The last four characters are cut off as the extension, so "track.ogg" gives the key
        // "track"; the file name must be at least four characters long. The returned array is read
        // at indices 0, 1 and 2, so it must hold at least three values.
        long[] p = MusicClient.takeParams(name.substring(0, name.length() - 4));
        cir.setReturnValue(CompletableFuture.supplyAsync(() -> {
            try {
                // p[2] equal to 1 becomes the boolean argument, and p[0] and p[1] are passed as
                // the two long arguments. The looping flag of the original call is not used.
                return new HubStream(f, p[2] == 1L, p[0], p[1]);
            } catch (Throwable t) {
                System.err.println("[HubExtend] música: no se pudo abrir " + f + ": " + t);
                // The failure is logged and rethrown wrapped in CompletionException, so the future
                // completes exceptionally instead of yielding a stream.
                throw new CompletionException(t);
            }
        }, class_156.method_55473()));
    }
}
