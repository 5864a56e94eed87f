// Stand-in for Minecraft's SoundBufferLibrary: opens packaged .ogg sounds from the class path as streams.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        // Runnable::run opens the stream on the calling thread before returning, whereas
        // Minecraft's library opens it on a background executor.
        return CompletableFuture.supplyAsync(() -> {
            String resource = "assets/" + path.m_135827_() + "/" + path.m_135815_();
            InputStream input = SoundBufferLibrary.class.getClassLoader().getResourceAsStream(resource);
            try {
                if (input == null) throw new FileNotFoundException(resource);
                return looping ? new LoopingAudioStream(OggAudioStream::new, input) : new OggAudioStream(input);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, Runnable::run);
    }
}
