// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class Item {
    Holder.Reference<Item> holder;

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }
}
