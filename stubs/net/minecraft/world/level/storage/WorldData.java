// Stand-in for Minecraft's WorldData: the world's seed and the overworld's level data (the world spawn).
package net.minecraft.world.level.storage;

public final class WorldData implements ServerLevelData {
    private final long seed;
    private RespawnData respawnData;

    public WorldData(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }

    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public RespawnData getRespawnData() {
        return respawnData;
    }

    @Override
    public void setRespawnData(RespawnData respawnData) {
        this.respawnData = respawnData;
    }
}
