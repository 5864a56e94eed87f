package com.zaldator.background_music_player.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the trackVolumeOverrides lists of BmpConfig: ["id", 0.75] lists or "id=0.75" strings.
 * Malformed entries are skipped, and the first entry for an id wins.
 */
public final class ConfigMusicVolumes {

    private ConfigMusicVolumes() {
    }

    /**
     * Music id to volume, in config order.
     */
    public static Map<String, Double> parse(List<?> entries) {
        Map<String, Double> result = new LinkedHashMap<>();
        for (Object entry : entries) {
            String id = null;
            Double volume = null;
            if (entry instanceof List<?> pair && pair.size() == 2 && pair.get(1) instanceof Number number) {
                id = pair.get(0) instanceof String s ? s.trim() : null;
                volume = number.doubleValue();
            } else if (entry instanceof String line && line.lastIndexOf('=') >= 0) {
                id = line.substring(0, line.lastIndexOf('=')).trim();
                try {
                    volume = Double.parseDouble(line.substring(line.lastIndexOf('=') + 1).trim());
                } catch (NumberFormatException e) {
                    volume = null;
                }
            }
            if (id != null && !id.isEmpty() && volume != null && Double.isFinite(volume)) {
                result.putIfAbsent(id, volume);
            }
        }
        return result;
    }
}
