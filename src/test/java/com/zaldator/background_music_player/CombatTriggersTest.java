/*
 * Boots its own game with only a battle track and both attack triggers on, then checks that
 * hitting a pig, and later a bee, each start battle music.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 6 with passiveAttackTrigger and neutralAttackTrigger on: hitting such mobs starts battle music. */
class CombatTriggersTest {

    @Test
    void hittingAPassiveOrANeutralMobStartsBattleMusicWhenTheirTriggersAreOn() {
        Path dir = TestGame.dir("triggers");
        TestGame.track(dir, "normal_battle", "fight", "track_30s");
        TestGame.common(dir, "[normal_battle]\npassiveAttackTrigger = true\nneutralAttackTrigger = true\nstopOnDeath = false\n");
        GameHost host = GameHost.boot(dir);
        host.tick(5);
        host.hurt(host.player, host.spawn(new GameHost.Animal("minecraft:pig"), 2, 64, 2), 1);
        assertTrue(TestGame.waitFor("normal_battle/fight", 300) > 0);

        // After 400 ticks and a wait for silence, shown by waitFor(null), the bee hit must start
        // battle music afresh rather than ride on the pig's.
        host.tick(400);
        assertTrue(TestGame.waitFor(null, 200) >= 0);
        host.hurt(host.player, host.spawn(new GameHost.NeutralAnimal("minecraft:bee"), 2, 64, 3), 1);
        assertTrue(TestGame.waitFor("normal_battle/fight", 300) > 0);
    }
}
