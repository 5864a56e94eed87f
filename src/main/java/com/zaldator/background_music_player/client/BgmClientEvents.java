/*
 * Forwards client-side game events to the BgmPlayer singleton and to two helper classes. At the
 * end of every tick it reads the biome id at the player's block position and the first structure
 * start there that passes the validity and position test, and sends both to BgmPlayer, using empty
 * strings when absent. Damage, attack, spawn and death events on a client level become combat and
 * entity notifications. Sound plays go to EnemyMusicTracker and HUD drawing goes to
 * NowPlayingDisplay. After entities are drawn, it outlines the player's cached home areas in green
 * while a home wand is held.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.init.ModItems;
import com.zaldator.background_music_player.util.HomeDataManager;
import com.zaldator.background_music_player.util.SummonHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 音乐播放相关的客户端事件处理
 */
@OnlyIn(Dist.CLIENT)
public class BgmClientEvents {

    /**
     * Static, so that repeated register() calls add no second instance and no event is handled
     * twice.
     */
    private static boolean registered = false;

    public static void register() {
        if (registered) return;
        registered = true;

        MinecraftForge.EVENT_BUS.register(new BgmClientEvents());

        BackgroundMusicPlayer.LOGGER.info("BGM Client Events registered.");
    }

    // ─────────────────────────────────────────────────────
    // 客户端 Tick - 交给 BgmPlayer 驱动
    // ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than once per
        // phase.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Both client references used below must be set; outside a world they are null and the
        // tick is skipped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        BgmPlayer player = BgmPlayer.instance();

        // 当前生物群系
        String currentBiomeId = mc.f_91073_.m_204166_(mc.f_91074_.m_20183_())
                .m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("");
        // Called every tick whether or not the id changed, so skipping repeated ids is left to
        // onBiomeChange.
        player.onBiomeChange(currentBiomeId);
        
