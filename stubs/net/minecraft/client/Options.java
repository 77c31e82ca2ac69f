// Stand-in for Minecraft's Options; the game cannot be had here. options.txt holds only the key
// bindings here, one a line, such as key_key.swapOffhand:g with the key's GLFW name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keySwapOffhand = new KeyMapping(
            "key.swapOffhand", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.inventory");
    /** The game's mappings and those the mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keySwapOffhand));
    public CameraType cameraType = CameraType.FIRST_PERSON;
    private final Path file;

    public Options(Path gameDirectory) {
        file = gameDirectory.resolve("options.txt");
    }

    public void load() {
        try {
            if (!Files.exists(file)) return;
            for (var line : Files.readAllLines(file)) {
                for (var mapping : keyMappings) {
                    var prefix = "key_" + mapping.getName() + ":";
                    if (line.startsWith(prefix)) mapping.setKey(InputConstants.getKey(line.substring(prefix.length())));
                }
            }
            KeyMapping.resetMapping();
        } catch (Exception e) {
            LogUtils.getLogger().error("Failed to load options", e);
        }
    }

    public void save() {
        try {
            Files.write(file, keyMappings.stream()
                    .map(m -> "key_" + m.getName() + ":" + m.getKey().getName()).toList());
        } catch (Exception e) {
            LogUtils.getLogger().error("Failed to save options", e);
        }
    }

    public CameraType getCameraType() { return cameraType; }
}
