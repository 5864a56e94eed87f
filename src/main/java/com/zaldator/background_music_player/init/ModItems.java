/*
 * Declares the mod's items and its creative tab through Forge deferred registers, so each entry is
 * built lazily by its supplier and reached afterwards through RegistryObject.get. The five
 * MusicAdderItem entries differ only in their Category, while the home wand and music selector use
 * their own item classes; all get the same Item.Properties setting of 1. BGM_TAB depends on the
 * items: its stack supplier and its item-list callback call get on them, which works only once the
 * items are registered.
 */
package com.zaldator.background_music_player.init;

import com.zaldator.background_music_player.item.HomeWandItem;
import com.zaldator.background_music_player.item.MusicAdderItem;
import com.zaldator.background_music_player.item.MusicSelectorItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * Entries here exist only after each DeferredRegister is registered with an event bus; nothing
     * in this class does that.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "background_music_player");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "background_music_player");
    /**
     * The string is the registry path under the background_music_player namespace, so renaming it
     * changes the item's id.
     */
    public static final RegistryObject<Item> HOME_WAND = ITEMS.register("home_wand",() -> new HomeWandItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> NORMAL_BATTLE_MUSIC_ADDER = ITEMS.register("normal_battle_music_adder",
            () -> new MusicAdderItem(new Item.Properties().m_41487_(1), MusicAdderItem.Category.NORMAL_BATTLE));

    public static final RegistryObject<Item> SPECIAL_COMBAT_MUSIC_ADDER = ITEMS.register("special_combat_music_adder",
            () -> new MusicAdderItem(new Item.Properties().m_41487_(1), MusicAdderItem.Category.SPECIAL_COMBAT));

    public static final RegistryObject<Item> HOME_MUSIC_ADDER = ITEMS.register("home_music_adder",
            () -> new MusicAdderItem(new Item.Properties().m_41487_(1), MusicAdderItem.Category.HOME));

    public static final RegistryObject<Item> BIOME_MUSIC_ADDER = ITEMS.register("biome_music_adder",
            () -> new MusicAdderItem(new Item.Properties().m_41487_(1), MusicAdderItem.Category.BIOME));

    public static final RegistryObject<Item> STRUCTURE_MUSIC_ADDER = ITEMS.register("structure_music_adder",
            () -> new MusicAdderItem(new Item.Properties().m_41487_(1), MusicAdderItem.Category.STRUCTURE));

    public static final RegistryObject<Item> MUSIC_SELECTOR = ITEMS.register("music_selector",
            () -> new MusicSelectorItem(new Item.Properties().m_41487_(1)));

    /**
     * The builder gets a translation-key Component, a supplier of a home-wand stack and a callback
     * listing the items.
     */
    public static final RegistryObject<CreativeModeTab> BGM_TAB = CREATIVE_TABS.register("bgm_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.background_music_player"))
                    .m_257737_(() -> new ItemStack(HOME_WAND.get()))
                    .m_257501_((params, output) -> {
                        // Items appear in the tab in this order; a new item must also be added
                        // here or it is missing from the tab.
                        output.m_246326_(HOME_WAND.get());
                        output.m_246326_(NORMAL_BATTLE_MUSIC_ADDER.get());
                        output.m_246326_(SPECIAL_COMBAT_MUSIC_ADDER.get());
                        output.m_246326_(HOME_MUSIC_ADDER.get());
                        output.m_246326_(BIOME_MUSIC_ADDER.get());
                        output.m_246326_(STRUCTURE_MUSIC_ADDER.get());
                        output.m_246326_(MUSIC_SELECTOR.get());
                    })
                    .m_257652_());
}
