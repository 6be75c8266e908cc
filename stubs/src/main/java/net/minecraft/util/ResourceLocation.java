// Stand-in of Minecraft 1.12.2, not the game: a registry name, namespace:path.
package net.minecraft.util;

public class ResourceLocation {

    private final String namespace, path;

    /**
     * Case is kept here, unlike Minecraft, which lowercases both parts.
     */
    public ResourceLocation(String name) {
        int colon = name.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : name.substring(0, colon);
        this.path = name.substring(colon + 1);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
