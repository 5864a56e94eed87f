/*
 * Tracks which special-combat targets (entities from configured IDs or boss tags, plus gateway
 * entities) are in play on the client and turns that into play, stop or no-op music requests.
 * Damage events, spawn events and a periodic scan near the player all funnel into trackTarget,
 * which fills the shared id, UUID and timestamp state. evaluate is then polled with the player and
 * level: it prunes dead targets, keeps music going through a combat timeout when targets vanish,
 * and falls back to scanning when nothing is tracked. Tracks are picked per entity from
 * health-fraction phase mappings or a per-type table. Entities that stopped are remembered by UUID
 * for one timeout window so the scan does not pick them up again.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.client.BgmPlayer.MusicRequest;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.util.SummonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds mutable per-session tracking state; reset returns every field to its starting value except
 * the cached config, which is read once in the constructor.
 */
@OnlyIn(Dist.CLIENT)
public class SpecialCombatHandler {

    private static final ResourceLocation FORGE_BOSSES_TAG = new ResourceLocation("forge", "bosses");
    private static final ResourceLocation BMP_BOSSES_TAG = new ResourceLocation("background_music_player", "bosses");
    /**
     * Compared against the entity type's registry key as a string, so only these two exact
     * namespaced IDs count as gateways.
     */
    private static final Set<String> GATEWAY_ENTITY_IDS = Set.of(
            "gateways:normal_gateway",
            "gateways:endless_gateway"
    );

    /**
     * Kept in step with trackedEntityUuids: trackTarget adds to both, and removal on death or dead
     * pruning drops the entry from both.
     */
    private final Set<Integer> trackedEntityIds = new HashSet<>();
    private final Map<Integer, UUID> trackedEntityUuids = new HashMap<>();
    /**
     * All remembered UUIDs share the single expiry in recentlyStoppedUntilTick, so each new stop
     * pushes the expiry for every entry. With a 200-tick timeout, a stop at tick 1000 and another
     * at 1100 keep both until after tick 1300.
     */
    private final Set<UUID> recentlyStoppedEntityUuids = new HashSet<>();
    /**
     * -1 means no selection; the code treats entity ids above zero as real.
     */
    private int selectedEntityId = -1;
    private long recentlyStoppedUntilTick = -1;
    /**
     * Throttles the ambient scan in evaluate to at most once every 20 ticks.
     */
    private long nextAmbientScanTick = -1;
    private long lastCombatTick = -1;
    /**
     * The timeout is measured from the later of this and lastCombatTick, so a target that stays
     * active keeps the music alive without new damage.
     */
    private long lastAliveSeenTick = -1;
    /**
     * -1 means not yet loaded; currentSpecialCombatTimeout fills it lazily, and it can be halved
     * once per tracking session while noBossTimeoutHalved is false.
     */
    private int currentCombatTimeout = -1;
    private boolean noBossTimeoutHalved = false;
    /**
     * Set when the last tracked target dies with stopOnDeath on; honoured by evaluate only once
     * nothing is tracked, and cleared by any new trackTarget.
     */
    private boolean stopRequested = false;

    // Cached config values
    private final boolean enabled;
    private final boolean filterFakePlayers;
    private final Set<String> dummyIds;
    private final boolean summonTrigger;
    private final boolean onSpawn;
    private final int spawnRadius;
    private final int noBossRadius;
    private final boolean highPriority;
    private final boolean stopOnDeath;
    private final boolean gatewayEntityTrigger;
    private final Set<String> excludedIds;

    private final Map<String, String> specialTracks;
    private final List<ConfigMusicMappings.PhaseTrack> phaseTracks;

    // Track last played music per entity to detect phase transitions
    private final Map<Integer, String> lastPlayedTrack = new HashMap<>();

