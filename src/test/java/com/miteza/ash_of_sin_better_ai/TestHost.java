/*
 * Boots one server that every test shares. The static initializer wipes the game directory, points
 * FMLPaths at it, loads the mod from the location AshOfSin's classes come from, and starts the
 * server. Helpers then spawn players and named zombies at y 64, advance ticks, read game time and
 * run commands. All of this lives in static state, so tests call clear() first to drop leftover
 * entities and the mod's per-mob records.
 */
package com.miteza.ash_of_sin_better_ai;

import com.miteza.ash_of_sin_better_ai.hate.BetterAIHateManager;
import com.miteza.ash_of_sin_better_ai.hate.FriendlyFireCautionHandler;
import com.miteza.ash_of_sin_better_ai.main.AshOfSin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/** The mod loaded once by the stand-in host from its class folder, as the game would load it, and one server. */
public final class TestHost {
    /**
     * Relative to the working directory; the config files and the delete walk below both live
     * under it.
     */
    public static final Path GAME_DIR = Path.of("target", "test-run");
    public static final MinecraftServer SERVER;

    static {
        try {
            if (Files.exists(GAME_DIR)) {
                try (Stream<Path> files = Files.walk(GAME_DIR)) {
                    // Reverse order deletes files before the folders that hold them, since a
                    // non-empty folder can't be deleted, so each run starts without an old config
                    // and the mod writes its defaults again.
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            FMLPaths.loadAbsolutePaths(GAME_DIR);
            // The code source of AshOfSin is the folder or jar its classes come from; going
            // through toURI turns escaped URL characters back into a plain path.
            ModLoader.load(Path.of(AshOfSin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            SERVER = new MinecraftServer();
            SERVER.start();
        } catch (Exception e) {
            // Wrapping makes the first use of the class fail with the cause attached; any later
            // use then gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestHost() {}

    public static ServerLevel level() {
        return SERVER.overworld();
    }

    /** An empty overworld; the mod forgets the removed mobs as it does dead ones. */
    public static void clear() {
        for (Entity entity : level().getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                SERVER.getPlayerList().remove(player);
            } else {
                entity.discard();
                // Each mob's UUID is also dropped from both handlers' records, so a test starting
                // with clear() finds no mind, caution or hate left over from an earlier test.
                FriendlyFireCautionHandler.removeMob(entity.getUUID());
                BetterAIHateManager.removeMob(entity.getUUID());
            }
        }
    }

    public static ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(SERVER, level(), name);
        // Every spawn uses y 64, so tests lay entities out by x and z and the distances between
        // them are horizontal.
        player.setPos(x, 64, z);
        SERVER.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static Zombie zombie(String name, double x, double z) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level());
        // The status and reset commands find a mob by this name and print it in their replies.
        zombie.setCustomName(Component.literal(name));
        zombie.setPos(x, 64, z);
        level().addFreshEntity(zombie);
        return zombie;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer();
        }
    }

    public static long now() {
        // Overworld game time; tests pass it as the tick argument to the mod's record calls, so
        // those stamps line up with server ticks.
        return level().getGameTime();
    }

    /** Runs a command and returns what the source was sent. */
    public static String run(CommandSourceStack source, String command) {
        // Cleared first so the result holds only this command's replies, joined one per line; a
        // parse error comes back the same way.
        source.getMessages().clear();
        SERVER.getCommands().performPrefixedCommand(source, command);
        return String.join("\n", source.getMessages().stream().map(Component::getString).toList());
    }

    public static CommandSourceStack console(int permission) {
        // No entity, so commands see a console with no position; level 0 reaches commands open to
        // anyone and level 4 reaches the operator ones.
        return new CommandSourceStack(SERVER, null, permission);
    }

}
