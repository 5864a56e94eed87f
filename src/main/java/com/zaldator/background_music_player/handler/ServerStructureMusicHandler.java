/*
 * Works out on the server which structure, if any, each player is standing in, and sends its id to
 * that player's client. Once a player's SYNC_INTERVAL_TICKS interval has passed, a lookup runs on
 * the player's tick. The id is sent on every such run, even when it has not changed. A change is
 * only logged at debug level. When several structures overlap the player, one listed in the
 * special-tracks config beats the others.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.init.ModNetwork;
import com.zaldator.background_music_player.network.ClientboundMusicPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public class ServerStructureMusicHandler {
    /**
     * Next game tick at which each player may be synced again; a missing entry defaults to -1, so
     * the first tick always syncs.
     */
    private final Map<UUID, Long> nextSyncTickByPlayer = new HashMap<>();
    private static final int SYNC_INTERVAL_TICKS = 20;
    /**
     * Last structure id seen per player; used only to decide when to write the debug log line.
     */
    private final Map<UUID, String> lastSyncedStructureByPlayer = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!BmpConfig.COMMON.structureEnabled.get()) {
            return;
        }
        long gameTick = level.m_46467_();
        long nextSyncTick = nextSyncTickByPlayer.getOrDefault(player.m_20148_(), -1L);
        if (gameTick < nextSyncTick) {
            return;
        }
        nextSyncTickByPlayer.put(player.m_20148_(), gameTick + SYNC_INTERVAL_TICKS);
        String structureId = findCurrentStructureId(player, level);
        String lastStructureId = lastSyncedStructureByPlayer.get(player.m_20148_());
        if (lastStructureId == null || !lastStructureId.equals(structureId)) {
            lastSyncedStructureByPlayer.put(player.m_20148_(), structureId);
            BackgroundMusicPlayer.LOGGER.debug("Structure music sync for {}: {}", player.m_36316_().getName(), structureId.isBlank() ? "<none>" : structureId);
        }
        // An empty string is sent when no structure contains the player, so the client can clear
        // its structure music.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), ClientboundMusicPacket.structureSync(structureId));
    }

    /**
     * Returns the first special structure id that contains the position; otherwise the first
     * matching id in set iteration order; otherwise "". For example, with an overlapping village
     * and a configured special structure, the special one is returned.
     */
    private String findCurrentStructureId(ServerPlayer player, ServerLevel level) {
        BlockPos blockPos = player.m_20183_();
        String firstMatchedId = "";
        String firstMatchedSpecialId = "";
        Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
        Set<Structure> structures = level.m_215010_().m_220522_(blockPos).keySet();
        for (Structure structure : structures) {
            // When the first lookup yields null or fails m_73603_(), a second lookup is tried. The
            // start must then pass m_73603_() and its bounding box must contain the position.
            StructureStart start = level.m_215010_().m_220524_(blockPos, structure);
            if (start == null || !start.m_73603_()) {
                start = level.m_215010_().m_220494_(blockPos, structure);
            }
            if (start == null || !start.m_73603_() || !start.m_73601_().m_71051_(blockPos)) {
                continue;
            }
            if (!hasPieceOrBoundingBoxAt(start, blockPos)) {
                continue;
            }
            String structureId = structureRegistry.m_7981_(structure).toString();
            if (firstMatchedId.isBlank()) {
                firstMatchedId = structureId;
            }
            if (firstMatchedSpecialId.isBlank() && isSpecialStructure(structureId)) {
                firstMatchedSpecialId = structureId;
            }
        }
        return firstMatchedSpecialId.isBlank() ? firstMatchedId : firstMatchedSpecialId;
    }

    /**
     * True when any piece's box contains the position, otherwise falls back to the start's overall
     * box.
     */
    private boolean hasPieceOrBoundingBoxAt(StructureStart start, BlockPos blockPos) {
        for (StructurePiece piece : start.m_73602_()) {
            if (piece.m_73547_().m_71051_(blockPos)) {
                return true;
            }
        }
        return start.m_73601_().m_71051_(blockPos);
    }

    /**
     * Re-parses the special-tracks config on each call, so changes to that setting are used on the
     * next lookup.
     */
    private boolean isSpecialStructure(String structureId) {
        Map<String, String> specialTracks = ConfigMusicMappings.parse(BmpConfig.COMMON.structureSpecialTracks.get());
        return specialTracks.containsKey(structureId);
    }
}
