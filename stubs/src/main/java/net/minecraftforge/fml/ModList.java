// Stand-in for Forge's ModList: the loaded mods, with the files they came from.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, IModFileInfo> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Records a loaded mod; root is the folder or jar file system root holding it, or null for a peer mod without files. */
    public void add(String modId, Path root) {
        mods.put(modId, root == null ? null : () -> segments -> {
            Path path = root;
            for (String segment : segments) path = path.resolve(segment);
            return path;
        });
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    public Set<String> getModIds() {
        return mods.keySet();
    }
}
