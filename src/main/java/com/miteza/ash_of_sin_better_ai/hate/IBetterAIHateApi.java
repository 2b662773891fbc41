package com.miteza.ash_of_sin_better_ai.hate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Better AI 仇恨系统对外接口。
 */
public interface IBetterAIHateApi {

    /**
     * 记录一次对 {@code mob} 的命中攻击。
     *
     * @param mob            收到攻击的 Mob
     * @param caption        发起攻击的实体
     * @param budgetDamage   伤害值
     * @param damageSource   本次攻击的 DamageSource
     * @param nowMillis      当前时间
     * @param activeHatePlayers 当前参与战斗的玩家数
     */
    float recordImpactAttack(Mob mob, LivingEntity caption, float budgetDamage,
                             DamageSource damageSource, long nowMillis, int activeHatePlayers);

    /**
     * mob 是否由 BetterAI 管理。
     */
    boolean shouldManageMob(Mob mob);

    float getFriendlyFireCaution(Mob mob);

    int getTankEnchantType(LivingEntity type);

    void markRescuer(ServerPlayer player);


    /**
     * Force {@code mob} to target {@code target}.
     */
    void forceTarget(Mob mob, LivingEntity target);

    /**
     * Like {@link #forceTarget(Mob, LivingEntity)} but limited to {@code ticks} server ticks.
     */
    void forceTarget(Mob mob, LivingEntity target, int ticks);

    /**
     * Remove a forced target from this mob.
     */
    void clearForcedTarget(Mob mob);
}
