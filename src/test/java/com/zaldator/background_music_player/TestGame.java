package com.zaldator.background_music_player;

import com.zaldator.background_music_player.client.BgmPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import standin.GameHost;

/** Game directories for the tests: config files, OGG tracks, and what the client is playing. */
public final class TestGame {
    private TestGame() {
    }

    /** A fresh, empty game directory under target/. */
    public static Path dir(String name) {
        Path dir = Path.of("target", "test-games", name).toAbsolutePath();
        try {
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** Writes a file under the game directory, creating its folders. */
    public static Path write(Path gameDir, String file, String content) {
        Path path = gameDir.resolve(file);
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /** The common config: the loader keeps these values and fills in the rest with defaults. */
    public static void common(Path gameDir, String toml) {
        write(gameDir, "config/background_music_player-common.toml", toml);
    }

    public static void client(Path gameDir, String toml) {
        write(gameDir, "config/background_music_player-client.toml", toml);
    }

    /** Copies a test OGG (track_3s or track_30s) to music/&lt;category&gt;/&lt;id&gt;.ogg. */
    public static void track(Path gameDir, String category, String id, String sample) {
        sample(sample, gameDir.resolve("config/background_music_player/" + category + "/" + id + ".ogg"));
    }

    public static void sample(String sample, Path target) {
        try {
            Files.createDirectories(target.getParent());
            Files.copy(Path.of("src/test/resources/ogg", sample + ".ogg"), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The sounds the client's sound manager is playing on the music source. */
    public static List<SoundInstance> music() {
        return GameHost.get().playing().keySet().stream().filter(s -> s.m_8070_() == SoundSource.MUSIC).toList();
    }

    public static float volume(SoundInstance sound) {
        return GameHost.get().playing().get(sound);
    }

    /** Ticks until the mod plays the track ("category/name", or null for nothing); the ticks it took, or -1. */
    public static int waitFor(String track, int maxTicks) {
        return until(current -> Objects.equals(track, current), maxTicks);
    }

    /** Ticks until the mod plays any track of the category; the ticks it took, or -1. */
    public static int waitForCategory(String category, int maxTicks) {
        return until(current -> current != null && current.startsWith(category + "/"), maxTicks);
    }

    private static int until(Predicate<String> playing, int maxTicks) {
        for (int ticks = 0; ticks <= maxTicks; ticks++) {
            if (playing.test(current())) return ticks;
            GameHost.get().tick();
        }
        return -1;
    }

    /** Removes every other entity from the client level, logs in again and waits for the track to play. */
    public static void freshLogin(String track) {
        GameHost host = GameHost.get();
        for (Entity entity : host.minecraft.f_91073_.getAllEntities()) {
            if (entity != host.player) entity.discard();
        }
        host.relogin();
        if (waitFor(track, 400) < 0) throw new AssertionError(track + " did not play after logging in");
    }

    /** The track the mod says it plays, "category/name", or null. */
    public static String current() {
        BgmPlayer player = BgmPlayer.instance();
        return player.getCurrentTrack() == null ? null : player.getCurrentCategory().folderName + "/" + player.getCurrentTrack().name;
    }
}
