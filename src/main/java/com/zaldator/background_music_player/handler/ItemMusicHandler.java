/*
 * Decides when a configured item should start its own music on the client, and remembers per
 * player which items have already done so. The constructor reads the item-to-track mappings from
 * config. evaluate() compares this call's inventory counts for those items with the previous
 * call's counts and asks for an ITEM music request when one rises. That request is repeated until
 * onTrackStarted() sees the matching track begin. The item is then recorded as triggered and the
 * history is rewritten to a properties file, so each item plays at most once per player.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicScanner;
import com.zaldator.background_music_player.music.MusicTrack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 物品音乐处理器 - 检测玩家在背包中获得特定物品后触发音乐
 */
@OnlyIn(Dist.CLIENT)
public class ItemMusicHandler {
    /**
     * Item id to track name, kept in config order so that the first matching mapping wins when
     * several items rise at once.
     */
    private final Map<ResourceLocation, String> itemTracks = new LinkedHashMap<>();
    /**
     * Counts from the previous evaluate() call; a rise is only detected against this snapshot.
     */
    private final Map<ResourceLocation, Integer> lastCounts = new HashMap<>();
    /**
     * Items that have already played their track, per player UUID; filled from disk on first use
     * and saved on each change.
     */
    private final Map<UUID, Set<ResourceLocation>> triggeredItems = new HashMap<>();
    private final Path triggeredFile = MusicScanner.musicRoot().resolve("item_music_triggered.properties");
    /**
     * Resolved lazily by legacyTriggeredFile(); it is only read, never written.
     */
    private Path legacyTriggeredFile;
    private UUID playerId;
    /**
     * Set while a request is outstanding and cleared once onTrackStarted() confirms the track;
     * pendingTrackName always changes together with it.
     */
    private ResourceLocation pendingItemId;
    private String pendingTrackName;
    private boolean initialized;
    private boolean loadedTriggeredItems;

    public ItemMusicHandler() {
        for (Map.Entry<String, String> entry : ConfigMusicMappings.parse(BmpConfig.COMMON.itemMusicMappings.get()).entrySet()) {
            // Parsing can yield null for a malformed key; such mappings are dropped silently.
            ResourceLocation itemId = ResourceLocation.m_135820_(entry.getKey());
            if (itemId != null) {
                itemTracks.put(itemId, entry.getValue());
            }
        }
    }

    /**
     * Must be called repeatedly with the same player; each call refreshes lastCounts except while
     * a pending request is being repeated.
     */
    public BgmPlayer.MusicRequest evaluate(Player player, Level level) {
        if (itemTracks.isEmpty()) {
            return BgmPlayer.MusicRequest.NONE;
        }
        ensureTriggeredItemsLoaded();
        // A different player UUID resets the snapshot and any pending request, so counts from
        // another player cannot look like a pickup.
        if (!player.m_20148_().equals(playerId)) {
            playerId = player.m_20148_();
            initialized = false;
            lastCounts.clear();
            pendingItemId = null;
            pendingTrackName = null;
        }
        Map<ResourceLocation, Integer> currentCounts = currentCounts(player);
        // The first call after a reset only records a baseline, so items already held do not
        // trigger. For example, holding 3 diamonds at login gives previous 3, and only a later
        // count of 4 triggers.
        if (!initialized) {
            lastCounts.clear();
            lastCounts.putAll(currentCounts);
            initialized = true;
            return BgmPlayer.MusicRequest.NONE;
        }
        // The pending request is re-sent on every call until the track actually starts. lastCounts
        // is not refreshed here, so later rises are measured against the counts from when the
        // request began.
        if (pendingItemId != null && !hasTriggered(player.m_20148_(), pendingItemId)) {
            return createItemRequest(pendingTrackName);
        }
        for (Map.Entry<ResourceLocation, String> entry : itemTracks.entrySet()) {
            ResourceLocation itemId = entry.getKey();
            int previous = lastCounts.getOrDefault(itemId, 0);
            int current = currentCounts.getOrDefault(itemId, 0);
            // For example, previous 0 and current 1 triggers. A drop, or an unchanged count, does
            // not.
            if (current > previous && !hasTriggered(player.m_20148_(), itemId)) {
                pendingItemId = itemId;
                pendingTrackName = entry.getValue();
                lastCounts.clear();
                lastCounts.putAll(currentCounts);
                return createItemRequest(pendingTrackName);
            }
        }
        lastCounts.clear();
        lastCounts.putAll(currentCounts);
        return BgmPlayer.MusicRequest.NONE;
    }

    /**
     * Marks the item only if the track that started is the pending one. Another track starting
     * leaves the request pending.
     */
    public void onTrackStarted(MusicTrack track) {
        if (pendingItemId == null || pendingTrackName == null || track == null) {
            return;
        }
        if (track.matchesId(pendingTrackName)) {
            markTriggered(playerId, pendingItemId);
            pendingItemId = null;
            pendingTrackName = null;
        }
    }

