/*
 * Rewrites caret-style local coordinates in server commands before they run. Each run of three
 * caret tokens becomes absolute numbers built from the sender's position and yaw/pitch, or becomes
 * the looked-at point when all three are a bare "^". Motion:[^a,^b,^c] entries become rotated
 * direction vectors. When a summon position came from carets, the sender's rotation is written
 * into the NBT and queued in PENDING_ROTATIONS. The join-world handler matches the spawned entity
 * against that queue, and the tick handler reapplies the rotation through REAPPLY_TASKS.
 */
package prironia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.network.play.server.SPacketEntityHeadLook;
import net.minecraft.network.play.server.SPacketEntityTeleport;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod(modid = CaretCoordinatesMod.MODID, name = CaretCoordinatesMod.NAME, version = CaretCoordinatesMod.VERSION)
public class CaretCoordinatesMod {

    public static final String MODID = "caretcoords";
    public static final String NAME = "Caret Coordinates";
    public static final String VERSION = "1.0";

    /**
     * Length of the look ray used for an all-bare "^ ^ ^" triple; it is also the distance to the
     * returned point when no block is hit.
     */
    private static final double MAX_RAY_DISTANCE = 512.0;

    /**
     * Matches a whole argument such as "^", "^3", "^-2" or "^1.5". It does not match "^.5", "^1."
     * or a suffixed "^1d", so those tokens break a triple and are left as typed.
     */
    private static final Pattern CARET_TOKEN =
            Pattern.compile("\\^(-?\\d+(?:\\.\\d+)?)?");

    /**
     * Case-insensitive test for an existing Rotation key anywhere in summon NBT, so a rotation the
     * user typed is never overwritten.
     */
    private static final Pattern ROTATION_PRESENT =
            Pattern.compile("(?i)\\bRotation\\s*:");

    /**
     * Like CARET_TOKEN but allows an NBT type suffix (d, D, f, F), because Motion values inside
     * NBT are often written as "^1.0d".
     */
    private static final String CARET_NUM =
            "(\\^-?\\d+(?:\\.\\d+)?[dDfF]?|\\^)";

    /**
     * Captures the three components of Motion:[^a,^b,^c], allowing spaces around the brackets and
     * commas, as groups 1 to 3.
     */
    private static final Pattern MOTION_PATTERN = Pattern.compile(
        "Motion\\s*:\\s*\\[\\s*" +
        CARET_NUM + "\\s*,\\s*" +
        CARET_NUM + "\\s*,\\s*" +
        CARET_NUM + "\\s*\\]"
    );

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Registering the instance makes the three @SubscribeEvent methods below receive Forge
        // events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        String[] original = event.getParameters();
        if (original == null || original.length == 0) return;

        // Cheap scan so commands without any caret skip the regex work and the clone entirely.
        boolean anyCaret = false;
        for (String token : original) {
            if (token != null && token.indexOf('^') >= 0) { anyCaret = true; break; }
        }
        if (!anyCaret) return;

