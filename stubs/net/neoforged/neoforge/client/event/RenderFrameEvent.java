// Stand-in for NeoForge's RenderFrameEvent; the loader cannot be had here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /** Posted at the start of each frame, before the level renders. */
    public static class Pre extends RenderFrameEvent {
    }
}
