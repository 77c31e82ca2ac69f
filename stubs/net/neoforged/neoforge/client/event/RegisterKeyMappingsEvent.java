// Stand-in for NeoForge's RegisterKeyMappingsEvent; the loader cannot be had here.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Adds the mapping to the options, which load and save its key. */
    public void register(KeyMapping mapping) {
        options.keyMappings.add(mapping);
    }
}
