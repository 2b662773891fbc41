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
    public int m_6183_(int pLevel) {
        return 10;
    }

    @Override
    public int m_6175_(int pLevel) {
        return m_6183_(pLevel) * pLevel;
    }

    @Override
    public int m_6586_() {
        return super.m_6586_();
    }

    public boolean m_5975_(Enchantment pOther) {
        if (pOther instanceof SubTankEnchantment) return false;

        return super.m_5975_(pOther);
    }

    public Component m_44700_(int pLevel) {
        return ((MutableComponent) super.m_44700_(pLevel)).m_130940_(ChatFormatting.DARK_BLUE);
    }
}
