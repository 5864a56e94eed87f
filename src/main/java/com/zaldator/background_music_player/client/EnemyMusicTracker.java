/*
 * Detects boss or enemy music in the RECORDS sound source and either cancels it or tracks it so
 * BgmPlayer can yield to it. onPlaySound cancels a match and counts the attempt while BgmPlayer
 * reports an override; otherwise it remembers the sound and asks BgmPlayer to suppress itself.
 * tickOverrideMusic takes the override decision, stops the tracked sound, sweeps all RECORDS
 * sounds on a cooldown when jukebox override is configured, and logs blocked attempts on a
 * configurable cooldown. Reads of the tracked state prune it once a grace count is used up and the
 * sound manager stops reporting the sound.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.config.BmpConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.sound.PlaySoundEvent;

/** 识别并跟踪敌方/Boss 音乐，必要时将其拦截或停止。 */
@OnlyIn(Dist.CLIENT)
public final class EnemyMusicTracker {
    /**
     * Sweep cooldown: the first overriding call sweeps and sets 100, the next 100 calls count it
     * down to zero, and the call after that sweeps again, so a sweep happens every 101 calls.
     */
    private static final int OVERRIDE_SWEEP_INTERVAL_TICKS = 100;

    /**
     * The enemy sound currently yielded to, together with its id; both are null when nothing is
     * tracked. The grace value counts prune calls, not real ticks.
     */
    private static SoundInstance activeEnemyMusic;
    private static ResourceLocation activeEnemyMusicId;
    private static int activeEnemyMusicGraceTicks;
    private static int overrideSweepCooldown;
    /**
     * Tells whether the previous tickOverrideMusic call was overriding, so a fresh override sweeps
     * at once whatever the cooldown.
     */
    private static boolean overrideWasActive;
    /**
     * Blocked attempts since the last log line and the id of the latest one; both are reset after
     * each log line or while logging is disabled.
     */
    private static int blockedPlaybackAttempts;
    private static int blockedLogCooldown;
    private static ResourceLocation latestBlockedMusicId;

    private EnemyMusicTracker() {}

    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Null sounds and sounds that do not match pass through untouched.
        if (sound == null || !isEnemyMusicSound(sound)) return;

        if (BgmPlayer.instance().shouldOverrideEnemyMusicNow()) {
            // 需要覆盖敌方音乐时，直接取消其播放。
            event.setSound(null);
            // Blocked plays are only counted here; the log line comes later from
            // tickOverrideMusic.
            blockedPlaybackAttempts++;
            latestBlockedMusicId = sound.m_7904_();
            return;
        }

        // Compared before rememberEnemyMusic overwrites the id, so the debug line fires only for a
        // new id, while a repeat of the same id just refreshes the grace count.
        boolean changedMusic = !sound.m_7904_().equals(activeEnemyMusicId);
        rememberEnemyMusic(sound);
        // Called on every match, whether the sound is new or repeated.
        BgmPlayer.instance().suppressForEnemyMusic();

