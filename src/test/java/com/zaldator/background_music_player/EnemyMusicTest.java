/*
 * Checks how the mod treats other music: a looping, unattenuated RECORDS sound that stands for
 * boss music, a jukebox disc, and vanilla music. One game is booted with a meadow track and a
 * 20-tick background interval. Sounds are started through the play helper, and BmpConfig.COMMON
 * flags are toggled at run time; the biome override is set back to true at the end of its test.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.config.BmpConfig;

import java.nio.file.Path;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 13: boss music on the RECORDS source, jukebox discs and vanilla music while the mod plays. */
class EnemyMusicTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("enemy");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 20\n");
        host = GameHost.boot(dir);
        host.tick(5);
    }

    /**
     * Builds a SimpleSoundInstance at volume and pitch 1 with the given source, looping and
     * attenuation, passes it to m_91106_().m_120367_, and returns it so the test can query it
     * later.
     */
    private static SoundInstance play(String id, SoundSource source, boolean looping, SoundInstance.Attenuation attenuation) {
        SoundInstance sound = new SimpleSoundInstance(GameHost.sound(id).m_11660_(), source, 1.0F, 1.0F,
                SoundInstance.m_235150_(), looping, 0, attenuation, 0, 0, 0, true);
        host.minecraft.m_91106_().m_120367_(sound);
        return sound;
    }

    @Test
    void bossMusicIsBlockedWithOverrideAndYieldedToWithout() {
        assertEquals("biome/meadow", TestGame.current());
        // With biomeOverrideEnemyMusic on, m_120403_ is false for the boss sound after one tick
        // and meadow keeps playing.
        SoundInstance blocked = play("somemod:boss_music", SoundSource.RECORDS, true, SoundInstance.Attenuation.NONE);
        host.tick();
        assertFalse(host.minecraft.m_91106_().m_120403_(blocked));
        assertEquals("biome/meadow", TestGame.current());

        // With the override off the mod yields: the boss sound lasts 100 ticks, and both the
        // current track and the music list are empty.
        BmpConfig.COMMON.biomeOverrideEnemyMusic.set(false);
        SoundInstance boss = play("somemod:boss_music", SoundSource.RECORDS, true, SoundInstance.Attenuation.NONE);
        host.tick(100);
        assertTrue(host.minecraft.m_91106_().m_120403_(boss));
        assertNull(TestGame.current());
        assertTrue(TestGame.music().isEmpty());

        // After m_120399_ on the boss sound, mod music comes back within 60 ticks.
        host.minecraft.m_91106_().m_120399_(boss);
        host.tick(60);
        assertNotNull(TestGame.current());

        // Special combat's own override counts only while special combat plays or is about to.
        BmpConfig.COMMON.specialCombatOverrideEnemyMusic.set(true);
        // The special combat override is on, yet with no special combat playing or pending the
        // boss sound still wins.
        boss = play("somemod:boss_music", SoundSource.RECORDS, true, SoundInstance.Attenuation.NONE);
        host.tick(100);
        assertTrue(host.minecraft.m_91106_().m_120403_(boss));
        assertNull(TestGame.current());
        host.minecraft.m_91106_().m_120399_(boss);
        BmpConfig.COMMON.specialCombatOverrideEnemyMusic.set(false);
        host.tick(60);
        assertNotNull(TestGame.current());
        // Set back so any later use of this game sees the biome override on again.
        BmpConfig.COMMON.biomeOverrideEnemyMusic.set(true);
    }

    @Test
    void jukeboxAndVanillaMusicStopWhileTheModPlaysWhenConfigured() {
        host.tick(5);
        assertNotNull(TestGame.current());
        // A disc and vanilla music started while the mod plays must both be stopped within 102
        // ticks.
        SoundInstance disc = play("minecraft:music_disc.cat", SoundSource.RECORDS, false, SoundInstance.Attenuation.LINEAR);
        host.minecraft.m_91397_().startPlaying();
        host.tick(102);
        assertFalse(host.minecraft.m_91106_().m_120403_(disc));
        assertFalse(host.minecraft.m_91397_().isPlaying());

        // With both flags off, the disc and vanilla music keep playing; the flags stay off
        // afterwards.
        BmpConfig.COMMON.overrideJukebox.set(false);
        BmpConfig.COMMON.stopVanillaMusic.set(false);
        disc = play("minecraft:music_disc.cat", SoundSource.RECORDS, false, SoundInstance.Attenuation.LINEAR);
        host.minecraft.m_91397_().startPlaying();
        host.tick(102);
        assertTrue(host.minecraft.m_91106_().m_120403_(disc));
        assertTrue(host.minecraft.m_91397_().isPlaying());
    }
}
