// Stand-in for Minecraft's InputConstants; the game cannot be had here.
package com.mojang.blaze3d.platform;

import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            return new Key(this, keyCode);
        }
    }

    /** Keys compare equal by type and code, as the game's cached keys do. */
    public record Key(Type type, int value) {
        /** The GLFW name, such as f or left_bracket, that options.txt and the launcher use. */
        public String getName() {
            for (var field : GLFW.class.getFields()) {
                try {
                    if (field.getName().startsWith("GLFW_KEY_") && field.getInt(null) == value) {
                        return field.getName().substring(9).toLowerCase(Locale.ROOT);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
            return Integer.toString(value);
        }
    }

    public static Key getKey(String name) {
        try {
            return Type.KEYSYM.getOrCreate(
                    GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(Locale.ROOT)).getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }
}
