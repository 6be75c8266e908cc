// Stand-in of Forge for Minecraft 1.12.2, not Forge: what the event bus carries.
package net.minecraftforge.fml.common.eventhandler;

public class Event {
}
