// Stand-in for Minecraft's client; the game cannot be had here. The launcher fills its fields.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Work handed to the client thread, run at the start of its next tick. */
    public final Queue<Runnable> tasks = new ArrayDeque<>();
    private final SoundManager soundManager = new SoundManager();
    public Player player;
    public Level level;
    public Screen screen;
    public Options options;
    public boolean paused;
    public ClientPacketListener connection;
    public MinecraftServer singleplayerServer;
    public RenderTarget mainRenderTarget;

    public static Minecraft getInstance() { return INSTANCE; }
    public ClientPacketListener getConnection() { return connection; }
    public SoundManager getSoundManager() { return soundManager; }
    /** Ticks are whole steps here, so the partial tick is always 1. */
    public DeltaTracker getTimer() { return DeltaTracker.ONE; }
    public boolean isPaused() { return paused; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
}
