// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Selects one entity by player name, custom name or UUID. */
public class EntitySelector {
    private final String name;

    public EntitySelector(String name) {
        this.name = name;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                boolean named = (entity instanceof Player || entity.getCustomName() != null)
                        && entity.getName().getString().equals(name);
                if (named || entity.getUUID().toString().equals(name)) return entity;
            }
        }
        throw new CommandSyntaxException("No entity was found");
    }
}
