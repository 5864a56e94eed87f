/*
 * Covers the Home Wand's two-click area creation, its sneaking count and removal, the line box
 * drawn for each area, home music inside an area, and the spawn home built from the respawn point.
 * One game is booted with a meadow and a home track. The tests share it, so each puts back what it
 * changed: the held item, the dimension, the stored areas and the spawn_home key. lastMessage
 * returns the newest chat line, which is how wand feedback is checked.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.util.HomeDataManager;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 5: the Home Wand, home areas on the server and their sync, the drawn boxes and home music. */
class HomeTest {
    /**
     * The nether dimension key, used to show that areas and corners are tied to one dimension.
     */
    private static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether"));
    private static GameHost host;

    @BeforeAll
    static void boot() {
        Path dir = TestGame.dir("home");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "home", "hearth", "track_30s");
        host = GameHost.boot(dir);
        host.tick(5);
    }

    private static String lastMessage() {
        List<Component> messages = host.minecraft.messages;
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void wandCreatesShowsAndRemovesAHomeWhereHomeMusicPlays() {
        host.hold(new ItemStack(ModItems.HOME_WAND.get()));
        host.useItemOn(new BlockPos(10, 64, 10));
        assertEquals("First corner set at 10, 64, 10", lastMessage());
        // The stored area ends up with pos1 at (4,60,2) and pos2 at (10,64,10), the reverse of the
        // click order.
        host.useItemOn(new BlockPos(4, 60, 2));
        // Two ticks let the new area sync from server to client before the client list is read.
        host.tick(2);
        assertEquals("Home area created", lastMessage());
        List<HomeDataManager.HomeArea> areas = HomeDataManager.getClientHomeAreas(host.player.m_20148_());
        assertEquals(1, areas.size());
        assertEquals(new BlockPos(4, 60, 2), areas.get(0).pos1);
        assertEquals(new BlockPos(10, 64, 10), areas.get(0).pos2);

        LevelRenderer.LineBox box = host.lastLineBoxes().get(0);
        assertEquals(1, host.lastLineBoxes().size());
        // The box covers whole blocks: its max is the larger corner plus one on each axis, so x 10
        // becomes 11 and y 64 becomes 65, drawn green at alpha 0.8.
        assertEquals(List.of(4.0, 60.0, 2.0, 11.0, 65.0, 11.0, 0.0F, 1.0F, 0.0F, 0.8F),
                List.of(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), box.red(), box.green(), box.blue(), box.alpha()));
        assertEquals(-65.62, box.translation()[1], 1e-9);

        // Standing at 7.5, 62, 7.5, inside the area, must switch to the home track within 300
        // ticks.
        host.moveTo(7.5, 62, 7.5);
        assertTrue(TestGame.waitFor("home/hearth", 300) > 0);

        // While sneaking, a click outside any area reports the count and a click inside one
        // removes it.
        host.setSneaking(true);
        host.useItemOn(new BlockPos(100, 64, 100));
        assertEquals("You have 1 home area(s)", lastMessage());
        host.useItemOn(new BlockPos(5, 61, 5));
        assertEquals("Home area removed", lastMessage());
        host.tick(3);
        host.setSneaking(false);
        // Removal must reach both the client copy and the server store, after which music returns
        // to meadow.
        assertTrue(HomeDataManager.getClientHomeAreas(host.player.m_20148_()).isEmpty());
        assertTrue(HomeDataManager.getServerHomeAreas(host.serverPlayer).isEmpty());
        assertTrue(TestGame.waitFor("biome/meadow", 300) > 0);

        // A first corner in the overworld and a second in the nether are refused with FAIL, and
        // the tag on m_21205_'s stack is null afterwards, so no pending corner is kept.
        host.useItemOn(new BlockPos(1, 64, 1));
        host.changeDimension(NETHER);
        assertEquals(InteractionResult.FAIL, host.useItemOn(new BlockPos(2, 64, 2)));
        assertEquals("Both corners must be in the same dimension", lastMessage());
        assertEquals(null, host.serverPlayer.m_21205_().getTag());
        host.changeDimension(Level.f_46428_);
        host.hold(ItemStack.f_41583_);
    }

    @Test
    void aNetherAreaGivesNoHomeMusicAndIsNotRemovedAtItsCoordinatesInTheOverworld() {
        host.changeDimension(NETHER);
        host.hold(new ItemStack(ModItems.HOME_WAND.get()));
        host.useItemOn(new BlockPos(50, 60, 50));
        host.useItemOn(new BlockPos(54, 70, 53));
        host.changeDimension(Level.f_46428_);
        host.moveTo(52.5, 64, 51.5);
        // An area made in the nether gives no home music at the same coordinates in the overworld.
        assertEquals(-1, TestGame.waitFor("home/hearth", 200));
        // A sneak-click there in the overworld only reports the count and removes nothing, so
        // removal also checks the dimension.
        host.setSneaking(true);
        host.useItemOn(new BlockPos(52, 64, 51));
        host.setSneaking(false);
        assertEquals("You have 1 home area(s)", lastMessage());
        host.tick(3);
        assertEquals(1, HomeDataManager.getServerHomeAreas(host.serverPlayer).size());
        // Clears the leftover nether area so later tests start with none.
        HomeDataManager.clearServerHomeAreas(host.serverPlayer);
        host.hold(ItemStack.f_41583_);
    }

    @Test
    void areaNamesSpawnHomeAndItsCachedDimension() {
        ServerPlayer player = host.serverPlayer;
        UUID owner = player.m_20148_();
        ResourceLocation overworld = Level.f_46428_.m_135782_();
        HomeDataManager.addServerHomeArea(player, new HomeDataManager.HomeArea(BlockPos.ZERO, BlockPos.ZERO, "base", owner, overworld));
        // A second area with the name base is not kept as another entry, so the list stays at one.
        HomeDataManager.addServerHomeArea(player, new HomeDataManager.HomeArea(new BlockPos(9, 9, 9), BlockPos.ZERO, "base", owner, overworld));
        assertEquals(1, HomeDataManager.getServerHomeAreas(player).size());
        // A further base entry is written straight into the home_areas list in persistent data;
        // removing by name must still clear every entry with that name.
        ListTag list = player.getPersistentData().m_128437_("background_music_player:home_areas", 10);
        list.add(new HomeDataManager.HomeArea(BlockPos.ZERO, BlockPos.ZERO, "base", owner, overworld).writeToNbt(new CompoundTag()));
        assertTrue(HomeDataManager.removeServerHomeArea(player, "base"));
        assertTrue(HomeDataManager.getServerHomeAreas(player).isEmpty());

        BlockPos far = new BlockPos(500, 64, 500);
        // With world spawn and respawn both at the origin, the check fails unless its last
        // argument is true.
        host.setWorldSpawn(BlockPos.ZERO);
        player.setRespawnPosition(Level.f_46428_, BlockPos.ZERO);
        assertFalse(HomeDataManager.isInHomeAreaServer(player, BlockPos.ZERO, true, 16, false));
        assertTrue(HomeDataManager.isInHomeAreaServer(player, BlockPos.ZERO, true, 16, true));
        // With the respawn point moved to far, the two positions derived from it pass and fail
        // against the limit 16.
        player.setRespawnPosition(Level.f_46428_, far);
        assertTrue(HomeDataManager.isInHomeAreaServer(player, far.m_7918_(10, 0, 0), true, 16, false));
        assertFalse(HomeDataManager.isInHomeAreaServer(player, far.m_7918_(17, 0, 0), true, 16, false));
        // With the respawn point cleared, the cached spawn home still answers true at far, but
        // only in its cached overworld dimension. From the nether the check fails and the list
        // with spawn is empty.
        player.setRespawnPosition(Level.f_46428_, null);
        assertTrue(HomeDataManager.isInHomeAreaServer(player, far, true, 16, false));
        host.changeDimension(NETHER);
        assertFalse(HomeDataManager.isInHomeAreaServer(player, far, true, 16, false));
        assertTrue(HomeDataManager.getServerHomeAreasWithSpawn(player, true, 16).isEmpty());
        host.changeDimension(Level.f_46428_);
        // Back in the overworld, the first area in the list is the spawn home, named
        // SPAWN_HOME_NAME.
        assertEquals(HomeDataManager.SPAWN_HOME_NAME, HomeDataManager.getServerHomeAreasWithSpawn(player, true, 16).get(0).name);
        // Removing spawn_home clears the cache so later tests do not inherit a home around far.
        player.getPersistentData().m_128473_("background_music_player:spawn_home");
    }
}
