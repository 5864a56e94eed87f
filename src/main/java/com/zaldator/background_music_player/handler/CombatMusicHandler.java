/*
 * Decides whether normal battle music should play, drawing on four sources. These are damage
 * reported through onDamage, the player's own last-attacker and last-attacked memory, nearby mobs
 * that target the player or the player's summons, and the count of hostile mobs within the
 * configured radius. Each source that passes the exclusion filters records the opponent's tick,
 * entity id and type id in shared fields. evaluate keeps returning a battle request until
 * combatTimeout ticks pass without a fresh record. Entity types mapped to a special track attach
 * that track to the request and can keep combat going even when the feature is disabled.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.client.BgmPlayer.MusicRequest;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.util.SummonHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 通常戦闘BGM制御ハンドラ。
 * <p>
 * プレイヤー側の戦闘参加、周辺の敵対モブ数、除外ID、
 * 特殊BGMが設定されたエンティティIDを管理し、
 * 戦闘BGMを再生すべきかを評価する。
 */
@OnlyIn(Dist.CLIENT)
public class CombatMusicHandler {

    // 直近の戦闘状態
    private long lastDamageTick = -1;
    /**
     * -1 means no tracked opponent; evaluate treats only ids above 0 as set. The type id selects
     * the special track and decides whether a disabled handler still plays.
     */
    private int lastDamageEntityId = -1;
    private String lastDamageEntityTypeId = null;
    /**
     * Set whenever combat is recorded, and cleared only when the timeout runs out or on reset;
     * while it is set, any nearby qualifying mob keeps refreshing the timeout.
     */
    private boolean combatEngaged = false;

    // Cache config
    private final boolean enabled;
    private final boolean aggroTrigger;
    private final boolean passiveAttackTrigger;
    private final boolean neutralAttackTrigger;
    private final boolean filterFakePlayers;
    private final Set<String> dummyIds;
    // プレイヤー使役モブの攻撃も戦闘BGMトリガーにするか。
    private final boolean summonTrigger;
    private final boolean mobCountEnabled;
    private final int mobCountThreshold;
    private final int mobCountRadius;
    private final boolean specialEnemyIdEnabled;
    private final int combatTimeout;
    private final Set<String> excludedIds;
    private final Map<String, String> specialTracks;
    // プレイヤーが最後に被弾/攻撃したタイムスタンプを記録。
    private int lastPlayerHurtTimestamp = -1;
    private int lastPlayerAttackTimestamp = -1;

    public CombatMusicHandler() {
        this.enabled = BmpConfig.COMMON.normalBattleEnabled.get();
        this.aggroTrigger = BmpConfig.COMMON.normalBattleAggroTrigger.get();
        this.passiveAttackTrigger = BmpConfig.COMMON.normalBattlePassiveAttackTrigger.get();
        this.neutralAttackTrigger = BmpConfig.COMMON.normalBattleNeutralAttackTrigger.get();
        this.filterFakePlayers = BmpConfig.COMMON.normalBattleFilterFakePlayers.get();
        this.summonTrigger = BmpConfig.COMMON.normalBattleSummonTrigger.get();
        this.mobCountEnabled = BmpConfig.COMMON.normalBattleMobCountEnabled.get();
        this.mobCountThreshold = BmpConfig.COMMON.normalBattleMobCountThreshold.get();
        this.mobCountRadius = BmpConfig.COMMON.normalBattleMobCountRadius.get();
        this.specialEnemyIdEnabled = BmpConfig.COMMON.normalBattleSpecialEnemyIdEnabled.get();
        this.combatTimeout = BmpConfig.COMMON.normalBattleCombatTimeout.get();
        this.specialTracks = ConfigMusicMappings.parse(BmpConfig.COMMON.normalBattleSpecialTracks.get());
        this.dummyIds = new HashSet<>();
        // Entries may be single strings or string arrays; arrays are flattened and any other
        // element type is dropped.
        for (Object obj : BmpConfig.COMMON.normalBattleFilterDummyIds.get()) {
            if (obj instanceof String s) {
                dummyIds.add(s);
            } else if (obj instanceof String[] arr) {
                for (String s : arr) {
                    dummyIds.add(s);
                }
            }
        }
        this.excludedIds = new HashSet<>(BmpConfig.COMMON.normalBattleExcludedIds.get());
    }

