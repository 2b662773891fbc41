/*
 * Tracks a caution level for each managed mob that hurts or is hurt by a mob it fights beside, and
 * uses that level to cancel the mob's damage against its player target and to take over its
 * movement. Damage events and a per-tick check for the start of an attack record friendly fire
 * into a CautionState, which grows faster with streaks and with past lessons. Each post-tick then
 * runs in a fixed order: lift last tick's speed modifiers, decay caution, apply staged caution
 * movement, run combat minds, then deal friendly fire at each new attack. All state lives in
 * static concurrent maps keyed by mob UUID, and a mob's death clears its entries. Speed
 * suppression is re-applied every tick, so releaseSuppressedMobs must run before any code that
 * suppresses.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_better_ai.main.AshOfSin;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 同族误伤导致 Mob 进入谨慎状态，抑制其攻击欲望。
 */
@EventBusSubscriber(modid = AshOfSin.MODID, bus = EventBusSubscriber.Bus.GAME)
public class FriendlyFireCautionHandler {

    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private FriendlyFireCautionHandler() {}

    /**
     * Per-mob mutable record. recordFriendlyFire or recordFriendlyFireVictim creates it through
     * computeIfAbsent. tick removes it once caution decays to zero, and removeMob removes it on
     * death.
     */
    private static final class CautionState {
        /**
         * Rises in accumulateCaution and falls in tick. It is compared against the hesitate,
         * retreat and isolate thresholds to pick a stage.
         */
        float caution;
        /**
         * -1 means no friendly fire has been recorded yet. Any other value also rejects a second
         * record in the same tick.
         */
        long lastFriendlyFireTick = -1;
        /**
         * Long.MIN_VALUE marks a state that shouldSuppressAttack has never rolled for, so the
         * first roll need not wait a decision interval.
         */
        long lastDecisionTick = Long.MIN_VALUE;
        /**
         * shouldSuppressAttack rolls no new decision before this tick.
         */
        long holdUntilTick = 0;
        boolean allowAttack = true; // true=允许攻击(低谨慎)，false=不允许攻击(高谨慎/撤离风格)
        /**
         * Count of friendly fires within the streak window. It is capped at 8 in accumulateCaution
         * and reset to 0 by tick once the window lapses.
         */
        int streak;
        int totalFriendlyFires;
        /**
         * Caution movement freezes the mob until this tick. Taking damage cuts the freeze short.
         */
        long stunUntilTick;
    }

    /** Mob UUID -> 当前谨慎状态 */
    private static final Map<UUID, CautionState> CAUTION_STATES = new ConcurrentHashMap<>();

    /** Mob UUID -> 上一 tick 是否处于攻击状态（用于检测上升沿） */
    private static final Map<UUID, Boolean> LAST_ATTACKING_STATES = new ConcurrentHashMap<>();

    /**
     * 连续误伤的判定窗口（tick），两次误伤间隔不超过该值时计入连击。
     */
    private static final long STREAK_WINDOW_TICKS = 200L;
    /**
     * 连续误伤的加成系数。每次连续误伤会提高谨慎度的增长速率。
     * 目前设定为连击每多一次，谨慎度增长比单次FF时提高25%。
     */
    private static final float STREAK_BONUS = 0.25F;
    /**
     * 经验的加成系数。个体与其所属类别每发生一次误伤，其谨慎度获取速率获得增强（类别之间不共享）。
     * 目前设定为每次误伤提高10%。
     */
    private static final float GROWTH_BONUS = 0.10F;
    /** 经验带来的谨慎加权最大倍数。 */
    private static final float GROWTH_MAX = 2.0F;

    /** 按Mob实体类型统计学习进度。 */
    private static final Map<EntityType<?>, Integer> SPECIES_EXPERIENCE = new ConcurrentHashMap<>();
    /**
     * 记录上次诊断日志的游戏时间（tick），用于限流诊断日志，避免每帧输出导致日志过多。
     **/
    private static final Map<UUID, Long> LAST_DIAG_LOG_TICK = new ConcurrentHashMap<>();
    /**
     * 记录谨慎抑制状态下Mob的原本移动速度（抑制期间步行速度按它计算）。
     */
    private static final Map<UUID, Double> SUPPRESSED_MOVE_SPEED = new ConcurrentHashMap<>();
    /**
     * 抑制期间把移动速度压到0的临时修饰符：不随Mob存档，每tick开头解除。
     */
    private static final ResourceLocation SUPPRESSED_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath(AshOfSin.MODID, "caution_suppressed");

    /** Mob UUID -> 战斗心智 */
    private static final Map<UUID, CombatMind.MindState> MINDS = new ConcurrentHashMap<>();

    /**
     * 查看某个 Mob 的战斗心智，没有时返回 {@code null}。
     */
    public static CombatMind.MindState peekMind(final Mob mob) {
        // Returns the live map entry, not a copy, so changes a caller makes are seen on the next
        // tick.
        return mob == null ? null : MINDS.get(mob.getUUID());
    }

    /**
     * 让某个 Mob 遗忘战斗心智。
     * @return 是否确实移除了心智
     */
    public static boolean forgetMind(final Mob mob) {
        // Removes only the mind. A mob that still targets a player gets a fresh mind from
        // tickCombatMinds on the next tick.
        return mob != null && MINDS.remove(mob.getUUID()) != null;
    }

    public static int mindCount() {
        // Counts every stored mind, including minds of mobs that have left combat but whose
        // emotions have not yet decayed.
        return MINDS.size();
    }

    /**
     * 全部心智的平均情绪。
     * @return {数量, 谨慎, 信心, 恐惧, 愤怒, 玩家压制}，没有心智时数量为 0
     */
    public static double[] averageEmotions() {
        // Slot 0 counts minds and the other slots sum emotions before division. Two minds with
        // caution 0.2 and 0.6 give {2, 0.4, ...}. The avg[0] > 0 loop condition skips division
        // when there are no minds, so that case returns all zeros.
        double[] avg = new double[6];
        for (CombatMind.MindState mind : MINDS.values()) {
            avg[0]++;
            avg[1] += mind.caution;
            avg[2] += mind.confidence;
            avg[3] += mind.fear;
            avg[4] += mind.anger;
            avg[5] += mind.playerPressure;
        }
        for (int i = 1; i < avg.length && avg[0] > 0; i++) {
            avg[i] /= avg[0];
        }
        return avg;
    }

