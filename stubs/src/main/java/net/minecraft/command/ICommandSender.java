// Stand-in of Minecraft 1.12.2, not the game: whoever runs a command.
package net.minecraft.command;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public interface ICommandSender {

    Entity func_174793_f();

    Vec3d func_174791_d();

    World func_130014_f_();
}
