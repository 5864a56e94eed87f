/*
 * Boots one host with one track each for the biome, home and battle categories, plus a short item
 * track mapped to diamonds. It then raises the situation one step at a time and waits each time
 * for the higher category to take over. Setting the respawn point nearby brings home music, a
 * zombie targeting the player brings battle music, and picking up a diamond brings the item track.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 14: higher-priority music takes over, after the minimum play time, the fade-out and the interval. */
class PlaybackPriorityTest {

    @Test
    void itemOverBattleOverHomeOverBiome() {
        Path dir = TestGame.dir("priority");
        for (String category : new String[]{"biome", "home", "normal_battle"}) TestGame.track(dir, category, category, "track_30s");
        TestGame.track(dir, "item", "fanfare", "track_3s");
        TestGame.common(dir, "[item_music]\nmappings = [[\"minecraft:diamond\", \"fanfare\"]]\n");
        GameHost host = GameHost.boot(dir);
        host.tick(5);
        assertEquals("biome/biome", TestGame.current());

        host.setRespawn(new BlockPos(4, 64, 4));
        assertTrue(TestGame.waitFor("home/home", 300) > 0);

        GameHost.Monster zombie = host.spawn(new GameHost.Monster("minecraft:zombie"), 3, 64, 3);
        zombie.setTarget(host.player);
        assertTrue(TestGame.waitFor("normal_battle/normal_battle", 300) > 0);

        host.give(new ItemStack(GameHost.item("minecraft:diamond")));
        assertTrue(TestGame.waitFor("item/fanfare", 300) > 0);
        // Only one music sound is playing after the last takeover, so the earlier tracks were
        // stopped and not layered.
        assertEquals(1, TestGame.music().size());
    }
}
