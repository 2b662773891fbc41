/*
 * Clears strafing for the goal-based chasing AI in the same way as the behavior mixin. Its tick
 * takes no arguments, so the mob is recovered from the goal itself: the goal's mobpatch field
 * gives the patch, and the patch's original gives the entity.
 */
package com.miteza.ash_of_sin_better_ai.mixin.indestructible;

import com.nameless.indestructible.world.ai.goal.AdvancedChasingGoal;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIHateHandler;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIOptionalIntegrations;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(AdvancedChasingGoal.class)
public abstract class AdvancedChasingGoalStrafingDisableMixin {

    /**
     * With require = 0, a missing tick method causes no failure.
     */
    @Inject(method = "tick", at = @At("HEAD"), require = 0)
    private void betterAI$clearStrafing(CallbackInfo ci) {
        Object patch = BetterAIOptionalIntegrations.getMobpatchField(this);
        if (patch == null) return;

        Object original = BetterAIOptionalIntegrations.getOriginal(patch);
        // A null original, or one that is not a Mob, ends the hook.
        if (!(original instanceof Mob mob)) return;

        if (!BetterAIHateHandler.shouldManageMob(mob)) return;

        if (!BetterAIOptionalIntegrations.isStrafing(patch)) return;

        BetterAIOptionalIntegrations.setStrafingTime(patch, 0);

        // The goal's tick has no time argument, so the throttle reads the mob's level game time
        // instead.
        if ((mob.level().getGameTime() % 40L) == 0L) {
            DebugLogger.debug("cleared strafing(goal): mob={}", mob.getName().getString());
        }
    }
}
