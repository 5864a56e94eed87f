/*
 * Sets up the mod. The constructor registers two config specs and the item, creative-tab and menu
 * registries on the mod event bus, puts four handler objects on the game-wide Forge bus, and
 * records whether two optional mods are loaded. Network registration and the client-only work run
 * later. That client work scans music files, binds menu screens and hooks client events, and each
 * piece is queued through enqueueWork from its setup event. LOGGER, NETWORK and the two loaded
 * flags are public static state shared with the rest of the mod.
 */
package com.zaldator.background_music_player;

import com.zaldator.background_music_player.client.BgmClientEvents;
import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.client.gui.MusicAdderScreen;
import com.zaldator.background_music_player.client.gui.MusicSelectorScreen;
import com.zaldator.background_music_player.command.BackgroundMusicCommand;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.handler.ServerDiscSyncHandler;
import com.zaldator.background_music_player.handler.ServerHomeMusicHandler;
import com.zaldator.background_music_player.handler.ServerStructureMusicHandler;
import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.init.ModMenus;
import com.zaldator.background_music_player.init.ModNetwork;
import com.zaldator.background_music_player.music.MusicScanner;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(BackgroundMusicPlayer.MODID)
public class BackgroundMusicPlayer {

    public static final String MOD_ID = "background_music_player";

    public static final String MODID = MOD_ID;
    
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    /**
     * Refers to the same channel object as ModNetwork.CHANNEL, whose messages are only registered
     * later in commonSetup.
     */
    public static final SimpleChannel NETWORK = ModNetwork.CHANNEL;
    
    /**
     * Both flags are written once in the constructor from the mod list, so anything reading them
     * before construction sees false.
     */
    public static boolean isIronSpellbooksLoaded = false;
    public static boolean isTerraEntityLoaded = false;
    
    public BackgroundMusicPlayer() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Each config gets its own explicit file name, one common and one client, and both specs
        // come from BmpConfig.
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON, BmpConfig.SPEC, "background_music_player-common.toml");
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.CLIENT, BmpConfig.CLIENT_SPEC, "background_music_player-client.toml");

        // === 物品注册 ===
        ModItems.ITEMS.register(modEventBus);
        ModItems.CREATIVE_TABS.register(modEventBus);

        // === 菜单注册 ===
        ModMenus.MENUS.register(modEventBus);
        
        // These listeners only fire later in loading, after the registries above are attached to
        // the bus.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);

        // The mod ids are checked once here, and the results are logged at the end of the
        // constructor.
        isIronSpellbooksLoaded = ModList.get().isLoaded("irons_spellbooks");
        isTerraEntityLoaded = ModList.get().isLoaded("terra_entity");

        // 注册命令
        MinecraftForge.EVENT_BUS.register(new BackgroundMusicCommand());
        
        // 注册服务器端事件处理器
        MinecraftForge.EVENT_BUS.register(new ServerStructureMusicHandler());
        // Instances are registered on the game-wide bus rather than the mod bus, so their
        // non-static @SubscribeEvent methods receive gameplay events.
        MinecraftForge.EVENT_BUS.register(new ServerHomeMusicHandler());
        MinecraftForge.EVENT_BUS.register(new ServerDiscSyncHandler());
        
        LOGGER.info("Background Music Player mod initialized!");
        LOGGER.info("Iron's Spellbooks loaded: " + isIronSpellbooksLoaded);
        LOGGER.info("Terra Entity loaded: " + isTerraEntityLoaded);
    }
    
    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the main thread, because setup events can run in
        // parallel across mods.
        event.enqueueWork(() -> {
            ModNetwork.register();
            LOGGER.info("Network channel registered.");
        });
    }
    
    private void clientSetup(final FMLClientSetupEvent event) {
        // The queued client work runs only on a physical client.
        if (FMLEnvironment.dist.isClient()) {
            event.enqueueWork(() -> {
                // The scan runs first in the same queued task, so it has finished before BgmPlayer
                // and the client event handlers are put on the bus.
                MusicScanner.scanAll();
                
                // Binds each menu type to a factory that builds its screen from the menu, the
                // player inventory and the title.
                MenuScreens.m_96206_(ModMenus.MUSIC_ADDER_MENU.get(),
                    (menu, inventory, title) -> new MusicAdderScreen(menu, inventory, title));
                
                MenuScreens.m_96206_(ModMenus.MUSIC_SELECTOR_MENU.get(),
                    (menu, inventory, title) -> new MusicSelectorScreen(menu, inventory, title));
                
                registerClientEvents();
                
                LOGGER.info("Client setup complete, music files scanned.");
            });
        }
    }
    
    private void registerClientEvents() {
        // The BgmPlayer singleton goes on the bus directly, while BgmClientEvents.register guards
        // itself against being registered twice.
        MinecraftForge.EVENT_BUS.register(BgmPlayer.instance());
        BgmClientEvents.register();
    }
}
