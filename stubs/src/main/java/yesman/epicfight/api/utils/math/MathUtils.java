// Stand-in for the Epic Fight mod (not served here): only what Better AI looks up by reflection.
package yesman.epicfight.api.utils.math;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class MathUtils {
    /** Line of sight from the watcher's eyes to the target's centre, within maxDistance, not through a solid block. */
    public static boolean canBeSeen(Entity target, Entity watcher, double maxDistance) {
        Vec3 from = watcher.getEyePosition();
        Vec3 to = target.getBoundingBox().getCenter();
        double distance = from.distanceTo(to);
        if (distance > maxDistance) return false;
        for (double step = 0.0; step <= distance; step += 0.1) {
            Vec3 at = from.add(to.subtract(from).scale(step / distance));
            if (watcher.level().isSolid(BlockPos.containing(at.x, at.y, at.z))) return false;
        }
        return true;
    }
}
