// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public abstract class Level {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources = new DamageSources();
    private final Set<BlockPos> solidBlocks = ConcurrentHashMap.newKeySet();
    private long gameTime;

    protected Level(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() {
        // Fixed false here; the real level sets it per side.
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** The stand-in world is open air but for the solid blocks set here. */
    public void setSolid(BlockPos pos, boolean solid) {
        if (solid) solidBlocks.add(pos);
        else solidBlocks.remove(pos);
    }

    public boolean isSolid(BlockPos pos) {
        return solidBlocks.contains(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        // Adds even a duplicate entity or UUID and posts no join event, where the real server
        // refuses a UUID already present.
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** One game tick: time advances, then each entity ticks. */
    public void tick() {
        // Only time and entities tick here; the real level also ticks weather, blocks and chunks.
        gameTime++;
        for (Entity entity : entities) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
