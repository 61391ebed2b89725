// Stand-in for Minecraft's BlockEntity: a chest's contents, saved to and loaded from tags.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;

public class BlockEntity {
    private final BlockPos pos;
    private String items = "";

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void loadWithComponents(ValueInput input) {
        items = input.getStringOr("Items", "");
    }

    public CompoundTag saveWithFullMetadata() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        tag.putString("Items", items);
        return tag;
    }

    /** The stand-in saves every loaded chunk whole, so a change needs no mark. */
    public void setChanged() {
    }
}
