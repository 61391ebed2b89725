// Stand-in for Minecraft's DataFixers: hands out the one DataFixer.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public final class DataFixers {
    private static final DataFixer DATA_FIXER = new DataFixer() {
    };

    public static DataFixer getDataFixer() {
        return DATA_FIXER;
    }
}
