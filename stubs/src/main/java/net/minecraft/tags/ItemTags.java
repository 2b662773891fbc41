// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> CHEST_ARMOR = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("chest_armor"));

    private ItemTags() {}
}
