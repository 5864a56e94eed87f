// Stand-in for Minecraft's ServerLevel: the server side of a dimension, with its structure manager.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;

public class ServerLevel extends Level {
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    /** structureManager */
    public StructureManager m_215010_() {
        return structureManager;
    }
}
