/*
 * Checks the caret-coordinates mod through the Forge event bus. Command lines go in as
 * CommandEvents, and the parameters left in them are compared with the expected text. Spawned
 * entities go in as EntityJoinWorldEvents so their rotation and tracker packets can be checked.
 * Each test gets a fresh world and player and sets the facing first.
 */
package prironia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.network.play.server.SPacketEntityHeadLook;
import net.minecraft.network.play.server.SPacketEntityTeleport;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

class CaretCoordinatesModTest {

    private WorldServer world;
    private EntityLivingBase player;

    @BeforeAll
    static void loadMod() {
        new CaretCoordinatesMod().init(new FMLInitializationEvent());
    }

    @BeforeEach
    void placePlayer() {
        world = new WorldServer();
        player = new EntityLivingBase(world);
        player.field_70165_t = 0.5;
        player.field_70163_u = 4.0;
        player.field_70161_v = 0.5;
    }

    private void face(float yaw, float pitch) {
        player.field_70177_z = yaw;
        player.field_70125_A = pitch;
    }

    /**
     * Returns the parameters the event holds after every listener has run, so the mod's rewrite
     * shows in the text.
     */
    private static String run(ICommandSender sender, String line) {
        String[] words = line.split(" ");
        CommandEvent event = new CommandEvent(() -> words[0], sender, Arrays.copyOfRange(words, 1, words.length));
        MinecraftForge.EVENT_BUS.post(event);
        return words[0] + " " + String.join(" ", event.getParameters());
    }

    private Entity join(String id, double x, double y, double z) {
        Entity entity = EntityList.createEntityByIDFromName(new ResourceLocation(id), world);
        entity.field_70165_t = x;
        entity.field_70163_u = y;
        entity.field_70161_v = z;
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, world));
        return entity;
    }

    private static void tick(TickEvent.Phase phase) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase));
    }

    @Test
    void caretTriplesBecomeAbsoluteCoordinatesFromTheSender() {
        face(90, 0);
        // Yaw 90 faces negative x, so ^3 forward gives x -2.5, ^1 left gives z 1.5, and ^2 up
        // gives y 6, counted from the feet.
        assertEquals("tp -2.5 6 1.5", run(player, "tp ^1 ^2 ^3"));
        assertEquals("particle flame -2.5 6 1.5 0 0 0 0", run(player, "particle flame ^1 ^2 ^3 0 0 0 0"));
        // Only full caret triples are rewritten.
        assertEquals("tp 1 2 3", run(player, "tp 1 2 3"));
        assertEquals("tp ^1 ^2 3", run(player, "tp ^1 ^2 3"));

        ICommandSender commandBlock = new ICommandSender() {
            public Entity func_174793_f() { return null; }
            public Vec3d func_174791_d() { return new Vec3d(10, 64, 10); }
            public World func_130014_f_() { return world; }
        };
        // A sender with no entity faces positive z, so ^1 left adds to x and ^2 forward adds to z.
        assertEquals("tp 11 64 12", run(commandBlock, "tp ^1 ^ ^2"));
    }

    @Test
    void bareCaretsGiveTheBlockLookedAtOrTheRaysEnd() {
        face(0, 45);
        // At pitch 45 the ray from the eye at y 5.62 meets the ground top at z 2.12, which is
        // block (0, 3, 2), returned with x and z centred.
        assertEquals("setblock 0.5 3 2.5 stone", run(player, "setblock ^ ^ ^ stone"));
        face(0, -90);
        // Nothing is hit, so the ray's end is used: 5.62 plus 512.
        assertEquals("tp 0.5 517.62 0.5", run(player, "tp ^ ^ ^"));
    }

    @Test
    void summonAtCaretsGetsTheSendersRotation() {
        face(90, 0);
        // The sender's rotation becomes a Rotation tag, placed before any tag already given and
        // skipped when one is present.
        assertEquals("summon zombie -1.5 4 0.5 {Rotation:[90.0,0.0]}", run(player, "summon zombie ^ ^ ^2"));
        assertEquals("summon zombie -1.5 4 0.5 {Rotation:[90.0,0.0],CustomName:x}",
                run(player, "summon zombie ^ ^ ^2 {CustomName:x}"));
        assertEquals("summon zombie -1.5 4 0.5 {Rotation:[5f,0f]}", run(player, "summon zombie ^ ^ ^2 {Rotation:[5f,0f]}"));
    }

    @Test
    void zombieSummonedAtCaretsTurnsAndStaysTurned() {
        face(90, 30);
        // Pitch 30 puts ^ ^ ^2 near (-1.23, 3, 0.5), so the zombie joining at (-0.5, 3, 0.5)
        // counts as the summoned one.
        run(player, "summon zombie ^ ^ ^2");
        EntityLivingBase zombie = (EntityLivingBase) join("zombie", -0.5, 3.0, 0.5);
        assertEquals(90, zombie.field_70177_z);
        assertEquals(30, zombie.field_70125_A);
        assertEquals(90, zombie.field_70759_as);
        assertEquals(90, zombie.field_70761_aq);

        // This is the tracker's live list, so packets sent later appear in it.
        List<Object> sent = world.func_73039_n().getSentPackets(zombie);
        zombie.field_70177_z = 0;
        // The start tick keeps the change; after the end ticks yaw is 90 again, and the last head
        // look carries 90 × 256 / 360 = 64.
        tick(TickEvent.Phase.START);
        assertEquals(0, zombie.field_70177_z);
        for (int i = 0; i < 4; i++) tick(TickEvent.Phase.END);
        assertEquals(90, zombie.field_70177_z);
        assertEquals(8, sent.size());
        assertEquals(SPacketEntityTeleport.class, sent.get(6).getClass());
        assertEquals(64, ((SPacketEntityHeadLook) sent.get(7)).yaw);
    }

    @Test
    void onlyTheSummonedEntityNearByAndSoonIsTurned() {
        face(90, 0);
        run(player, "summon zombie ^ ^ ^2");
        // A wrong kind of entity, one 3 blocks off, and one 41 ticks late each keep the default
        // yaw 0.
        assertEquals(0, join("skeleton", -1.5, 4, 0.5).field_70177_z);
        assertEquals(0, join("zombie", -1.5, 4, 3.5).field_70177_z);
        world.setTotalWorldTime(41);
        assertEquals(0, join("zombie", -1.5, 4, 0.5).field_70177_z);
    }

    @Test
    void motionCaretsBecomeMotionAlongTheSendersFacing() {
        face(90, 0);
        // ^1.5 forward at yaw 90 becomes x motion -1.5, and the absolute coordinates stay as they
        // are.
        assertEquals("summon arrow 0 5 0 {Motion:[-1.5,0.0,0.0]}", run(player, "summon arrow 0 5 0 {Motion:[^,^,^1.5]}"));
    }
}
