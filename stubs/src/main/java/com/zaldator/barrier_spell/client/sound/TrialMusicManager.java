// Stand-in for BarrierSpell's trial music manager: the trial music playing now, if any, and a way to stop it.
package com.zaldator.barrier_spell.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public final class TrialMusicManager {
    private static TrialMusic current;

    private TrialMusicManager() {
    }

    public static void play(ResourceLocation sound) {
        stopNow();
        current = new TrialMusic(sound);
        Minecraft.m_91087_().m_91106_().m_120367_(current);
    }

    public static void stopNow() {
        if (current == null) return;
        current.stopped = true;
        Minecraft.m_91087_().m_91106_().m_120399_(current);
        current = null;
    }

    public static final class TrialMusic extends SimpleSoundInstance implements TickableSoundInstance {
        private boolean stopped;

        TrialMusic(ResourceLocation sound) {
            super(sound, SoundSource.MUSIC, 1.0F, 1.0F, SoundInstance.m_235150_(), true, 0,
                    SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        }

        public boolean isStopped() {
            return stopped;
        }

        @Override
        public boolean m_7801_() {
            return isStopped();
        }

        @Override
        public void m_7788_() {
        }
    }
}
