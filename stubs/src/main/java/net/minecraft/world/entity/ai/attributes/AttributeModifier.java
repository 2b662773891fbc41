// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /**
     * Only this operation here; Minecraft also has ADD_VALUE and ADD_MULTIPLIED_BASE.
     */
    public enum Operation {
        /** The value so far is multiplied by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
