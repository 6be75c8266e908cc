// Stand-in of Minecraft 1.12.2, not the game: the server's world, with its entity tracker.
package net.minecraft.world;

import net.minecraft.entity.EntityTracker;

public class WorldServer extends World {

    private final EntityTracker entityTracker = new EntityTracker();

    public EntityTracker func_73039_n() {
        return entityTracker;
    }
}
