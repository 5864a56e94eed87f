package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 3: biome music on entering, after switchCount biome changes, and for a special biome. */
class BiomeMusicTest {

    @Test
    void biomeMusicPlaysSwitchesAfterTheCountAndPlaysTheSpecialBiomeTrack() {
        Path dir = TestGame.dir("biome");
        for (String id : new String[]{"a", "b", "c", "sea"}) TestGame.track(dir, "biome", id, "track_30s");
        TestGame.common(dir, "[biome]\nswitchCount = 2\nspecialTracks = [[\"minecraft:beach\", \"sea\"]]\n");
        GameHost host = GameHost.boot(dir);

        host.tick(5);
        String first = TestGame.current();
        assertNotNull(first);
        assertEquals(1, TestGame.music().size());

        host.setBiome("minecraft:forest");
        host.tick(200);
        assertEquals(first, TestGame.current());
        host.setBiome("minecraft:plains");
        // The new pick comes after the fade-out and the background interval, well before the track would end.
        host.tick(300);
        assertNotNull(TestGame.current());
        assertNotEquals(first, TestGame.current());

        host.setBiome("minecraft:beach");
        host.tick(400);
        assertEquals("biome/sea", TestGame.current());
    }
}