    private BgmPlayer.MusicRequest createItemRequest(String trackName) {
        // Force-change and high priority let this request replace whatever is currently playing.
        BgmPlayer.MusicRequest request = new BgmPlayer.MusicRequest(MusicCategory.ITEM, true, -1);
        request.setSpecificTrack(trackName);
        request.setForceChange(true);
        request.setHighPriority(true);
        request.setPriority(MusicCategory.ITEM.priority);
        return request;
    }

    /**
     * Ids missing from the item registry count as 0, so they can never rise and trigger.
     */
    private Map<ResourceLocation, Integer> currentCounts(Player player) {
        Map<ResourceLocation, Integer> counts = new HashMap<>();
        Inventory inventory = player.m_150109_();
        for (ResourceLocation itemId : itemTracks.keySet()) {
            int count = BuiltInRegistries.f_257033_.m_6612_(itemId)
                    .map(item -> countItem(inventory, item))
                    .orElse(0);
            counts.put(itemId, count);
        }
        return counts;
    }

    /**
     * Sums m_41613_() over every matching stack in three of the inventory's stack lists, so stacks
     * split across slots add up.
     */
    private int countItem(Inventory inventory, Item item) {
        int count = 0;
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : inventory.f_35975_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : inventory.f_35976_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private boolean hasTriggered(UUID playerId, ResourceLocation itemId) {
        return triggeredItems.getOrDefault(playerId, Set.of()).contains(itemId);
    }

    private void markTriggered(UUID playerId, ResourceLocation itemId) {
        triggeredItems.computeIfAbsent(playerId, ignored -> new HashSet<>()).add(itemId);
        saveTriggeredItems();
    }

    /**
     * The loaded flag is set before reading, so a missing or unreadable file is not retried on
     * later calls.
     */
    private void ensureTriggeredItemsLoaded() {
        if (loadedTriggeredItems) {
            return;
        }
        loadedTriggeredItems = true;
        Path loadFile = pickTriggeredFileForLoad();
        if (Files.notExists(loadFile)) {
            return;
        }
        Properties properties = new Properties();
        try (var input = Files.newInputStream(loadFile)) {
            properties.load(input);
        } catch (IOException e) {
            BackgroundMusicPlayer.LOGGER.warn("Failed to load item music trigger history: " + loadFile, e);
            return;
        }
        // Keys look like "<uuid>|minecraft:diamond" with value "true". Keys without a '|', values
        // other than true, and bad UUIDs are skipped; a UUID parse error is swallowed by the
        // catch.
        for (String key : properties.stringPropertyNames()) {
            try {
                String[] parts = key.split("\\|", 2);
                if (parts.length != 2 || !Boolean.parseBoolean(properties.getProperty(key))) {
                    continue;
                }
                UUID playerId = UUID.fromString(parts[0]);
                ResourceLocation itemId = ResourceLocation.m_135820_(parts[1]);
                if (itemId != null) {
                    triggeredItems.computeIfAbsent(playerId, ignored -> new HashSet<>()).add(itemId);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Prefers the current file, then the legacy one under the game directory's background_music
     * folder. If neither exists it returns the current path, and the loader then finds nothing to
     * read.
     */
    private Path pickTriggeredFileForLoad() {
        if (Files.exists(triggeredFile)) {
            return triggeredFile;
        }
        Path legacy = legacyTriggeredFile();
        return Files.exists(legacy) ? legacy : triggeredFile;
    }

    private Path legacyTriggeredFile() {
        if (legacyTriggeredFile == null) {
            legacyTriggeredFile = FMLPaths.GAMEDIR.get().resolve("background_music").resolve("item_music_triggered.properties");
        }
        return legacyTriggeredFile;
    }

    /**
     * Rewrites the whole history on each call. After the first save the current file exists, so
     * the legacy file is no longer read. On failure only a warning is logged, and the in-memory
     * set stays updated.
     */
    private void saveTriggeredItems() {
        Properties properties = new Properties();
        for (Map.Entry<UUID, Set<ResourceLocation>> entry : triggeredItems.entrySet()) {
            for (ResourceLocation itemId : entry.getValue()) {
                properties.setProperty(entry.getKey() + "|" + itemId, "true");
            }
        }
        try {
            Files.createDirectories(triggeredFile.getParent());
            try (var output = Files.newOutputStream(triggeredFile)) {
                properties.store(output, "Background Music Player item_music trigger history");
            }
        } catch (IOException e) {
            BackgroundMusicPlayer.LOGGER.warn("Failed to save item music trigger history: " + triggeredFile, e);
        }
    }
}
