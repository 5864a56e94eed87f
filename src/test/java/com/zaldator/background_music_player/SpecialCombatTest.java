/*
 * Runs boss music scenarios on one host with a biome track, three special combat tracks and an
 * item track. The config sets no interval, a 10-tick boss fade-out, the warden listed by entity
 * id, two wither phase tracks split at half health, and item mappings for diamonds and gold
 * ingots. fresh() gives each test a new login with meadow playing. boss() spawns a monster of the
 * given type with 300 max health, the given distance along x from 0.5, 64, 0.5. The tests then
 * hurt, kill or discard bosses and wait for the expected track.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 7: boss music from tags, entity ids and gateways, its phases, its end, and its priority. */
class SpecialCombatTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("special");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        for (String id : new String[]{"boss", "high", "low"}) TestGame.track(dir, "special_combat", id, "track_30s");
        TestGame.track(dir, "item", "fanfare", "track_3s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\n[biome]\nminPlayDuration = 0\nfadeOutDuration = 0\n"
                + "[special_combat]\nfadeOutDuration = 10\nminPlayDuration = 0\nentityIds = [\"minecraft:warden\"]\n"
                + "phaseTracks = [[\"minecraft:wither\", \"high\", 0.5, 1.0], [\"minecraft:wither\", \"low\", 0.0, 0.5]]\n"
                + "[item_music]\nmappings = [[\"minecraft:diamond\", \"fanfare\"], [\"minecraft:gold_ingot\", \"fanfare\"]]\n");
        // A new item is registered as gold_ingot in BuiltInRegistries.f_257033_ before boot, so
        // the gold ingot mapping has an item to point to.
        Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("gold_ingot"), new Item(new Item.Properties()));
        host = GameHost.boot(dir);
    }

    @BeforeEach
    void fresh() {
        TestGame.freshLogin("biome/meadow");
    }

    private static GameHost.Monster boss(String type, double distance) {
        GameHost.Monster boss = new GameHost.Monster(type);
        boss.setMaxHealth(300);
        return host.spawn(boss, 0.5 + distance, 64, 0.5);
    }

    @Test
    void aWitherNearbyPlaysItsPhaseTracksAndTheMusicStopsWhenItDies() {
        GameHost.Monster wither = boss("minecraft:wither", 4);
        assertTrue(TestGame.waitFor("special_combat/high", 5) >= 0);
        // 149 damage leaves 151 of 300, above half, so high holds; the next 1 leaves exactly half,
        // and low takes over.
        host.hurt(host.player, wither, 149);
        host.tick(40);
        assertEquals("special_combat/high", TestGame.current());
        host.hurt(host.player, wither, 1);
        assertTrue(TestGame.waitFor("special_combat/low", 100) > 0);
        // Once the wither dies, its music fades out and meadow returns within 40 ticks.
        host.kill(wither);
        assertTrue(TestGame.waitFor("biome/meadow", 40) > 0);
    }

    @Test
    void aBossKilledWhileAPickedUpItemWaitsStopsItsMusicAndTheItemTrackFollows() {
        GameHost.Monster wither = boss("minecraft:wither", 4);
        assertTrue(TestGame.waitFor("special_combat/high", 5) >= 0);
        host.give(new ItemStack(GameHost.item("minecraft:gold_ingot")));
        // The picked-up gold ingot waits, and 20 ticks later the boss track still plays.
        host.tick(20);
        assertEquals("special_combat/high", TestGame.current());
        host.kill(wither);
        assertTrue(TestGame.waitFor("item/fanfare", 40) > 0);
    }

    @Test
    void bossTagsEntityIdsAndGatewaysStartItAndItHoldsOffItemMusic() {
        // A zombie with 300 health does not start boss music, so health alone does not count.
        boss("minecraft:zombie", 3);
        host.tick(60);
        assertEquals("biome/meadow", TestGame.current());
        for (String type : new String[]{"minecraft:ender_dragon", "minecraft:warden"}) {
            // Discarded right after spawning, each type still starts boss music within 5 ticks;
            // fresh() resets the state between the two types.
            boss(type, 5).discard();
            assertTrue(TestGame.waitForCategory("special_combat", 5) >= 0, type);
            fresh();
        }
        // A gateway marker 5 blocks away starts boss music, given up to 25 ticks.
        host.spawn(new GameHost.Marker("gateways:normal_gateway"), 5.5, 64, 0.5);
        assertTrue(TestGame.waitForCategory("special_combat", 25) >= 0);
        host.give(new ItemStack(GameHost.item("minecraft:diamond")));
        // Boss music holds off the diamond's item track for 100 ticks.
        host.tick(100);
        assertTrue(TestGame.current().startsWith("special_combat/"));
    }

    @Test
    void theTimeoutIsHalvedOnceNoBossIsLeftWithinTheRadius() {
        boss("minecraft:warden", 4).discard();
        assertTrue(TestGame.waitForCategory("special_combat", 5) >= 0);
        // With the warden gone, the music holds for 90 ticks and ends within the next 30.
        host.tick(90);
        assertTrue(TestGame.current().startsWith("special_combat/"));
        assertTrue(TestGame.waitFor("biome/meadow", 30) > 0);

        fresh();
        Entity first = boss("minecraft:warden", 4);
        // A second boss 30 blocks off keeps one boss in range after the near one is removed, so
        // the music lasts past 190 ticks.
        boss("minecraft:ender_dragon", 30);
        assertTrue(TestGame.waitForCategory("special_combat", 5) >= 0);
        first.discard();
        host.tick(190);
        assertTrue(TestGame.current().startsWith("special_combat/"));
    }

    @Test
    void aStoppedBossDoesNotStartItAgainUntilTheTimeoutPasses() {
        GameHost.Monster wither = boss("minecraft:wither", 4);
        assertTrue(TestGame.waitFor("special_combat/high", 5) >= 0);
        host.kill(wither);
        // Restoring health after the kill must not restart boss music at once: meadow returns and
        // holds for 150 ticks, and boss music comes back only within the 80 ticks after that.
        wither.setHealth(300);
        assertTrue(TestGame.waitFor("biome/meadow", 40) > 0);
        host.tick(150);
        assertEquals("biome/meadow", TestGame.current());
        assertTrue(TestGame.waitFor("special_combat/high", 80) > 0);
    }
}
