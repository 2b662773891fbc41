// Stand-in for the Indestructible mod (not served here): only what Better AI calls or injects into.
package com.nameless.indestructible.world.ai.task;

import com.nameless.indestructible.world.capability.AdvancedCustomHumanoidMobPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class AdvancedChasingBehavior {
    /** Strafing counts down before the mob closes in again. */
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        AdvancedCustomHumanoidMobPatch<?> patch = EpicFightCapabilities.getEntityPatch(mob, AdvancedCustomHumanoidMobPatch.class);
        if (patch != null && patch.getStrafingTime() > 0) patch.setStrafingTime(patch.getStrafingTime() - 1);
    }
}
