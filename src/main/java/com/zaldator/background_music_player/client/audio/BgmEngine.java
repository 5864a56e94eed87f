/*
 * Plays one local OGG track at a time through Minecraft's sound manager and tracks its volume,
 * fades, pause and end-of-track state. Callers start a track with playTrack or replayTrack and
 * then call tick regularly; tick steps the volume toward its target and pushes it to the sound
 * instance. When a non-looping sound stops being active, tick marks the track as finished, which
 * consumeFinishedNaturally reports once. fadeOut, fadeIn and setVolume only set a target and a
 * speed, so they take effect over later ticks. While the master or music volume is zero, tick
 * leaves all state alone, and once sound returns it restarts the track if the sound manager
 * dropped it.
 */
package com.zaldator.background_music_player.client.audio;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.music.MusicTrack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

public class BgmEngine implements AutoCloseable {
    /**
     * currentSound and currentTrack are set together by startTrack and cleared together by stop
     * and by a natural finish.
     */
    private LocalOggSoundInstance currentSound;
    private MusicTrack currentTrack;
    private boolean playing;
    private boolean looping;
    private boolean paused;
    private float targetVolume = 1.0f;
    private float currentVolume = 1.0f;
    /**
     * Volume change per tick, in the same 0 to 1 units as the volumes.
     */
    private float fadeSpeed = 0.0f;
    private boolean fadingOut;
    /**
     * Set only when tick sees a non-looping track end on its own; stop clears it, so a stopped
     * track is never reported as finished.
     */
    private boolean finishedNaturally;
    private boolean mutedByGameVolume;

