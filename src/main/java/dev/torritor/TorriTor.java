/*
 * Mod entry point: it registers the lamp network on both sides and, only on the physical client,
 * builds the client part that adds keys, ticking and rendering.
 */
package dev.torritor;

import dev.torritor.network.LampNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(TorriTor.ID)
public final class TorriTor {
    public static final String ID = "torritor";

    public TorriTor(IEventBus modBus) {
        LampNetwork.register(modBus);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            new TorriTorClient(modBus);
        }
    }
}
