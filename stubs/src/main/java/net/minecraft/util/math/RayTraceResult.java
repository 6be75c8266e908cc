// Stand-in of Minecraft 1.12.2, not the game: what a ray hit; here only blocks are hit.
package net.minecraft.util.math;

public class RayTraceResult {

    public enum Type { MISS, BLOCK, ENTITY }

    public Type field_72313_a;
    private final BlockPos blockPos;

    public RayTraceResult(BlockPos blockPos) {
        this.field_72313_a = Type.BLOCK;
        this.blockPos = blockPos;
    }

    public BlockPos func_178782_a() {
        return blockPos;
    }
}
