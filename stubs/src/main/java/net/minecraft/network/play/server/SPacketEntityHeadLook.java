// Stand-in of Minecraft 1.12.2, not the game: the packet that turns an entity's head on the clients.
package net.minecraft.network.play.server;

import net.minecraft.entity.Entity;

public class SPacketEntityHeadLook {

    public final Entity entity;
    public final byte yaw;

    public SPacketEntityHeadLook(Entity entity, byte yaw) {
        this.entity = entity;
        this.yaw = yaw;
    }
}
