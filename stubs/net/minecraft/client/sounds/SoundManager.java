// Stand-in for Minecraft's SoundManager; the game cannot be had here. It prints what it would play.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /** A sound its namespace's sounds.json does not define is an error, as in the game. */
    public void play(SimpleSoundInstance instance) {
        var id = instance.sound.location();
        try (var in = SoundManager.class.getResourceAsStream("/assets/" + id.namespace() + "/sounds.json")) {
            if (in == null || !JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().has(id.path())) {
                System.out.println("error: unknown sound " + id);
                return;
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
            return;
        }
        var at = instance.position;
        System.out.println("sound " + id + " volume " + instance.volume
                + (at == null ? "" : String.format(" at %.2f %.2f %.2f", at.x, at.y, at.z)));
    }
}