        // Any exception from parsing or ray tracing is swallowed, so the command then runs with
        // its arguments unchanged.
        try {
            ICommandSender sender = event.getSender();
            String commandName = event.getCommand() != null
                    ? event.getCommand().func_71517_b() : "";

            String[] rewritten = rewriteCarets(sender, original, commandName);
            // Null means nothing was rewritten, and the event's parameters are left as they were.
            if (rewritten != null) {
                event.setParameters(rewritten);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works on a clone and returns it only if something changed. For example, "^ ^1 ^" at indexes
     * 1 to 3 becomes three plain numbers, and index 0 keeps its value.
     */
    private String[] rewriteCarets(ICommandSender sender, String[] args, String commandName) {
        String[] out = args.clone();
        boolean changed = false;

        boolean isSummon = "summon".equalsIgnoreCase(commandName);
        boolean summonPositionUsedCaret = false;

        for (int i = 0; i < out.length; ) {
            // A triple needs three consecutive caret tokens, and i + 2 < out.length keeps the
            // lookahead inside the array. For summon, a triple starting at index 1 is the position
            // that follows the entity id at index 0.
            if (isCaretToken(out[i]) && i + 2 < out.length
                    && isCaretToken(out[i + 1]) && isCaretToken(out[i + 2])) {

                // Only "^ ^ ^" triggers the look-at ray. "^0 ^0 ^0" is not all bare and resolves
                // to the origin itself.
                boolean allBare = out[i].equals("^") && out[i + 1].equals("^") && out[i + 2].equals("^");

                double left = out[i].equals("^") ? 0.0 : Double.parseDouble(out[i].substring(1));
                double up = out[i + 1].equals("^") ? 0.0 : Double.parseDouble(out[i + 1].substring(1));
                double forward = out[i + 2].equals("^") ? 0.0 : Double.parseDouble(out[i + 2].substring(1));

                Vec3d resolved = resolveTriple(sender, left, up, forward, allBare);

                out[i] = formatNumber(resolved.field_72450_a);
                out[i + 1] = formatNumber(resolved.field_72448_b);
                out[i + 2] = formatNumber(resolved.field_72449_c);

                changed = true;
                if (isSummon && i == 1) {
                    summonPositionUsedCaret = true;
                }
                // Skipping all three tokens stops a resolved triple from being reused as part of
                // the next one.
                i += 3;
            } else {
                i++;
            }
        }

        // When this is true, the triple began at index 1 with two more tokens after it, so
        // out.length is at least 4, which injectSummonRotation and registerPendingRotationFix rely
        // on.
        if (summonPositionUsedCaret) {
            float[] rot = getSenderRotation(sender);
            out = injectSummonRotation(out, rot[0], rot[1]);
            registerPendingRotationFix(sender, out, rot[0], rot[1]);
        }

        // Motion rewriting runs for every command, not only summon, and sees the already-resolved
        // position tokens.
        String[] withMotion = applyMotionCarets(sender, out);
        if (withMotion != null) {
            out = withMotion;
            changed = true;
        }

        return changed ? out : null;
    }

    private static boolean isCaretToken(String token) {
        return token != null && CARET_TOKEN.matcher(token).matches();
    }

    /**
     * Offsets the origin along the left, up and forward unit vectors. With origin (10, 64, 10),
     * yaw 0 and pitch 0, left is (1,0,0), up (0,1,0) and forward (0,0,1), so ^1 ^2 ^3 gives (11,
     * 66, 13).
     */
    private Vec3d resolveTriple(ICommandSender sender, double left, double up, double forward, boolean allBare) {
        if (allBare) {
            return resolveLookAtPoint(sender);
        }

        Entity entity = sender.func_174793_f();
        Vec3d origin;
        float yaw, pitch;
        if (entity != null) {
            origin = entity.func_174791_d();
            yaw = entity.field_70177_z;
            pitch = entity.field_70125_A;
        } else {
            origin = sender.func_174791_d();
            yaw = 0.0F;
            pitch = 0.0F;
        }

        Vec3d leftVec = getLeftVec(yaw, pitch);
        Vec3d upVec = getUpVec(yaw, pitch);
        Vec3d forwardVec = getLookVec(yaw, pitch);

        double x = origin.field_72450_a + leftVec.field_72450_a * left + upVec.field_72450_a * up
                + forwardVec.field_72450_a * forward;
        double y = origin.field_72448_b + leftVec.field_72448_b * left + upVec.field_72448_b * up
                + forwardVec.field_72448_b * forward;
        double z = origin.field_72449_c + leftVec.field_72449_c * left + upVec.field_72449_c * up
                + forwardVec.field_72449_c * forward;
        return new Vec3d(x, y, z);
    }

    /**
     * Casts a ray MAX_RAY_DISTANCE along the view. If a block is hit, the result is that block's
     * position with 0.5 added to the first and third coordinates. Otherwise the ray's end point is
     * returned.
     */
    private Vec3d resolveLookAtPoint(ICommandSender sender) {
        World world = sender.func_130014_f_();
        Entity entity = sender.func_174793_f();
        Vec3d origin;
        float yaw, pitch;
        if (entity != null) {
            origin = entity.func_174824_e(1.0F);
            yaw = entity.field_70177_z;
            pitch = entity.field_70125_A;
        } else {
            origin = sender.func_174791_d();
            yaw = 0.0F;
            pitch = 0.0F;
        }

        Vec3d look = getLookVec(yaw, pitch);
        Vec3d end = origin.func_72441_c(
                look.field_72450_a * MAX_RAY_DISTANCE,
                look.field_72448_b * MAX_RAY_DISTANCE,
                look.field_72449_c * MAX_RAY_DISTANCE);

        RayTraceResult hit = world.func_147447_a(origin, end, false, true, false);

        if (hit != null && hit.field_72313_a == RayTraceResult.Type.BLOCK) {
            BlockPos pos = hit.func_178782_a();
            return new Vec3d(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);
        }
        return end;
    }

    /**
     * Returns {yaw, pitch}, or {0, 0} when the sender has no entity.
     */
    private static float[] getSenderRotation(ICommandSender sender) {
        Entity entity = sender.func_174793_f();
        if (entity != null) {
            return new float[] { entity.field_70177_z, entity.field_70125_A };
        }
        return new float[] { 0.0F, 0.0F };
    }

    /**
     * Expects index 0 as the entity id, indexes 1 to 3 as the position, and any later tokens as
     * NBT. With yaw 90 and pitch -15.5 and no NBT, it appends "{Rotation:[90.0,-15.5]}".
     */
    private String[] injectSummonRotation(String[] out, float yaw, float pitch) {
        String rotationTag = "Rotation:[" + formatDecimal(yaw) + "," + formatDecimal(pitch) + "]";

        if (out.length == 4) {
            String[] withNbt = new String[5];
            System.arraycopy(out, 0, withNbt, 0, 4);
            withNbt[4] = "{" + rotationTag + "}";
            return withNbt;
        }

        // The command line was split on spaces, so NBT tokens from index 4 on are joined back into
        // one string before being inspected.
        StringBuilder nbtBuilder = new StringBuilder();
        for (int k = 4; k < out.length; k++) {
            if (nbtBuilder.length() > 0) nbtBuilder.append(' ');
            nbtBuilder.append(out[k]);
        }
        String nbt = nbtBuilder.toString().trim();

        if (ROTATION_PRESENT.matcher(nbt).find()) {
            return out;
        }

        // A braced compound gets Rotation prepended, and the tokens collapse into a single element
        // at index 4. For example, {CustomName:"a"} becomes
        // {Rotation:[90.0,-15.5],CustomName:"a"}.
        if (nbt.startsWith("{") && nbt.endsWith("}")) {
            String inner = nbt.substring(1, nbt.length() - 1).trim();
            String newNbt = inner.isEmpty()
                    ? "{" + rotationTag + "}"
                    : "{" + rotationTag + "," + inner + "}";
            String[] result = new String[5];
            System.arraycopy(out, 0, result, 0, 4);
            result[4] = newNbt;
            return result;
        }

        // NBT that is not wrapped in braces is returned untouched, without any rotation.
        return out;
    }

    /**
     * Motion gets only the rotated direction, not the sender's position. With yaw 0 and pitch 0,
     * Motion:[^0,^0,^1d] becomes Motion:[0.0,0.0,1.0]. Returns null when no Motion entry matched.
     */
    private String[] applyMotionCarets(ICommandSender sender, String[] out) {
        String joined = String.join(" ", out);
        // Quick substring check that skips the regex when either marker is absent.
        if (joined.indexOf('^') < 0 || joined.indexOf("Motion") < 0) return null;

        Matcher m = MOTION_PATTERN.matcher(joined);
        StringBuffer sb = new StringBuffer();
        boolean any = false;

        Entity entity = sender.func_174793_f();
        float yaw = entity != null ? entity.field_70177_z : 0.0F;
        float pitch = entity != null ? entity.field_70125_A : 0.0F;
        Vec3d leftVec = getLeftVec(yaw, pitch);
        Vec3d upVec = getUpVec(yaw, pitch);
        Vec3d forwardVec = getLookVec(yaw, pitch);

        while (m.find()) {
            double left = parseCaretComponent(m.group(1));
            double up = parseCaretComponent(m.group(2));
            double forward = parseCaretComponent(m.group(3));

            double mx = leftVec.field_72450_a * left + upVec.field_72450_a * up + forwardVec.field_72450_a * forward;
            double my = leftVec.field_72448_b * left + upVec.field_72448_b * up + forwardVec.field_72448_b * forward;
            double mz = leftVec.field_72449_c * left + upVec.field_72449_c * up + forwardVec.field_72449_c * forward;

            String replacement = "Motion:[" + formatDecimal(mx)
                    + "," + formatDecimal(my) + "," + formatDecimal(mz) + "]";
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            any = true;
        }
        m.appendTail(sb);
        if (!any) return null;

        // Re-split into command arguments on the same separator used for joining.
        return sb.toString().split(" ", -1);
    }

    /**
     * Also examples: "^2.5f" yields 2.5, "^-1" yields -1.0, and a bare "^" yields 0.0. The regex
     * group guarantees at least one digit after the caret.
     */
    private static double parseCaretComponent(String token) {
        if (token.equals("^")) return 0.0;
        // Strip the caret and an optional NBT type suffix.
        String numPart = token.substring(1);
        char last = numPart.charAt(numPart.length() - 1);
        if (last == 'd' || last == 'D' || last == 'f' || last == 'F') {
            numPart = numPart.substring(0, numPart.length() - 1);
        }
        return Double.parseDouble(numPart);
    }

    /**
     * Unit view vector. Yaw 0 and pitch 0 give (0,0,1), and yaw 90 gives (-1,0,0). Positive pitch
     * tilts y negative.
     */
    private static Vec3d getLookVec(float yaw, float pitch) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double x = -Math.sin(yawRad) * Math.cos(pitchRad);
        double y = -Math.sin(pitchRad);
        double z = Math.cos(yawRad) * Math.cos(pitchRad);
        return new Vec3d(x, y, z);
    }

    /**
     * The look vector with pitch reduced by 90, which is perpendicular to it. At pitch 0 it is
     * (0,1,0).
     */
    private static Vec3d getUpVec(float yaw, float pitch) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch - 90.0F);
        double x = -Math.sin(yawRad) * Math.cos(pitchRad);
        double y = -Math.sin(pitchRad);
        double z = Math.cos(yawRad) * Math.cos(pitchRad);
        return new Vec3d(x, y, z);
    }

    /**
     * Cross product of up and forward, normalised. At yaw 0 and pitch 0 this gives (1,0,0). The
     * length guard returns a zero vector instead of dividing by a near-zero length.
     */
    private static Vec3d getLeftVec(float yaw, float pitch) {
        Vec3d forward = getLookVec(yaw, pitch);
        Vec3d up = getUpVec(yaw, pitch);
        double x = up.field_72448_b * forward.field_72449_c - up.field_72449_c * forward.field_72448_b;
        double y = up.field_72449_c * forward.field_72450_a - up.field_72450_a * forward.field_72449_c;
        double z = up.field_72450_a * forward.field_72448_b - up.field_72448_b * forward.field_72450_a;
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-6) {
            return new Vec3d(0.0, 0.0, 0.0);
        }
        return new Vec3d(x / len, y / len, z / len);
    }

    /**
     * Rounds to four decimals and drops trailing zeros. 1.23456 gives "1.2346" and 2.0 gives "2".
     * The explicit zero check yields "0" for any value that rounds to zero.
     */
    private static String formatNumber(double value) {
        BigDecimal bd = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        if (bd.compareTo(BigDecimal.ZERO) == 0) return "0";
        return bd.toPlainString();
    }

    /**
     * Same rounding as formatNumber but never ends without a fraction. 2.0 gives "2.0", and 100
     * (which strips to scale -2) gives "100.0".
     */
    private static String formatDecimal(double value) {
        BigDecimal bd = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        // Always keep at least one decimal place so NBT reads the value as a floating-point number.
        if (bd.scale() < 1) bd = bd.setScale(1, RoundingMode.HALF_UP);
        return bd.toPlainString();
    }

    // A rotation to apply to a summoned entity once it joins the world near the given position.
    private static final class PendingRotation {
        final World world;
        final double x, y, z;
        final String entityId;
        final float yaw, pitch;
        /**
         * Compared with the world's func_82737_E() value; the entry stops matching once that value
         * passes this one.
         */
        final long expireAtTick;
        PendingRotation(World world, double x, double y, double z, String entityId,
                        float yaw, float pitch, long expireAtTick) {
            this.world = world;
            this.x = x; this.y = y; this.z = z;
            this.entityId = entityId;
            this.yaw = yaw; this.pitch = pitch;
            this.expireAtTick = expireAtTick;
        }
    }

    // Re-applies a rotation for a few server ticks so it is not overwritten right after spawning.
    private static final class ReapplyTask {
        final Entity entity;
        final float yaw, pitch;
        /**
         * Number of remaining server ticks on which the rotation is applied again.
         */
        int ticksLeft;
        ReapplyTask(Entity entity, float yaw, float pitch, int ticksLeft) {
            this.entity = entity; this.yaw = yaw; this.pitch = pitch; this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Shared by the command, join and tick handlers. CopyOnWriteArrayList iterates over a
     * snapshot, so entries can be removed inside the for-each loops below.
     */
    private static final List<PendingRotation> PENDING_ROTATIONS = new CopyOnWriteArrayList<>();
    private static final List<ReapplyTask> REAPPLY_TASKS = new CopyOnWriteArrayList<>();

    private void registerPendingRotationFix(ICommandSender sender, String[] out, float yaw, float pitch) {
        World world = sender.func_130014_f_();
        // Positions in out were already formatted by formatNumber, so the parse normally succeeds.
        // A failure just skips the fix, and the summon's NBT Rotation remains.
        if (world == null || world.field_72995_K || out.length < 4) return;
        try {
            double x = Double.parseDouble(out[1]);
            double y = Double.parseDouble(out[2]);
            double z = Double.parseDouble(out[3]);
            long expireAtTick = world.func_82737_E() + 40L;
            // out[0] is stored as typed, for example "pig" or "minecraft:pig". The join handler
            // accepts either form.
            PENDING_ROTATIONS.add(new PendingRotation(world, x, y, z, out[0], yaw, pitch, expireAtTick));
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Returns early in the common case of no pending summons, before any entity lookup.
        if (PENDING_ROTATIONS.isEmpty()) return;
        World world = event.getWorld();
        if (world.field_72995_K) return;
        Entity entity = event.getEntity();
        long now = world.func_82737_E();

        ResourceLocation key = EntityList.func_191301_a(entity);
        String entityId = key != null ? key.toString() : null;

        for (PendingRotation pending : PENDING_ROTATIONS) {
            if (pending.world != world) continue;
            // An entry is accepted while now is less than or equal to expireAtTick.
            if (now > pending.expireAtTick) continue;
            boolean idMatches = entityId != null && (
                    entityId.equalsIgnoreCase(pending.entityId)
                    || entityId.equalsIgnoreCase("minecraft:" + pending.entityId));
            if (!idMatches) continue;
            double dx = entity.field_70165_t - pending.x;
            double dy = entity.field_70163_u - pending.y;
            double dz = entity.field_70161_v - pending.z;
            // The entity must be within 2 blocks (squared distance 4). Offsets (1,1,1) give 3 and
            // pass, while (2,1,0) gives 5 and is skipped.
            if (dx * dx + dy * dy + dz * dz > 4.0) continue;
            applyRotation(entity, pending.yaw, pending.pitch);
            PENDING_ROTATIONS.remove(pending);
            REAPPLY_TASKS.add(new ReapplyTask(entity, pending.yaw, pending.pitch, 3));
            // Only the first match is consumed, so two identical summons at the same spot each use
            // up one entry.
            break;
        }

        // Expired entries are purged only here, so they linger until some entity joins a world.
        PENDING_ROTATIONS.removeIf(p -> now > p.expireAtTick);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase applies the rotation after that tick's entity updates.
        if (event.phase != TickEvent.Phase.END) return;
        if (REAPPLY_TASKS.isEmpty()) return;
        for (ReapplyTask task : REAPPLY_TASKS) {
            // Drops tasks whose entity has field_70128_L set or whose count has run out. A task
            // added with 3 is applied on three ticks.
            if (task.entity.field_70128_L || task.ticksLeft <= 0) {
                REAPPLY_TASKS.remove(task);
                continue;
            }
            applyRotation(task.entity, task.yaw, task.pitch);
            task.ticksLeft--;
            if (task.ticksLeft <= 0) REAPPLY_TASKS.remove(task);
        }
    }

    /**
     * Sets the current and previous rotation fields, plus the four living-entity angle fields (all
     * to yaw), so that no stale angle remains.
     */
    private static void applyRotation(Entity entity, float yaw, float pitch) {
        entity.field_70177_z = yaw;
        entity.field_70125_A = pitch;
        entity.field_70126_B = yaw;
        entity.field_70127_C = pitch;
        if (entity instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) entity;
            living.field_70759_as = yaw;
            living.field_70761_aq = yaw;
            living.field_70758_at = yaw;
            living.field_70760_ar = yaw;
        }
        // Broadcasts the new state from the server. The head angle is yaw * 256 / 360 passed
        // through func_76141_d and cast to a byte, so yaw 90 starts from 64.0.
        if (!entity.field_70170_p.field_72995_K && entity.field_70170_p instanceof WorldServer) {
            WorldServer worldServer = (WorldServer) entity.field_70170_p;
            worldServer.func_73039_n().func_151247_a(entity, new SPacketEntityTeleport(entity));
            worldServer.func_73039_n().func_151247_a(entity,
                new SPacketEntityHeadLook(entity, (byte) MathHelper.func_76141_d(yaw * 256.0F / 360.0F)));
        }
    }
}
