// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.api.animation;

public class ServerAnimator {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
}
