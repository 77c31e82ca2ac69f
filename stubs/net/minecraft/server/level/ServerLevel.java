// Stand-in for Minecraft's ServerLevel; the game cannot be had here.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private long gameTime;

    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }
}
