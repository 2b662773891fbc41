/*
 * Registers the /ashofsin betterai command tree when the command-registration event fires, and
 * sends each subcommand to a static handler. Some handlers only read: status, census and info look
 * at mob combat minds held by FriendlyFireCautionHandler and at BetterAIConfig values. Others
 * change state: reset makes mobs forget their minds, debug and aggression set one config value and
 * save it, and reload re-reads the common config files and prints the result. Each handler returns
 * 1 on success, or 0 after sending a failure message, and Brigadier uses that number as the
 * command result.
 */
package com.miteza.ash_of_sin_better_ai.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_better_ai.hate.CombatMind;
import com.miteza.ash_of_sin_better_ai.hate.FriendlyFireCautionHandler;
import com.miteza.ash_of_sin_better_ai.main.AshOfSin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

@EventBusSubscriber(modid = AshOfSin.MODID)
public final class BetterAICommand {

    /**
     * Radius in blocks by which the player's bounding box is grown when status looks for the
     * nearest mob that has a mind; the same number also appears in the failure text.
     */
    private static final double STATUS_RANGE = 16.0;
    /**
     * Larger radius used by reset when no target is given; every mob inside this box is asked to
     * forget its mind.
     */
    private static final double RESET_RANGE = 32.0;

    private BetterAICommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Reset, debug, aggression and reload require permission level 4, while status, census and
        // info are open to any source. Brigadier itself bounds the aggression argument to
        // 0.3..3.0, so aggressionSet only ever receives values in the range that aggressionInfo
        // prints.
        dispatcher.register(
                Commands.literal("ashofsin")
                        .then(Commands.literal("betterai")
                                .then(Commands.literal("status")
                                        .executes(ctx -> status(ctx.getSource(), null))
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .executes(ctx -> status(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target")))))
                                .then(Commands.literal("census")
                                        .executes(ctx -> census(ctx.getSource())))
                                .then(Commands.literal("reset")
                                        .requires(src -> src.hasPermission(4))
                                        .executes(ctx -> resetNearby(ctx.getSource()))
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .executes(ctx -> resetOne(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target")))))
                                .then(Commands.literal("debug")
                                        .requires(src -> src.hasPermission(4))
                                        .executes(ctx -> debugInfo(ctx.getSource()))
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> debugSet(ctx.getSource(),
                                                        BoolArgumentType.getBool(ctx, "value")))))
                                .then(Commands.literal("aggression")
                                        .requires(src -> src.hasPermission(4))
                                        .executes(ctx -> aggressionInfo(ctx.getSource()))
                                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.3, 3.0))
                                                .executes(ctx -> aggressionSet(ctx.getSource(),
                                                        DoubleArgumentType.getDouble(ctx, "value")))))
                                .then(Commands.literal("reload")
                                        .requires(src -> src.hasPermission(4))
                                        .executes(ctx -> reload(ctx.getSource())))
                                .then(Commands.literal("info")
                                        .executes(ctx -> info(ctx.getSource())))));
    }

