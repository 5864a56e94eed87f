/*
 * Shows the name of the track that just started, either as a toast or as a text overlay drawn each
 * frame, as the client config chooses. show records the text and its start time in shared static
 * state and, in toast mode, adds a single toast or refreshes the one already found by its token.
 * renderOverlay reads that state, fades it out near the end of the configured duration and clears
 * it when the time runs out, while clear drops it at once. The toast keeps its own timer and text,
 * so the two paths share only the config values.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.music.MusicTrack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;

@OnlyIn(Dist.CLIENT)
public final class NowPlayingDisplay {
    /**
     * Every toast returns this same token, so the lookup in show finds the toast already on screen
     * and a new track updates it instead of queuing a second toast.
     */
    private static final Object TOAST_TOKEN = new Object();
    private static final String TITLE_TEXT = "正在播放背景音乐";
    private static final String TEXT_PREFIX = "正在播放背景音乐：";
    private static final int TOAST_TEXT_X = 30;
    private static final int TOAST_TEXT_WIDTH = 126;

    /**
     * Text drawn by the overlay, where null means nothing is drawn; it is set by show and cleared
     * by clear or when renderOverlay finds the display time over.
     */
    private static String currentText;
    private static long showStartedAtMillis;

    private NowPlayingDisplay() {
    }

    public static void show(MusicTrack track) {
        if (!BmpConfig.CLIENT.nowPlayingEnabled.get() || track == null) {
            return;
        }

        // The text and start time are stored even in toast mode, where renderOverlay returns early
        // and ignores them.
        String displayName = displayNameFor(track);
        currentText = TEXT_PREFIX + displayName;
        showStartedAtMillis = Util.m_137550_();

        if (BmpConfig.CLIENT.nowPlayingUseToast.get()) {
            Minecraft minecraft = Minecraft.m_91087_();
            NowPlayingToast existing = minecraft.m_91300_().m_94926_(NowPlayingToast.class, TOAST_TOKEN);
            if (existing == null) {
                minecraft.m_91300_().m_94922_(new NowPlayingToast(track.category, displayName));
            } else {
                // reset zeroes the toast's own timer, so the new name gets a full display period.
                existing.reset(track.category, displayName);
            }
        }
    }

    public static void clear() {
        currentText = null;
        showStartedAtMillis = 0L;
    }

    public static void renderOverlay(RenderGuiEvent.Post event) {
        // Runs only on the overlay path; in toast mode the toast draws itself.
        if (!BmpConfig.CLIENT.nowPlayingEnabled.get() || BmpConfig.CLIENT.nowPlayingUseToast.get()) {
            return;
        }
        if (currentText == null) {
            return;
        }

        long elapsed = Util.m_137550_() - showStartedAtMillis;
        // The configured duration is in ticks (50 ms each).
        long displayMillis = Math.max(1, BmpConfig.CLIENT.nowPlayingDuration.get()) * 50L;
        boolean alwaysVisible = BmpConfig.CLIENT.nowPlayingAlwaysVisible.get();
        if (!alwaysVisible && elapsed >= displayMillis) {
            currentText = null;
            return;
        }

        int alpha = 0xFF;
        if (!alwaysVisible) {
            // The fade covers the last second, or the last half of shorter durations. Example: a
            // duration of 100 ticks gives 5000 ms and a 1000 ms fade starting at 4000 ms, so at
            // 4500 ms alpha is 255 * 500 / 1000 = 127.
            long fadeDuration = Math.min(1000L, displayMillis / 2L);
            long fadeStart = displayMillis - fadeDuration;
            if (elapsed > fadeStart) {
                alpha = (int) (0xFF * Math.max(0L, displayMillis - elapsed) / Math.max(1L, fadeDuration));
            }
        }
        // The font draws a colour whose alpha is under 4 fully opaque, so the last moment is skipped.
        if (alpha < 4) return;

        Minecraft minecraft = Minecraft.m_91087_();
        Font font = minecraft.f_91062_;
        GuiGraphics graphics = event.getGuiGraphics();
        int x = BmpConfig.CLIENT.nowPlayingX.get();
        int y = BmpConfig.CLIENT.nowPlayingY.get();
        int width = font.m_92895_(currentText);
        int textColor = (alpha << 24) | 0x00FFFFFF;
        // The panel is black with half the text alpha, so it fades together with the text.
        int panelColor = (Math.max(0, alpha / 2) << 24);

        // The rectangle reaches 3 pixels past the text on the left, right and top, and down to y +
        // 11.
        graphics.m_280509_(x - 3, y - 3, x + width + 3, y + 11, panelColor);
        graphics.m_280056_(font, currentText, x, y, textColor, true);
    }

    private static String displayNameFor(MusicTrack track) {
        // Falls back to the track name when the display name is null or only whitespace.
        return track.displayName == null || track.displayName.isBlank() ? track.name : track.displayName;
    }

    /**
     * Null and ITEM share the same vanilla item icon, and the other categories use their matching
     * mod items; because a switch expression without a default must cover every enum constant,
     * each MusicCategory value gets an icon.
     */
    private static ItemStack iconFor(MusicCategory category) {
        if (category == null) {
            return new ItemStack(Items.f_42752_);
        }

        return switch (category) {
            case NORMAL_BATTLE -> new ItemStack(ModItems.NORMAL_BATTLE_MUSIC_ADDER.get());
            case SPECIAL_COMBAT -> new ItemStack(ModItems.SPECIAL_COMBAT_MUSIC_ADDER.get());
            case HOME -> new ItemStack(ModItems.HOME_MUSIC_ADDER.get());
            case BIOME -> new ItemStack(ModItems.BIOME_MUSIC_ADDER.get());
            case STRUCTURE -> new ItemStack(ModItems.STRUCTURE_MUSIC_ADDER.get());
            case ITEM -> new ItemStack(Items.f_42752_);
        };
    }

    /**
     * Returns the text unchanged when it fits, and "" for null. Otherwise it trims the text to the
     * width left after "..." and appends the dots; when maxWidth is no wider than "..." itself, it
     * only trims and adds no dots.
     */
    private static String fitText(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || font.m_92895_(text) <= maxWidth) {
            return text == null ? "" : text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.m_92895_(ellipsis);
        if (maxWidth <= ellipsisWidth) {
            return font.m_92834_(text, maxWidth);
        }
        return font.m_92834_(text, maxWidth - ellipsisWidth) + ellipsis;
    }

    /**
     * Holds the category, name and icon shown in the toast, with changedAt marking when the
     * current name started; reset swaps these in place, so one toast object serves a run of
     * tracks.
     */
    private static final class NowPlayingToast implements Toast {
        private MusicCategory category;
        private String trackName;
        private ItemStack icon;
        /**
         * Zero means the toast has not rendered since its last reset; the next render stores the
         * toast's visible time here as the start.
         */
        private long changedAt;

        private NowPlayingToast(MusicCategory category, String trackName) {
            this.category = category;
            this.trackName = trackName;
            this.icon = iconFor(category);
        }

        private void reset(MusicCategory category, String trackName) {
            this.category = category;
            this.trackName = trackName;
            this.icon = iconFor(category);
            this.changedAt = 0L;
        }

        @Override
        public Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible) {
            if (this.changedAt == 0L) {
                this.changedAt = timeSinceLastVisible;
            }

            Font font = toastComponent.m_94929_().f_91062_;
            graphics.m_280218_(f_94893_, 0, 0, 0, 32, this.m_7828_(), this.m_94899_());
            graphics.m_280203_(this.icon, 8, 8);
            graphics.m_280614_(font, Component.m_237113_(TITLE_TEXT), TOAST_TEXT_X, 7, 0xFF500050, false);
            graphics.m_280614_(font, Component.m_237113_(fitText(font, this.trackName, TOAST_TEXT_WIDTH)), TOAST_TEXT_X, 18, 0xFF000000, false);

            long displayMillis = Math.max(1, BmpConfig.CLIENT.nowPlayingDuration.get()) * 50L;
            // The toast stays on screen while the time since changedAt is under the configured
            // duration scaled by the factor the toast component returns; after that HIDE lets the
            // component remove it.
            return timeSinceLastVisible - this.changedAt < displayMillis * toastComponent.m_264542_()
                    ? Visibility.SHOW
                    : Visibility.HIDE;
        }

        @Override
        public Object m_7283_() {
            return TOAST_TOKEN;
        }
    }
}
