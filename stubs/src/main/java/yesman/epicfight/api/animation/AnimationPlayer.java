// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;

/** Plays one animation at a time; a tick is 1/20 s. */
public class AnimationPlayer {
    private DynamicAnimation animation;
    private float elapsedTime;

    public void play(DynamicAnimation animation) {
        this.animation = animation;
        this.elapsedTime = 0.0F;
    }

    public void tick() {
        if (animation == null) return;
        elapsedTime += 0.05F;
        if (elapsedTime >= animation.getTotalTime()) animation = null;
    }

    public boolean isEmpty() {
        return animation == null;
    }

    public DynamicAnimation getAnimation() {
        return animation;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }
}