    public SpecialCombatHandler() {
        enabled = BmpConfig.COMMON.specialCombatEnabled.get();
        filterFakePlayers = BmpConfig.COMMON.normalBattleFilterFakePlayers.get();
        summonTrigger = BmpConfig.COMMON.normalBattleSummonTrigger.get();
        onSpawn = BmpConfig.COMMON.specialCombatOnSpawn.get();
        spawnRadius = BmpConfig.COMMON.specialCombatSpawnRadius.get();
        noBossRadius = BmpConfig.COMMON.specialCombatNoBossRadius.get();
        highPriority = BmpConfig.COMMON.specialCombatHighPriority.get();
        stopOnDeath = BmpConfig.COMMON.specialCombatStopOnDeath.get();
        gatewayEntityTrigger = BmpConfig.COMMON.specialCombatGatewayEntityTrigger.get();
        excludedIds = new HashSet<>(BmpConfig.COMMON.specialCombatExcludedIds.get());
        specialTracks = ConfigMusicMappings.parse(BmpConfig.COMMON.specialCombatSpecialTracks.get());
        phaseTracks = ConfigMusicMappings.parsePhaseTracks(BmpConfig.COMMON.specialCombatPhaseTracks.get());

        dummyIds = new HashSet<>();
        // Entries may be single strings or string arrays; both are flattened into dummyIds and any
        // other entry type is skipped.
        for (Object entry : BmpConfig.COMMON.normalBattleFilterDummyIds.get()) {
            if (entry instanceof String s) {
                dummyIds.add(s);
            } else if (entry instanceof String[] arr) {
                for (String s2 : arr) {
                    dummyIds.add(s2);
                }
            }
        }
    }

    /**
     * Whether the given entity type is considered a boss for music purposes:
     * membership in {@code forge:bosses} (if that option is on) or
     * {@code background_music_player:bosses} (if that option is on).
     */
    public static boolean isBossEntity(EntityType<?> entity) {
        if (entity == null) return false;
        if (BmpConfig.COMMON.specialCombatUseBackgroundMusicPlayerBossesTag.get()
                && isInEntityTypeTag(entity, BMP_BOSSES_TAG)) {
            return true;
        }
        // Reached when the mod's own tag option is off or the type is not in that tag.
        return BmpConfig.COMMON.specialCombatUseForgeBossesTag.get()
                && isInEntityTypeTag(entity, FORGE_BOSSES_TAG);
    }

    private static boolean isInEntityTypeTag(EntityType<?> entity, ResourceLocation tagId) {
        // Throws NullPointerException if the entity type registry offers no tag manager.
        return Objects.requireNonNull(ForgeRegistries.ENTITY_TYPES.tags())
                .getTag(TagKey.m_203882_(ForgeRegistries.ENTITY_TYPES.getRegistryKey(), tagId))
                .contains(entity);
    }

    /**
     * Special-combat targets are configured entity IDs plus boss entities
     * (see {@link #isBossEntity}). Dummy/fake-player filters and the summon
     * trigger are applied separately by {@link #qualifiesSpecialTarget}.
     */
    public static boolean isSpecialEntity(LivingEntity entity) {
        if (entity == null) return false;
        String entityKey = EntityType.m_20613_(entity.m_6095_()).toString();
        if (BmpConfig.COMMON.specialCombatEntityIds.get().contains(entityKey)) return true;
        return isBossEntity(entity.m_6095_());
    }

    /**
     * Whichever side is not the player is the candidate: the victim when the player attacks,
     * otherwise the attacker. With special combat disabled, a target is still tracked if a track
     * is mapped for its type.
     */
    public void onDamage(LivingEntity attacker, LivingEntity victim, Player involvedPlayer, boolean isPlayerAttacker) {
        LivingEntity target = isPlayerAttacker ? victim : attacker;
        if (!isSpecialEntity(target)) return;
        if (!qualifiesSpecialTarget(target, involvedPlayer)) return;
        if (!enabled && !hasSpecialTrack(target)) return;
        trackTarget(target);
    }

    public void onEntitySpawn(Entity entity) {
        // Gateway entities take their own path: they need neither onSpawn nor isSpecialEntity,
        // only gatewayEntityTrigger, the gateway checks and a player found within spawnRadius.
        if (gatewayEntityTrigger && isGatewayEntity(entity)) {
            if (!enabled && !hasSpecialTrack(entity)) return;
            if (!qualifiesGatewayTarget(entity)) return;

            Player nearestPlayer = entity.m_9236_().m_45930_(entity, spawnRadius);
            if (nearestPlayer != null) {
                trackTarget(entity);
            }
            // Returning here keeps gateway entities out of the living-entity path below.
            return;
        }

        if (!onSpawn) return;
        if (!(entity instanceof LivingEntity living)) return;
        if (!isSpecialEntity(living)) return;
        if (!enabled && !hasSpecialTrack(living)) return;

        Level level = entity.m_9236_();
        Player nearestPlayer = level.m_45930_(entity, spawnRadius);
        if (nearestPlayer == null) return;

        if (!qualifiesSpecialTarget(living, nearestPlayer)) return;
        trackTarget(living);
    }

