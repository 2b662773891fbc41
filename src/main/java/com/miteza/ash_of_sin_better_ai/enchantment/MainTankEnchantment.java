/*
 * Defines a very rare chest-armor enchantment, worn in the chest slot, that cannot share an item
 * with SubTankEnchantment. Its enchanting cost window starts at 10 and widens with level, and its
 * name is shown in dark blue.
 */
package com.miteza.ash_of_sin_better_ai.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class MainTankEnchantment extends Enchantment {
    public MainTankEnchantment(){
        super(
                Rarity.VERY_RARE,
                EnchantmentCategory.ARMOR_CHEST,
                new EquipmentSlot[]{
                        EquipmentSlot.CHEST}
               );

    }
    @Override
    public int getMinCost(int pLevel) {
        return 10;
    }

    @Override
    public int getMaxCost(int pLevel) {
        // The upper bound is 10 times the level, so level 1 gives 10..10 and level 3 gives 10..30.
        return getMinCost(pLevel) * pLevel;
    }

    @Override
    public int getMaxLevel() {
        return super.getMaxLevel();
    }

    public boolean checkCompatibility(Enchantment pOther) {
        // SubTankEnchantment rejects this class in turn, so the pair is blocked from either side.
        if (pOther instanceof SubTankEnchantment) return false;

        return super.checkCompatibility(pOther);
    }

    public Component getFullname(int pLevel) {
        return ((MutableComponent) super.getFullname(pLevel)).withStyle(ChatFormatting.DARK_BLUE);
    }
}
