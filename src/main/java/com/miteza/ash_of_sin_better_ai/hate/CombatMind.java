package com.miteza.ash_of_sin_better_ai.hate;

import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;

import java.util.UUID;

import net.minecraft.util.RandomSource;

/**
 * Combat decision brain.
 *
 * <p>Each attacking mob owns a small mutable {@link MindState}. Once per "think" cadence a
 * {@link Perception} snapshot (allies in arc, predicted destinations, target threat/flee state, own HP) is
 * handed to {@link #think(MindState, Perception, RandomSource, long)} which picks an action by utility
 * scoring with inertia + hysteresis.</p>
 */
public final class CombatMind {
    private CombatMind() {}

    public enum Action { ATTACK, HOLD, REPOSITION, RETREAT, ISOLATE, PRESS }

    /** Hard-coded combat tuning. */
    public static final double FLANK_BAND_TOLERANCE_DEG = 50.0;
    /**
     * Friendly fires no more than 200 ticks apart extend one streak in recordLesson.
     */
    public static final long STREAK_WINDOW_TICKS = 200L;
    /**
     * Each streak step past the first adds 25% to caution gain; the streak caps at 8, so this
     * factor tops out at 2.75.
     */
    public static final float STREAK_BONUS = 0.25f;
    /**
     * Each lesson, own plus species, adds 10% to caution gain until GROWTH_MAX is reached at 10
     * lessons.
     */
    public static final float GROWTH_BONUS = 0.10f;
    public static final float GROWTH_MAX = 2.0f;

    /** Per-mob personality: small multipliers that make each mob behave differently. */
    public static final class Personality {
        public float aggression = 1.0f;
        public float boldness = 1.0f;
        public float patience = 1.0f;
        public float teamPlay = 1.0f;
    }

    /** Roll a personality; the configured variation sets the spread around neutral. */
    public static Personality rollPersonality(RandomSource random) {
        Personality p = new Personality();
        float v = (float) BetterAIConfig.COMBAT_MIND_PERSONALITY_VARIATION.get().doubleValue();
        // Zero or negative variation leaves every trait at neutral 1.0 and draws no random
        // numbers.
        if (v <= 0f) return p;
        p.aggression = vary(random, v);
        p.boldness = vary(random, v);
        p.patience = vary(random, v);
        p.teamPlay = vary(random, v);
        return p;
    }

    private static float vary(RandomSource r, float v) {
        // Uniform in [-0.4v, 0.4v); e.g. v = 0.5 gives traits in [0.8, 1.2).
        float spread = (r.nextFloat() * 2f - 1f) * v * 0.4f;
        return 1f + spread;
    }

    /** Mutable per-mob emotion/memory facade persisted across the goal's decisions. */
    public static final class MindState {
        public Personality personality;
        public float caution;          // friendly-fire caution, drives hesitate -> retreat -> isolate
        public float confidence = 0.5f;
        public float fear;             // 0..1: drives retreat
        public float anger;            // 0..1: own damage taken -> aggression / press
        public long lastFriendlyFireTick = -1L;
        public long lastHurtTick = -1L;     // last time we took damage (rage tracking)
        public long lastHitPlayerTick = -1L;
        public long lastWhiffTick = -1L;
        /**
         * MIN_VALUE means no decision yet; think skips hysteresis until a first decision sets it.
         */
        public long lastThinkTick = Long.MIN_VALUE;
        public long holdUntilTick;
        public long stunUntilTick;
        public long pressUntilTick;    // rage mode: full aggression window
        public long actionUntilTick;   // inertia: how long current high-level action stays committed
        public Action currentAction = Action.ATTACK; // last committed action (for hysteresis)
        public int streak;          // consecutive friendly fires within the streak window
        public int totalFriendlyFires;
        public int totalHits;
        public int totalWhiffs;
        public int totalHurt;
        /**
         * -1 means no band rolled; the flank reposition bonus requires a band of 0 or more.
         */
        public int flankBand = -1;     // 0..2 preferred attack arc around the target
        public UUID lastTargetId;      // detects target lock switches
        public double lastRepositionX, lastRepositionZ; // anti-stuck
        public int repositionStuckTicks;
        public long nextTeamSyncTick;  // throttle ally intent sharing
        /**
         * Hysteresis only runs while this is non-negative, so a negative previous best score
         * disables it for one decision.
         */
        public double lastActionUtility = -1.0; // hysteresis baseline
        /**
         * recordHitPlayer floors this at 0.7 and recordWhiff caps it at 1.6.
         */
        public float rhythm = 1.0f;   // attack-interval multiplier; grows when whiffing, shrinks on hits
        public String lastReason = "idle"; // human-readable reason of last decision (player debug)
        public float playerPressure;       // 0..1 decaying: how relentlessly the player is attacking us
        public Boolean rangedCache;        // cached "is this a ranged engagement mob" flag
        public long rangedCacheTick = Long.MIN_VALUE;
        public boolean allowAttack = true;
    }

