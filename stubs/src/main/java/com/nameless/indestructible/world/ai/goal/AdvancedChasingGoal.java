// Stand-in for the Indestructible mod (not served here): only what Better AI calls or injects into.
package com.nameless.indestructible.world.ai.goal;

import com.nameless.indestructible.world.capability.AdvancedCustomHumanoidMobPatch;

public class AdvancedChasingGoal {
    protected final AdvancedCustomHumanoidMobPatch<?> mobpatch;

    public AdvancedChasingGoal(AdvancedCustomHumanoidMobPatch<?> mobpatch) {
        this.mobpatch = mobpatch;
    }

    /** Strafing counts down before the mob closes in again. */
    public void tick() {
        if (mobpatch.getStrafingTime() > 0) mobpatch.setStrafingTime(mobpatch.getStrafingTime() - 1);
    }
}
