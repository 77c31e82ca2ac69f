// Stand-in for Minecraft's Enemy marker; the game cannot be had here.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