    /**
     * The result of remove filters out untracked entities. A dead target's UUID is remembered so
     * the ambient scan does not track it again.
     */
    public void onEntityDeath(Entity entity) {
        if (!enabled && !hasSpecialTrack(entity)) return;
        if (!trackedEntityIds.remove(entity.m_19879_())) return;
        UUID uuid = trackedEntityUuids.remove(entity.m_19879_());
        lastPlayedTrack.remove(entity.m_19879_());
        if (uuid != null) {
            rememberStoppedEntity(uuid, entity.m_9236_().m_46467_());
        }
        if (trackedEntityIds.isEmpty() && stopOnDeath) {
            stopRequested = true;
        }
    }

    /**
     * Priority order: an active tracked target plays; a pending stop is sent once nothing is
     * tracked; tracked but inactive targets keep the music within the timeout, then are dropped
     * with a stop; with nothing tracked, a throttled scan may start new tracking.
     */
    public MusicRequest evaluate(Player player, Level level) {
        long currentTick = level.m_46467_();
        clearExpiredStoppedEntities(currentTick);

        int aliveEntityId = refreshTrackedTargets(level, currentTick);
        if (aliveEntityId > 0) {
            // With special combat disabled, only entities whose track resolves right now may play;
            // otherwise the request is NONE.
            if (!enabled && specialTrackForEntityId(aliveEntityId) == null) {
                return MusicRequest.NONE;
            }
            return playRequest(aliveEntityId, false);
        }

        if (stopRequested && trackedEntityIds.isEmpty()) {
            stopRequested = false;
            return stopRequest();
        }

        // Targets remain tracked but none is active, for example when the level returns no entity
        // for a tracked id. With the last activity at tick 1000 and a 200-tick timeout, play
        // continues through tick 1199 and stops at 1200.
        if (!trackedEntityIds.isEmpty()) {
            shortenTimeoutIfBossLeftRadius(player, level);
            long lastKnownCombatTick = Math.max(lastCombatTick, lastAliveSeenTick);
            if (lastKnownCombatTick > 0 && (currentTick - lastKnownCombatTick) < currentSpecialCombatTimeout()) {
                int entityId = firstTrackedEntityId();
                if (!enabled && specialTrackForEntityId(entityId) == null) {
                    return MusicRequest.NONE;
                }
                return playRequest(entityId, false);
            }

            // Ending by timeout does not remember the UUIDs, so a later scan can track these
            // entities again.
            trackedEntityIds.clear();
            trackedEntityUuids.clear();
            resetCombatTimeoutState();
            return stopRequest();
        }

        if (onSpawn || gatewayEntityTrigger) {
            if (currentTick >= nextAmbientScanTick) {
                nextAmbientScanTick = currentTick + 20L;
                List<Entity> nearbySpecials = findNearbySpecialTargets(player, level);
                if (!enabled) {
                    nearbySpecials.removeIf(e -> !hasSpecialTrack(e));
                }
                if (!nearbySpecials.isEmpty()) {
                    for (Entity special : nearbySpecials) {
                        trackTarget(special);
                    }
                    // Forced so the scan-started music replaces whatever is playing; the first
                    // entry is a living special when any was found, because those are added before
                    // gateways.
                    return playRequest(nearbySpecials.get(0).m_19879_(), true);
                }
            }
        }

        return MusicRequest.NONE;
    }

    /**
     * Mirrors the first and timeout branches of evaluate, but still runs refreshTrackedTargets, so
     * calling it prunes dead targets and may set stopRequested. It returns false whenever special
     * combat is disabled, even for entities with mapped tracks.
     */
    public boolean hasActiveSpecialTarget(Level level) {
        if (!enabled || level == null) return false;
        long currentTick = level.m_46467_();
        int aliveEntityId = refreshTrackedTargets(level, currentTick);
        if (aliveEntityId > 0) return true;

        long lastKnownCombatTick = Math.max(lastCombatTick, lastAliveSeenTick);
        return !trackedEntityIds.isEmpty()
                && lastKnownCombatTick > 0
                && (currentTick - lastKnownCombatTick) < currentSpecialCombatTimeout();
    }

