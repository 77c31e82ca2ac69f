// Stand-in for Minecraft's KeyMapping; the game cannot be had here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    /** The key-to-mapping lookup; setKey leaves it stale until resetMapping. */
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        key = type.getOrCreate(keyCode);
        ALL.add(this);
        bind(this);
    }

    private static void bind(KeyMapping mapping) {
        MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }

    /** Takes one pending click. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press from the keyboard handler: every mapping bound to the key gets a click. */
    public static void click(InputConstants.Key key) {
        MAP.getOrDefault(key, List.of()).forEach(mapping -> mapping.clickCount++);
    }

    public static void resetMapping() {
        MAP.clear();
        ALL.forEach(KeyMapping::bind);
    }
}
