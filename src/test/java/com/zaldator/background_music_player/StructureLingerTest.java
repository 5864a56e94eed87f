package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 4 with structure.switchOnLeave off: the structure's track keeps playing after the player leaves, until it ends. */
class StructureLingerTest {

    @Test
    void structureMusicLingersAfterLeavingUntilItsTrackEndsWhenSwitchOnLeaveIsOff() {
        Path dir = TestGame.dir("linger");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "structure", "ruins", "track_30s");
        TestGame.common(dir, "[structure]\nswitchOnLeave = false\n");
        GameHost host = GameHost.boot(dir);
        host.placeStructure("minecraft:village", new BoundingBox(-8, 50, -8, 8, 80, 8));
        assertTrue(TestGame.waitFor("structure/ruins", 300) >= 0);

        host.moveTo(0.5, 64, 60.5);
        host.tick(300);
        assertEquals("structure/ruins", TestGame.current());
        // Once the lingering track ends, the biome plays, not another structure track.
        assertTrue(TestGame.waitFor("biome/meadow", 400) > 0);
    }
}
