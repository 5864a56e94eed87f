// Stand-in for Minecraft's EntityType: a registered kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries no factory or size, so it cannot create entities.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            new ResourceLocation("player"), new EntityType<>());

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.m_7981_(type);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return m_20613_(type);
    }
}
