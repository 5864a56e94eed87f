/*
 * Exercises the five music adder items against a host booted once with one biome track. open()
 * holds an adder, uses it and ticks once, then returns the server-side menu; the client screen is
 * read separately from the host's minecraft. The tests put discs in through the menu and check
 * that they survive closing, reopening and relogin, and that a disc's sound id plays as biome
 * music. The last test seeds the player's persistent data directly to see which stacks load and
 * which are saved.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.client.ClientDiscInventory;
import com.zaldator.background_music_player.client.gui.MusicAdderScreen;
import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.item.MusicAdderItem;
import com.zaldator.background_music_player.menu.MusicAdderMenu;
import com.zaldator.background_music_player.music.MusicCategory;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 9: the five adders' disc menus, their saved and synced contents, and the discs as music. */
class MusicAdderTest {
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("adders");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        host = GameHost.boot(dir);
        host.tick(3);
    }

    private static MusicAdderMenu open(RegistryObject<Item> adder) {
        host.hold(new ItemStack(adder.get()));
        host.useItem();
        // One tick lets the open request reach the server; before it, containerMenu is still the
        // player's own inventory menu and the cast would fail.
        host.tick();
        return (MusicAdderMenu) host.serverPlayer.containerMenu;
    }

    @Test
    void discsGoInAreKeptSyncedCountedAndPlayAsTheirSoundEvent() {
        host.give(new ItemStack(GameHost.item("minecraft:music_disc_cat")));
        host.give(new ItemStack(GameHost.item("minecraft:diamond")));
        host.tick();
        open(ModItems.BIOME_MUSIC_ADDER);
        MusicAdderScreen screen = assertInstanceOf(MusicAdderScreen.class, host.minecraft.f_91080_);
        assertEquals(MusicCategory.BIOME, screen.getMenu().getCategory());
        // The 27 adder slots come first and then 27 main-inventory slots, so indices 55 and 56 are
        // the hotbar positions where the test expects the given disc and diamond.
        int discSlot = 27 + 27 + 1;
        int diamondSlot = 27 + 27 + 2;
        // Shift-moving the diamond returns an empty stack because it is refused, while moving the
        // disc returns a stack.
        assertEquals(ItemStack.f_41583_, host.quickMove(diamondSlot));
        assertTrue(host.quickMove(discSlot).m_41720_() != null);
        host.tick(2);
        // The screen counts stored discs against its 27 slots.
        assertTrue(host.lastFrame().texts().contains("Discs: 1 / 27"), host.lastFrame().texts().toString());
        host.closeScreen();
        host.tick(2);

        MusicAdderMenu reopened = open(ModItems.BIOME_MUSIC_ADDER);
        assertEquals(GameHost.item("minecraft:music_disc_cat"), reopened.f_38839_.get(0).m_7993_().m_41720_());
        host.closeScreen();
        // Clearing the client copy first means the count of 1 below can only come from what the
        // relogin syncs.
        ClientDiscInventory.load(null);
        host.relogin();
        host.tick(2);
        assertEquals(1, ClientDiscInventory.count(MusicCategory.BIOME));
        assertEquals(0, ClientDiscInventory.count(MusicCategory.STRUCTURE));

        // The disc is played by its sound event id, not by its item id.
        BgmPlayer.instance().commandPlay(MusicCategory.BIOME, "minecraft:music_disc.cat", false, false);
        host.tick();
        List<SoundInstance> music = TestGame.music();
        assertEquals(new ResourceLocation("minecraft:music_disc.cat"), music.get(0).m_7904_());
        // Counting the tick above, the disc is still current 3699 ticks in and has ended at 3701,
        // which makes it about 185 seconds at 20 ticks per second.
        host.tick(185 * 20 - 2);
        assertEquals("biome/minecraft:music_disc.cat", TestGame.current());
        host.tick(2);
        assertEquals(null, TestGame.current());
    }

    @Test
    void eachAdderOpensItsCategoryAndAMenuWithoutDataFallsBackToTheHeldAdder() {
        for (RegistryObject<Item> adder : List.of(ModItems.NORMAL_BATTLE_MUSIC_ADDER, ModItems.SPECIAL_COMBAT_MUSIC_ADDER,
                ModItems.HOME_MUSIC_ADDER, ModItems.BIOME_MUSIC_ADDER, ModItems.STRUCTURE_MUSIC_ADDER)) {
            open(adder);
            MusicAdderMenu clientMenu = ((MusicAdderScreen) host.minecraft.f_91080_).getMenu();
            assertEquals(((MusicAdderItem) adder.get()).getMusicCategory(), clientMenu.getCategory());
            host.closeScreen();
            host.tick();
        }
        // Window id 9 with an empty buffer: with no category in the data, the menu takes the held
        // item's category, and the loop above left the structure adder in hand.
        MusicAdderMenu fallback = new MusicAdderMenu(9, host.player.m_150109_(), new FriendlyByteBuf());
        assertEquals(MusicCategory.STRUCTURE, fallback.getCategory());
    }

    @Test
    void onlyDiscsAreKeptWhenSavedAndLoaded() {
        CompoundTag saved = new CompoundTag();
        net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.m_122780_(27, ItemStack.f_41583_);
        // The seeded save puts a diamond in slot 0 and a disc in slot 1, written as the usual item
        // list under the home folder name.
        items.set(0, new ItemStack(GameHost.item("minecraft:diamond")));
        items.set(1, new ItemStack(GameHost.item("minecraft:music_disc_13")));
        CompoundTag category = net.minecraft.world.ContainerHelper.m_18973_(new CompoundTag(), items);
        saved.m_128365_(MusicCategory.HOME.folderName, category);
        host.serverPlayer.getPersistentData().m_128365_("bgm_adder_discs", saved.copy());

        MusicAdderMenu menu = open(ModItems.HOME_MUSIC_ADDER);
        // The diamond from the save is dropped on load, which leaves slot 0 empty.
        assertTrue(menu.f_38839_.get(0).m_7993_().m_41619_());
        // Writing to the container directly skips any slot check, so a diamond lands in slot 2;
        // after closing, the save must still hold only the disc.
        menu.f_38839_.get(2).container.m_6836_(2, new ItemStack(GameHost.item("minecraft:diamond")));
        host.closeScreen();
        host.tick(2);
        CompoundTag stored = host.serverPlayer.getPersistentData().m_128469_("bgm_adder_discs").m_128469_("home");
        // 10 is the NBT compound tag type, so this counts the saved item entries, and only the
        // disc remains.
        assertEquals(1, stored.m_128437_("Items", 10).size());
        // The client loader gets the raw seeded tag with the diamond still in it and must count
        // only the disc.
        ClientDiscInventory.load(saved);
        assertEquals(1, ClientDiscInventory.count(MusicCategory.HOME));
    }
}
