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
     * @param attacker       发起攻击的实体
     * @param damage         伤害值
     * @param damageSource   本次攻击的 DamageSource
     * @param gameTime       当前游戏时间（tick）
     * @param enchantType    攻击者的坦克附魔类型（2 主坦克，1 副坦克，0 无）
     */
    float recordImpactAttack(Mob mob, LivingEntity attacker, float damage,
                             DamageSource damageSource, long gameTime, int enchantType);

    /**
     * mob 是否由 BetterAI 管理。
     */
    boolean shouldManageMob(Mob mob);

    float getFriendlyFireCaution(Mob mob);

    /**
     * Tank enchant type of the attacker, on the same 2 / 1 / 0 scale as the enchantType parameter
     * of recordImpactAttack.
     */
    int getTankEnchantType(LivingEntity attacker);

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
