// Stand-in for Minecraft's SimpleSoundInstance; the game cannot be had here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class SimpleSoundInstance {
    public final SoundEvent sound;
    public final float volume;
    /** Null for a sound that plays at the listener, as UI sounds do. */
    public final Vec3 position;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch,
                               RandomSource random, double x, double y, double z) {
        this(sound, volume, new Vec3(x, y, z));
    }

    private SimpleSoundInstance(SoundEvent sound, float volume, Vec3 position) {
        this.sound = sound;
        this.volume = volume;
        this.position = position;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, null);
    }
}