    public boolean isAudioSystemReady() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.m_91106_() != null;
    }

    public boolean playTrack(MusicTrack track, boolean loop) {
        // Keeps the current volume, so the next track starts at whatever level the last one had
        // reached.
        return this.playTrack(track, loop, this.currentVolume);
    }

    public boolean playTrack(MusicTrack track, boolean loop, float initialVolume) {
        return this.startTrack(track, loop, initialVolume, true);
    }

    public boolean replayTrack(MusicTrack track, float initialVolume) {
        // Plays once, without the "Now playing" log line.
        return this.startTrack(track, false, initialVolume, false);
    }

    private boolean startTrack(MusicTrack track, boolean loop, float initialVolume, boolean announce) {
        // Stopping first removes any earlier sound from the sound manager, even when the new track
        // turns out to be unusable and false is returned.
        this.stop();
        if (track == null || track.file == null || !track.file.isFile()) {
            this.playing = false;
            return false;
        }

        try {
            this.currentVolume = clampVolume(initialVolume);
            this.targetVolume = this.currentVolume;
            LocalOggSoundInstance sound = new LocalOggSoundInstance(track, loop, this.currentVolume);
            this.currentSound = sound;
            this.currentTrack = track;
            this.looping = loop;
            this.paused = false;
            this.fadingOut = false;
            this.finishedNaturally = false;
            this.mutedByGameVolume = false;
            this.ticksSinceStarted = 0;
            this.playing = true;
            Minecraft.m_91087_().m_91106_().m_120367_(sound);
            if (announce) {
                BackgroundMusicPlayer.LOGGER.info("Now playing: {}", track.name);
            }
            return true;
        } catch (RuntimeException e) {
            BackgroundMusicPlayer.LOGGER.error("Failed to submit OGG background music to Minecraft sound engine: {}", track.name, e);
            this.currentSound = null;
            this.currentTrack = null;
            this.playing = false;
            return false;
        }
    }

    public void tick() {
        if (!this.playing || this.currentSound == null) {
            return;
        }

        try {
            if (this.paused) {
                return;
            }

            SoundManager soundManager = Minecraft.m_91087_().m_91106_();
            // Returning before the volume and finish checks means a sound the manager drops while
            // the game is silent is not taken as the natural end of the track.
            if (this.isGameMusicMuted()) {
                this.mutedByGameVolume = true;
                return;
            }
            if (this.mutedByGameVolume) {
                this.mutedByGameVolume = false;
                // After sound returns, a sound that is no longer active is recreated and this tick
                // ends; the fade carries on from the next tick.
                if (soundManager != null && this.currentSound != null && !soundManager.m_120403_(this.currentSound)) {
                    this.resumeAfterGameVolumeMute(soundManager);
                    return;
                }
            }

            if (!this.updateVolume()) {
                return;
            }

            this.ticksSinceStarted++;
            if (this.currentSound != null) {
                this.currentSound.setVolume(this.currentVolume);
            }

            // Only non-looping tracks can finish. The 20-tick count after each start or restart
            // keeps a sound the manager has not yet made active from being treated as finished.
            if (soundManager != null && !this.looping
                    && this.ticksSinceStarted > 20 && this.currentSound != null
                    && !soundManager.m_120403_(this.currentSound)) {
                BackgroundMusicPlayer.LOGGER.debug("OGG background music finished: {}", this.currentTrack != null ? this.currentTrack.name : "unknown");
                this.finishedNaturally = true;
                this.playing = false;
                this.currentSound = null;
                this.currentTrack = null;
            }
        } catch (Exception e) {
            BackgroundMusicPlayer.LOGGER.error("Unexpected error during BGM engine tick; stopping playback to avoid a client crash.", e);
            this.stop();
        }
    }

    private int ticksSinceStarted;

    private boolean isGameMusicMuted() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0f
                || minecraft.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0f;
    }

    private void resumeAfterGameVolumeMute(SoundManager soundManager) {
        if (this.currentTrack == null) {
            return;
        }

        // The new instance opens the file again, so the track starts from its beginning with the
        // same looping and volume.
        this.currentSound = new LocalOggSoundInstance(this.currentTrack, this.looping, this.currentVolume);
        this.ticksSinceStarted = 0;
        soundManager.m_120367_(this.currentSound);
        BackgroundMusicPlayer.LOGGER.debug("Resumed OGG background music after game volume was restored: {}", this.currentTrack.name);
    }

    /**
     * Moves currentVolume one fadeSpeed step toward targetVolume without passing it, or toward
     * zero during a fade-out, which ends in stop. Returns false once playback has stopped, so tick
     * skips the rest of its work.
     */
    private boolean updateVolume() {
        if (this.fadingOut) {
            this.currentVolume -= this.fadeSpeed;
            if (this.currentVolume <= 0.0f) {
                this.currentVolume = 0.0f;
                this.stop();
                return false;
            }
        } else if (this.currentVolume < this.targetVolume) {
            this.currentVolume += this.fadeSpeed;
            if (this.currentVolume > this.targetVolume) {
                this.currentVolume = this.targetVolume;
            }
        } else if (this.currentVolume > this.targetVolume) {
            this.currentVolume -= this.fadeSpeed;
            if (this.currentVolume < this.targetVolume) {
                this.currentVolume = this.targetVolume;
            }
        }
        return this.playing && this.currentSound != null;
    }

    /**
     * Fades at 0.02 per tick, so a full change from 0 to 1 takes 50 ticks. During a fade-out the
     * fade-out speed is kept and the target goes unused until fadingOut is cleared.
     */
    public void setVolume(float volume) {
        this.targetVolume = clampVolume(volume);
        if (!this.fadingOut) {
            this.fadeSpeed = 0.02f;
        }
    }

    public void setVolumeInstant(float volume) {
        this.currentVolume = clampVolume(volume);
        this.targetVolume = this.currentVolume;
        this.fadingOut = false;
        if (this.currentSound != null) {
            this.currentSound.setVolume(this.currentVolume);
        }
    }

    public void setVolumeMultiplier(float multiplier) {
    }

    public void fadeOut(int fadeTicks) {
        if (fadeTicks <= 0) {
            this.stop();
            return;
        }
        this.fadingOut = true;
        // The current volume is spread over fadeTicks, so 0.8 over 40 ticks gives 0.02 per tick;
        // 0.001 is the lowest speed allowed.
        this.fadeSpeed = Math.max(this.currentVolume / fadeTicks, 0.001f);
    }

    public void fadeIn(int fadeTicks, float targetVol) {
        this.fadingOut = false;
        this.targetVolume = clampVolume(targetVol);
        // Zero or negative ticks jump straight to the target; otherwise the gap is covered in
        // fadeTicks steps, with the same 0.001 lowest speed.
        if (fadeTicks <= 0) {
            this.currentVolume = this.targetVolume;
            if (this.currentSound != null) {
                this.currentSound.setVolume(this.currentVolume);
            }
        } else {
            this.fadeSpeed = Math.abs(this.targetVolume - this.currentVolume) / fadeTicks;
            if (this.fadeSpeed < 0.001f) {
                this.fadeSpeed = 0.001f;
            }
        }
    }

    /**
     * Resets all playback flags and removes the sound from the sound manager; the volume fields
     * keep their values.
     */
    public void stop() {
        this.playing = false;
        this.paused = false;
        this.finishedNaturally = false;
        this.mutedByGameVolume = false;
        this.ticksSinceStarted = 0;
        if (this.currentSound != null) {
            this.currentSound.stop();
            Minecraft.m_91087_().m_91106_().m_120399_(this.currentSound);
        }
        this.currentSound = null;
        this.currentTrack = null;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Returns the finished flag and clears it, so each natural end is reported once.
     */
    public boolean consumeFinishedNaturally() {
        boolean result = this.finishedNaturally;
        this.finishedNaturally = false;
        return result;
    }

    public MusicTrack getCurrentTrack() {
        return this.currentTrack;
    }

    private static float clampVolume(float volume) {
        return Math.max(0.0f, Math.min(1.0f, volume));
    }

    @Override
    public void close() {
        this.stop();
    }
}
