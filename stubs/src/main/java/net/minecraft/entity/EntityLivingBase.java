// Stand-in of Minecraft 1.12.2, not the game: a living entity, with head and body yaw.
package net.minecraft.entity;

import net.minecraft.world.World;

public class EntityLivingBase extends Entity {

    public float field_70759_as, field_70758_at;
    public float field_70761_aq, field_70760_ar;

    public EntityLivingBase(World world) {
        super(world);
    }
}
