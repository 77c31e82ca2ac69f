// Stand-in for Minecraft's ResourceLocation; the game cannot be had here.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override public String toString() {
        return namespace + ":" + path;
    }
}
