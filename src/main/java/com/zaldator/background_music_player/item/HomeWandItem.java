/*
 * Turns two clicks on blocks into a saved home area, and a sneaking click into a lookup or removal
 * request. The first normal click stores the clicked block and the level's dimension id in the
 * stack's tag under Pos1X, Pos1Y, Pos1Z and Dimension. The second click reads them back, builds a
 * HomeDataManager.HomeArea from both points, and clears the keys so the next click starts over.
 * Sneaking clicks return before the tag is touched; they search the player's cached homes from
 * HomeDataManager.getClientHomeAreas and send a ServerboundHomePacket to request removal. The
 * stack tag is the only state kept between the two clicks.
 */
package com.zaldator.background_music_player.item;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.handler.ServerHomeMusicHandler;
import com.zaldator.background_music_player.network.ServerboundHomePacket;
import com.zaldator.background_music_player.util.HomeDataManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * 家園權杖 (Home Wand)
 * 
 * 雙重模式設計：
 * 1. 創世模式 (預設): 右鍵兩點建立家園區域
 * 2. 顯示/管理模式 (Shift+右鍵): 顯示家園數量，右鍵刪除點擊位置所在的家園
 *
 * 創世模式操作流程:
 * 1. 第一下右鍵 → 記錄第一個座標點 (Pos A)
 * 2. 第二下右鍵 → 以點擊位置作為第二個座標點 (Pos B)
 * 3. 伺服器建立家園區域並同步給玩家
 */
public class HomeWandItem extends Item {

    public HomeWandItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext pContext) {
        Player player = pContext.m_43723_();
        Level level = pContext.m_43725_();
        BlockPos pos = pContext.m_8083_();
        ItemStack stack = pContext.m_43722_();

        // Returns PASS when the context carries no player, since both modes need one for messages,
        // the owner id and the cached home list.
        if (player == null) return InteractionResult.PASS;

        // --- [模式 2] 顯示與管理模式 (Shift + 右鍵) ---
        if (player.m_6144_()) {
            // Only the f_46443_ side runs the lookup, matching the Dist.CLIENT restriction on
            // handleVisualizationMode; the other side returns SUCCESS without doing anything.
            if (level.f_46443_) {
                handleVisualizationMode(player, pos);
            }
            return InteractionResult.SUCCESS;
        }

        // --- [模式 1] 創世模式 (預設) ---
        CompoundTag tag = stack.m_41784_();

        // 第一下右鍵: 記錄 Pos 1
        if (!tag.m_128441_("Pos1X")) {
            // Pos1X alone marks a pending first point; Y, Z and Dimension are always written
            // together with it, so the second click reads them back without checking each key.
            tag.m_128405_("Pos1X", pos.m_123341_());
            tag.m_128405_("Pos1Y", pos.m_123342_());
            tag.m_128405_("Pos1Z", pos.m_123343_());
            // Stored as the string form of the dimension's resource location so the second click
            // can compare it with equals.
            tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());

            // The tag is written on both sides, but only the f_46443_ side posts the pos1 message.
            if (level.f_46443_) {
                player.m_5661_(Component.m_237110_("message.background_music_player.home_wand.pos1",
                        pos.m_123341_(),
                        pos.m_123342_(),
                        pos.m_123343_()
                ).m_130940_(ChatFormatting.GREEN), true);
            }
        } 
        // 第二下右鍵: 建立 HomeArea
        else {
            int x1 = tag.m_128451_("Pos1X");
            int y1 = tag.m_128451_("Pos1Y");
            int z1 = tag.m_128451_("Pos1Z");
            String dim = tag.m_128461_("Dimension");

            // A dimension mismatch cancels the whole selection: all four keys are removed and FAIL
            // is returned, so the next click records a fresh first point. Example: first point in
            // minecraft:overworld, second in minecraft:the_nether, and no area is created.
            if (!dim.equals(level.m_46472_().m_135782_().toString())) {
                if (level.f_46443_) {
                    player.m_5661_(Component.m_237115_("message.background_music_player.home_wand.different_dimension")
                            .m_130940_(ChatFormatting.RED), true);
                }
                stack.m_41749_("Pos1X"); stack.m_41749_("Pos1Y"); stack.m_41749_("Pos1Z"); stack.m_41749_("Dimension");
                return InteractionResult.FAIL;
            }

            // The points go to HomeArea exactly as clicked and in click order; no corner sorting
            // happens here, e.g. (10,64,10) then (0,70,20) stay in that order.
            BlockPos pos1 = new BlockPos(x1, y1, z1);
            BlockPos pos2 = pos;

            if (!level.f_46443_) {
                ServerPlayer serverPlayer = (ServerPlayer) player;
                // The name is Home_ followed by the millisecond clock value; it is the key that
                // handleVisualizationMode later sends back in the remove packet.
                HomeDataManager.HomeArea area = new HomeDataManager.HomeArea(
                        pos1, pos2, "Home_" + System.currentTimeMillis(), player.m_20148_(), level.m_46472_().m_135782_());
                // addServerHomeArea runs before syncTo, so the sync happens after the new area has
                // been added.
                HomeDataManager.addServerHomeArea(serverPlayer, area);
                ServerHomeMusicHandler.syncTo(serverPlayer);
                player.m_5661_(Component.m_237115_("message.background_music_player.home_wand.created")
                        .m_130940_(ChatFormatting.GREEN), false);
            }

            // Clears the four keys on both sides whether or not an area was created, putting the
            // wand back into first-point mode.
            stack.m_41749_("Pos1X"); stack.m_41749_("Pos1Y"); stack.m_41749_("Pos1Z"); stack.m_41749_("Dimension");
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Finds the first cached home of this player that contains pos and lies in the player's
     * current dimension. If one is found, it asks the server to remove it by name; otherwise it
     * reports how many cached homes the player has, across all dimensions. Only the first match is
     * sent, so overlapping areas need one sneak-click each. The removed message is shown right
     * after sending, since the removal itself is handled by the server.
     */
    @OnlyIn(Dist.CLIENT)
    private void handleVisualizationMode(Player player, BlockPos pos) {
        // 使用客戶端快取的家園資料來判斷顯示或刪除
        List<HomeDataManager.HomeArea> homes = HomeDataManager.getClientHomeAreas(player.m_20148_());
        HomeDataManager.HomeArea toRemove = null;

        for (HomeDataManager.HomeArea home : homes) {
            // The dimension is compared here as a resource location with equals, not as the string
            // form kept in the tag.
            if (home.contains(pos) && player.m_9236_().m_46472_().m_135782_().equals(home.dimension)) {
                toRemove = home;
                break;
            }
        }

        if (toRemove != null) {
            // 刪除命令發送至伺服器
            BackgroundMusicPlayer.NETWORK.sendToServer(new ServerboundHomePacket("remove", toRemove.name));
            player.m_5661_(Component.m_237115_("message.background_music_player.home_wand.removed")
                    .m_130940_(ChatFormatting.YELLOW), true);
        } else {
            // 僅在客戶端顯示家園數量
            player.m_5661_(Component.m_237110_("message.background_music_player.home_wand.showing_homes", homes.size())
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Adds three fixed gray translated lines; the stack, level and flag are not consulted.
     */
    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.home_wand.1").m_130940_(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.home_wand.2").m_130940_(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.m_237115_("tooltip.background_music_player.home_wand.3").m_130940_(ChatFormatting.GRAY));
    }

}