    /**
     * Runs at HIGHEST so it can cancel the hit before lower-priority listeners run. Canceled
     * events skip onMindHitPlayer, because that listener does not receive canceled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockPlayerAttack(final LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        Entity source = event.getSource().getEntity();
        if (!(source instanceof Mob attacker)) return;
        if (!BetterAIHateHandler.shouldManageMob(attacker)) return;

        // Only damage to the attacker's current target, and only when that target is a server
        // player, can be vetoed. Damage to anything else passes untouched.
        LivingEntity target = attacker.getTarget();
        if (!(target instanceof ServerPlayer)) return;
        if (event.getEntity() != target) return;

        // shouldSuppressAttack can roll a new decision and update the caution state, so each hit
        // aimed at the player may advance the decision timer.
        if (shouldSuppressAttack(attacker, target, attacker.level().getGameTime())) {
            event.setCanceled(true);
        }
        // A second, independent veto: a combat mind that currently forbids attacking cancels the
        // hit, but only while combat minds are enabled.
        CombatMind.MindState mind = MINDS.get(attacker.getUUID());
        if (mind != null && !mind.allowAttack && BetterAIConfig.COMBAT_MIND_ENABLED.get()) {
            event.setCanceled(true);
        }
    }

    /**
     * 有心智的 Mob 命中其玩家目标（未被取消）时，心智记录一次命中。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMindHitPlayer(final LivingIncomingDamageEvent event) {
        // Runs last and, as a default subscriber, only sees events no earlier listener canceled,
        // so only hits that land are recorded.
        if (event.getSource().getEntity() instanceof Mob attacker
                && attacker.getTarget() instanceof ServerPlayer target && event.getEntity() == target) {
            CombatMind.MindState mind = MINDS.get(attacker.getUUID());
            if (mind != null) {
                CombatMind.recordHitPlayer(mind, attacker.level().getGameTime());
            }
        }
    }

    /**
     * 监听 Mob 实体受伤事件，检测误伤。
     * 攻击者和被害者都必须是受管理的 Mob，且攻击者以玩家为目标。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityHurt(final LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Zero or negative damage never counts as friendly fire or as player pressure.
        if (event.getAmount() <= 0) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        Entity source = event.getSource().getEntity();
        CombatMind.MindState mind = MINDS.get(mob.getUUID());
        // Player damage reaches the mind as a fraction of max health. For example, 5 damage to a
        // mob with 20 max health records 0.25.
        if (source instanceof Player && mind != null) {
            CombatMind.recordHurt(mind, event.getAmount() / mob.getMaxHealth(), mob.level().getGameTime());
        }
        // Both sides of a qualifying hit gain caution, the attacker with the attacker rate and the
        // victim with the victim rate and a fixed short stun.
        if (source instanceof Mob attackerMob
                && attackerMob != mob
                && isFriendlyFireBetween(attackerMob, mob)) {
            long gameTime = mob.level().getGameTime();
            recordFriendlyFire(attackerMob, gameTime);
            recordFriendlyFireVictim(mob, gameTime);
            DebugLogger.debug("[BetterAI] friendly fire recorded: attacker={}, victim={}, attackerCaution={}, victimCaution={}",
                attackerMob.getName().getString(), mob.getName().getString(),
                getCaution(attackerMob), getCaution(mob));
        } else if (source instanceof Mob attackerMob
            && attackerMob != mob
            && attackerMob.getType() == mob.getType()) {
            // Same-type hits that failed the friendly-fire test are logged for diagnosis at most
            // once per 100 ticks per victim. If the last log was at 1000, a hit at 1050 is skipped
            // and a hit at 1100 is logged.
            long now = mob.level().getGameTime();
            Long last = LAST_DIAG_LOG_TICK.get(mob.getUUID());
            if (last == null || now - last >= 100) {
                LAST_DIAG_LOG_TICK.put(mob.getUUID(), now);
                DebugLogger.info("[BetterAI][FF-DIAG] same-species hurt event not matched: attacker={}, victim={}, amount={}, attackerTarget={}, victimTarget={}",
                    attackerMob.getName().getString(),
                    mob.getName().getString(),
                    event.getAmount(),
                    attackerMob.getTarget() == null ? "null" : attackerMob.getTarget().getName().getString(),
                    mob.getTarget() == null ? "null" : mob.getTarget().getName().getString());
            }
        }
    }

    /**
     * 判断是否属于误伤条件：双方都受管理，攻击者以玩家为目标，且受害者目标相同或正以攻击者为目标。
     */
    private static boolean isFriendlyFireBetween(Mob attacker, Mob victim) {
        // Both managed mobs must pass, and the attacker must be targeting a player. Entity types
        // are not compared here, so any two managed mobs can qualify.
        if (!isEnabled()) {
            return false;
        }
        if (!BetterAIHateHandler.shouldManageMob(attacker) || !BetterAIHateHandler.shouldManageMob(victim)) {
            return false;
        }

        LivingEntity attackerTarget = attacker.getTarget();
        LivingEntity victimTarget = victim.getTarget();
        if (!(attackerTarget instanceof ServerPlayer)) {
            return false;
        }
        // Counts the hit if both mobs chase the same player, or if the victim has turned on the
        // attacker.
        return attackerTarget == victimTarget || victimTarget == attacker;
    }

    public static boolean isEnabled() {
        return BetterAIConfig.FRIENDLY_FIRE_CAUTION_ENABLED.get();
    }

    /**
     * 获取某个 Mob 的谨慎值。
     * @param mob 目标 Mob
     * @return 谨慎值
     */
    public static float getCaution(final Mob mob) {
        // A null mob, or one with no state, reads as zero caution.
        if (mob == null) {
            return 0.0F;
        }
        CautionState st = CAUTION_STATES.get(mob.getUUID());
        return st == null ? 0.0F : st.caution;
    }

    /**
     * 谨慎度阈值，极度警惕（远离同族）。
     */
    public static double getIsolateThreshold() {
        // The isolate threshold is never below the retreat threshold. With retreat 0.6 and isolate
        // 0.5, the result is 0.6, and stage 1 can then never be reached.
        return Math.max(
                BetterAIConfig.FRIENDLY_FIRE_RETREAT_THRESHOLD.get(),
                BetterAIConfig.FRIENDLY_FIRE_ISOLATE_THRESHOLD.get()
        );
    }

    /**
     * 获取当前谨慎阶段。
     * @param state 当前谨慎状态
     * @return -1:放心, 0:犹豫, 1:安全后退, 2:极度警惕（远离同族）
     */
    private static int getCautionStage(CautionState state) {
        // Checks from the highest threshold down. With hesitate 0.2, retreat 0.5, isolate 0.8 and
        // caution 0.6, the result is 1. With no state, or caution under hesitate, the result is
        // -1.
        if (state == null) {
            return -1; // 完全放心
        }
        if (state.caution >= getIsolateThreshold()) {
            return 2; // 极度警惕
        }
        if (state.caution >= getRetreatThreshold()) {
            return 1; // 安全后退
        }
        if (state.caution >= getHesitateThreshold()) {
            return 0; // 犹豫不决
        }
        return -1; //低于犹豫下限
    }

