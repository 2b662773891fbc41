/*
 * Tracks hate that each mob holds toward each target, as several separate parts: decaying attack
 * memory, distance hate, a short switch-lock bonus, a forced-target bonus and a per-target rescue
 * bonus. Each part has its own getter. All state lives in static concurrent maps, most keyed by
 * mob UUID and then target UUID, so every method reads and writes shared process-wide state.
 * Attack gains are scaled by a not-top multiplier that grows only while updateTopStatus keeps
 * reporting a target as not on top, and rescue hate grows only as tickRescueMarks is called.
 * removeMob, removeTarget and cleanup prune stale entries across the maps.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class BetterAIHateManager {
    /**
     * Distance hate is 150 at distance 0 and drops 9 per block to 60 at 10 blocks, then drops 3
     * per block to 0 at 30 blocks.
     */
    public static final double DISTANCE_HATE_MAX = 150.0D;
    public static final double DISTANCE_HATE_AT_10 = 60.0D;
    public static final double DISTANCE_HATE_ZERO_DISTANCE = 30.0D;

    public static final float BASE_ATTACK_HATE = 10.0F;
    /**
     * Attack memory without an enchant fades linearly to zero over this many ticks.
     */
    public static final long ATTACK_MEMORY_DECAY_TICKS = 200L;

    /**
     * enchantType 2 scales each hit by 10 and fades over 400 ticks; enchantType 1 below uses 5 and
     * 300.
     */
    public static final float MT_HATE_MULTIPLIER = 10.0F;
    public static final long MT_DECAY_TICKS = 400L;

    public static final float ST_HATE_MULTIPLIER = 5.0F;
    public static final long ST_DECAY_TICKS = 300L;

    /**
     * A newly selected target gets this flat bonus for 100 ticks, so small hate changes do not
     * flip the target at once.
     */
    public static final float SWITCH_LOCK_HATE = 3000.0F;
    public static final long SWITCH_LOCK_TICKS = 100L;

    public static final float FORCED_TARGET_HATE = 100000.0F;

    /**
     * A rescue mark lasts 200 ticks and adds 200 every 40 ticks; with tickRescueMarks called every
     * tick, an unrefreshed mark set at tick t adds at t, t+40, t+80, t+120 and t+160, for 1000 in
     * total.
     */
    public static final long RESCUE_DURATION_TICKS = 200L;
    public static final long RESCUE_INTERVAL_TICKS = 40L;
    public static final float RESCUE_HATE_PER_ADD = 200.0F;

    /**
     * A target not on top for 100, 220 or 300 ticks gains hits scaled by 2, 4 or 10; the grace
     * period must pass after it was last on top before that clock starts.
     */
    public static final long NOT_TOP_GRACE_TICKS = 100L;
    public static final long NOT_TOP_5_SECONDS = 100L;
    public static final long NOT_TOP_11_SECONDS = 220L;
    public static final long NOT_TOP_15_SECONDS = 300L;
    public static final float NOT_TOP_MULTIPLIER_5 = 2.0F;
    public static final float NOT_TOP_MULTIPLIER_11 = 4.0F;
    public static final float NOT_TOP_MULTIPLIER_15 = 10.0F;

    /**
     * Outer key is the mob, inner key is the target, for this map and the next three.
     */
    private static final Map<UUID, Map<UUID, HateEntry>> HATE_ENTRIES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<UUID, Long>> LAST_TOP_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<UUID, Long>> NOT_TOP_SINCE = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<UUID, TempHate>> TEMP_HATE = new ConcurrentHashMap<>();
    private static final Map<UUID, ForcedTarget> FORCED_TARGETS = new ConcurrentHashMap<>();
    /**
     * Last target chosen per mob, used only to detect a change of choice.
     */
    private static final Map<UUID, UUID> LAST_SELECTED_TARGETS = new ConcurrentHashMap<>();
    /**
     * Rescue hate is keyed by the rescuer alone, so every mob sees the same value for that entity.
     */
    private static final Map<UUID, Float> RESCUE_HATE = new ConcurrentHashMap<>();
    private static final Map<UUID, RescueMark> RESCUE_MARKS = new ConcurrentHashMap<>();
    /**
     * Damage sources already handled by an impact path, each removed again when consumed.
     */
    private static final Set<DamageSource> IMPACT_HANDLED_SOURCES = ConcurrentHashMap.newKeySet();

    private BetterAIHateManager() {
    }

    public static Map<UUID, Map<UUID, HateEntry>> getHateEntries() {
        return HATE_ENTRIES;
    }

    /**
     * A new entry has zero memory and lastAttackTick -1, meaning no attack has been recorded yet.
     */
    public static HateEntry getOrCreateEntry(UUID mobId, UUID targetId) {
        return HATE_ENTRIES
                .computeIfAbsent(mobId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(targetId, k -> new HateEntry(0.0F, -1L, 0));
    }

    public static HateEntry getEntry(UUID mobId, UUID targetId) {
        Map<UUID, HateEntry> map = HATE_ENTRIES.get(mobId);
        return map == null ? null : map.get(targetId);
    }

    public static void markImpactHandled(DamageSource source) {
        IMPACT_HANDLED_SOURCES.add(source);
    }

    /**
     * Returns true only once per marked source, because the source is removed from the set.
     */
    public static boolean consumeImpactHandled(DamageSource source) {
        return IMPACT_HANDLED_SOURCES.remove(source);
    }

    /**
     * Returns the scaled increment, not the new total, and 0 for null input or a non-positive
     * base. Example: enchantType 1, base 10, not-top multiplier 2 gives increment 100; old memory
     * 100 from tick 0 read at tick 150 fades by 1 - 150/300 = 0.5 to 50, so the memory becomes
     * 150.
     */
    public static float recordAttack(Mob mob, LivingEntity attacker, float baseIncrement, long gameTime, int enchantType) {
        if (mob == null || attacker == null || baseIncrement <= 0.0F) return 0;

        UUID mobId = mob.getUUID();
        UUID attackerId = attacker.getUUID();

        HateEntry entry = getOrCreateEntry(mobId, attackerId);

        // Decay uses the current hit's enchant type, not the type stored from the previous hit.
        long decayTicks = getDecayTicks(enchantType);
        float multiplier = getEnchantMultiplier(enchantType) * getNotTopMultiplier(mobId, attackerId, gameTime);

        float oldMemory = entry.attackMemory;

        // Hits on the same tick stack without decay; -1 skips decay for the first hit.
        if (entry.lastAttackTick >= 0L && gameTime > entry.lastAttackTick) {
            oldMemory *= getTimeDecayFactor(gameTime - entry.lastAttackTick, decayTicks);
        }

        float increment = baseIncrement * multiplier;

        entry.attackMemory = Math.max(0.0F, oldMemory) + increment;
        entry.lastAttackTick = gameTime;
        // Later reads of this entry decay with the latest hit's type.
        entry.enchantType = enchantType;
        return increment;
    }

    private static long getDecayTicks(int enchantType) {
        if (enchantType == 2) return MT_DECAY_TICKS;
        if (enchantType == 1) return ST_DECAY_TICKS;
        return ATTACK_MEMORY_DECAY_TICKS;
    }

    private static float getEnchantMultiplier(int enchantType) {
        if (enchantType == 2) return MT_HATE_MULTIPLIER;
        if (enchantType == 1) return ST_HATE_MULTIPLIER;
        return 1.0F;
    }

    /**
     * Linear fade: 100 of 200 ticks gives 0.5, and 200 or more gives 0.
     */
    private static float getTimeDecayFactor(long elapsedTicks, long decayTicks) {
        if (elapsedTicks <= 0) return 1.0F;
        if (elapsedTicks >= decayTicks) return 0.0F;
        return 1.0F - ((float) elapsedTicks / decayTicks);
    }

    /**
     * Applies the same linear fade as recordAttack to the stored memory, using the stored enchant
     * type.
     */
    public static double getEffectiveAttackHate(HateEntry entry, long gameTime) {
        if (entry == null) return 0.0D;

        if (entry.lastAttackTick >= 0L && gameTime > entry.lastAttackTick) {
            float factor = getTimeDecayFactor(gameTime - entry.lastAttackTick, getDecayTicks(entry.enchantType));
            return entry.attackMemory * factor;
        }
        return 0.0D;
    }

    /**
     * Example: at 5 blocks 150 - 45 = 105; at 20 blocks 60 - 3 * 10 = 30; past 30 blocks 0. Both
     * formulas give 60 at 10 blocks, so the curve has no jump.
     */
    public static double getDistanceHate(Mob mob, LivingEntity target) {
        if (mob == null || target == null) return 0.0D;
        double distance = mob.distanceTo(target);
        if (distance <= 0.0D) return DISTANCE_HATE_MAX;
        if (distance <= 10.0D) return DISTANCE_HATE_MAX - 9.0D * distance;
        if (distance <= DISTANCE_HATE_ZERO_DISTANCE) return DISTANCE_HATE_AT_10 - 3.0D * (distance - 10.0D);
        return 0.0D;
    }

    /**
     * Returns true only when the choice changes, so reselecting the same target does not renew its
     * lock bonus. Clearing with null leaves any existing lock to run out on its own.
     */
    public static boolean setSelectedTarget(UUID mobId, UUID targetId, long gameTime) {
        UUID old = LAST_SELECTED_TARGETS.get(mobId);
        if (Objects.equals(old, targetId)) return false;

        if (targetId != null) {
            LAST_SELECTED_TARGETS.put(mobId, targetId);
            TEMP_HATE.computeIfAbsent(mobId, k -> new ConcurrentHashMap<>())
                    .put(targetId, new TempHate(SWITCH_LOCK_HATE, gameTime + SWITCH_LOCK_TICKS));
        } else {
            LAST_SELECTED_TARGETS.remove(mobId);
        }
        return true;
    }

    /**
     * The bonus still counts on its expire tick and stops on the tick after it.
     */
    public static double getSwitchLockHate(UUID mobId, UUID targetId, long gameTime) {
        Map<UUID, TempHate> map = TEMP_HATE.get(mobId);
        if (map == null) return 0.0D;
        TempHate temp = map.get(targetId);
        if (temp == null || gameTime > temp.expireTick) return 0.0D;
        return temp.amount;
    }

    public static void forceTarget(Mob mob, LivingEntity target) {
        forceTarget(mob, target, -1);
    }

    /**
     * A duration of zero or less stores -1, which never expires. The mob also gets a hate entry
     * for the target, and the target becomes the selected one, which grants the switch lock if the
     * choice changed.
     */
    public static void forceTarget(Mob mob, LivingEntity target, int durationTicks) {
        if (mob == null || target == null) return;

        long now = mob.level().getGameTime();
        long expireTick = durationTicks > 0 ? now + durationTicks : -1L;

        FORCED_TARGETS.put(mob.getUUID(), new ForcedTarget(target.getUUID(), expireTick));
        getOrCreateEntry(mob.getUUID(), target.getUUID());
        setSelectedTarget(mob.getUUID(), target.getUUID(), now);
    }

    public static void clearForcedTarget(UUID mobId) {
        FORCED_TARGETS.remove(mobId);
    }

    /**
     * An expired force is removed lazily here; the two-argument remove leaves a force that was
     * replaced meanwhile untouched.
     */
    public static UUID getForcedTargetId(UUID mobId, long gameTime) {
        ForcedTarget forced = FORCED_TARGETS.get(mobId);
        if (forced == null) return null;
        if (forced.expireTick >= 0L && gameTime > forced.expireTick) {
            FORCED_TARGETS.remove(mobId, forced);
            return null;
        }
        return forced.targetId;
    }

    public static double getForcedTargetHate(UUID mobId, UUID targetId, long gameTime) {
        return targetId != null && targetId.equals(getForcedTargetId(mobId, gameTime)) ? FORCED_TARGET_HATE : 0.0D;
    }

    /**
     * Refreshing a live mark only pushes back its expiry and keeps the 40-tick schedule; a new or
     * expired mark adds on the next tick call.
     */
    public static void markRescuer(UUID rescuerId, long gameTime) {
        RescueMark mark = RESCUE_MARKS.get(rescuerId);
        if (mark != null && gameTime < mark.expireTick) {
            mark.expireTick = gameTime + RESCUE_DURATION_TICKS;
        } else {
            RescueMark newMark = new RescueMark();
            newMark.expireTick = gameTime + RESCUE_DURATION_TICKS;
            newMark.nextAddTick = gameTime;
            RESCUE_MARKS.put(rescuerId, newMark);
        }
    }

    /**
     * The inner loop catches up every interval missed since the last call, and adds stop once the
     * mark reaches its expiry.
     */
    public static void tickRescueMarks(long gameTime) {
        if (RESCUE_MARKS.isEmpty()) return;

        Iterator<Map.Entry<UUID, RescueMark>> it = RESCUE_MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RescueMark> entry = it.next();
            UUID rescuerId = entry.getKey();
            RescueMark mark = entry.getValue();

            // At expiry the accumulated rescue hate is dropped together with the mark.
            if (gameTime >= mark.expireTick) {
                it.remove();
                RESCUE_HATE.remove(rescuerId);
                continue;
            }

            while (gameTime >= mark.nextAddTick && gameTime < mark.expireTick) {
                RESCUE_HATE.merge(rescuerId, RESCUE_HATE_PER_ADD, Float::sum);
                mark.nextAddTick += RESCUE_INTERVAL_TICKS;
            }
        }
    }

    public static double getRescueHate(UUID targetId) {
        return RESCUE_HATE.getOrDefault(targetId, 0.0F);
    }

    /**
     * The not-top clock starts once and is not reset by later not-top calls; only a top report
     * clears it. Example: top at tick 1000, then not top at 1050 starts nothing, but not top at
     * 1101 starts the clock at 1101.
     */
    public static void updateTopStatus(UUID mobId, UUID targetId, boolean isTop, long gameTime) {
        Map<UUID, Long> lastTopMap = LAST_TOP_TICK.computeIfAbsent(mobId, k -> new ConcurrentHashMap<>());
        Map<UUID, Long> notTopMap = NOT_TOP_SINCE.computeIfAbsent(mobId, k -> new ConcurrentHashMap<>());

        if (isTop) {
            lastTopMap.put(targetId, gameTime);
            notTopMap.remove(targetId);
            return;
        }

        if (notTopMap.containsKey(targetId)) return;

        Long lastTop = lastTopMap.get(targetId);
        if (lastTop == null || gameTime - lastTop > NOT_TOP_GRACE_TICKS) {
            notTopMap.put(targetId, gameTime);
        }
    }

    /**
     * Example: clock started at tick 1000, read at 1250 gives 250 elapsed, which passes 220 but
     * not 300, so the multiplier is 4.
     */
    public static float getNotTopMultiplier(UUID mobId, UUID targetId, long gameTime) {
        Map<UUID, Long> notTopMap = NOT_TOP_SINCE.get(mobId);
        if (notTopMap == null) return 1.0F;

        Long notTopSince = notTopMap.get(targetId);
        if (notTopSince == null || gameTime <= notTopSince) return 1.0F;

        long elapsed = gameTime - notTopSince;
        if (elapsed >= NOT_TOP_15_SECONDS) return NOT_TOP_MULTIPLIER_15;
        if (elapsed >= NOT_TOP_11_SECONDS) return NOT_TOP_MULTIPLIER_11;
        if (elapsed >= NOT_TOP_5_SECONDS) return NOT_TOP_MULTIPLIER_5;

        return 1.0F;
    }

    /**
     * Rescue data is keyed by rescuer, not by mob, so it is left as it is.
     */
    public static void removeMob(UUID mobId) {
        HATE_ENTRIES.remove(mobId);
        LAST_TOP_TICK.remove(mobId);
        NOT_TOP_SINCE.remove(mobId);
        TEMP_HATE.remove(mobId);
        FORCED_TARGETS.remove(mobId);
        LAST_SELECTED_TARGETS.remove(mobId);
    }

    /**
     * Returns the mobs left with no hate entries; each also loses all its other per-mob state.
     */
    public static List<UUID> removeTarget(UUID targetId) {
        List<UUID> emptiedMobs = new ArrayList<>();

        Iterator<Map.Entry<UUID, Map<UUID, HateEntry>>> mobIt = HATE_ENTRIES.entrySet().iterator();
        while (mobIt.hasNext()) {
            Map.Entry<UUID, Map<UUID, HateEntry>> mobEntry = mobIt.next();
            UUID mobId = mobEntry.getKey();
            Map<UUID, HateEntry> targetMap = mobEntry.getValue();

            targetMap.remove(targetId);

            if (targetMap.isEmpty()) {
                mobIt.remove();
                emptiedMobs.add(mobId);
            }
        }

        for (UUID mobId : emptiedMobs) {
            removeMob(mobId);
        }

        for (Map<UUID, Long> map : LAST_TOP_TICK.values()) {
            map.remove(targetId);
        }

        for (Map<UUID, Long> map : NOT_TOP_SINCE.values()) {
            map.remove(targetId);
        }

        for (Map<UUID, TempHate> map : TEMP_HATE.values()) {
            map.remove(targetId);
        }

        // Per-mob maps emptied by the removals above are dropped so they do not build up.
        LAST_TOP_TICK.values().removeIf(Map::isEmpty);
        NOT_TOP_SINCE.values().removeIf(Map::isEmpty);
        TEMP_HATE.values().removeIf(Map::isEmpty);

        RESCUE_MARKS.remove(targetId);
        RESCUE_HATE.remove(targetId);
        return emptiedMobs;
    }

    /**
     * Runs in phases: drop mobs no longer found in any level, drop targets that are gone or are
     * offline, creative or spectator players, drop forces whose target is invalid or expired, drop
     * expired lock bonuses, and drop rescue marks for entities not in the online set.
     */
    public static void cleanup(MinecraftServer server, Set<UUID> onlinePlayers, long gameTime) {
        // Iterates a copy because removeMob changes the map.
        for (UUID mobId : new HashSet<>(HATE_ENTRIES.keySet())) {
            if (getEntityByUUID(server, mobId) == null) {
                removeMob(mobId);
            }
        }

        List<UUID> emptiedMobs = new ArrayList<>();

        Iterator<Map.Entry<UUID, Map<UUID, HateEntry>>> mobIt = HATE_ENTRIES.entrySet().iterator();
        while (mobIt.hasNext()) {
            Map.Entry<UUID, Map<UUID, HateEntry>> mobEntry = mobIt.next();
            UUID mobId = mobEntry.getKey();
            Map<UUID, HateEntry> targetMap = mobEntry.getValue();

            // Each dropped target also loses its top-status and lock state for this mob.
            targetMap.keySet().removeIf(targetId -> {
                Entity target = getEntityByUUID(server, targetId);
                if (target == null) {
                    removeTargetTracking(mobId, targetId);
                    return true;
                }
                if (target instanceof Player player && (!onlinePlayers.contains(targetId) || player.isCreative() || player.isSpectator())) {
                    removeTargetTracking(mobId, targetId);
                    return true;
                }
                return false;
            });

            if (targetMap.isEmpty()) {
                mobIt.remove();
                emptiedMobs.add(mobId);
            }
        }

        for (UUID mobId : emptiedMobs) {
            removeMob(mobId);
        }

        // A copy is iterated because entries are removed during the loop.
        for (Map.Entry<UUID, ForcedTarget> entry : new HashSet<>(FORCED_TARGETS.entrySet())) {
            UUID mobId = entry.getKey();
            ForcedTarget forced = entry.getValue();

            Entity forcedEntity = getEntityByUUID(server, forced.targetId);
            if (forcedEntity == null || forcedEntity instanceof Player player && (!onlinePlayers.contains(forced.targetId) || player.isCreative() || player.isSpectator())) {
                FORCED_TARGETS.remove(mobId, forced);
                continue;
            }

            if (forced.expireTick >= 0L && gameTime > forced.expireTick) {
                FORCED_TARGETS.remove(mobId, forced);
            }
        }

        for (Map<UUID, TempHate> map : TEMP_HATE.values()) {
            map.values().removeIf(temp -> gameTime > temp.expireTick);
        }
        TEMP_HATE.values().removeIf(Map::isEmpty);

        // Only UUIDs in the online set keep rescue marks, so a rescuer that is not an online
        // player loses its mark here.
        for (UUID rescuerId : new HashSet<>(RESCUE_MARKS.keySet())) {
            if (onlinePlayers.contains(rescuerId)) continue;
            RESCUE_MARKS.remove(rescuerId);
            RESCUE_HATE.remove(rescuerId);
        }
    }

    /**
     * Clears one mob-target pair from the per-pair maps; the caller removes the hate entry itself.
     */
    private static void removeTargetTracking(UUID mobId, UUID targetId) {
        Map<UUID, Long> lastTop = LAST_TOP_TICK.get(mobId);
        if (lastTop != null) lastTop.remove(targetId);

        Map<UUID, Long> notTop = NOT_TOP_SINCE.get(mobId);
        if (notTop != null) notTop.remove(targetId);

        Map<UUID, TempHate> temp = TEMP_HATE.get(mobId);
        if (temp != null) temp.remove(targetId);
    }

    /**
     * Searches every loaded level in turn and returns null when none holds the UUID.
     */
    public static Entity getEntityByUUID(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Mutable, with public fields that recordAttack updates in place.
     */
    public static final class HateEntry {
        public HateEntry(float attackMemory, long lastAttackTick, int enchantType) {
            this.attackMemory = attackMemory;
            this.lastAttackTick = lastAttackTick;
            this.enchantType = enchantType;
        }

        public float attackMemory;
        public long lastAttackTick = -1L;
        public int enchantType = 0;
    }

    private static final class TempHate {
        private final float amount;
        private final long expireTick;

        private TempHate(float amount, long expireTick) {
            this.amount = amount;
            this.expireTick = expireTick;
        }
    }

    private static final class ForcedTarget {
        private final UUID targetId;
        private final long expireTick;

        private ForcedTarget(UUID targetId, long expireTick) {
            this.targetId = targetId;
            this.expireTick = expireTick;
        }
    }

    /**
     * Mutable, so markRescuer and tickRescueMarks update a mark in place.
     */
    private static final class RescueMark {
        private long expireTick;
        private long nextAddTick;
    }
}
