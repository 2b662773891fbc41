/*
 * Checks the IBetterAIHateApi calls against the manager's state: recording an impact hit, forcing
 * and clearing a target, the management switch, caution and tank-type readings, and marking a
 * rescuer.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.TestHost;
import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BetterAIHateApiTest {
    /**
     * Held as the interface type, so only the methods it declares are exercised; results are
     * checked through BetterAIHateManager directly.
     */
    private final IBetterAIHateApi api = BetterAIHateApi.INSTANCE;

    @BeforeEach
    void emptyWorld() {
        TestHost.clear();
    }

    @Test
    void anImpactRecordedThroughTheApiCountsOnceWithItsDamage() {
        Zombie zombie = TestHost.zombie("z", 0, 0);
        ServerPlayer player = TestHost.player("p", 2, 0);
        DamageSource source = player.damageSources().playerAttack(player);
        // The return value is the attack memory stored for this hit, 25.
        assertEquals(25.0F, api.recordImpactAttack(zombie, player, 25.0F, source, TestHost.now(), 0), 1e-6);
        zombie.hurt(source, 4.0F);
        // The later real hurt of 4 adds nothing to the memory, so the impact counts once, while
        // health still drops from 20 to 16.
        assertEquals(25.0F, BetterAIHateManager.getEntry(zombie.getUUID(), player.getUUID()).attackMemory, 1e-6);
        assertEquals(16.0F, zombie.getHealth(), 1e-6);
    }

    @Test
    void forcedTargetWinsForEverOrForItsTicksAndCanBeCleared() {
        ServerPlayer near = TestHost.player("near", 2, 0);
        ServerPlayer far = TestHost.player("far", 25, 0);
        Zombie zombie = TestHost.zombie("z", 0, 0);
        // Speed 0 keeps the zombie in place, so near stays at 2 and far at 25.
        zombie.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        api.forceTarget(zombie, far);
        // Without a duration the force on far lasts past 150 ticks, even though near is closer.
        TestHost.tick(150);
        assertEquals(far, zombie.getTarget());
        api.clearForcedTarget(zombie);
        // After clearing, a 10-tick force takes effect on the very next tick.
        api.forceTarget(zombie, near, 10);
        TestHost.tick(1);
        assertEquals(near, zombie.getTarget());
        api.forceTarget(zombie, far, 10);
        TestHost.tick(11);
        // Eleven ticks after a 10-tick force, no forced id remains for the current time.
        assertEquals(null, BetterAIHateManager.getForcedTargetId(zombie.getUUID(), TestHost.now()));
    }

    @Test
    void managementCautionAndRescueReadThroughTheApi() {
        Zombie zombie = TestHost.zombie("z", 0, 0);
        ServerPlayer rescuer = TestHost.player("rescuer", 5, 0);
        assertTrue(api.shouldManageMob(zombie));
        // With BETTER_AI_ON off, shouldManageMob turns false; the finally block switches it back
        // for later tests.
        BetterAIConfig.BETTER_AI_ON.set(false);
        try {
            assertFalse(api.shouldManageMob(zombie));
        } finally {
            BetterAIConfig.BETTER_AI_ON.set(true);
        }
        // A fresh zombie with no friendly fire reads zero caution, and a player without a tank
        // enchantment reads type 0.
        assertEquals(0.0F, api.getFriendlyFireCaution(zombie));
        assertEquals(0, api.getTankEnchantType(rescuer));
        api.markRescuer(rescuer);
        TestHost.tick(1);
        // The mark takes effect on the next tick, after which the rescue hate reads 200.
        assertEquals(200.0, BetterAIHateManager.getRescueHate(rescuer.getUUID()));
    }
}
