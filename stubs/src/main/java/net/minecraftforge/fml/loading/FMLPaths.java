// Stand-in for Forge's FMLPaths: the game directory and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only the game and config folders exist in this stub, while Forge also defines others, such
     * as the mods folder.
     */
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths value : values()) value.path = gameDir.toAbsolutePath().normalize().resolve(value.relative);
    }

    public Path get() {
        if (path == null) throw new IllegalStateException("Game directory not set");
        return path;
    }
}