    /** Sensory snapshot built by the goal from cheap, already-available entity data. */
    public static final class Perception {
        public double dist;                      // to target
        public double distSq;                    // to target
        public double targetHealthRatio = 1.0;
        public boolean allyInAttackArc;          // another compatible ally sits between us and target
        public boolean allyBlockingPath;         // ally closer to target than us (low-priority proxy)
        public boolean predictedAllyBlock;       // our predicted forward step would overlap an ally
        public double nearestAllyDistSq = Double.MAX_VALUE;
        public double targetSpeed;               // horizontal speed of the target
        public boolean targetMovingToward;       // target velocity projects toward us
        public boolean targetMovingAway;         // target velocity projects away from us
        /**
         * Large defaults mean no such event, so every recency check below fails.
         */
        public double secondsSinceHurt = 9999;
        public double secondsSinceFriendlyFire = 9999;
        public double flankAngleErrorDeg = 999;  // |facing - flankBand| for our chosen attack arc
        public double selfHealthRatio = 1.0;
        public int alliesAttackingNow;
        public boolean targetAttackingMe;        // target lock == us and target is aggro'd
        public boolean targetFacingAway;         // target look direction is mostly away from us
        public boolean predictedOutOfRange;      // our forward stride lands beyond reach (closing lost us)
        public double targetArmor;
        public double targetThreat = 0.5;        // relative threat, around 0..1
        public boolean targetStaggered;          // currently hurt / knocked
        public boolean targetFleeing;            // target is running away
        public int alliesNear;
        public boolean isRangedMob;
        public double predictedTargetX, predictedTargetZ, predictedTargetY;
    }

    /** Result of one decision cycle. */
    public static final class Decision {
        public Action action = Action.ATTACK;
        public boolean allowAttack = true;
        public long holdTicks;
        public long actionTicks = 30L;  // inertia: how long the goal should commit to this action
        public String reason = "default";
    }

