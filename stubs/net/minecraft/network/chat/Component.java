// Stand-in for Minecraft's Component; the game cannot be had here.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public final class Component {
    /** The loaded language: translation keys to their en_us text, filled by the launcher. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** The text as the game shows it; an unknown key shows as itself. */
    public String getString() {
        return String.format(LANGUAGE.getOrDefault(key, key), args);
    }
}
