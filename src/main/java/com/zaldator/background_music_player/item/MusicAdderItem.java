/*
 * Defines an item bound at construction to one of five categories, which opens a disc input menu
 * for the matching MusicCategory when used. Its own Category enum maps one-to-one onto
 * MusicCategory. The mapped value travels two ways: straight into the MusicAdderMenu built on the
 * serving side, and as an enum written into the open buffer. The menu's buffer constructor reads
 * that enum back.
 */
package com.zaldator.background_music_player.item;

import com.zaldator.background_music_player.menu.MusicAdderMenu;
import com.zaldator.background_music_player.music.MusicCategory;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * 音樂添加器物品。
 * 右鍵開啟唱片輸入介面；各分類對應不同的輸入容器。
 */
public class MusicAdderItem extends Item {
    /**
     * Mirrors the MusicCategory constants used by getMusicCategory; a constant added here needs a
     * matching case there, or the exhaustive switch stops compiling.
     */
    public enum Category {
        NORMAL_BATTLE,
        SPECIAL_COMBAT,
        HOME,
        BIOME,
        STRUCTURE
    }

    private final Category category;

    public MusicAdderItem(Properties properties, Category category) {
        super(properties);
        this.category = category;
    }

    public Category getAdderCategory() {
        return category;
    }

    /**
     * Maps constants with equal names, e.g. HOME to MusicCategory.HOME, whose folderName then also
     * picks the menu title key.
     */
    public MusicCategory getMusicCategory() {
        return switch (category) {
            case NORMAL_BATTLE -> MusicCategory.NORMAL_BATTLE;
            case SPECIAL_COMBAT -> MusicCategory.SPECIAL_COMBAT;
            case HOME -> MusicCategory.HOME;
            case BIOME -> MusicCategory.BIOME;
            case STRUCTURE -> MusicCategory.STRUCTURE;
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        // Only a ServerPlayer on the side where f_46443_ is false opens the menu; both sides
        // return the unchanged stack through m_19090_.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                @Override
                public AbstractContainerMenu m_7208_(int windowId, Inventory playerInventory, Player playerEntity) {
                    return new MusicAdderMenu(windowId, playerInventory, playerEntity, getMusicCategory());
                }

                @Override
                public Component m_5446_() {
                    // The title key ends with the category's folderName, e.g.
                    // gui.background_music_player.music_adder. followed by that folder name.
                    return Component.m_237115_("gui.background_music_player.music_adder." + getMusicCategory().folderName);
                }
            }, buf -> {
                // This is the only value written to the buffer, and MusicAdderMenu's buffer
                // constructor reads it first with m_130066_; writing anything before it would
                // shift that read.
                buf.m_130068_(getMusicCategory());
            });
        }

        return InteractionResultHolder.m_19090_(stack);
    }
    
    @Override
    public void m_7373_(ItemStack pStack, Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.music_adder.desc1").m_130940_(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.music_adder.desc2").m_130940_(ChatFormatting.GRAY));
    }
}
