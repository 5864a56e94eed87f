/*
 * Carries a disc-collection tag from server to client: the constructor holds it, encode and decode
 * move it through the buffer, and handle passes it to ClientDiscInventory.load.
 */
package com.zaldator.background_music_player.network;

import com.zaldator.background_music_player.client.ClientDiscInventory;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundDiscInventoryPacket {
    private final CompoundTag root;

    public ClientboundDiscInventoryPacket(CompoundTag root) {
        this.root = root;
    }

    public static void encode(ClientboundDiscInventoryPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.root);
    }

    public static ClientboundDiscInventoryPacket decode(FriendlyByteBuf buf) {
        return new ClientboundDiscInventoryPacket(buf.m_130260_());
    }

    /**
     * The load is queued with enqueueWork so it runs on the main thread, and DistExecutor skips it
     * on a dedicated server. The packet is marked handled straight away in either case.
     */
    public static void handle(ClientboundDiscInventoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientDiscInventory.load(msg.root)));
        ctx.get().setPacketHandled(true);
    }
}
