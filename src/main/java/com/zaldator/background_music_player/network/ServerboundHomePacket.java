/*
 * Applies a client's request to remove one named home area or to clear them all, then resends the
 * home state. The constructor turns a null area name into an empty string, so encode always has
 * two strings to write. handle checks the sender, then makes the change through HomeDataManager on
 * the server thread before calling ServerHomeMusicHandler.syncTo.
 */
package com.zaldator.background_music_player.network;

import com.zaldator.background_music_player.handler.ServerHomeMusicHandler;
import com.zaldator.background_music_player.util.HomeDataManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 → 服务端：删除指定家范围或清空全部家范围。
 * <p>
 * 服务端修改 persistentData 后立即调用 syncTo。
 */
public class ServerboundHomePacket {
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_CLEAR  = "clear";

    private final String action;
    private final String areaName; // ACTION_REMOVE 时有效

    public ServerboundHomePacket(String action, String areaName) {
        this.action   = action;
        this.areaName = areaName == null ? "" : areaName;
    }

    public static void encode(ServerboundHomePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.action);
        buf.m_130070_(msg.areaName);
    }

    public static ServerboundHomePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the first string read is the action, matching
        // encode's order.
        return new ServerboundHomePacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(ServerboundHomePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Without a sending player there is nobody to change, so the packet is only marked handled
        // and no work is queued.
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }

        ctx.get().enqueueWork(() -> {
            // An unknown action, or remove with an empty name, changes nothing but still triggers
            // the sync.
            if (ACTION_CLEAR.equals(msg.action)) {
                HomeDataManager.clearServerHomeAreas(player);
            } else if (ACTION_REMOVE.equals(msg.action) && !msg.areaName.isEmpty()) {
                HomeDataManager.removeServerHomeArea(player, msg.areaName);
            }
            // 服务端立即同步给客户端
            ServerHomeMusicHandler.syncTo(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
