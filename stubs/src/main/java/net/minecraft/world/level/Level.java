// Stand-in for Minecraft's Level: plain world data a test or the host sets (biomes by area, structure
// starts, entities by id, spawn point, game time), with the game's queries over it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private long gameTime;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private ResourceKey<Biome> defaultBiome = ResourceKey.create(Registries.BIOME, new ResourceLocation("plains"));
    private final Map<BoundingBox, ResourceKey<Biome>> biomeAreas = new LinkedHashMap<>();
    private final List<StructureStart> structureStarts = new ArrayList<>();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.INSTANCE;
    }

    public void setDefaultBiome(ResourceLocation biome) {
        defaultBiome = ResourceKey.create(Registries.BIOME, biome);
    }

    /** Areas added later win where they overlap earlier ones. */
    public void setBiome(BoundingBox area, ResourceLocation biome) {
        biomeAreas.remove(area);
        biomeAreas.put(area, ResourceKey.create(Registries.BIOME, biome));
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Takes the last listed area holding the exact block, else the default, while Minecraft
        // samples biomes on a jittered 4-block grid, so area edges can fall differently.
        ResourceKey<Biome> found = defaultBiome;
        for (Map.Entry<BoundingBox, ResourceKey<Biome>> area : biomeAreas.entrySet()) {
            if (area.getKey().m_71051_(pos)) found = area.getValue();
        }
        return new Holder<>(found);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return m_204166_(pos);
    }

    public void addStructureStart(StructureStart start) {
        structureStarts.add(start);
    }

    public List<StructureStart> getStructureStarts() {
        return structureStarts;
    }

    /** getChunk */
    public ChunkAccess m_46865_(BlockPos pos) {
        return new ChunkAccess(this, new ChunkPos(pos));
    }

    /** getChunk(x, z, status, load) */
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) {
        // Always gives a chunk and ignores the status and load flag, while Minecraft gives null
        // for an unloaded chunk when load is false.
        return new ChunkAccess(this, new ChunkPos(x, z));
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_(), entity);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** getEntity */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public Entity getEntity(int id) {
        return m_6815_(id);
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return m_6443_(type, area, filter);
    }

    /** getEntities: every entity but the excluded one. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, area, e -> e != except && filter.test(e));
    }

    /** getNearestPlayer within the distance of the entity, or null. */
    public Player m_45930_(Entity entity, double distance) {
        Player nearest = null;
        // Squaring makes a negative limit act like its positive value, while Minecraft treats a
        // negative distance as no limit and skips spectators, which this loop counts.
        double best = distance * distance;
        for (Player player : players()) {
            double dx = player.position().f_82479_ - entity.position().f_82479_;
            double dy = player.position().f_82480_ - entity.position().f_82480_;
            double dz = player.position().f_82481_ - entity.position().f_82481_;
            double d = dx * dx + dy * dy + dz * dz;
            if (d <= best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        this.sharedSpawnPos = pos;
    }

    /** Ticks every entity once; dead mobs are removed after their death time. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) entity.tick();
    }
}
