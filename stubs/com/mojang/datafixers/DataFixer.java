// Stand-in for DataFixerUpper's DataFixer: only handed to region storage, which has nothing to upgrade.
package com.mojang.datafixers;

public interface DataFixer {
}
