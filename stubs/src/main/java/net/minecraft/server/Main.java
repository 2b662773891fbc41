// Stand-in for Minecraft 1.21.1's dedicated server start (not served here): loads the mod and takes console commands.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * {@code java -cp <stubs jar>:<libs> net.minecraft.server.Main <mod jar>}: an overworld with the op player
 * Steve and three zombies, zombie1..zombie3, a few blocks away. Each line of standard input runs as Steve's
 * command; {@code stop} or the end of input ends the server.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of(""));
        ModLoader.load(Path.of(args[0]));

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer steve = new ServerPlayer(server, level, "Steve");
        steve.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        steve.setHealth(200.0F);
        steve.setPos(0.0, 64.0, 0.0);
        server.getPlayerList().placeNewPlayer(steve);
        for (int i = 1; i <= 3; i++) {
            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            zombie.setCustomName(Component.literal("zombie" + i));
            zombie.setPos(6.0, 64.0, (i - 2) * 2.0);
            level.addFreshEntity(zombie);
        }
        server.start();
        System.out.println("Stand-in server started: Steve (op) and zombie1..zombie3 in the overworld. Type commands; 'stop' ends.");

        CommandSourceStack source = new CommandSourceStack(server, steve, 4);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("stop")) break;
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(source, line);
            source.getMessages().forEach(message -> System.out.println(message.getString()));
            source.getMessages().clear();
        }
        System.out.println("Stopping server");
    }
}
