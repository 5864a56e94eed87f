/*
 * Tests normal battle music in one shared game, booted once with a biome track, a generic battle
 * track and a skeleton-specific one. The interval, minimum play and fade durations are zero, so
 * changes show quickly. Each test starts from a fresh login on the meadow track and spawns mobs
 * through monster. It then polls with waitFor or waitForCategory, which give -1 when the track
 * never appears in the allowed ticks.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 6: normal battle music from aggro, hits and nearby enemies, special tracks, its end and its filters. */
class CombatMusicTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("combat");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "normal_battle", "fight", "track_30s");
        TestGame.track(dir, "normal_battle", "bones", "track_30s");
        // The creeper is excluded by id and the skeleton maps to bones, so any other normal-battle
        // trigger falls back to fight.
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\n[biome]\nminPlayDuration = 0\nfadeOutDuration = 0\n"
                + "[normal_battle]\nspecialTracks = [[\"minecraft:skeleton\", \"bones\"]]\nexcludedIds = [\"minecraft:creeper\"]\n");
        host = GameHost.boot(dir);
    }

    @BeforeEach
    void fresh() {
        // A fresh login on the meadow track keeps battle state from an earlier test from leaking
        // in.
        TestGame.freshLogin("biome/meadow");
    }

    /**
     * Spawns a monster of the given type at x along the row y 64, z 0.5, so tests control distance
     * by x alone.
     */
    private static GameHost.Monster monster(String type, double x) {
        return host.spawn(new GameHost.Monster(type), x, 64, 0.5);
    }

    @Test
    void aTargetingMobStartsBattleMusicThatEndsWhenItDies() {
        GameHost.Monster zombie = monster("minecraft:zombie", 4);
        zombie.setTarget(host.player);
        // After the zombie dies, battle music must end within 150 ticks rather than run out the
        // 30-second track, which is 600 ticks.
        assertTrue(TestGame.waitFor("normal_battle/fight", 10) >= 0);
        host.tick(100);
        host.kill(zombie);
        int end = TestGame.waitFor("biome/meadow", 400);
        assertTrue(end > 0 && end < 150, "ended after " + end);
    }

    @Test
    void aHitFromAfarEndsAfterTheTimeoutAndPlaysTheEntitysSpecialTrack() {
        GameHost.Monster skeleton = monster("minecraft:skeleton", 20);
        // The skeleton at x 20 hits from afar, yet battle still starts and picks bones from
        // specialTracks.
        host.hurt(skeleton, host.player, 2);
        assertTrue(TestGame.waitFor("normal_battle/bones", 10) >= 0);
        // Bones still plays 190 ticks after the hit, then gives way to meadow within a further 150
        // ticks, so the hit timeout ends inside that window.
        host.tick(190);
        assertEquals("normal_battle/bones", TestGame.current());
        assertTrue(TestGame.waitFor("biome/meadow", 150) > 0);
    }

    @Test
    void fiveEnemiesNearbyStartBattleMusicButFourDoNot() {
        // Four zombies at x 2 to 5 do not start battle music, and a fifth at x 6 does, so the
        // nearby-enemy threshold here is five.
        for (int i = 0; i < 4; i++) monster("minecraft:zombie", 2 + i);
        assertEquals(-1, TestGame.waitForCategory("normal_battle", 100));
        monster("minecraft:zombie", 6);
        assertTrue(TestGame.waitForCategory("normal_battle", 10) >= 0);
    }

    @Test
    void dummiesExcludedIdsPassiveAndNeutralMobsAndOthersSummonsDoNotStartIt() {
        // A second player whose m_5661_ override has an empty body, so calls to it with a message
        // do nothing.
        Player other = new Player(host.minecraft.f_91073_, new GameProfile(UUID.randomUUID(), "Other")) {
            @Override
            public void m_5661_(Component message, boolean actionBar) {
            }
        };
        host.spawn(other, 30, 64, 30);
        // A wolf tamed by the other player targets and hits the local player; another player's
        // summon must not count.
        GameHost.NeutralAnimal wolf = host.spawn(new GameHost.NeutralAnimal("minecraft:wolf"), 3, 64, 0.5);
        wolf.tame(other);
        wolf.setTarget(host.player);
        host.hurt(wolf, host.player, 1);
        // Each following line covers one filter: the excluded creeper, a dummy id, a passive pig
        // and a neutral bee hit by the player, and a spell summon hitting a zombie.
        GameHost.Monster creeper = monster("minecraft:creeper", 3);
        creeper.setTarget(host.player);
        host.hurt(host.player, monster("dummmmmmy:target_dummy", 2), 1);
        host.hurt(host.player, host.spawn(new GameHost.Animal("minecraft:pig"), 2, 64, 2), 1);
        host.hurt(host.player, host.spawn(new GameHost.NeutralAnimal("minecraft:bee"), 2, 64, 3), 1);
        // Without Iron's Spellbooks loaded, a spell summon is nobody's.
        host.hurt(host.spawn(new PeerModsTest.Summon(), 2, 64, 4), monster("minecraft:zombie", 30), 1);
        // None of these may start normal battle music within 200 ticks.
        assertEquals(-1, TestGame.waitForCategory("normal_battle", 200));
    }
}
