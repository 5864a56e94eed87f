/*
 * Each category pairs the subfolder name that MusicScanner resolves under its music root with a
 * fixed integer priority.
 */
package com.zaldator.background_music_player.music;

public enum MusicCategory {
    NORMAL_BATTLE("normal_battle", 5),
    SPECIAL_COMBAT("special_combat", 10),
    ITEM("item", 20),
    HOME("home", 3),
    BIOME("biome", 1),
    STRUCTURE("structure", 2);

    public final String folderName;
    public final int priority;

    MusicCategory(String folderName, int priority) {
        this.folderName = folderName;
        this.priority = priority;
    }
}
