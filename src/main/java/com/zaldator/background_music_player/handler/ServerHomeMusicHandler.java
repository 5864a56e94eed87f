/*
 * Runs on the server and tells each player whether they are inside a home area, along with the
 * list of home areas. The player tick handler sends this at most once every SYNC_INTERVAL_TICKS
 * game ticks per player. Login sends it right away through syncTo(). Nothing is sent while home
 * music is disabled in config.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.init.ModNetwork;
import com.zaldator.background_music_player.network.ClientboundHomePacket;
import com.zaldator.background_music_player.util.HomeDataManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 服务端家的音乐处理器 - 跟踪玩家状态并向客户端下发 Home 判定与区域数据
 */
public class ServerHomeMusicHandler {
    /**
     * Sends the state immediately and ignores the tick throttle; it does not touch
     * nextSyncTickByPlayer.
     */
    public static void syncTo(ServerPlayer player) {
        if (!BmpConfig.COMMON.homeEnabled.get()) {
            return;
        }
        boolean insideHome = HomeDataManager.isInHomeAreaServer(
                player,
                player.m_20183_(),
                BmpConfig.COMMON.homeUseSpawnPoint.get(),
                BmpConfig.COMMON.homeRadius.get(),
                BmpConfig.COMMON.homeIncludeWorldSpawn.get()
        );
        // The area list is built without the include-world-spawn flag; only the inside check above
        // receives it.
        List<HomeDataManager.HomeArea> areas = HomeDataManager.getServerHomeAreasWithSpawn(
                player,
                BmpConfig.COMMON.homeUseSpawnPoint.get(),
                BmpConfig.COMMON.homeRadius.get()
        );
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundHomePacket(insideHome, areas));
    }

    /**
     * Next game tick at which each player may be synced again; players with no entry are synced on
     * their first tick.
     */
    private final Map<UUID, Long> nextSyncTickByPlayer = new ConcurrentHashMap<>();
    private static final int SYNC_INTERVAL_TICKS = 10;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is checked once per tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!BmpConfig.COMMON.homeEnabled.get()) {
            return;
        }

        long gameTick = level.m_46467_();
        // The default of -1 is below any game tick, so a player seen for the first time syncs at
        // once. For example, a sync at tick 100 stores 110, and ticks 101 to 109 return early.
        long nextSyncTick = nextSyncTickByPlayer.getOrDefault(player.m_20148_(), -1L);
        if (gameTick < nextSyncTick) {
            return;
        }
        nextSyncTickByPlayer.put(player.m_20148_(), gameTick + SYNC_INTERVAL_TICKS);

        boolean insideHome = HomeDataManager.isInHomeAreaServer(
                player,
                player.m_20183_(),
                BmpConfig.COMMON.homeUseSpawnPoint.get(),
                BmpConfig.COMMON.homeRadius.get(),
                BmpConfig.COMMON.homeIncludeWorldSpawn.get()
        );
        List<HomeDataManager.HomeArea> areas = HomeDataManager.getServerHomeAreasWithSpawn(
                player,
                BmpConfig.COMMON.homeUseSpawnPoint.get(),
                BmpConfig.COMMON.homeRadius.get()
        );
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundHomePacket(insideHome, areas));
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncTo(player);
        }
    }
}
