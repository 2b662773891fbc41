/*
 * Checks how a zombie learns caution from hitting allies that fight the same player.
 * recordFriendlyFire and doHurtTarget raise caution, a high enough value suppresses hits and holds
 * or moves the mob in stages, and caution decays over ticks. Held mobs get their speed back when
 * the player leaves or the feature is switched off, and the base speed is never changed.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.TestHost;
import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FriendlyFireCautionTest {
    private ServerPlayer player;

    @BeforeEach
    void fight() {
        TestHost.clear();
        player = TestHost.player("p", 0, 0);
    }

    private Zombie fighter(String name, double x, double z) {
        Zombie zombie = TestHost.zombie(name, x, z);
        // Targeting the shared player is what makes hits between these zombies count as friendly
        // fire.
        zombie.setTarget(player);
        return zombie;
    }

    /** Friendly fires on successive ticks until the caution reaches the threshold (streak and growth vary the steps). */
    private static void learnUpTo(Zombie attacker, float threshold) {
        long tick = TestHost.now();
        while (FriendlyFireCautionHandler.getCaution(attacker) < threshold) {
            // Successive ticks build a streak, so the steps grow and the loop may pass the
            // threshold by more than one step.
            FriendlyFireCautionHandler.recordFriendlyFire(attacker, tick++);
        }
    }

    @Test
    void hurtingAnAllyOnTheSamePlayerTeachesCautionThatHoldsHitsAndDecays() {
        Zombie attacker = fighter("a", 5, 0);
        Zombie victim = fighter("v", 5, 3);
        Zombie bystander = TestHost.zombie("b", 5, -3);
        bystander.setTarget(TestHost.player("other", 30, 30));
        attacker.doHurtTarget(bystander);
        // The bystander targets another player, so hitting it teaches no caution.
        assertEquals(0.0F, FriendlyFireCautionHandler.getCaution(attacker));

        attacker.doHurtTarget(victim);
        float caution = FriendlyFireCautionHandler.getCaution(attacker);
        // One friendly fire gives the attacker between 1.1 and 2.0 caution and the victim at least
        // 0.55.
        assertTrue(caution >= 1.1F && caution <= 2.0F, "caution " + caution);
        assertTrue(FriendlyFireCautionHandler.getCaution(victim) >= 0.55F);
        attacker.doHurtTarget(player);
        // At that caution the swing at the player is held back, leaving 20 health.
        assertEquals(20.0F, player.getHealth());

        TestHost.tick(20);
        // Twenty ticks of decay take 0.05 off.
        assertEquals(caution - 0.05F, FriendlyFireCautionHandler.getCaution(attacker), 1e-4);
    }

    @Test
    void cautionStagesRetreatFromThePlayerThenFromTheirKind() {
        Zombie attacker = fighter("a", 3, 0);
        Zombie ally = fighter("ally", 3, 2);
        learnUpTo(attacker, 3.0F);
        // At caution 3, after a 32-tick wait, the zombie backs away from the player over the next
        // 10 ticks.
        TestHost.tick(32);
        double before = attacker.distanceTo(player);
        TestHost.tick(10);
        assertTrue(attacker.distanceTo(player) > before + 0.3, "backs off from the player");
        for (int i = 0; i < 10; i++) {
            // For each of the next 10 tick values, an attack on the player is suppressed.
            assertTrue(FriendlyFireCautionHandler.shouldSuppressAttack(attacker, player, TestHost.now() + i));
        }

        // At caution 6 it moves on to keeping its distance from the ally 2 blocks away.
        learnUpTo(attacker, 6.0F);
        TestHost.tick(32);
        double apart = attacker.distanceTo(ally);
        TestHost.tick(10);
        assertTrue(attacker.distanceTo(ally) > apart + 0.3, "keeps away from its kind");
    }

    @Test
    void anAllyInTheAttackArcHoldsTheHitOfAFearlessMob() {
        Zombie attacker = fighter("a", 2, 0);
        // With no caution and nothing in the way, the hit is not suppressed.
        assertEquals(false, FriendlyFireCautionHandler.shouldSuppressAttack(attacker, player, TestHost.now()));
        fighter("between", 1.2, 0.3);
        // The ally at (1.2, 0.3) sits between the zombie at 2 and the player, so the hit is held
        // even with zero caution.
        attacker.doHurtTarget(player);
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void aHeldMobMovesAgainOnceItsPlayerLeavesOrTheFeatureIsOffAndIsNeverStoredStill() {
        Zombie attacker = fighter("a", 3, 0);
        double speed = attacker.getAttributeValue(Attributes.MOVEMENT_SPEED);
        learnUpTo(attacker, 3.0F);
        TestHost.tick(1);
        // Holding works through a modifier: the attribute value reads 0 while the base value keeps
        // the original speed.
        assertEquals(0.0, attacker.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(speed, attacker.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue());

        player.setPos(60, 64, 0);
        TestHost.tick(1);
        // With the player 60 blocks away, the hold ends on the next tick.
        assertEquals(speed, attacker.getAttributeValue(Attributes.MOVEMENT_SPEED));

        player.setPos(0, 64, 0);
        TestHost.tick(1);
        assertEquals(0.0, attacker.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Switching the feature off lifts the hold on the next tick; the finally block turns it
        // back on for later tests.
        BetterAIConfig.FRIENDLY_FIRE_CAUTION_ENABLED.set(false);
        try {
            TestHost.tick(1);
            assertEquals(speed, attacker.getAttributeValue(Attributes.MOVEMENT_SPEED));
        } finally {
            BetterAIConfig.FRIENDLY_FIRE_CAUTION_ENABLED.set(true);
        }
    }
}
