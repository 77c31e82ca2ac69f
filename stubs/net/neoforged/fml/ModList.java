// Stand-in for NeoForge's ModList; the loader cannot be had here.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    /** The mods the launcher loaded, by id. */
    public final Map<String, ModContainer> mods = new HashMap<>();

    public static ModList get() { return INSTANCE; }

    public Optional<ModContainer> getModContainerById(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isLoaded(String id) {
        return mods.containsKey(id);
    }
}
