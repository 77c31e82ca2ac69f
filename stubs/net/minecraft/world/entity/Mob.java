// Stand-in for Minecraft's Mob; the game cannot be had here.
package net.minecraft.world.entity;

import java.util.UUID;

public class Mob extends Entity {
    public Mob() {
        super(UUID.randomUUID(), 1.74);
    }
}