    public void reset() {
        trackedEntityIds.clear();
        trackedEntityUuids.clear();
        recentlyStoppedEntityUuids.clear();
        lastPlayedTrack.clear();
        selectedEntityId = -1;
        recentlyStoppedUntilTick = -1;
        nextAmbientScanTick = -1;
        lastCombatTick = -1;
        lastAliveSeenTick = -1;
        resetCombatTimeoutState();
        stopRequested = false;
    }

    /**
     * The first target of a new session resets the halving state and reloads the timeout from
     * config. The current selection stays unless it is no longer tracked.
     */
    private void trackTarget(Entity target) {
        long currentTick = target.m_9236_().m_46467_();
        if (trackedEntityIds.isEmpty()) {
            resetCombatTimeoutState();
            currentCombatTimeout = specialCombatTimeout();
        }
        trackedEntityIds.add(target.m_19879_());
        trackedEntityUuids.put(target.m_19879_(), target.m_20148_());
        if (selectedEntityId <= 0 || !trackedEntityIds.contains(selectedEntityId)) {
            selectedEntityId = target.m_19879_();
        }
        lastCombatTick = currentTick;
        lastAliveSeenTick = currentTick;
        stopRequested = false;
    }

    /**
     * Drops only targets confirmed dead or failing m_6084_; ids the level returns null for stay
     * tracked so the timeout can cover them. Returns the selected id if active, else the lowest
     * active id, else -1.
     */
    private int refreshTrackedTargets(Level level, long currentTick) {
        int aliveEntityId = -1;
        boolean removedConfirmedDead = false;

        Iterator<Integer> iterator = trackedEntityIds.iterator();
        while (iterator.hasNext()) {
            int entityId = iterator.next();
            Entity entity = level.m_6815_(entityId);

            if (isTrackedEntityActive(entity)) {
                lastAliveSeenTick = currentTick;
                continue;
            }

            if (entity != null && (isDeadOrDying(entity) || !entity.m_6084_())) {
                UUID uuid = trackedEntityUuids.remove(entityId);
                lastPlayedTrack.remove(entityId);
                if (uuid != null) {
                    rememberStoppedEntity(uuid, currentTick);
                }
                iterator.remove();
                removedConfirmedDead = true;
            }
        }

        // A stop is requested only when this call removed a dead target and emptied the set, not
        // when the set was already empty.
        if (removedConfirmedDead && trackedEntityIds.isEmpty() && stopOnDeath) {
            stopRequested = true;
        }

        if (trackedEntityIds.isEmpty()) {
            selectedEntityId = -1;
            resetCombatTimeoutState();
        } else if (trackedEntityIds.contains(selectedEntityId) && isTrackedEntityActive(level.m_6815_(selectedEntityId))) {
            aliveEntityId = selectedEntityId;
        } else {
            // Picking the lowest active id makes the fallback choice stable between calls when the
            // selected target is no longer active.
            aliveEntityId = trackedEntityIds.stream()
                    .filter(id -> isTrackedEntityActive(level.m_6815_(id)))
                    .min(Integer::compareTo)
                    .orElse(-1);
            if (aliveEntityId > 0) {
                selectedEntityId = aliveEntityId;
            }
        }

        return aliveEntityId;
    }

    /**
     * Runs at most once per tracking session. When no qualifying special entity is within
     * noBossRadius of the player, the timeout is halved, e.g. 300 to 150, and never below 1.
     */
    private void shortenTimeoutIfBossLeftRadius(Player player, Level level) {
        if (noBossTimeoutHalved || player == null || level == null || trackedEntityIds.isEmpty()) {
            return;
        }

        if (hasSpecialBossWithinRadius(player, level, noBossRadius)) {
            return;
        }

        currentCombatTimeout = Math.max(1, currentSpecialCombatTimeout() / 2);
        noBossTimeoutHalved = true;
    }

