// Stand-in for Minecraft's NeutralMob marker: mobs that turn hostile when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
}