    /**
     * 当某个 Mob 误伤同族时，调用此方法记录谨慎值增加。
     * @param attacker 误伤的攻击者 Mob
     */
    public static void recordFriendlyFire(final Mob attacker, long gameTime) {
        if (!isEnabled() || attacker == null) {
            return;
        }
        // A per-hit value of zero or less disables attacker caution without creating any state.
        float perHit = BetterAIConfig.FRIENDLY_FIRE_CAUTION_PER_HIT.get().floatValue();
        if (perHit <= 0) {
            return;
        }

        CautionState st = CAUTION_STATES.computeIfAbsent(attacker.getUUID(), k -> new CautionState());
        // A second record in the same tick is ignored. Because of this, a swing that hits several
        // allies, or the damage event raised by hurtAlliesInFront's own hurt call, adds caution
        // only once.
        if (st.lastFriendlyFireTick == gameTime) {
            return;
        }
        // The stun range comes from config, with the maximum clamped so it is never below the
        // minimum.
        accumulateCaution(st, perHit, gameTime, BetterAIConfig.FRIENDLY_FIRE_STUN_MIN_TICKS.get(),
            Math.max(BetterAIConfig.FRIENDLY_FIRE_STUN_MIN_TICKS.get(), BetterAIConfig.FRIENDLY_FIRE_STUN_MAX_TICKS.get()), attacker);
    }

    /**
     * 当某个 Mob 被同族误伤时，调用此方法记录受害者谨慎值增加。
     *
     * @param victim 被误伤的受害者 Mob
     */
    public static void recordFriendlyFireVictim(final Mob victim, long gameTime) {
        if (!isEnabled() || victim == null) {
            return;
        }

        // The victim uses its own per-hit setting, and zero or less disables victim caution.
        float perHit = BetterAIConfig.FRIENDLY_FIRE_VICTIM_CAUTION_PER_HIT.get().floatValue();
        if (perHit <= 0) {
            return;
        }

        CautionState st = CAUTION_STATES.computeIfAbsent(victim.getUUID(), k -> new CautionState());
        if (st.lastFriendlyFireTick == gameTime) {
            return; // 同一tick只计算一次，避免重复叠加
        }
        // Victims get a fixed stun of 10 to 20 ticks instead of the configured attacker range.
        accumulateCaution(st, perHit, gameTime, 10, 20, victim);
    }

    /**
     * Caution gain is perHit × streak multiplier × experience multiplier. With perHit 0.1, a
     * second hit within 200 ticks (streak 2, ×1.25), this mob's second friendly fire and 5 species
     * lessons (1 + 0.1 × 7 = ×1.7), the gain is about 0.2125. The streak multiplier peaks at ×2.75
     * when the streak hits 8, and experience caps at ×2.0 from a sum of 10.
     */
    private static void accumulateCaution(CautionState st, float perHit, long gameTime,
                                          int stunMin, int stunMax, Mob mob) {
        // A hit within 200 ticks of the previous one extends the streak; a later hit, or the first
        // hit ever, restarts it at 1.
        st.streak = (st.lastFriendlyFireTick >= 0 && gameTime - st.lastFriendlyFireTick <= STREAK_WINDOW_TICKS)
                ? st.streak + 1 : 1;
        if (st.streak > 8) {
            st.streak = 8;
        }
        st.totalFriendlyFires += 1;
        // The species counter is shared by all mobs of one type and never decreases here. Attacker
        // and victim each add one per incident, so the experience multiplier soon reaches its cap.
        int speciesLessons = SPECIES_EXPERIENCE.merge(mob.getType(), 1, Integer::sum);
        float streakMultiplier = 1.0F + STREAK_BONUS * (st.streak - 1);
        float growthMultiplier = Math.min(GROWTH_MAX, 1.0F + GROWTH_BONUS * (st.totalFriendlyFires + speciesLessons));
        float gainedCaution = perHit * streakMultiplier * growthMultiplier;
        st.caution += gainedCaution;
        // The mind learns from the raw per-hit value, not from the multiplied gain.
        CombatMind.MindState mind = MINDS.get(mob.getUUID());
        if (mind != null) {
            CombatMind.recordLesson(mind, perHit, gameTime, stunMin, stunMax, mob.getRandom(), speciesLessons);
        }


        st.lastFriendlyFireTick = gameTime;
        // Every lesson forbids attacking. The hold and the stun end on the same tick, so no new
        // attack decision is rolled before the stun ends.
        st.allowAttack = false;
        // Inclusive random stun length. With min 10 and max 20, span 11 gives nextInt(11) in
        // 0..10, so the stun is 10..20 ticks. The max(1) keeps nextInt valid if max is below min.
        int span = Math.max(1, stunMax - stunMin + 1);
        int stunTicks = stunMin + mob.getRandom().nextInt(span);
        st.holdUntilTick = gameTime + stunTicks;
        st.stunUntilTick = gameTime + stunTicks;
        st.lastDecisionTick = gameTime;
    }

    /**
     * 当某个 Mob 准备攻击玩家时，调用此方法判断是否应该跳过攻击。
     * @param mob 要攻击的 Mob
     * @param target 目标玩家
     * @return 是否应该跳过攻击
     */
    public static boolean shouldSuppressAttack(final Mob mob, final LivingEntity target, long gameTime) {
        if (!isEnabled() || mob == null || target == null) {
            return false;
        }

        CautionState st = CAUTION_STATES.get(mob.getUUID());
        // With no state or caution under hesitate, suppression depends only on whether an ally
        // stands in the attack arc.
        if (st == null || st.caution < getHesitateThreshold()) {
            return hasAllyInAttackArc(mob, target);
        }

        // At or above the retreat threshold the attack is always suppressed, without a roll.
        if (st.caution >= getRetreatThreshold()) {
            return true;
        }

        boolean neverDecided = (st.lastDecisionTick == Long.MIN_VALUE);
        // In the hesitate band a new decision is rolled only after the hold ends and a random
        // interval has passed since the last roll. The interval is drawn afresh on each check.
        if (gameTime >= st.holdUntilTick
                && (neverDecided || gameTime - st.lastDecisionTick >= getDecisionInterval(mob.getRandom()))) {
            boolean allowed = rollDecision(mob, target, st.caution);
            // An ally in the arc overrides a successful roll.
            if (allowed && hasAllyInAttackArc(mob, target)) {
                allowed = false;
            }
            st.allowAttack = allowed;
            st.lastDecisionTick = gameTime;
            // The next roll is held back by another random interval.
            st.holdUntilTick = gameTime + getDecisionInterval(mob.getRandom());
        }

        // Between rolls, the cached decision stands.
        return !st.allowAttack;
    }

    /**
     * A read-only form of shouldSuppressAttack for movement code. It never rolls a decision and
     * ignores allies in the arc.
     */
    public static boolean isCurrentlySuppressed(final Mob mob) {
        if (!isEnabled() || mob == null) {
            return false;
        }
        CautionState st = CAUTION_STATES.get(mob.getUUID());
        if (st == null || st.caution < getHesitateThreshold()) {
            return false;
        }
        return st.caution >= getRetreatThreshold() || !st.allowAttack;
    }

