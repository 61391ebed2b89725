// Stand-in for Minecraft's LevelChunk: a chunk of a ServerLevel, as generated or loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ServerLevel level, ChunkPos pos) {
        super(pos, level.getMinY(), level.getMaxY() - level.getMinY() + 1);
    }
}
