// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

import java.util.Set;

/**
 * Tags are fixed at registration here; the real game binds item tags later from data packs.
 */
public final class Items {
    public static final Item AIR = register("air", Set.of());
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", Set.of(ItemTags.CHEST_ARMOR));

    private Items() {}

    private static Item register(String id, Set<TagKey<Item>> tags) {
        Item item = new Item();
        item.holder = BuiltInRegistries.ITEM.register(
                ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(id)), item, tags);
        return item;
    }
}
