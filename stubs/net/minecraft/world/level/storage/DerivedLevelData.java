// Stand-in for Minecraft's DerivedLevelData: the level data of a dimension other than the overworld,
// which shares the world spawn of the data it wraps.
package net.minecraft.world.level.storage;

public final class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public RespawnData getRespawnData() {
        return wrapped.getRespawnData();
    }

    @Override
    public void setRespawnData(RespawnData respawnData) {
        wrapped.setRespawnData(respawnData);
    }
}
