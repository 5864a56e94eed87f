/*
 * Stores and evaluates a player's home areas, which are block boxes tied to a dimension. On the
 * server the areas are a list in the player's persistent data under TAG_KEY, and the static
 * methods add to it, remove by name or clear it. The spawn point can also count as a home:
 * isInHomeAreaServer tests it by distance and caches the last usable spawn under TAG_SPAWN, while
 * getServerHomeAreasWithSpawn adds it as a cube named SPAWN_HOME_NAME. On the client, one in-home
 * flag and a copy of the areas for each UUID hold whatever setClientSync last received.
 */
package com.zaldator.background_music_player.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * 家范围数据管理器。
 * <p>
 * 使用 persistentData 存储多个家范围。
 * server side: home areas stored in player persistent data under a ListTag
 * client side cache: synced via ClientboundHomePacket
 */
public class HomeDataManager {

    private static final String TAG_KEY = "background_music_player:home_areas";

    /** 缓存的出生点位置与维度 */
    private static final String TAG_SPAWN = "background_music_player:spawn_home";

    /** 出生房子的固定标识名，避免与普通家范围名称冲突。 */
    public static final String SPAWN_HOME_NAME = "__bmp_spawn_home__";

    // === 客户端同步缓存 ===
    private static final Map<UUID, List<HomeArea>> clientHomes = new ConcurrentHashMap<>();

    // === 数据结构 ===

    public static class HomeArea {
        public final BlockPos pos1;
        public final BlockPos pos2;
        public final String name;
        public final UUID ownerUUID;
        public final ResourceLocation dimension;

        public HomeArea(BlockPos pos1, BlockPos pos2, String name, UUID ownerUUID, ResourceLocation dim) {
            // 归一化坐标
            this.pos1 = new BlockPos(
                Math.min(pos1.m_123341_(), pos2.m_123341_()),
                Math.min(pos1.m_123342_(), pos2.m_123342_()),
                Math.min(pos1.m_123343_(), pos2.m_123343_())
            );
            this.pos2 = new BlockPos(
                Math.max(pos1.m_123341_(), pos2.m_123341_()),
                Math.max(pos1.m_123342_(), pos2.m_123342_()),
                Math.max(pos1.m_123343_(), pos2.m_123343_())
            );
            this.name = name;
            this.ownerUUID = ownerUUID;
            // A null dimension falls back to the location of Level.f_46428_, the same default
            // readFromNbt uses when the key is missing.
            this.dimension = dim != null ? dim : Level.f_46428_.m_135782_();
        }

        /** 判断方块坐标是否在该范围内 */
        public boolean contains(BlockPos pos) {
            // Both bounds are inclusive, so a box from (0,0,0) to (0,0,0) still contains that one
            // block.
            return pos.m_123341_() >= pos1.m_123341_() && pos.m_123341_() <= pos2.m_123341_()
                && pos.m_123342_() >= pos1.m_123342_() && pos.m_123342_() <= pos2.m_123342_()
                && pos.m_123343_() >= pos1.m_123343_() && pos.m_123343_() <= pos2.m_123343_();
        }

        /** 写入 NBT。 */
        public CompoundTag writeToNbt(CompoundTag tag) {
            tag.m_128405_("p1x", pos1.m_123341_());
            tag.m_128405_("p1y", pos1.m_123342_());
            tag.m_128405_("p1z", pos1.m_123343_());
            tag.m_128405_("p2x", pos2.m_123341_());
            tag.m_128405_("p2y", pos2.m_123342_());
            tag.m_128405_("p2z", pos2.m_123343_());
            // A null name is stored as an empty string so every entry has the name that the add
            // and remove lookups compare.
            tag.m_128359_("name", name != null ? name : "");
            tag.m_128362_("owner", ownerUUID);
            tag.m_128359_("dim", dimension.toString());
            return tag;
        }

        /**
         * A missing owner falls back to NIL_UUID and a missing dim to the default dimension. The
         * constructor normalizes the corners again, so swapped stored corners still load
         * correctly.
         */
        public static HomeArea readFromNbt(CompoundTag tag) {
            BlockPos p1 = new BlockPos(tag.m_128451_("p1x"), tag.m_128451_("p1y"), tag.m_128451_("p1z"));
            BlockPos p2 = new BlockPos(tag.m_128451_("p2x"), tag.m_128451_("p2y"), tag.m_128451_("p2z"));
            String name = tag.m_128461_("name");
            UUID owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : NIL_UUID;
            ResourceLocation dim = tag.m_128441_("dim") ? new ResourceLocation(tag.m_128461_("dim")) : Level.f_46428_.m_135782_();
            return new HomeArea(p1, p2, name, owner, dim);
        }
    }

