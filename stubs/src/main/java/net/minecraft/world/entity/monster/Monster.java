// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A plain monster AI: with no target take the nearest survival player within 16 blocks, chase it,
 * and hit it in reach every 20 ticks.
 */
public abstract class Monster extends Mob implements Enemy {
    private int attackCooldown;

    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void serverAiStep() {
        LivingEntity target = getTarget();
        if (target != null && (!target.isAlive()
                || target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            setTarget(null);
            getNavigation().stop();
        }
        if (getTarget() == null) {
            Player nearest = null;
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(16.0),
                    p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
                if (distanceToSqr(player) <= 256.0 && (nearest == null || distanceToSqr(player) < distanceToSqr(nearest))) {
                    nearest = player;
                }
            }
            setTarget(nearest);
        }
        target = getTarget();
        if (target == null) return;
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (attackCooldown > 0) attackCooldown--;
        double reach = getBbWidth() * 2.0;
        if (distanceToSqr(target) <= reach * reach + target.getBbWidth()) {
            getNavigation().stop();
            if (attackCooldown <= 0) {
                attackCooldown = 20;
                doHurtTarget(target);
            }
        } else {
            getNavigation().moveTo(target, 1.0);
        }
    }
}
