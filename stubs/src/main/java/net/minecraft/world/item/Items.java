// Stand-in for Minecraft's Items: only the vanilla item the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /** Used by the mod as the item-music icon. */
    public static final Item f_42752_ = Registry.register(BuiltInRegistries.f_257033_,
            new ResourceLocation("jukebox"), new Item(new Item.Properties()));
}
