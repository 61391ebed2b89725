// Stand-in for Minecraft's Block: a block with one state, an id for saving, and the character the
// start's map shows for it.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private static final List<Block> BY_ID = new ArrayList<>();
    private final int id;
    private final char symbol;
    private final boolean hasBlockEntity;
    private final BlockState defaultState;

    public Block(char symbol, boolean hasBlockEntity) {
        this.id = BY_ID.size();
        this.symbol = symbol;
        this.hasBlockEntity = hasBlockEntity;
        this.defaultState = new BlockState(this);
        BY_ID.add(this);
    }

    public static Block byId(int id) {
        return BY_ID.get(id);
    }

    public int id() {
        return id;
    }

    public char symbol() {
        return symbol;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
