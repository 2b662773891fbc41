/*
 * Connects the hate manager to game events. Player hits on managed mobs add attack hate, each
 * server tick re-picks the highest-hate target for every managed mob in combat, and deaths plus a
 * once-a-second sweep drop stale data. All hate state lives in BetterAIHateManager; this class
 * only feeds it and reads it back, caching the tracking range and battle limit until
 * invalidateConfigCaches clears them. Within a tick, the order is fixed: rescue marks first, then
 * mobs level by level sharing one per-player count, then cleanup.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_better_ai.init.InitEnchantments;
import com.miteza.ash_of_sin_better_ai.main.AshOfSin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 仇恨系统与游戏的连接：记录玩家命中、每 tick 为战斗中的 Mob 选出仇恨最高的玩家、清理失效数据。
 */
@EventBusSubscriber(modid = AshOfSin.MODID, bus = EventBusSubscriber.Bus.GAME)
public final class BetterAIHateHandler {

    /** 每 tick 工作用到的配置缓存，配置重载时清空。 */
    private static volatile Double cachedTrackingRange;
    private static volatile Integer cachedBattleLimit;

    private BetterAIHateHandler() {}

    /**
     * mob 是否由 BetterAI 管理：存活的敌对生物，且不是休眠中的 BA:BT 傀儡。
     */
    public static boolean shouldManageMob(Mob mob) {
        // Checks run cheapest first. A null or dead mob, or one that is not an Enemy, is rejected
        // before the config lookup and the BA:BT golem check.
        return mob != null && mob.isAlive() && mob instanceof Enemy
                && BetterAIConfig.BETTER_AI_ON.get()
                && !BetterAIOptionalIntegrations.isDormantBABTGolem(mob);
    }

