/*
 * Before each tick of the chasing behavior, stops a managed mob from strafing by zeroing the
 * strafing time on its advanced patch, so the behavior runs with strafing already cleared. Checks
 * run in order: the hate handler must manage the mob, the patch must exist, and the patch must
 * currently be strafing. A debug line is logged at most once every 40 game ticks.
 */
package com.miteza.ash_of_sin_better_ai.mixin.indestructible;

import com.nameless.indestructible.world.ai.task.AdvancedChasingBehavior;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIHateHandler;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIOptionalIntegrations;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(AdvancedChasingBehavior.class)
public abstract class AdvancedChasingBehaviorStrafingDisableMixin {

    /**
     * Because require = 0, no error is raised if this tick signature is not found. The callback is
     * never cancelled, so the original tick always runs afterwards.
     */
    @Inject(method = "tick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/Mob;J)V", at = @At("HEAD"), require = 0)
    private void betterAI$clearStrafing(ServerLevel level, Mob mob, long gameTime, CallbackInfo ci) {
        // Unmanaged mobs are left untouched.
        if (!BetterAIHateHandler.shouldManageMob(mob)) return;

        Object patch = BetterAIOptionalIntegrations.getAdvancedPatch(mob);
        if (patch == null) return;

        if (!BetterAIOptionalIntegrations.isStrafing(patch)) return;

        // Resetting to 0 here, at HEAD, means the original tick already sees no strafing time
        // left.
        BetterAIOptionalIntegrations.setStrafingTime(patch, 0);

        // Throttles logging: gameTime 120 logs, while 121 through 159 do not.
        if ((gameTime % 40L) == 0L) {
            LivingEntity target = mob.getTarget();
            // -1.0 marks a missing target in the log.
            double dist = (target == null) ? -1.0 : mob.distanceTo(target);
            DebugLogger.debug("cleared strafing: mob={} dist={}", mob.getName().getString(), dist);
        }
    }
}
