/*
 * Chooses and plays this mod's background music on the client, making one decision per client
 * tick. onClientTick first runs guards for world changes, player death, the pause menu and the
 * non-MOD play modes. It then advances the silence interval, the engine, finished-playback cleanup
 * and fades, and settles conflicts with enemy and trial music. Finally evaluateAllHandlers picks a
 * MusicRequest from six handlers, and processRequest turns it into a switch, a queued
 * pendingRequest or a fade-out. Ogg tracks play through BgmEngine, disc tracks through a
 * SimpleSoundInstance held in currentDiscSound, and the play mode and notification toggle persist
 * in a properties file under the music root.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.client.audio.BgmEngine;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicVolumes;
import com.zaldator.background_music_player.handler.BiomeMusicHandler;
import com.zaldator.background_music_player.handler.CombatMusicHandler;
import com.zaldator.background_music_player.handler.HomeMusicHandler;
import com.zaldator.background_music_player.handler.ItemMusicHandler;
import com.zaldator.background_music_player.handler.SpecialCombatHandler;
import com.zaldator.background_music_player.handler.StructureMusicHandler;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicScanner;
import com.zaldator.background_music_player.music.MusicTrack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Most stops in this class reset the same group of fields (currentCategory, currentTrack,
 * currentEntityId, the fade counters, pendingRequest) by hand in several methods. Any new piece of
 * playback state has to be cleared in each of them, or "idle" will mean different things in
 * different places.
 */
@OnlyIn(Dist.CLIENT)
public class BgmPlayer {

    /**
     * Created on the first instance() call; the constructor reads the saved preferences at that
     * moment.
     */
    private static BgmPlayer INSTANCE;

    private final BgmEngine engine;
    /**
     * Shared by pickTrack and pickRandomFromAllCategories; it is unseeded, so track choices differ
     * between runs.
     */
    private final Random random = new Random();

    /**
     * Null means this player owns no music. It stays set during a fade-out until handleFade
     * finishes, so a non-null category also covers a track that is fading.
     */
    private MusicCategory currentCategory = null;
    private MusicTrack currentTrack = null;
    /**
     * Set while a disc track started by playDiscTrack is treated as playing; isAudioPlaying counts
     * it as audible even when the engine is silent.
     */
    private SoundInstance currentDiscSound = null;
    /**
     * Countdown in client ticks, set from the track length (at least 20); tickDiscSound ends the
     * disc track when it reaches zero, even if the sound is still reported active.
     */
    private int currentDiscTicksRemaining = 0;
    /**
     * Entity id from the request that started the current track, or -1 when there is none.
     */
    private int currentEntityId = -1;

    /**
     * Game time when playRequestNow last started something. isSwitchCooldownActive treats 0 or
     * less as "no cooldown", and hasMetMinimumPlayTime measures the minimum play duration from it.
     */
    private long lastSwitchTick = 0;
    /**
     * True while a fade-out runs; handleFade adds one to fadeTick per unpaused tick and stops the
     * engine once fadeTick reaches fadeDuration.
     */
    private boolean isFading = false;
    private int fadeTick = 0;
    private int fadeDuration = 0;
    /**
     * Copy of a request that could not act yet, because of a cooldown, the minimum play time, a
     * running fade, the pause menu or an unready sound system. It can also hold a stop request
     * (shouldPlay false) that forces its category out once the minimum play time passes.
     */
    private MusicRequest pendingRequest = null;
    /**
     * Records that this class paused the engine for the pause menu, so resume is called once, and
     * only for a pause this class caused.
     */
    private boolean pausedByScreen = false;
    /**
     * Set by commandStopAndBlock and cleared by commandOpen or a mode change. While it is set,
     * onClientTick stops after cleanup, and both switchToRequest and playRequestNow refuse to
     * start anything.
     */
    private boolean commandPlaybackBlocked = false;
    /**
     * Set by commandPlay. While its audio is playing, onClientTick skips handler evaluation; the
     * flag is cleared when that audio ends or forceStopCurrent runs.
     */
    private boolean commandLockActive = false;
    /**
     * When set, a track that ends naturally is replayed by replayCurrentOggTrack or
     * replayCurrentDiscTrack instead of leaving the player idle; the toggle is not written to the
     * preferences file.
     */
    private boolean singleTrackLoop = false;
    /**
     * Silence interval in client ticks after playback stops. While it is above zero, automatic
     * requests are dropped and only command-locked requests may start.
     */
    private int automaticPlaybackDelayTicks = 0;
    /**
     * Both stay null until the first tick with a world, and stopAll nulls them again, so the next
     * world is recorded without triggering a dimension-change reset.
     */
    private ResourceKey<Level> currentDimension = null;
    private Level currentLevel = null;
    /**
     * Remembers the previous tick's death state, so the death stop and the respawn reset each run
     * once per death.
     */
    private boolean playerWasDead = false;

    /**
     * May be replaced from preferences in the constructor; only MOD lets this class play music.
     */
    private BgmPlayMode bgmMode = BgmPlayMode.MOD;

    /**
     * MOD plays this mod's music. VANILLA and OFF both make handleBgmLimitedModes stop it every
     * tick, and OFF also makes, every tick, the same call that onClientTick makes when
     * stopVanillaMusic is set.
     */
    public enum BgmPlayMode { MOD, VANILLA, OFF }

    /**
     * When false, automatic switches start without the display; command-locked plays still show
     * NowPlayingDisplay.
     */
    private boolean notifyAutoSwitch = true;

    /**
     * Keys in the properties file. A file without a key keeps the field default, so renaming a key
     * silently resets that preference for existing files.
     */
    private static final String PREF_BGM_MODE = "bgmMode";
    private static final String PREF_NOTIFY_AUTO_SWITCH = "notifyAutoSwitch";

    /**
     * The combat, special combat, home and structure handlers may have evaluate called twice in
     * one tick: once from evaluateAllHandlers and again from checkTrackedEntities when their
     * category is current.
     */
    private final CombatMusicHandler combatHandler;
    private final SpecialCombatHandler specialCombatHandler;
    private final HomeMusicHandler homeHandler;
    private final BiomeMusicHandler biomeHandler;
    private final StructureMusicHandler structureHandler;
    private final ItemMusicHandler itemMusicHandler;

    private int biomeSwitchCounter = 0;

    private String lastBiomeId = null;
    private String lastStructureId = null;

    /**
     * Entity id from the NORMAL_BATTLE request now playing; checkTrackedEntities looks it up only
     * when it is above zero, so -1 turns tracking off.
     */
    private int trackedCombatEntityId = -1;

    private int trackedSpecialCombatEntityId = -1;

    /**
     * The engine and handlers are built before loadPreferences, which may replace the default
     * bgmMode and notifyAutoSwitch.
     */
    private BgmPlayer() {
        this.engine = new BgmEngine();
        this.combatHandler = new CombatMusicHandler();
        this.specialCombatHandler = new SpecialCombatHandler();
        this.homeHandler = new HomeMusicHandler();
        this.biomeHandler = new BiomeMusicHandler();
        this.structureHandler = new StructureMusicHandler();
        this.itemMusicHandler = new ItemMusicHandler();
        loadPreferences();
    }

    /**
     * Lazily creates the single instance; the private constructor leaves this as the only way to
     * obtain one.
     */
    public static BgmPlayer instance() {
        if (INSTANCE == null) {
            INSTANCE = new BgmPlayer();
        }
        return INSTANCE;
    }

    public BgmEngine getEngine() {
        return engine;
    }

