// Stand-in for Minecraft's Player; the game cannot be had here.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.WalkAnimationState;

public class Player extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public final String name;
    public boolean spectator;

    public Player(String name, UUID uuid) {
        super(uuid, 1.62);
        this.name = name;
    }

    public boolean isSpectator() { return spectator; }

    /** Prints what the game shows: the action bar for an overlay, else the chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "action bar: " : "chat: ") + message.getString());
    }
}
