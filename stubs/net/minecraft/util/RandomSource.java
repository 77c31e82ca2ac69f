// Stand-in for Minecraft's RandomSource; the game cannot be had here.
package net.minecraft.util;

public final class RandomSource {
    public static RandomSource create() {
        return new RandomSource();
    }
}
