// Stand-in for the Indestructible mod (not served here): only what Better AI calls or injects into.
package com.nameless.indestructible.world.ai.task;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public class AdvancedChasingBehavior {
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
    }
}