    /**
     * One decision cycle (call at the think cadence, not every tick). Picks an action by utility scoring,
     * applies inertia/hysteresis, and returns what the goal should execute next.
     */
    public static Decision think(MindState mind, Perception p, RandomSource random, long gameTime) {
        // Personality is rolled lazily on the first decision and kept afterwards.
        if (mind.personality == null) mind.personality = rollPersonality(random);
        Personality pers = mind.personality;
        Decision d = new Decision();

        // Rage commitment: while in full aggression press, keep attacking and never retreat.
        if (gameTime < mind.pressUntilTick) {
            d.action = Action.PRESS; d.allowAttack = true; d.actionTicks = 20;
            mind.currentAction = Action.PRESS; mind.allowAttack = true;
            mind.lastThinkTick = gameTime; mind.actionUntilTick = gameTime + d.actionTicks;
            return d;
        }

        int stage = cautionStage(mind);
        double retreatThr = retreatThreshold();
        // Caution relative to the retreat threshold, capped at 1.2; e.g. caution at half the
        // threshold gives 0.5 and costs attack 0.525. The check avoids dividing by a zero
        // threshold.
        double cautionPressure = retreatThr > 1e-6 ? Math.min(1.2, mind.caution / retreatThr) : 0.0; // soft caution pressure

        // Emotional weighting: confidence/fear push toward bold vs disengage, anger pushes aggression.
        double confInfluence = BetterAIConfig.COMBAT_MIND_CONFIDENCE_INFLUENCE.get();
        double fearInfluence = BetterAIConfig.COMBAT_MIND_FEAR_INFLUENCE.get();
        double angerInfluence = BetterAIConfig.COMBAT_MIND_ANGER_INFLUENCE.get();
        boolean flankEnabled = BetterAIConfig.COMBAT_MIND_FLANK_ENABLED.get();
        double aggressionCfg = BetterAIConfig.COMBAT_MIND_AGGRESSION.get();
        double closeRange = BetterAIConfig.COMBAT_MIND_CLOSE_ATTACK_RANGE.get();
        int flankMinAllies = BetterAIConfig.COMBAT_MIND_FLANK_MIN_ALLIES.get();
        // Inclusive: a mob exactly at the close range counts as point-blank.
        boolean pointBlank = p.dist <= closeRange;

        // ATTACK utility: eager whenever not actively blocked / on tense retreat. Rewards: close range
        // (forced brawl), low target HP, backstab opening, enemy staggered, poor enemy gear.
        // Penalties: ally blocked, caution, fear, own HP low.
        double attack = 0.5 + 0.35 * (pers.aggression - 1.0) + 0.30 * (mind.confidence - 0.5) * 2.0 * confInfluence
                + 0.20 * mind.anger * angerInfluence
                - 1.05 * cautionPressure + noise(random);
        // With neutral personality, confidence 0.5, no anger and no caution, attack starts at 0.5
        // plus noise in [-0.25, 0.25).
        if (p.targetHealthRatio < 0.35) attack += 0.25;       // finisher
        if (p.allyInAttackArc || p.predictedAllyBlock) attack -= 0.35;
        if (p.allyBlockingPath) attack -= 0.25;
        if (p.targetMovingAway && p.dist > 2.6) attack -= 0.18;
        // Stage 1 or above means caution has reached the retreat threshold; with the caution
        // pressure above this outweighs the base score.
        if (stage >= 1) attack -= 0.60;
        if (mind.fear > 0.7) attack -= 0.35 * fearInfluence;  // scared -> don't charge
        if (p.selfHealthRatio < 0.35) attack -= 0.25;         // low HP -> less eager
        if (p.targetAttackingMe) attack -= 0.12;              // brawl: both committed, back off a touch
        if (p.targetFacingAway) attack += 0.12;               // backstab / wide-open opening
        if (p.dist < 2.8 && p.predictedOutOfRange) attack += 0.18; // target about to slip out of reach
        if (p.targetArmor > 15) attack -= 0.10;               // prefer softer targets
        // Threat transfer
        attack -= 0.25 * Math.max(0, p.targetThreat - 0.6);
        attack += 0.15 * Math.max(0, 0.5 - p.targetThreat);
        if (p.targetStaggered) attack += 0.25;                // free hits while engaged
        // Capped at 0.20, reached with four allies near.
        attack += Math.min(0.20, 0.05 * p.alliesNear);        // numbers glue
        if (p.alliesNear == 0 && p.dist > 3.0) attack -= 0.10; // exposed outnumber anxiety
        attack -= 0.15 * mind.playerPressure;                 // under player pressure -> less eager
        if (p.isRangedMob && p.dist >= 5.0 && p.dist <= 14.0) attack += 0.15; // maintain range
        // Config aggression 1.0 is neutral; each 0.1 above it adds 0.05.
        attack += (aggressionCfg - 1.0) * 0.5;
        // Together with the scaling of hold, reposition and retreat below, this makes swinging the
        // usual choice at close range; isolate is not scaled.
        if (pointBlank) {                               // at/inside attack range we must swing, never retreat
            attack += 0.55;
            if (p.targetMovingToward) attack += 0.15;   // being tailed -> hit back
        }

        // HOLD utility: ally buffers / trade space.
        double hold = 0.05 + noise(random);
        if (p.allyInAttackArc || p.predictedAllyBlock) hold += 0.35; // ally buffer / they're closing in
        if (p.allyBlockingPath) hold += 0.15;
        if (stage == 0) hold += 0.30;                         // tense window
        if (p.secondsSinceFriendlyFire < 2.0) hold += 0.25;   // avoid checkerboard swings
        // Capped at 0.2, reached with three allies attacking.
        if (p.alliesAttackingNow > 0) hold += Math.min(0.2, 0.08 * p.alliesAttackingNow);
        if (p.targetAttackingMe) hold += 0.08;                // trade space while enemy winds up
        hold += 0.12 * mind.playerPressure;                   // pressured mobs wait for openings
        // At most -0.10, reached with four allies near.
        hold -= Math.min(0.10, 0.03 * p.alliesNear);

        // REPOSITION utility: flank, spread.
        double repo = 0.12 + 0.25 * (pers.teamPlay - 1.0) + noise(random);
        if (p.allyInAttackArc || p.predictedAllyBlock) repo += 0.30;
        if (p.allyBlockingPath) repo += 0.15; // nudge so we don't stand behind buddy who's also engaged
        // Needs flanking enabled, a rolled band, enough allies near, and an arc error beyond 50
        // degrees in either direction.
        if (flankEnabled && mind.flankBand >= 0 && p.alliesNear >= flankMinAllies
                && Math.abs(p.flankAngleErrorDeg) > FLANK_BAND_TOLERANCE_DEG) repo += 0.25;
        // Squared distance: an ally within 1.6 blocks counts as crowding.
        if (p.nearestAllyDistSq < (1.6 * 1.6)) repo += 0.25;  // crowded by an ally
        if (stage == 0) repo += 0.20;
        // Retreat starts from noise alone, so it only wins once caution, fear, threat or close
        // range for a ranged mob add to it.
        double retreat = noise(random);
        if (stage == 1) retreat += 0.55;
        if (p.isRangedMob && p.dist < 5.0) retreat += 0.45;   // too close to shoot comfortably
        if (mind.fear > 0.7) retreat += 0.35 * fearInfluence;
        // Only threat above 0.8 counts; neutral boldness gives 0.25 per unit, e.g. threat 1.0 adds
        // 0.05.
        retreat += Math.max(0, p.targetThreat - 0.8) * (0.35 - 0.10 * pers.boldness);
        if (mind.fear > 0.55 && p.targetHealthRatio > 0.85) retreat += 0.15; // scared of a still-healthy target
        // Stacks with the line above: fear over 0.6 against a target over 85% health gets both
        // bonuses.
        if (mind.fear > 0.60 && p.targetHealthRatio > 0.60) retreat += (0.20 + 0.30 * (1.0 - pers.boldness)) * fearInfluence;

        // Point-blank: the melee default is to swing, not to micro-step off the target.
        if (pointBlank) { retreat *= 0.25; repo *= 0.5; hold *= 0.6; }
        double isolate = 0.0;
        // Isolate is only scored from stage 2 and gets no point-blank damping.
        if (stage >= 2) isolate = 0.7 + noise(random);
        if (stage == 2 && mind.anger < 0.3) isolate += 0.2;

        // Rage press: very high anger on an already cautious mob -> burst full aggression.
        double pressChance = 0.10 * pers.boldness * angerInfluence
                * (mind.anger > 0.85 ? 1.0 : 0.0) * (stage >= 1 ? 1.0 : 0.0);
        if (p.selfHealthRatio < 0.35) pressChance *= 1.8; // desperation press: last stand
        // A draw is taken on every decision, even when the chance is zero.
        boolean press = random.nextDouble() < pressChance;

        double[] scores = {attack, hold, repo, retreat, isolate};
        Action[] actions = {Action.ATTACK, Action.HOLD, Action.REPOSITION, Action.RETREAT, Action.ISOLATE};
        Action bestAction;
        double bestScore;
        // PRESS bypasses scoring and hysteresis; 10.0 only serves as the stored utility baseline.
        if (press) {
            bestAction = Action.PRESS;
            bestScore = 10.0;
        } else {
            int bi = 0;
            // Strict comparison gives ties to the earlier entry, so ATTACK wins an equal score.
            for (int i = 1; i < scores.length; i++) if (scores[i] > scores[bi]) bi = i;
            bestAction = actions[bi];
            bestScore = scores[bi];
            // Hysteresis: don't flip-flop actions when the margin is small.
            if (mind.lastThinkTick != Long.MIN_VALUE && bestAction != mind.currentAction
                    && mind.lastActionUtility >= 0) {
                double cur = utilityOf(mind.currentAction, scores, actions);
                if (bestScore - cur < 0.08) {
                    bestAction = mind.currentAction;
                    bestScore = cur;
                }
            }
        }

        mind.lastActionUtility = bestScore;
        d.action = bestAction;
        d.allowAttack = bestAction == Action.ATTACK;
        switch (bestAction) {
            case PRESS -> {
                d.allowAttack = true;
                // 20 to 40 ticks; pressUntilTick makes following decisions return PRESS until it
                // passes.
                d.actionTicks = 20 + random.nextInt(21); // 1..2s full-commit burst
                mind.pressUntilTick = gameTime + d.actionTicks;
            }
            case HOLD -> {
                d.allowAttack = false;
                // 6 to 14 ticks scaled by patience; e.g. a roll of 10 with patience 1.2 gives 12.
                d.holdTicks = Math.round((6 + random.nextInt(9)) * pers.patience);
                d.actionTicks = d.holdTicks;
            }
            // Reposition 10-20, retreat 12-24 and isolate 14-28 ticks, each scaled by patience.
            case REPOSITION -> { d.allowAttack = false; d.actionTicks = Math.round((10 + random.nextInt(11)) * pers.patience); }
            case RETREAT -> { d.allowAttack = false; d.actionTicks = Math.round((12 + random.nextInt(13)) * pers.patience); }
            case ISOLATE -> { d.allowAttack = false; d.actionTicks = Math.round((14 + random.nextInt(15)) * pers.patience); }
            default -> { // ATTACK; rhythm multiplier: whiffing slows the attack interval, hits speed it up
                // 8 to 16 ticks times patience and rhythm; e.g. 12 with rhythm 1.6 rounds to 19.
                float baseInterval = (8 + random.nextInt(9)) * pers.patience;
                d.actionTicks = Math.round(baseInterval * mind.rhythm);
            }
        }
        d.reason = explain(bestAction, press, p, mind, stage);
        mind.lastReason = d.reason;

        mind.currentAction = bestAction;
        mind.allowAttack = d.allowAttack;
        mind.lastThinkTick = gameTime;
        mind.actionUntilTick = gameTime + d.actionTicks;
        // Max keeps a longer hold set by recordLesson; holdTicks is 0 for every action but HOLD.
        mind.holdUntilTick = Math.max(mind.holdUntilTick, gameTime + d.holdTicks);
        return d;
    }

