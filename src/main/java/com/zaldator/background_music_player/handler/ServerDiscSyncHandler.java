/*
 * Sends each player the stored disc inventory once, when they log in on the server.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.network.ClientboundDiscInventoryPacket;
import com.zaldator.background_music_player.util.DiscInventoryStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public class ServerDiscSyncHandler {
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players have stored disc data to send; the whole saved tag goes to that
        // player alone.
        if (event.getEntity() instanceof ServerPlayer player) {
            BackgroundMusicPlayer.NETWORK.send(PacketDistributor.PLAYER.with(() -> player),
                    new ClientboundDiscInventoryPacket(DiscInventoryStorage.saveAllToTag(player)));
        }
    }
}
