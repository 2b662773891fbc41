// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The server's command tree: the host's own {@code tick step}, then every mod's through RegisterCommandsEvent. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // In this stub, tick step calls tickServer at once, n times, and works while the game is
        // running. Minecraft's tick step only works while the game is frozen and takes a time
        // argument, not a double.
        dispatcher.register(literal("tick").requires(source -> source.hasPermission(3))
                .then(literal("step")
                        .executes(ctx -> step(ctx.getSource(), 1))
                        .then(argument("time", DoubleArgumentType.doubleArg(1, 1_000_000))
                                .executes(ctx -> step(ctx.getSource(), (int) DoubleArgumentType.getDouble(ctx, "time"))))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private static int step(CommandSourceStack source, int ticks) {
        for (int i = 0; i < ticks; i++) {
            source.getServer().tickServer();
        }
        source.sendSuccess(() -> Component.literal("Stepped " + ticks + " tick(s)"), false);
        return ticks;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