    /**
     * 胸甲上的坦克附魔：2 = 主坦克，1 = 副坦克，0 = 无。
     */
    public static int getTankEnchantType(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.isEmpty()) {
            return 0;
        }
        Registry<Enchantment> enchantments = entity.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        // Main tank is checked first, so a chestplate carrying both enchantments counts as 2.
        if (hasEnchantment(enchantments, InitEnchantments.MAIN_TANK, chest)) {
            return 2;
        }
        return hasEnchantment(enchantments, InitEnchantments.SUB_TANK, chest) ? 1 : 0;
    }

    private static boolean hasEnchantment(Registry<Enchantment> enchantments, ResourceKey<Enchantment> key, ItemStack stack) {
        // If the key is not in the registry, the empty holder gives false, so the type falls to 0
        // rather than throwing. registryOrThrow above still throws when the whole enchantment
        // registry is absent.
        return enchantments.getHolder(key).map(holder -> stack.getEnchantmentLevel(holder) > 0).orElse(false);
    }

    /**
     * 倒地（濒死）的玩家不参与仇恨选择。
     */
    public static boolean isDownedPlayer(ServerPlayer player) {
        return player.isDeadOrDying();
    }

    /**
     * 配置重载后清空缓存，使新配置生效。
     */
    public static void invalidateConfigCaches() {
        cachedTrackingRange = null;
        cachedBattleLimit = null;
    }

    private static double trackingRange() {
        // The value is read into a local so that a concurrent invalidateConfigCaches between the
        // null check and the return cannot make this return null. At worst, the config is read
        // twice.
        Double range = cachedTrackingRange;
        if (range == null) {
            range = BetterAIConfig.TRACKING_RANGE.get();
            cachedTrackingRange = range;
        }
        return range;
    }

    private static int battleLimit() {
        Integer limit = cachedBattleLimit;
        if (limit == null) {
            limit = BetterAIConfig.BATTLE_LIMIT.get();
            cachedBattleLimit = limit;
        }
        return limit;
    }

    /**
     * 玩家命中受管理的 Mob 时记录攻击仇恨（最低优先级：被取消的命中不计）。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobHurt(final LivingIncomingDamageEvent event) {
        // Client-side firings are skipped, so hate is kept only on the server.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide() || !shouldManageMob(mob)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }
        if (BetterAIHateManager.consumeImpactHandled(event.getSource())) {
            return;
        }
        BetterAIHateManager.recordAttack(mob, player, BetterAIHateManager.BASE_ATTACK_HATE,
                mob.level().getGameTime(), getTankEnchantType(player));
    }

    /**
     * 每 tick 为战斗中的受管理 Mob 选择仇恨最高的目标。
     */
    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        if (!BetterAIConfig.BETTER_AI_ON.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // One clock serves every level: the overworld's game time is passed to every manager call
        // this tick, including for mobs in other dimensions.
        long gameTime = server.overworld().getGameTime();
        // Rescue marks are ticked before any selection, so the getRescueHate reads below see this
        // tick's update.
        BetterAIHateManager.tickRescueMarks(gameTime);

        // This map is shared by all levels and rebuilt each tick; it counts how many mobs have
        // picked each player so far, so mobs visited earlier claim a player first. Example: with
        // battleLimit 3 and four mobs near one player, the fourth finds the count at 3. It then
        // takes its next-best candidate, or keeps its old target if none is left.
        Map<UUID, Integer> chosenCounts = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob && shouldManageMob(mob) && isInCombat(mob, gameTime)) {
                    selectTarget(mob, level, gameTime, chosenCounts);
                }
            }
        }

        // Cleanup runs after selection, so this tick's selections are already recorded when it
        // sees the online set.
        if (gameTime % 20L == 0L) {
            Set<UUID> online = new HashSet<>();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                online.add(player.getUUID());
            }
            BetterAIHateManager.cleanup(server, online, gameTime);
        }
    }

    private static boolean isInCombat(Mob mob, long gameTime) {
        // A mob counts as in combat if it already targets a player, has a hate table, or has a
        // forced target at this time. Mobs matching none of these are not touched by this handler.
        return mob.getTarget() instanceof Player
                || BetterAIHateManager.getHateEntries().containsKey(mob.getUUID())
                || BetterAIHateManager.getForcedTargetId(mob.getUUID(), gameTime) != null;
    }

    private static void selectTarget(Mob mob, ServerLevel level, long gameTime, Map<UUID, Integer> chosenCounts) {
        UUID mobId = mob.getUUID();
        double range = trackingRange();
        // The inflated box is a cheap cube prefilter, and the squared-distance test trims it to a
        // sphere. Creative, spectator, dead and downed players are excluded.
        List<LivingEntity> candidates = new ArrayList<>(level.getEntitiesOfClass(ServerPlayer.class,
                mob.getBoundingBox().inflate(range),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator() && !isDownedPlayer(p)
                        && mob.distanceToSqr(p) <= range * range));

        UUID forcedId = BetterAIHateManager.getForcedTargetId(mobId, gameTime);
        // A forced target is added even when it is out of range or not a player. It must, however,
        // be alive in this same level and not already listed.
        if (forcedId != null && level.getEntity(forcedId) instanceof LivingEntity forced
                && forced.isAlive() && !candidates.contains(forced)) {
            candidates.add(forced);
        }

        LivingEntity best = null;
        double bestHate = Double.NEGATIVE_INFINITY;
        for (LivingEntity candidate : candidates) {
            UUID id = candidate.getUUID();
            // The forced target never counts as full, so it bypasses the battle limit. A full
            // player still has its hate computed but cannot win.
            boolean full = !id.equals(forcedId) && chosenCounts.getOrDefault(id, 0) >= battleLimit();
            double hate = BetterAIHateManager.getDistanceHate(mob, candidate)
                    + BetterAIHateManager.getEffectiveAttackHate(BetterAIHateManager.getEntry(mobId, id), gameTime)
                    + BetterAIHateManager.getSwitchLockHate(mobId, id, gameTime)
                    + BetterAIHateManager.getForcedTargetHate(mobId, id, gameTime)
                    + BetterAIHateManager.getRescueHate(id);
            // Strict greater-than means that on equal hate, the candidate earlier in the list
            // wins.
            if (!full && hate > bestHate) {
                bestHate = hate;
                best = candidate;
            }
        }
        // When nothing is selectable (no candidates, or all of them full), the mob's current
        // target and the counts are left unchanged.
        if (best == null) {
            return;
        }

        // Losing candidates are updated too, with false, so only this tick's winner holds top
        // status.
        for (LivingEntity candidate : candidates) {
            BetterAIHateManager.updateTopStatus(mobId, candidate.getUUID(), candidate == best, gameTime);
        }
        // The count rises only once a target is chosen, so a mob that found nothing does not use
        // up a player's slot.
        chosenCounts.merge(best.getUUID(), 1, Integer::sum);
        BetterAIHateManager.setSelectedTarget(mobId, best.getUUID(), gameTime);
        // setTarget runs only on a change, so a mob keeping the same target is not re-targeted
        // every tick.
        if (mob.getTarget() != best) {
            mob.setTarget(best);
        }
    }

    /**
     * 死亡时清理：Mob 移除其全部仇恨数据，玩家从所有 Mob 的仇恨表中移除。
     */
    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob) {
            BetterAIHateManager.removeMob(mob.getUUID());
        } else if (event.getEntity() instanceof Player player) {
            BetterAIHateManager.removeTarget(player.getUUID());
        }
    }
}
