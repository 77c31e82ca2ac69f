// Stand-in for NeoForge's IPayloadContext; the loader cannot be had here.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's next tick. */
    void enqueueWork(Runnable task);

    /** The sender on the server, the local player on the client. */
    Player player();
}