    /**
     * Debug label only; check order picks the single most telling reason.
     */
    private static String explain(Action a, boolean press, Perception p, MindState mind, int stage) {
        if (press) return "rage-press";
        return switch (a) {
            case PRESS -> "rage-press";
            case HOLD -> p.alliesAttackingNow > 0 ? "team-window"
                    : p.allyInAttackArc || p.predictedAllyBlock || p.allyBlockingPath ? "ally-blocked"
                    : stage == 0 ? "hesitate" : "observe";
            case REPOSITION -> p.allyInAttackArc || p.predictedAllyBlock ? "avoid-ally"
                    : Math.abs(p.flankAngleErrorDeg) > FLANK_BAND_TOLERANCE_DEG ? "flank" : "reposition";
            case RETREAT -> mind.fear > 0.7 ? "fear" : p.targetThreat > 0.8 ? "too-dangerous"
                    : stage == 1 ? "caution" : "regroup";
            case ISOLATE -> "isolate";
            default -> p.dist <= BetterAIConfig.COMBAT_MIND_CLOSE_ATTACK_RANGE.get() ? "point-blank"
                    : p.targetStaggered ? "staggered" : p.targetHealthRatio < 0.35 ? "finisher"
                    : p.targetFacingAway ? "backstab" : p.selfHealthRatio < 0.35 ? "desperate" : "engage";
        };
    }

