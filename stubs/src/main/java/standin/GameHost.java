// Stand-in host: plays the game around the mod, as single-player does (an integrated server and its
// client in one JVM). It boots the mod, creates the world and the player on both sides, logs the
// player in and ticks: packets, server player ticks, client ticks, sounds and one rendered frame.
// Its main is the start described in the README.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public final class GameHost {
    private static GameHost instance;
    public final Minecraft minecraft = new Minecraft();
    private final Map<ResourceKey<Level>, ServerLevel> serverLevels = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private List<Runnable> clientbound = new ArrayList<>();
    private List<Runnable> serverbound = new ArrayList<>();
    public ServerPlayer serverPlayer;
    public LocalPlayer player;
    /** Single-player with cheats on: operator level 4. */
    public int permissionLevel = 4;
    private GuiGraphics lastFrame = new GuiGraphics();
    private List<LevelRenderer.LineBox> lastLineBoxes = List.of();
    /** All dimensions share one game time, as the game's levels read the overworld's clock. */
    private long gameTime;

    private GameHost() {
        instance = this;
    }

    public static GameHost get() {
        if (instance == null) throw new IllegalStateException("The stand-in host has not booted");
        return instance;
    }

    /** Loads the mod in gameDir, starts the server and logs the player in. Peer mod ids count as loaded. */
    public static GameHost boot(Path gameDir, String... peerMods) {
        registerVanillaContent();
        GameHost host = new GameHost();
        ModLoader.loadMods(gameDir, peerMods);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(host.commands));
        ServerLevel overworld = host.serverLevel(Level.f_46428_);
        // The offline-mode id single-player gives a name, so files keyed by player stay valid across starts.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        host.serverPlayer = new ServerPlayer(overworld, new GameProfile(id, "Dev"));
        host.serverPlayer.setPos(0.5, 64, 0.5);
        overworld.addFreshEntity(host.serverPlayer);
        host.login();
        return host;
    }

    /** Vanilla content the host's world holds beside the mod: a few items, discs, sounds and mobs. */
    private static void registerVanillaContent() {
        Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("diamond"), new Item(new Item.Properties()));
        disc("cat", 185);
        disc("13", 178);
        for (String mob : List.of("zombie", "pig", "wolf", "bee", "wither", "ender_dragon")) entityType("minecraft:" + mob);
    }

    private static void disc(String name, int seconds) {
        SoundEvent sound = sound("minecraft:music_disc." + name);
        Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("music_disc_" + name),
                new RecordItem(1, sound, new Item.Properties(), seconds));
    }

    /** The sound event with this id, registered on first use. */
    public static SoundEvent sound(String id) {
        ResourceLocation location = new ResourceLocation(id);
        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(location);
        return sound != null ? sound : Registry.register(BuiltInRegistries.f_256894_, location,
                SoundEvent.createVariableRangeEvent(location));
    }

    /** The entity type with this id, registered on first use. */
    public static EntityType<?> entityType(String id) {
        ResourceLocation location = new ResourceLocation(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.m_7745_(location);
        return type != null ? type : Registry.register(BuiltInRegistries.ENTITY_TYPE, location, new EntityType<>());
    }

    public static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    public ServerLevel serverLevel(ResourceKey<Level> dimension) {
        ServerLevel level = serverLevels.computeIfAbsent(dimension, ServerLevel::new);
        level.setGameTime(gameTime);
        return level;
    }

    public List<ServerPlayer> players() {
        return serverPlayer == null ? List.of() : List.of(serverPlayer);
    }

    /** Joins the server player's level with a fresh client level and local player, as logging in does. */
    public void login() {
        ServerLevel level = (ServerLevel) serverPlayer.m_9236_();
        ClientLevel clientLevel = new ClientLevel(level.m_46472_());
        copyWorld(level, clientLevel);
        player = new LocalPlayer(clientLevel, serverPlayer.m_36316_());
        player.setId(serverPlayer.m_19879_());
        player.setPos(serverPlayer.position().f_82479_, serverPlayer.position().f_82480_, serverPlayer.position().f_82481_);
        syncInventory();
        clientLevel.addFreshEntity(player);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(serverPlayer, level));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, clientLevel));
    }

    /** Leaves the world (the client has no level for a tick) and joins it again. */
    public void relogin() {
        minecraft.setScreen(null);
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
        tick();
        login();
    }

    private static void copyWorld(Level from, Level to) {
        to.setGameTime(from.m_46467_());
        to.setDefaultSpawnPos(from.m_220360_());
        from.getStructureStarts().forEach(to::addStructureStart);
    }

    // ----- ticking -----

    public void toClient(Runnable delivery) {
        clientbound.add(delivery);
    }

    public void toServer(Runnable delivery) {
        serverbound.add(delivery);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** One game tick: what was sent before it arrives, then the server, the client, the sounds and a frame. */
    public void tick() {
        Util.advanceMillis(50);
        List<Runnable> toServer = serverbound;
        serverbound = new ArrayList<>();
        toServer.forEach(Runnable::run);
        List<Runnable> toClient = clientbound;
        clientbound = new ArrayList<>();
        toClient.forEach(Runnable::run);
        boolean paused = minecraft.isPaused();
        if (!paused) {
            gameTime++;
            for (ServerLevel level : serverLevels.values()) {
                level.setGameTime(gameTime);
                level.tickEntities();
            }
            for (ServerPlayer p : players()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ClientLevel level = minecraft.f_91073_;
        if (level != null && !paused) {
            level.setGameTime(serverLevel(level.m_46472_()).m_46467_());
            level.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.m_91106_().tick(paused);
        render();
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Vec3 eye = minecraft.f_91074_.position();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    new PoseStack(), new Camera(new Vec3(eye.f_82479_, eye.f_82480_ + 1.62, eye.f_82481_))));
            List<LevelRenderer.LineBox> drawn = minecraft.m_91269_().m_110104_().drawn();
            lastLineBoxes = List.copyOf(drawn);
            drawn.clear();
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        minecraft.m_91300_().render(graphics);
        lastFrame = graphics;
    }

    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public List<LevelRenderer.LineBox> lastLineBoxes() {
        return lastLineBoxes;
    }

    public Map<SoundInstance, Float> playing() {
        return minecraft.m_91106_().playing();
    }

    // ----- what the player does -----

    /** Runs a chat command as the player; feedback reaches the client at the next tick. */
    public int runCommand(String command) {
        CommandSourceStack source = new CommandSourceStack(serverPlayer, permissionLevel, this::players);
        try {
            return commands.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    /** Puts a stack in the selected hotbar slot on both sides. */
    public void hold(ItemStack stack) {
        serverPlayer.m_150109_().f_35974_.set(serverPlayer.m_150109_().selected, stack);
        syncInventory();
    }

    /** Gives a stack on the server; the client's inventory follows at the next tick. */
    public void give(ItemStack stack) {
        serverPlayer.m_150109_().add(stack);
        toClient(this::syncInventory);
    }

    /** Copies the server inventory to the client, as the game's slot updates do. */
    public void syncInventory() {
        for (int i = 0; i < serverPlayer.m_150109_().getContainerSize(); i++) {
            player.m_150109_().m_6836_(i, serverPlayer.m_150109_().m_8020_(i).m_41777_());
        }
        player.m_150109_().selected = serverPlayer.m_150109_().selected;
    }

    /** Right-click in the air with the main hand: client side first, then the server. */
    public InteractionResult useItem() {
        ItemStack clientStack = player.m_21205_();
        if (!clientStack.m_41619_()) clientStack.m_41720_().m_7203_(minecraft.f_91073_, player, InteractionHand.MAIN_HAND);
        ItemStack serverStack = serverPlayer.m_21205_();
        if (serverStack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = serverStack.m_41720_().m_7203_(serverPlayer.m_9236_(), serverPlayer, InteractionHand.MAIN_HAND);
        serverPlayer.m_150109_().f_35974_.set(serverPlayer.m_150109_().selected, result.getObject());
        return result.getResult();
    }

    /** Right-click on a block with the main hand: client side first, then the server. */
    public InteractionResult useItemOn(BlockPos pos) {
        ItemStack clientStack = player.m_21205_();
        if (!clientStack.m_41619_()) {
            clientStack.m_41720_().m_6225_(new UseOnContext(minecraft.f_91073_, player, InteractionHand.MAIN_HAND, pos));
        }
        ItemStack serverStack = serverPlayer.m_21205_();
        if (serverStack.m_41619_()) return InteractionResult.PASS;
        return serverStack.m_41720_().m_6225_(new UseOnContext(serverPlayer.m_9236_(), serverPlayer, InteractionHand.MAIN_HAND, pos));
    }

    public void setSneaking(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        serverPlayer.setShiftKeyDown(sneaking);
    }

    /** Shift-click on a slot of the open menu: the server moves the stack, then the client's inventory follows. */
    public ItemStack quickMove(int slot) {
        ItemStack moved = serverPlayer.containerMenu.m_7648_(serverPlayer, slot);
        syncInventory();
        return moved;
    }

    /** Presses the button of the open screen with this label. */
    public void press(String label) {
        for (Button button : minecraft.f_91080_.children()) {
            if (button.getMessage().getString().equals(label)) {
                button.onPress();
                return;
            }
        }
        throw new IllegalArgumentException("No button '" + label + "' on " + minecraft.f_91080_);
    }

    /** Closes the open screen as the Escape key does. */
    public void closeScreen() {
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7379_();
    }

    public void pause(boolean paused) {
        minecraft.setScreen(paused ? new PauseScreen(true) : null);
    }

    public void moveTo(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        player.setPos(x, y, z);
    }

    /** Moves the player to another dimension: a new client level, as the game creates on every change. */
    public void changeDimension(ResourceKey<Level> dimension) {
        serverPlayer.m_9236_().removeEntity(serverPlayer);
        ServerLevel level = serverLevel(dimension);
        level.addFreshEntity(serverPlayer);
        ClientLevel clientLevel = new ClientLevel(dimension);
        copyWorld(level, clientLevel);
        minecraft.f_91073_.removeEntity(player);
        clientLevel.addFreshEntity(player);
        minecraft.f_91073_ = clientLevel;
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(serverPlayer, level));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, clientLevel));
    }

    // ----- the world -----

    /** The biome everywhere in the player's dimension, on both sides. */
    public void setBiome(String biome) {
        serverPlayer.m_9236_().setDefaultBiome(new ResourceLocation(biome));
        minecraft.f_91073_.setDefaultBiome(new ResourceLocation(biome));
    }

    public void setBiome(BoundingBox area, String biome) {
        serverPlayer.m_9236_().setBiome(area, new ResourceLocation(biome));
        minecraft.f_91073_.setBiome(area, new ResourceLocation(biome));
    }

    /** Places a structure in the player's dimension on both sides; with no pieces, the whole box is one piece. */
    public StructureStart placeStructure(String id, BoundingBox box, BoundingBox... pieces) {
        ResourceLocation location = new ResourceLocation(id);
        Structure structure = BuiltInRegistries.STRUCTURE.m_7745_(location);
        if (structure == null) structure = Registry.register(BuiltInRegistries.STRUCTURE, location, new Structure());
        List<StructurePiece> parts = new ArrayList<>();
        for (BoundingBox piece : pieces.length == 0 ? new BoundingBox[]{box} : pieces) parts.add(new StructurePiece(piece));
        StructureStart start = new StructureStart(structure, new ChunkPos(new BlockPos(box.minX(), 0, box.minZ())), box, parts);
        serverPlayer.m_9236_().addStructureStart(start);
        minecraft.f_91073_.addStructureStart(start);
        return start;
    }

    public void setRespawn(BlockPos pos) {
        serverPlayer.setRespawnPosition(serverPlayer.m_9236_().m_46472_(), pos);
    }

    public void setWorldSpawn(BlockPos pos) {
        serverPlayer.m_9236_().setDefaultSpawnPos(pos);
        minecraft.f_91073_.setDefaultSpawnPos(pos);
    }

    /** Adds an entity to the client level at a position, as the server's spawn packet does. */
    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        minecraft.f_91073_.addFreshEntity(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, minecraft.f_91073_));
        return entity;
    }

    /** A hit on the client side: attack event, damage, hurt-by records, damage event, and death at zero health. */
    public void hurt(LivingEntity attacker, LivingEntity victim, float amount) {
        DamageSource source = new DamageSource(attacker);
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(victim, source, amount));
        victim.setHealth(victim.m_21223_() - amount);
        if (attacker != null) {
            victim.setLastHurtByMob(attacker);
            attacker.setLastHurtMob(victim);
        }
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(victim, source, amount));
        if (victim.m_21224_()) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, source));
    }

    public void kill(LivingEntity victim) {
        hurt(null, victim, victim.m_21223_());
    }

    /** Kills the player on both sides. */
    public void killPlayer() {
        serverPlayer.setHealth(0.0F);
        kill(player);
    }

    public void respawn() {
        for (Player p : List.of(serverPlayer, player)) {
            p.setHealth(p.m_21233_());
            p.deathTime = 0;
        }
    }

    // ----- host content: plain vanilla-like mobs -----

    /** A hostile mob, such as a zombie or the wither. */
    public static class Monster extends Mob implements Enemy {
        public Monster(String type) {
            super(entityType(type), get().minecraft.f_91073_);
        }
    }

    /** A passive mob, such as a pig. */
    public static class Animal extends Mob {
        public Animal(String type) {
            super(entityType(type), get().minecraft.f_91073_);
        }
    }

    /** A neutral mob, such as a bee; tamed, it has an owner, as a wolf does. */
    public static class NeutralAnimal extends Mob implements NeutralMob, OwnableEntity {
        private UUID owner;

        public NeutralAnimal(String type) {
            super(entityType(type), get().minecraft.f_91073_);
        }

        public void tame(Player player) {
            owner = player.m_20148_();
        }

        @Override
        public UUID getOwnerUUID() {
            return owner;
        }
    }

    /** A non-living entity, such as a gateway. */
    public static class Marker extends Entity {
        public Marker(String type) {
            super(entityType(type), get().minecraft.f_91073_);
        }
    }

    // ----- the start -----

    /** --gameDir DIR, --permission LEVEL (4 by default), then slash commands to run once the player is in the world. */
    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        int permission = 4;
        List<String> commandLines = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) gameDir = Path.of(args[++i]);
            else if (args[i].equals("--permission") && i + 1 < args.length) permission = Integer.parseInt(args[++i]);
            else commandLines.add(args[i]);
        }
        GameHost host = boot(gameDir);
        host.permissionLevel = permission;
        System.out.println("== Loaded mods: " + ModList.get().getModIds());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            System.out.println("== Config " + config.getType() + ": " + file + (Files.exists(file) ? "" : " (missing)"));
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            System.out.println("== Creative tab '" + tab.getDisplayName().getString() + "':");
            for (ItemStack stack : tab.getDisplayItems()) {
                System.out.println("     " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + "  \"" + stack.m_41786_().getString() + "\"");
            }
        }
        for (var menu : BuiltInRegistries.MENU) System.out.println("== Menu " + BuiltInRegistries.MENU.m_7981_(menu));
        System.out.println("== Biome " + host.minecraft.f_91073_.m_204166_(host.player.m_20183_()).unwrapKey().orElseThrow().location());
        host.watch(20);
        for (String line : commandLines) {
            System.out.println("== " + line + " -> " + host.runCommand(line));
            host.watch(40);
        }
        host.watch(200);
        System.out.println("== Done after " + host.minecraft.f_91073_.m_46467_() + " ticks");
    }

    /** Ticks, printing sounds as they start and stop, new chat lines and the now-playing notice. */
    private void watch(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Map<SoundInstance, Float> before = new LinkedHashMap<>(playing());
            int messages = minecraft.messages.size();
            List<String> texts = lastFrame.texts();
            tick();
            long time = minecraft.f_91073_.m_46467_();
            playing().forEach((sound, volume) -> {
                if (!before.containsKey(sound)) System.out.printf("[%d] sound started: %s (%s) volume %.2f%n", time, sound.m_7904_(), sound.m_8070_(), volume);
                else if (time % 20 == 0) System.out.printf("[%d] playing %s volume %.2f%n", time, sound.m_7904_(), volume);
            });
            before.keySet().stream().filter(s -> !playing().containsKey(s))
                    .forEach(s -> System.out.printf("[%d] sound ended: %s%n", time, s.m_7904_()));
            minecraft.messages.subList(messages, minecraft.messages.size())
                    .forEach(m -> System.out.printf("[%d] message: %s%n", time, m.getString()));
            if (!lastFrame.texts().equals(texts) && !lastFrame.texts().isEmpty()) {
                System.out.printf("[%d] on screen: %s%n", time, lastFrame.texts());
            }
        }
    }
}
