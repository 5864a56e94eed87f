// Stand-in for Iron's Spellbooks' summon interface: a summoned mob reports who summoned it.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    Entity getSummoner();
}
