// Stand-in for Minecraft's SoundManager: posts PlaySoundEvent, keeps sounds active for their decoded length,
// and reads each active sound's volume every tick. No audio is output.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Options options;
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    /** An active sound's remaining ticks (-1: until stopped) and the volume it reported on the last tick. */
    private static final class Channel {
        int remaining;
        float volume;

        Channel(int remaining, float volume) {
            this.remaining = remaining;
            this.volume = volume;
        }
    }

    private final Map<SoundInstance, Channel> active = new LinkedHashMap<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    /**
     * Builds a fresh one-sound event from the sound event registry on every call, with fixed
     * volume, pitch and weight and no streaming, whereas Minecraft reads the sounds defined in
     * sounds.json.
     */
    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        if (BuiltInRegistries.f_256894_.m_7745_(location) == null) return null;
        WeighedSoundEvents events = new WeighedSoundEvents(location, null);
        events.m_120451_(new Sound(location.toString(), ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F),
                1, Sound.Type.FILE, false, false, 16));
        return events;
    }

    /** play */
    public void m_120367_(SoundInstance requested) {
        PlaySoundEvent event = new PlaySoundEvent(requested);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance sound = event.getSound();
        if (sound == null) return;
        if (sound.m_6775_(this) == null || sound.m_5891_() == null) {
            // Warns on every attempt; Minecraft's engine warns only once per unknown id.
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.m_7904_());
            return;
        }
        if (heardVolume(sound) <= 0.0F && !sound.m_7784_()) return;
        // A sound that is not streamed stays active until stopped, whereas Minecraft's engine ends
        // it once its buffer has played.
        int ticks = -1;
        Sound entry = sound.m_5891_();
        if (entry.shouldStream()) {
            try (AudioStream stream = sound.getStream(soundBuffers, entry, sound.m_7775_()).join()) {
                ticks = stream instanceof LoopingAudioStream || sound.m_7775_() ? -1 : lengthInTicks(stream);
            } catch (CompletionException | IOException e) {
                LOGGER.warn("Failed to open stream for {}", sound.m_7904_(), e);
                return;
            }
        }
        active.put(sound, new Channel(ticks, sound.getVolume()));
    }

    private static int lengthInTicks(AudioStream stream) throws IOException {
        AudioFormat format = stream.getFormat();
        long bytes = 0;
        ByteBuffer chunk;
        while ((chunk = stream.read(65536)).hasRemaining()) bytes += chunk.remaining();
        double seconds = bytes / (double) (format.getFrameSize() * format.getFrameRate());
        return Math.max(1, (int) Math.ceil(seconds * 20));
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return active.containsKey(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    /** stop(id, source): null matches every id or every source. */
    public void m_120386_(ResourceLocation id, SoundSource source) {
        active.keySet().removeIf(s -> (id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    /** Advances every active sound by one tick; a paused game holds them all. */
    public void tick(boolean paused) {
        if (paused) return;
        Iterator<Map.Entry<SoundInstance, Channel>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SoundInstance, Channel> entry = it.next();
            if (entry.getKey() instanceof TickableSoundInstance tickable) {
                tickable.m_7788_();
                if (tickable.m_7801_()) {
                    it.remove();
                    continue;
                }
            }
            Channel channel = entry.getValue();
            channel.volume = entry.getKey().getVolume();
            if (channel.remaining > 0 && --channel.remaining == 0) it.remove();
        }
    }

    /** A slider moved to zero silences and stops the sounds of its source, as the game's engine does. */
    public void updateSourceVolume(SoundSource source, float volume) {
        if (source == SoundSource.MASTER) return;
        active.keySet().removeIf(s -> s.m_8070_() == source && heardVolume(s) <= 0.0F);
    }

    private float heardVolume(SoundInstance sound) {
        float slider = sound.m_8070_() == SoundSource.MASTER ? 1.0F : options.m_92147_(sound.m_8070_());
        return Math.max(0.0F, Math.min(1.0F, sound.getVolume() * slider));
    }

    /** The active sounds with the volume each one reported on the last tick. */
    public Map<SoundInstance, Float> playing() {
        Map<SoundInstance, Float> volumes = new LinkedHashMap<>();
        active.forEach((sound, channel) -> volumes.put(sound, channel.volume));
        return Collections.unmodifiableMap(volumes);
    }
}
