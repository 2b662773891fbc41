/*
 * Checks the mod as TestHost loads it. Loading must write the config file with its default
 * sections and values, list the mod as loaded, and hook its game-bus handlers so they act on the
 * next tick. DebugLogger must print to standard output only while the DEBUG setting is on. The
 * second test changes the shared DEBUG value and System.out, so it restores both in a finally
 * block before asserting.
 */
package com.miteza.ash_of_sin_better_ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void loadingRegistersAndWritesTheConfigWithDefaults() throws Exception {
        // The first use of TestHost runs its static loader, which writes this file; clear() then
        // removes mobs and players left by other tests so Steve is the only candidate.
        TestHost.clear();
        Path file = TestHost.GAME_DIR.resolve("config/ash_of_sin/better_ai.toml");
        String text = Files.readString(file);
        // The whole file text is the failure message, so a wrong default shows what was actually
        // written.
        assertTrue(text.contains("[friendlyFire]") && text.contains("trackingRange = 32.0") && text.contains("thinkMaxTicks = 20"), text);
        assertTrue(ModList.get().isLoaded("ash_of_sin_better_ai"));
        assertEquals(3, BetterAIConfig.BATTLE_LIMIT.get());
        // the game-bus subscribers are registered: a zombie next to a player is taken in hand by the hate handler
        ServerPlayer steve = TestHost.player("Steve", 0, 0);
        Zombie zombie = TestHost.zombie("z", 3, 0);
        // One server tick is enough for the handler to pick a player 3 blocks away.
        TestHost.tick(1);
        assertEquals(steve, zombie.getTarget());
    }

    @Test
    void debugLinesAreWrittenOnlyWhileDebugIsOn() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            // Printed while DEBUG is still false, so it must not appear in the captured text.
            DebugLogger.debug("hidden {}", 1);
            BetterAIConfig.DEBUG.set(true);
            DebugLogger.debug("shown {} of {}", 2, "lines");
        } finally {
            BetterAIConfig.DEBUG.set(false);
            System.setOut(out);
        }
        // Only the second call printed; each {} was filled in order by 2 and "lines", and trim
        // drops the line separator.
        assertEquals("[DEBUG] shown 2 of lines", captured.toString().trim());
    }
}
