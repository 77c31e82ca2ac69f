/*
 * Plays the flashlight's sounds. The local switch click and the electrical-fault glitch play as UI
 * sounds with no position, while other players' switch clicks play at those players' positions.
 * The three sound events are built once in static fields, and each play method reads the sound
 * toggle and the volumes from FlashlightState.config each time it is called.
 */
package dev.torritor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class FlashlightAudio {
    /**
     * Sound IDs are in the torritor namespace and use variable range.
     */
    private static final SoundEvent ON = sound("switch_on");
    private static final SoundEvent OFF = sound("switch_off");
    private static final SoundEvent GLITCH = sound("electrical_fault");

    private FlashlightAudio() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath(TorriTor.ID, name));
    }

    public static void playSwitch(boolean enabled) {
        // Returns early when sound is off or the switch volume is zero or below, so nothing is
        // played.
        if (!FlashlightState.config.soundEnabled || FlashlightState.config.switchVolume <= 0.0) return;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(enabled ? ON : OFF, 1F, (float) FlashlightState.config.switchVolume));
    }

    public static void playRemoteSwitch(Player player, boolean enabled) {
        if (!FlashlightState.config.soundEnabled) return;
        // The click plays at the other player's position, 0.2 below eye height, in the players
        // sound category rather than as a UI sound; the volume argument comes before the pitch of
        // 1.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(enabled ? ON : OFF,
                SoundSource.PLAYERS, (float) FlashlightState.config.switchVolume, 1F,
                RandomSource.create(), player.getX(), player.getEyeY() - 0.2, player.getZ()));
    }

    public static void playGlitch() {
        if (FlashlightState.config.soundEnabled && FlashlightState.config.glitchVolume > 0.0) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    GLITCH, 1F, (float) FlashlightState.config.glitchVolume));
        }
    }
}
