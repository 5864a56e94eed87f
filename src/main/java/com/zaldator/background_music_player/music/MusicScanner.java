/*
 * Builds and holds per-category track lists from .ogg files on disk, plus the weighted random
 * pickers derived from them. scanAll first moves a legacy game-directory folder to the
 * config-directory root if that root does not exist yet. Then, for each category, it makes sure
 * the folder exists and seeds it with bundled defaults (or a placeholder) when it holds no .ogg,
 * and walks it recursively into allTracks. Every change to allTracks, including disc tracks added
 * or removed at runtime, ends in rebuildWeightedLists. That method replaces each category's
 * WeightedMusicList with a fresh one that leaves out tracks reserved by config mappings. Both maps
 * are static shared state with one entry per category, created by the static initializer.
 */
package com.zaldator.background_music_player.music;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class MusicScanner {
    private static final String PLACEHOLDER_FILE_NAME = "aizo.ogg";
    private static final String DEFAULT_MUSIC_ROOT = "assets/background_music_player/default_music";
    /**
     * Has a leading slash so Class.getResourceAsStream resolves it from the classpath root rather
     * than relative to this class's package.
     */
    private static final String LEGACY_PLACEHOLDER_RESOURCE =
            "/" + DEFAULT_MUSIC_ROOT + "/" + PLACEHOLDER_FILE_NAME;
    /**
     * Lists are mutated in place (cleared, appended, filtered) and never replaced, so the
     * read-only views returned by getTracks keep tracking them.
     */
    private static final Map<MusicCategory, List<MusicTrack>> allTracks = new HashMap<>();
    /**
     * Entries are replaced wholesale on every rebuild, so a list fetched earlier through
     * getWeightedList is not updated afterwards.
     */
    private static final Map<MusicCategory, WeightedMusicList> weightedLists = new HashMap<>();

    static {
        // Pre-populates every enum constant so allTracks.get and weightedLists.get never return
        // null for a real category.
        for (MusicCategory cat : MusicCategory.values()) {
            allTracks.put(cat, new ArrayList<>());
            weightedLists.put(cat, new WeightedMusicList());
        }
    }

    public static Path musicRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("background_music_player");
    }

    public static Path legacyMusicRoot() {
        return FMLPaths.GAMEDIR.get().resolve("background_music");
    }

    public static void scanAll() {
        Path bgmDir = musicRoot();
        // Must run before any category folder is created, because the migration only acts while
        // the new root does not exist.
        migrateLegacyMusicFolderIfNeeded(legacyMusicRoot(), bgmDir);

        for (MusicCategory cat : MusicCategory.values()) {
            // Clearing also drops disc tracks that were added through addDiscTrack.
            allTracks.get(cat).clear();

            Path catDir = bgmDir.resolve(cat.folderName);
            File dir = catDir.toFile();
            // Runs before the existence check so a missing folder is created and seeded first,
            // letting the scan below pick up freshly copied defaults on the very first launch.
            ensureMusicDirectory(catDir, cat);
            // Still checked because ensureMusicDirectory only logs an IOException, so the folder
            // may still be absent.
            if (dir.exists() && dir.isDirectory()) {
                scanDirectory(dir, dir, cat, false);
            }
        }

        rebuildWeightedLists();
        BackgroundMusicPlayer.LOGGER.info("Music scan complete. Tracks found:");
        for (MusicCategory cat : MusicCategory.values()) {
            BackgroundMusicPlayer.LOGGER.info("  " + cat.folderName + ": " + allTracks.get(cat).size() + " tracks");
        }
    }

    /**
     * Seeds a folder only when it has no .ogg at all; bundled defaults are tried first, and the
     * placeholder is used only when they yield zero files.
     */
    private static void ensureMusicDirectory(Path dir, MusicCategory category) {
        try {
            // Evaluated before createDirectories so a folder that did not exist counts as empty;
            // an .ogg anywhere below it, even nested, counts as existing music and suppresses
            // seeding.
            boolean hasMusic = Files.isDirectory(dir) && containsOgg(dir);
            Files.createDirectories(dir);
            if (!hasMusic) {
                int copied = copyBundledDefaultMusic(category, dir);
                if (copied == 0) {
                    copyLegacyPlaceholder(dir);
                }
            }
        } catch (IOException e) {
            // An IOException from any step is logged here instead of thrown, so scanAll still goes
            // on to scan this folder and the remaining categories.
            BackgroundMusicPlayer.LOGGER.warn("Failed to prepare music folder: " + dir, e);
        }
    }

    private static boolean containsOgg(Path dir) throws IOException {
        if (Files.notExists(dir)) {
            return false;
        }
        try (Stream<Path> stream = Files.walk(dir)) {
            // The walk also visits the directory itself, which the regular-file check skips.
            return stream.anyMatch(path -> Files.isRegularFile(path) && isOgg(path));
        }
    }

    private static void migrateLegacyMusicFolderIfNeeded(Path legacyRoot, Path newRoot) {
        // Returns early when the new root already exists, so existing music is never merged with
        // legacy files, or when there is no legacy folder.
        if (Files.exists(newRoot) || !Files.isDirectory(legacyRoot)) {
            return;
        }
        try {
            // The parent must exist for Files.move to place the directory there.
            Files.createDirectories(newRoot.getParent());
            try {
                // Files.move cannot relocate a non-empty directory when that requires moving its
                // entries, such as to another file store; that case lands in the copy fallback.
                Files.move(legacyRoot, newRoot);
                BackgroundMusicPlayer.LOGGER.info(
                        "Migrated music folder from " + legacyRoot + " to " + newRoot);
            } catch (IOException moveError) {
                // Move failed — fall back to copy + delete.
                BackgroundMusicPlayer.LOGGER.warn(
                        "Could not move legacy music folder, falling back to copy: " + moveError.getMessage());
                int copied = copyTree(legacyRoot, newRoot);
                if (copied == 0) {
                    BackgroundMusicPlayer.LOGGER.warn(
                            "Legacy music folder was empty, nothing to migrate: " + legacyRoot);
                    // Nothing was copied, so the legacy folder is left untouched.
                    return;
                }
                // Reached only after a non-empty copy completed; any copy error throws out of
                // copyTree and skips this delete.
                deleteTreeQuietly(legacyRoot);
                BackgroundMusicPlayer.LOGGER.info(
                        "Copied legacy music folder " + legacyRoot + " to " + newRoot);
            }
        } catch (IOException e) {
            BackgroundMusicPlayer.LOGGER.warn(
                    "Failed to migrate legacy music folder from " + legacyRoot + " to " + newRoot, e);
        }
    }

    /**
     * Mirrors the whole tree, including empty folders and non-.ogg files, and returns only the
     * count of files copied; same-named targets are overwritten.
     */
    private static int copyTree(Path sourceRoot, Path targetRoot) throws IOException {
        int copied = 0;
        try (Stream<Path> stream = Files.walk(sourceRoot)) {
            Iterator<Path> iterator = stream.iterator();
            while (iterator.hasNext()) {
                Path source = iterator.next();
                Path relative = sourceRoot.relativize(source);
                Path target = resolveRelative(targetRoot, relative);
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                copied++;
            }
        }
        return copied;
    }

    private static void deleteTreeQuietly(Path root) {
        try {
            if (Files.notExists(root)) {
                return;
            }
            try (Stream<Path> stream = Files.walk(root)) {
                // Reverse lexicographic order puts every child path before its parent (e.g. "a/b"
                // before "a"), so each directory is already empty when it is deleted.
                List<Path> paths = stream
                        .sorted(Comparator.reverseOrder())
                        .toList();
                for (Path path : paths) {
                    Files.deleteIfExists(path);
                }
            }
        } catch (IOException e) {
            // Failure is only logged; the migration still counts as done because the new root now
            // exists.
            BackgroundMusicPlayer.LOGGER.warn(
                    "Legacy music folder could not be fully removed after migration (safe to delete manually): " + root,
                    e);
        }
    }

    private static int copyBundledDefaultMusic(MusicCategory category, Path targetDir) throws IOException {
        String resourceRoot = DEFAULT_MUSIC_ROOT + "/" + category.folderName;
        // Lookup order: the mod file via the Forge mod list, then the class loader URL as a file:
        // or jar: location, then development resource folders.
        Path modResourceRoot = findModResource(resourceRoot);
        if (modResourceRoot != null && Files.exists(modResourceRoot)) {
            return copyDefaultTree(modResourceRoot, targetDir);
        }

        URL rootUrl = MusicScanner.class.getClassLoader().getResource(resourceRoot);
        if (rootUrl == null) {
            return copyFromDevelopmentResourceFolders(resourceRoot, targetDir);
        }

        try {
            URI uri = rootUrl.toURI();
            // An unpacked resource folder can be walked directly.
            if ("file".equals(uri.getScheme())) {
                return copyDefaultTree(Paths.get(uri), targetDir);
            }
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                boolean closeFs = false;
                try {
                    // Opening a zip file system on a jar URI throws
                    // FileSystemAlreadyExistsException when one is already open; in that case the
                    // existing one is reused.
                    fs = FileSystems.newFileSystem(uri, Map.of());
                    closeFs = true;
                } catch (FileSystemAlreadyExistsException ignored) {
                    fs = FileSystems.getFileSystem(uri);
                }
                try {
                    return copyDefaultTree(fs.getPath("/" + resourceRoot), targetDir);
                } finally {
                    // Only a file system this method opened is closed, leaving one opened
                    // elsewhere usable.
                    if (closeFs) {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {
            BackgroundMusicPlayer.LOGGER.warn(
                    "Failed to copy bundled default music for " + category.folderName, e);
        }
        // Reached after a logged exception or a URL scheme other than file or jar, which falls
        // through without a log.
        return copyFromDevelopmentResourceFolders(resourceRoot, targetDir);
    }

    /**
     * Returns null when the mod is not listed, when the path does not exist or on any
     * RuntimeException, so the caller moves on to the class loader lookup.
     */
    private static Path findModResource(String resourceRoot) {
        try {
            IModFileInfo modFile = ModList.get().getModFileById("background_music_player");
            if (modFile == null) {
                return null;
            }
            // findResource takes the path as separate segments, hence the split on "/".
            Path path = modFile.getFile().findResource(resourceRoot.split("/"));
            return Files.exists(path) ? path : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static int copyFromDevelopmentResourceFolders(String resourceRoot, Path targetDir) throws IOException {
        Path gameDir = FMLPaths.GAMEDIR.get();
        // Source-checkout locations: the source folder before the build output, resolved first
        // against the game directory's parent and then against the process working directory.
        List<Path> candidates = List.of(
                gameDir.resolve("../src/main/resources").normalize().resolve(resourceRoot),
                gameDir.resolve("../build/resources/main").normalize().resolve(resourceRoot),
                Paths.get("src/main/resources").toAbsolutePath().normalize().resolve(resourceRoot),
                Paths.get("build/resources/main").toAbsolutePath().normalize().resolve(resourceRoot)
        );
        for (Path candidate : candidates) {
            // The first existing candidate wins even if it holds no .ogg, in which case 0 is
            // returned without trying the rest.
            if (Files.exists(candidate)) {
                return copyDefaultTree(candidate, targetDir);
            }
        }
        return 0;
    }

    /**
     * Copies only regular .ogg files, keeping their subfolder layout, and overwrites same-named
     * targets; a missing source yields 0.
     */
    private static int copyDefaultTree(Path sourceRoot, Path targetDir) throws IOException {
        if (Files.notExists(sourceRoot)) {
            return 0;
        }
        int copied = 0;
        try (Stream<Path> stream = Files.walk(sourceRoot)) {
            Iterator<Path> iterator = stream.iterator();
            while (iterator.hasNext()) {
                Path source = iterator.next();
                if (!Files.isRegularFile(source) || !isOgg(source)) {
                    continue;
                }
                Path relative = sourceRoot.relativize(source);
                Path target = resolveRelative(targetDir, relative);
                // Directories are skipped in this walk, so nested target folders are created on
                // demand.
                Files.createDirectories(target.getParent());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                copied++;
            }
        }
        if (copied > 0) {
            BackgroundMusicPlayer.LOGGER.info(
                    "Copied " + copied + " bundled default music file(s) to " + targetDir);
        }
        return copied;
    }

    /**
     * Rebuilds the path name by name because relative may belong to another file system (a jar),
     * and Path.resolve with a Path from a different provider throws; e.g. jar "boss/theme.ogg"
     * becomes root.resolve("boss").resolve("theme.ogg").
     */
    private static Path resolveRelative(Path root, Path relative) {
        Path result = root;
        for (Path part : relative) {
            result = result.resolve(part.toString());
        }
        return result;
    }

    private static void copyLegacyPlaceholder(Path dir) throws IOException {
        Path placeholder = dir.resolve(PLACEHOLDER_FILE_NAME);
        // An existing placeholder is kept as is; a missing bundled resource only logs a warning.
        if (Files.exists(placeholder)) {
            return;
        }
        try (InputStream stream = MusicScanner.class.getResourceAsStream(LEGACY_PLACEHOLDER_RESOURCE)) {
            if (stream != null) {
                Files.copy(stream, placeholder, StandardCopyOption.REPLACE_EXISTING);
                BackgroundMusicPlayer.LOGGER.info("Created placeholder music file: " + placeholder);
            } else {
                BackgroundMusicPlayer.LOGGER.warn(
                        "Missing bundled placeholder music resource: " + LEGACY_PLACEHOLDER_RESOURCE);
            }
        }
    }

    // 配下のoggを再帰的に探す。IDはrootDirからの相対パスにする。
    private static void scanDirectory(File rootDir, File dir, MusicCategory category, boolean isFromDisc) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error; both are treated as
        // empty.
        if (files == null) return;

        // listFiles gives no ordering guarantee, so track order in allTracks follows whatever the
        // file system returns.
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(rootDir, file, category, isFromDisc);
            } else if (isOgg(file.toPath())) {
                Path relative = rootDir.toPath().relativize(file.toPath());
                // For a category root normal_battle and the file normal_battle/boss/Theme.OGG, the
                // relative path "boss/Theme.OGG" becomes the id "boss/Theme".
                MusicTrack track = new MusicTrack(file, category, isFromDisc, MusicTrack.idFromRelativePath(relative));
                allTracks.get(category).add(track);
            }
        }
    }

    private static boolean isOgg(Path path) {
        // Extension check is case-insensitive, so ".OGG" counts too.
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg");
    }

    public static List<MusicTrack> getTracks(MusicCategory category) {
        // The unmodifiable view reflects later scans and disc changes; a category with no entry
        // yields an empty list.
        return Collections.unmodifiableList(allTracks.getOrDefault(category, Collections.emptyList()));
    }

    public static WeightedMusicList getWeightedList(MusicCategory category) {
        return weightedLists.get(category);
    }

    public static void addDiscTrack(MusicTrack track) {
        // No duplicate check here; a repeated add appends again, but WeightedMusicList.add ignores
        // a second entry with the same name.
        allTracks.get(track.category).add(track);
        rebuildWeightedLists();
    }

    public static void removeDiscTrack(MusicTrack track) {
        // Removes only disc tracks with that name in the track's category; file tracks with the
        // same name stay.
        allTracks.get(track.category).removeIf(t -> t.isFromDisc && t.name.equals(track.name));
        rebuildWeightedLists();
    }

    /**
     * Each list is newly created, so every rebuild also resets all pick weights and the
     * last-picked memory.
     */
    private static void rebuildWeightedLists() {
        for (MusicCategory cat : MusicCategory.values()) {
            WeightedMusicList list = new WeightedMusicList();
            Set<String> reservedTrackNames = getReservedTrackNames(cat);
            for (MusicTrack track : allTracks.get(cat)) {
                // Reserved tracks stay in allTracks and getTracks but are kept out of the random
                // pool.
                if (reservedTrackNames.contains(track.name)) {
                    continue;
                }
                list.add(track);
            }
            weightedLists.put(cat, list);
        }
    }

    private static Set<String> getReservedTrackNames(MusicCategory category) {
        // The switch expression has no default, so a new category constant fails to compile until
        // it gets a case here.
        return switch (category) {
            case NORMAL_BATTLE -> ConfigMusicMappings.trackNames(BmpConfig.COMMON.normalBattleSpecialTracks.get());
            case SPECIAL_COMBAT -> ConfigMusicMappings.trackNames(BmpConfig.COMMON.specialCombatSpecialTracks.get());
            case BIOME -> ConfigMusicMappings.trackNames(BmpConfig.COMMON.biomeSpecialTracks.get());
            case STRUCTURE -> ConfigMusicMappings.trackNames(BmpConfig.COMMON.structureSpecialTracks.get());
            case ITEM, HOME -> Collections.emptySet();
        };
    }

    public static void rescan() {
        scanAll();
    }
}
