/*
 * Gives the selector screen a menu of the registered MUSIC_SELECTOR_MENU type that holds no slots
 * and no state.
 */
package com.zaldator.background_music_player.menu;

import com.zaldator.background_music_player.init.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The selector screen's menu. It has no slots; the screen only drives BgmPlayer.
 */
public class MusicSelectorMenu extends AbstractContainerMenu {
    public MusicSelectorMenu(int windowId, Inventory inventory) {
        super(ModMenus.MUSIC_SELECTOR_MENU.get(), windowId);
    }

    /**
     * Returns ItemStack.f_41583_ whatever the index, since the menu has no slots to act on.
     */
    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        return ItemStack.f_41583_;
    }

    /**
     * Returns true for every player without any check.
     */
    @Override
    public boolean m_6875_(Player pPlayer) {
        return true;
    }
}
