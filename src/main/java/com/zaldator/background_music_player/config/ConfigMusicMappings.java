package com.zaldator.background_music_player.config;

import com.zaldator.background_music_player.music.MusicTrack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the id-to-music lists of BmpConfig. Each entry is either a ["id", "music"] list or an
 * "id=music" string split at the first '='; malformed entries are skipped, and the first entry for
 * an id wins.
 */
public final class ConfigMusicMappings {

    private ConfigMusicMappings() {
    }

    /**
     * Id to music id, in config order.
     */
    public static Map<String, String> parse(List<?> entries) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Object entry : entries) {
            String id = null;
            String music = null;
            if (entry instanceof List<?> pair && pair.size() == 2) {
                id = text(pair.get(0));
                music = text(pair.get(1));
            } else if (entry instanceof String line && line.indexOf('=') >= 0) {
                id = text(line.substring(0, line.indexOf('=')));
                music = text(line.substring(line.indexOf('=') + 1));
            }
            if (id != null && music != null) {
                result.putIfAbsent(id, music);
            }
        }
        return result;
    }

    /**
     * The music ids named by the list, normalized so they compare with MusicTrack.name.
     */
    public static Set<String> trackNames(List<?> entries) {
        Set<String> names = new LinkedHashSet<>();
        for (String music : parse(entries).values()) {
            names.add(MusicTrack.normalizeMusicId(music));
        }
        return names;
    }

    /**
     * Phase entries [id, music, lower, upper], in config order; the bounds may be any number type.
     */
    public static List<PhaseTrack> parsePhaseTracks(List<?> entries) {
        List<PhaseTrack> result = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof List<?> phase && phase.size() == 4
                    && text(phase.get(0)) != null && text(phase.get(1)) != null
                    && phase.get(2) instanceof Number lower && phase.get(3) instanceof Number upper) {
                result.add(new PhaseTrack(text(phase.get(0)), text(phase.get(1)),
                        lower.doubleValue(), upper.doubleValue()));
            }
        }
        return result;
    }

    private static String text(Object value) {
        return value instanceof String s && !s.isBlank() ? s.trim() : null;
    }

    /**
     * A track for one entity id while its health fraction is above lower and at most upper.
     */
    public static final class PhaseTrack {
        public final String id;
        public final String track;
        private final double lower;
        private final double upper;

        public PhaseTrack(String id, String track, double lower, double upper) {
            this.id = id;
            this.track = track;
            this.lower = lower;
            this.upper = upper;
        }

        public boolean contains(double fraction) {
            return fraction > lower && fraction <= upper;
        }
    }
}
