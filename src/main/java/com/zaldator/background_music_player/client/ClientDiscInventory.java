/*
 * Keeps a 27-slot list of disc stacks for each music category, rebuilt from a compound tag on
 * every load. load() empties the map, then for each category reads the sub-tag named by the
 * category's folderName into a fresh list and blanks any non-empty stack whose item is not a
 * RecordItem. A null root or a missing sub-tag leaves that category's list empty. count() and
 * getTracks() read through get(), which falls back to an empty 27-slot list for a category with no
 * entry.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicTrack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 客户端唱片库存，按音乐分类保存。
 * load() 中清除非唱片物品。
 */
@OnlyIn(Dist.CLIENT)
public class ClientDiscInventory {
    private static final Logger LOGGER = LogManager.getLogger(ClientDiscInventory.class);
    /**
     * An EnumMap keyed by category and filled only by load(), so before the first load every
     * lookup uses get()'s fallback.
     */
    private static final Map<MusicCategory, NonNullList<ItemStack>> DATA = new EnumMap<>(MusicCategory.class);

    public static void load(CompoundTag root) {
        DATA.clear();
        for (MusicCategory category : MusicCategory.values()) {
            // Every category gets a fresh 27-slot list of empty stacks, even when the tag has no
            // data for it.
            NonNullList<ItemStack> list = NonNullList.m_122780_(27, ItemStack.f_41583_);
            if (root != null && root.m_128441_(category.folderName)) {
                ContainerHelper.m_18980_(root.m_128469_(category.folderName), list);
                // 只保留唱片物品，其余清空
                for (int i = 0; i < list.size(); i++) {
                    ItemStack s = list.get(i);
                    if (!s.m_41619_() && !(s.m_41720_() instanceof RecordItem)) {
                        list.set(i, ItemStack.f_41583_);
                    }
                }
            }
            DATA.put(category, list);
        }
    }

    public static NonNullList<ItemStack> get(MusicCategory category) {
        // The fallback list is created on each call and is not stored in DATA.
        return DATA.getOrDefault(category, NonNullList.m_122780_(27, ItemStack.f_41583_));
    }

    public static int count(MusicCategory category) {
        int c = 0;
        for (ItemStack stack : get(category)) {
            if (!stack.m_41619_()) c++;
        }
        return c;
    }

    public static List<MusicTrack> getTracks(MusicCategory category) {
        List<MusicTrack> tracks = new ArrayList<>();
        for (ItemStack stack : get(category)) {
            // Each non-empty record stack becomes a track built from its sound's location, its
            // display name, the category and a value read from the record item.
            if (!stack.m_41619_() && stack.m_41720_() instanceof RecordItem record) {
                try {
                    tracks.add(MusicTrack.fromDisc(
                        record.m_43051_().m_11660_(),
                        stack.m_41786_().getString(),
                        category,
                        record.m_43036_()
                    ));
                } catch (Exception e) {
                    // 跳过无效唱片，继续处理其余歌曲。
                    LOGGER.warn("Skipping invalid music disc in category {} (removed from playback): {}",
                            category, stack.m_41786_().getString(), e);
                }
            }
        }
        // Tracks keep the slot order of the list, with skipped stacks left out.
        return tracks;
    }
}
