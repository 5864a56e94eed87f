// Stand-in for Minecraft's ChunkAccess: a view of the level's structure starts as one chunk sees them.
// A start belongs to the chunk it was placed in; every chunk its box overlaps holds a reference to it.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getAllStarts */
    public Map<Structure, StructureStart> m_6633_() {
        Map<Structure, StructureStart> starts = new LinkedHashMap<>();
        for (StructureStart start : level.getStructureStarts()) {
            if (start.getChunkPos().equals(pos)) starts.putIfAbsent(start.getStructure(), start);
        }
        return starts;
    }

    /** getStartForStructure */
    public StructureStart m_213652_(Structure structure) {
        return m_6633_().get(structure);
    }

    /** getAllReferences */
    public Map<Structure, LongSet> m_62769_() {
        Map<Structure, LongSet> references = new LinkedHashMap<>();
        int minX = pos.f_45578_ << 4;
        int minZ = pos.f_45579_ << 4;
        for (StructureStart start : level.getStructureStarts()) {
            if (start.m_73601_().intersects(minX, minZ, minX + 15, minZ + 15)) {
                references.computeIfAbsent(start.getStructure(), s -> new LongOpenHashSet()).add(start.getChunkPos().toLong());
            }
        }
        return references;
    }
}
