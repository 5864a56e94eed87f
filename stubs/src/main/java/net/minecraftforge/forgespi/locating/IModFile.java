// Stand-in for Forge's IModFile: resolves paths inside the mod's folder or jar.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
