// Stand-in for Minecraft's LocalPlayer: the client side of the player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import standin.GameHost;

public class LocalPlayer extends Player {
    public AbstractContainerMenu containerMenu;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().messages.add(message);
    }

    /** Closes the screen and its menu here, and tells the server to close its menu. */
    public void closeContainer() {
        GameHost.get().toServer(() -> GameHost.get().serverPlayer.closeContainer());
        Minecraft.m_91087_().setScreen(null);
    }
}