        // 检测当前结构（简化：使用第一个有效结构）
        String currentStructureId = "";
        // Only the structure starts recorded for the chunk at the player's position are searched.
        Map<Structure, StructureStart> structures = mc.f_91073_.m_46865_(mc.f_91074_.m_20183_()).m_6633_();
        if (!structures.isEmpty()) {
            // If several starts pass, the first in the map's iteration order wins; its id is
            // looked up in the structure registry through the level's registry access.
            currentStructureId = structures.entrySet().stream()
                .filter(e -> e.getValue().m_73603_() && e.getValue().m_73601_().m_71051_(mc.f_91074_.m_20183_()))
                .findFirst()
                .map(e -> mc.f_91073_.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7981_(e.getKey())
                    .toString())
                .orElse("");
        }
        // An empty string stands for both an empty map and no matching start.
        player.onStructureChange(currentStructureId);
    }

    // ─────────────────────────────────────────────────────
    // 战斗事件 - 记录战斗统计，供音乐播放决策参考
    // ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        // 客户端事件，伤害已经发生
        if (event.getEntity().m_9236_().m_5776_()) {
            // Only copies of the event on the client level are handled; the source's entity is the
            // attacker candidate and may be null or non-living.
            handleDamageEvent(event.getSource().m_7639_(), event.getEntity());
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // 客户端攻击事件
        if (event.getEntity().m_9236_().m_5776_() && event.getAmount() > 0) {
            // Attacks with a zero or negative amount are dropped here, whereas onLivingDamage
            // forwards every amount.
            handleDamageEvent(event.getSource().m_7639_(), event.getEntity());
        }
    }

    /**
     * 通用的伤害事件处理逻辑，
     * 统一处理玩家攻击和被攻击的情况
     */
    private void handleDamageEvent(Entity source, LivingEntity victim) {
        // Resolution order is a player attacker, then a player victim, then the attacker's
        // summoner, then the victim's summoner. For example, a player-owned summon hit by a zombie
        // gives involvedPlayer = owner and isPlayerAttacker = false.
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player nothing is recorded.
        if (mc.f_91074_ == null) return;
        
        LivingEntity attacker = null;
        // A null or non-living source leaves attacker null, which blocks recording in every branch
        // except a summon attacker.
        if (source instanceof LivingEntity livingEntity) {
            attacker = livingEntity;
        }
        
        // 识别涉及玩家的战斗
        Player involvedPlayer = null;
        boolean isPlayerAttacker = false;
        
        // When both sides are players, this branch wins and isPlayerAttacker is true.
        if (attacker instanceof Player) {
            // 玩家攻击其他实体
            involvedPlayer = (Player) attacker;
            isPlayerAttacker = true;
        } else if (victim instanceof Player) {
            // 玩家被攻击
            involvedPlayer = (Player) victim;
            isPlayerAttacker = false;
        } else {
            // 两者都不是玩家，检查是否为玩家召唤物（仮身/傀儡等）
            Player owner = null;
            
            // 使用SummonHelper解析召唤者
            if (attacker != null) {
                owner = SummonHelper.getAnySummonOwner(attacker);
            }
            if (owner != null) {
                involvedPlayer = owner;
                // A summon that attacks counts as its owner attacking; the return skips the
                // general check below.
                BgmPlayer.instance().onCombatDamage(attacker, victim, involvedPlayer, true);
                return;
            }
            
            owner = SummonHelper.getAnySummonOwner(victim);
            if (owner != null) {
                involvedPlayer = owner;
                // A summon that is hit by no living attacker is not recorded.
                if (attacker != null) {
                    BgmPlayer.instance().onCombatDamage(attacker, victim, involvedPlayer, false);
                }
                return;
            }
        }
        
        // 如果涉及玩家，记录战斗事件
        if (involvedPlayer != null && attacker != null) {
            // Reached only in the two direct player cases; when neither side is a player or a
            // resolved summon, involvedPlayer stays null and nothing is sent.
            BgmPlayer.instance().onCombatDamage(attacker, victim, involvedPlayer, isPlayerAttacker);
        }
    }

    // ─────────────────────────────────────────────────────
    // 实体生成/死亡事件
    // ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only joins to a client level are forwarded.
        if (event.getLevel().m_5776_()) {
            BgmPlayer.instance().onEntitySpawn(event.getEntity());
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            // Only deaths on a client level are forwarded.
            BgmPlayer.instance().onEntityDeath(event.getEntity());
        }
    }

    @SubscribeEvent
    public void onPlaySound(PlaySoundEvent event) {
        // EnemyMusicTracker may replace the event's sound with null, which cancels the play.
        EnemyMusicTracker.onPlaySound(event);
    }

    // ─────────────────────────────────────────────────────
    // GUI 渲染
    // ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        NowPlayingDisplay.renderOverlay(event);
    }

    // ─────────────────────────────────────────────────────
    // 3D 区域渲染（仅持握家之法杖时）
    // ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        // Boxes are drawn only at the after-entities stage; every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Outlines are drawn only while either hand holds the home wand.
        if (!isHoldingHomeWand(mc.f_91074_)) return;

        // 从客户端缓存读取
        List<HomeDataManager.HomeArea> areas = HomeDataManager.getClientHomeAreas(mc.f_91074_.m_20148_());
        if (areas.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        PoseStack ps = event.getPoseStack();

        // Pushes the pose and shifts it by minus the camera position so boxes can use world
        // coordinates; the matching pop at the end restores it.
        ps.m_85836_();
        ps.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        // One line consumer is shared by all boxes and flushed once after the loop.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());

        for (HomeDataManager.HomeArea area : areas) {
            // Areas whose dimension id differs from the current level's are skipped.
            if (!mc.f_91073_.m_46472_().m_135782_().equals(area.dimension)) continue;

            // Corners are ordered with min and max, and the upper side gets +1 so whole blocks are
            // covered. For example, pos1 = (5,64,2) and pos2 = (3,60,4) give a box from (3,60,2)
            // to (6,65,5).
            double x1 = Math.min(area.pos1.m_123341_(), area.pos2.m_123341_());
            double y1 = Math.min(area.pos1.m_123342_(), area.pos2.m_123342_());
            double z1 = Math.min(area.pos1.m_123343_(), area.pos2.m_123343_());
            double x2 = Math.max(area.pos1.m_123341_(), area.pos2.m_123341_()) + 1;
            double y2 = Math.max(area.pos1.m_123342_(), area.pos2.m_123342_()) + 1;
            double z2 = Math.max(area.pos1.m_123343_(), area.pos2.m_123343_()) + 1;

            // The last four arguments are red 0, green 1, blue 0 and alpha 0.8.
            LevelRenderer.m_109608_(ps, vc, x1, y1, z1, x2, y2, z2, 0.0f, 1.0f, 0.0f, 0.8f);
        }

        // The line batch is flushed before the pose is popped.
        buf.m_109912_(RenderType.m_110504_());
        ps.m_85849_();
    }

    private static boolean isHoldingHomeWand(Player player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        return main.m_150930_(ModItems.HOME_WAND.get()) || off.m_150930_(ModItems.HOME_WAND.get());
    }

}