    private boolean hasSpecialBossWithinRadius(Player player, Level level, int radius) {
        AABB checkArea = player.m_20191_().m_82400_(radius);
        // Counts any special entity that passes qualifiesSpecialTarget, configured IDs as well as
        // tag bosses.
        return !level.m_6443_(LivingEntity.class, checkArea, entity ->
                entity != player
                        && entity.m_6084_()
                        && !entity.m_213877_()
                        && !entity.m_21224_()
                        && isSpecialEntity(entity)
                        && qualifiesSpecialTarget(entity, player)
        ).isEmpty();
    }

    /**
     * Both searches use the AABB from the player's m_20191_ with spawnRadius passed to m_82400_.
     * Living specials come first in the list, then gateways, and recently stopped UUIDs are
     * skipped in both.
     */
    private List<Entity> findNearbySpecialTargets(Player player, Level level) {
        AABB checkArea = player.m_20191_().m_82400_(spawnRadius);
        List<Entity> targets = new ArrayList<>();

        if (onSpawn) {
            targets.addAll(level.m_6443_(LivingEntity.class, checkArea, entity ->
                    entity != player
                            && entity.m_6084_()
                            && !entity.m_213877_()
                            && !entity.m_21224_()
                            && !isRecentlyStoppedEntity(entity, level)
                            && isSpecialEntity(entity)
                            && qualifiesSpecialTarget(entity, player)
            ));
        }

        if (gatewayEntityTrigger) {
            targets.addAll(level.m_6249_(player, checkArea, entity ->
                    isGatewayEntity(entity)
                            && qualifiesGatewayTarget(entity)
                            && !isRecentlyStoppedEntity(entity, level)
            ));
        }

        return targets;
    }

