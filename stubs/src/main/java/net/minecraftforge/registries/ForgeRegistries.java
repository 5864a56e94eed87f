// Stand-in for Forge's ForgeRegistries: the Forge views of the vanilla registries the mod uses.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = of(Registries.ITEM);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = of(Registries.ENTITY_TYPE);

    private static <V> IForgeRegistry<V> of(ResourceKey<Registry<V>> key) {
        ITagManager<V> tags = new ITagManager<>(BuiltInRegistries.get(key));
        // Only the key and tags are offered; Forge's registries also look up and list entries.
        return new IForgeRegistry<>() {
            public ResourceKey<Registry<V>> getRegistryKey() {
                return key;
            }

            public ITagManager<V> tags() {
                return tags;
            }
        };
    }
}
