// Stand-in of Minecraft 1.12.2, not the game: a flat world, every block whose y is below 4 solid, none above.
package net.minecraft.world;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

public class World {

    public boolean field_72995_K;
    private long totalWorldTime;

    public long func_82737_E() {
        return totalWorldTime;
    }

    public void setTotalWorldTime(long time) {
        this.totalWorldTime = time;
    }

    private static boolean isSolid(int y) {
        return y < 4;
    }

    // Walks the blocks that the segment from start to end passes through, in order, and returns the first solid one.
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid,
                                        boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
        double[] from = { start.field_72450_a, start.field_72448_b, start.field_72449_c };
        double[] along = { end.field_72450_a - from[0], end.field_72448_b - from[1], end.field_72449_c - from[2] };
        int[] block = new int[3], step = new int[3];
        double[] nextCrossing = new double[3], crossingGap = new double[3];
        for (int a = 0; a < 3; a++) {
            block[a] = (int) Math.floor(from[a]);
            step[a] = (int) Math.signum(along[a]);
            crossingGap[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / along[a]);
            double toEdge = step[a] > 0 ? block[a] + 1 - from[a] : from[a] - block[a];
            nextCrossing[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : toEdge * crossingGap[a];
        }
        // The three flags are ignored and solidity depends on y alone, whereas Minecraft's trace
        // checks each real block and honours the flags.
        while (!isSolid(block[1])) {
            int a = nextCrossing[0] < nextCrossing[1]
                    ? (nextCrossing[0] < nextCrossing[2] ? 0 : 2)
                    : (nextCrossing[1] < nextCrossing[2] ? 1 : 2);
            if (nextCrossing[a] > 1.0) return null;
            block[a] += step[a];
            nextCrossing[a] += crossingGap[a];
        }
        return new RayTraceResult(new BlockPos(block[0], block[1], block[2]));
    }
}
