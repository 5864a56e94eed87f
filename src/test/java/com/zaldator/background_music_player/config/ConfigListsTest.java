/*
 * Feeds the config parsers raw list entries, both well-formed and malformed, and checks which
 * entries survive, in what order and with what values. The mapping, phase and volume parsers all
 * accept a list form; the mapping and volume parsers also accept an "id=value" string form.
 */
package com.zaldator.background_music_player.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules of the mapping and volume lists that every special-track and volume setting goes through. */
class ConfigListsTest {

    @Test
    void mappingsReadBothFormatsInConfigOrderAndSkipMalformedEntries() {
        // The entries in turn are: a list pair, a string with two '=', a one-element list, a
        // string without '=', a non-string, an empty id, a repeated id and a value padded with
        // spaces.
        Map<String, String> parsed = ConfigMusicMappings.parse(List.of(
                List.of("minecraft:zombie", "boss/theme"),
                "minecraft:beach=sea=side",
                List.of("only one"),
                "no separator",
                42,
                "=missing id",
                List.of("minecraft:zombie", "later duplicate"),
                List.of("minecraft:plains", "  field.ogg  ")));

        // Keys come out in first-seen order. The repeated zombie entry neither moves nor replaces
        // the first one, and that is why boss/theme survives.
        assertEquals(List.of("minecraft:zombie", "minecraft:beach", "minecraft:plains"), List.copyOf(parsed.keySet()));
        assertEquals("boss/theme", parsed.get("minecraft:zombie"));
        // The string is split at the first '=' only, so "minecraft:beach=sea=side" gives the id
        // minecraft:beach and the track sea=side.
        assertEquals("sea=side", parsed.get("minecraft:beach"));
        // The padding is trimmed, but parse keeps the extension.
        assertEquals("field.ogg", parsed.get("minecraft:plains"));
    }

    @Test
    void trackNamesAreNormalizedLikeScannedTrackNames() {
        Set<String> names = ConfigMusicMappings.trackNames(List.of(
                List.of("minecraft:plains", "sub\\field.ogg"), "minecraft:beach=Sea.OGG"));

        // Backslashes become slashes and the extension is dropped whatever its case, while the
        // letter case of the name itself is kept ("Sea").
        assertEquals(Set.of("sub/field", "Sea"), names);
    }

    @Test
    void phaseBoundsExcludeTheLowerAndIncludeTheUpperWhateverTheNumberType() {
        // Entries are id, track, lower bound and upper bound. Integer and double bounds both
        // count. An entry without bounds, or with a string bound such as "0", is dropped.
        List<ConfigMusicMappings.PhaseTrack> phases = ConfigMusicMappings.parsePhaseTracks(List.of(
                List.of("minecraft:wither", "high", 0.5, 1),
                List.of("minecraft:wither", "low", 0, 0.5),
                List.of("minecraft:wither", "no bounds"),
                List.of("minecraft:wither", "bad", "0", 1)));

        assertEquals(2, phases.size());
        ConfigMusicMappings.PhaseTrack high = phases.get(0);
        assertEquals("minecraft:wither", high.id);
        assertEquals("high", high.track);
        // Bounds are (lower, upper]. So 0.5 falls in the low phase (0, 0.5] and not the high phase
        // (0.5, 1], and 0.0 falls in neither.
        assertTrue(high.contains(1.0));
        assertFalse(high.contains(0.5));
        assertTrue(phases.get(1).contains(0.5));
        assertFalse(phases.get(1).contains(0.0));
    }

    @Test
    void volumesReadBothFormatsInConfigOrderAndSkipMalformedEntries() {
        // In the list form the volume must be a number, so "0.5" as a string is rejected, while
        // the string form parses "0.25". A non-numeric value ("very") is dropped. The name is kept
        // as written, non-ASCII included.
        Map<String, Double> volumes = ConfigMusicVolumes.parse(List.of(
                List.of("星铁/海滨小城", 0.75),
                "aizo=0.25",
                List.of("wrong", "0.5"),
                "loud=very",
                "no separator",
                List.of("int", 1)));

        assertEquals(List.of("星铁/海滨小城", "aizo", "int"), List.copyOf(volumes.keySet()));
        assertEquals(0.75, volumes.get("星铁/海滨小城"));
        assertEquals(0.25, volumes.get("aizo"));
        // The integer 1 is stored as the double 1.0.
        assertEquals(1.0, volumes.get("int"));
    }
}
