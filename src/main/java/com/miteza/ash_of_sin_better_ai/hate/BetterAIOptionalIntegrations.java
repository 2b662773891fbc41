package com.miteza.ash_of_sin_better_ai.hate;

import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * 可选模组整合（Epic Fight、Indestructible、BA:BT）的反射中介。
 *
 * <p>所有反射句柄在类初始化时解析一次；找不到的类 / 方法 / 字段记为 {@code null}，
 * 对应功能随之关闭。公开方法不抛异常，出错时返回 {@code null} 或默认值。
 */
public final class BetterAIOptionalIntegrations {
    private BetterAIOptionalIntegrations() {}

    /**
     * 按类名加载类，失败返回 {@code null}；对应模组未加载时直接跳过。
     */
    private static Class<?> loadClass(String fqn) {
        try {
            // Each prefix is gated on its mod id so that Class.forName, which also initialises the
            // class, is never attempted for a mod that is absent.
            if (fqn.startsWith("yesman.") && !isModLoaded("epicfight")) return null;
            if (fqn.startsWith("com.nameless.") && !isModLoaded("indestructible")) return null;
            if (fqn.startsWith("com.brass_amber.") && !isModLoaded("ba_bt")) return null;
            return Class.forName(fqn);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 限频 warn：同一个 key 至少间隔 10 秒才会再次输出。 */
    private static final Map<String, Long> LAST_WARN_AT = new ConcurrentHashMap<>();
    private static void warnOnce(String key, String msgFormat) {
        long now = System.currentTimeMillis();
        Long prev = LAST_WARN_AT.get(key);
        // The read and put are separate steps, so two threads can both pass the 10 s check.
        // Example: prev=1000, now=11000 gives a difference of exactly 10000, which warns again.
        if (prev == null || now - prev >= 10_000L) {
            LAST_WARN_AT.put(key, now);
            DebugLogger.warn("[BetterAI][EF-INT] " + msgFormat);
        }
    }

    private static boolean isModLoaded(String modId) {
        try {
            return ModList.get() != null && ModList.get().isLoaded(modId);
        } catch (Throwable ignored) {
            // If ModList cannot be queried, the gate is opened and Class.forName alone decides
            // whether the class exists. A null ModList instead counts as not loaded.
            return true;
        }
    }

    /** 查找公开方法；类为 {@code null} 或查找失败时返回 {@code null}。 */
    private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        if (cls == null) return null;
        try {
            Method m = cls.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    // -------------------------------------------------------------------------------------------
    // BA:BT integration.
    // -------------------------------------------------------------------------------------------

    private static final Class<?> BABT_GOLEM  = loadClass("com.brass_amber.ba_bt.entity.hostile.golem.AbstractGolem");
    // Golem state is read and written through AbstractGolem's getter/setter pair.
    private static final Method BABT_GET_GOLEM_STATE = findMethod(BABT_GOLEM, "getGolemState");
    private static final Method SET_BABT_GOLEM_STATE   = findMethod(BABT_GOLEM, "setGolemState", byte.class);

    /**
     * Is this entity a BA:BT golem?
     */
    public static boolean isBABTGolem(Entity mob) {
        return BABT_GOLEM != null && mob != null && BABT_GOLEM.isInstance(mob);
    }

    /**
     * Returns {@code true} iff the mob is a BA:BT golem whose state byte is 0 (dormant).
     */
    public static boolean isDormantBABTGolem(Mob mob) {
        if (BABT_GOLEM == null || BABT_GET_GOLEM_STATE == null || mob == null) return false;
        if (!BABT_GOLEM.isInstance(mob)) return false;
        try {
            Object r = BABT_GET_GOLEM_STATE.invoke(mob);
            // Only a boxed Byte is accepted. Any other return type is treated as not dormant
            // rather than converted.
            if (!(r instanceof Byte state)) return false;
            return state == 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Write a new state byte for a BA:BT golem. No-op for other mobs or if reflection setup failed.
     */
    public static void setBABTGolemState(Mob mob, byte newState) {
        if (BABT_GOLEM == null || SET_BABT_GOLEM_STATE == null || mob == null) return;
        if (!BABT_GOLEM.isInstance(mob)) return;
        try {
            SET_BABT_GOLEM_STATE.invoke(mob, newState);
        } catch (Throwable ignored) {
        }
    }

    // -------------------------------------------------------------------------------------------
    // Entity.invulnerableTime reset.
    // -------------------------------------------------------------------------------------------

    /** Reflective handle to {@code Entity.invulnerableTime}, resolved once at class-init.
     *  {@code null} if the field can't be found, which disables the reset. */
    private static final Field ENTITY_INVULNERABLE_TIME = findDeclaredField(Entity.class, "invulnerableTime");

    private static Field findDeclaredField(Class<?> cls, String name) {
        if (cls == null) return null;
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Force-clear a target's invulnerability frames. No-op if reflection setup failed.
     */
    public static void clearEntityInvulnerableTime(Entity target) {
        if (ENTITY_INVULNERABLE_TIME == null || target == null) return;
        try {
            // Writing 0 ends the invulnerability window, so the next hit is not absorbed by the
            // frames left from a previous one.
            ENTITY_INVULNERABLE_TIME.setInt(target, 0);
        } catch (Throwable ignored) {
        }
    }

    // -------------------------------------------------------------------------------------------
    // EpicFightCapabilities 类（在 yesman.epicfight 命名空间）。
    // -------------------------------------------------------------------------------------------
    private static final Class<?> EF_CAPABILITIES  = loadClass("yesman.epicfight.world.capabilities.EpicFightCapabilities");
    /**
     * This class is under the com.nameless. prefix, so it resolves only when Indestructible is
     * loaded, even though Epic Fight supplies the capability lookup.
     */
    private static final Class<?> ADVANCED_PATCH    = loadClass("com.nameless.indestructible.world.capability.AdvancedCustomHumanoidMobPatch");
    private static final Class<?> EF_ENTITY_STATE   = loadClass("yesman.epicfight.api.animation.types.EntityState");
    private static final Class<?> EF_ENTITY_PATCH   = loadClass("yesman.epicfight.world.capabilities.entitypatch.EntityPatch");

    /** EpicFightCapabilities.getEntityPatch(Entity, Class)。 */
    private static final Method GET_ENTITY_PATCH = findMethod(EF_CAPABILITIES, "getEntityPatch", Entity.class, Class.class);

    /** EpicFightCapabilities.getEntityPatch(Entity, Class)，以 EntityPatch 类型取任意 patch。 */
    private static final Method GET_ANY_ENTITY_PATCH = findMethod(EF_CAPABILITIES, "getEntityPatch",
            Entity.class, Class.class);

    /** EntityPatch.getOriginal()。 */
    private static final Method GET_ORIGINAL = findMethod(EF_ENTITY_PATCH, "getOriginal");

    /** AdvancedCustomHumanoidMobPatch.getEntityState()。 */
    private static final Method GET_ENTITY_STATE = findMethod(ADVANCED_PATCH, "getEntityState");

    /** EntityState.attacking()。 */
    private static final Method ATTACKING = findMethod(EF_ENTITY_STATE, "attacking");
    /**
     * AdvancedCustomHumanoidMobPatch.getStrafingTime(). If it is missing, getStrafingTime returns
     * 0 and isStrafing is always false.
     */
    private static final Method GET_STRAFING_TIME = findMethod(ADVANCED_PATCH, "getStrafingTime");

    /** AdvancedCustomHumanoidMobPatch.setStrafingTime(int)。 */
    private static final Method SET_STRAFING_TIME = findMethod(ADVANCED_PATCH, "setStrafingTime", int.class);
    /** 取 Mob 的 AdvancedCustomHumanoidMobPatch；整合不可用或出错时返回 {@code null}。 */
    public static Object getAdvancedPatch(Mob mob) {
        // The isAvailable gate guarantees that GET_ENTITY_PATCH and ADVANCED_PATCH are non-null
        // here. The method is static, so the receiver is null.
        if (!isAvailable()) return null;
        try {
            return GET_ENTITY_PATCH.invoke(null, mob, ADVANCED_PATCH);
        } catch (Throwable t) {
            return null;
        }
    }

    // -------------------------------------------------------------------------------------------
    // 公开 API（调用点不需要知道 Epic Fight 的类型）。
    // -------------------------------------------------------------------------------------------

    /** 整合是否可用（{@code EpicFightCapabilities}、{@code AdvancedCustomHumanoidMobPatch} 与 getEntityPatch 都找到了）。 */
    public static boolean isAvailable() {
        // This covers only the patch lookup. Every other handle is null-checked by the method that
        // uses it.
        return EF_CAPABILITIES != null && ADVANCED_PATCH != null && GET_ENTITY_PATCH != null;
    }

    /** 取 Mob 的任意 Epic Fight EntityPatch；不可用或出错时返回 {@code null}。 */
    public static Object getAnyEntityPatch(Mob mob) {
        // This needs only Epic Fight, not Indestructible. Passing EntityPatch as the type matches
        // any patch, while getAdvancedPatch matches only the advanced one.
        if (EF_CAPABILITIES == null || GET_ANY_ENTITY_PATCH == null) return null;
        try {
            return GET_ANY_ENTITY_PATCH.invoke(null, mob, EF_ENTITY_PATCH);
        } catch (Throwable t) {
            return null;
        }
    }

    /** patch 所属的实体（{@code EntityPatch.getOriginal()}）；不可用或出错时返回 {@code null}。 */
    public static Object getOriginal(Object patch) {
        if (patch == null || GET_ORIGINAL == null) return null;
        try {
            return GET_ORIGINAL.invoke(patch);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 这个 Mob 是否挂有任意 Epic Fight EntityPatch。 */
    public static boolean isEpicFightMob(Mob mob) {
        return mob != null && getAnyEntityPatch(mob) != null;
    }

    /** patch 的 strafingTime 是否大于 0。 */
    public static boolean isStrafing(Object patch) {
        return patch != null && getStrafingTime(patch) > 0;
    }

    /**
     * 读取 patch 的 {@code entityState.attacking()}；出错时返回 {@code false}。
     */
    public static boolean isAttacking(Object patch) {
        if (patch == null || GET_ENTITY_STATE == null || ATTACKING == null) return false;
        try {
            Object state = GET_ENTITY_STATE.invoke(patch);
            if (state == null) return false;
            Object r = ATTACKING.invoke(state);
            // A null or non-Boolean result counts as not attacking.
            return r instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 读取 patch 当前的 {@code strafingTime}；不可用或出错时返回 0。
     */
    public static int getStrafingTime(Object patch) {
        if (patch == null || GET_STRAFING_TIME == null) return 0;
        try {
            Object r = GET_STRAFING_TIME.invoke(patch);
            // intValue truncates, so a fractional strafing time in (0, 1) reads as 0 and
            // isStrafing reports false.
            return (r instanceof Number n) ? n.intValue() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Sets {@code strafingTime} on an {@code AdvancedCustomHumanoidMobPatch} via
     * {@code setStrafingTime(int)}. No-op on API mismatch.
     */
    public static void setStrafingTime(Object patch, int value) {
        if (patch == null || SET_STRAFING_TIME == null) return;
        try {
            SET_STRAFING_TIME.invoke(patch, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first non-null {@code mobpatch} / {@code mobPatch} field found on the
     * object's class or any superclass, or {@code null}.
     */
    public static Object getMobpatchField(Object obj) {
        if (obj == null) return null;
        // Walk the full superclass chain; the field may be declared on a parent class.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            // Both spellings are tried on each class before moving to the superclass. A subclass
            // field therefore wins, and a null value keeps the search going.
            for (String name : new String[]{"mobpatch", "mobPatch"}) {
                try {
                    Field f = cls.getDeclaredField(name);
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v != null) return v;
                } catch (NoSuchFieldException ignored) {
                    // Try the next name (e.g. mobpatch vs mobPatch) or next superclass
                } catch (Throwable t) {
                    // Other reflection failures abort the lookup
                    return null;
                }
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------------------------
    // Epic Fight attacks — tick-driven collision via Phase.getCollidingEntities.
    // -------------------------------------------------------------------------------------------

    private static final Class<?> EF_LIVING_ENTITY_PATCH =
        loadClass("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
    private static final Class<?> EF_SERVER_ANIMATOR =
        loadClass("yesman.epicfight.api.animation.ServerAnimator");
    private static final Class<?> EF_ANIMATION_PLAYER =
        loadClass("yesman.epicfight.api.animation.AnimationPlayer");
    private static final Class<?> EF_DYNAMIC_ANIMATION =
        loadClass("yesman.epicfight.api.animation.types.DynamicAnimation");
    private static final Class<?> EF_ATTACK_ANIMATION =
        loadClass("yesman.epicfight.api.animation.types.AttackAnimation");
    private static final Class<?> EF_ATTACK_PHASE =
        loadClass("yesman.epicfight.api.animation.types.AttackAnimation$Phase");
    private static final Class<?> EF_MATH_UTILS =
        loadClass("yesman.epicfight.api.utils.math.MathUtils");

    /** Public field: {@code AnimationPlayer ServerAnimator.animationPlayer}. */
    private static final Field ANIMATION_PLAYER_FIELD =
        findField(EF_SERVER_ANIMATOR, "animationPlayer");

    private static Field findField(Class<?> cls, String name) {
        if (cls == null) return null;
        try {
            Field f = cls.getField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            return null;
        }
    }

    /** LivingEntityPatch: {@code getServerAnimator()}. */
    private static final Method GET_SERVER_ANIMATOR = findMethod(EF_LIVING_ENTITY_PATCH, "getServerAnimator");

    /** AnimationPlayer methods. */
    private static final Method PLAYER_IS_EMPTY       = findMethod(EF_ANIMATION_PLAYER, "isEmpty");
    private static final Method PLAYER_GET_ANIMATION  = findMethod(EF_ANIMATION_PLAYER, "getAnimation");
    private static final Method PLAYER_GET_ELAPSED    = findMethod(EF_ANIMATION_PLAYER, "getElapsedTime");

    /** AttackAnimation: {@code getPhaseByTime(float)}. */
    private static final Method GET_PHASE_BY_TIME =
        findMethod(EF_ATTACK_ANIMATION, "getPhaseByTime", float.class);

    /**
     * AttackAnimation: {@code getPlaySpeed(LivingEntityPatch)} and
     * {@code getPlaySpeed(LivingEntityPatch, DynamicAnimation)}. Both are looked up;
     * the 2-arg form is preferred when present.
     */
    private static final Method GET_PLAY_SPEED_1 =
        findMethod(EF_ATTACK_ANIMATION, "getPlaySpeed", EF_LIVING_ENTITY_PATCH);
    private static final Method GET_PLAY_SPEED_2 =
        findMethod(EF_ATTACK_ANIMATION, "getPlaySpeed",
            EF_LIVING_ENTITY_PATCH, EF_DYNAMIC_ANIMATION);

    /**
     * Phase: {@code getCollidingEntities(LivingEntityPatch, AttackAnimation, float prevElapsedTime,
     *      float elapsedTime, float playSpeed)}.
     */
    private static final Method GET_COLLIDING = findMethod(EF_ATTACK_PHASE,
        "getCollidingEntities", EF_LIVING_ENTITY_PATCH, EF_ATTACK_ANIMATION,
        float.class, float.class, float.class);

    /**
     * {@code MathUtils.canBeSeen(Entity, Entity, double)} — Epic Fight's own LOS test.
     */
    private static final Method CAN_BE_SEEN = findMethod(EF_MATH_UTILS,
        "canBeSeen", Entity.class, Entity.class, double.class);

    /**
     * Call {@code Phase.getCollidingEntities} on the mob's current ServerAnimator frame
     * and return the living entities in the raw collision list.
     *
     * <p><b>Returns:</b>
     * <ul>
     *   <li>{@code null} — reflection not initialized, mob not currently in an Epic Fight attack
     *       animation, or any error (rate-limited warn)</li>
     *   <li>list of {@link LivingEntity} — the current frame's intersected targets</li>
     * </ul>
     */
    public static List<LivingEntity> queryAttackCollisions(Mob mob) {
        // PLAYER_IS_EMPTY and the play-speed handles are optional and have their own fallbacks, so
        // they are not part of this gate.
        if (GET_SERVER_ANIMATOR == null
                || ANIMATION_PLAYER_FIELD == null
                || PLAYER_GET_ANIMATION == null
                || PLAYER_GET_ELAPSED == null
                || GET_PHASE_BY_TIME == null
                || GET_COLLIDING == null) {
            // This single key is shared by all mobs, so a missing setup is reported at most once
            // per 10 s overall.
            warnOnce("init", "queryAttackCollisions: EpicFight reflection not initialized");
            return null;
        }
        try {
            Object patch = getAdvancedPatch(mob);
            // Keys include the mob's UUID, so each mob is rate-limited independently. Every
            // distinct mob that warns adds one entry to LAST_WARN_AT.
            if (patch == null) { warnOnce("patch:" + mob.getUUID(), "queryAttackCollisions: no AdvancedPatch on " + mob.getName().getString()); return null; }
            Object animator = GET_SERVER_ANIMATOR.invoke(patch);
            if (animator == null) { warnOnce("animator:" + mob.getUUID(), "queryAttackCollisions: no ServerAnimator on " + mob.getName().getString()); return null; }
            Object player = ANIMATION_PLAYER_FIELD.get(animator);
            if (player == null) { warnOnce("player:" + mob.getUUID(), "queryAttackCollisions: no AnimationPlayer on " + mob.getName().getString()); return null; }

            // Empty → no current animation. Early out.
            if (PLAYER_IS_EMPTY != null) {
                Object empty = PLAYER_IS_EMPTY.invoke(player);
                if (empty instanceof Boolean b && b) return null;
            }

            Object animation = PLAYER_GET_ANIMATION.invoke(player);
            if (animation == null) return null;
            // Both a direct animation and one wrapped in a Supplier are accepted. The unwrapped
            // value is what gets type-checked and passed on.
            if (animation instanceof Supplier<?> sup) {
                animation = sup.get();
                if (animation == null) return null;
            }
            // Non-attack animations are the normal case between swings, so they return quietly
            // instead of warning.
            if (EF_ATTACK_ANIMATION == null || !EF_ATTACK_ANIMATION.isInstance(animation)) {
                // Non-attack animation: nothing to query, not a warn.
                return null;
            }

            Object elapsedObj = PLAYER_GET_ELAPSED.invoke(player);
            // A non-numeric elapsed time returns null without a warning.
            if (!(elapsedObj instanceof Number elapsedTime)) return null;
            float elapsed = elapsedTime.floatValue();

            Object phase = GET_PHASE_BY_TIME.invoke(animation, elapsed);
            if (phase == null) {
                warnOnce("phase:" + mob.getUUID(), "queryAttackCollisions: no AttackPhase at elapsed=" + elapsed + " on " + mob.getName().getString());
                return null;
            }

            // prev == cur: query exactly this frame's collisions.
            float playSpeed = getAttackPlaySpeed(animation, patch);
            // The same elapsed value is passed as both the previous and the current time. The
            // result must be a List, otherwise null is returned.
            Object result = GET_COLLIDING.invoke(phase, patch, animation, elapsed, elapsed, playSpeed);
            if (!(result instanceof List<?> raw)) return null;
            List<LivingEntity> out = new ArrayList<>();
            // Non-living entries are dropped. The returned list is a new one, so callers may
            // modify it.
            for (Object o : raw) if (o instanceof LivingEntity le) out.add(le);
            return out;
        } catch (Throwable t) {
            warnOnce("exc:" + mob.getUUID(), "queryAttackCollisions error on " + mob.getName().getString() + ": " + t);
            return null;
        }
    }

    /** The animation's play speed for this patch; 1.0 when unavailable, non-numeric or on error. */
    private static float getAttackPlaySpeed(Object animation, Object patch) {
        try {
            if (GET_PLAY_SPEED_2 != null) {
                // The animation is passed both as the receiver and as the DynamicAnimation
                // argument.
                Object r = GET_PLAY_SPEED_2.invoke(animation, patch, animation);
                return (r instanceof Number n) ? n.floatValue() : 1.0f;
            }
            if (GET_PLAY_SPEED_1 != null) {
                Object r = GET_PLAY_SPEED_1.invoke(animation, patch);
                return (r instanceof Number n) ? n.floatValue() : 1.0f;
            }
        } catch (Throwable ignored) {}
        // 1.0 is the neutral speed used when no getPlaySpeed overload resolves or the call fails.
        return 1.0f;
    }

    /**
     * Epic Fight's own LOS test, with a tolerance of
     * {@code hit.position().distance(attackerEye) + hitAABBCenter.distance(farCorner)}.
     * Returns {@code true} when the test is unavailable, errors, or yields a non-boolean.
     */
    public static boolean canBeSeen(LivingEntity hit, LivingEntity attacker) {
        // When the test is unavailable, every hit is treated as visible, so collisions are never
        // filtered out on that account.
        if (CAN_BE_SEEN == null) return true;
        try {
            AABB aabb = hit.getBoundingBox();
            // Example: a hit entity 5.0 blocks from the attacker's eye with a 0.6×1.8×0.6 box has
            // a half-diagonal of sqrt(0.3²+0.9²+0.3²) ≈ 0.995, which gives a tolerance of about
            // 5.995.
            double tolerance = hit.position().distanceTo(attacker.getEyePosition())
                + aabb.getCenter().distanceTo(new Vec3(aabb.maxX, aabb.maxY, aabb.maxZ));
            Object r = CAN_BE_SEEN.invoke(null, hit, attacker, tolerance);
            // Only an explicit false blocks the hit. A null or non-Boolean result counts as seen.
            return !(r instanceof Boolean b) || b;
        } catch (Throwable t) {
            return true;
        }
    }
}
