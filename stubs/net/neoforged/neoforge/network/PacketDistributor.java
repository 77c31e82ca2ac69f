// Stand-in for NeoForge's PacketDistributor; the loader cannot be had here.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local client to the integrated server, as the local player's server side. */
    public static void sendToServer(CustomPacketPayload payload) {
        var mc = Minecraft.getInstance();
        PayloadRegistrar.toServer(mc.singleplayerServer.getPlayerList().getPlayer(mc.player.getUUID()), payload);
    }

    /** The local player's client handles it; another player's, which is not here, keeps it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        var mc = Minecraft.getInstance();
        var local = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        PayloadRegistrar.toClient(player, local ? mc.player : null, mc.tasks, payload);
    }
}