    /**
     * Runs the whole decision pipeline once per client tick. Each early return skips everything
     * after it, including timers, fades and cleanup, so the order of the steps matters.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase continues, so the work happens once per tick rather than once per
        // phase.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Without both a player and a world there is nothing to play for; stopAll also forgets the
        // recorded dimension, so the next world starts without a reset.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            stopAll();
            return;
        }

        // Runs before the death and pause guards, so a world change is noticed even while the
        // player is dead or paused.
        handleDimensionChange(mc);

        // A guard that returns true ends the tick. While the player is dead, paused or in a
        // non-MOD mode, the silence interval, fades and finished-track cleanup below do not
        // advance.
        if (handlePlayerDeathState(mc)) return;
        if (handlePauseScreen(mc)) return;
        if (handleBgmLimitedModes(mc)) return;

        // Counts the interval down before the check below tests it. Example: an interval of 3
        // started by handleFade in this tick makes that check see 3, then 2 and 1 on the next two
        // ticks, and automatic playback can resume on the third tick after.
        tickAutomaticPlaybackDelay();

        engine.tick();
        // The cleanup calls between engine.tick and handleFade each return the player to idle, or
        // replay with singleTrackLoop, when their kind of playback has ended. The request logic
        // later in this tick therefore sees the updated state.
        clearFinishedLocalOggMusic();

        tickDiscSound(mc);
        clearFinishedCommandMusic();
        clearFinishedItemMusic();
        handleFade();

        // Cleanup above has already run, so a blocked player still notices ended playback, but no
        // handler is consulted.
        if (commandPlaybackBlocked) return;

        // During the silence interval this mod claims nothing over enemy music, so the override
        // flag is cleared.
        if (automaticPlaybackDelayTicks > 0) {
            EnemyMusicTracker.tickOverrideMusic(false);
            return;
        }

        // While trial music is active, this mod's music yields unless special combat may override
        // enemy music and is playing or has an active target. suppressForEnemyMusic then starts
        // the silence interval if anything was stopped.
        if (TrialMusicCompat.isActive() && (!BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get() || !isSpecialCombatActiveOrPending())) {
            suppressForEnemyMusic();
            return;
        }
        // The complementary case: special combat is allowed to win, so the trial music is stopped
        // and the tick continues.
        if (TrialMusicCompat.isActive() && BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get() && isSpecialCombatActiveOrPending()) {
            TrialMusicCompat.stopNow();
        }

        // A command-started track keeps the automatic handlers out while it is audible, but the
        // enemy tracker is still told whether the command's category overrides enemy music.
        if (commandLockActive) {
            if (isAudioPlaying()) {
                if (BmpConfig.COMMON.stopVanillaMusic.get()) {
                    mc.m_91397_().m_120186_();
                }
                EnemyMusicTracker.tickOverrideMusic(shouldOverrideEnemyMusicForCurrentPlayback());
                return;
            }
            // Reached with silent audio only when handleFade ended the command track in this tick
            // and the configured silence interval is zero; the tick then falls through to
            // automatic selection.
            commandLockActive = false;
        }

        EnemyMusicTracker.tickOverrideMusic(shouldOverrideEnemyMusicForCurrentPlayback()
            || (BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get() && isSpecialCombatActiveOrPending()));
        // Enemy music wins unless the current category, or special combat that is playing or
        // pending through its own setting, is configured to override it.
        if (!shouldOverrideEnemyMusicNow() && EnemyMusicTracker.isEnemyMusicActive()) {
            // suppressForEnemyMusic stops everything at once, without a fade, and starts the
            // silence interval if something was playing.
            suppressForEnemyMusic();
            return;
        }

        // This call repeats every tick while this mod's audio is audible, not only when a track
        // starts.
        if (isAudioPlaying() && BmpConfig.COMMON.stopVanillaMusic.get()) {
            mc.m_91397_().m_120186_();
        }

        // Handlers are evaluated before the tracked-entity check evaluates some of them again, so a
        // one-tick change (such as entering another structure) reaches processRequest.
        MusicRequest request = evaluateAllHandlers(mc);
        checkTrackedEntities(mc);
        processRequest(request, mc);
    }

    /**
     * Compares both the dimension key and the identity of the Level object, so a new Level in the
     * same dimension also counts as a change.
     */
    private void handleDimensionChange(Minecraft mc) {
        Level newLevel = mc.f_91073_;
        ResourceKey<Level> newDimension = newLevel.m_46472_();
        // The first world seen is only recorded, without any reset.
        if (currentDimension == null || currentLevel == null) {
            currentDimension = newDimension;
            currentLevel = newLevel;
            return;
        }
        boolean dimensionChanged = !currentDimension.equals(newDimension);
        boolean levelChanged = currentLevel != newLevel;
        if (!dimensionChanged && !levelChanged) return;

        ResourceKey<Level> oldDimension = currentDimension;
        currentDimension = newDimension;
        currentLevel = newLevel;
        resetEnvironmentForDimensionChange();
        BackgroundMusicPlayer.LOGGER.debug("BGM environment reset after world change: {} -> {} (new client level: {})",
            oldDimension.m_135782_(), newDimension.m_135782_(), levelChanged);
    }

    /**
     * Returns true on every tick the player is dead or not alive, which skips the rest of the
     * pipeline. The stop and handler resets run only on the first such tick, and the respawn reset
     * only on the first living tick afterwards.
     */
    private boolean handlePlayerDeathState(Minecraft mc) {
        boolean playerDead = mc.f_91074_.m_21224_() || !mc.f_91074_.m_6084_();
        if (playerDead) {
            if (!playerWasDead) {
                playerWasDead = true;
                forceStopCurrent(true);
                combatHandler.reset();
                specialCombatHandler.reset();
                EnemyMusicTracker.clear();
                BackgroundMusicPlayer.LOGGER.debug("Stopped BGM immediately because the local player died.");
            }
            // Recomputed every dead tick, so the override flag stays set while special combat may
            // override enemy music and its handler reports an active target.
            EnemyMusicTracker.tickOverrideMusic(BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get()
                && specialCombatHandler.hasActiveSpecialTarget(mc.f_91073_));
            return true;
        }
        if (playerWasDead) {
            playerWasDead = false;
            resetEnvironmentForRespawn();
            BackgroundMusicPlayer.LOGGER.debug("BGM environment reset after local player respawn.");
        }
        return false;
    }

    /**
     * Handlers, enemy and trial music and entity tracking are reset on every world change. A
     * blocked or command-locked player keeps its playback state, so a command track survives the
     * change.
     */
    private void resetEnvironmentForDimensionChange() {
        combatHandler.reset();
        specialCombatHandler.reset();
        biomeHandler.reset();
        structureHandler.reset();
        EnemyMusicTracker.clear();
        TrialMusicCompat.stopNow();
        trackedCombatEntityId = -1;
        trackedSpecialCombatEntityId = -1;
        if (commandPlaybackBlocked || commandLockActive) return;
        // Computed before stopping, so the silence interval starts only if something was actually
        // playing or owned.
        boolean stoppedPlayback = isAudioPlaying() || currentCategory != null;
        engine.stop();
        stopDiscSound();
        currentCategory = null;
        currentTrack = null;
        currentEntityId = -1;
        lastSwitchTick = 0;
        isFading = false;
        fadeTick = 0;
        fadeDuration = 0;
        pendingRequest = null;
        NowPlayingDisplay.clear();
        if (stoppedPlayback) startAutomaticPlaybackInterval();
    }

    /**
     * Unlike the dimension reset, this does not stop the engine or the disc sound or touch the
     * silence interval, because the death path already stopped playback with
     * forceStopCurrent(true). The interval started at death begins counting only on the first
     * living tick, since dead ticks return before tickAutomaticPlaybackDelay.
     */
    private void resetEnvironmentForRespawn() {
        combatHandler.reset();
        specialCombatHandler.reset();
        biomeHandler.reset();
        structureHandler.reset();
        EnemyMusicTracker.clear();
        TrialMusicCompat.stopNow();
        trackedCombatEntityId = -1;
        trackedSpecialCombatEntityId = -1;
        currentCategory = null;
        currentTrack = null;
        currentEntityId = -1;
        isFading = false;
        fadeTick = 0;
        fadeDuration = 0;
        pendingRequest = null;
        pausedByScreen = false;
        NowPlayingDisplay.clear();
    }

    /**
     * The automatic path includes item music. commandPlay calls the two-argument form with false,
     * so a context play ignores item music.
     */
    private MusicRequest evaluateAllHandlers(Minecraft mc) {
        return evaluateAllHandlers(mc, true);
    }

