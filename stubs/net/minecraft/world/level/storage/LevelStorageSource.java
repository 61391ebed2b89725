// Stand-in for Minecraft's LevelStorageSource: access to one world folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

/**
 * Minecraft locks the world folder; this access never does.
 */
public final class LevelStorageSource {
    public static final class LevelStorageAccess {
        private final Path folder;

        public LevelStorageAccess(Path folder) {
            this.folder = folder;
        }

        public Path getLevelPath(LevelResource resource) {
            return folder.resolve(resource.id()).normalize();
        }
    }
}
