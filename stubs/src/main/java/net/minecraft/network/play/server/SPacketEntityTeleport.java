// Stand-in of Minecraft 1.12.2, not the game: the packet that moves and turns an entity on the clients.
package net.minecraft.network.play.server;

import net.minecraft.entity.Entity;

public class SPacketEntityTeleport {

    public final Entity entity;

    /**
     * Keeps only the entity; Minecraft's copies its position and rotation when made.
     */
    public SPacketEntityTeleport(Entity entity) {
        this.entity = entity;
    }
}
