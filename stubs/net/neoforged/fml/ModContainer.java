// Stand-in for NeoForge's ModContainer; the loader cannot be had here.
package net.neoforged.fml;

public final class ModContainer {
    private final String version;

    public ModContainer(String version) {
        this.version = version;
    }

    /** Stands in for the mod info too, since its callers read only the version. */
    public ModContainer getModInfo() { return this; }

    public String getVersion() { return version; }
}
