/*
 * Opens a MusicSelectorMenu with a fixed translated title when the item is used, and adds one gray
 * tooltip line.
 */
package com.zaldator.background_music_player.item;

import com.zaldator.background_music_player.menu.MusicSelectorMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * 音樂選曲器物品。
 * 右鍵開啟選曲介面。
 */
public class MusicSelectorItem extends Item {
    public MusicSelectorItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        // The menu opens only from the side where f_46443_ is false and only for a ServerPlayer;
        // unlike MusicAdderItem, no buffer data is written.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((windowId, inventory, playerEntity) -> 
                new MusicSelectorMenu(windowId, inventory),
                Component.m_237115_("gui.background_music_player.music_selector")));
        }
        // f_46443_ is passed as the flag to m_19092_, so the two sides return different results
        // for the same use.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    
    @Override
    public void m_7373_(ItemStack pStack, Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.music_selector").m_130940_(ChatFormatting.GRAY));
    }
}
