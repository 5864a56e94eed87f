// Stand-in for Minecraft's RegistryAccess: hands out the stand-in's live registries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    /** registryOrThrow */
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) {
        return BuiltInRegistries.get(key);
    }
}
