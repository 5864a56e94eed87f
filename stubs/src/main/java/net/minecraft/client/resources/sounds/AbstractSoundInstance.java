// Stand-in for Minecraft's AbstractSoundInstance: the plain fields of a sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** sound */
    protected Sound f_119570_;
    /** volume */
    protected float f_119573_ = 1.0F;
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected boolean looping;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    public ResourceLocation m_7904_() {
        return location;
    }

    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        WeighedSoundEvents events = soundManager.getSoundEvent(location);
        // An unknown location leaves the sound null, where the game substitutes its empty sound,
        // and the pick ignores the random source that the game passes to getSound.
        f_119570_ = events == null ? null : events.getSound();
        return events;
    }

    public Sound m_5891_() {
        return f_119570_;
    }

    public SoundSource m_8070_() {
        return source;
    }

    public boolean m_7775_() {
        return looping;
    }

    public SoundInstance.Attenuation m_7438_() {
        return attenuation;
    }

    public float getVolume() {
        return f_119573_ * (f_119570_ == null ? 1.0F : f_119570_.getVolume());
    }
}
