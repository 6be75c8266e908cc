// Stand-in of Minecraft 1.12.2, not the game: makes every entity as a living one, and remembers the id it was made under.
package net.minecraft.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityList {

    private static final Map<Entity, ResourceLocation> KEYS = new WeakHashMap<>();

    /**
     * Unknown ids still give an entity here; Minecraft gives null.
     */
    public static Entity createEntityByIDFromName(ResourceLocation name, World world) {
        Entity entity = new EntityLivingBase(world);
        KEYS.put(entity, name);
        return entity;
    }

    public static ResourceLocation func_191301_a(Entity entity) {
        return KEYS.get(entity);
    }
}
