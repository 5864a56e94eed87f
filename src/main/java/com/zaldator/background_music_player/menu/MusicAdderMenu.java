/*
 * Backs a 27-slot disc input screen per MusicCategory whose contents are kept per player through
 * DiscInventoryStorage. The player-and-category constructor loads the saved discs into a
 * SimpleContainer with saving suppressed. From then on each container change, and closing the
 * menu, saves this category and sends the player the full store in a
 * ClientboundDiscInventoryPacket. The buffer constructor starts with an empty container and takes
 * its category from the buffer, falling back to a held or carried MusicAdderItem and finally
 * NORMAL_BATTLE. Menu slots 0-26 accept only music discs, 27-53 map player inventory indices 9-35,
 * and 54-62 the hotbar indices 0-8.
 */
package com.zaldator.background_music_player.menu;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.init.ModMenus;
import com.zaldator.background_music_player.item.MusicAdderItem;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.network.ClientboundDiscInventoryPacket;
import com.zaldator.background_music_player.util.DiscInventoryStorage;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerListener;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public class MusicAdderMenu extends AbstractContainerMenu {
    private static final int DISC_SLOTS = 27;
    private final SimpleContainer container;
    private final Player player;
    private final MusicCategory category;
    // 載入存檔期間暫停同步，避免監聽器觸發存檔
    private boolean suppressSave = false;
    /**
     * The listener is attached before loading, so loadInto is wrapped in suppressSave to keep the
     * fill from writing back or sending a packet; afterwards m_5856_ is called with the player,
     * paired with m_5785_ in m_6877_.
     */
    public MusicAdderMenu(int pContainerId, Inventory pPlayerInventory, Player player, MusicCategory category) {
        super(ModMenus.MUSIC_ADDER_MENU.get(), pContainerId);
        this.player = player;
        this.category = category;
        this.container = new SimpleContainer(DISC_SLOTS);
        this.container.m_19164_(new DiscChangeListener());
        suppressSave = true;
        DiscInventoryStorage.loadInto(player, category, container);
        suppressSave = false;
        this.container.m_5856_(player);
        this.addSlots(pPlayerInventory);
    }
    /**
     * Builds the menu from buffer data; nothing is loaded from DiscInventoryStorage here.
     */
    public MusicAdderMenu(int pContainerId, Inventory pPlayerInventory, FriendlyByteBuf buf) {
        super(ModMenus.MUSIC_ADDER_MENU.get(), pContainerId);
        this.player = pPlayerInventory.f_35978_;

        MusicCategory resolved = null;
        // A null buffer, or any exception while reading the enum, leaves the category null and
        // triggers the inventory fallback.
        if (buf != null) {
            try {
                resolved = buf.m_130066_(MusicCategory.class);
            } catch (Exception ex) {
                resolved = null;
            }
        }

        this.category = (resolved != null) ? resolved : resolveCategoryFromInventory(pPlayerInventory);

        this.container = new SimpleContainer(DISC_SLOTS);
        this.container.m_19164_(new DiscChangeListener());
        this.addSlots(pPlayerInventory);
    }

    /**
     * Checks the stacks from m_21205_ then m_21206_, then f_35974_ in order, returning the first
     * MusicAdderItem's category. Example: empty hands and a HOME adder in the inventory give HOME;
     * no adder anywhere gives NORMAL_BATTLE.
     */
    private static MusicCategory resolveCategoryFromInventory(Inventory inv) {
        Player p = inv.f_35978_;
        for (ItemStack stack : new ItemStack[]{p.m_21205_(), p.m_21206_()}) {
            if (stack.m_41720_() instanceof MusicAdderItem adder) {
                return adder.getMusicCategory();
            }
        }
        for (ItemStack stack : inv.f_35974_) {
            if (stack.m_41720_() instanceof MusicAdderItem adder) {
                return adder.getMusicCategory();
            }
        }
        return MusicCategory.NORMAL_BATTLE;
    }

    private void addSlots(Inventory pPlayerInventory) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Container index is col + row * 9 at x = 8 + 18 * col, y = 18 + 18 * row; e.g.
                // row 2, col 8 gives index 26 at (152, 54).
                this.m_38897_(new DiscSlot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }

        // 玩家背包
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices start at 9 because 0-8 belong to the hotbar row; e.g. row 0,
                // col 0 is inventory index 9 at (8, 84), which becomes menu slot 27.
                this.m_38897_(new Slot(pPlayerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // 玩家快捷欄
        for (int col = 0; col < 9; ++col) {
            // Hotbar inventory indices 0-8 become menu slots 54-62 at y = 142.
            this.m_38897_(new Slot(pPlayerInventory, col, 8 + col * 18, 142));
        }
    }
    public MusicCategory getCategory() {
        return this.category;
    }

    /**
     * Stops while loading, when the player or category is null, or when the player's level reports
     * m_5776_(). Otherwise it saves this category and then sends the whole store from saveAllToTag
     * to the player, not just this category.
     */
    private void syncDiscs() {
        if (suppressSave) return;
        if (player == null || player.m_9236_().m_5776_() || category == null) return;
        DiscInventoryStorage.saveFrom(player, category, container);
        // 將完整的存檔同步至客戶端
        BackgroundMusicPlayer.NETWORK.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                new ClientboundDiscInventoryPacket(DiscInventoryStorage.saveAllToTag(player)));
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        Slot slot = this.f_38839_.get(pIndex);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        // Disc slots 0-26 move their stack into slots 27 to the end, with true as the last
        // argument. Player slots move only music discs, into 0-26 with false. Any refused move
        // returns the empty stack.
        if (pIndex < DISC_SLOTS) {
            if (!this.m_38903_(stack, DISC_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!DiscInventoryStorage.isMusicDisc(stack)) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(stack, 0, DISC_SLOTS, false)) {
                return ItemStack.f_41583_;
            }
        }

        // An emptied source slot is set to the empty stack, otherwise m_6654_ is called; the
        // returned copy is the stack as it was before the move.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return this.container.m_6542_(pPlayer);
    }

    @Override
    public void m_6877_(Player pPlayer) {
        // Saves before the superclass close logic and before m_5785_ on the container, so the
        // stored state is the container's content at that moment.
        syncDiscs();
        super.m_6877_(pPlayer);
        this.container.m_5785_(pPlayer);
    }
    /**
     * Accepts only stacks that DiscInventoryStorage.isMusicDisc allows, and returns 1 from m_6641_
     * for every disc slot.
     */
    private static class DiscSlot extends Slot {
        public DiscSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }
        @Override
        public boolean m_5857_(ItemStack stack) {
            return DiscInventoryStorage.isMusicDisc(stack);
        }
        @Override
        public int m_6641_() {
            return 1;
        }
    }
    /**
     * Each ContainerListener callback runs syncDiscs, so every change writes storage and sends a
     * full-store packet unless suppressSave is set.
     */
    private class DiscChangeListener implements ContainerListener {
        @Override
        public void m_5757_(Container pContainer) {
            syncDiscs();
        }
    }
}
