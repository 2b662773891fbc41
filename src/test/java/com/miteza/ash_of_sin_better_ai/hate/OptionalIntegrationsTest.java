/*
 * Checks the mod's optional hooks. An Epic Fight attack animation on a mob hurts the allies it can
 * see that target the same player, counts a whiff and teaches caution. Any attached Epic Fight
 * patch marks a mob as an Epic Fight mob. The two strafing mixin handlers zero strafing only on
 * mobs the mod manages, and a dormant golem is ignored until its state changes. Zombies are pinned
 * with zero speed and given explicit targets so the geometry stays fixed.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brass_amber.ba_bt.entity.hostile.golem.AbstractGolem;
import com.miteza.ash_of_sin_better_ai.TestHost;
import com.miteza.ash_of_sin_better_ai.mixin.indestructible.AdvancedChasingBehaviorStrafingDisableMixin;
import com.miteza.ash_of_sin_better_ai.mixin.indestructible.AdvancedChasingGoalStrafingDisableMixin;
import com.nameless.indestructible.world.capability.AdvancedCustomHumanoidMobPatch;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class OptionalIntegrationsTest {
    /**
     * A golem type built here so golems can be constructed and spawned in the tests.
     */
    private static final EntityType<AbstractGolem> GOLEM = new EntityType<>("Golem", 1.4F, 2.7F);
    private ServerPlayer player;

    @BeforeEach
    void fight() {
        TestHost.clear();
        player = TestHost.player("p", 0, 0);
    }

    private Zombie still(String name, double x, double z, ServerPlayer target) {
        Zombie zombie = TestHost.zombie(name, x, z);
        // Speed 0 keeps every zombie where it was spawned.
        zombie.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        zombie.setTarget(target);
        return zombie;
    }

    private static AdvancedCustomHumanoidMobPatch<Mob> patch(Mob mob, int strafing) {
        AdvancedCustomHumanoidMobPatch<Mob> patch = new AdvancedCustomHumanoidMobPatch<>(mob);
        patch.setStrafingTime(strafing);
        // Attached so lookups through EpicFightCapabilities return this patch.
        EpicFightCapabilities.attach(mob, patch);
        return patch;
    }

    @Test
    void theRisingEdgeOfAnEpicFightSwingHurtsSeenAlliesOnTheSameTargetOnce() {
        Zombie attacker = still("attacker", 3, 0, player);
        Zombie ally = still("ally", 2.9, 1.1, player);
        Zombie hidden = still("hidden", 2.9, -1.1, player);
        Zombie elsewhere = still("elsewhere", 2.2, 1.1, TestHost.player("other", 0, 30));
        // The solid block at y 65 over x 2..3, z -1..0 stands between the attacker's eyes and
        // hidden, so only ally is in sight.
        TestHost.level().setSolid(new BlockPos(2, 65, -1), true);
        AdvancedCustomHumanoidMobPatch<Mob> patch = patch(attacker, 0);
        TestHost.tick(1);
        // Played after a tick so the mind exists; the following tick runs the attack phase.
        patch.playAnimationSynchronized(new AttackAnimation(0.5F, new AttackAnimation.Phase(0.5F, 2.5)), 0.0F);
        TestHost.tick(1);

        // Only the ally that is seen and fights the same player loses 3 health; hidden, and
        // elsewhere with its other target, stay at 20.
        assertEquals(17.0F, ally.getHealth());
        assertEquals(20.0F, hidden.getHealth());
        assertEquals(20.0F, elsewhere.getHealth());
        float caution = FriendlyFireCautionHandler.getCaution(attacker);
        assertTrue(caution > 0.0F && FriendlyFireCautionHandler.getCaution(ally) > 0.0F);
        // At 3 blocks the swing misses the player, so it counts one whiff.
        assertEquals(1, FriendlyFireCautionHandler.peekMind(attacker).totalWhiffs);

        TestHost.tick(5);
        // Over 5 more ticks caution moves by less than 0.1 and the ally takes no second hit, so
        // only the start of the phase applies.
        assertEquals(caution, FriendlyFireCautionHandler.getCaution(attacker), 0.1F);
        assertEquals(17.0F, ally.getHealth());
    }

    @Test
    void aSwingThatReachesTheTargetIsNoWhiff() {
        Zombie attacker = still("attacker", 2, 0, player);
        AdvancedCustomHumanoidMobPatch<Mob> patch = patch(attacker, 0);
        TestHost.tick(1);
        patch.playAnimationSynchronized(new AttackAnimation(0.5F, new AttackAnimation.Phase(0.5F, 2.5)), 0.0F);
        TestHost.tick(1);
        // At 2 blocks the swing reaches the player, so no whiff is counted.
        assertEquals(0, FriendlyFireCautionHandler.peekMind(attacker).totalWhiffs);
    }

    @Test
    void aMobWithAnyEpicFightPatchIsAnEpicFightMob() {
        Zombie patched = still("patched", 3, 0, player);
        patch(patched, 0);
        // The attached patch alone decides this; the unpatched zombie reads false.
        assertTrue(BetterAIOptionalIntegrations.isEpicFightMob(patched));
        assertFalse(BetterAIOptionalIntegrations.isEpicFightMob(still("plain", 4, 0, player)));
    }

    @Test
    void strafingMixinsClearStrafingOfManagedMobsOnly() throws Exception {
        Zombie managed = still("managed", 3, 0, player);
        // Built through an anonymous subclass; left in its starting state, the golem is not
        // managed.
        AbstractGolem dormant = new AbstractGolem(GOLEM, TestHost.level()) {};
        TestHost.level().addFreshEntity(dormant);
        AdvancedCustomHumanoidMobPatch<Mob> managedPatch = patch(managed, 20);
        AdvancedCustomHumanoidMobPatch<Mob> dormantPatch = patch(dormant, 20);

        // The handlers are private, so reflection with setAccessible calls them directly with a
        // fresh CallbackInfo.
        Method behavior = AdvancedChasingBehaviorStrafingDisableMixin.class.getDeclaredMethod("betterAI$clearStrafing",
                ServerLevel.class, Mob.class, long.class, CallbackInfo.class);
        behavior.setAccessible(true);
        // The mixin class is instantiated through an anonymous subclass so its handler has a
        // receiver.
        Object behaviorMixin = new AdvancedChasingBehaviorStrafingDisableMixin() {};
        behavior.invoke(behaviorMixin, TestHost.level(), dormant, 40L, new CallbackInfo("tick", false));
        assertEquals(20, dormantPatch.getStrafingTime());
        behavior.invoke(behaviorMixin, TestHost.level(), managed, 40L, new CallbackInfo("tick", false));
        // The managed zombie's strafing drops from 20 to 0, while the dormant golem keeps 20.
        assertEquals(0, managedPatch.getStrafingTime());

        managedPatch.setStrafingTime(20);
        Method goal = AdvancedChasingGoalStrafingDisableMixin.class.getDeclaredMethod("betterAI$clearStrafing", CallbackInfo.class);
        goal.setAccessible(true);
        // Each GoalWithPatch carries one patch in mobpatch; only the managed one is zeroed.
        goal.invoke(new GoalWithPatch(dormantPatch), new CallbackInfo("tick", false));
        assertEquals(20, dormantPatch.getStrafingTime());
        goal.invoke(new GoalWithPatch(managedPatch), new CallbackInfo("tick", false));
        assertEquals(0, managedPatch.getStrafingTime());
    }

    /** The goal mixin as applied to AdvancedChasingGoal, which holds its patch in {@code mobpatch}. */
    private static final class GoalWithPatch extends AdvancedChasingGoalStrafingDisableMixin {
        @SuppressWarnings("unused")
        private final Object mobpatch;

        GoalWithPatch(Object mobpatch) {
            this.mobpatch = mobpatch;
        }
    }

    @Test
    void aDormantBabtGolemIsLeftAloneUntilItWakes() {
        AbstractGolem golem = new AbstractGolem(GOLEM, TestHost.level()) {};
        golem.setPos(3, 64, 0);
        TestHost.level().addFreshEntity(golem);
        TestHost.tick(1);
        // Before waking, the golem is unmanaged and gets no target.
        assertFalse(BetterAIHateHandler.shouldManageMob(golem));
        assertEquals(null, golem.getTarget());
        // Once state 1 is set, the next tick manages the golem and it targets the player 3 blocks
        // away.
        golem.setGolemState((byte) 1);
        TestHost.tick(1);
        assertTrue(BetterAIHateHandler.shouldManageMob(golem));
        assertEquals(player, golem.getTarget());
    }
}
