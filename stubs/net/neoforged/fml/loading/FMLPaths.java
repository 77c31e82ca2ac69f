// Stand-in for NeoForge's FMLPaths; the loader cannot be had here.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Paths within the game directory, which is the working directory. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(relative).toAbsolutePath();
    }
}