    /** Symmetric noise in [-0.25, 0.25). */
    private static double noise(RandomSource r) {
        return (r.nextDouble() - 0.5) * 0.5;
    }

    private static double utilityOf(Action a, double[] scores, Action[] actions) {
        // Actions missing from the array, namely PRESS, score 0.
        for (int i = 0; i < actions.length; i++) if (actions[i] == a) return scores[i];
        return 0.0;
    }

    /** -1 = free, 0 = tense (hesitate), 1 = toxic (retreat), 2 = shunned (isolate). */
    public static int cautionStage(MindState mind) {
        // A null mind counts as free.
        if (mind == null) return -1;
        if (mind.caution >= isolateThreshold()) return 2;
        if (mind.caution >= retreatThreshold()) return 1;
        if (mind.caution >= hesitateThreshold()) return 0;
        return -1;
    }

    private static double hesitateThreshold() { return BetterAIConfig.FRIENDLY_FIRE_HESITATE_THRESHOLD.get(); }
    /**
     * Each threshold is raised to at least the one below, so a misordered config still yields
     * hesitate <= retreat <= isolate.
     */
    private static double retreatThreshold() { return Math.max(hesitateThreshold(), BetterAIConfig.FRIENDLY_FIRE_RETREAT_THRESHOLD.get()); }
    private static double isolateThreshold() { return Math.max(retreatThreshold(), BetterAIConfig.FRIENDLY_FIRE_ISOLATE_THRESHOLD.get()); }

