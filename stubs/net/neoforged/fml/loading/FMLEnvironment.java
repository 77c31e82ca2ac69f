// Stand-in for NeoForge's FMLEnvironment; the loader cannot be had here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Which distribution runs, set by the launcher before any mod is built. */
    public static Dist dist;

    private FMLEnvironment() {
    }
}
