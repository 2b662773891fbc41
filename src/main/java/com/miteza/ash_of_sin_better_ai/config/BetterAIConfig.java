/*
 * Declares the Better AI settings as static ModConfigSpec handles and creates them in init, nested
 * under the general, friendlyFire and combatMind sections. Each handle stays null until init has
 * run on a builder, so calling get() on any of them before then fails with a NullPointerException.
 * The hate handler reads BETTER_AI_ON on every hit and tick, and reads TRACKING_RANGE and
 * BATTLE_LIMIT once into its own cache. The ranges passed to defineInRange bound what each value
 * may hold.
 */
package com.miteza.ash_of_sin_better_ai.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Better AI 配置（ash_of_sin/better_ai.toml）
 */
public final class BetterAIConfig {

    /**
     * Master switch: when false, the hate handler skips its whole server tick and shouldManageMob
     * rejects every mob, so no attack hate is recorded either.
     */
    public static ModConfigSpec.BooleanValue BETTER_AI_ON;
    public static ModConfigSpec.BooleanValue DEBUG;
    /**
     * Radius in blocks around each mob within which players become hate candidates. It inflates
     * the search box and is also compared squared, so the default 32 admits players up to a
     * squared distance of 1024.
     */
    public static ModConfigSpec.DoubleValue TRACKING_RANGE;
    /**
     * Per tick, how many managed mobs across all levels may choose the same player; a mob's forced
     * target ignores this cap. Because the lower bound is 1, a player can never be closed off to
     * every mob.
     */
    public static ModConfigSpec.IntValue BATTLE_LIMIT;

    public static ModConfigSpec.BooleanValue FRIENDLY_FIRE_CAUTION_ENABLED;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_CAUTION_PER_HIT;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_VICTIM_CAUTION_PER_HIT;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_HESITATE_THRESHOLD;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_RETREAT_THRESHOLD;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_ISOLATE_THRESHOLD;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_CAUTION_DECAY_PER_SECOND;
    public static ModConfigSpec.IntValue FRIENDLY_FIRE_STUN_MIN_TICKS;
    public static ModConfigSpec.IntValue FRIENDLY_FIRE_STUN_MAX_TICKS;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_ATTACK_CHANCE_AT_HESITATE;
    public static ModConfigSpec.IntValue FRIENDLY_FIRE_DECISION_MIN_TICKS;
    public static ModConfigSpec.IntValue FRIENDLY_FIRE_DECISION_MAX_TICKS;
    public static ModConfigSpec.DoubleValue FRIENDLY_FIRE_ALLY_BLOCK_CHECK_RANGE;

    public static ModConfigSpec.BooleanValue COMBAT_MIND_ENABLED;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_AGGRESSION;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_CLOSE_ATTACK_RANGE;
    public static ModConfigSpec.BooleanValue COMBAT_MIND_FLANK_ENABLED;
    public static ModConfigSpec.IntValue COMBAT_MIND_FLANK_MIN_ALLIES;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_PERSONALITY_VARIATION;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_CONFIDENCE_INFLUENCE;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_FEAR_INFLUENCE;
    public static ModConfigSpec.DoubleValue COMBAT_MIND_ANGER_INFLUENCE;
    public static ModConfigSpec.IntValue COMBAT_MIND_THINK_MIN_TICKS;
    public static ModConfigSpec.IntValue COMBAT_MIND_THINK_MAX_TICKS;

    private BetterAIConfig() {}

