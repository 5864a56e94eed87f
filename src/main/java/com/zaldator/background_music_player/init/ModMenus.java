/*
 * Registers two menu types under the mod namespace through a deferred register, each backed by a
 * Forge IContainerFactory that builds the menu from a window id, the player inventory and a
 * buffer.
 */
package com.zaldator.background_music_player.init;

import com.zaldator.background_music_player.menu.MusicAdderMenu;
import com.zaldator.background_music_player.menu.MusicSelectorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.f_256798_, "background_music_player");

    public static final RegistryObject<MenuType<MusicAdderMenu>> MUSIC_ADDER_MENU =
            MENUS.register("music_adder_menu",
                    () -> {
                        IContainerFactory<MusicAdderMenu> factory =
                                (windowId, inv, buf) -> new MusicAdderMenu(windowId, inv, buf);
                        return new MenuType<>(factory, FeatureFlags.f_244377_);
                    });

    public static final RegistryObject<MenuType<MusicSelectorMenu>> MUSIC_SELECTOR_MENU =
            MENUS.register("music_selector_menu",
                    () -> {
                        IContainerFactory<MusicSelectorMenu> factory =
                                (windowId, inv, buf) -> new MusicSelectorMenu(windowId, inv);
                        return new MenuType<>(factory, FeatureFlags.f_244377_);
                    });
}
