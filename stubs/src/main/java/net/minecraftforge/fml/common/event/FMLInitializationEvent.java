// Stand-in of Forge for Minecraft 1.12.2, not Forge: handed to each mod's @Mod.EventHandler as the mods start.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
