// Stand-in for Minecraft's Monster, the hostile mobs; the game cannot be had here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Monster extends Mob implements Enemy {
}
