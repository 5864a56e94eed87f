// Stand-in for Forge's NetworkHooks.openScreen: opens the server menu now and, at the next tick,
// the client menu (built by the menu type from the extra data) and its registered screen.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import standin.GameHost;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {
        });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        int windowId = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        // Unlike Forge, which first closes the player's current menu and then posts
        // PlayerContainerEvent.Open, this stub only swaps in the new menu.
        player.containerMenu = menu;
        FriendlyByteBuf extra = new FriendlyByteBuf();
        extraDataWriter.accept(extra);
        byte[] bytes = extra.toByteArray();
        MenuType<?> type = menu.getType();
        Component title = provider.m_5446_();
        GameHost.get().toClient(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            AbstractContainerMenu clientMenu = type.create(windowId, minecraft.f_91074_.m_150109_(), new FriendlyByteBuf(bytes));
            MenuScreens.create(type, minecraft, clientMenu, title);
        });
    }
}