    /**
     * The chance falls linearly from the configured value at hesitate to zero at retreat. With
     * hesitate 0.2, retreat 0.6, configured chance 0.8 and caution 0.3, progress is 0.25 and the
     * chance is 0.6. A blocked path cuts it to 0.15. The span floor avoids division by zero when
     * the two thresholds are equal.
     */
    private static boolean rollDecision(final Mob mob, final LivingEntity target, float caution) {
        double retreat = getRetreatThreshold();
        if (caution >= retreat) {
            return false;
        }

        double hesitate = getHesitateThreshold();
        double span = Math.max(1.0E-6, retreat - hesitate);
        double progress = Math.max(0.0, Math.min(1.0, (caution - hesitate) / span));
        double chance = BetterAIConfig.FRIENDLY_FIRE_ATTACK_CHANCE_AT_HESITATE.get() * (1.0 - progress);

        if (isAllyBlockingPath(mob, target)) {
            chance *= 0.25;
        }

        return mob.getRandom().nextDouble() < chance;
    }

    /**
     * Inclusive range: min 20 and max 40 give 20..40 ticks. A max below min collapses to exactly
     * min.
     */
    private static int getDecisionInterval(final RandomSource random) {
        int min = BetterAIConfig.FRIENDLY_FIRE_DECISION_MIN_TICKS.get();
        int max = Math.max(min, BetterAIConfig.FRIENDLY_FIRE_DECISION_MAX_TICKS.get());
        return min + (max > min ? random.nextInt(max - min + 1) : 0);
    }

    private static double getHesitateThreshold() {
        return BetterAIConfig.FRIENDLY_FIRE_HESITATE_THRESHOLD.get();
    }

    /**
     * The retreat threshold is never below hesitate, so the hesitate band is never inverted.
     */
    private static double getRetreatThreshold() {
        return Math.max(
                getHesitateThreshold(),
                BetterAIConfig.FRIENDLY_FIRE_RETREAT_THRESHOLD.get()
        );
    }

    /**
     * 判断攻击者的攻击范围内是否有同族挡着。
     * 如果怪物正抵着同族模型（极近距离），或者即将与之发生碰撞，或同族在攻击方向前方，则返回 true。
     */
    private static boolean hasAllyInAttackArc(final Mob mob, final LivingEntity target) {
        // Only targets between 0.5 and 9 blocks away, compared squared against 0.25 and 81, are
        // checked. Allies count if they share the mob's type and either target the same entity or
        // hold a hate entry for it.
        if (mob == null || target == null) return false;

        // 核心方向向量：从怪物到目标
        Vec3 dir = target.position().subtract(mob.position());
        double distSq = dir.lengthSqr();

        // 只有在较近距离（9格内）才需要检查扇形
        if (distSq < 0.25 || distSq > 81.0) return false;

        Vec3 dirN = dir.normalize();

        // 寻找攻击者周围的同族
        List<Mob> nearby = mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(2.6), // 检查范围放大一点点
                o -> o != mob && o.isAlive() && o.getType() == mob.getType()
                        && BetterAIHateHandler.shouldManageMob(o)
                        && (o.getTarget() == target || BetterAIHateManager.getEntry(o.getUUID(), target.getUUID()) != null));

