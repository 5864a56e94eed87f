/*
 * Builds a game directory with files in the legacy background_music folder and a common config
 * that marks one biome track as special. It then boots the host once and checks the folder layout
 * and what MusicScanner reports. The checks cover moving the legacy folder under config, creating
 * a folder for each category, placing the placeholder track only in empty categories, naming
 * tracks, and keeping special tracks out of the weighted pool.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicScanner;
import com.zaldator.background_music_player.music.MusicTrack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 2: the music folders, the placeholder, track ids, the legacy folder and special tracks. */
class MusicLibraryTest {

    @Test
    void scanMigratesTheLegacyFolderFillsEmptyCategoriesAndKeepsSpecialTracksOutOfThePool() {
        Path gameDir = TestGame.dir("library");
        Path legacy = gameDir.resolve("background_music");
        // A non-music file that must be carried across in the move.
        TestGame.write(gameDir, "background_music/biome/readme.txt", "old folder");
        TestGame.sample("track_3s", legacy.resolve("biome/meadow.ogg"));
        TestGame.sample("track_3s", legacy.resolve("biome/sea shore.ogg"));
        // An upper-case extension inside a subfolder: the track name keeps the relative path and
        // drops the extension, which gives Ruins/Hall.
        TestGame.sample("track_3s", legacy.resolve("structure/Ruins/Hall.OGG"));
        TestGame.common(gameDir, "[biome]\nspecialTracks = [[\"minecraft:beach\", \"sea shore\"]]\n");

        GameHost.boot(gameDir);

        Path root = gameDir.resolve("config/background_music_player");
        assertFalse(Files.exists(legacy));
        assertTrue(Files.exists(root.resolve("biome/readme.txt")));
        for (MusicCategory category : MusicCategory.values()) {
            assertTrue(Files.isDirectory(root.resolve(category.folderName)), category.folderName);
        }
        // Home received no tracks, so it gets the placeholder file; biome had tracks and must not
        // get one.
        assertTrue(Files.exists(root.resolve("home/aizo.ogg")));
        assertFalse(Files.exists(root.resolve("biome/aizo.ogg")));
        assertEquals(List.of("Ruins/Hall"), names(MusicScanner.getTracks(MusicCategory.STRUCTURE)));
        // The names are sorted because the scan order is not fixed, and the special track sea
        // shore is still listed among the category's tracks.
        assertEquals(List.of("meadow", "sea shore"), names(MusicScanner.getTracks(MusicCategory.BIOME)).stream().sorted().toList());
        // The weighted pool leaves out sea shore, which is tied to the beach only.
        assertEquals(List.of("meadow"), names(MusicScanner.getWeightedList(MusicCategory.BIOME).getAllTracks()));
    }

    private static List<String> names(List<MusicTrack> tracks) {
        return tracks.stream().map(t -> t.name).toList();
    }
}
