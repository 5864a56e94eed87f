// Stand-in for Minecraft's StructureManager: finds the structures referenced at, and containing, a position.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /** getAllStructuresAt: the references held by the chunk of the position. */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        return level.m_46865_(pos).m_62769_();
    }

    /** getStructureAt: a start of the structure whose box contains the position. */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : level.getStructureStarts()) {
            if (start.getStructure() == structure && start.m_73603_() && start.m_73601_().m_71051_(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** getStructureWithPieceAt: a start of the structure with a piece containing the position. */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : level.getStructureStarts()) {
            if (start.getStructure() != structure) continue;
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
