// Stand-in for Minecraft's integrated server; the game cannot be had here.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    /** Work handed to the server thread, run at the start of its next tick. */
    public final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }

    public void tickServer() {
        while (!tasks.isEmpty()) tasks.poll().run();
        overworld.tick();
    }
}
