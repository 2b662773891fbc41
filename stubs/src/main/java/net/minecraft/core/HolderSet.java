// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.core;

@FunctionalInterface
public interface HolderSet<T> {
    boolean contains(Holder<T> holder);
}
