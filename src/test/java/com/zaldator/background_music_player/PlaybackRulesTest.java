/*
 * Tests the playback rules on one shared host with four biome tracks, three of them tied to biomes
 * through specialTracks, and a 0.8 volume override on loud. Each test starts from fresh(), which
 * zeroes the timing settings, sets the master volume to 1, turns single-track loop off and logs in
 * fresh in the plains, so the tests do not depend on their order. Each test then changes settings,
 * biome, dimension or player state, and counts ticks with TestGame.waitFor.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.config.BmpConfig;

import java.nio.file.Path;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** The playback rules of job 14: fades, holds, the interval, loop, volumes, pause, death, dimensions, muting. */
class PlaybackRulesTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("rules");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "biome", "loud", "track_30s");
        TestGame.track(dir, "biome", "short", "track_3s");
        TestGame.track(dir, "biome", "filler", "track_30s");
        // Plains, beach and desert each get one dedicated track, so setBiome leads to a known
        // track.
        TestGame.common(dir, "[biome]\nspecialTracks = [[\"minecraft:plains\", \"meadow\"], "
                + "[\"minecraft:beach\", \"loud\"], [\"minecraft:desert\", \"short\"]]\n");
        TestGame.client(dir, "[client.biome]\ntrackVolumeOverrides = [[\"loud\", 0.8]]\n");
        host = GameHost.boot(dir);
    }

    /** Plain settings, then a fresh login in the plains, where meadow starts at once. */
    @BeforeEach
    void fresh() {
        BmpConfig.COMMON.backgroundMusicInterval.set(0);
        BmpConfig.COMMON.switchCooldown.set(0);
        BmpConfig.COMMON.biomeMinPlayDuration.set(0);
        BmpConfig.COMMON.biomeFadeInDuration.set(0);
        BmpConfig.COMMON.biomeFadeOutDuration.set(0);
        BmpConfig.CLIENT.masterVolume.set(1.0);
        // Loop is a toggle, so it is flipped only when it is on; flipping it every time would
        // leave it on for every other test.
        if (BgmPlayer.instance().isSingleTrackLoopEnabled()) BgmPlayer.instance().toggleSingleTrackLoop();
        TestGame.freshLogin("biome/meadow");
    }

    private static SoundInstance sound() {
        // Fails, with the sound list as the message, if no music sound or several are playing.
        assertEquals(1, TestGame.music().size(), TestGame.music().toString());
        return TestGame.music().get(0);
    }

    @Test
    void fadeInRisesToTheTargetAndFadeOutFallsToSilence() {
        BmpConfig.COMMON.biomeFadeInDuration.set(20);
        BmpConfig.COMMON.biomeFadeOutDuration.set(20);
        host.relogin();
        host.tick();
        SoundInstance meadow = sound();
        // One tick into a 20-tick fade-in the volume is still near zero.
        assertTrue(TestGame.volume(meadow) < 0.1F);
        host.tick(20);
        // At full volume, biome music plays at 0.5 with the master volume at 1.
        assertEquals(0.5F, TestGame.volume(meadow), 0.001F);

        host.setBiome("minecraft:beach");
        host.tick(10);
        // Halfway through the 20-tick fade-out, 10 ticks have taken 0.5 down to about 0.25.
        assertEquals(0.25F, TestGame.volume(meadow), 0.03F);
        host.tick(11);
        // After 21 ticks of fading the old sound is gone, and loud follows within 3 ticks.
        assertFalse(host.playing().containsKey(meadow));
        assertTrue(TestGame.waitFor("biome/loud", 3) >= 0);
    }

    @Test
    void minimumPlayTimeAndSwitchCooldownHoldASwitch() {
        BmpConfig.COMMON.biomeMinPlayDuration.set(100);
        host.relogin();
        host.tick(2);
        host.setBiome("minecraft:beach");
        // With a 100-tick minimum, meadow still plays 92 ticks in, and the switch comes within the
        // next 15.
        host.tick(90);
        assertEquals("biome/meadow", TestGame.current());
        assertTrue(TestGame.waitFor("biome/loud", 15) > 0);

        BmpConfig.COMMON.biomeMinPlayDuration.set(0);
        BmpConfig.COMMON.switchCooldown.set(80);
        host.setBiome("minecraft:plains");
        // With an 80-tick cooldown, loud still plays 70 ticks after the biome change, and meadow
        // follows within 15 more.
        host.tick(70);
        assertEquals("biome/loud", TestGame.current());
        assertTrue(TestGame.waitFor("biome/meadow", 15) > 0);
    }

    @Test
    void aNaturalEndWaitsForTheIntervalUnlessTheTrackLoops() {
        BmpConfig.COMMON.backgroundMusicInterval.set(40);
        host.setBiome("minecraft:desert");
        // With a 40-tick interval, even the biome change waits at least 40 ticks before short
        // starts.
        assertTrue(TestGame.waitFor("biome/short", 45) >= 40);
        int end = TestGame.waitFor(null, 100);
        // The 3-second track lasts 60 ticks at 20 per second, so it cannot end sooner.
        assertTrue(end >= 60, "the 3 s track ended after " + end + " ticks");
        int gap = TestGame.waitFor("biome/short", 100);
        // After a natural end, the gap before the next start is the 40-tick interval plus at most
        // 2 ticks.
        assertTrue(gap >= 40 && gap <= 42, "gap " + gap);

        BgmPlayer.instance().toggleSingleTrackLoop();
        SoundInstance first = sound();
        host.tick(90);
        assertEquals("biome/short", TestGame.current());
        // With loop on, the 60-tick track has restarted within 90 ticks as a new sound instance of
        // the same track.
        assertNotSame(first, sound());
    }

    @Test
    void trackVolumeOverridesTheCategoryVolumeUnderTheMasterVolume() {
        BmpConfig.CLIENT.masterVolume.set(0.5);
        host.setBiome("minecraft:beach");
        assertTrue(TestGame.waitFor("biome/loud", 3) >= 0);
        host.tick();
        // 0.8 track override × 0.5 master = 0.4, so the override replaces the category's 0.5;
        // meadow below gets 0.5 × 0.5 = 0.25.
        assertEquals(0.4F, TestGame.volume(sound()), 0.001F);
        host.setBiome("minecraft:plains");
        assertTrue(TestGame.waitFor("biome/meadow", 3) >= 0);
        host.tick();
        assertEquals(0.25F, TestGame.volume(sound()), 0.001F);
    }

    @Test
    void thePauseMenuHoldsTheTrackWhereItIs() {
        SoundInstance meadow = sound();
        host.pause(true);
        // Game time read before the pause must be unchanged after 700 ticks, which shows the hold
        // is checked against a frozen world.
        long time = host.minecraft.f_91073_.m_46467_();
        host.tick(700);
        assertSame(meadow, sound());
        assertEquals(time, host.minecraft.f_91073_.m_46467_());
        host.pause(false);
        host.tick(500);
        // 500 ticks after unpausing the same instance still plays, so the pause did not restart
        // it.
        assertSame(meadow, sound());
    }

    @Test
    void deathStopsTheMusicUntilRespawn() {
        host.killPlayer();
        host.tick();
        assertNull(TestGame.current());
        assertTrue(TestGame.music().isEmpty());
        // 100 ticks dead with nothing starting: the stop lasts until respawn, not for an interval.
        host.tick(100);
        assertTrue(TestGame.music().isEmpty());
        host.respawn();
        assertTrue(TestGame.waitFor("biome/meadow", 5) >= 0);
    }

    @Test
    void aDimensionChangeStopsTheTrackAndStartsAgainAfterTheInterval() {
        BmpConfig.COMMON.backgroundMusicInterval.set(30);
        SoundInstance meadow = sound();
        host.changeDimension(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, new ResourceLocation("the_nether")));
        host.tick();
        assertFalse(host.playing().containsKey(meadow));
        int gap = TestGame.waitFor("biome/meadow", 50);
        // With an interval of 30, the tick above plus at least 29 more pass before meadow
        // restarts.
        assertTrue(gap >= 29, "gap " + gap);
        // Moves the player out of the_nether, since later tests reuse the shared host.
        host.changeDimension(Level.f_46428_);
    }

    @Test
    void aMutedMusicSliderHoldsTheTrackAndRestartsItWhenRaised() {
        SoundInstance meadow = sound();
        host.minecraft.f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 0.0F);
        host.tick(700);
        // At slider 0 no music sound stays playing for 700 ticks, yet the track remains current.
        assertTrue(TestGame.music().isEmpty());
        assertEquals("biome/meadow", TestGame.current());
        host.minecraft.f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 1.0F);
        host.tick();
        // Raising the slider starts a new instance of the same track instead of resuming the old
        // one.
        assertNotSame(meadow, sound());
        assertEquals("biome/meadow", TestGame.current());
    }
}
