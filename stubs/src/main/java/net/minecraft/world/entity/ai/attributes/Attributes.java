// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

public final class Attributes {
    private static final Registry<Attribute> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute")));
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0);
    public static final Holder<Attribute> ARMOR = register("armor", 0.0);

    private Attributes() {}

    private static Holder<Attribute> register(String id, double defaultValue) {
        // Only a default here; Minecraft's attributes are ranged, clamping each value between a
        // minimum and maximum.
        return REGISTRY.register(ResourceKey.create(REGISTRY.key(), ResourceLocation.withDefaultNamespace(id)),
                new Attribute(defaultValue), Set.of());
    }
}