        if (changedMusic) {
            BackgroundMusicPlayer.LOGGER.debug(
                    "Detected enemy/boss music, yielding BGM: {}", activeEnemyMusicId);
        }
    }

    public static void tickOverrideMusic(boolean shouldOverrideEnemyMusic) {
        // Leaving override resets the sweep state, so the next override sweeps immediately;
        // blocked counts are kept.
        if (!shouldOverrideEnemyMusic) {
            overrideWasActive = false;
            overrideSweepCooldown = 0;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Without a sound manager the call does nothing, and overrideWasActive keeps its old
        // value.
        if (mc.m_91106_() == null) return;

        SoundInstance trackedMusic = activeEnemyMusic;
        if (trackedMusic != null) {
            // The tracked sound is stopped and forgotten even when jukebox override is off.
            mc.m_91106_().m_120399_(trackedMusic);
            clearTrackedMusic();
        }

        // 覆盖唱片机时，定期停止所有 RECORDS 声源的声音。
        if (BmpConfig.COMMON.overrideJukebox.get()) {
            if (!overrideWasActive || overrideSweepCooldown <= 0) {
                // A null id with the RECORDS source stops every sound in that source, not only the
                // matched music.
                mc.m_91106_().m_120386_(null, SoundSource.RECORDS);
                overrideSweepCooldown = OVERRIDE_SWEEP_INTERVAL_TICKS;
            } else {
                overrideSweepCooldown--;
            }
        } else {
            // The cooldown is held at zero while jukebox override is off, so switching it on
            // sweeps on the next call.
            overrideSweepCooldown = 0;
        }
        overrideWasActive = true;
        reportBlockedAttemptsOccasionally();
    }

    public static boolean isEnemyMusicActive() {
        // Pruning happens on read, so each query can use up one grace count.
        pruneInactive();
        return activeEnemyMusic != null;
    }

    public static ResourceLocation getActiveEnemyMusicId() {
        pruneInactive();
        return activeEnemyMusicId;
    }

    /**
     * Resets all tracking, sweep and logging state.
     */
    public static void clear() {
        clearTrackedMusic();
        overrideSweepCooldown = 0;
        overrideWasActive = false;
        blockedPlaybackAttempts = 0;
        blockedLogCooldown = 0;
        latestBlockedMusicId = null;
    }

    private static void clearTrackedMusic() {
        activeEnemyMusic = null;
        activeEnemyMusicId = null;
        activeEnemyMusicGraceTicks = 0;
    }

    private static void reportBlockedAttemptsOccasionally() {
        int interval = BmpConfig.COMMON.enemyMusicBlockedLogInterval.get();
        // A non-positive interval disables the log and discards pending counts on every call.
        if (interval <= 0) {
            blockedPlaybackAttempts = 0;
            latestBlockedMusicId = null;
            blockedLogCooldown = 0;
            return;
        }
        // The cooldown drops by one per call, and a line is logged only when it is zero and
        // attempts are pending. For example, an interval of 200 gives at most one line per 200
        // calls.
        if (blockedLogCooldown > 0) blockedLogCooldown--;
        if (blockedPlaybackAttempts <= 0 || blockedLogCooldown > 0) return;
        BackgroundMusicPlayer.LOGGER.debug(
                "Blocked {} enemy/boss music playback attempt(s) during the last interval; latest: {}",
                blockedPlaybackAttempts, latestBlockedMusicId);
        blockedPlaybackAttempts = 0;
        blockedLogCooldown = interval;
    }

    private static void rememberEnemyMusic(SoundInstance sound) {
        activeEnemyMusic = sound;
        activeEnemyMusicId = sound.m_7904_();
        // The first 20 prune calls skip the playing check, and the 21st asks the sound manager.
        activeEnemyMusicGraceTicks = 20;
    }

    private static void pruneInactive() {
        if (activeEnemyMusic == null) return;
        // 刚开始播放时给一段宽限期，再检查声音是否仍在播放。
        if (activeEnemyMusicGraceTicks > 0) {
            activeEnemyMusicGraceTicks--;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // A missing sound manager also drops the tracked sound.
        if (mc.m_91106_() == null || !mc.m_91106_().m_120403_(activeEnemyMusic)) {
            activeEnemyMusic = null;
            activeEnemyMusicId = null;
            activeEnemyMusicGraceTicks = 0;
        }
    }

    private static boolean isEnemyMusicSound(SoundInstance sound) {
        // 只处理 RECORDS 声源的声音。
        if (sound.m_8070_() != SoundSource.RECORDS) return false;

        // Namespace, path and class name are lowercased with Locale.ROOT so that matching ignores
        // case and the default locale.
        ResourceLocation id = sound.m_7904_();
        String namespace = id.m_135827_().toLowerCase(Locale.ROOT);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String className = sound.getClass().getName().toLowerCase(Locale.ROOT);

        // Cataclysm 的 Boss 音乐
        if (namespace.equals("cataclysm") && isCataclysmBossMusicPath(path)) return true;

        // 类名同时包含 boss 与 music 的声音实例
        if (className.contains("boss") && className.contains("music")) return true;

        // 兜底：非原版、循环且无距离衰减、路径含 music/theme 的声音
        return sound.m_7775_()
                && sound.m_7438_() == SoundInstance.Attenuation.NONE
                && !namespace.equals("minecraft")
                && (path.contains("music") || path.contains("theme"));
    }

    private static boolean isCataclysmBossMusicPath(String path) {
        // Some names must match exactly while others only need the prefix, so suffixed variants
        // under a prefix also match.
        return path.equals("monstrosity_music")
                || path.startsWith("enderguardian_music")
                || path.startsWith("ignis_music")
                || path.equals("harbinger_music")
                || path.startsWith("leviathan_music")
                || path.equals("remnant_music")
                || path.startsWith("maledictus_music")
                || path.startsWith("scylla_music");
    }
}
