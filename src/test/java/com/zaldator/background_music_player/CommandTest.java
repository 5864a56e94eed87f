/*
 * Drives the command as typed by the player, in one shared game with a meadow, a home and a battle
 * track and no background interval. run issues the command, ticks once so the packet reaches the
 * client, and returns the newest chat message; tests then read the current track. The tests share
 * state, so the one that sets a respawn point undoes it, and the one that blocks music reopens it.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 11: the /background_music_player command, typed as a player. */
class CommandTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("command");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "home", "hearth", "track_30s");
        // The track name contains a space, which checks that the greedy track argument keeps it
        // whole.
        TestGame.track(dir, "normal_battle", "first fight", "track_30s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\n");
        host = GameHost.boot(dir);
        host.tick(3);
    }

    private static String run(String command) {
        host.runCommand(command);
        host.tick();
        List<Component> messages = host.minecraft.messages;
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void theCommandPlaysANamedTrackForItsTargets() {
        assertEquals("Sent the music to 1 player(s)", run("/background_music_player @s play normal_battle first fight"));
        assertEquals("normal_battle/first fight", TestGame.current());
        // A plain player name works as the target as well as a selector.
        run("/background_music_player Dev play biome meadow");
        assertEquals("biome/meadow", TestGame.current());
    }

    @Test
    void eachModeReachesTheClientAsItsOwnCall() {
        run("/background_music_player @a play home");
        assertEquals("home/hearth", TestGame.current());
        Set<String> categories = new HashSet<>();
        // Twelve random plays must span more than one category, so random picks across categories
        // and not within one.
        for (int i = 0; i < 12; i++) {
            run("/background_music_player @p play random");
            categories.add(TestGame.current().split("/")[0]);
        }
        assertTrue(categories.size() > 1, categories.toString());
        // With a respawn point set and 20 ticks passed, context mode resolves to the home track.
        host.setRespawn(new BlockPos(2, 64, 2));
        host.tick(20);
        run("/background_music_player @s play context");
        assertEquals("home/hearth", TestGame.current());
        // Clearing the respawn point and the cached spawn_home key keeps later tests out of home
        // music.
        host.serverPlayer.setRespawnPosition(Level.f_46428_, null);
        host.serverPlayer.getPersistentData().m_128473_("background_music_player:spawn_home");
    }

    @Test
    void stopBlocksPlaybackUntilOpen() {
        assertEquals("Stopped and blocked the music for 1 player(s)", run("/background_music_player @s stop"));
        assertNull(TestGame.current());
        host.setBiome("minecraft:desert");
        host.tick(300);
        assertNull(TestGame.current());
        // While blocked, even an explicit play is ignored; only open lifts the block, after which
        // meadow returns.
        run("/background_music_player @s play biome meadow");
        assertNull(TestGame.current());
        assertEquals("Opened the music for 1 player(s)", run("/background_music_player @s open"));
        assertTrue(TestGame.waitFor("biome/meadow", 300) >= 0);
    }

    @Test
    void badCategoriesUnknownTargetsAndMissingPermissionAreRefused() {
        assertTrue(run("/background_music_player @s play jazz").startsWith("Incorrect argument"));
        assertEquals("No player was found", run("/background_music_player Nobody stop"));
        // At permission level 0 the requires check hides the command, so the reply is unknown
        // command; level 4 is restored for the other tests.
        host.permissionLevel = 0;
        assertTrue(run("/background_music_player @s stop").startsWith("Unknown command"));
        host.permissionLevel = 4;
        assertTrue(TestGame.current() != null);
    }
}
