/*
 * Checks the two tank enchantments: they cannot be combined, their names and colours read back as
 * registered, and either one fits a diamond chestplate. Then three players, in a plain, a sub-tank
 * and a main-tank chestplate, each hit one zombie once. For each hit the test checks the handler's
 * type code and the attack memory left in that player's entry under the zombie.
 */
package com.miteza.ash_of_sin_better_ai.hate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.TestHost;
import com.miteza.ash_of_sin_better_ai.init.InitEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import org.junit.jupiter.api.Test;

class TankEnchantmentTest {

    @Test
    void tankChestplatesMakeTheWearersHitsWeighTenAndFiveTimes() {
        // Shared host state is cleared first so entities or entries left by other tests cannot
        // change the values read here.
        TestHost.clear();
        Registry<Enchantment> enchantments = TestHost.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> main = enchantments.getHolderOrThrow(InitEnchantments.MAIN_TANK);
        Holder<Enchantment> sub = enchantments.getHolderOrThrow(InitEnchantments.SUB_TANK);
        assertFalse(Enchantment.areCompatible(main, sub));
        assertEquals("Main Tank", main.value().description().getString());
        assertEquals(ChatFormatting.BLUE, ((MutableComponent) sub.value().description()).getColor());
        assertTrue(sub.value().canEnchant(new ItemStack(Items.DIAMOND_CHESTPLATE)));

        Zombie zombie = TestHost.zombie("z", 0, 0);
        int[] expected = {0, 1, 2};
        float[] weights = {10.0F, 50.0F, 100.0F};
        Holder<?>[] worn = {null, sub, main};
        for (int i = 0; i < 3; i++) {
            ServerPlayer player = TestHost.player("p" + i, 2 + i, 0);
            ItemStack chest = new ItemStack(Items.DIAMOND_CHESTPLATE);
            if (worn[i] != null) {
                chest.enchant(i == 1 ? sub : main, 1);
            }
            player.setItemSlot(EquipmentSlot.CHEST, chest);
            assertEquals(expected[i], BetterAIHateHandler.getTankEnchantType(player));
            // Zeroed before each hit so the previous player's hit does not leave the zombie immune
            // to this one.
            zombie.invulnerableTime = 0;
            player.attack(zombie);
            // Type 0 gives a weight of 10, type 1 five times that (50) and type 2 ten times (100);
            // the 1e-6 delta absorbs float rounding.
            assertEquals(weights[i], BetterAIHateManager.getEntry(zombie.getUUID(), player.getUUID()).attackMemory, 1e-6);
        }
    }
}
