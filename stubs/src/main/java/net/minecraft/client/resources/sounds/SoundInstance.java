// Stand-in for Minecraft's SoundInstance, with Forge's getStream hook.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Declares only the members used here; Minecraft's interface also has position, pitch, delay and
 * relative-position getters.
 */
public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** resolve */
    WeighedSoundEvents m_6775_(SoundManager soundManager);

    /** getSound */
    Sound m_5891_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** getAttenuation */
    Attenuation m_7438_();

    float getVolume();

    /** canStartSilent */
    default boolean m_7784_() {
        return false;
    }

    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return new RandomSource();
    }

    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.getStream(sound.getPath(), looping);
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
