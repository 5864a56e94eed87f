/*
 * Boots a host with the Iron's Spellbooks mod id present, biome, battle and boss tracks, and no
 * interval between tracks, then runs one sequence. First, a summon whose summoner is the player
 * fights a zombie, which must start battle music as if the player were fighting. Next,
 * BarrierSpell trial music is played through its TrialMusicManager: the mod stays silent while it
 * plays and resumes biome music once it stops. Finally, with boss override turned on in the
 * config, a wither brings boss music and trial music is no longer active.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.client.sound.TrialMusicManager;
import com.zaldator.background_music_player.client.TrialMusicCompat;
import com.zaldator.background_music_player.config.BmpConfig;

import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.nio.file.Path;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 16: Iron's Spellbooks summons fight on their owner's side; BarrierSpell trial music is yielded to or stopped. */
class PeerModsTest {
    private static GameHost host;

    /** A spell-summoned mob, as Iron's Spellbooks makes them. */
    static class Summon extends Mob implements IMagicSummon {
        Summon() {
            // Uses the summoned zombie entity type and the client's level.
            super(GameHost.entityType("irons_spellbooks:summoned_zombie"), GameHost.get().minecraft.f_91073_);
        }

        @Override
        public Entity getSummoner() {
            return GameHost.get().player;
        }
    }

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("peers");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "normal_battle", "fight", "track_30s");
        TestGame.track(dir, "special_combat", "boss", "track_30s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\n");
        host = GameHost.boot(dir, "irons_spellbooks");
        host.tick(5);
    }

    @Test
    void aSummonsFightCountsAsItsOwnersAndTrialMusicIsYieldedToOrStopped() {
        Summon summon = host.spawn(new Summon(), 2, 64, 2);
        // The summon deals 1 damage to a zombie placed 18 blocks away on each axis.
        host.hurt(summon, host.spawn(new GameHost.Monster("minecraft:zombie"), 20, 64, 20), 1);
        assertTrue(TestGame.waitFor("normal_battle/fight", 300) > 0);

        TrialMusicManager.play(GameHost.sound("barrier_spell:trial").m_11660_());
        host.tick();
        assertNull(TestGame.current());
        // Still silent 300 ticks later, so the mod yields for as long as trial music plays and not
        // for a fixed time.
        host.tick(300);
        assertNull(TestGame.current());
        TrialMusicManager.stopNow();
        assertTrue(TestGame.waitFor("biome/meadow", 300) > 0);

        // With the override on, boss music is allowed to take over from trial music.
        BmpConfig.COMMON.specialCombatOverrideEnemyMusic.set(true);
        TrialMusicManager.play(GameHost.sound("barrier_spell:trial").m_11660_());
        host.tick();
        host.spawn(new GameHost.Monster("minecraft:wither"), 4, 64, 0.5);
        assertTrue(TestGame.waitFor("special_combat/boss", 300) > 0);
        // The override stops the trial music instead of waiting for it to end.
        assertEquals(false, TrialMusicCompat.isActive());
    }
}
