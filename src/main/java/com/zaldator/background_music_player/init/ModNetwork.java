/*
 * Creates the mod's single SimpleChannel and registers its four packet types, each with its
 * encode, decode and handle methods. Both sides accept each other only when they report exactly
 * protocol version "1", so a changed packet set needs a new version string to keep mismatched
 * sides apart.
 */
package com.zaldator.background_music_player.init;

import com.zaldator.background_music_player.network.ClientboundDiscInventoryPacket;
import com.zaldator.background_music_player.network.ClientboundHomePacket;
import com.zaldator.background_music_player.network.ClientboundMusicPacket;
import com.zaldator.background_music_player.network.ServerboundHomePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("background_music_player", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Incremented once per registration, giving ids 0 to 3 in the order below; both sides must
     * register in the same order, and moving one registration shifts the ids after it.
     */
    private static int packetId = 0;

    /**
     * Must run before any of these packets is sent or received.
     */
    public static void register() {
        CHANNEL.registerMessage(packetId++,
                ClientboundMusicPacket.class,
                ClientboundMusicPacket::encode,
                ClientboundMusicPacket::decode,
                ClientboundMusicPacket::handle
        );

        CHANNEL.registerMessage(packetId++,
                ClientboundHomePacket.class,
                ClientboundHomePacket::encode,
                ClientboundHomePacket::decode,
                ClientboundHomePacket::handle
        );

        CHANNEL.registerMessage(packetId++,
                ServerboundHomePacket.class,
                ServerboundHomePacket::encode,
                ServerboundHomePacket::decode,
                ServerboundHomePacket::handle
        );

        CHANNEL.registerMessage(packetId++,
                ClientboundDiscInventoryPacket.class,
                ClientboundDiscInventoryPacket::encode,
                ClientboundDiscInventoryPacket::decode,
                ClientboundDiscInventoryPacket::handle
        );
    }
}