    /**
     * ダメージイベント通知。
     * <p>
     * プレイヤー側が与えた/受けたダメージを戦闘タイムアウト用ステートへ反映する。
     */
    public void onDamage(LivingEntity attacker, LivingEntity victim, Player involvedPlayer, boolean isPlayerAttacker) {
        // The opponent is whichever side is not the player: the victim when the player attacked,
        // otherwise the attacker.
        LivingEntity target = isPlayerAttacker ? victim : attacker;
        if (target == null)
            return;
        // A player-initiated hit only counts against targets that allowsPlayerInitiatedAttack
        // accepts; for example, a passive animal counts only when passiveAttackTrigger is on.
        if (isPlayerAttacker && !allowsPlayerInitiatedAttack(target, involvedPlayer)) {
            return;
        }

        String entityKey = EntityType.getKey(target.getType()).toString();
        boolean forceSpecialTrack = hasSpecialTrack(entityKey);

        // 機能有効チェック（特殊BGM設定済みはここでは弾かず後段で再生）
        if (!enabled && !forceSpecialTrack) {
            return;
        }
        // ダミー・除外対象の判定
        if (SummonHelper.isDummyEntity(target))
            return;
        if (dummyIds.contains(entityKey))
            return;
        if (excludedIds.contains(entityKey))
            return;

        // フェイクプレイヤー等のフィルタ
        if (filterFakePlayers) {
            if (target instanceof Player)
                return;
            if (SummonHelper.isAnyPlayerSummon(target))
                return;
        }

        if (summonTrigger) {
            Player owner = SummonHelper.getAnySummonOwner(target);
            if (owner != null && owner != involvedPlayer)
                return; // 無関係の他人のペット・召喚物は無視
        } else {
            // With summon triggering off, fights with any player's summon are ignored, including
            // the player's own.
            if (SummonHelper.isAnyPlayerSummon(target))
                return;
        }

        // Special entities are left out of normal combat tracking while specialEnemyIdEnabled is
        // set.
        if (specialEnemyIdEnabled && SpecialCombatHandler.isSpecialEntity(target)) {
            return;
        }

        // The game time is stored so evaluate can measure the timeout in ticks.
        lastDamageTick = target.level().getGameTime();
        lastDamageEntityId = target.getId();
        lastDamageEntityTypeId = entityKey;
        combatEngaged = true;
    }

    /**
     * 戦闘BGMリクエストを評価する。
     * <p>
     * 敵対状態を優先し、次に周辺の戦闘モブ数、最後に直近ヒット対象の残留判定を使う。
     */
    public MusicRequest evaluate(Player player, Level level) {
        // Runs first, so hits seen only in the client player's memory are recorded before the
        // checks below read the shared state.
        updateClientCombatMemory(player, level);

        TargetedMobInfo targetedMobInfo = findMobTargetingPlayerSide(player, level);
        // A mob aiming at the player or the player's summon starts combat at once if aggro
        // triggering is enabled, or regardless of config if its type has a special track.
        if (targetedMobInfo != null && ((enabled && aggroTrigger) || hasSpecialTrack(targetedMobInfo.entityTypeId))) {
            combatEngaged = true;
            lastDamageTick = level.getGameTime();
            lastDamageEntityId = targetedMobInfo.entityId;
            lastDamageEntityTypeId = targetedMobInfo.entityTypeId;
            MusicRequest request = new MusicRequest(MusicCategory.NORMAL_BATTLE, true, targetedMobInfo.entityId);
            setSpecificTrackForEntity(request, targetedMobInfo.entityTypeId);
            return request;
        }

        // With the feature off, only combat recorded against a mob with a special track goes on.
        if (!enabled && !hasSpecialTrack(lastDamageEntityTypeId)) {
            return MusicRequest.NONE;
        }

        int nearbyEnemyCount = nearbyCombatMobCount(player, level);
        // Example: with threshold 3, radius 16 and three qualifying mobs in range, the result is a
        // battle request with no entity id and no special track.
        boolean mobCountQualifies = enabled && mobCountEnabled && nearbyEnemyCount >= mobCountThreshold;

        if (mobCountQualifies) {
            combatEngaged = true;
            return new MusicRequest(MusicCategory.NORMAL_BATTLE, true, -1);
        }

        long currentTick = level.getGameTime();
        // A targeting mob that reaches this point was declined by the aggro check above, but
        // during ongoing combat it still refreshes the tick and becomes the tracked opponent.
        if (combatEngaged && (nearbyEnemyCount > 0 || targetedMobInfo != null)) {
            lastDamageTick = currentTick;
            if (targetedMobInfo != null) {
                lastDamageEntityId = targetedMobInfo.entityId;
                lastDamageEntityTypeId = targetedMobInfo.entityTypeId;
            }
            MusicRequest request = new MusicRequest(MusicCategory.NORMAL_BATTLE, true, lastDamageEntityId);
            setSpecificTrackForEntity(request, lastDamageEntityTypeId);
            return request;
        }

        // Example: with timeout 200 and the last record at tick 1000, ticks up to 1199 still
        // return battle music. At 1200 the difference is 200, no longer below the timeout, so the
        // state is cleared.
        if (lastDamageTick > 0 && (currentTick - lastDamageTick) < combatTimeout) {
            if (lastDamageEntityId > 0) {
                Entity hostile = level.getEntity(lastDamageEntityId);
                // A vanished or dead opponent is forgotten so its special track stops, while the
                // general battle request lasts until the timeout.
                if (hostile == null || !hostile.isAlive()) {
                    lastDamageEntityId = -1;
                    lastDamageEntityTypeId = null;
                }
            }
            MusicRequest request = new MusicRequest(MusicCategory.NORMAL_BATTLE, true, lastDamageEntityId);
            setSpecificTrackForEntity(request, lastDamageEntityTypeId);
            return request;
        } else if (lastDamageTick > 0) {
            // State is cleared once on expiry; with lastDamageTick back at -1, later calls skip
            // both branches.
            lastDamageTick = -1;
            lastDamageEntityId = -1;
            lastDamageEntityTypeId = null;
            combatEngaged = false;
        }

        return MusicRequest.NONE;
    }

