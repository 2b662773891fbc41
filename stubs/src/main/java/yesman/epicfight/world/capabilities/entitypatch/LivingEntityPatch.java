// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private final ServerAnimator animator = new ServerAnimator();

    public LivingEntityPatch(T original) {
        super(original);
    }

    public ServerAnimator getServerAnimator() {
        return animator;
    }

    public void playAnimationSynchronized(DynamicAnimation animation, float transitionTime) {
        animator.animationPlayer.play(animation);
    }

    /** Attacking while an attack animation plays. */
    public EntityState getEntityState() {
        return new EntityState(animator.animationPlayer.getAnimation() instanceof AttackAnimation);
    }

    @Override
    public void tick() {
        animator.animationPlayer.tick();
    }
}
