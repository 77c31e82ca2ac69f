// Stand-in for Minecraft's ServerPlayer; the game cannot be had here.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(name, uuid);
        this.server = server;
    }

    /**
     * This stub always returns the overworld; the game returns the player's current level.
     */
    public ServerLevel serverLevel() { return server.overworld(); }
}
