// Stand-in for Minecraft's dedicated server start: a world in run/world, the game folder run, an
// operator player Explorer, and lines from standard input until "stop" or the end of the input; a line
// that starts with "/" is Explorer's command, any other line that is no verb here the console's.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Main {
    private static final long SEED = 20_240_601L;
    private static final Map<String, ResourceKey<Level>> DIMENSIONS =
            Map.of("overworld", Level.OVERWORLD, "the_nether", Level.NETHER, "the_end", Level.END);

    /**
     * Unlike the game's Main, which parses options and starts a dedicated server that ticks on its
     * own thread and reads the console on another, everything here runs on the calling thread.
     * Time advances only through the tick verb, and each line's messages to Explorer print before
     * the next line is read.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("fabric.gameDir", "run");
        MinecraftServer server = new MinecraftServer(Path.of("run", "world"), SEED);
        server.start();
        ServerPlayer explorer = server.placeNewPlayer("Explorer", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                explorer = run(server, explorer, line.trim(), words);
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
            explorer.messages.forEach(System.out::println);
            explorer.messages.clear();
        }
        server.stop();
    }

    private static ServerPlayer run(MinecraftServer server, ServerPlayer explorer, String line, String[] words) {
        ServerLevel level = explorer.level();
        switch (words[0]) {
            case "" -> { }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "tp" -> explorer.moveNextTick(Integer.parseInt(words[1]) + 0.5, Integer.parseInt(words[2]) + 0.5);
            case "dim" -> explorer.changeDimension(server.getLevel(DIMENSIONS.get(words[1])));
            case "respawn" -> explorer = server.respawn(explorer);
            case "summon" -> {
                Entity entity = switch (words[1]) {
                    case "mob" -> new LivingEntity(0.6F, 1.95F);
                    case "projectile" -> new Projectile();
                    default -> new Entity(0.25F, 0.25F);
                };
                int x = Integer.parseInt(words[2]);
                int z = Integer.parseInt(words[3]);
                entity.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
                level.addFreshEntity(entity);
            }
            case "use" -> explorer.useBlock(position(words));
            case "break" -> explorer.destroyBlock(position(words));
            case "map" -> printMap(explorer, words.length > 1 ? Integer.parseInt(words[1]) : 8);
            default -> server.getCommands().performPrefixedCommand(line.startsWith("/")
                    ? explorer.createCommandSourceStack() : server.createCommandSourceStack(), line);
        }
        return explorer;
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** North up; each column shows its top block, '.' when it holds nothing, '@' where Explorer is. */
    private static void printMap(ServerPlayer explorer, int radius) {
        ServerLevel level = explorer.level();
        for (int z = explorer.getBlockZ() - radius; z <= explorer.getBlockZ() + radius; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = explorer.getBlockX() - radius; x <= explorer.getBlockX() + radius; x++) {
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                row.append(x == explorer.getBlockX() && z == explorer.getBlockZ() ? '@'
                        : level.getBlockState(new BlockPos(x, top, z)).getBlock().symbol());
            }
            System.out.println(row);
        }
        System.out.println("Explorer at " + explorer.getBlockX() + " " + explorer.getBlockY() + " " + explorer.getBlockZ()
                + " in " + level.dimension().identifier());
    }
}
