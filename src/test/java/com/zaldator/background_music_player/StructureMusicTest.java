/*
 * Boots one game shared by every test, with a meadow biome track, two structure tracks and a
 * config that maps the stronghold to the keep track and blacklists the ancient city. Each test
 * moves the player to its own distant spot and places structures there, so the tests can share the
 * host in any order. Progress is checked with TestGame.waitFor, which ticks until the named track
 * is current and returns the ticks taken, or -1.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 4: structure music from the server's structure sync, special tracks, the blacklist and leaving. */
class StructureMusicTest {
    /**
     * Mutated by every test, which is why each test works around its own coordinates (100, 300 to
     * 330, 500, 700).
     */
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("structure");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "structure", "ruins", "track_30s");
        TestGame.track(dir, "structure", "keep", "track_30s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\nswitchCooldown = 0\n"
                + "[structure]\nspecialTracks = [[\"minecraft:stronghold\", \"keep\"]]\nblacklist = [\"minecraft:ancient_city\"]\n");
        host = GameHost.boot(dir);
        host.tick(5);
    }

    /**
     * Each box is 17 blocks wide and spans y 50 to 80. For example, around(100, 100) covers x and
     * z 92 to 108, so the player at z 100.5 is inside and the player at z 140.5 is outside.
     */
    private static BoundingBox around(int x, int z) {
        return new BoundingBox(x - 8, 50, z - 8, x + 8, 80, z + 8);
    }

    @Test
    void structureMusicPlaysInsideAndFadesAfterLeaving() {
        host.moveTo(100.5, 64, 100.5);
        host.placeStructure("minecraft:village", around(100, 100));
        // Using >= 0 accepts a track that is already playing. The > 0 checks below require the
        // track to change after the call.
        assertTrue(TestGame.waitFor("structure/ruins", 200) >= 0);
        host.moveTo(100.5, 64, 140.5);
        assertTrue(TestGame.waitFor("biome/meadow", 300) > 0);
    }

    @Test
    void movingIntoAnotherStructureSwitchesToItsSpecialTrackAndTheBlacklistSilences() {
        host.moveTo(300.5, 64, 300.5);
        // The box for 300 covers x 292 to 308 and the box for 330 covers 322 to 338, so the player
        // leaves the first village before entering the second spot.
        host.placeStructure("minecraft:village", around(300, 300));
        assertTrue(TestGame.waitFor("structure/ruins", 300) >= 0);
        // A plain and a special structure at the same place: the special one is chosen.
        host.placeStructure("minecraft:village", around(330, 300));
        host.placeStructure("minecraft:stronghold", around(330, 300));
        host.moveTo(330.5, 64, 300.5);
        assertTrue(TestGame.waitFor("structure/keep", 300) > 0);

        host.moveTo(500.5, 64, 500.5);
        // The player stands inside a blacklisted structure. The biome track must take over, and
        // the check after 100 more ticks shows that it stays.
        host.placeStructure("minecraft:ancient_city", around(500, 500));
        assertTrue(TestGame.waitFor("biome/meadow", 300) > 0);
        host.tick(100);
        assertEquals("biome/meadow", TestGame.current());
    }

    @Test
    void aFreshServerSyncOutweighsWhatTheClientFindsInItsChunk() {
        host.moveTo(700.5, 64, 700.5);
        assertTrue(TestGame.waitFor("biome/meadow", 300) >= 0);
        // Only the client's copy of the world keeps this structure; the server reports none.
        StructureStart start = host.placeStructure("minecraft:village", around(700, 700));
        // After this the server side reports no structure here, while the client's copy still
        // holds the start.
        host.serverPlayer.m_9236_().getStructureStarts().remove(start);
        host.tick(200);
        // Passes only if the server's empty report wins over the client's chunk for all 200 ticks.
        assertEquals("biome/meadow", TestGame.current());
    }
}
