/*
 * Keeps a collection of music discs for each category in the player's persistent data, under
 * ROOT_KEY with one entry per MusicCategory.folderName. loadInto and saveFrom copy between that
 * data and a SIZE-slot SimpleContainer. saveAllToTag builds a separate tag holding every stored
 * category. All three pass each slot through isMusicDisc, so any other item becomes an empty
 * stack.
 */
package com.zaldator.background_music_player.util;

import com.zaldator.background_music_player.music.MusicCategory;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;

/**
 * 唱片收藏存储工具类。
 * <p>
 * 按 MusicCategory 分别存储 27 格 SimpleContainer 的内容，
 * 数据持久化到玩家 NBT，只保留音乐唱片。
 */
public final class DiscInventoryStorage {

    public static final String ROOT_KEY = "bgm_adder_discs";
    private static final int SIZE = 27;

    private DiscInventoryStorage() {}

    public static boolean isMusicDisc(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof RecordItem;
    }

    /**
     * Creates an empty root compound on first access, so later key checks and writes have a
     * compound to work on.
     */
    private static CompoundTag getRoot(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_(ROOT_KEY)) persistent.m_128365_(ROOT_KEY, new CompoundTag());
        return persistent.m_128469_(ROOT_KEY);
    }

    public static void loadInto(Player player, MusicCategory category, SimpleContainer container) {
        CompoundTag root = getRoot(player);
        // A category that was never saved leaves the container exactly as it was, rather than
        // clearing it.
        if (!root.m_128441_(category.folderName)) return;
        NonNullList<ItemStack> list = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        ContainerHelper.m_18980_(root.m_128469_(category.folderName), list);
        for (int i = 0; i < SIZE; i++) {
            ItemStack s = list.get(i);
            container.m_6836_(i, isMusicDisc(s) ? s : ItemStack.f_41583_);
        }
    }

    public static void saveFrom(Player player, MusicCategory category, SimpleContainer container) {
        CompoundTag root = getRoot(player);
        // Every one of the SIZE slots is written, so a slot emptied in the container replaces the
        // disc stored there before.
        NonNullList<ItemStack> list = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        for (int i = 0; i < SIZE; i++) {
            ItemStack s = container.m_8020_(i);
            list.set(i, isMusicDisc(s) ? s : ItemStack.f_41583_);
        }
        root.m_128365_(category.folderName, ContainerHelper.m_18973_(new CompoundTag(), list));
        player.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    /** 导出全部分类的唱片数据，过滤掉非唱片物品。 */
    public static CompoundTag saveAllToTag(Player player) {
        // Only categories already present in the root appear in the result. Each is read into a
        // SIZE-slot list, filtered and written to a new tag.
        CompoundTag root = getRoot(player);
        CompoundTag copy = new CompoundTag();
        for (MusicCategory category : MusicCategory.values()) {
            if (!root.m_128441_(category.folderName)) continue;
            NonNullList<ItemStack> list = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
            ContainerHelper.m_18980_(root.m_128469_(category.folderName), list);
            for (int i = 0; i < SIZE; i++) {
                ItemStack s = list.get(i);
                list.set(i, isMusicDisc(s) ? s : ItemStack.f_41583_);
            }
            CompoundTag cleaned = new CompoundTag();
            ContainerHelper.m_18973_(cleaned, list);
            copy.m_128365_(category.folderName, cleaned);
        }
        return copy;
    }
}
