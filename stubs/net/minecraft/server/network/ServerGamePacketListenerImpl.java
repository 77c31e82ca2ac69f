// Stand-in for Minecraft's server-side connection of a player; the game cannot be had here.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    /** What a player with no client in this process has received, decoded. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.has(type);
    }
}
