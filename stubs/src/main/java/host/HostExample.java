// Stand-in of Minecraft 1.12.2 and Forge, not the game: loads a mod as Forge does, then runs typed commands through it
// as the server does. Arguments: the mod's class name, then the player's x y z yaw pitch.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class HostExample {

    public static void main(String[] args) throws Exception {
        WorldServer world = new WorldServer();
        EntityLivingBase player = new EntityLivingBase(world);
        player.field_70165_t = Double.parseDouble(args[1]);
        player.field_70163_u = Double.parseDouble(args[2]);
        player.field_70161_v = Double.parseDouble(args[3]);
        player.field_70177_z = Float.parseFloat(args[4]);
        player.field_70125_A = Float.parseFloat(args[5]);

        Object mod = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (Method method : mod.getClass().getMethods()) {
            // Every @Mod.EventHandler method gets an FMLInitializationEvent whatever its
            // parameter, whereas Forge passes each handler only the lifecycle event its parameter
            // declares.
            if (method.isAnnotationPresent(Mod.EventHandler.class)) method.invoke(mod, new FMLInitializationEvent());
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
            String name = words[0];
            CommandEvent event = new CommandEvent(() -> name, player, Arrays.copyOfRange(words, 1, words.length));
            MinecraftForge.EVENT_BUS.post(event);
            String[] parameters = event.getParameters();
            System.out.println("/" + name + " " + String.join(" ", parameters));

            if (!name.equals("summon")) continue;
            Entity entity;
            try {
                // The command is only printed, never run: the host makes the summoned entity
                // itself and skips it when the position is not plain numbers.
                entity = EntityList.createEntityByIDFromName(new ResourceLocation(parameters[0]), world);
                entity.field_70165_t = Double.parseDouble(parameters[1]);
                entity.field_70163_u = Double.parseDouble(parameters[2]);
                entity.field_70161_v = Double.parseDouble(parameters[3]);
            } catch (RuntimeException positionNotNumbers) {
                continue;
            }
            MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, world));
            for (int tick = 0; tick < 5; tick++) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                world.setTotalWorldTime(world.func_82737_E() + 1);
            }
            System.out.println(parameters[0] + " turned to yaw " + entity.field_70177_z + ", pitch " + entity.field_70125_A
                    + "; packets sent for it: " + world.func_73039_n().getSentPackets(entity).size());
        }
    }
}
