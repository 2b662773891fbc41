/*
 * Exercises the combat mind that the friendly-fire handler keeps for each mob. A mob fighting a
 * player gains a mind on the next tick. Its chosen action drives movement and decides whether hits
 * land, and the mind is dropped once the mob is out of combat and calm. Friendly fire and an
 * ally's death feed its state, and perceive turns the scene into a Perception snapshot. Tests
 * reach the mind through peekMind and write its public fields to pin an action or set inputs.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.TestHost;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombatMindTest {
    /**
     * Placed at the origin before each test; zombies are spawned on its +x side.
     */
    private ServerPlayer player;

    @BeforeEach
    void fight() {
        TestHost.clear();
        player = TestHost.player("p", 0, 0);
    }

    /** A zombie fighting the player whose mind is fixed on one action for a long while. */
    private CombatMind.MindState committed(Zombie zombie, CombatMind.Action action) {
        // The tick lets the handler build the mind; the fields are then overwritten so the chosen
        // action and its attack permission stay until 1000 ticks from now.
        TestHost.tick(1);
        CombatMind.MindState mind = FriendlyFireCautionHandler.peekMind(zombie);
        mind.currentAction = action;
        mind.allowAttack = action == CombatMind.Action.ATTACK;
        mind.actionUntilTick = TestHost.now() + 1000;
        return mind;
    }

    @Test
    void aMobFightingAPlayerGetsAMindThatThinksAndFeelsItsHurts() {
        Zombie zombie = TestHost.zombie("z", 6, 0);
        TestHost.tick(1);
        CombatMind.MindState mind = FriendlyFireCautionHandler.peekMind(zombie);
        assertNotNull(mind);
        // The mind thought on this very tick, and its reason is no longer the idle one.
        assertEquals(TestHost.now(), mind.lastThinkTick);
        assertNotEquals("idle", mind.lastReason);
        assertTrue(mind.flankBand >= 0 && mind.personality != null);
        player.attack(zombie);
        // A single player hit counts as one hurt, raises anger and brings confidence below 0.5.
        assertEquals(1, mind.totalHurt);
        assertTrue(mind.anger > 0.0F && mind.confidence < 0.5F);
    }

    @Test
    void holdStopsTheMobAndRetreatWalksItAway() {
        Zombie holder = TestHost.zombie("holder", 6, 0);
        committed(holder, CombatMind.Action.HOLD);
        // One tick to apply HOLD before the position is sampled.
        TestHost.tick(1);
        Vec3 held = holder.position();
        TestHost.tick(10);
        // Ten more ticks leave the zombie at exactly the same spot.
        assertEquals(0.0, holder.position().distanceTo(held), 1e-9);

        committed(holder, CombatMind.Action.RETREAT);
        double before = holder.distanceTo(player);
        TestHost.tick(10);
        // RETREAT carries it more than 0.3 blocks further from the player over 10 ticks.
        assertTrue(holder.distanceTo(player) > before + 0.3);
    }

    @Test
    void aMindThatForbidsAttackingCancelsTheHit() {
        Zombie zombie = TestHost.zombie("z", 4, 0);
        committed(zombie, CombatMind.Action.REPOSITION);
        // REPOSITION sets allowAttack false, so the hit is cancelled and the player keeps 20
        // health.
        zombie.doHurtTarget(player);
        assertEquals(20.0F, player.getHealth());
        committed(zombie, CombatMind.Action.ATTACK);
        // Clears any hurt cooldown so the second try can land; under ATTACK it takes 3 health and
        // counts once in totalHits.
        player.invulnerableTime = 0;
        zombie.doHurtTarget(player);
        assertEquals(17.0F, player.getHealth());
        assertEquals(1, FriendlyFireCautionHandler.peekMind(zombie).totalHits);
    }

    @Test
    void aMindOutOfCombatIsDroppedOnceItsEmotionsSettle() {
        Zombie zombie = TestHost.zombie("z", 6, 0);
        CombatMind.MindState mind = committed(zombie, CombatMind.Action.ATTACK);
        // Low anger lets the emotions settle soon after combat ends.
        mind.anger = 0.1F;
        // Creative mode takes the player out as a target, so within two ticks the zombie has none.
        player.setGameMode(GameType.CREATIVE);
        TestHost.tick(2);
        assertNull(zombie.getTarget());
        // The mind outlives the lost target for a while, then is gone within 30 more ticks.
        assertNotNull(FriendlyFireCautionHandler.peekMind(zombie));
        TestHost.tick(30);
        assertNull(FriendlyFireCautionHandler.peekMind(zombie));
    }

    @Test
    void lessonsAndAnAllysDeathReachTheMind() {
        Zombie zombie = TestHost.zombie("z", 6, 0);
        Zombie ally = TestHost.zombie("ally", 6, 3);
        CombatMind.MindState mind = committed(zombie, CombatMind.Action.ATTACK);
        // One friendly fire lifts caution to at least 1.0, forbids attacking and switches the
        // pinned action to HOLD at once, despite actionUntilTick.
        FriendlyFireCautionHandler.recordFriendlyFire(zombie, TestHost.now());
        assertEquals(1, mind.totalFriendlyFires);
        assertTrue(mind.caution >= 1.0F && !mind.allowAttack);
        assertEquals(CombatMind.Action.HOLD, mind.currentAction);

        float fear = mind.fear;
        ally.hurt(player.damageSources().playerAttack(player), 100.0F);
        // The ally 3 blocks away dies to the player's 100-damage hit, which adds 0.18 to this
        // mind's fear.
        assertEquals(fear + 0.18F, mind.fear, 1e-6);
    }

    @Test
    void perceptionReadsTheTargetTheMobAndItsAllies() {
        Zombie zombie = TestHost.zombie("z", 3, 0);
        Zombie between = TestHost.zombie("between", 2, 0);
        // far, about 10.8 blocks from the zombie, also targets the player but is not counted among
        // allies near.
        TestHost.zombie("far", 9, 9).setTarget(player);
        between.setTarget(player);
        zombie.setTarget(player);
        zombie.setHealth(10.0F);
        player.setHealth(5.0F);
        // Yaw 90 faces -x, away from the zombie on the +x side.
        player.setYRot(90.0F);
        // Moving 0.2 per tick along +x, toward the zombie.
        player.setDeltaMovement(new Vec3(0.2, 0.0, 0.0));
        player.getAttribute(Attributes.ARMOR).setBaseValue(20.0);
        // A non-zero hurtTime reads as staggered.
        player.hurtTime = 5;
        CombatMind.MindState mind = new CombatMind.MindState();
        mind.flankBand = 2;
        long now = TestHost.now();
        mind.lastHurtTick = now - 50;
        mind.lastFriendlyFireTick = now - 40;
        // The ranged cache was set 99 ticks ago and is still used, so a zombie reads as ranged.
        mind.rangedCache = true;
        mind.rangedCacheTick = now - 99;

        CombatMind.Perception p = FriendlyFireCautionHandler.perceive(zombie, player, mind, now);
        assertEquals(3.0, p.dist, 1e-9);
        // The ratios are 5/20 and 10/20. between, at x 2, is 1 block away, so its squared distance
        // is 1.0 and it is the only ally near. The friendly fire 40 ticks back reads as 2.0
        // seconds, and armor reads the 20 set above.
        assertEquals(List.of(0.25, 0.5, 1.0, 1.0, 2.0, 20.0, 0.1),
                List.of(p.targetHealthRatio, p.selfHealthRatio, p.nearestAllyDistSq, (double) p.alliesNear,
                        p.secondsSinceFriendlyFire, p.targetArmor, p.targetThreat));
        // between lies on the line to the player, the hurt 50 ticks back counts as the target
        // attacking the mob, and the cached ranged flag holds.
        assertEquals(List.of(true, true, true, false, false, true, true, true, true),
                List.of(p.allyInAttackArc, p.predictedAllyBlock, p.targetMovingToward, p.targetMovingAway,
                        p.predictedOutOfRange, p.targetFacingAway, p.targetStaggered, p.targetAttackingMe, p.isRangedMob));
        // The prediction moves the player from x 0 toward the zombie along its velocity.
        assertEquals(2.0, p.predictedTargetX, 1e-9);
        assertEquals(0.0, p.flankAngleErrorDeg, 1e-9);

        // At 100 ticks old the ranged cache is recomputed and a plain zombie is not ranged; a hurt
        // 101 ticks back no longer counts as attacking.
        mind.rangedCacheTick = now - 100;
        mind.lastHurtTick = now - 101;
        mind.flankBand = 0;
        // Moving -x, away from the zombie, also puts the predicted position out of range.
        player.setDeltaMovement(new Vec3(-0.2, 0.0, 0.0));
        p = FriendlyFireCautionHandler.perceive(zombie, player, mind, now);
        assertEquals(List.of(false, false, true, true),
                List.of(p.isRangedMob, p.targetAttackingMe, p.targetMovingAway, p.predictedOutOfRange));
        // With band 0 the flank error has size 180 degrees, against 0 for band 2.
        assertEquals(180.0, Math.abs(p.flankAngleErrorDeg), 1e-9);
    }
}
