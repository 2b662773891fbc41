/*
 * Registers two chest-armor enchantments, main_tank and sub_tank, into the enchantment registry
 * during the mod-bus registration phase. The public resource keys name each entry and can be used
 * elsewhere to look them up. Each factory builds a definition on the chest-armor item tag and then
 * builds it under its own key's location.
 */
package com.miteza.ash_of_sin_better_ai.init;

import com.miteza.ash_of_sin_better_ai.main.AshOfSin;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = AshOfSin.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class InitEnchantments {

    /**
     * Each key supplies the registry name at registration and the id passed to build, so the two
     * always match.
     */
    public static final ResourceKey<Enchantment> MAIN_TANK =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(AshOfSin.MODID, "main_tank"));

    public static final ResourceKey<Enchantment> SUB_TANK =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(AshOfSin.MODID, "sub_tank"));

    private InitEnchantments() {}

    @SubscribeEvent
    public static void onRegisterEnchantments(RegisterEvent event) {
        // RegisterEvent fires once per registry, so any registry other than enchantments is
        // skipped.
        if (!event.getRegistryKey().equals(Registries.ENCHANTMENT)) return;
        // The factory is passed as a method reference, so the enchantment is only built when the
        // event invokes it.
        event.register(Registries.ENCHANTMENT, MAIN_TANK.location(), InitEnchantments::createMainTank);
        event.register(Registries.ENCHANTMENT, SUB_TANK.location(), InitEnchantments::createSubTank);
    }

    private static Enchantment createMainTank() {
        HolderSet<Item> items = BuiltInRegistries.ITEM.getOrCreateTag(ItemTags.CHEST_ARMOR);
        // Weight 1, max level 1, anvil cost 2, chest slot only; at level 1 both the constant and
        // the dynamic cost come to 10.
        var definition = Enchantment.definition(
                items, 1, 1,
                Enchantment.constantCost(10),
                Enchantment.dynamicCost(10, 10),
                2,
                EquipmentSlotGroup.CHEST
        );
        return Enchantment.enchantment(definition).build(MAIN_TANK.location());
    }

    private static Enchantment createSubTank() {
        HolderSet<Item> items = BuiltInRegistries.ITEM.getOrCreateTag(ItemTags.CHEST_ARMOR);
        // Same as main_tank except for weight 5, which makes it five times as common in weighted
        // enchanting picks as main_tank's weight 1.
        var definition = Enchantment.definition(
                items, 5, 1,
                Enchantment.constantCost(10),
                Enchantment.dynamicCost(10, 10),
                2,
                EquipmentSlotGroup.CHEST
        );
        return Enchantment.enchantment(definition).build(SUB_TANK.location());
    }
}