    private void updateClientCombatMemory(Player player, Level level) {
        LivingEntity lastHurtBy = player.getLastHurtByMob();
        // Timestamps are compared with the last seen values so the same hit is not recorded again
        // on every call, which would keep extending the timeout.
        int hurtTimestamp = player.getLastHurtByMobTimestamp();
        if (lastHurtBy != null && hurtTimestamp != lastPlayerHurtTimestamp
                && qualifiesCombatTarget(lastHurtBy, player, true)) {
            // Stored only when the attacker qualifies, so a rejected attacker is checked again on
            // later calls.
            lastPlayerHurtTimestamp = hurtTimestamp;
            lastDamageTick = level.getGameTime();
            lastDamageEntityId = lastHurtBy.getId();
            lastDamageEntityTypeId = EntityType.getKey(lastHurtBy.getType()).toString();
            combatEngaged = true;
        }

        LivingEntity lastHurtMob = player.getLastHurtMob();
        int attackTimestamp = player.getLastHurtMobTimestamp();
        if (lastHurtMob != null && attackTimestamp != lastPlayerAttackTimestamp) {
            // Stored before the checks, so each player attack is evaluated just once.
            lastPlayerAttackTimestamp = attackTimestamp;
            if (allowsPlayerInitiatedAttack(lastHurtMob, player) && qualifiesCombatTarget(lastHurtMob, player, true)) {
                lastDamageTick = level.getGameTime();
                lastDamageEntityId = lastHurtMob.getId();
                lastDamageEntityTypeId = EntityType.getKey(lastHurtMob.getType()).toString();
                combatEngaged = true;
            }
        }
    }

    private boolean qualifiesCombatTarget(LivingEntity target, Player involvedPlayer) {
        return qualifiesCombatTarget(target, involvedPlayer, false);
    }

    private boolean qualifiesCombatTarget(LivingEntity target, Player involvedPlayer, boolean allowDisabledSpecialTrack) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        String entityKey = EntityType.getKey(target.getType()).toString();
        // allowDisabledSpecialTrack lets a special-track type pass while the feature is disabled;
        // the remaining filters match onDamage, plus a check that the target is alive.
        boolean forceSpecialTrack = allowDisabledSpecialTrack && hasSpecialTrack(entityKey);
        if (!enabled && !forceSpecialTrack) {
            return false;
        }
        if (SummonHelper.isDummyEntity(target)) {
            return false;
        }
        if (dummyIds.contains(entityKey)) {
            return false;
        }
        if (excludedIds.contains(entityKey)) {
            return false;
        }
        if (filterFakePlayers) {
            if (target instanceof Player) {
                return false;
            }
            if (SummonHelper.isAnyPlayerSummon(target)) {
                return false;
            }
        }

