// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = new EntityType<>("Zombie", 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("Player", 0.6F, 1.8F);

    private final String description;
    private final float width;
    private final float height;

    public EntityType(String description, float width, float height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    public String getDescriptionId() {
        return description;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
