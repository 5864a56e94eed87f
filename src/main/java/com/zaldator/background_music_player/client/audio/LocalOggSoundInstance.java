/*
 * A sound instance that plays an OGG file from disk instead of an entry from the game's resources.
 * The constructor builds a resource location from the track and a single FILE-type Sound, which
 * both resolve overrides return, so the sound manager needs no sound definition for it. getStream
 * then opens the file itself on a background executor. setVolume changes the volume, and the flag
 * set by stop is what the sound manager reads through the tickable interface to end the sound.
 */
package com.zaldator.background_music_player.client.audio;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.music.MusicTrack;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.LoopingAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;

public class LocalOggSoundInstance extends SimpleSoundInstance implements TickableSoundInstance {
    private final MusicTrack track;
    private final boolean streamLooping;
    private final Sound localSound;
    private boolean stopped;

    public LocalOggSoundInstance(MusicTrack track, boolean looping, float volume) {
        // The instance itself is not looping, has no attenuation and sits at the origin relative
        // to the listener, so it plays at the same level wherever the player is; any repetition
        // comes from the stream chosen in openStream.
        super(
                new ResourceLocation("background_music_player", "local_ogg/" + pathFor(track)),
                SoundSource.MUSIC,
                clampVolume(volume),
                1.0f,
                SoundInstance.m_235150_(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true
        );
        this.track = track;
        this.streamLooping = looping;
        // The Sound reuses the instance's location as its name. It is stored in the inherited
        // sound field here and again in resolve, so that field holds this Sound whichever the
        // sound manager reads first.
        this.localSound = new Sound(this.m_7904_().toString(), ConstantFloat.m_146458_(1.0f), ConstantFloat.m_146458_(1.0f), 1, Sound.Type.FILE, true, false, 16);
        this.f_119570_ = this.localSound;
    }

    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        WeighedSoundEvents events = new WeighedSoundEvents(this.m_7904_(), null);
        events.m_120451_(this.localSound);
        this.f_119570_ = this.localSound;
        return events;
    }

    public Sound m_5891_() {
        return this.localSound;
    }

    /**
     * The looping argument is ignored, and the looping choice given to the constructor decides the
     * stream type. An IOException is wrapped in CompletionException so the future completes
     * exceptionally; whenComplete logs the failure and returns a future that still fails the same
     * way.
     */
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        CompletableFuture<AudioStream> future = CompletableFuture.supplyAsync(() -> {
            try {
                AudioStream stream = this.openStream();
                BackgroundMusicPlayer.LOGGER.info("Opened OGG background music stream: {} ({})", this.track.name, this.track.file.getAbsolutePath());
                return stream;
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, Util.m_183991_());
        return future.whenComplete((stream, throwable) -> {
            if (throwable != null) {
                BackgroundMusicPlayer.LOGGER.error("Failed to open OGG background music stream: {} ({})", this.track.name, this.track.file.getAbsolutePath(), throwable);
            }
        });
    }

    private AudioStream openStream() throws IOException {
        // If building the stream throws, the file is closed before the exception is rethrown; on
        // success the returned stream owns the input.
        InputStream input = new FileInputStream(this.track.file);
        try {
            return this.streamLooping ? new LoopingAudioStream(OggAudioStream::new, input) : new OggAudioStream(input);
        } catch (IOException | RuntimeException e) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    public void setVolume(float volume) {
        this.f_119573_ = clampVolume(volume);
    }

    public boolean m_7784_() {
        return true;
    }

    public boolean m_7801_() {
        return this.stopped;
    }

    public void m_7788_() {
    }

    public void stop() {
        this.stopped = true;
    }

    private static float clampVolume(float volume) {
        return Math.max(0.0f, Math.min(1.0f, volume));
    }

    private static String pathFor(MusicTrack track) {
        // The path is the category folder, the hex hash of the raw name and the sanitized name,
        // cut to 180 characters. The hash keeps names that sanitize to the same text, such as "A
        // B" and "a_b", apart unless their hashes collide.
        String id = track.category.folderName + "/" + Integer.toHexString(track.name.hashCode()) + "/" + sanitizePath(track.name);
        return id.length() > 180 ? id.substring(0, 180) : id;
    }

    private static String sanitizePath(String value) {
        // Example: "Café Theme" is decomposed and lowercased to "cafe", a combining accent and "
        // theme"; each character outside a-z, 0-9, _, - and / then becomes _, giving
        // "cafe__theme".
        String normalized = Normalizer.normalize(value == null ? "track" : value, Normalizer.Form.NFKD)
                .toLowerCase(Locale.ROOT)
                .replace('\\', '/');
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '/') {
                builder.append(c);
            } else {
                builder.append('_');
            }
        }
        // Leading and trailing slashes are trimmed and doubled ones collapsed, so the path has no
        // empty segments; an empty result becomes "track".
        String path = trimSlashes(builder.toString());
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        return path.isEmpty() ? "track" : path;
    }

    private static String trimSlashes(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '/') {
            ++start;
        }
        while (end > start && value.charAt(end - 1) == '/') {
            --end;
        }
        return value.substring(start, end);
    }
}