        for (Mob other : nearby) {
            // 计算同族相对于攻击者的位置向量
            Vec3 toAlly = other.position().subtract(mob.position());
            double d2 = toAlly.lengthSqr();

            // 绝对干扰 (极近且相对位置近)
            // 如果怪物正抵着同族模型（距离小于 0.4 格），直接视为重叠
            if (d2 < 0.16) return true;

            // 物理阻塞 (即将碰撞)
            // 如果同族 AABB 已经与怪物的 AABB（外扩 0.25）相交，直接拦截
            if (other.getBoundingBox().intersects(mob.getBoundingBox().inflate(0.25))) {
                return true;
            }

            // 几何障碍 (扇形干扰)
            // 检查同族是否在怪物到目标方向前方的扇形区域内
            if (d2 < 2.6 * 2.6) { // 仅拦截 2.6 格内的同族
                // Both vectors include height, so an ally far above or below falls outside the
                // cone.
                double dot = toAlly.normalize().dot(dirN);

                // 0.3827 约等于 67.5 度的余弦值，即约 135 度扇形
                if (dot > 0.3827) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检查路径上是否有同族怪物阻挡攻击视线。
     * 如果有且该同族也攻击同一玩家，则返回 true。
     */
    public static boolean isAllyBlockingPath(final Mob mob, final LivingEntity target) {
        // Sweeps only the eye-to-eye segment, shortened to the configured check range. With
        // distance 10 and range 4, the segment ends 40% of the way, 4 blocks from the mob. A range
        // at or beyond the distance keeps the whole segment.
        if (mob == null || target == null) {
            return false;
        }

        Vec3 start = mob.getEyePosition();
        Vec3 end = target.getEyePosition();
        Vec3 dir = end.subtract(start);
        double dist = dir.length();
        if (dist < 1.0E-3) {
            return false;
        }

        double checkRange = BetterAIConfig.FRIENDLY_FIRE_ALLY_BLOCK_CHECK_RANGE.get();
        Vec3 clipEnd = start.add(dir.scale(Math.min(1.0, checkRange / dist)));
        // The search box spans the segment plus one block on every side.
        AABB searchBox = new AABB(start, clipEnd).inflate(1.0);
        List<Mob> nearby = mob.level().getEntitiesOfClass(Mob.class, searchBox,
            candidate -> candidate != mob && candidate.isAlive());

        for (Mob other : nearby) {
            if (!isAllyAttackingSameTarget(other, target)) {
                continue;
            }

            // Each candidate's box is inflated by 0.25 before the ray test, so near misses count
            // as blocking.
            if (other.getBoundingBox().inflate(0.25).clip(start, clipEnd).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the arc check, this does not compare types, so any mob fighting the same target can
     * block.
     */
    private static boolean isAllyAttackingSameTarget(final Mob other, final LivingEntity target) {
        if (other.getTarget() == target) {
            return true;
        }
        return BetterAIHateManager.getEntry(other.getUUID(), target.getUUID()) != null;
    }

    /**
     * 服务器Tick事件处理。
     * 衰减谨慎值，处理谨慎状态下的移动以及同族误伤伤害。
     * @param event 服务器Tick事件
     */
    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        // Runs before the enable check, so speed modifiers are lifted even while the mod is turned
        // off.
        releaseSuppressedMobs(event.getServer());
        if (!BetterAIConfig.BETTER_AI_ON.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        // Caution decay uses overworld time for the mobs in every level.
        tick(server.overworld().getGameTime());
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With no players online, minds and rising-edge friendly fire are skipped as well.
        if (players.isEmpty()) {
            return;
        }

        // Creative and spectator players are ignored only for caution movement.
        List<ServerPlayer> normalPlayers = players.stream()
                .filter(p -> !p.isCreative() && !p.isSpectator())
                .toList();

        // Movement runs before minds, so actOnMind can tell from stage and stun which mobs caution
        // movement has already taken over. Friendly-fire damage runs last.
        applyFriendlyFireCautionMovement(server, normalPlayers);
        tickCombatMinds(server, server.overworld().getGameTime());
        applyFriendlyFireDamage(server);

    }

    /**
     * 检查管理的Mob是否处于攻击状态，并在上升沿时触发附近同族误伤。
     * @param server MinecraftServer实例
     */
    private static void applyFriendlyFireDamage(MinecraftServer server) {
        // Every managed mob's attacking flag is stored each tick. Friendly fire is dealt only on a
        // false-to-true change, once per attack start; staying true does not repeat it.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Mob mob) || !BetterAIHateHandler.shouldManageMob(mob)) {
                    continue;
                }
                boolean attacking = isAttacking(mob);
                boolean wasAttacking = LAST_ATTACKING_STATES.getOrDefault(mob.getUUID(), Boolean.FALSE);
                LAST_ATTACKING_STATES.put(mob.getUUID(), attacking);

                if (!attacking || wasAttacking) {
                    continue;
                }
                int hits = hurtAlliesInFront(mob);
                DebugLogger.debug("[BetterAI] FF rising edge: mob={}, hits={}", mob.getName().getString(), hits);

            }
        }
    }

    /**
     * 检查Mob是否正在攻击状态。
     * @param mob 要检查的Mob
     * @return 是否正在攻击
     */
    private static boolean isAttacking(final Mob mob) {
        // The attacking state comes entirely from the optional integration layer.
        return BetterAIOptionalIntegrations.isAttacking(
                BetterAIOptionalIntegrations.getAdvancedPatch(mob)
        );
    }

    /**
     * 检查Mob的攻击碰撞范围内是否有同族怪物，如果有则对其造成误伤并记录谨慎值。
     * @param mob 攻击者 Mob
     */
    private static int hurtAlliesInFront(final Mob mob) {
        // Only attacks on a player target count, and a suppressed attack deals no friendly fire.
        // That suppression check may itself roll a new decision.
        LivingEntity target = mob.getTarget();
        if (!(target instanceof ServerPlayer)) {
            return 0;
        }
        long gameTime = mob.level().getGameTime();
        if (shouldSuppressAttack(mob, target, gameTime)) {
            return 0;
        }
        List<LivingEntity> collided = BetterAIOptionalIntegrations.queryAttackCollisions(mob);
        CombatMind.MindState mind = MINDS.get(mob.getUUID());
        // A null list means no collision data, so nothing is recorded. A non-null list without the
        // target, even an empty one, records a whiff.
        if (collided != null && mind != null && !collided.contains(target)) {
            CombatMind.recordWhiff(mind, gameTime);
        }
        if (collided == null || collided.isEmpty()) {
            return 0;
        }

        // Friendly fire uses the attacker's attack damage attribute, with 1 as a floor for mobs
        // that have zero or less.
        float damage = (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage <= 0) {
            damage = 1.0F;
        }
        int hits = 0;
        for (LivingEntity hit : collided) {
            // Only living allies of the same type that chase the same target and can see the
            // attacker are hurt.
            if (!(hit instanceof Mob ally) || ally == mob || !ally.isAlive() || ally.getType() != mob.getType()) {
                continue;
            }
            if (ally.getTarget() != target || !BetterAIOptionalIntegrations.canBeSeen(ally, mob)) {
                continue;
            }
            // Caution is recorded before the hurt call. The damage event that call raises then
            // meets the same-tick guard, so the hit is not counted twice.
            recordFriendlyFire(mob, gameTime);
            recordFriendlyFireVictim(ally, gameTime);
            // Horizontal motion is zeroed both before and after the hit to cancel its knockback;
            // vertical motion is kept.
            Vec3 victimMotion = ally.getDeltaMovement();
            ally.setDeltaMovement(new Vec3(0, victimMotion.y, 0));
            ally.hurt(mob.damageSources().mobAttack(mob), damage);
            ally.setDeltaMovement(new Vec3(0, victimMotion.y, 0));
            // Clears the revenge source and restores the player as target, so the ally does not
            // turn on the attacker.
            ally.setLastHurtByMob(null);
            ally.setTarget(target);
            hits++;
            DebugLogger.debug("[BetterAI] friendly fire dealt: attacker={}, ally={}, damage={}",
                mob.getName().getString(), ally.getName().getString(), damage);

        }
        return hits;
    }

    /**
     * For each managed mob near a non-downed survival player, this chooses between a frozen stun,
     * staged caution motion, or a small spacing nudge. The motion is applied by direct move calls
     * while the mob's own walking is zeroed.
     */
    private static void applyFriendlyFireCautionMovement(MinecraftServer server, List<ServerPlayer> normalPlayers) {
        if (!isEnabled()) {
            return;
        }
        if (normalPlayers.isEmpty()) {
            return;
        }

        double trackingRange = BetterAIConfig.TRACKING_RANGE.get();
        long gameTime = server.overworld().getGameTime();

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Mob mob) || !BetterAIHateHandler.shouldManageMob(mob)) {
                    continue;
                }

                CautionState cautionState = CAUTION_STATES.get(mob.getUUID());
                int cautionStage = getCautionStage(cautionState);

                // 受伤时立即结束停顿，恢复移动速度
                if (cautionState != null && cautionState.caution >= getHesitateThreshold() && mob.hurtTime > 0) {
                    if (gameTime < cautionState.stunUntilTick) {
                        cautionState.stunUntilTick = gameTime;
                    }
                    setCautionSuppressed(mob, false);
                    continue;
                }

                ServerPlayer nearestPlayer = null;
                double nearestDistSq = Double.MAX_VALUE;

                for (ServerPlayer player : normalPlayers) {
                    if (BetterAIHateHandler.isDownedPlayer(player)) {
                        continue;
                    }
                    double distSq = mob.distanceToSqr(player);
                    // Distances are compared squared, so tracking range is squared too.
                    if (distSq < nearestDistSq && distSq <= trackingRange * trackingRange) {
                        nearestDistSq = distSq;
                        nearestPlayer = player;
                    }
                }

                if (nearestPlayer == null) {
                    continue;
                }

                // While stunned, the mob stands still and keeps looking at the nearest player.
                if (cautionState != null && gameTime < cautionState.stunUntilTick) {
                    setCautionSuppressed(mob, true);
                    mob.getNavigation().stop();
                    mob.getLookControl().setLookAt(nearestPlayer, 30.0F, 30.0F);
                    continue;
                }

                double walkSpeed = walkSpeed(mob);

                if (cautionStage >= 0) {
                    // Stage 0 takes over only while the cached decision forbids attacking;
                    // otherwise the mob's own AI runs.
                    if (cautionStage == 0 && !isCurrentlySuppressed(mob)) {
                        setCautionSuppressed(mob, false);
                        continue;
                    }

                    // Zeroed speed keeps the mob's AI from walking. The move calls below still
                    // shift it by walkSpeed, which comes from the saved base speed.
                    setCautionSuppressed(mob, true);
                    mob.getNavigation().stop();
                    mob.getLookControl().setLookAt(nearestPlayer, 30.0F, 30.0F);

                    RandomSource rand = mob.getRandom();
                    Vec3 motion;
                    // Stage 2 picks one motion. Beyond 28 blocks from the player it strafes. With
                    // an ally within 8 blocks and an away vector, it spreads out at 0.6. With no
                    // away vector and the player within 12 blocks, it backs off at 0.55. Otherwise
                    // it strafes. With no allies, nearestSameSpeciesDistSq returns
                    // Double.MAX_VALUE.
                    if (cautionStage == 2) {
                        Vec3 away = findAwayFromSameSpecies(mob, nearestPlayer);
                        double playerDistSq = mob.distanceToSqr(nearestPlayer);
                        if (playerDistSq > 28.0 * 28.0) {
                            motion = hoverMotion(mob, nearestPlayer, rand, walkSpeed * 0.25);
                        } else if (away != null && nearestSameSpeciesDistSq(mob, nearestPlayer) < 8.0 * 8.0) {
                            motion = away.scale(walkSpeed * 0.6);
                        } else if (away == null && playerDistSq < 12.0 * 12.0) {
                            motion = mob.position().subtract(nearestPlayer.position()).normalize().scale(walkSpeed * 0.55);
                        } else {
                            motion = hoverMotion(mob, nearestPlayer, rand, walkSpeed * 0.25);
                        }
                    } else if (cautionStage == 1) {
                        Vec3 awayFromPlayer = mob.position().subtract(nearestPlayer.position()).normalize();
                        // Stage 1 backs away from a player within 8 blocks and strafes otherwise.
                        if (nearestDistSq < 8.0 * 8.0) {
                            motion = awayFromPlayer.scale(walkSpeed * 0.55);
                        } else {
                            motion = hoverMotion(mob, nearestPlayer, rand, walkSpeed * 0.25);
                        }
                    } else {
                        motion = hoverMotion(mob, nearestPlayer, rand, walkSpeed * 0.25);
                    }

                    // Only horizontal motion is applied, and move handles collisions.
                    mob.move(MoverType.SELF, new Vec3(motion.x, 0.0, motion.z));
                } else {
                    // Stage -1 restores speed. A mob 1.2 to 8 blocks from its own target, with a
                    // same-type ally within 1.9 blocks, sidesteps 0.05 away from that ally.
                    setCautionSuppressed(mob, false);

                    if (mob.getTarget() == nearestPlayer) {
                        Vec3 toPlayer = nearestPlayer.position().subtract(mob.position());
                        double dist = toPlayer.length();
                        if (dist > 1.2 && dist < 8.0) {
                            Mob neighbor = findNearestSameSpecies(mob, nearestPlayer, 1.9);
                            if (neighbor != null) {
                                Vec3 awayAlly = mob.position().subtract(neighbor.position());
                                if (awayAlly.lengthSqr() > 1.0E-6) {
                                    Vec3 away = awayAlly.normalize();
                                    Vec3 radial = toPlayer.normalize();
                                    // The radial part is removed so the nudge changes angle around
                                    // the player, not distance. For an ally straight behind, the
                                    // projection is almost zero, and the cross product with up
                                    // gives a perpendicular instead.
                                    Vec3 tangential = away.subtract(radial.scale(away.dot(radial)));
                                    if (tangential.lengthSqr() < 1.0E-4) {
                                        tangential = away.cross(new Vec3(0.0, 1.0, 0.0));
                                    }
                                    Vec3 adjust = tangential.normalize().scale(0.05);
                                    mob.move(MoverType.SELF, new Vec3(adjust.x, 0.0, adjust.z));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 谨慎移动的步行速度：原本移动速度的一半（被抑制时取保存的原速度）。
     */
    private static double walkSpeed(final Mob mob) {
        // While suppressed, the attribute value reads zero, so the saved base value is used
        // instead. A base speed of 0.25 walks at 0.125. A base of 0.1 would give 0.05, raised to
        // the 0.08 floor.
        Double savedSpeed = SUPPRESSED_MOVE_SPEED.get(mob.getUUID());
        return savedSpeed != null
                ? Math.max(0.08, savedSpeed * 0.5)
                : Math.max(0.08, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.5);
    }

    /**
     * 战斗心智：与玩家交战的受管理 Mob 获得心智；心智每 tick 衰减情绪，
     * 承诺动作结束且到达思考间隔时思考，并执行决策；脱战且情绪平复的心智休眠移除。
     */
    private static void tickCombatMinds(MinecraftServer server, long gameTime) {
        if (!BetterAIConfig.COMBAT_MIND_ENABLED.get()) {
            return;
        }
        // Holds the mobs with a player target this tick. Minds outside this set may be dropped
        // below.
        Set<UUID> fighting = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Mob mob) || !BetterAIHateHandler.shouldManageMob(mob)
                        || !(mob.getTarget() instanceof ServerPlayer target)) {
                    continue;
                }
                fighting.add(mob.getUUID());
                // A new mind gets a flank band drawn from its UUID.
                CombatMind.MindState mind = MINDS.computeIfAbsent(mob.getUUID(), id -> {
                    CombatMind.MindState fresh = new CombatMind.MindState();
                    CombatMind.rollFlankBand(fresh, id);
                    return fresh;
                });
                // The first think is immediate. Later thinks need a random interval, redrawn each
                // tick, and the current committed action must have ended.
                boolean due = mind.lastThinkTick == Long.MIN_VALUE
                        || gameTime - mind.lastThinkTick >= CombatMind.thinkInterval(mob.getRandom());
                if (gameTime >= mind.actionUntilTick && due) {
                    CombatMind.think(mind, perceive(mob, target, mind, gameTime), mob.getRandom(), gameTime);
                }
                // The mind acts every tick, even when it did not think.
                actOnMind(mob, target, mind, gameTime);
            }
        }
        Iterator<Map.Entry<UUID, CombatMind.MindState>> it = MINDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CombatMind.MindState> entry = it.next();
            CombatMind.MindState mind = entry.getValue();
            // Every stored mind decays by one twentieth of a second per tick, fighting or not. A
            // mind is dropped only when out of combat with caution, fear and anger all at or below
            // zero.
            CombatMind.decayEmotions(mind, 1 / 20.0);
            if (!fighting.contains(entry.getKey()) && mind.caution <= 0 && mind.fear <= 0 && mind.anger <= 0) {
                it.remove();
            }
        }
    }

    /**
     * 从 Mob、目标与同伴（同类、同目标的受管理 Mob）构建感知快照。
     */
    static CombatMind.Perception perceive(Mob mob, ServerPlayer target, CombatMind.MindState mind, long gameTime) {
        CombatMind.Perception p = new CombatMind.Perception();
        p.distSq = mob.distanceToSqr(target);
        p.dist = Math.sqrt(p.distSq);
        p.targetHealthRatio = target.getHealth() / target.getMaxHealth();
        p.selfHealthRatio = mob.getHealth() / mob.getMaxHealth();
        p.allyInAttackArc = hasAllyInAttackArc(mob, target);
        p.allyBlockingPath = isAllyBlockingPath(mob, target);

        // The mob's box shifted one block toward the target predicts where it steps next. An ally
        // overlapping that box sets predictedAllyBlock.
        AABB nextStep = mob.getBoundingBox().move(target.position().subtract(mob.position()).normalize());
        // Allies are same-type managed mobs chasing the same player within the 16-inflated box.
        // Those within 8 blocks count as near, and they count as attacking if their mind's action
        // is ATTACK or PRESS.
        for (Mob ally : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16.0),
                o -> o != mob && o.getType() == mob.getType() && o.getTarget() == target
                        && BetterAIHateHandler.shouldManageMob(o))) {
            double distSq = mob.distanceToSqr(ally);
            p.nearestAllyDistSq = Math.min(p.nearestAllyDistSq, distSq);
            p.predictedAllyBlock |= ally.getBoundingBox().intersects(nextStep);
            if (distSq <= 8.0 * 8.0) {
                p.alliesNear++;
                CombatMind.MindState other = MINDS.get(ally.getUUID());
                if (other != null && (other.currentAction == CombatMind.Action.ATTACK
                        || other.currentAction == CombatMind.Action.PRESS)) {
                    p.alliesAttackingNow++;
                }
            }
        }

