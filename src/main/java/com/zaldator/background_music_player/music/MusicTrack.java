/*
 * Describes one playable track: either a file found on disk (file set, soundEventId null, length
 * -1) or a disc track built through fromDisc (soundEventId set, file null, isFromDisc true). The
 * name is its identity: normalizeMusicId trims it, turns backslashes into slashes and drops a
 * trailing .ogg or .mp3. equals and hashCode use only name plus category. matchesId applies the
 * same normalization to a lookup string and compares it against the name, display name, file name
 * and sound event id.
 */
package com.zaldator.background_music_player.music;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class MusicTrack {
    public final File file;
    public final ResourceLocation soundEventId;
    public final String name;
    public final String displayName;
    public final MusicCategory category;
    public final boolean isFromDisc;
    public final int lengthTicks;

    public MusicTrack(File file, MusicCategory category, boolean isFromDisc) {
        // The id is the file name without extension, e.g. "Theme.ogg" gives "Theme".
        this(file, category, isFromDisc, stripAudioExtension(file.getName()));
    }

    public MusicTrack(File file, MusicCategory category, boolean isFromDisc, String musicId) {
        this.file = file;
        this.soundEventId = null;
        // The name may keep subfolders ("boss/Theme") while displayName is only the file name
        // without extension ("Theme").
        this.name = normalizeMusicId(musicId);
        this.displayName = stripAudioExtension(file.getName());
        this.category = category;
        this.isFromDisc = isFromDisc;
        this.lengthTicks = -1;
    }

    private MusicTrack(ResourceLocation soundEventId, String displayName, MusicCategory category, int lengthTicks) {
        this.file = null;
        this.soundEventId = soundEventId;
        // The name is the resource location's "namespace:path" text.
        this.name = soundEventId.toString();
        this.displayName = displayName;
        this.category = category;
        this.isFromDisc = true;
        this.lengthTicks = lengthTicks;
    }

    public static MusicTrack fromDisc(ResourceLocation soundEventId, String displayName, MusicCategory category, int lengthTicks) {
        return new MusicTrack(soundEventId, displayName, category, lengthTicks);
    }

    public boolean isDiscTrack() {
        // A file-based track built with isFromDisc true still returns false, because it has no
        // sound event id.
        return isFromDisc && soundEventId != null;
    }

    public boolean matchesId(String id) {
        String normalized = normalizeMusicId(id);
        // Comparison is case-sensitive although extension stripping is not; e.g. "boss/Theme.ogg"
        // matches the name "boss/Theme", but "boss/theme" does not.
        return name.equals(normalized)
                || normalizeMusicId(displayName).equals(normalized)
                || (file != null && normalizeMusicId(file.getName()).equals(normalized))
                || (soundEventId != null && soundEventId.toString().equals(normalized));
    }

    public static String idFromRelativePath(Path relativePath) {
        return normalizeMusicId(relativePath.toString().replace('\\', '/'));
    }

    public static String normalizeMusicId(String id) {
        if (id == null) return "";
        // Trimming happens before extension stripping, so " Theme.ogg " still becomes "Theme".
        String normalized = id.trim().replace('\\', '/');
        return stripAudioExtension(normalized);
    }

    private static String stripAudioExtension(String value) {
        String normalized = value == null ? "" : value;
        String lower = normalized.toLowerCase(Locale.ROOT);
        // Only one trailing extension is removed: "Theme.ogg.ogg" becomes "Theme.ogg".
        if (lower.endsWith(".ogg") || lower.endsWith(".mp3")) {
            return normalized.substring(0, normalized.length() - 4);
        }
        return normalized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicTrack that)) return false;
        // Two tracks are equal regardless of file, display name or disc flag.
        return name.equals(that.name) && category == that.category;
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + category.hashCode();
    }
}