    /**
     * Takes the target mob from the argument, or else the nearest mob with a mind around the
     * calling player, and prints four lines of its state. It returns 0 when the target is not a
     * Mob, when the console gives no target, or when no mob is in range.
     */
    private static int status(CommandSourceStack source, Entity targetEntity) {
        Mob mob;
        if (targetEntity != null) {
            if (!(targetEntity instanceof Mob m)) {
                source.sendFailure(Component.literal("[Better AI] 目标不是怪物（Mob）。").withStyle(ChatFormatting.RED));
                return 0;
            }
            mob = m;
        } else {
            // getPlayer yields null for a source that is not a player, such as the server console,
            // which then has to name an entity.
            ServerPlayer player = source.getPlayer();
            if (player == null) {
                source.sendFailure(Component.literal("[Better AI] 控制台请指定 <实体>。").withStyle(ChatFormatting.RED));
                return 0;
            }
            mob = findNearestMindMob(player);
            if (mob == null) {
                source.sendFailure(Component.literal("[Better AI] " + STATUS_RANGE + " 格内没有正在思考的怪物。").withStyle(ChatFormatting.RED));
                return 0;
            }
        }

        // An explicit target was never filtered by mind, so its mind can be null here. That case
        // is reported in gray as information and still counts as success.
        CombatMind.MindState mind = FriendlyFireCautionHandler.peekMind(mob);
        if (mind == null) {
            source.sendSuccess(() -> Component.literal("[Better AI] " + mob.getName().getString()
                    + " 当前没有战斗心智（不在战斗中 / 已被排除 / 心智已休眠）。").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }

        // The personality can be null, so line4 falls back to an "unknown" text instead of reading
        // its fields.
        CombatMind.Personality p = mind.personality;
        String line1 = "[Better AI] " + mob.getName().getString()
                + "  动作=" + mind.currentAction + " (" + mind.lastReason + ")"
                + "  谨慎档=" + CombatMind.cautionStage(mind)
                + "  包抄带=" + mind.flankBand;
        // Each emotion is printed with two decimals, so a caution of 0.456 shows as 0.46.
        String line2 = String.format("  谨慎=%.2f  信心=%.2f  恐惧=%.2f  愤怒=%.2f  压制=%.2f  节奏=%.2f",
                mind.caution, mind.confidence, mind.fear, mind.anger, mind.playerPressure, mind.rhythm);
        String line3 = String.format("  教训=%d  命中=%d  空挥=%d  挨打=%d",
                mind.totalFriendlyFires, mind.totalHits, mind.totalWhiffs, mind.totalHurt);
        String line4 = p == null ? "  个性=未知"
                : String.format("  个性: 攻击性=%.2f 胆量=%.2f 耐心=%.2f 团队性=%.2f",
                        p.aggression, p.boldness, p.patience, p.teamPlay);

        // sendSuccess takes a supplier, so the lines are built beforehand into final locals that
        // the lambdas capture. The false argument keeps the reply from being broadcast to other
        // operators.
        source.sendSuccess(() -> Component.literal(line1).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal(line2).withStyle(ChatFormatting.YELLOW), false);
        source.sendSuccess(() -> Component.literal(line3).withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal(line4).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /** 在玩家附近选出最近的、有战斗心智的怪物。 */
    private static Mob findNearestMindMob(ServerPlayer player) {
        // inflate grows the box by 16 on every side, so the search covers a cube rather than a
        // sphere. A mob near a corner can be about 27.7 blocks away and still be found.
        AABB box = player.getBoundingBox().inflate(STATUS_RANGE);
        List<Mob> mobs = player.serverLevel().getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && FriendlyFireCautionHandler.peekMind(m) != null);
        Mob best = null;
        // Starting from Double.MAX_VALUE lets the first candidate always win. The strict < keeps
        // the earlier of two mobs at equal distance, and an empty list returns null.
        double bestSq = Double.MAX_VALUE;
        for (Mob m : mobs) {
            double d = m.distanceToSqr(player);
            if (d < bestSq) {
                bestSq = d;
                best = m;
            }
        }
        return best;
    }

    private static int census(CommandSourceStack source) {
        // By the format below, index 0 holds the number of minds and indexes 1 to 5 hold the
        // averages of caution, confidence, fear, anger and pressure. A count of zero or less means
        // there is nothing to average.
        double[] avg = FriendlyFireCautionHandler.averageEmotions();
        if (avg[0] <= 0) {
            source.sendSuccess(() -> Component.literal("[Better AI] 当前没有任何活跃的战斗心智。").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        String text = String.format("[Better AI] 心智数量=%d  平均: 谨慎=%.2f 信心=%.2f 恐惧=%.2f 愤怒=%.2f 压制=%.2f",
                (int) avg[0], avg[1], avg[2], avg[3], avg[4], avg[5]);
        source.sendSuccess(() -> Component.literal(text).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * forgetMind reports whether a mind was actually removed. Both outcomes count as success and
     * only change the wording of the reply.
     */
    private static int resetOne(CommandSourceStack source, Entity targetEntity) {
        if (!(targetEntity instanceof Mob mob)) {
            source.sendFailure(Component.literal("[Better AI] 目标不是怪物（Mob）。").withStyle(ChatFormatting.RED));
            return 0;
        }
        boolean removed = FriendlyFireCautionHandler.forgetMind(mob);
        String msg = "[Better AI] " + mob.getName().getString()
                + (removed ? " 已遗忘心智（重新学习）。" : " 本来就没有心智。");
        source.sendSuccess(() -> Component.literal(msg).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int resetNearby(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("[Better AI] 控制台请指定 <实体>。").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Unlike status, no filter is applied here. The count comes from forgetMind's result, so
        // if 5 mobs are in the box and 2 had minds, the reply says 2.
        List<Mob> mobs = player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(RESET_RANGE));
        int count = 0;
        for (Mob m : mobs) {
            if (FriendlyFireCautionHandler.forgetMind(m)) count++;
        }
        // count changes inside the loop, so it is copied into an effectively final local that the
        // lambda below can capture.
        int reset = count;
        source.sendSuccess(() -> Component.literal("[Better AI] " + RESET_RANGE + " 格内已让 " + reset
                + " 只怪遗忘心智（它们会重新学习战斗）。").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int debugInfo(CommandSourceStack source) {
        // Reads the live config value, so the reply reflects any earlier debugSet or reload.
        boolean enabled = BetterAIConfig.DEBUG.get();
        source.sendSuccess(() -> Component.literal("[Better AI] 调试日志: "
                        + (enabled ? "开启" : "关闭"))
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        return 1;
    }

    private static int debugSet(CommandSourceStack source, boolean value) {
        try {
            // The value is set first and then saved to the config file. Any Throwable from either
            // step is reported as a failure with result 0.
            BetterAIConfig.DEBUG.set(value);
            BetterAIConfig.DEBUG.save();
            source.sendSuccess(() -> Component.literal("[Better AI] 调试日志已"
                            + (value ? "开启" : "关闭") + "。")
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        } catch (Throwable t) {
            source.sendFailure(Component.literal("[Better AI] 设置失败：" + t.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int aggressionInfo(CommandSourceStack source) {
        // Reads the current aggression value; the range text in the reply repeats the bounds of
        // the Brigadier argument.
        double value = BetterAIConfig.COMBAT_MIND_AGGRESSION.get();
        source.sendSuccess(() -> Component.literal(String.format("[Better AI] 攻击欲望: %.2f（范围 0.3~3.0）", value))
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int aggressionSet(CommandSourceStack source, double value) {
        try {
            // Same set-then-save order as debugSet, so the new value is both live and written to
            // the file.
            BetterAIConfig.COMBAT_MIND_AGGRESSION.set(value);
            BetterAIConfig.COMBAT_MIND_AGGRESSION.save();
            source.sendSuccess(() -> Component.literal(String.format("[Better AI] 攻击欲望已设为 %.2f。", value))
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        } catch (Throwable t) {
            source.sendFailure(Component.literal("[Better AI] 设置失败：" + t.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int reload(CommandSourceStack source) {
        try {
            // Re-reads every COMMON-type config from the game's config directory. If this throws,
            // the method returns at once and no values are printed.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        } catch (Throwable t) {
            source.sendFailure(Component.literal("[Better AI] 重载失败：" + t.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
        // The values are read after the reload, so the reply shows what the files now hold.
        // BattleLimit and the minimum flank allies are printed with %d and the close-attack range
        // with one decimal.
        String text = String.format("[Better AI] 配置已热重载：攻击欲望=%.2f  BattleLimit=%d  贴脸距离=%.1f  包抄最少同伴=%d",
                BetterAIConfig.COMBAT_MIND_AGGRESSION.get(), BetterAIConfig.BATTLE_LIMIT.get(),
                BetterAIConfig.COMBAT_MIND_CLOSE_ATTACK_RANGE.get(), BetterAIConfig.COMBAT_MIND_FLANK_MIN_ALLIES.get());
        // Each toggle prints as 开 when on and 关 when off, and debug is included so a change made
        // in the file can be confirmed.
        String flags = String.format("  战斗心智=%s  友伤慎虑=%s  包抄=%s  调试=%s",
                BetterAIConfig.COMBAT_MIND_ENABLED.get() ? "开" : "关",
                BetterAIConfig.FRIENDLY_FIRE_CAUTION_ENABLED.get() ? "开" : "关",
                BetterAIConfig.COMBAT_MIND_FLANK_ENABLED.get() ? "开" : "关",
                BetterAIConfig.DEBUG.get() ? "开" : "关");
        source.sendSuccess(() -> Component.literal(text).withStyle(ChatFormatting.GREEN), false);
        source.sendSuccess(() -> Component.literal("  " + flags).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Open to any source. It shows the two main toggles and the current number of minds, then the
     * main tuning values. It does not touch any config file.
     */
    private static int info(CommandSourceStack source) {
        String text = String.format("[Better AI] 战斗心智=%s  友伤慎虑=%s  心智数量=%d",
                BetterAIConfig.COMBAT_MIND_ENABLED.get() ? "开" : "关",
                BetterAIConfig.FRIENDLY_FIRE_CAUTION_ENABLED.get() ? "开" : "关",
                FriendlyFireCautionHandler.mindCount());
        String cfg = String.format("  BattleLimit=%d  攻击欲望=%.2f  贴脸强攻距离=%.1f  包抄最少同伴=%d  包抄=%s",
                BetterAIConfig.BATTLE_LIMIT.get(),
                BetterAIConfig.COMBAT_MIND_AGGRESSION.get(),
                BetterAIConfig.COMBAT_MIND_CLOSE_ATTACK_RANGE.get(),
                BetterAIConfig.COMBAT_MIND_FLANK_MIN_ALLIES.get(),
                BetterAIConfig.COMBAT_MIND_FLANK_ENABLED.get() ? "开" : "关");
        source.sendSuccess(() -> Component.literal(text).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal(cfg).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }
}
