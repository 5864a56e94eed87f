/*
 * Client-only container screen for MusicAdderMenu. It draws a single texture panel and, on top of
 * the menu's usual labels, a line giving how many discs ClientDiscInventory holds for the menu's
 * category, shown against a fixed 27.
 */
package com.zaldator.background_music_player.client.gui;

import com.zaldator.background_music_player.client.ClientDiscInventory;
import com.zaldator.background_music_player.menu.MusicAdderMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MusicAdderScreen extends AbstractContainerScreen<MusicAdderMenu> {
    private static final ResourceLocation GUI_TEXTURE =
            new ResourceLocation("background_music_player", "textures/gui/container/shulker_box.png");

    public MusicAdderScreen(MusicAdderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // f_97731_ becomes 166 - 94 = 72, so the disc-count line drawn 12 above it lands at y 60.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Halves the leftover space on each axis so the 176 by 166 panel is centred; for example,
        // a f_96543_ of 400 gives a left edge of (400 - 176) / 2 = 112.
        int left = (this.f_96543_ - this.f_97726_) / 2;
        int top = (this.f_96544_ - this.f_97727_) / 2;
        g.m_280218_(GUI_TEXTURE, left, top, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        super.m_280003_(g, mouseX, mouseY);

        // The category is read from the menu on every label pass, so the count tracks
        // ClientDiscInventory as it changes.
        int count = ClientDiscInventory.count(f_97732_.getCategory());

        Component text = Component.m_237110_("gui.background_music_player.music_adder.disc_count", count, 27);
        g.m_280614_(f_96547_, text, 8, this.f_97731_ - 12, 0x404040, false);
    }
}
