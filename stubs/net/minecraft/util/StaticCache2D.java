// Stand-in for Minecraft's StaticCache2D: the neighbouring chunks handed to a generation step. The
// stand-in generates each chunk on its own, so this is only the type of the steps' parameter.
package net.minecraft.util;

public final class StaticCache2D<T> {
}
