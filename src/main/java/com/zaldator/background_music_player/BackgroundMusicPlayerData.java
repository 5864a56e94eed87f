/*
 * Holds string keys for stored values, such as difficulty flags, a display toggle, two tick timers
 * and a kill count, each prefixed with the mod id and a colon; the class has only constants.
 */
package com.zaldator.background_music_player;

public class BackgroundMusicPlayerData {
    public static final String ELITE_DIFFICULTY_KEY = "background_music_player:elite_difficulty";
    public static final String ALL_DIFFICULTY_KEY = "background_music_player:all_difficulty";
    public static final String DISPLAY_ENABLED_KEY = "background_music_player:display_enabled";
    public static final String TIME_ALL_TICKS = "background_music_player:time_all_ticks";
    public static final String TIME_ELITE_TICKS = "background_music_player:time_elite_ticks";
    public static final String KILL_COUNT_KEY = "background_music_player:kill_count";
}
