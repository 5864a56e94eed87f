// Stand-in for Minecraft's OwnableEntity: an entity with an owner, found among its level's players.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    /** getOwner */
    default LivingEntity m_269323_() {
        UUID owner = getOwnerUUID();
        if (owner == null) return null;
        for (Player player : level().players()) {
            if (owner.equals(player.m_20148_())) return player;
        }
        return null;
    }
}
