/*
 * Checks how the hate manager ranks players for a mob and how its records change over time. World
 * tests spawn players and zombies and read getTarget after a tick. The other tests call the
 * manager's static methods with chosen tick values and check what each part yields: attack memory,
 * the not-top multiplier, the switch lock, rescue hate and cleanup.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miteza.ash_of_sin_better_ai.TestHost;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HateTargetingTest {

    @BeforeEach
    void emptyWorld() {
        TestHost.clear();
    }

    @Test
    void aManagedMobTurnsToThePlayerWithTheMostHate() {
        ServerPlayer near = TestHost.player("near", 4.0, 0);
        ServerPlayer hitter = TestHost.player("hitter", -4.5, 0);
        Zombie zombie = TestHost.zombie("z", 0, 0);
        TestHost.tick(1);
        // Nobody has hit the zombie yet, so near at 4 beats hitter at 4.5.
        assertEquals(near, zombie.getTarget());

        Zombie other = TestHost.zombie("z2", 0, 20);
        // The hit lands while other is 20 blocks away; moving it to the origin then gives it the
        // same player distances as the first zombie.
        hitter.attack(other);
        other.setPos(0, 64, 0);
        TestHost.tick(1);
        // 150 - 9 * 4.5 plus the hit's 10 beats 150 - 9 * 4 for the fresh zombie
        assertEquals(hitter, other.getTarget());
        // the first zombie holds its choice: switch lock
        assertEquals(near, zombie.getTarget());
    }

    @Test
    void playersOutOfRangeCreativeSpectatorOrDownedAreNoCandidates() {
        ServerPlayer far = TestHost.player("far", 40, 0);
        ServerPlayer creative = TestHost.player("creative", 2, 0);
        ServerPlayer spectator = TestHost.player("spectator", -2, 0);
        creative.setGameMode(GameType.CREATIVE);
        spectator.setGameMode(GameType.SPECTATOR);
        Zombie zombie = TestHost.zombie("z", 0, 0);
        // far holds recorded hate but is 40 blocks away, past the range, and creative and
        // spectator players are skipped, so nothing is targeted.
        BetterAIHateManager.recordAttack(zombie, far, 10.0F, TestHost.now(), 0);
        TestHost.tick(1);
        assertNull(zombie.getTarget());
        ServerPlayer downed = TestHost.player("downed", 3, 0);
        // A player at 0 health is no candidate either.
        downed.setHealth(0.0F);
        TestHost.tick(1);
        assertNull(zombie.getTarget());
    }

    @Test
    void battleLimitSpreadsMobsOverPlayers() {
        ServerPlayer first = TestHost.player("first", 0, 0);
        ServerPlayer second = TestHost.player("second", 0, 12);
        // Four zombies 3 blocks from first and about 12 from second.
        for (int i = 0; i < 4; i++) {
            TestHost.zombie("z" + i, 3, i * 0.5);
        }
        TestHost.tick(1);
        long onFirst = TestHost.level().getEntitiesOfClass(Zombie.class, first.getBoundingBox().inflate(30),
                z -> z.getTarget() == first).size();
        long onSecond = TestHost.level().getEntitiesOfClass(Zombie.class, first.getBoundingBox().inflate(30),
                z -> z.getTarget() == second).size();
        // A battle limit of 3 caps first at three zombies and sends the fourth to second.
        assertEquals(List.of(3L, 1L), List.of(onFirst, onSecond));
    }

    @Test
    void attackMemoryDecaysAndTankHitsWeighMoreAndLast() {
        Zombie zombie = TestHost.zombie("z", 0, 0);
        ServerPlayer player = TestHost.player("p", 2, 0);
        UUID mob = zombie.getUUID();
        BetterAIHateManager.recordAttack(zombie, player, 10.0F, 0, 0);
        BetterAIHateManager.HateEntry entry = BetterAIHateManager.getEntry(mob, player.getUUID());
        // 10 recorded at tick 0 reads 5 at tick 100.
        assertEquals(5.0, BetterAIHateManager.getEffectiveAttackHate(entry, 100), 1e-6);
        BetterAIHateManager.recordAttack(zombie, player, 10.0F, 100, 0);
        // A second 10 at tick 100 adds to the 5 left, giving 15; by tick 300 none of it remains.
        assertEquals(15.0F, entry.attackMemory, 1e-6);
        assertEquals(0.0, BetterAIHateManager.getEffectiveAttackHate(entry, 300), 1e-6);

        // With a last argument of 2, the same 10 is stored as 100, and half remains 200 ticks
        // later.
        assertEquals(100.0F, BetterAIHateManager.recordAttack(zombie, player, 10.0F, 1000, 2), 1e-6);
        assertEquals(50.0, BetterAIHateManager.getEffectiveAttackHate(entry, 1200), 1e-6);
        // With 1, the same 10 is stored as 50, and half remains 150 ticks later.
        assertEquals(50.0F, BetterAIHateManager.recordAttack(zombie, player, 10.0F, 5000, 1), 1e-6);
        assertEquals(25.0, BetterAIHateManager.getEffectiveAttackHate(entry, 5150), 1e-6);
    }

    @Test
    void hitsFromAPlayerLongOutOfTopGrowByStage() {
        UUID mob = UUID.randomUUID();
        UUID player = UUID.randomUUID();
        BetterAIHateManager.updateTopStatus(mob, player, true, 0);
        BetterAIHateManager.updateTopStatus(mob, player, false, 50);
        // Reporting not-top at tick 50 still reads 1.0 at tick 200.
        assertEquals(1.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 200));
        BetterAIHateManager.updateTopStatus(mob, player, false, 101);
        assertEquals(1.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 200));
        // After the second not-top report at 101, the multiplier steps from 1 at tick 200 to 2 at
        // 201, 4 by 321 and 10 by 401.
        assertEquals(2.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 201));
        assertEquals(4.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 321));
        assertEquals(10.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 401));
        BetterAIHateManager.updateTopStatus(mob, player, true, 402);
        // Becoming top again resets it to 1.
        assertEquals(1.0F, BetterAIHateManager.getNotTopMultiplier(mob, player, 500));
    }

    @Test
    void switchLockHoldsForFiveSeconds() {
        UUID mob = UUID.randomUUID();
        UUID player = UUID.randomUUID();
        assertEquals(true, BetterAIHateManager.setSelectedTarget(mob, player, 0));
        // Selecting the same player again returns false and does not restart the lock: counting
        // from tick 0, it adds 3000 through tick 100 and nothing from 101.
        assertEquals(false, BetterAIHateManager.setSelectedTarget(mob, player, 10));
        assertEquals(3000.0, BetterAIHateManager.getSwitchLockHate(mob, player, 100));
        assertEquals(0.0, BetterAIHateManager.getSwitchLockHate(mob, player, 101));
    }

    @Test
    void rescueHateGrowsEveryTwoSecondsUntilTheMarkRunsOut() {
        UUID rescuer = UUID.randomUUID();
        BetterAIHateManager.markRescuer(rescuer, 1000);
        BetterAIHateManager.tickRescueMarks(1000);
        // The mark gives 200 on its first tick and 600 by tick 1080, so 200 more every 40 ticks,
        // and nothing by tick 1200.
        assertEquals(200.0, BetterAIHateManager.getRescueHate(rescuer));
        BetterAIHateManager.tickRescueMarks(1080);
        assertEquals(600.0, BetterAIHateManager.getRescueHate(rescuer));
        BetterAIHateManager.tickRescueMarks(1200);
        assertEquals(0.0, BetterAIHateManager.getRescueHate(rescuer));
    }

    @Test
    void cleanupDropsCreativeAndOfflinePlayersAndDeathDropsTheDead() {
        Zombie zombie = TestHost.zombie("z", 0, 0);
        ServerPlayer creative = TestHost.player("creative", 2, 0);
        ServerPlayer dying = TestHost.player("dying", -2, 0);
        ServerPlayer offline = TestHost.player("offline", 0, 2);
        for (ServerPlayer player : List.of(creative, dying, offline)) {
            BetterAIHateManager.recordAttack(zombie, player, 10.0F, TestHost.now(), 0);
        }
        creative.setGameMode(GameType.CREATIVE);
        // Only creative and dying are passed as online; offline loses its entry by missing from
        // the set, and creative by its game mode.
        BetterAIHateManager.cleanup(TestHost.SERVER, Set.of(creative.getUUID(), dying.getUUID()), TestHost.now());
        assertNull(BetterAIHateManager.getEntry(zombie.getUUID(), creative.getUUID()));
        assertNull(BetterAIHateManager.getEntry(zombie.getUUID(), offline.getUUID()));

        dying.hurt(zombie.damageSources().mobAttack(zombie), 100.0F);
        // dying keeps its entry through cleanup until its death removes it.
        assertNull(BetterAIHateManager.getEntry(zombie.getUUID(), dying.getUUID()));
    }
}
