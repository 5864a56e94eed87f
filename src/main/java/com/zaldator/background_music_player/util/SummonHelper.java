/*
 * Decides whether a living entity is a summon owned by a player and finds that player. It first
 * checks a summon interface looked up by reflection at runtime, then the vanilla OwnableEntity
 * owner. It also recognises two training-dummy entity types by their registry id. The reflective
 * lookup runs at most once, and its outcome is cached in static fields that getMagicSummonOwner
 * reads on every call.
 */
package com.zaldator.background_music_player.util;

import com.zaldator.background_music_player.BackgroundMusicPlayer;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

public class SummonHelper {

    /**
     * Filled together by ensureMagicSummonAccess; both stay null if the lookup failed or has not
     * yet run.
     */
    private static Class<?> magicSummonClass;
    private static Method getSummonerMethod;
    private static boolean magicSummonLookupDone = false;

    public static boolean isMagicPlayerSummon(LivingEntity entity) {
        return getMagicSummonOwner(entity) != null;
    }

    @Nullable
    public static Player getMagicSummonOwner(LivingEntity entity) {
        if (!BackgroundMusicPlayer.isIronSpellbooksLoaded || !ensureMagicSummonAccess()) {
            return null;
        }

        // Entities that do not implement the resolved interface are rejected here, so invoke below
        // never receives a receiver of the wrong type.
        if (!magicSummonClass.isInstance(entity)) {
            return null;
        }
        try {
            Object summoner = getSummonerMethod.invoke(entity);
            // A summoner that is not a Player, or is null, yields null, so a summon owned by a mob
            // counts as having no player owner.
            return summoner instanceof Player player ? player : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            BackgroundMusicPlayer.LOGGER.debug("Failed to read Iron's Spellbooks summon owner.", exception);
            return null;
        }
    }

    // Resolves the Iron's Spellbooks summon interface once and caches the result.
    private static boolean ensureMagicSummonAccess() {
        if (magicSummonLookupDone) {
            return magicSummonClass != null && getSummonerMethod != null;
        }

        // Set before the attempt, so a failed lookup is never retried and later calls just return
        // the cached false.
        magicSummonLookupDone = true;
        try {
            magicSummonClass = Class.forName("io.redspace.ironsspellbooks.entity.mobs.IMagicSummon");
            getSummonerMethod = magicSummonClass.getMethod("getSummoner");
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            BackgroundMusicPlayer.LOGGER.debug("Iron's Spellbooks summon API is not available.", exception);
            magicSummonClass = null;
            getSummonerMethod = null;
            return false;
        }
    }

    public static boolean isVanillaPlayerSummon(LivingEntity entity) {
        return entity instanceof OwnableEntity ownableEntity && ownableEntity.m_269323_() instanceof Player;
    }

    @Nullable
    public static Player getVanillaSummonOwner(LivingEntity entity) {
        return entity instanceof OwnableEntity ownableEntity && ownableEntity.m_269323_() instanceof Player player ? player : null;
    }

    public static boolean isAnyPlayerSummon(LivingEntity entity) {
        return isMagicPlayerSummon(entity) || isVanillaPlayerSummon(entity);
    }

    @Nullable
    public static Player getAnySummonOwner(LivingEntity entity) {
        // The reflective owner takes priority: an entity with both kinds of owner reports the
        // magic summoner.
        Player magicOwner = getMagicSummonOwner(entity);
        if (magicOwner != null) {
            return magicOwner;
        }
        return getVanillaSummonOwner(entity);
    }

    public static boolean isDummyEntity(Entity entity) {
        // Compares the full namespaced registry id of the entity's type against two fixed dummy
        // ids.
        String entityId = EntityType.m_20613_(entity.m_6095_()).toString();
        return entityId.equals("dummmmmmy:target_dummy") || entityId.equals("powerful_dummy:test_dummy");
    }
}