    /** Flank intent 0..2 = front/side/rear arcs. */
    public static int rollFlankBand(MindState mind, UUID id) {
        // floorMod keeps negative hashes in 0..3; residues 0 and 1 both map to front, so front
        // gets about half of mobs, side and rear a quarter each, and a UUID always gets the same
        // band.
        int b = Math.floorMod(id.hashCode(), 4);
        b = b <= 1 ? 0 : (b == 2 ? 1 : 2);
        mind.flankBand = b;
        return b;
    }

    public static double flankBandCenter(int band) {
        return switch (band) {
            case 1 -> 90.0;   // side
            case 2 -> 180.0;  // rear
            case 3 -> -90.0;  // other side
            default -> 0.0;   // front
        };
    }

    public static void recordLesson(MindState mind, float perHit, long gameTime, int stunMin, int stunMax, RandomSource random, int speciesLessons) {
        // The first lesson, with lastFriendlyFireTick still -1, always starts a streak of 1.
        boolean inStreak = mind.lastFriendlyFireTick >= 0 && gameTime - mind.lastFriendlyFireTick <= STREAK_WINDOW_TICKS;
        mind.streak = inStreak ? mind.streak + 1 : 1;
        if (mind.streak > 8) mind.streak = 8; // cap so bonus never runs away
        mind.totalFriendlyFires++;
        float streakBonus = 1f + STREAK_BONUS * (mind.streak - 1);
        // E.g. third lesson with 2 species lessons: growth 1.5; at streak 3 the streak factor is
        // also 1.5, so caution rises by perHit * 2.25.
        float growth = Math.min(GROWTH_MAX, 1f + GROWTH_BONUS * (mind.totalFriendlyFires + speciesLessons));
        mind.caution += perHit * streakBonus * growth;
        mind.lastFriendlyFireTick = gameTime;
        mind.allowAttack = false;
        // At least 1 so nextInt gets a valid bound; if stunMax is below stunMin the stun is
        // exactly stunMin.
        int span = Math.max(1, stunMax - stunMin + 1);
        int stun = stunMin + random.nextInt(span);
        // Hold, stun and commitment all end on the same tick, with the action forced to HOLD.
        mind.holdUntilTick = gameTime + stun;
        mind.stunUntilTick = gameTime + stun;
        mind.currentAction = Action.HOLD;
        mind.actionUntilTick = gameTime + stun;
    }