    /**
     * The item handler returns immediately when it wants to play, unless special combat asks for a
     * forced stop first. For the other handlers, a strictly higher priority is needed to replace
     * the current best, so ties keep the earlier handler in the order special combat, battle,
     * home, structure, biome.
     */
    private MusicRequest evaluateAllHandlers(Minecraft mc, boolean includeItemMusic) {
        // NONE has priority 0 and no category, so a handler result whose category priority is 0 or
        // less can never be chosen.
        MusicRequest best = MusicRequest.NONE;

        MusicRequest sc = specialCombatHandler.evaluate(mc.f_91074_, mc.f_91073_);
        // A stop request that forces a change is returned as is, so processRequest can fade out
        // its category even if another handler, item music included, wants to play.
        if (!sc.shouldPlay() && sc.isForceChange()) return sc;

        if (includeItemMusic) {
            MusicRequest item = itemMusicHandler.evaluate(mc.f_91074_, mc.f_91073_);
            if (item.shouldPlay()) {
                item.setPriority(MusicCategory.ITEM.priority);
                return item;
            }
        }

        if (sc.shouldPlay()) {
            sc.setPriority(MusicCategory.SPECIAL_COMBAT.priority);
            // A high-priority special combat request returns before the combat handler runs, so a
            // combat forced stop cannot override it.
            if (sc.isHighPriority()) return sc;
            if (sc.getPriority() > best.getPriority()) best = sc;
        }

        MusicRequest cb = combatHandler.evaluate(mc.f_91074_, mc.f_91073_);
        // A combat forced stop is returned even when special combat (not high priority) wants to
        // play, so processRequest can fade out battle music; home, structure and biome are then
        // not evaluated this tick.
        if (!cb.shouldPlay() && cb.isForceChange()) return cb;
        if (cb.shouldPlay()) {
            cb.setPriority(MusicCategory.NORMAL_BATTLE.priority);
            // When normalBattleOverrideStructureMusic is off and structure music is audible, the
            // battle request is passed over and the lower handlers compete for best.
            if (cb.getPriority() > best.getPriority() && canNormalBattleOverrideCurrentStructure()) best = cb;
        }

        MusicRequest hm = homeHandler.evaluate(mc.f_91074_, mc.f_91073_);
        if (hm.shouldPlay()) {
            hm.setPriority(MusicCategory.HOME.priority);
            if (hm.getPriority() > best.getPriority()) best = hm;
        }

        MusicRequest st = structureHandler.evaluate(mc.f_91074_, mc.f_91073_);
        if (st.shouldPlay()) {
            st.setPriority(MusicCategory.STRUCTURE.priority);
            if (st.getPriority() > best.getPriority()) best = st;
        }

        MusicRequest bm = biomeHandler.evaluate(mc.f_91074_, mc.f_91073_);
        if (bm.shouldPlay()) {
            bm.setPriority(MusicCategory.BIOME.priority);
            if (bm.getPriority() > best.getPriority()) best = bm;
        }

        return best;
    }

    /**
     * Turns the winning request into at most one action per tick. The checks are ordered and the
     * first that applies decides: cancel a fade, act on pending requests, handle stop and empty
     * results, then filter play requests before switchToRequest.
     */
    private void processRequest(MusicRequest request, Minecraft mc) {
        // A fade-out is still reversible. If the same category and track is requested again before
        // fadeTick reaches fadeDuration, the fade is cancelled and the track keeps playing, unless the
        // fade is switching to another track of this category.
        if (isFading && request.shouldPlay() && currentCategory == request.getCategory() && isSameTrackRequest(request)
                && (pendingRequest == null || pendingRequest.getCategory() != currentCategory)) {
            cancelFadeOutAndContinue();
            return;
        }
        // A forced stop that was waiting on the minimum play time is cancelled when the same
        // category wants to play again.
        if (pendingRequest != null && !pendingRequest.shouldPlay() && request.shouldPlay()
                && pendingRequest.getCategory() == request.getCategory()) {
            pendingRequest = null;
        }
        // Once the minimum play time is met, a queued request is acted on and this tick's new
        // request is discarded.
        if (processPendingAfterMinimum(mc)) return;
        // When the player is idle and not fading, the queued play request starts before the new
        // one is looked at.
        if (pendingRequest != null && pendingRequest.shouldPlay() && !isFading && currentCategory == null) {
            MusicRequest next = pendingRequest; pendingRequest = null;
            switchToRequest(next); return;
        }
        if (!request.shouldPlay()) {
            // A forced stop for the current category cannot cut a track short. Before the minimum
            // play time it is queued for processPendingAfterMinimum; after it, a fade starts
            // unless one is already running.
            if (request.isForceChange() && currentCategory == request.getCategory()) {
                if (!hasMetMinimumPlayTime(mc)) { pendingRequest = request.copy(); return; }
                if (!isFading) fadeOutCurrent(); return;
            }
            if (pendingRequest != null && !isFading && currentCategory == null) {
                MusicRequest next = pendingRequest; pendingRequest = null;
                switchToRequest(next); return;
            }
            // While something is queued, an empty result neither stops nor fades the current
            // track.
            if (pendingRequest != null) return;
            // Item music plays out its track when no handler asks for anything.
            if (currentCategory == MusicCategory.ITEM && isAudioPlaying()) return;
            // On an empty result, only battle, special combat and home music fade out, plus
            // structure music when structureSwitchOnLeave is set; biome music keeps playing. The
            // return applies whether or not a fade starts.
            if (shouldStopCurrentWhenNoRequest() && isAudioPlaying() && !isFading) fadeOutCurrent(); return;
        }
        // During a fade the new request replaces the queued one only when its category priority is
        // at least as high or it forces a change, and the return applies either way. This compares
        // category priorities, not the request's priority field.
        if (isFading && pendingRequest != null) {
            if (request.getCategory().priority >= pendingRequest.getCategory().priority
                    || request.isForceChange()) pendingRequest = request.copy(); return;
        }
        // While item music is audible, only another item request can interrupt it.
        if (currentCategory == MusicCategory.ITEM && isAudioPlaying()
                && request.getCategory() != MusicCategory.ITEM) return;
        if (request.getCategory() == MusicCategory.NORMAL_BATTLE && !canNormalBattleOverrideCurrentStructure()) return;
        if (isSameTrackRequest(request)) return;
        // A request for the category already playing returns here unless forceChange is set, so
        // same-category results do not restart the music.
        if (currentCategory == request.getCategory() && !request.isForceChange()) return;
        // A forced change within the same category skips the special-combat hold below and picks a
        // new track through switchToRequest.
        if (currentCategory == request.getCategory() && request.isForceChange()) { switchToRequest(request); return; }
        // With specialCombatHighPriority on, other categories cannot replace audible special
        // combat music.
        if (currentCategory == MusicCategory.SPECIAL_COMBAT
                && BmpConfig.COMMON.specialCombatHighPriority.get()
                && isAudioPlaying() && request.getCategory() != MusicCategory.SPECIAL_COMBAT) return;
        switchToRequest(request);
    }

    /**
     * True unless structure music is audible and normalBattleOverrideStructureMusic is off; a
     * structure category that is no longer audible does not block battle music.
     */
    private boolean canNormalBattleOverrideCurrentStructure() {
        return currentCategory != MusicCategory.STRUCTURE || !isAudioPlaying()
                || BmpConfig.COMMON.normalBattleOverrideStructureMusic.get();
    }

    /**
     * Decides which categories end on an empty handler result; biome and item music are absent, so
     * they continue until they are replaced or finish.
     */
    private boolean shouldStopCurrentWhenNoRequest() {
        return currentCategory == MusicCategory.NORMAL_BATTLE
                || currentCategory == MusicCategory.SPECIAL_COMBAT
                || currentCategory == MusicCategory.HOME
                || (currentCategory == MusicCategory.STRUCTURE
                && BmpConfig.COMMON.structureSwitchOnLeave.get());
    }

    /**
     * Restores the volume from wherever the fade-out left it, using the same master × playback
     * volume as playRequestNow. Disc tracks are skipped because they are never faded:
     * switchToRequest and fadeOutCurrent stop a disc immediately.
     */
    private void cancelFadeOutAndContinue() {
        isFading = false; fadeTick = 0; fadeDuration = 0; pendingRequest = null;
        if (currentTrack != null && !currentTrack.isDiscTrack()) {
            float playbackVolume = getPlaybackVolume(currentCategory, currentTrack);
            float masterVolume = BmpConfig.CLIENT.masterVolume.get().floatValue();
            engine.fadeIn(getFadeInDuration(currentCategory), masterVolume * playbackVolume);
        }
        BackgroundMusicPlayer.LOGGER.debug("Cancelled BGM fade-out because playback conditions became valid again: {}", currentCategory);
    }

    /**
     * Only counts while the current category's track is audible. Example: a BIOME request naming
     * no track, with forceChange false, matches the playing biome track; the same request with
     * forceChange true does not, so a new pick is made.
     */
    private boolean isSameTrackRequest(MusicRequest request) {
        if (currentCategory != request.getCategory() || currentTrack == null || !isAudioPlaying()) return false;
        String requestedTrack = request.getSpecificTrackName();
        // Without a named track, a forced change asks for a new pick, not for the current track.
        return requestedTrack == null ? !request.isForceChange() : currentTrack.matchesId(requestedTrack);
    }

    /**
     * False while nothing is audible, even if a category is still set.
     */
    private boolean shouldOverrideEnemyMusicForCurrentPlayback() {
        if (!isAudioPlaying() || currentCategory == null) return false;
        return shouldOverrideEnemyMusic(currentCategory);
    }

    /**
     * Same formula as the flag onClientTick sends to EnemyMusicTracker before it checks for active
     * enemy music.
     */
    public boolean shouldOverrideEnemyMusicNow() {
        return shouldOverrideEnemyMusicForCurrentPlayback()
                || (BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get() && isSpecialCombatActiveOrPending());
    }

