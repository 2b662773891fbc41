/*
 * Provides the single shared implementation of IBetterAIHateApi, passing each call on as a static
 * call to BetterAIHateManager, BetterAIHateHandler or FriendlyFireCautionHandler. markRescuer and
 * both forceTarget overloads return early on null arguments or a client-side level.
 * clearForcedTarget checks only for a null mob. The impact and query methods pass their arguments
 * straight through.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class BetterAIHateApi implements IBetterAIHateApi {

    public static final BetterAIHateApi INSTANCE = new BetterAIHateApi();

    private BetterAIHateApi() {
    }

    @Override
    public float recordImpactAttack(Mob mob, LivingEntity attacker, float damage, DamageSource source, long gameTime, int enchantType) {
        // The damage source is flagged through the manager before the attack is recorded; the
        // returned value comes from recordAttack.
        BetterAIHateManager.markImpactHandled(source);
        return BetterAIHateManager.recordAttack(mob, attacker, damage, gameTime, enchantType);
    }

    @Override
    public boolean shouldManageMob(Mob mob) {
        return BetterAIHateHandler.shouldManageMob(mob);
    }

    @Override
    public float getFriendlyFireCaution(Mob mob) {
        return FriendlyFireCautionHandler.getCaution(mob);
    }

    @Override
    public int getTankEnchantType(LivingEntity attacker) {
        return BetterAIHateHandler.getTankEnchantType(attacker);
    }

    @Override
    public void markRescuer(ServerPlayer rescuer) {
        if (rescuer == null || rescuer.level().isClientSide()) {
            return;
        }
        // Keys the rescuer by UUID and stamps it with the level's current game time.
        BetterAIHateManager.markRescuer(rescuer.getUUID(), rescuer.level().getGameTime());
    }

    @Override
    public void forceTarget(Mob mob, LivingEntity target) {
        if (mob == null || target == null || mob.level().isClientSide()) {
            return;
        }
        BetterAIHateManager.forceTarget(mob, target);
    }

    @Override
    public void forceTarget(Mob mob, LivingEntity target, int durationTicks) {
        if (mob == null || target == null || mob.level().isClientSide()) {
            return;
        }
        BetterAIHateManager.forceTarget(mob, target, durationTicks);
    }

    @Override
    public void clearForcedTarget(Mob mob) {
        if (mob == null) {
            return;
        }
        // Clears by the mob's UUID alone, so no level or side check is made here.
        BetterAIHateManager.clearForcedTarget(mob.getUUID());
    }
}
