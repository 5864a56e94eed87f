// Stand-in for Minecraft's StructureStart: one placed structure, its box and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0),
            new BoundingBox(0, 0, 0, 0, 0, 0), List.of());
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox boundingBox;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
        this.pieces = pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    /** isValid: a start without pieces is the game's "no structure here". */
    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    /** getBoundingBox */
    public BoundingBox m_73601_() {
        return boundingBox;
    }

    /** getPieces */
    public List<StructurePiece> m_73602_() {
        return pieces;
    }
}
