/*
 * Decides, each time evaluate is called, whether structure music should play and returns a
 * BgmPlayer.MusicRequest for it. The structure id comes from one of three sources, in priority
 * order: a server-synced id still inside its 60-tick freshness window, an id pushed by the client
 * through onStructureChange, or a scan of the player's chunk in findCurrentStructureId. Config
 * values are read once in the constructor, so config changes only take effect in a new instance.
 * Between calls the handler keeps the last and lingering structure, which decide force-change on
 * entry and whether the track is kept after leaving; reset clears all of it.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.music.MusicCategory;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StructureMusicHandler {

    /**
     * Ticks a server sync stays authoritative: after a sync at tick 1000, isServerSyncFresh holds
     * through tick 1060 and fails from 1061.
     */
    private static final int SERVER_SYNC_TTL_TICKS = 60;

    private final boolean enabled;
    private final boolean switchOnChange;
    private final boolean switchOnLeave;

    // 检测结构到的最后一个 structureId（不 debounce 清空）
    private String lastStructureId = null;
    // 离开结构后仍继续播放的 structureId（当 switchOnLeave=false 时使用）
    private String lingeringStructureId = null;
    /**
     * Special track of the lingering structure, or null when it had none; evaluate requests it
     * again while lingering.
     */
    private String lingeringTrack = null;
    // 服务器同步的结构ID
    private String serverStructureId = "";
    // 最近一次同步到的游戏 tick（用于判断服务器同步数据是否过期）
    private long lastServerSyncGameTime = -1L;

    // 结构名 -> 指定歌曲
    private final Map<String, String> specialTracks;
    /**
     * Ids that silence music, matched as exact strings against whichever id source evaluate
     * picked.
     */
    private final Set<String> blacklist;

    public StructureMusicHandler() {
        this.enabled = BmpConfig.COMMON.structureEnabled.get();
        this.switchOnChange = BmpConfig.COMMON.structureSwitchOnChange.get();
        this.switchOnLeave = BmpConfig.COMMON.structureSwitchOnLeave.get();
        this.specialTracks = ConfigMusicMappings.parse(BmpConfig.COMMON.structureSpecialTracks.get());
        this.blacklist = new HashSet<>(BmpConfig.COMMON.structureBlacklist.get());
    }

    // fromServer 为 true 时记录服务器同步数据；否则在服务器数据未过期时忽略客户端检测结果
    // 客户端调用参数：structureId, gameTime, false
    public void onStructureChange(String newStructureId, long gameTime, boolean fromServer) {
        // Null becomes the empty string, which evaluate treats through isBlank as "no structure".
        if (newStructureId == null) newStructureId = "";
        if (fromServer) {
            serverStructureId = newStructureId;
            lastServerSyncGameTime = gameTime;
        } else {
            // While server data is fresh, client detections are dropped, not queued, so the stored
            // client id can be older than the player's position once the window lapses.
            if (isServerSyncFresh(gameTime)) return;
            clientStructureId = newStructureId;
        }
    }

    /**
     * A non-blank value here stops evaluate from scanning chunks, so it must be set back to "" for
     * the scan to run again.
     */
    private String clientStructureId = "";

    // 调用入口
    public BgmPlayer.MusicRequest evaluate(Player player, Level level) {
        // When server data is fresh but blank, the result is null and neither the client id nor
        // the scan is consulted.
        String currentStructureId;

        // 获取当前所在结构
        if (isServerSyncFresh(level.m_46467_())) {
            // 服务器权威，优先使用服务器给的结构ID
            currentStructureId = serverStructureId.isBlank() ? null : serverStructureId;
        } else if (!clientStructureId.isBlank()) {
            currentStructureId = clientStructureId;
        } else {
            // Only reached when server data is stale and no client id is set; the scan gives null
            // when nothing encloses the player.
            currentStructureId = findCurrentStructureId(player, level);
        }

        // A. 当前是否在结构内
        if (currentStructureId != null) {
            // 1. 命中黑名单? 闭嘴。
            if (blacklist.contains(currentStructureId)) {
                // 仅在“刚从非黑名单进入黑名单”时清理状态，避免正在播放时持续硬停。
                if (lastStructureId != null || lingeringStructureId != null) {
                    // Clearing lastStructureId makes the next non-blacklisted structure count as
                    // changed, even if it is the one entered before.
                    lastStructureId = null;
                    lingeringStructureId = null;
                    lingeringTrack = null;
                }
                return BgmPlayer.MusicRequest.NONE;
            }

            String specialTrack = getSpecialStructureTrack(currentStructureId);
            // 2. 功能未启用且无特殊指定 -> 闭嘴
            if (!enabled && specialTrack == null) {
                // Returns before any state update, so lastStructureId keeps its earlier value and
                // the next enabled entry is compared against it.
                return BgmPlayer.MusicRequest.NONE;
            }

            // Example: last A, now B gives true; last A, now A gives false; the first entry after
            // null gives true.
            boolean changed = lastStructureId == null || !lastStructureId.equals(currentStructureId);

            // 更新状态
            lastStructureId = currentStructureId;
            lingeringStructureId = currentStructureId;

            // 3. 组装请求
            // 无论是否有特殊曲目，都要准备一个请求框架
            BgmPlayer.MusicRequest req = new BgmPlayer.MusicRequest(MusicCategory.STRUCTURE, true, -1);

            if (specialTrack != null) {
                // 特殊曲目：即便功能关闭也要强行播放
                req.setSpecificTrack(specialTrack);
            }

            // Overwritten even with null, so entering a plain structure drops a special track kept
            // from an earlier one.
            lingeringTrack = specialTrack;
            // Force change needs both a new structure and switchOnChange; staying in the same
            // structure never forces a restart.
            req.setForceChange(changed && switchOnChange);
            return req;
        }

        // B. 当前不在结构内（或刚离开）

        // 功能总开关关闭 -> 彻底闭嘴
        if (!enabled) return BgmPlayer.MusicRequest.NONE;
        // Cleared only after the enabled check, so with the feature off the previous and lingering
        // state survive outside structures.
        lastStructureId = null;

        // 如果设置了“不离开不换曲”，且之前确实在结构里，那么维持原样
        // With switchOnLeave false, this lasts while the structure track plays; once it ends or
        // other music replaces it, lingeringStructureId is cleared below.
        if (!switchOnLeave && lingeringStructureId != null
                && BgmPlayer.instance().getCurrentCategory() == MusicCategory.STRUCTURE) {
            // Built the same way as the in-structure request but with no force change set, so the
            // current structure track keeps going.
            BgmPlayer.MusicRequest req = new BgmPlayer.MusicRequest(MusicCategory.STRUCTURE, true, -1);
            if (lingeringTrack != null) req.setSpecificTrack(lingeringTrack);
            return req;
        }
        // Reached when switchOnLeave is set, nothing lingers, or the player's current category is
        // no longer STRUCTURE; dropping the lingering state stops it from reviving later.
        lingeringStructureId = null;
        lingeringTrack = null;
        return BgmPlayer.MusicRequest.NONE;
    }

    public String getSpecialStructureTrack(String structureId) {
        return specialTracks.get(structureId);
    }

    /**
     * Also clears the sync time, so isServerSyncFresh fails until the next server update.
     */
    public void reset() {
        lastStructureId = null;
        lingeringStructureId = null;
        lingeringTrack = null;
        serverStructureId = "";
        clientStructureId = "";
        lastServerSyncGameTime = -1L;
    }

    /**
     * With -1 meaning no sync yet; a gameTime earlier than the sync gives a negative difference
     * and still counts as fresh.
     */
    private boolean isServerSyncFresh(long gameTime) {
        return lastServerSyncGameTime >= 0L
                && gameTime - lastServerSyncGameTime <= SERVER_SYNC_TTL_TICKS;
    }
    /**
     * Reads the structure references held by the player's own chunk, tests each referenced
     * structure for containment and returns its registry id as a string. A structure with a
     * special track wins over other matches; otherwise the first match in the map's iteration
     * order is used.
     */
    private String findCurrentStructureId(Player player, Level level) {
        BlockPos pos = player.m_20183_();
        ChunkAccess chunk = level.m_6522_(player.m_146902_().f_45578_, player.m_146902_().f_45579_, ChunkStatus.f_62316_, false);
        // An unavailable chunk means no structure, not an error.
        if (chunk == null) return null;

        Map<Structure, LongSet> refs = chunk.m_62769_();
        if (refs.isEmpty()) return null;

        String firstMatchedId = null;
        String firstMatchedSpecialId = null;

        for (Map.Entry<Structure, LongSet> entry : refs.entrySet()) {
            Structure structure = entry.getKey();
            if (!isPlayerInsideStructure(level, pos, structure, entry.getValue())) continue;

            // The id is the structure's registry key as a string, the same form specialTracks and
            // blacklist are matched against.
            String rawId = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7981_(structure)
                    .toString();

            if (firstMatchedId == null) {
                firstMatchedId = rawId;
            }

            // 优先锁定在“有专属配置”的结构，避免被普通结构抢走匹配
            if (firstMatchedSpecialId == null && getSpecialStructureTrack(rawId) != null) {
                firstMatchedSpecialId = rawId;
            }
        }

        return firstMatchedSpecialId != null ? firstMatchedSpecialId : firstMatchedId;
    }

    /**
     * 检查玩家 BlockPos 是否在结构范围内
     */
    private boolean isPlayerInsideStructure(Level level, BlockPos pos, Structure structure, LongSet refs) {
        // 遍历该结构组件覆盖的所有区块
        for (long longPos : refs) {
            // Each long unpacks into a chunk position; that chunk is then asked for this
            // structure's start.
            ChunkPos chunkPos = new ChunkPos(longPos);
            ChunkAccess anotherChunk = level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62315_, false);
            // Unavailable chunks are skipped so one missing chunk does not end the whole check.
            if (anotherChunk == null) continue;

            StructureStart start = anotherChunk.m_213652_(structure);
            // Starts that are missing or fail the start's own check are skipped.
            if (start == null || !start.m_73603_()) continue;

            // 1. 整体包围盒判断：如果这个点根本不在这个大圈圈里，直接下一次
            if (!start.m_73601_().m_71051_(pos)) {
                continue;
            }

            // 2. 遍历构成结构的每一个房间/碎片；在整体包围盒内即视为在结构内
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

}
