/*
 * Boots the game host once on a fresh "loading" directory, then checks what mod loading produced.
 * The first test reads back the two written config files, then queries the registries, menu
 * screens, network channel and event bus. The second test walks the creative tab's display items
 * and collects their names and tooltips. Both tests share the single boot in boot(), so neither
 * one changes the host.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.init.ModMenus;
import com.zaldator.background_music_player.init.ModNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Jobs 1 and 15: what the mod registers and writes when the host loads it, and its creative tab and texts. */
class LoadingTest {
    /**
     * Set once by boot(); the first test reads it to find the written config folder.
     */
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.dir("loading");
        GameHost.boot(gameDir);
    }

    @Test
    void loadingRegistersEverythingAndWritesBothConfigFiles() throws Exception {
        String common = Files.readString(gameDir.resolve("config/background_music_player-common.toml"));
        String client = Files.readString(gameDir.resolve("config/background_music_player-client.toml"));
        // The common file must contain the switchCount default, an [item_music] section and at
        // least one comment mark, so a file written without comments fails; the file text is the
        // failure message.
        assertTrue(common.contains("switchCount = 99") && common.contains("[item_music]") && common.contains("#"), common);
        assertTrue(client.contains("masterVolume = 1.0") && client.contains("nowPlayingUseToast = true"), client);

        // Each of the seven item ids is looked up under the mod id, and the id is the failure
        // message, so a missing item is named.
        for (String item : List.of("home_wand", "normal_battle_music_adder", "special_combat_music_adder",
                "home_music_adder", "biome_music_adder", "structure_music_adder", "music_selector")) {
            assertTrue(BuiltInRegistries.f_257033_.containsKey(new ResourceLocation(BackgroundMusicPlayer.MOD_ID, item)), item);
        }
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(new ResourceLocation(BackgroundMusicPlayer.MOD_ID, "bgm_tab")));
        assertTrue(MenuScreens.isRegistered(ModMenus.MUSIC_ADDER_MENU.get()));
        assertTrue(MenuScreens.isRegistered(ModMenus.MUSIC_SELECTOR_MENU.get()));
        // Exactly four message types on the channel: adding or removing one changes this count and
        // fails the test.
        assertEquals(4, ModNetwork.CHANNEL.messageCount());
        assertTrue(MinecraftForge.EVENT_BUS.isRegistered(BgmPlayer.instance()));
        // One listener each for sound playing and level rendering, so a second registration of the
        // same handler would raise the count and fail.
        assertEquals(1, MinecraftForge.EVENT_BUS.listenerCount(PlaySoundEvent.class));
        assertEquals(1, MinecraftForge.EVENT_BUS.listenerCount(RenderLevelStageEvent.class));
        // The biome music folder must already exist after loading alone.
        assertTrue(Files.isDirectory(gameDir.resolve("config/background_music_player/biome")));
    }

    @Test
    void creativeTabListsTheSevenItemsInOrderWithTranslatedNamesAndTooltips() {
        CreativeModeTab tab = ModItems.BGM_TAB.get();
        assertEquals("Background Music Player", tab.getDisplayName().getString());
        List<String> names = new ArrayList<>();
        // Display items are visited in tab order, so the names list compared below also fixes the
        // order.
        for (ItemStack stack : tab.getDisplayItems()) {
            names.add(stack.m_41786_().getString());
            List<net.minecraft.network.chat.Component> tooltip = new ArrayList<>();
            // The tooltip is requested with a null level, so the items' tooltip code must not
            // depend on one.
            stack.m_41720_().m_7373_(stack, null, tooltip, TooltipFlag.NORMAL);
            assertTrue(!tooltip.isEmpty());
            for (Component line : tooltip) {
                // Each line is cast to MutableComponent and its key is looked up, so every tooltip
                // line must be a translatable component with an entry in the loaded language.
                assertTrue(Language.getInstance().has(((MutableComponent) line).getKey()), line.getString());
            }
        }
        assertEquals(List.of("Home Wand", "Battle Music Adder", "Boss Music Adder", "Home Music Adder",
                "Biome Music Adder", "Structure Music Adder", "Music Selector"), names);
        assertEquals(ModItems.HOME_WAND.get(), tab.getIconItem().m_41720_());
    }
}
