// Stand-in for Minecraft's CommandSourceStack: the player who runs a command, with their permission level.
package net.minecraft.commands;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Supplier<List<ServerPlayer>> onlinePlayers;

    public CommandSourceStack(ServerPlayer player, int permissionLevel, Supplier<List<ServerPlayer>> onlinePlayers) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.onlinePlayers = onlinePlayers;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public List<ServerPlayer> getOnlinePlayers() {
        return onlinePlayers.get();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored here; Minecraft can also relay the message to operators when it
     * is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        player.m_5661_(message.get(), false);
    }

    public void sendFailure(Component message) {
        player.m_5661_(message, false);
    }
}
