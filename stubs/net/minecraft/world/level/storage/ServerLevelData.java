// Stand-in for Minecraft's ServerLevelData: level data whose spawn can be moved.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setRespawnData(RespawnData respawnData);
}
