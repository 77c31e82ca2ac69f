// Stand-in for NeoForge's FMLClientSetupEvent; the loader cannot be had here.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Work for the main thread, which the launcher runs once the event has been posted. */
    public final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }
}
