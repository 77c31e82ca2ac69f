// Stand-in for Minecraft's Screen, any open menu; the game cannot be had here.
package net.minecraft.client.gui.screens;

public class Screen {
}