    /**
     * Switch over all six categories with no default, like the volume and duration getters below,
     * so a new MusicCategory constant needs a branch in each. A null category throws
     * NullPointerException, so callers must pass a non-null one.
     */
    private boolean shouldOverrideEnemyMusic(MusicCategory category) {
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.COMMON.normalBattleOverrideEnemyMusic.get();
            case SPECIAL_COMBAT -> BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get();
            case HOME -> BmpConfig.COMMON.homeOverrideEnemyMusic.get();
            case BIOME -> BmpConfig.COMMON.biomeOverrideEnemyMusic.get();
            case STRUCTURE -> BmpConfig.COMMON.structureOverrideEnemyMusic.get();
            case ITEM -> BmpConfig.COMMON.itemMusicOverrideEnemyMusic.get();
        };
    }

    /**
     * Shared entry for automatic and playMusic requests. A chain of gates may refuse, queue or
     * delay the request; only an idle player starts it directly through playRequestNow.
     */
    private void switchToRequest(MusicRequest request) {
        if (commandPlaybackBlocked) return;
        if (automaticPlaybackDelayTicks > 0 && !request.isCommandLocked()) return;
        if (request.getCategory() == MusicCategory.SPECIAL_COMBAT
            && BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get()
                && TrialMusicCompat.isActive()) TrialMusicCompat.stopNow();
        // Special combat without the enemy-music override yields to active enemy music by stopping
        // this mod's music entirely.
        if (request.getCategory() == MusicCategory.SPECIAL_COMBAT
                && !BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get()
                && EnemyMusicTracker.isEnemyMusicActive()) {
            suppressForEnemyMusic();
            return;
        }
        // The cooldown holds back only requests whose category priority is not above the current
        // one; queuePendingRequest keeps the strongest waiting request.
        if (isSwitchCooldownActive(request)) { queuePendingRequest(request); return; }
        // During a fade, the latest request replaces the queued one outright.
        if (isFading) { pendingRequest = request.copy(); return; }
        if (isAudioPlaying() && currentCategory != null && !hasMetMinimumPlayTime(Minecraft.m_91087_()))
            { pendingRequest = request.copy(); return; }
        int fadeOutDuration = getFadeOutDuration(currentCategory);
        // A switch away from audible music never starts the new track in this call. With a
        // positive fade-out the request is kept as pending while fading, where its category tells
        // processRequest whether a same-track request may cancel the fade. handleFade discards it
        // when the fade ends and starts the silence interval, so a later evaluation picks the new
        // music. A disc track or a zero fade stops at once and also starts the interval.
        if (isAudioPlaying() && currentCategory != null) {
            if (fadeOutDuration > 0 && currentDiscSound == null) {
                pendingRequest = request.copy(); isFading = true; fadeTick = 0;
                fadeDuration = fadeOutDuration; engine.fadeOut(fadeDuration); return;
            }
            stopCurrentForAutomaticInterval(); return;
        }
        playRequestNow(request);
    }

    /**
     * Starts a request at once after tearing down whatever was playing. commandPlay calls it
     * directly and so bypasses cooldowns, the minimum play time and fade-outs.
     */
    private void playRequestNow(MusicRequest request) {
        if (commandPlaybackBlocked) { pendingRequest = null; return; }
        if (automaticPlaybackDelayTicks > 0 && !request.isCommandLocked())
            { pendingRequest = null; return; }
        // A command request ends any silence interval, so later code is not blocked by it.
        if (request.isCommandLocked()) automaticPlaybackDelayTicks = 0;
        if (request.getCategory() == MusicCategory.SPECIAL_COMBAT
            && BmpConfig.COMMON.specialCombatOverrideEnemyMusic.get()) TrialMusicCompat.stopNow();
        isFading = false; pendingRequest = null;
        Minecraft mc = Minecraft.m_91087_();
        // The request waits as pending while the pause menu is open; onClientTick returns early
        // while paused, and processRequest starts it once the player is idle again.
        if (isPauseScreenOpen(mc)) {
            pendingRequest = request.copy();
            BackgroundMusicPlayer.LOGGER.debug("Delaying BGM until pause menu is closed: {}", request.getCategory());
            return;
        }
        // Everything is torn down before a track is picked, so a failed pick or a failed start
        // leaves the player idle with no silence interval.
        engine.stop(); stopDiscSound();
        currentCategory = null; currentTrack = null; currentEntityId = -1;
        // Taken before the pick, so lastSwitchTick is updated even when nothing ends up playing;
        // otherwise it anchors the cooldown and minimum play time of the new track.
        lastSwitchTick = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
        MusicTrack track = pickTrack(request);
        if (track == null) { NowPlayingDisplay.clear(); return; }
        if (BmpConfig.COMMON.overrideJukebox.get()) stopJukeboxSounds();
        // Tells the tracker now rather than waiting for the next tick's update.
        if (shouldOverrideEnemyMusic(request.getCategory())) EnemyMusicTracker.tickOverrideMusic(true);
        float playbackVolume = getPlaybackVolume(request.getCategory(), track);
        float masterVolume = BmpConfig.CLIENT.masterVolume.get().floatValue();
        if (track.isDiscTrack()) {
            if (!playDiscTrack(track, masterVolume * playbackVolume)) { NowPlayingDisplay.clear(); return; }
        } else {
            boolean loop = shouldLoopTrack(request);
            // The player is already idle here, so processRequest retries the pending copy through
            // switchToRequest on a later tick.
            if (!engine.isAudioSystemReady()) {
                pendingRequest = request.copy();
                BackgroundMusicPlayer.LOGGER.debug("Delaying BGM until Minecraft sound system is ready: {}", track.name);
                return;
            }
            float targetVolume = masterVolume * playbackVolume;
            int fadeInDuration = getFadeInDuration(request.getCategory());
            // A positive fade-in starts from at most 0.01 and lets engine.fadeIn rise to the
            // target. Example: master 1.0 × playback 0.8 with a fade-in of 20 starts at 0.01 and
            // fades to 0.8; a target of 0.005 starts at 0.005; a fade-in of 0 or a target of 0
            // starts directly at the target.
            float startVolume = fadeInDuration > 0 && !(targetVolume <= 0.0F) ? Math.min(0.01F, targetVolume) : targetVolume;
            if (!engine.playTrack(track, loop, startVolume)) { NowPlayingDisplay.clear(); return; }
            engine.fadeIn(fadeInDuration, targetVolume);
        }
        // State is recorded only after playback has started, so a failed start never appears as
        // current music.
        currentCategory = request.getCategory();
        currentTrack = track; currentEntityId = request.getEntityId();
        updateTrackedEntityIds(request);
        // Only automatic item music is reported to the item handler; command-locked item plays are
        // not.
        if (request.getCategory() == MusicCategory.ITEM && !request.isCommandLocked())
            itemMusicHandler.onTrackStarted(track);
        // Command plays show the display regardless of notifyAutoSwitch.
        if (notifyAutoSwitch || request.isCommandLocked()) NowPlayingDisplay.show(track);
        BackgroundMusicPlayer.LOGGER.debug("Playing BGM: {} [{}] for entity {}",
            track.name, request.getCategory(), request.getEntityId());
    }

    /**
     * Example: cooldown 100 and lastSwitchTick 1000. At game time 1050 a request of equal or lower
     * category priority is held (50 < 100); at 1100 it passes. A higher category priority,
     * silence, or a lastSwitchTick of 0 after a reset skips the cooldown.
     */
    private boolean isSwitchCooldownActive(MusicRequest request) {
        Minecraft mc = Minecraft.m_91087_();
        if (currentCategory == null || !isAudioPlaying() || mc.f_91073_ == null || lastSwitchTick <= 0) return false;
        if (request.getCategory().priority > currentCategory.priority) return false;
        long cooldown = BmpConfig.COMMON.switchCooldown.get();
        return cooldown > 0 && mc.f_91073_.m_46467_() - lastSwitchTick < cooldown;
    }

    /**
     * A waiting request is replaced only by a higher request priority, a high-priority request, or
     * a forced change over an unforced one, so among equals the first queued request stays.
     */
    private void queuePendingRequest(MusicRequest request) {
        if (pendingRequest == null || request.getPriority() > pendingRequest.getPriority()
                || request.isHighPriority()
                || (request.isForceChange() && !pendingRequest.isForceChange()))
            pendingRequest = request.copy();
    }

    /**
     * Acts on a queued request only while music is audible, not fading and past its minimum play
     * time. A queued stop fades the current track only if its category still matches; either way
     * it is consumed, and true tells the caller to end the tick.
     */
    private boolean processPendingAfterMinimum(Minecraft mc) {
        if (pendingRequest == null || isFading || currentCategory == null || !isAudioPlaying()) return false;
        if (!hasMetMinimumPlayTime(mc)) return false;
        MusicRequest next = pendingRequest; pendingRequest = null;
        if (!next.shouldPlay()) {
            if (next.isForceChange() && currentCategory == next.getCategory()) fadeOutCurrent();
            return true;
        }
        switchToRequest(next); return true;
    }

    /**
     * Only normal battle tracks an entity; any other request turns combat tracking off.
     */
    private void updateTrackedEntityIds(MusicRequest request) {
        if (request.getCategory() == MusicCategory.NORMAL_BATTLE) trackedCombatEntityId = request.getEntityId();
        else trackedCombatEntityId = -1;
        trackedSpecialCombatEntityId = -1;
    }

    /**
     * A named track is searched in the scanned tracks first, then the disc tracks, and the first
     * id match wins. No match returns null, and playRequestNow then leaves the player idle.
     */
    private MusicTrack pickTrack(MusicRequest request) {
        MusicCategory category = request.getCategory();
        String specificTrack = request.getSpecificTrackName();
        if (specificTrack != null) {
            List<MusicTrack> allCategoryTracks = new ArrayList<>();
            allCategoryTracks.addAll(MusicScanner.getTracks(category));
            allCategoryTracks.addAll(ClientDiscInventory.getTracks(category));
            for (MusicTrack t : allCategoryTracks) if (t.matchesId(specificTrack)) return t;
            return null;
        }
        // Disc tracks get a share of the pick proportional to their count against the weighted list size.
        List<MusicTrack> discTracks = ClientDiscInventory.getTracks(category);
        // Example: a weighted list of 8 entries and 2 disc tracks draws nextInt(10). Results 8 and
        // 9 pick a disc uniformly, so discs get 2 picks in 10 and results 0 to 7 fall to the
        // weighted list.
        if (!discTracks.isEmpty() && random.nextInt(
                MusicScanner.getWeightedList(category).size() + discTracks.size())
                >= MusicScanner.getWeightedList(category).size())
            return discTracks.get(random.nextInt(discTracks.size()));
        return MusicScanner.getWeightedList(category).pickRandom(random);
    }

    private float getCategoryVolume(MusicCategory category) {
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.CLIENT.normalBattleVolume.get().floatValue();
            case SPECIAL_COMBAT -> BmpConfig.CLIENT.specialCombatVolume.get().floatValue();
            case HOME -> BmpConfig.CLIENT.homeVolume.get().floatValue();
            case BIOME -> BmpConfig.CLIENT.biomeVolume.get().floatValue();
            case STRUCTURE -> BmpConfig.CLIENT.structureVolume.get().floatValue();
            case ITEM -> BmpConfig.CLIENT.itemVolume.get().floatValue();
        };
    }

    /**
     * A per-track override replaces the category volume rather than scaling it, and callers then
     * multiply by the master volume. Example: category 0.6, override 0.9 and master 0.5 give 0.45.
     */
    private float getPlaybackVolume(MusicCategory category, MusicTrack track) {
        Float trackVolume = getTrackVolumeOverride(category, track);
        return trackVolume != null ? trackVolume : getCategoryVolume(category);
    }

    /**
     * The config list is parsed again on every call, and the first map entry whose key matches the
     * track wins; with no match, null makes the category volume apply.
     */
    private Float getTrackVolumeOverride(MusicCategory category, MusicTrack track) {
        Map<String, Double> volumes = ConfigMusicVolumes.parse(getTrackVolumeConfig(category).get());
        for (Map.Entry<String, Double> entry : volumes.entrySet())
            if (track.matchesId(entry.getKey())) return entry.getValue().floatValue();
        return null;
    }

    private ForgeConfigSpec.ConfigValue<List<? extends Object>> getTrackVolumeConfig(MusicCategory category) {
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.CLIENT.normalBattleTrackVolumeOverrides;
            case SPECIAL_COMBAT -> BmpConfig.CLIENT.specialCombatTrackVolumeOverrides;
            case HOME -> BmpConfig.CLIENT.homeTrackVolumeOverrides;
            case BIOME -> BmpConfig.CLIENT.biomeTrackVolumeOverrides;
            case STRUCTURE -> BmpConfig.CLIENT.structureTrackVolumeOverrides;
            case ITEM -> BmpConfig.CLIENT.itemTrackVolumeOverrides;
        };
    }

    /**
     * The fallback for no category and the fixed value for item music are both 20; every other
     * category reads its config entry.
     */
    private int getFadeInDuration(MusicCategory category) {
        if (category == null) return 20;
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.COMMON.normalBattleFadeInDuration.get();
            case SPECIAL_COMBAT -> BmpConfig.COMMON.specialCombatFadeInDuration.get();
            case HOME -> BmpConfig.COMMON.homeFadeInDuration.get();
            case BIOME -> BmpConfig.COMMON.biomeFadeInDuration.get();
            case STRUCTURE -> BmpConfig.COMMON.structureFadeInDuration.get();
            case ITEM -> 20;
        };
    }

    /**
     * Used as client ticks, since handleFade counts fadeTick once per tick against this value; no
     * category and item music both use 30.
     */
    private int getFadeOutDuration(MusicCategory category) {
        if (category == null) return 30;
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.COMMON.normalBattleFadeOutDuration.get();
            case SPECIAL_COMBAT -> BmpConfig.COMMON.specialCombatFadeOutDuration.get();
            case HOME -> BmpConfig.COMMON.homeFadeOutDuration.get();
            case BIOME -> BmpConfig.COMMON.biomeFadeOutDuration.get();
            case STRUCTURE -> BmpConfig.COMMON.structureFadeOutDuration.get();
            case ITEM -> 30;
        };
    }

    /**
     * Measured in game time since lastSwitchTick; no category means no minimum.
     */
    private int getMinPlayDuration(MusicCategory category) {
        if (category == null) return 0;
        return switch (category) {
            case NORMAL_BATTLE -> BmpConfig.COMMON.normalBattleMinPlayDuration.get();
            case SPECIAL_COMBAT -> BmpConfig.COMMON.specialCombatMinPlayDuration.get();
            case HOME -> BmpConfig.COMMON.homeMinPlayDuration.get();
            case BIOME -> BmpConfig.COMMON.biomeMinPlayDuration.get();
            case STRUCTURE -> BmpConfig.COMMON.structureMinPlayDuration.get();
            case ITEM -> BmpConfig.COMMON.itemMusicMinPlayDuration.get();
        };
    }

    /**
     * Example: minimum 200 and lastSwitchTick 5000. At game time 5150 the check fails (150 < 200);
     * at 5200 it passes. No current category, no client or no world counts as met.
     */
    private boolean hasMetMinimumPlayTime(Minecraft mc) {
        if (currentCategory == null || mc == null || mc.f_91073_ == null) return true;
        int minPlayDuration = getMinPlayDuration(currentCategory);
        return minPlayDuration <= 0 || mc.f_91073_.m_46467_() - lastSwitchTick >= minPlayDuration;
    }

    /**
     * Engine tracks start without looping; repetition comes from singleTrackLoop replaying a track
     * after it ends naturally.
     */
    private boolean shouldLoopTrack(MusicRequest request) {
        return false;
    }

    private void stopJukeboxSounds() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91106_() != null) mc.m_91106_().m_120386_(null, SoundSource.RECORDS);
    }

    private void tickAutomaticPlaybackDelay() {
        if (automaticPlaybackDelayTicks > 0) automaticPlaybackDelayTicks--;
    }

    /**
     * Takes the larger of the running and configured intervals, so a longer interval is not
     * shortened, and drops any queued request, so nothing starts right after the silence.
     */
    private void startAutomaticPlaybackInterval() {
        automaticPlaybackDelayTicks = Math.max(automaticPlaybackDelayTicks,
                BmpConfig.COMMON.backgroundMusicInterval.get());
        pendingRequest = null;
    }

    /**
     * Immediate stop without a fade. The silence interval starts only if something had been
     * playing, and the queue is cleared in both branches.
     */
    private void stopCurrentForAutomaticInterval() {
        boolean stoppedPlayback = isAudioPlaying() || currentCategory != null;
        engine.stop(); stopDiscSound();
        currentCategory = null; currentTrack = null; currentEntityId = -1;
        trackedCombatEntityId = -1; trackedSpecialCombatEntityId = -1;
        isFading = false; fadeTick = 0; fadeDuration = 0;
        NowPlayingDisplay.clear();
        if (stoppedPlayback) startAutomaticPlaybackInterval();
        else pendingRequest = null;
    }

    /**
     * Does nothing while silent or before the minimum play time, so callers may find the track
     * still playing afterwards. Disc tracks stop at once; engine tracks fade when the category's
     * fade-out is positive, otherwise they stop at once and start the silence interval.
     */
    private void fadeOutCurrent() {
        if (!isAudioPlaying()) return;
        if (!hasMetMinimumPlayTime(Minecraft.m_91087_())) return;
        pendingRequest = null;
        if (currentDiscSound != null) {
            stopDiscSound(); currentCategory = null; currentTrack = null; currentEntityId = -1;
            NowPlayingDisplay.clear(); startAutomaticPlaybackInterval(); return;
        }
        int duration = getFadeOutDuration(currentCategory);
        if (duration <= 0) {
            engine.stop(); currentCategory = null; currentTrack = null; currentEntityId = -1;
            NowPlayingDisplay.clear(); startAutomaticPlaybackInterval();
        } else { isFading = true; fadeTick = 0; fadeDuration = duration; engine.fadeOut(duration); }
    }

    /**
     * Example: a fade with fadeDuration 30 that starts at fadeTick 0 stops the engine on the 30th
     * tick that reaches this method. Any queued request is discarded at that point, and the
     * silence interval starts.
     */
    private void handleFade() {
        if (!isFading) return; fadeTick++;
        if (fadeTick >= fadeDuration) {
            isFading = false; pendingRequest = null; engine.stop();
            currentCategory = null; currentTrack = null; currentEntityId = -1;
            NowPlayingDisplay.clear(); startAutomaticPlaybackInterval();
        }
    }

    /**
     * Ends music whose reason has gone: a tracked combat entity that is missing or not alive, or a
     * current category whose handler no longer asks for it.
     */
    private void checkTrackedEntities(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (trackedCombatEntityId > 0) {
            Entity e = mc.f_91073_.m_6815_(trackedCombatEntityId);
            if (e == null || !e.m_6084_()) {
                trackedCombatEntityId = -1;
                // The handler forgets the fight too, or its timeout would keep asking for the track and
                // cancel the fade-out.
                if (currentCategory == MusicCategory.NORMAL_BATTLE
                        && BmpConfig.COMMON.normalBattleStopOnDeath.get()) { combatHandler.reset(); fadeOutCurrent(); }
            }
        }
        // The !isFading checks in the blocks below keep a running fade from being restarted;
        // fadeOutCurrent may still decline before the minimum play time.
        if (currentCategory == MusicCategory.NORMAL_BATTLE) {
            MusicRequest cr = combatHandler.evaluate(mc.f_91074_, mc.f_91073_);
            if (!cr.shouldPlay() && !isFading) fadeOutCurrent();
        }
        // With specialCombatHighPriority on, special combat music is not re-checked here.
        if (currentCategory == MusicCategory.SPECIAL_COMBAT
                && !BmpConfig.COMMON.specialCombatHighPriority.get()) {
            MusicRequest sr = specialCombatHandler.evaluate(mc.f_91074_, mc.f_91073_);
            if (!sr.shouldPlay() && !isFading) fadeOutCurrent();
        }
        if (currentCategory == MusicCategory.HOME) {
            MusicRequest hr = homeHandler.evaluate(mc.f_91074_, mc.f_91073_);
            if (!hr.shouldPlay() && !isFading) fadeOutCurrent();
        }
        if (currentCategory == MusicCategory.STRUCTURE) {
            MusicRequest sr = structureHandler.evaluate(mc.f_91074_, mc.f_91073_);
            if (!sr.shouldPlay() && !isFading) fadeOutCurrent();
        }
    }

    /**
     * External play request with an entity id. Unlike commandPlay it is not command-locked, so it
     * goes through the cooldown, minimum play time, fade and silence-interval gates of
     * switchToRequest.
     */
    public void playMusic(MusicCategory category, String trackName, int entityId) {
        if (commandPlaybackBlocked) return;
        if (bgmMode != BgmPlayMode.MOD) {
            BackgroundMusicPlayer.LOGGER.debug("Ignored BGM command play while music mode is {} (随身MP3).", bgmMode);
            return;
        }
        MusicRequest request = new MusicRequest(category, true, entityId);
        if (trackName != null) request.setSpecificTrack(trackName);
        if (category == MusicCategory.SPECIAL_COMBAT)
            request.setHighPriority(BmpConfig.COMMON.specialCombatHighPriority.get());
        switchToRequest(request);
    }

    /**
     * The entity id is not used; any stop for the current category fades it out, subject to the
     * minimum play time in fadeOutCurrent.
     */
    public void stopMusic(MusicCategory category, int entityId) {
        if (currentCategory == category) fadeOutCurrent();
    }

    public void fadeOut(MusicCategory category) {
        if (currentCategory == category) fadeOutCurrent();
    }

    /**
     * Full reset that also forgets the recorded world and death state. commandLockActive and the
     * running silence interval are left as they are, and a new interval starts only if something
     * stopped and playback is not blocked.
     */
    public void stopAll() {
        boolean stoppedPlayback = isAudioPlaying() || currentCategory != null;
        TrialMusicCompat.stopNow();
        engine.stop(); stopDiscSound();
        currentCategory = null; currentTrack = null; currentEntityId = -1;
        isFading = false; pendingRequest = null; pausedByScreen = false;
        NowPlayingDisplay.clear(); EnemyMusicTracker.clear();
        combatHandler.reset(); specialCombatHandler.reset();
        biomeHandler.reset(); structureHandler.reset();
        currentDimension = null; currentLevel = null; playerWasDead = false;
        if (stoppedPlayback && !commandPlaybackBlocked) startAutomaticPlaybackInterval();
    }

    public MusicCategory getCurrentCategory() { return currentCategory; }
    public MusicTrack getCurrentTrack() { return currentTrack; }

    public boolean isSingleTrackLoopEnabled() { return singleTrackLoop; }
    /**
     * In-memory toggle only; unlike the play mode it is not saved.
     */
    public boolean toggleSingleTrackLoop() {
        singleTrackLoop = !singleTrackLoop;
        BackgroundMusicPlayer.LOGGER.debug("Single-track loop is now {}", singleTrackLoop ? "enabled" : "disabled");
        return singleTrackLoop;
    }

    public BgmPlayMode getBgmMode() { return bgmMode; }

    /**
     * Cycles MOD → VANILLA → OFF → MOD, applies the change at once and saves it.
     */
    public BgmPlayMode cycleBgmMode() {
        bgmMode = switch (bgmMode) {
            case MOD -> BgmPlayMode.VANILLA;
            case VANILLA -> BgmPlayMode.OFF;
            case OFF -> BgmPlayMode.MOD;
        };
        applyBgmModeChange();
        savePreferences();
        BackgroundMusicPlayer.LOGGER.debug("随身MP3 背景音乐模式切换为: {}", bgmMode);
        return bgmMode;
    }

    public void setBgmMode(BgmPlayMode mode) {
        // A null or unchanged mode returns before anything is applied or saved.
        if (mode == null || bgmMode == mode) return;
        bgmMode = mode;
        applyBgmModeChange();
        savePreferences();
        BackgroundMusicPlayer.LOGGER.debug("随身MP3 背景音乐模式设置为: {}", bgmMode);
    }

    /**
     * Every mode change lifts command blocks, command locks and the silence interval. Leaving MOD
     * stops playback immediately with no fade and no silence interval; entering MOD leaves
     * selection to the next tick.
     */
    private void applyBgmModeChange() {
        commandPlaybackBlocked = false; commandLockActive = false; automaticPlaybackDelayTicks = 0;
        if (bgmMode != BgmPlayMode.MOD) {
            boolean stoppedPlayback = isAudioPlaying() || currentCategory != null;
            engine.stop(); stopDiscSound();
            currentCategory = null; currentTrack = null; currentEntityId = -1;
            trackedCombatEntityId = -1; trackedSpecialCombatEntityId = -1;
            isFading = false; fadeTick = 0; fadeDuration = 0;
            pendingRequest = null; pausedByScreen = false;
            NowPlayingDisplay.clear(); EnemyMusicTracker.tickOverrideMusic(false);
            BackgroundMusicPlayer.LOGGER.debug("已停止模组背景音乐（模式: {}）", bgmMode);
        }
    }

    /**
     * Runs every tick outside MOD and returns true, so the rest of onClientTick is skipped.
     * Leftover state, such as a block or a lock, is cleared on the first such tick.
     */
    private boolean handleBgmLimitedModes(Minecraft mc) {
        if (bgmMode == BgmPlayMode.MOD) return false;
        if (isAudioPlaying() || currentCategory != null || isFading
                || commandPlaybackBlocked || commandLockActive) {
            engine.stop(); stopDiscSound();
            currentCategory = null; currentTrack = null; currentEntityId = -1;
            trackedCombatEntityId = -1; trackedSpecialCombatEntityId = -1;
            isFading = false; fadeTick = 0; fadeDuration = 0; pendingRequest = null;
            commandPlaybackBlocked = false; commandLockActive = false; pausedByScreen = false;
            NowPlayingDisplay.clear();
        }
        EnemyMusicTracker.tickOverrideMusic(false);
        if (bgmMode == BgmPlayMode.OFF) mc.m_91397_().m_120186_();
        return true;
    }

    /**
     * The file sits directly in the music root returned by MusicScanner.
     */
    private Path bgmPrefsFile() {
        return MusicScanner.musicRoot().resolve("preferences.properties");
    }

    /**
     * A missing file keeps the defaults. The mode is matched case-insensitively after trimming,
     * and an unknown value leaves it unchanged; the notify flag becomes false for any value other
     * than "true" in any letter case.
     */
    private void loadPreferences() {
        Path file = bgmPrefsFile();
        if (!Files.isRegularFile(file)) return;
        try (InputStream in = Files.newInputStream(file)) {
            Properties props = new Properties();
            props.load(in);
            String rawMode = props.getProperty(PREF_BGM_MODE);
            if (rawMode != null)
                for (BgmPlayMode mode : BgmPlayMode.values())
                    if (mode.name().equalsIgnoreCase(rawMode.trim())) { bgmMode = mode; break; }
            String rawNotify = props.getProperty(PREF_NOTIFY_AUTO_SWITCH);
            if (rawNotify != null) notifyAutoSwitch = Boolean.parseBoolean(rawNotify.trim());
        } catch (IOException e) {
            BackgroundMusicPlayer.LOGGER.warn("Failed to load BGM preferences, using defaults: {}", e.getMessage());
        }
    }

    /**
     * Writes both keys every time, replacing the file, and creates the music root first if needed;
     * a failure is only logged.
     */
    private void savePreferences() {
        try {
            Path file = bgmPrefsFile();
            Files.createDirectories(file.getParent());
            Properties props = new Properties();
            props.setProperty(PREF_BGM_MODE, bgmMode.name());
            props.setProperty(PREF_NOTIFY_AUTO_SWITCH, Boolean.toString(notifyAutoSwitch));
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "Background Music Player 随身MP3 client preferences");
            }
        } catch (IOException e) {
            BackgroundMusicPlayer.LOGGER.warn("Failed to save BGM preferences: {}", e.getMessage());
        }
    }

    public boolean isNotifyAutoSwitchEnabled() { return notifyAutoSwitch; }

    public boolean toggleNotifyAutoSwitch() {
        notifyAutoSwitch = !notifyAutoSwitch;
        savePreferences();
        BackgroundMusicPlayer.LOGGER.debug("自动切歌提示：{}", notifyAutoSwitch ? "开启" : "关闭");
        return notifyAutoSwitch;
    }

    /**
     * Stops at once without starting a silence interval and also zeroes the interval, so automatic
     * selection resumes on the first tick after commandOpen.
     */
    public void commandStopAndBlock() {
        forceStopCurrent(false);
        automaticPlaybackDelayTicks = 0; commandPlaybackBlocked = true;
        BackgroundMusicPlayer.LOGGER.debug("BGM command stop: playback blocked until /background_music_player <target> open.");
    }

    /**
     * Clears the block, the lock and the silence interval; nothing is started here.
     */
    public void commandOpen() {
        commandPlaybackBlocked = false; commandLockActive = false; automaticPlaybackDelayTicks = 0;
        BackgroundMusicPlayer.LOGGER.debug("BGM command open: playback is enabled.");
    }

    /**
     * Builds a command-locked request in one of three ways and plays it immediately through
     * playRequestNow, skipping the cooldown, minimum play time, fade-out and enemy-music gates of
     * switchToRequest. byCurrentContext takes precedence over randomFromAll.
     */
    public void commandPlay(MusicCategory category, String trackName, boolean randomFromAll, boolean byCurrentContext) {
        if (commandPlaybackBlocked) {
            BackgroundMusicPlayer.LOGGER.debug("Ignored BGM command play while playback is locked; use open first."); return;
        }
        if (bgmMode != BgmPlayMode.MOD) {
            BackgroundMusicPlayer.LOGGER.debug("Ignored BGM command play while music mode is {} (随身MP3).", bgmMode); return;
        }
        MusicRequest request;
        if (byCurrentContext) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;
            // A context play ignores item music; when no handler wants to play, biome music is
            // used.
            request = evaluateAllHandlers(mc, false);
            if (!request.shouldPlay()) request = new MusicRequest(MusicCategory.BIOME, true, -1);
        } else if (randomFromAll) {
            MusicTrack track = pickRandomFromAllCategories();
            if (track == null) return;
            request = new MusicRequest(track.category, true, -1);
            request.setSpecificTrack(track.name);
        } else {
            request = new MusicRequest(category, true, -1);
            if (trackName != null && !trackName.isBlank()) request.setSpecificTrack(trackName);
        }
        request.setForceChange(true); request.setHighPriority(true);
        // ITEM's priority plus 100 puts the request above an ITEM request whenever
        // queuePendingRequest compares priorities.
        request.setPriority(MusicCategory.ITEM.priority + 100); request.setCommandLocked(true);
        commandLockActive = true; automaticPlaybackDelayTicks = 0;
        playRequestNow(request);
    }

    /**
     * Uniform over every scanned and disc track of every category, ignoring weights; null when
     * there are none.
     */
    private MusicTrack pickRandomFromAllCategories() {
        List<MusicTrack> tracks = new ArrayList<>();
        for (MusicCategory category : MusicCategory.values()) {
            tracks.addAll(MusicScanner.getTracks(category));
            tracks.addAll(ClientDiscInventory.getTracks(category));
        }
        if (tracks.isEmpty()) return null;
        return tracks.get(random.nextInt(tracks.size()));
    }

    /**
     * Stops at once and starts the silence interval if anything was playing.
     */
    public void suppressForEnemyMusic() { forceStopCurrent(true); }

    /**
     * Also clears commandLockActive, so a command track is stopped too. commandStopAndBlock passes
     * false, so no silence interval follows the block.
     */
    private void forceStopCurrent(boolean startInterval) {
        boolean stoppedPlayback = isAudioPlaying() || currentCategory != null;
        engine.stop(); stopDiscSound();
        currentCategory = null; currentTrack = null; currentEntityId = -1;
        trackedCombatEntityId = -1; trackedSpecialCombatEntityId = -1;
        isFading = false; pendingRequest = null; commandLockActive = false;
        NowPlayingDisplay.clear();
        if (startInterval && stoppedPlayback) startAutomaticPlaybackInterval();
    }

    /**
     * True while special combat is the current category, including during its fade, or while its
     * handler reports an active special target in the world.
     */
    public boolean isSpecialCombatActiveOrPending() {
        Minecraft mc = Minecraft.m_91087_();
        return currentCategory == MusicCategory.SPECIAL_COMBAT
            || (mc.f_91073_ != null && specialCombatHandler.hasActiveSpecialTarget(mc.f_91073_));
    }

    /**
     * A disc track counts as audible while currentDiscSound is set, regardless of the engine.
     */
    private boolean isAudioPlaying() { return engine.isPlaying() || currentDiscSound != null; }

    /**
     * Pauses once per pause-menu visit and returns true on every tick the menu is open, which
     * freezes fades, timers and selection.
     */
    private boolean handlePauseScreen(Minecraft mc) {
        if (isPauseScreenOpen(mc)) {
            if (!pausedByScreen) {
                engine.pause(); pausedByScreen = true;
                BackgroundMusicPlayer.LOGGER.debug("Paused BGM because the pause menu is open.");
            }
            return true;
        }
        if (pausedByScreen) {
            pausedByScreen = false; engine.resume();
            BackgroundMusicPlayer.LOGGER.debug("Resumed BGM after closing the pause menu.");
        }
        return false;
    }

    private boolean isPauseScreenOpen(Minecraft mc) { return mc.f_91080_ instanceof PauseScreen; }

    /**
     * Engine-played item music has ended when the engine is silent outside a fade; the player then
     * becomes idle and the silence interval starts.
     */
    private void clearFinishedItemMusic() {
        if (currentCategory == MusicCategory.ITEM && currentDiscSound == null
                && !engine.isPlaying() && !isFading) {
            currentCategory = null; currentTrack = null; currentEntityId = -1;
            NowPlayingDisplay.clear(); startAutomaticPlaybackInterval();
        }
    }

    /**
     * Handles each natural end of an engine track once, since the engine flag is consumed. With
     * singleTrackLoop a successful replay keeps all state; otherwise the player becomes idle, any
     * command lock is released and the silence interval starts.
     */
    private void clearFinishedLocalOggMusic() {
        if (!engine.consumeFinishedNaturally()) return;
        if (singleTrackLoop && replayCurrentOggTrack()) return;
        currentCategory = null; currentTrack = null; currentEntityId = -1;
        isFading = false; commandLockActive = false;
        NowPlayingDisplay.clear(); startAutomaticPlaybackInterval();
    }

    /**
     * Releases the command lock when its audio has ended by any route; the silence interval starts
     * only if a category was still set.
     */
    private void clearFinishedCommandMusic() {
        if (!commandLockActive || isAudioPlaying()) return;
        boolean stoppedPlayback = currentCategory != null;
        commandLockActive = false; currentCategory = null; currentTrack = null; currentEntityId = -1;
        NowPlayingDisplay.clear();
        if (stoppedPlayback) startAutomaticPlaybackInterval();
    }

    /**
     * Resolves the disc's sound event by id and plays it in the music source with no attenuation.
     * The volume is clamped to 0..1, so 1.2 becomes 1.0. Returns false with no side effects when
     * there is no id or no registered event.
     */
    private boolean playDiscTrack(MusicTrack track, float volume) {
        if (track.soundEventId == null) return false;
        SoundEvent soundEvent = BuiltInRegistries.f_256894_.m_7745_(track.soundEventId);
        if (soundEvent == null) {
            BackgroundMusicPlayer.LOGGER.warn("Missing sound event for music disc track: {}", track.soundEventId);
            return false;
        }
        currentDiscSound = new SimpleSoundInstance(soundEvent.m_11660_(), SoundSource.MUSIC,
                Math.max(0.0F, Math.min(1.0F, volume)), 1.0F, SoundInstance.m_235150_(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        // A track length of 0 or less still gets 20 ticks before tickDiscSound ends it.
        currentDiscTicksRemaining = Math.max(track.lengthTicks, 20);
        Minecraft.m_91087_().m_91106_().m_120367_(currentDiscSound);
        return true;
    }

    /**
     * A disc track ends on the first tick it fails the activity check below or the countdown
     * reaches zero, whichever comes first. The player becomes idle only if the current track is a
     * disc track and singleTrackLoop does not replay it.
     */
    private void tickDiscSound(Minecraft mc) {
        if (currentDiscSound == null) return;
        currentDiscTicksRemaining--;
        boolean active = mc.m_91106_() != null && mc.m_91106_().m_120403_(currentDiscSound);
        if (active && currentDiscTicksRemaining > 0) return;
        currentDiscSound = null; currentDiscTicksRemaining = 0;
        if (currentTrack != null && currentTrack.isDiscTrack()) {
            if (singleTrackLoop && replayCurrentDiscTrack()) return;
            currentCategory = null; currentTrack = null; currentEntityId = -1;
            NowPlayingDisplay.clear(); startAutomaticPlaybackInterval();
        }
    }

    /**
     * Replays the current engine track at its configured volume. It returns false for a disc
     * track, a missing category or an unready sound system, and the caller then ends the track
     * instead.
     */
    private boolean replayCurrentOggTrack() {
        if (currentTrack == null || currentTrack.isDiscTrack()
                || currentCategory == null || !engine.isAudioSystemReady()) return false;
        float playbackVolume = getPlaybackVolume(currentCategory, currentTrack);
        float masterVolume = BmpConfig.CLIENT.masterVolume.get().floatValue();
        boolean replayed = engine.replayTrack(currentTrack, masterVolume * playbackVolume);
        if (replayed) BackgroundMusicPlayer.LOGGER.debug("Looped BGM track: {}", currentTrack.name);
        return replayed;
    }

    /**
     * Starts a fresh sound instance for the same disc track, which also resets the countdown.
     */
    private boolean replayCurrentDiscTrack() {
        if (currentTrack == null || !currentTrack.isDiscTrack() || currentCategory == null) return false;
        float playbackVolume = getPlaybackVolume(currentCategory, currentTrack);
        float masterVolume = BmpConfig.CLIENT.masterVolume.get().floatValue();
        boolean replayed = playDiscTrack(currentTrack, masterVolume * playbackVolume);
        if (replayed) BackgroundMusicPlayer.LOGGER.debug("Looped music-disc BGM track: {}", currentTrack.name);
        return replayed;
    }

    /**
     * Clears both disc fields, so isAudioPlaying stops counting the disc.
     */
    private void stopDiscSound() {
        if (currentDiscSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(currentDiscSound);
            currentDiscSound = null; currentDiscTicksRemaining = 0;
        }
    }

    /**
     * Both combat handlers see every reported hit; whether either then asks for music is decided
     * in their evaluate.
     */
    public void onCombatDamage(LivingEntity attacker, LivingEntity victim,
                                Player involvedPlayer, boolean isPlayerAttacker) {
        combatHandler.onDamage(attacker, victim, involvedPlayer, isPlayerAttacker);
        specialCombatHandler.onDamage(attacker, victim, involvedPlayer, isPlayerAttacker);
    }

    public void onEntitySpawn(Entity entity) { specialCombatHandler.onEntitySpawn(entity); }
    public void onEntityDeath(Entity entity) { specialCombatHandler.onEntityDeath(entity); }
    public void onBiomeChange(String newBiomeId) { biomeHandler.onBiomeChange(newBiomeId); }

    /**
     * Client-detected and server-synced structure changes differ only in the last flag passed;
     * without a world the time passed is 0.
     */
    public void onStructureChange(String newStructureId) {
        Minecraft mc = Minecraft.m_91087_();
        long gameTime = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
        structureHandler.onStructureChange(newStructureId, gameTime, false);
    }

    public void onServerStructureSync(String newStructureId) {
        Minecraft mc = Minecraft.m_91087_();
        long gameTime = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
        structureHandler.onStructureChange(newStructureId, gameTime, true);
    }

    /**
     * Category and shouldPlay are fixed at construction, while handlers, evaluateAllHandlers and
     * commandPlay set the other fields. Requests kept across ticks are stored as copies, so later
     * setter calls on the original do not change the queued one.
     */
    public static class MusicRequest {
        /**
         * Shared empty result with no category and priority 0; a setter call on it would change it
         * for every later caller.
         */
        public static final MusicRequest NONE = new MusicRequest(null, false, -1);

        private final MusicCategory category;
        private final boolean shouldPlay;
        private int entityId;
        /**
         * Set by evaluateAllHandlers from the category priority, or to ITEM's priority plus 100 by
         * commandPlay; queuePendingRequest compares this field.
         */
        private int priority = 0;
        /**
         * Lets special combat return at once from evaluateAllHandlers and lets a request jump the
         * queue in queuePendingRequest.
         */
        private boolean highPriority;
        /**
         * On a stop request it forces the category out; on a play request it asks for a new track
         * even within the same category.
         */
        private boolean forceChange;
        /**
         * Command-locked requests pass the silence-interval gates in switchToRequest and
         * playRequestNow and show the display regardless of notifyAutoSwitch.
         */
        private boolean commandLocked;
        private String specificTrackName;

        public MusicRequest(MusicCategory category, boolean shouldPlay, int entityId) {
            this.category = category;
            this.shouldPlay = shouldPlay;
            this.entityId = entityId;
        }

        public MusicCategory getCategory() { return category; }
        public boolean shouldPlay() { return shouldPlay; }
        public int getEntityId() { return entityId; }
        public void setEntityId(int id) { this.entityId = id; }
        public int getPriority() { return priority; }
        public void setPriority(int priority) { this.priority = priority; }
        public boolean isHighPriority() { return highPriority; }
        public void setHighPriority(boolean hp) { this.highPriority = hp; }
        public boolean isForceChange() { return forceChange; }
        public void setForceChange(boolean fc) { this.forceChange = fc; }
        public boolean isCommandLocked() { return commandLocked; }
        public void setCommandLocked(boolean locked) { this.commandLocked = locked; }
        public String getSpecificTrackName() { return specificTrackName; }
        public void setSpecificTrack(String name) { this.specificTrackName = name; }

        /**
         * Copies every field, so the copy does not change when the original is changed later.
         */
        public MusicRequest copy() {
            MusicRequest copy = new MusicRequest(category, shouldPlay, entityId);
            copy.priority = priority;
            copy.highPriority = highPriority;
            copy.forceChange = forceChange;
            copy.commandLocked = commandLocked;
            copy.specificTrackName = specificTrackName;
            return copy;
        }
    }
}
