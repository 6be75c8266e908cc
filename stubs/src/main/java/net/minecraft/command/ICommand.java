// Stand-in of Minecraft 1.12.2, not the game: a command, by name.
package net.minecraft.command;

public interface ICommand {

    String func_71517_b();
}