    /** Rage: taking damage raises anger/fear, lowers confidence; short gaps between hits = relentless pressure. */
    public static void recordHurt(MindState mind, float dmgRatio, long gameTime) {
        // Needs an earlier hurt and a later tick, so two hits in the same tick add no sample.
        if (mind.lastHurtTick >= 0 && gameTime > mind.lastHurtTick) {
            long interval = gameTime - mind.lastHurtTick;
            // 1 for back-to-back hits, falling to 0 at an 80-tick gap; e.g. 20 ticks gives 0.75,
            // blended 30% into pressure.
            float sample = (float) Math.max(0.0, Math.min(1.0, 1.0 - interval / 80.0));
            mind.playerPressure = 0.7f * mind.playerPressure + 0.3f * sample;
        }
        // Each change per hit is capped; anger still rises 0.06 on a zero-damage hit.
        mind.anger = clamp01(mind.anger + Math.min(0.5f, 0.35f * dmgRatio + 0.06f));
        mind.fear = clamp01(mind.fear + Math.min(0.5f, 0.30f * dmgRatio));
        mind.confidence = clamp01(mind.confidence - Math.min(0.25f, 0.45f * dmgRatio));
        mind.lastHurtTick = gameTime;
        mind.totalHurt++;
    }

    public static void recordHitPlayer(MindState mind, long gameTime) {
        mind.confidence = clamp01(mind.confidence + 0.15f);
        mind.anger = clamp01(mind.anger * 0.6f);
        // Starting at 1.0, the seventh straight hit reaches the 0.7 floor.
        mind.rhythm = Math.max(0.7f, mind.rhythm * 0.95f); // hitting -> momentum, attack a bit sooner
        mind.lastHitPlayerTick = gameTime;
        mind.totalHits++;
    }

    public static void recordWhiff(MindState mind, long gameTime) {
        mind.confidence = clamp01(mind.confidence - 0.06f);
        // Starting at 1.0, the seventh straight whiff reaches the 1.6 cap.
        mind.rhythm = Math.min(1.6f, mind.rhythm * 1.08f); // misses -> measured, wait longer
        mind.lastWhiffTick = gameTime;
        mind.totalWhiffs++;
    }

    /** Ally death near us: fear and anger both spike; drop current commitment. */
    public static void recordAllyDeath(MindState mind, long gameTime) {
        mind.fear = clamp01(mind.fear + 0.18f);
        mind.anger = clamp01(mind.anger + 0.12f);
        // Ends the current commitment now but never extends one that already ended.
        mind.actionUntilTick = Math.min(mind.actionUntilTick, gameTime);
    }

    /** Passive emotion decay (dt in seconds). */
    public static void decayEmotions(MindState mind, double dt) {
        // A null mind or a non-positive dt changes nothing, so a backwards clock never raises
        // emotions.
        if (mind == null || dt <= 0) return;
        mind.caution = (float) Math.max(0.0, mind.caution - BetterAIConfig.FRIENDLY_FIRE_CAUTION_DECAY_PER_SECOND.get() * dt);
        // Moves confidence 2% of the way to 0.5 per second; only dt of 50 seconds or more snaps it
        // fully.
        mind.confidence = (float) (mind.confidence + (0.5f - mind.confidence) * Math.min(1.0, 0.02 * dt));
        // From 1.0, fear empties in about 11 seconds, anger in 12.5 and pressure in 50.
        mind.fear = (float) Math.max(0.0, mind.fear - 0.09 * dt);
        mind.anger = (float) Math.max(0.0, mind.anger - 0.08 * dt);
        mind.playerPressure = (float) Math.max(0.0, mind.playerPressure - 0.02 * dt); // pressure relaxes
    }

    public static int thinkInterval(RandomSource random) {
        int min = BetterAIConfig.COMBAT_MIND_THINK_MIN_TICKS.get();
        // Max is raised to min if misconfigured; the result is uniform over [min, max] inclusive.
        int max = Math.max(min, BetterAIConfig.COMBAT_MIND_THINK_MAX_TICKS.get());
        return min + (max > min ? random.nextInt(max - min + 1) : 0);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
