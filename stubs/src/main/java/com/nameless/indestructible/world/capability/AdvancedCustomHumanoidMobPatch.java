// Stand-in for the Indestructible mod (not served here): only what Better AI calls or injects into.
package com.nameless.indestructible.world.capability;

import net.minecraft.world.entity.Mob;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AdvancedCustomHumanoidMobPatch<T extends Mob> extends LivingEntityPatch<T> {
    private int strafingTime;

    public AdvancedCustomHumanoidMobPatch(T original) {
        super(original);
    }

    public int getStrafingTime() {
        return strafingTime;
    }

    public void setStrafingTime(int strafingTime) {
        this.strafingTime = strafingTime;
    }
}