    private static final UUID NIL_UUID = new UUID(0, 0);

    // === 服务端方法 ===

    /** 读取玩家的所有家范围（从 persistentData）。 */
    public static List<HomeArea> getServerHomeAreas(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // Without the list the result is an immutable empty list, so a caller that adds to it must
        // copy it first, as getServerHomeAreasWithSpawn does.
        if (!root.m_128425_(TAG_KEY, 9)) return Collections.emptyList();
        ListTag list = root.m_128437_(TAG_KEY, 10);
        List<HomeArea> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HomeArea area = HomeArea.readFromNbt(list.m_128728_(i));
            if (area != null) result.add(area);
        }
        return result;
    }

    /** 添加一个家范围到 persistentData 列表。 */
    public static void addServerHomeArea(ServerPlayer player, HomeArea area) {
        CompoundTag root = player.getPersistentData();
        ListTag list = root.m_128425_(TAG_KEY, 9) ? root.m_128437_(TAG_KEY, 10) : new ListTag();
        // 同名去重：已有同名则跳过
        for (int i = 0; i < list.size(); i++) {
            String existingName = list.m_128728_(i).m_128461_("name");
            if (existingName.equals(area.name)) return;
        }
        list.add(area.writeToNbt(new CompoundTag()));
        root.m_128365_(TAG_KEY, list);
    }

    /** 按名称删除一个家范围。 */
    public static boolean removeServerHomeArea(ServerPlayer player, String name) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128425_(TAG_KEY, 9)) return false;
        ListTag list = root.m_128437_(TAG_KEY, 10);
        boolean removed = false;
        // Walking backward keeps the indices of unvisited entries stable after each remove. Every
        // entry with that name is removed, not just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.m_128728_(i).m_128461_("name").equals(name)) {
                list.remove(i);
                removed = true;
            }
        }
        // An emptied list removes the key, so getServerHomeAreas then takes its empty-list path.
        if (list.isEmpty()) {
            root.m_128473_(TAG_KEY);
        } else {
            root.m_128365_(TAG_KEY, list);
        }
        return removed;
    }

    /** 清空所有家范围。 */
    public static void clearServerHomeAreas(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG_KEY);
    }

    /**
     * 判断玩家是否在任意家范围内（服务端，便于统一判定）。
     *
     * @param useSpawnPoint     是否把出生点周围视为家范围
     * @param radius            出生点房子的有效半径
     * @param includeWorldSpawn 为 false 时，出生点与世界出生点相同则不算在家
     */
    public static boolean isInHomeAreaServer(ServerPlayer player, BlockPos pos,
                                             boolean useSpawnPoint, int radius, boolean includeWorldSpawn) {
        // 地毯范围检测
        for (HomeArea area : getServerHomeAreas(player)) {
            // An area counts only if the dimension taken from player.m_9236_() matches the area's
            // dimension, because pos carries no dimension of its own.
            if (area.contains(pos) && player.m_9236_().m_46472_().m_135782_().equals(area.dimension)) return true;
        }

        // 出生点房子检测
        if (useSpawnPoint) {
            BlockPos cachedSpawn = getCachedSpawnPos(player);
            ResourceLocation cachedDim = getCachedSpawnDim(player);

            BlockPos liveSpawn = player.m_8961_();
            ResourceKey<Level> liveDim = player.m_8963_();

            // liveSpawn is used only when it is set and liveDim matches the key of
            // player.m_9236_(). Otherwise the branch below falls back to the cached copy.
            if (liveSpawn != null && liveDim.equals(player.m_9236_().m_46472_())) {
                if (!includeWorldSpawn) {
                    BlockPos worldSpawn = player.m_9236_().m_220360_();
                    // With includeWorldSpawn false, a live spawn equal to this position ends the
                    // check with false at once, without writing or reading the cache.
                    if (liveSpawn.equals(worldSpawn)) {
                        return false;
                    }
                }
                // The usable live spawn is cached so later checks still have a spawn when
                // liveSpawn is null or liveDim differs.
                saveCachedSpawn(player, liveSpawn, liveDim.m_135782_());
                // The value is compared against radius times radius as a double, so radius 8 gives
                // 64.0. Multiplying in double keeps a large radius from overflowing int.
                if (pos.m_123331_(liveSpawn) <= (double) radius * radius) {
                    return true;
                }
            } else {
                // 缓存的出生点只在同一维度内生效
                if (cachedSpawn != null
                        && (cachedDim == null || cachedDim.equals(player.m_9236_().m_46472_().m_135782_()))
                        && pos.m_123331_(cachedSpawn) <= (double) radius * radius) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取参与家范围优先级判定的服务端 HomeArea 列表。
     * 出生点房子以一个固定名称的 HomeArea 加入列表，作用范围为 radius。
     *
     * @param radius 出生房子有效半径
     */
    public static List<HomeArea> getServerHomeAreasWithSpawn(ServerPlayer player,
                                                             boolean useSpawnPoint, int radius) {
        List<HomeArea> areas = new ArrayList<>(getServerHomeAreas(player));
        if (useSpawnPoint) {
            BlockPos spawnPos = player.m_8961_();
            ResourceLocation spawnDim = spawnPos != null ? player.m_8963_().m_135782_() : null;
            // Only a null live spawn falls back to the cache. A live spawn in another dimension is
            // kept and then rejected by the dimension check below.
            if (spawnPos == null) {
                spawnPos = getCachedSpawnPos(player);
                spawnDim = getCachedSpawnDim(player);
            }
            if (spawnPos != null && spawnDim != null
                    && player.m_9236_().m_46472_().m_135782_().equals(spawnDim)) {
                // The spawn home is a cube spanning radius on each axis. Spawn (0,64,0) with
                // radius 5 spans (-5,59,-5) to (5,69,5), so its corners reach beyond the distance
                // test in isInHomeAreaServer.
                BlockPos p1 = spawnPos.m_7918_(-radius, -radius, -radius);
                BlockPos p2 = spawnPos.m_7918_(radius, radius, radius);
                areas.add(new HomeArea(p1, p2, SPAWN_HOME_NAME, player.m_20148_(), spawnDim));
            }
        }
        return areas;
    }

    /**
     * Overwrites any earlier cache with the coordinates and the dimension id. Only
     * isInHomeAreaServer writes it.
     */
    private static void saveCachedSpawn(ServerPlayer player, BlockPos pos, ResourceLocation dim) {
        CompoundTag root = player.getPersistentData();
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        tag.m_128359_("dim", dim.toString());
        root.m_128365_(TAG_SPAWN, tag);
    }

    private static BlockPos getCachedSpawnPos(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128425_(TAG_SPAWN, 10)) return null;
        CompoundTag tag = root.m_128469_(TAG_SPAWN);
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }

    private static ResourceLocation getCachedSpawnDim(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128425_(TAG_SPAWN, 10)) return null;
        String s = root.m_128469_(TAG_SPAWN).m_128461_("dim");
        // An empty stored dim reads as null. isInHomeAreaServer treats null as matching any
        // dimension, while getServerHomeAreasWithSpawn treats it as unusable.
        return s.isEmpty() ? null : new ResourceLocation(s);
    }

    // === 客户端同步方法 ===

    /** 客户端收到服务端同步后调用。 */
    public static void setClientSync(UUID playerUuid, boolean inHome, List<HomeArea> areas) {
        // The in-home flag is one shared value, not one per UUID, so it reflects the most recent
        // sync. The areas are copied into a new list so later changes to the packet's list do not
        // reach the cache.
        clientInHome = inHome;
        clientHomes.put(playerUuid, new ArrayList<>(areas));
    }

    // 上次收到的服务端判定结果，用于直接返回
    private static volatile boolean clientInHome = false;

    /** 客户端：是否在任意家范围内。 */
    public static boolean isInHomeClient() {
        return clientInHome;
    }

    /** 客户端：获取缓存的家范围列表。 */
    public static List<HomeArea> getClientHomeAreas(UUID uuid) {
        // An unknown UUID yields an immutable empty list.
        return clientHomes.getOrDefault(uuid, Collections.emptyList());
    }
}