    /**
     * 定义全部配置项
     */
    public static void init(ModConfigSpec.Builder builder) {
        // push nests the following keys under general until pop. Because of this,
        // friendlyFire.enabled and combatMind.enabled are separate keys even though both are named
        // enabled. Each push must be matched by its pop before the next section starts.
        builder.comment("通用").push("general");
        BETTER_AI_ON = builder.comment("是否启用 Better AI").define("betterAiOn", true);
        DEBUG = builder.comment("是否输出调试日志").define("debug", false);
        TRACKING_RANGE = builder.comment("仇恨追踪范围（格）").defineInRange("trackingRange", 32.0, 4.0, 128.0);
        BATTLE_LIMIT = builder.comment("同一玩家最多被多少只怪同时选为目标").defineInRange("battleLimit", 3, 1, 64);
        builder.pop();

        builder.comment("同族误伤谨慎").push("friendlyFire");
        FRIENDLY_FIRE_CAUTION_ENABLED = builder.comment("是否启用误伤谨慎").define("enabled", true);
        FRIENDLY_FIRE_CAUTION_PER_HIT = builder.comment("攻击者每次误伤获得的谨慎值").defineInRange("cautionPerHit", 1.0, 0.0, 100.0);
        FRIENDLY_FIRE_VICTIM_CAUTION_PER_HIT = builder.comment("受害者每次被误伤获得的谨慎值").defineInRange("victimCautionPerHit", 0.5, 0.0, 100.0);
        // The three thresholds share the range 0 to 1000, and their defaults rise 1, 3, 6 in the
        // order hesitate, retreat, isolate. The spec checks each value only against its own range.
        FRIENDLY_FIRE_HESITATE_THRESHOLD = builder.comment("犹豫阈值").defineInRange("hesitateThreshold", 1.0, 0.0, 1000.0);
        FRIENDLY_FIRE_RETREAT_THRESHOLD = builder.comment("后退阈值").defineInRange("retreatThreshold", 3.0, 0.0, 1000.0);
        FRIENDLY_FIRE_ISOLATE_THRESHOLD = builder.comment("远离同族阈值").defineInRange("isolateThreshold", 6.0, 0.0, 1000.0);
        // At the default of 0.05 per second, one caution point takes 20 seconds to drain.
        FRIENDLY_FIRE_CAUTION_DECAY_PER_SECOND = builder.comment("谨慎值每秒衰减").defineInRange("cautionDecayPerSecond", 0.05, 0.0, 100.0);
        // At the normal 20 ticks per second, the default stun bounds of 10 and 30 ticks are half a
        // second and a second and a half; both bounds may be 0.
        FRIENDLY_FIRE_STUN_MIN_TICKS = builder.comment("误伤后停顿最少 tick").defineInRange("stunMinTicks", 10, 0, 200);
        FRIENDLY_FIRE_STUN_MAX_TICKS = builder.comment("误伤后停顿最多 tick").defineInRange("stunMaxTicks", 30, 0, 200);
        FRIENDLY_FIRE_ATTACK_CHANCE_AT_HESITATE = builder.comment("犹豫时的出手概率").defineInRange("attackChanceAtHesitate", 0.5, 0.0, 1.0);
        // The decision-interval bounds start at 1, not 0, unlike the stun bounds.
        FRIENDLY_FIRE_DECISION_MIN_TICKS = builder.comment("犹豫决策间隔最少 tick").defineInRange("decisionMinTicks", 20, 1, 200);
        FRIENDLY_FIRE_DECISION_MAX_TICKS = builder.comment("犹豫决策间隔最多 tick").defineInRange("decisionMaxTicks", 40, 1, 200);
        FRIENDLY_FIRE_ALLY_BLOCK_CHECK_RANGE = builder.comment("检查同族挡路的距离（格）").defineInRange("allyBlockCheckRange", 6.0, 0.0, 32.0);
        builder.pop();

        builder.comment("战斗心智").push("combatMind");
        COMBAT_MIND_ENABLED = builder.comment("是否启用战斗心智").define("enabled", true);
        // The lower bound of 0.3 means aggression cannot be configured to zero.
        COMBAT_MIND_AGGRESSION = builder.comment("攻击欲望").defineInRange("aggression", 1.0, 0.3, 3.0);
        COMBAT_MIND_CLOSE_ATTACK_RANGE = builder.comment("贴脸强攻距离（格）").defineInRange("closeAttackRange", 2.5, 0.0, 8.0);
        COMBAT_MIND_FLANK_ENABLED = builder.comment("是否包抄").define("flankEnabled", true);
        COMBAT_MIND_FLANK_MIN_ALLIES = builder.comment("包抄所需最少同伴数").defineInRange("flankMinAllies", 2, 0, 16);
        COMBAT_MIND_PERSONALITY_VARIATION = builder.comment("个性差异幅度").defineInRange("personalityVariation", 0.5, 0.0, 1.0);
        COMBAT_MIND_CONFIDENCE_INFLUENCE = builder.comment("信心影响").defineInRange("confidenceInfluence", 1.0, 0.0, 3.0);
        COMBAT_MIND_FEAR_INFLUENCE = builder.comment("恐惧影响").defineInRange("fearInfluence", 1.0, 0.0, 3.0);
        COMBAT_MIND_ANGER_INFLUENCE = builder.comment("愤怒影响").defineInRange("angerInfluence", 1.0, 0.0, 3.0);
        // The think-interval bounds start at 1 tick, so neither can be set to 0.
        COMBAT_MIND_THINK_MIN_TICKS = builder.comment("思考间隔最少 tick").defineInRange("thinkMinTicks", 10, 1, 200);
        COMBAT_MIND_THINK_MAX_TICKS = builder.comment("思考间隔最多 tick").defineInRange("thinkMaxTicks", 20, 1, 200);
        builder.pop();
    }
}