        Vec3 motion = target.getDeltaMovement();
        Vec3 toMob = mob.position().subtract(target.position());
        Vec3 toMobFlat = new Vec3(toMob.x, 0.0, toMob.z).normalize();
        // The target's horizontal velocity is projected onto the direction to the mob. Above 0.05
        // it counts as approaching; below -0.05 it counts as moving away.
        double approach = motion.x * toMobFlat.x + motion.z * toMobFlat.z;
        p.targetMovingToward = approach > 0.05;
        p.targetMovingAway = approach < -0.05;
        // The target's position is predicted 10 ticks ahead at its current velocity.
        p.predictedTargetX = target.getX() + motion.x * 10.0;
        p.predictedTargetY = target.getY() + motion.y * 10.0;
        p.predictedTargetZ = target.getZ() + motion.z * 10.0;
        p.predictedOutOfRange = mob.position().distanceTo(new Vec3(p.predictedTargetX, p.predictedTargetY, p.predictedTargetZ))
                > BetterAIConfig.COMBAT_MIND_CLOSE_ATTACK_RANGE.get();
        // Ticks are converted to seconds. 9999 stands for no friendly fire ever recorded in this
        // mind.
        p.secondsSinceFriendlyFire = mind.lastFriendlyFireTick < 0 ? 9999 : (gameTime - mind.lastFriendlyFireTick) / 20.0;
        // Being hurt within the last 100 ticks counts as the target attacking this mob.
        p.targetAttackingMe = mind.lastHurtTick >= 0 && gameTime - mind.lastHurtTick <= 100;
        // A negative dot product between the target's look vector and the direction to the mob
        // means the target is facing away.
        p.targetFacingAway = target.getLookAngle().dot(toMob) < 0.0;
        p.flankAngleErrorDeg = flankAngleError(mob, target, mind);
        p.targetArmor = target.getArmorValue();
        // Threat is the target's attack damage over this mob's current health, clamped to 0..1.
        // For example, 6 damage against 20 health gives 0.3.
        p.targetThreat = Math.max(0.0, Math.min(1.0, target.getAttributeValue(Attributes.ATTACK_DAMAGE) / Math.max(1.0E-3, mob.getHealth())));
        p.targetStaggered = target.hurtTime > 0;
        // The ranged flag is cached and refreshed at most every 100 ticks.
        if (mind.rangedCache == null || gameTime - mind.rangedCacheTick >= 100) {
            mind.rangedCache = mob instanceof RangedAttackMob;
            mind.rangedCacheTick = gameTime;
        }
        p.isRangedMob = mind.rangedCache;
        return p;
    }

    /**
     * Mob 绕目标的角度（相对目标朝向）与其包抄带中心之差，范围 ±180。
     */
    private static double flankAngleError(Mob mob, LivingEntity target, CombatMind.MindState mind) {
        Vec3 toMob = mob.position().subtract(target.position());
        // atan2(-x, z) matches the game's yaw convention. Subtracting the target's yaw makes 0
        // mean directly in front of the target.
        double around = Math.toDegrees(Math.atan2(-toMob.x, toMob.z)) - target.getYRot();
        double error = around - CombatMind.flankBandCenter(mind.flankBand);
        // Wraps the error into -180..180. An error of 190 gives (190 + 540) % 360 - 180 = -170. An
        // error of -200 gives (-200 + 540) % 360 - 180 = 160.
        return ((error % 360.0) + 540.0) % 360.0 - 180.0;
    }

    /**
     * 执行心智的决策。只处理谨慎移动本 tick 未接管（无谨慎阶段、无停顿）的 Mob；
     * ATTACK / PRESS 交给 Mob 自身 AI 逼近。
     */
    private static void actOnMind(Mob mob, ServerPlayer target, CombatMind.MindState mind, long gameTime) {
        CautionState st = CAUTION_STATES.get(mob.getUUID());
        // Leaves mobs alone that caution movement already handled this tick, meaning any caution
        // stage of 0 or above or an active caution stun.
        if (getCautionStage(st) >= 0 || (st != null && gameTime < st.stunUntilTick)) {
            return;
        }
        CombatMind.Action action = mind.currentAction;
        // Once any mind stun has ended, ATTACK and PRESS restore speed and leave the approach to
        // the mob's own AI.
        if (gameTime >= mind.stunUntilTick && (action == CombatMind.Action.ATTACK || action == CombatMind.Action.PRESS)) {
            setCautionSuppressed(mob, false);
            return;
        }
        double walkSpeed = walkSpeed(mob);
        // Every other case freezes navigation and turns the mob toward the target.
        setCautionSuppressed(mob, true);
        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        Vec3 motion;
        // During a mind stun, or on HOLD, the mob stays suppressed and does not move.
        if (gameTime < mind.stunUntilTick || action == CombatMind.Action.HOLD) {
            return;
        } else if (action == CombatMind.Action.RETREAT) {
            motion = mob.position().subtract(target.position()).normalize().scale(walkSpeed * 0.55);
        } else if (action == CombatMind.Action.REPOSITION) {
            // Moves along the circle around the target. The sign of the flank error picks the
            // direction.
            Vec3 radial = mob.position().subtract(target.position()).normalize();
            Vec3 tangential = new Vec3(-radial.z, 0.0, radial.x);
            motion = tangential.scale(-Math.signum(flankAngleError(mob, target, mind)) * walkSpeed * 0.5);
        } else {
            // Any other action spreads away from allies, or strafes when there is no away vector.
            Vec3 away = findAwayFromSameSpecies(mob, target);
            motion = away != null ? away.scale(walkSpeed * 0.6) : hoverMotion(mob, target, mob.getRandom(), walkSpeed * 0.25);
        }
        mob.move(MoverType.SELF, new Vec3(motion.x, 0.0, motion.z));
    }

    /**
     * The first suppression in a tick saves the base speed and adds a -1 ADD_MULTIPLIED_TOTAL
     * modifier, which multiplies the total by zero. Later calls in the same tick do nothing while
     * the UUID is stored. Releasing removes the modifier only if a speed was saved.
     */
    private static void setCautionSuppressed(final Mob mob, boolean suppress) {
        if (!isEnabled()) {
            return;
        }
        UUID id = mob.getUUID();
        if (suppress) {
            if (!SUPPRESSED_MOVE_SPEED.containsKey(id)) {
                SUPPRESSED_MOVE_SPEED.put(id, mob.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue());
                mob.getAttribute(Attributes.MOVEMENT_SPEED).addTransientModifier(new AttributeModifier(
                        SUPPRESSED_SPEED_MODIFIER, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            Double saved = SUPPRESSED_MOVE_SPEED.remove(id);
            if (saved != null) {
                mob.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(SUPPRESSED_SPEED_MODIFIER);
            }
        }
    }

    /**
     * 解除上一tick的全部移动抑制；仍需停下的Mob会在本tick内被重新抑制。
     */
    private static void releaseSuppressedMobs(MinecraftServer server) {
        // Every stored UUID is looked up in every level, and only the level that holds the entity
        // removes its modifier. Clearing the map afterwards means each tick begins unsuppressed,
        // and a mob that is no longer processed never keeps zero speed.
        for (ServerLevel level : server.getAllLevels()) {
            for (UUID id : SUPPRESSED_MOVE_SPEED.keySet()) {
                if (level.getEntity(id) instanceof Mob mob) {
                    mob.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(SUPPRESSED_SPEED_MODIFIER);
                }
            }
        }
        SUPPRESSED_MOVE_SPEED.clear();
    }

    /**
     * Gives a random strafe perpendicular to the line toward the focus, with magnitude uniform in
     * [-speed/2, speed/2). A speed of 0.1 gives up to 0.05 either way.
     */
    private static Vec3 hoverMotion(final Mob mob, final LivingEntity focus, final RandomSource rand, double speed) {
        Vec3 toPlayer = focus.position().subtract(mob.position()).normalize();
        Vec3 right = toPlayer.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        double sideways = (rand.nextDouble() - 0.5) * speed;
        return right.scale(sideways);
    }

    /**
     * Sums unit vectors pointing away from each same-type ally within 8 blocks (squared 64),
     * though the search covers 24. Returns the normalized sum, or null when there are no allies or
     * when allies on opposite sides cancel out.
     */
    private static Vec3 findAwayFromSameSpecies(final Mob mob, final ServerPlayer focus) {
        List<Mob> same = mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(24.0),
                candidate -> candidate != mob
                        && candidate.getType() == mob.getType()
                    && BetterAIHateHandler.shouldManageMob(candidate)
                        && candidate.getTarget() == focus);
        if (same.isEmpty()) {
            return null;
        }

        Vec3 pos = mob.position();
        Vec3 away = Vec3.ZERO;
        for (Mob other : same) {
            Vec3 d = pos.subtract(other.position());
            double distSq = d.lengthSqr();
            if (distSq <= 1.0E-6 || distSq >= 64.0) {
                continue;
            }
            away = away.add(d.normalize());
        }
        return away.lengthSqr() > 1.0E-6 ? away.normalize() : null;
    }

    private static double nearestSameSpeciesDistSq(final Mob mob, final ServerPlayer focus) {
        // Returns Double.MAX_VALUE when no qualifying ally is found.
        double minSq = Double.MAX_VALUE;
        for (Entity e : mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(24.0),
                other -> other != mob
                        && other.getType() == mob.getType()
            && BetterAIHateHandler.shouldManageMob(other)
                        && other.getTarget() == focus)) {
            minSq = Math.min(minSq, mob.distanceToSqr(e));
        }
        return minSq;
    }

    private static Mob findNearestSameSpecies(final Mob mob, final ServerPlayer focus, double maxDist) {
        // Only allies strictly closer than maxDist are returned, otherwise null.
        double bestSq = maxDist * maxDist;
        Mob best = null;
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(maxDist),
                o -> o != mob
                        && o.getType() == mob.getType()
                    && BetterAIHateHandler.shouldManageMob(o)
                        && o.getTarget() == focus)) {
            double d = mob.distanceToSqr(other);
            if (d < bestSq) {
                bestSq = d;
                best = other;
            }
        }
        return best;
    }

    /**
     * Mob 死亡时清理数据。
     * @param event 死亡事件
     */
    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob) {
            // Nearby allies of the same type with minds record the death. The squared check trims
            // the 16-inflated box to a true 16-block radius.
            for (Mob ally : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16.0),
                    o -> o != mob && o.getType() == mob.getType() && mob.distanceToSqr(o) <= 16.0 * 16.0
                            && BetterAIHateHandler.shouldManageMob(o))) {
                CombatMind.MindState mind = MINDS.get(ally.getUUID());
                if (mind != null) {
                    CombatMind.recordAllyDeath(mind, mob.level().getGameTime());
                }
            }
            // The dead mob's caution, attack edge, saved speed and mind are all dropped.
            removeMob(mob.getUUID());
        }
    }

    /**
     * 自动衰减，自然恢复谨慎值。
     * @param gameTime 当前游戏时间（tick）
     */
    public static void tick(final long gameTime) {
        if (!isEnabled() || CAUTION_STATES.isEmpty()) {
            return;
        }

        // Decay is configured per second and applied per tick. For example, 0.5 per second gives
        // 0.025 per tick, so caution of 0.1 is gone after 4 ticks.
        double decayPerTick = BetterAIConfig.FRIENDLY_FIRE_CAUTION_DECAY_PER_SECOND.get() / 20.0;

        Iterator<Map.Entry<UUID, CautionState>> it = CAUTION_STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CautionState> entry = it.next();
            CautionState st = entry.getValue();
            st.caution = (float) Math.max(0.0, st.caution - decayPerTick);

            // A streak lapses once 200 ticks pass without friendly fire.
            if (st.lastFriendlyFireTick >= 0 && gameTime - st.lastFriendlyFireTick > STREAK_WINDOW_TICKS) {
                st.streak = 0;
            }

            // A state is removed once caution reaches zero, so the mob drops back to stage -1 and
            // the next hit starts a fresh record.
            if (st.caution <= 0.0F) {
                it.remove();
            }
        }
    }

    /**
     * 手动移除某个 Mob 的谨慎状态（例如死亡时）。
     * @param mobId Mob 的 UUID
     */
    public static void removeMob(final UUID mobId) {
        // Clears the mob's entries from all four UUID-keyed state maps.
        CAUTION_STATES.remove(mobId);
        LAST_ATTACKING_STATES.remove(mobId);
        SUPPRESSED_MOVE_SPEED.remove(mobId);
        MINDS.remove(mobId);
    }
}
