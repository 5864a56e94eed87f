/*
 * Client-only screen with two views chosen by selectedCategory: a main view of category buttons
 * and playback toggles when it is null, and otherwise a paged list of that category's tracks.
 * Every state change updates the fields and then calls rebuildButtons, which adds a full set of
 * buttons for the current view with labels read from BgmPlayer at that moment. Each play action
 * sets BgmPlayer to MOD mode, calls commandOpen, starts playback and closes the screen.
 */
package com.zaldator.background_music_player.client.gui;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.client.ClientDiscInventory;
import com.zaldator.background_music_player.menu.MusicSelectorMenu;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicScanner;
import com.zaldator.background_music_player.music.MusicTrack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MusicSelectorScreen extends AbstractContainerScreen<MusicSelectorMenu> {
    /**
     * Six rows spaced 23 apart from y 34 end at 34 + 5 * 23 + 20 = 169, just above the loop button
     * at 176.
     */
    private static final int TRACKS_PER_PAGE = 6;

    /**
     * Array order sets placement: index i goes to column i % 2 and row i / 2, so the six
     * categories form three rows of two.
     */
    private static final MusicCategory[] CATEGORY_ORDER = {
            MusicCategory.NORMAL_BATTLE,
            MusicCategory.SPECIAL_COMBAT,
            MusicCategory.HOME,
            MusicCategory.BIOME,
            MusicCategory.STRUCTURE,
            MusicCategory.ITEM
    };

    /**
     * Null means the main view; any other value means that category's track list is shown.
     */
    private MusicCategory selectedCategory;
    /**
     * Sorted union of scanned and disc tracks for selectedCategory; empty on the main view.
     */
    private List<MusicTrack> visibleTracks = List.of();
    /**
     * Zero-based page index, clamped into 0..maxPage() before each track-list build.
     */
    private int page;

    public MusicSelectorScreen(MusicSelectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 300;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Rebuilding after super places the current view's buttons relative to f_97735_ and
        // f_97736_ as they now stand.
        rebuildButtons();
    }

    private void rebuildButtons() {
        this.m_169413_();

        if (selectedCategory == null) {
            addMainButtons();
        } else {
            addTrackButtons();
        }
    }

    private void addMainButtons() {
        int width = 125;
        for (int i = 0; i < CATEGORY_ORDER.length; i++) {
            MusicCategory category = CATEGORY_ORDER[i];
            // For i = 3 this gives column 1, row 1, so the button sits 155 across and 64 down from
            // the panel corner.
            int col = i % 2;
            int row = i / 2;
            m_142416_(Button.m_253074_(categoryName(category), button -> openCategory(category))
                    .m_252987_(f_97735_ + 20 + col * 135, f_97736_ + 38 + row * 26, width, 20)
                    .m_253136_());
        }

        // Toggle labels are computed only when buttons are built, which is why each toggle handler
        // rebuilds afterwards.
        m_142416_(Button.m_253074_(bgmModeButtonText(), button -> cycleBgmMode())
                .m_252987_(f_97735_ + 20, f_97736_ + 130, 125, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.background_music_player.music_selector.random_all"), button -> playRandomAll())
                .m_252987_(f_97735_ + 155, f_97736_ + 130, 125, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(loopButtonText(), button -> toggleSingleTrackLoop())
                .m_252987_(f_97735_ + 20, f_97736_ + 156, 125, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(notifyButtonText(), button -> toggleNotifyAutoSwitch())
                .m_252987_(f_97735_ + 155, f_97736_ + 156, 125, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(f_97735_ + 105, f_97736_ + 204, 90, 20)
                .m_253136_());
    }

    private void addTrackButtons() {
        int maxPage = maxPage();
        // A page past the new maximum is pulled back; for example, page 3 with 10 tracks (maxPage
        // 1) becomes 1.
        page = Math.max(0, Math.min(page, maxPage));
        int start = page * TRACKS_PER_PAGE;
        // With 10 tracks on page 1, start is 6 and end is min(12, 10) = 10, giving four buttons.
        int end = Math.min(start + TRACKS_PER_PAGE, visibleTracks.size());

        for (int i = start; i < end; i++) {
            MusicTrack track = visibleTracks.get(i);
            int row = i - start;
            m_142416_(Button.m_253074_(Component.m_237113_(track.name), button -> playTrack(track))
                    .m_252987_(f_97735_ + 20, f_97736_ + 34 + row * 23, 260, 20)
                    .m_253136_());
        }

        m_142416_(Button.m_253074_(Component.m_237115_("gui.background_music_player.music_selector.back"), button -> openMain())
                .m_252987_(f_97735_ + 20, f_97736_ + 204, 80, 20)
                .m_253136_());

        Button previous = Button.m_253074_(Component.m_237113_("<"), button -> changePage(-1))
                .m_252987_(f_97735_ + 110, f_97736_ + 204, 30, 20)
                .m_253136_();
        // The '<' button's f_93623_ flag is true only when an earlier page exists.
        previous.f_93623_ = page > 0;
        m_142416_(previous);

        Button next = Button.m_253074_(Component.m_237113_(">"), button -> changePage(1))
                .m_252987_(f_97735_ + 160, f_97736_ + 204, 30, 20)
                .m_253136_();
        // True only while a later page exists, so with a single page both arrow flags are false.
        next.f_93623_ = page < maxPage;
        m_142416_(next);

        m_142416_(Button.m_253074_(loopButtonText(), button -> toggleSingleTrackLoop())
                .m_252987_(f_97735_ + 20, f_97736_ + 176, 260, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.background_music_player.music_selector.random_category"), button -> playRandomCategory())
                .m_252987_(f_97735_ + 200, f_97736_ + 204, 80, 20)
                .m_253136_());
    }

    /**
     * The LinkedHashSet drops tracks that both sources return as equal, keeping scanner entries
     * first. The case-insensitive name sort then sets the final order.
     */
    private void openCategory(MusicCategory category) {
        this.selectedCategory = category;
        this.page = 0;
        LinkedHashSet<MusicTrack> tracks = new LinkedHashSet<>();
        tracks.addAll(MusicScanner.getTracks(category));
        tracks.addAll(ClientDiscInventory.getTracks(category));
        this.visibleTracks = new ArrayList<>(tracks);
        this.visibleTracks.sort(Comparator.comparing(track -> track.name, String.CASE_INSENSITIVE_ORDER));
        rebuildButtons();
    }

    private void openMain() {
        this.selectedCategory = null;
        this.visibleTracks = List.of();
        this.page = 0;
        rebuildButtons();
    }

    private void changePage(int amount) {
        // Clamping keeps page within 0..maxPage() even when the list is empty.
        page = Math.max(0, Math.min(maxPage(), page + amount));
        rebuildButtons();
    }

    private int maxPage() {
        // Integer division gives the last page index: 12 tracks give 11 / 6 = 1 and 13 give 2. An
        // empty list gives -1 / 6 = 0.
        return Math.max(0, (visibleTracks.size() - 1) / TRACKS_PER_PAGE);
    }

    private void playTrack(MusicTrack track) {
        // Both trailing booleans are false here; playRandomAll instead passes true as the third.
        BgmPlayer.instance().setBgmMode(BgmPlayer.BgmPlayMode.MOD);
        BgmPlayer.instance().commandOpen();
        BgmPlayer.instance().commandPlay(track.category, track.name, false, false);
        m_7379_();
    }

    private void playRandomCategory() {
        BgmPlayer.instance().setBgmMode(BgmPlayer.BgmPlayMode.MOD);
        BgmPlayer.instance().commandOpen();
        // Passes null as the track name, which is the only difference from the playTrack call
        // besides the category source.
        BgmPlayer.instance().commandPlay(selectedCategory, null, false, false);
        m_7379_();
    }

    private void playRandomAll() {
        BgmPlayer.instance().setBgmMode(BgmPlayer.BgmPlayMode.MOD);
        BgmPlayer.instance().commandOpen();
        // Uses BIOME with no name and the third flag true, unlike playRandomCategory, which passes
        // false.
        BgmPlayer.instance().commandPlay(MusicCategory.BIOME, null, true, false);
        m_7379_();
    }

    private void cycleBgmMode() {
        BgmPlayer.instance().cycleBgmMode();
        rebuildButtons();
    }

    private Component bgmModeButtonText() {
        // The key suffix is the mode's enum name in lower case, so MOD gives ...bgm_mode.mod.
        // Every mode therefore needs a matching translation key.
        String mode = BgmPlayer.instance().getBgmMode().name().toLowerCase(Locale.ROOT);
        return Component.m_237115_("gui.background_music_player.music_selector.bgm_mode." + mode);
    }

    private void toggleSingleTrackLoop() {
        BgmPlayer.instance().toggleSingleTrackLoop();
        rebuildButtons();
    }

    private Component loopButtonText() {
        String state = BgmPlayer.instance().isSingleTrackLoopEnabled() ? "on" : "off";
        return Component.m_237115_("gui.background_music_player.music_selector.single_loop." + state);
    }

    private void toggleNotifyAutoSwitch() {
        BgmPlayer.instance().toggleNotifyAutoSwitch();
        rebuildButtons();
    }

    private Component notifyButtonText() {
        String state = BgmPlayer.instance().isNotifyAutoSwitchEnabled() ? "on" : "off";
        return Component.m_237115_("gui.background_music_player.music_selector.notify_auto." + state);
    }

    private Component categoryName(MusicCategory category) {
        // folderName is the key suffix, so the same text serves as the button label and as the
        // track-view title.
        return Component.m_237115_("gui.background_music_player.music_selector.category." + category.folderName);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Three fills: a translucent dark panel, then one-pixel lines along its top and bottom
        // edges in different greys.
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xE0101010);
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + 1, 0xFF808080);
        g.m_280509_(f_97735_, f_97736_ + f_97727_ - 1, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF303030);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // f_96539_ is shown on the main view, and the category name when a category is open.
        Component title = selectedCategory == null ? this.f_96539_ : categoryName(selectedCategory);
        g.m_280653_(f_96547_, title, f_97726_ / 2, 12, 0xFFFFFF);
        if (selectedCategory == null) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.background_music_player.music_selector.bgm_mode.hint"), f_97726_ / 2, 196, 0xA0A0A0);
        }

        if (selectedCategory != null) {
            if (visibleTracks.isEmpty()) {
                g.m_280653_(f_96547_, Component.m_237115_("gui.background_music_player.music_selector.empty"), f_97726_ / 2, 90, 0xA0A0A0);
            }
            // Shown one-based, so page 0 of maxPage 1 reads as 1 of 2, and an empty category still
            // reads 1 of 1.
            g.m_280653_(f_96547_, Component.m_237110_("gui.background_music_player.music_selector.page", page + 1, maxPage() + 1), f_97726_ / 2, 210, 0xA0A0A0);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }
}
