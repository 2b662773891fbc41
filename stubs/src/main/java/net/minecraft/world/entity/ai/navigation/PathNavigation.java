// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks straight at the goal (the stand-in world is flat and open) at movement speed. */
public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        speedModifier = speed;
        return true;
    }

    public void stop() {
        targetEntity = null;
    }

    public void tick() {
        if (targetEntity == null) return;
        Vec3 goal = targetEntity.position();
        Vec3 flat = new Vec3(goal.x - mob.getX(), 0.0, goal.z - mob.getZ());
        double distance = flat.length();
        if (distance < 0.1) {
            stop();
            return;
        }
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.move(MoverType.SELF, flat.normalize().scale(step));
    }
}