    private boolean qualifiesGatewayTarget(Entity entity) {
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
            return false;
        }
        return !excludedIds.contains(EntityType.m_20613_(entity.m_6095_()).toString());
    }

    /**
     * Order of rejection: failed state checks, dummy entities, dummy IDs, excluded IDs, then
     * fake-player filters. With summonTrigger on, a summon counts only if it has no owner or its
     * owner is the involved player; with it off, every player summon is rejected.
     */
    private boolean qualifiesSpecialTarget(LivingEntity target, Player involvedPlayer) {
        if (target == null || !target.m_6084_() || target.m_213877_() || target.m_21224_()) {
            return false;
        }

        String entityKey = EntityType.m_20613_(target.m_6095_()).toString();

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
            return owner == null || owner == involvedPlayer;
        }

        return !SummonHelper.isAnyPlayerSummon(target);
    }

    /**
     * forceChange is also set when the resolved track differs from the one last recorded for this
     * entity, e.g. a boss moving from one health phase's track to another. A null track is
     * recorded too, so a later non-null track forces a change.
     */
    private MusicRequest playRequest(int entityId, boolean forceChange) {
        MusicRequest request = new MusicRequest(MusicCategory.SPECIAL_COMBAT, true, entityId);
        request.setHighPriority(this.highPriority);
        String track = specialTrackForEntityId(entityId);
        boolean trackChanged = track != null && !track.equals(lastPlayedTrack.get(entityId));
        request.setForceChange(forceChange || trackChanged);
        if (track != null) {
            request.setSpecificTrack(track);
        }
        lastPlayedTrack.put(entityId, track);
        return request;
    }

    /**
     * A stop carries no entity (-1) and is always forced so it cuts the current music.
     */
    private MusicRequest stopRequest() {
        MusicRequest request = new MusicRequest(MusicCategory.SPECIAL_COMBAT, false, -1);
        request.setForceChange(true);
        return request;
    }

    private int firstTrackedEntityId() {
        if (trackedEntityIds.contains(selectedEntityId)) {
            return selectedEntityId;
        }
        return trackedEntityIds.stream().min(Integer::compareTo).orElse(-1);
    }

    /**
     * Resolve the music track for a given entity based on its type and current phase.
     * Client-side only — reads current health percentage for phase matching.
     */
    private String specialTrackForEntityId(int entityId) {
        // Looks the entity up through the client's own level, so it only resolves while that level
        // is loaded.
        if (entityId <= 0) return null;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        if (entity == null) return null;

        String entityTypeId = EntityType.m_20613_(entity.m_6095_()).toString();

        if (entity instanceof LivingEntity living) {
            String phaseTrack = phaseTrackForEntity(living, entityTypeId);
            if (phaseTrack != null) {
                return phaseTrack;
            }

            // If the type has phase mappings but none matches the current fraction, there is no
            // track and the flat table is not consulted.
            if (hasPhaseConfig(entityTypeId)) {
                return null;
            }

            if (!specialTracks.isEmpty()) {
                return specialTracks.get(entityTypeId);
            }
            return null;
        }
        // Entities that are not living, such as gateways, use only the per-type table.
        return specialTracks.get(entityTypeId);
    }

    /**
     * Find the configured phase track matching the entity's current health fraction, if any.
     */
    private String phaseTrackForEntity(LivingEntity living, String entityTypeId) {
        if (phaseTracks.isEmpty() || living.m_21233_() <= 0) {
            return null;
        }

        // Clamped to 0..1 so health above maximum still matches a range: 150 of 100 gives 1.0.
        // The check above already rules out division by a maximum of zero or less.
        double fraction = Math.max(0.0, Math.min(1.0, (double) living.m_21223_() / living.m_21233_()));

        // Entries are tried in config order, so the first match wins where ranges for the same
        // type overlap.
        for (ConfigMusicMappings.PhaseTrack pt : phaseTracks) {
            if (pt.id.equals(entityTypeId) && pt.contains(fraction)) {
                return pt.track;
            }
        }

        return null;
    }

    private boolean hasPhaseConfig(String entityTypeId) {
        for (ConfigMusicMappings.PhaseTrack pt : phaseTracks) {
            if (pt.id.equals(entityTypeId)) return true;
        }
        return false;
    }

    /**
     * Phase mappings count only for living entities, matching how specialTrackForEntityId resolves
     * tracks.
     */
    private boolean hasSpecialTrack(Entity entity) {
        if (entity == null) return false;
        String entityTypeId = EntityType.m_20613_(entity.m_6095_()).toString();
        return specialTracks.containsKey(entityTypeId)
                || (entity instanceof LivingEntity && hasPhaseConfig(entityTypeId));
    }

    /**
     * Read live each call from the normal-battle timeout setting, not from the constructor cache.
     */
    private int specialCombatTimeout() {
        return BmpConfig.COMMON.normalBattleCombatTimeout.get();
    }

    /**
     * Any value of zero or less is replaced with the configured timeout, so after
     * resetCombatTimeoutState the next call reloads it, while a halved value lasts until reset.
     */
    private int currentSpecialCombatTimeout() {
        if (currentCombatTimeout <= 0) {
            currentCombatTimeout = specialCombatTimeout();
        }
        return currentCombatTimeout;
    }

    private void resetCombatTimeoutState() {
        currentCombatTimeout = -1;
        noBossTimeoutHalved = false;
    }

    private void rememberStoppedEntity(UUID uuid, long currentTick) {
        recentlyStoppedEntityUuids.add(uuid);
        recentlyStoppedUntilTick = currentTick + currentSpecialCombatTimeout();
    }

    private boolean isRecentlyStoppedEntity(Entity entity, Level level) {
        clearExpiredStoppedEntities(level.m_46467_());
        return recentlyStoppedEntityUuids.contains(entity.m_20148_());
    }

    private void clearExpiredStoppedEntities(long currentTick) {
        // The comparison is strict, so entities are still remembered on the expiry tick itself and
        // cleared on the tick after.
        if (recentlyStoppedUntilTick >= 0 && currentTick > recentlyStoppedUntilTick) {
            recentlyStoppedEntityUuids.clear();
            recentlyStoppedUntilTick = -1;
        }
    }

    /**
     * Living targets must pass all three state checks; an entity that is not living counts only as
     * a gateway passing m_6084_ and m_213877_, and null counts as inactive.
     */
    private boolean isTrackedEntityActive(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.m_6084_() && !living.m_213877_() && !living.m_21224_();
        }
        return isGatewayEntity(entity) && entity.m_6084_() && !entity.m_213877_();
    }

    private static boolean isGatewayEntity(Entity entity) {
        return entity != null && GATEWAY_ENTITY_IDS.contains(EntityType.m_20613_(entity.m_6095_()).toString());
    }

    private boolean isDeadOrDying(Entity entity) {
        return entity instanceof LivingEntity living && living.m_21224_();
    }
}
