// Stand-in of Minecraft 1.12.2, not the game: an entity's position, rotation and world; every one has a player's eye height.
package net.minecraft.entity;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class Entity implements ICommandSender {

    public double field_70165_t, field_70163_u, field_70161_v;
    public float field_70177_z, field_70125_A;
    public float field_70126_B, field_70127_C;
    public boolean field_70128_L;
    public World field_70170_p;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    @Override
    public Entity func_174793_f() {
        return this;
    }

    @Override
    public Vec3d func_174791_d() {
        return new Vec3d(field_70165_t, field_70163_u, field_70161_v);
    }

    @Override
    public World func_130014_f_() {
        return field_70170_p;
    }

    /**
     * Ignores partialTicks, and every entity's eyes are 1.62 up, unlike Minecraft.
     */
    public Vec3d func_174824_e(float partialTicks) {
        return func_174791_d().func_72441_c(0.0, 1.62, 0.0);
    }
}
