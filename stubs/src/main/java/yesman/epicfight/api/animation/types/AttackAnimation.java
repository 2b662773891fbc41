// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.api.animation.types;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import java.util.ArrayList;
import java.util.List;

public class AttackAnimation extends DynamicAnimation {
    private final Phase[] phases;

    public AttackAnimation(float totalTime, Phase... phases) {
        super(totalTime);
        this.phases = phases;
    }

    public Phase getPhaseByTime(float elapsedTime) {
        for (Phase phase : phases) {
            if (elapsedTime <= phase.end) return phase;
        }
        return phases[phases.length - 1];
    }

    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return 1.0F;
    }

    /** A swing that reaches {@code reach} blocks in front of the attacker until {@code end} seconds. */
    public static class Phase {
        private final float end;
        private final double reach;

        public Phase(float end, double reach) {
            this.end = end;
            this.reach = reach;
        }

        /** The living entities whose boxes meet a reach-sized box in front of the attacker. */
        public List<Entity> getCollidingEntities(LivingEntityPatch<?> entitypatch, AttackAnimation animation,
                                                 float prevElapsedTime, float elapsedTime, float playSpeed) {
            // The times and play speed are ignored here; Epic Fight sweeps the phase's collider
            // between the two times.
            LivingEntity attacker = entitypatch.getOriginal();
            Vec3 center = attacker.position().add(attacker.getLookAngle().scale(reach / 2.0));
            AABB swing = new AABB(center.x - reach / 2.0, attacker.getY(), center.z - reach / 2.0,
                    center.x + reach / 2.0, attacker.getY() + attacker.getEyeHeight() + 0.2, center.z + reach / 2.0);
            return new ArrayList<>(attacker.level().getEntitiesOfClass(LivingEntity.class, swing, e -> e != attacker));
        }
    }
}
