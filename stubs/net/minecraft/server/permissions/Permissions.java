// Stand-in for Minecraft's Permissions: a permission level, held by a command source and asked for
// by commands (2 for gamemasters, 4 for operators and the console).
package net.minecraft.server.permissions;

public record Permissions(int level) {
    public static final Permissions NONE = new Permissions(0);
    public static final Permissions COMMANDS_GAMEMASTER = new Permissions(2);
    public static final Permissions OWNERS = new Permissions(4);

    public boolean hasPermission(Permissions required) {
        return level >= required.level;
    }
}
