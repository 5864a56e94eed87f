// Stand-in for Minecraft's OggAudioStream: decodes OGG Vorbis to 16-bit little-endian PCM with JOrbis.
package com.mojang.blaze3d.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * This stub decodes with JOrbis in plain Java, unlike Minecraft, which decodes through LWJGL's
 * stb_vorbis.
 */
public class OggAudioStream implements AudioStream {
    private static final int CHUNK = 4096;
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean lastPage;
    private boolean ended;

    public OggAudioStream(InputStream input) throws IOException {
        this.input = input;
        Comment comment = new Comment();
        info.init();
        comment.init();
        if (!nextPage()) throw new IOException("Not an Ogg bitstream");
        stream.init(page.serialno());
        stream.pagein(page);
        int headers = 0;
        while (headers < 3) {
            int result = stream.packetout(packet);
            if (result == 1) {
                if (info.synthesis_headerin(comment, packet) < 0) throw new IOException("Not Vorbis audio");
                headers++;
            } else if (result < 0 || !nextPage()) {
                throw new IOException("Corrupt or truncated Vorbis headers");
            } else {
                stream.pagein(page);
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    /** Reads input until the sync layer yields a page; false at the end of the input. */
    private boolean nextPage() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) return true;
            if (result == 0) {
                int index = sync.buffer(CHUNK);
                int read = input.read(sync.data, index, CHUNK);
                if (read <= 0) return false;
                sync.wrote(read);
            }
        }
    }

    public AudioFormat getFormat() {
        return format;
    }

    public ByteBuffer read(int size) throws IOException {
        while (pending.size() < size && !ended) decodeMore();
        byte[] all = pending.toByteArray();
        int count = Math.min(size, all.length);
        pending.reset();
        pending.write(all, count, all.length - count);
        return ByteBuffer.wrap(all, 0, count).slice();
    }

    private void decodeMore() throws IOException {
        int result = stream.packetout(packet);
        if (result == 1) {
            if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
            drainPcm();
        } else if (result == 0) {
            if (lastPage || !nextPage()) {
                ended = true;
                return;
            }
            stream.pagein(page);
            lastPage = page.eos() != 0;
        }
    }

    private void drainPcm() {
        float[][][] pcm = new float[1][][];
        int[] offsets = new int[info.channels];
        int samples;
        while ((samples = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
            for (int i = 0; i < samples; i++) {
                for (int channel = 0; channel < info.channels; channel++) {
                    int value = Math.max(-32768, Math.min(32767, (int) (pcm[0][channel][offsets[channel] + i] * 32767.0F)));
                    pending.write(value & 0xFF);
                    pending.write(value >> 8 & 0xFF);
                }
            }
            dsp.synthesis_read(samples);
        }
    }

    public void close() throws IOException {
        input.close();
    }
}
