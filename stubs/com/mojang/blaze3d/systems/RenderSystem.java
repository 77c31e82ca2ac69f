// Stand-in for Minecraft's RenderSystem; the game cannot be had here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the launcher on the thread that owns the GL context. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }
}
