// Stand-in for Minecraft 1.21.1 (Mojang names), not served here: only what Better AI and the stand-in host call.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ModLoader;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Builds the data-pack registries (enchantments) from the loaded mods' data/<ns>/enchantment/<name>.json. */
public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    public static RegistryAccess load() {
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        for (Map.Entry<String, byte[]> file : ModLoader.getDataFiles().entrySet()) {
            String[] parts = file.getKey().split("/");
            // Only files exactly four path segments deep are loaded, so enchantments in subfolders
            // are skipped. Minecraft would load those too, with the subfolder included in the id.
            if (parts.length != 4 || !parts[2].equals("enchantment") || !parts[3].endsWith(".json")) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            JsonObject json = JsonParser.parseString(new String(file.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id), enchantment(json), Set.of());
        }
        // This stub's access holds only items and enchantments, whereas Minecraft's also holds all
        // the other registries.
        RegistryAccess access = new RegistryAccess();
        access.add(BuiltInRegistries.ITEM);
        access.add(enchantments);
        return access;
    }

    /**
     * This stub reads only description, slots, supported_items, weight, levels, costs, anvil_cost
     * and exclusive_set. Other fields, such as effects or primary_items, are ignored, unlike in
     * Minecraft's codec.
     */
    private static Enchantment enchantment(JsonObject json) {
        JsonElement text = json.get("description");
        MutableComponent description = Component.literal(text.isJsonObject() ? text.getAsJsonObject().get("text").getAsString() : text.getAsString());
        if (text.isJsonObject() && text.getAsJsonObject().has("color")) {
            description.withStyle(ChatFormatting.valueOf(text.getAsJsonObject().get("color").getAsString().toUpperCase(Locale.ROOT)));
        }
        EquipmentSlotGroup[] slots = new EquipmentSlotGroup[json.getAsJsonArray("slots").size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = EquipmentSlotGroup.valueOf(json.getAsJsonArray("slots").get(i).getAsString().toUpperCase(Locale.ROOT));
        }
        Enchantment.EnchantmentDefinition definition = Enchantment.definition(
                holderSet(Registries.ITEM, json.get("supported_items")),
                json.get("weight").getAsInt(), json.get("max_level").getAsInt(),
                cost(json.getAsJsonObject("min_cost")), cost(json.getAsJsonObject("max_cost")),
                json.get("anvil_cost").getAsInt(), slots);
        HolderSet<Enchantment> exclusive = json.has("exclusive_set")
                ? holderSet(Registries.ENCHANTMENT, json.get("exclusive_set")) : holder -> false;
        return new Enchantment(description, definition, exclusive);
    }

    private static Enchantment.Cost cost(JsonObject json) {
        return Enchantment.dynamicCost(json.get("base").getAsInt(), json.get("per_level_above_first").getAsInt());
    }

    /** A "#namespace:tag", one id, or a list of ids. */
    private static <T> HolderSet<T> holderSet(ResourceKey<? extends Registry<T>> registry, JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            TagKey<T> tag = TagKey.create(registry, ResourceLocation.parse(json.getAsString().substring(1)));
            return holder -> holder.is(tag);
        }
        Set<ResourceLocation> ids = new HashSet<>();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(id -> ids.add(ResourceLocation.parse(id.getAsString())));
        } else {
            ids.add(ResourceLocation.parse(json.getAsString()));
        }
        return holder -> holder instanceof Holder.Reference<T> ref && ids.contains(ref.key().location());
    }
}