        if (summonTrigger) {
            Player owner = SummonHelper.getAnySummonOwner(target);
            if (owner != null && owner != involvedPlayer) {
                return false;
            }
        } else if (SummonHelper.isAnyPlayerSummon(target)) {
            return false;
        }

        // Passes unless special-enemy handling is on and the target is a special entity.
        return !specialEnemyIdEnabled || !SpecialCombatHandler.isSpecialEntity(target);
    }

    private boolean allowsPlayerInitiatedAttack(LivingEntity target, Player player) {
        // Order matters here. A mob already targeting the player side always counts, even if
        // neutral or passive. A type that is both neutral and an enemy follows
        // neutralAttackTrigger.
        if (target instanceof Mob mob && isTargetingPlayerSide(mob, player)) {
            return true;
        }
        if (target instanceof NeutralMob) {
            return neutralAttackTrigger;
        }
        if (target instanceof Enemy) {
            // 敵対モブへの攻撃は常に戦闘扱い
            return true;
        }
        return passiveAttackTrigger;
    }

    private int nearbyCombatMobCount(Player player, Level level) {
        // inflate grows the player's bounding box by the radius on every side, so the search area
        // is a box, not a sphere.
        AABB searchArea = player.getBoundingBox().inflate(mobCountRadius);
        List<Mob> mobs = level.getEntitiesOfClass(
                Mob.class,
                searchArea,
                mob -> mob.isAlive() && qualifiesMobPresence(mob, player));
        return mobs.size();
    }

    private TargetedMobInfo findMobTargetingPlayerSide(Player player, Level level) {
        AABB searchArea = player.getBoundingBox().inflate(mobCountRadius);
        List<Mob> mobs = level.getEntitiesOfClass(
                Mob.class,
                searchArea,
                mob -> mob.isAlive() && qualifiesMobPresence(mob, player) && isTargetingPlayerSide(mob, player));
        if (mobs.isEmpty()) {
            return null;
        }
        // When several mobs qualify, the first one returned by the level query is used.
        Mob mob = mobs.get(0);
        return new TargetedMobInfo(mob.getId(), EntityType.getKey(mob.getType()).toString());
    }

    private boolean qualifiesMobPresence(Mob mob, Player player) {
        if (mob == null || !mob.isAlive() || mob.isRemoved() || mob.isDeadOrDying()) {
            return false;
        }

        String entityKey = EntityType.getKey(mob.getType()).toString();
        if (SummonHelper.isDummyEntity(mob)) {
            return false;
        }
        if (dummyIds.contains(entityKey)) {
            return false;
        }
        if (excludedIds.contains(entityKey)) {
            return false;
        }
        // Unlike qualifiesCombatTarget, this check ignores the enabled flag and summonTrigger;
        // player summons are skipped only when the fake-player filter is on.
        if (filterFakePlayers && SummonHelper.isAnyPlayerSummon(mob)) {
            return false;
        }
        if (specialEnemyIdEnabled && SpecialCombatHandler.isSpecialEntity(mob)) {
            return false;
        }

        // Hostile mobs count just by being present; other mobs count only while targeting the
        // player or the player's summon.
        return mob instanceof Enemy || isTargetingPlayerSide(mob, player);
    }

    private boolean isTargetingPlayerSide(Mob mob, Player player) {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return false;
        }
        if (target == player) {
            return true;
        }
        // Otherwise the target counts only if SummonHelper reports the player as its owner.
        return SummonHelper.getAnySummonOwner(target) == player;
    }

    private record TargetedMobInfo(int entityId, String entityTypeId) {
    }

    /**
     * Clearing the timestamps makes the next evaluate treat the player's stored last hurt and
     * attack values as new hits.
     */
    public void reset() {
        lastDamageTick = -1;
        lastDamageEntityId = -1;
        lastDamageEntityTypeId = null;
        combatEngaged = false;
        lastPlayerHurtTimestamp = -1;
        lastPlayerAttackTimestamp = -1;
    }

    /**
     * A null type or a type without a mapping leaves the request without a specific track.
     */
    private void setSpecificTrackForEntity(MusicRequest request, String entityTypeId) {
        if (entityTypeId == null) {
            return;
        }

        String track = specialTracks.get(entityTypeId);
        if (track != null) {
            request.setSpecificTrack(track);
        }
    }

    private boolean hasSpecialTrack(String entityTypeId) {
        // Null-safe, since lastDamageEntityTypeId is null while no opponent is tracked.
        return entityTypeId != null && specialTracks.containsKey(entityTypeId);
    }
}
