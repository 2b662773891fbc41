// Stand-in for the Indestructible mod (not served here): only what Better AI calls or injects into.
package com.nameless.indestructible.world.ai.goal;

public class AdvancedChasingGoal {
    public void tick() {
    }
}
