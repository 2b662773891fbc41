// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.api.animation.types;

public record EntityState(boolean attacking) {
}
