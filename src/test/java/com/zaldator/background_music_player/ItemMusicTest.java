/*
 * Checks first-pickup item music: a mapped item plays its short track once per player, and that
 * fact is saved to a properties file. One game is booted with three item mappings that mix the
 * list and key=value forms. It also starts with a legacy history that marks the emerald as played,
 * and with a gold ingot given before the first wait, so that item is already held at join.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 8: a mapped item plays its track the first time the player picks it up, remembered in a file. */
class ItemMusicTest {
    private static Path dir;
    private static GameHost host;

    @BeforeAll
    static void boot() {
        dir = TestGame.dir("items");
        // Registers items as minecraft:emerald and minecraft:gold_ingot so the mappings and
        // GameHost.item have them to resolve.
        for (String id : new String[]{"emerald", "gold_ingot"}) {
            Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation(id), new Item(new Item.Properties()));
        }
        TestGame.track(dir, "biome", "meadow", "track_30s");
        for (String id : new String[]{"fanfare", "gem", "gold"}) TestGame.track(dir, "item", id, "track_3s");
        TestGame.common(dir, "[general]\nbackgroundMusicInterval = 0\n[biome]\nminPlayDuration = 0\nfadeOutDuration = 0\n"
                + "[item_music]\nmappings = [[\"minecraft:diamond\", \"fanfare\"], \"minecraft:emerald=gem\", "
                + "[\"minecraft:gold_ingot\", \"gold\"]]\n");
        // The history the old music folder kept, read while the new folder holds none: the emerald has played.
        UUID player = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        // The UUID is the offline-mode one for the player name Dev, so the legacy entry belongs to
        // the logged-in player. Keys are owner|item, with the colon escaped as the properties
        // format requires.
        TestGame.write(dir, "background_music/item_music_triggered.properties", player + "|minecraft\\:emerald=true\n");
        host = GameHost.boot(dir);
        // The gold ingot given here counts as held at join and must not play, so meadow is what
        // shows within 5 ticks.
        host.give(new ItemStack(GameHost.item("minecraft:gold_ingot")));
        assertTrue(TestGame.waitFor("biome/meadow", 5) >= 0);
    }

    @Test
    void theFirstPickupPlaysTheTrackOnceAndTheFileRemembersIt() throws Exception {
        host.give(new ItemStack(GameHost.item("minecraft:diamond")));
        // The diamond's first pickup starts fanfare within 5 ticks, and the 3-second track then
        // gives way to meadow.
        assertTrue(TestGame.waitFor("item/fanfare", 5) > 0);
        assertTrue(TestGame.waitFor("biome/meadow", 200) > 0);
        // A second diamond plays nothing, and the history file under config records the diamond
        // for this player.
        host.give(new ItemStack(GameHost.item("minecraft:diamond")));
        host.tick(100);
        assertEquals("biome/meadow", TestGame.current());
        String history = Files.readString(dir.resolve("config/background_music_player/item_music_triggered.properties"));
        assertTrue(history.contains(host.player.m_20148_() + "|minecraft\\:diamond=true"), history);
    }

    @Test
    void heldItemsAtJoinAndItemsInTheLegacyHistoryDoNotPlayButANewPickupDoes() {
        // The emerald, already marked in the legacy history, stays silent. The gold ingot, held at
        // join but not picked up since, now plays on a new pickup.
        host.give(new ItemStack(GameHost.item("minecraft:emerald")));
        host.tick(100);
        assertEquals("biome/meadow", TestGame.current());
        host.give(new ItemStack(GameHost.item("minecraft:gold_ingot")));
        assertTrue(TestGame.waitFor("item/gold", 5) > 0);
        assertTrue(TestGame.waitFor("biome/meadow", 200) > 0);
    }
}
