// Stand-in for Minecraft's SimpleRegionStorage: one tag a chunk, one compressed file a tag, under the
// folder it is given. Writes are done when write returns, so synchronize and close have none left.
package net.minecraft.world.level.chunk.storage;

import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;

public class SimpleRegionStorage implements AutoCloseable {
    private final Path folder;

    public SimpleRegionStorage(RegionStorageInfo info, Path folder, DataFixer fixer, boolean sync, DataFixTypes type) {
        this.folder = folder;
    }

    /** A chunk that was never written reads as empty. */
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        Path file = file(pos);
        try {
            return CompletableFuture.completedFuture(
                    Files.exists(file) ? Optional.of(NbtIo.readCompressed(file)) : Optional.empty());
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public CompletableFuture<Void> write(ChunkPos pos, CompoundTag tag) {
        try {
            NbtIo.writeCompressed(tag, file(pos));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public CompletableFuture<Void> synchronize(boolean flush) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void close() throws IOException {
    }

    private Path file(ChunkPos pos) {
        return folder.resolve("c." + pos.x() + "." + pos.z() + ".dat");
    }
}
