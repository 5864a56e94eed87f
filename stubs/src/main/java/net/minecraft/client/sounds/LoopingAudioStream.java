// Stand-in for Minecraft's LoopingAudioStream: restarts the decoder at the start of the data when it ends.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class LoopingAudioStream implements AudioStream {
    private final AudioStreamProvider provider;
    private final BufferedInputStream input;
    private AudioStream current;

    public LoopingAudioStream(AudioStreamProvider provider, InputStream input) throws IOException {
        this.provider = provider;
        this.input = new BufferedInputStream(input);
        this.input.mark(Integer.MAX_VALUE);
        this.current = provider.create(new KeepOpen(this.input));
    }

    public AudioFormat getFormat() {
        return current.getFormat();
    }

    public ByteBuffer read(int size) throws IOException {
        ByteBuffer data = current.read(size);
        if (!data.hasRemaining()) {
            current.close();
            input.reset();
            current = provider.create(new KeepOpen(input));
            data = current.read(size);
        }
        return data;
    }

    public void close() throws IOException {
        current.close();
        input.close();
    }

    @FunctionalInterface
    public interface AudioStreamProvider {
        AudioStream create(InputStream input) throws IOException;
    }

    /** Lets each pass's decoder close its input without closing the shared data. */
    private static final class KeepOpen extends FilterInputStream {
        KeepOpen(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
