// Stand-in for Minecraft's ChunkStatus: the stand-in's chunks are always complete.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** STRUCTURE_STARTS, STRUCTURE_REFERENCES */
    public static final ChunkStatus f_62315_ = new ChunkStatus();
    public static final ChunkStatus f_62316_ = new ChunkStatus();
}
